/*
 * Extends the support seek bar so it reports and accepts float values in a settable min to max
 * range, converting to and from the widget's integer progress by linear scaling. Touches go to a
 * gesture detector as well as the normal seek bar handling. A double tap notifies the registered
 * DoubleTapSeekBarEvent, then ignores touches for 200 ms until a task on this instance's Timer
 * thread turns them back on.
 */
package com.calronix.vizzini.controlroombasic.views;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CRSeekBar extends AppCompatSeekBar
{
    /**
     * Float range used only by the value conversions here, separate from the widget's own integer
     * maximum returned by getMax().
     */
    private float min;
    private float max;

    private final Timer timer;
    private final GestureDetectorCompat detector;
    /**
     * Written on the Timer thread by EnableTouchEventsTask and read on the UI thread in
     * onTouchEvent, so volatile makes the re-enable visible.
     */
    private volatile boolean gesturesEnabled;

    private DoubleTapSeekBarEvent doubleTapSeekBarEvent;

    public CRSeekBar(Context context)
    {
        super(context);
        this.min = 0;
        this.max = 0;
        this.timer = new Timer();
        this.gesturesEnabled = true;
        detector = new GestureDetectorCompat(context,new DoubleTapGestureListener(this));
    }

    public CRSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.min = 0;
        this.max = 0;
        this.timer = new Timer();
        this.gesturesEnabled = true;
        detector = new GestureDetectorCompat(context,new DoubleTapGestureListener(this));
    }

    public CRSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.min = 0;
        this.max = 0;
        this.timer = new Timer();
        this.gesturesEnabled = true;
        detector = new GestureDetectorCompat(context,new DoubleTapGestureListener(this));
    }

    public void setMin(float min)
    {
        this.min = min;
    }

    public void setMax(float max)
    {
        this.max = max;
    }

    /**
     * The int overloads store into the float range fields rather than the widget's raw progress
     * range.
     */
    @Override
    public void setMin(int min)
    {
        this.min = min;
    }

    @Override
    public void setMax(int max)
    {
        this.max = max;
    }

    public float getMinimumValue()
    {
        return this.min;
    }

    public float getMaximumValue()
    {
        return this.max;
    }

    /**
     * Scales the raw progress fraction onto the float range: with min 2, max 12, progress 30 and
     * getMax() 100, the fraction 0.3 times 10 plus 2 gives 5.
     */
    public float getValue()
    {
        float dif = this.max - this.min;
        float interval = (float)this.getProgress() / (float)this.getMax();
        float newVal = interval * dif;
        newVal += this.min;
        return newVal;
    }

    /**
     * Inverse of getValue, truncated toward zero: with min 0, max 10 and getMax() 100, a value of
     * 2.57 gives 0.257 times 100, so raw progress 25. Both range fields start at 0, so setMin and
     * setMax need different values first.
     */
    public void setProgress(float prog)
    {
        float dif = prog - this.min;
        float fraction = dif / (this.max - this.min);
        super.setProgress((int)(fraction * super.getMax()));
    }

    @Override
    public void setProgress(int prog)
    {
        // The int value is the widget's raw progress, as the widget itself passes it when it
        // restores its state or steps. Values in [min, max] go through setProgress(float).
        super.setProgress(prog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // While disabled, touches reach neither the detector nor the thumb, and returning false
        // reports them as unhandled.
        if(gesturesEnabled)
        {
            detector.onTouchEvent(e);
            return super.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    private class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private final CRSeekBar seekBar;

        DoubleTapGestureListener(CRSeekBar seekBar)
        {
            this.seekBar = seekBar;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event)
        {
            // The listener is called before touches are switched off, so setDoubleTapEvent must
            // have been called beforehand.
            doubleTapSeekBarEvent.onDoubleTap(this.seekBar);
            gesturesEnabled = false;
            timer.schedule(new EnableTouchEventsTask(), 200);
            return true;
        }
    }

    //Timer task for re-enabling touch events after double-tap
    private class EnableTouchEventsTask extends TimerTask
    {
        @Override
        public void run()
        {
            gesturesEnabled = true;
        }
    }

    //Listener for events called when double tapped
    public interface DoubleTapSeekBarEvent
    {
        public void onDoubleTap(CRSeekBar seekBar);
    }

    //Method to call to set interface for double tap callback
    public void setDoubleTapEvent(DoubleTapSeekBarEvent event)
    {
        this.doubleTapSeekBarEvent = event;
    }
}
