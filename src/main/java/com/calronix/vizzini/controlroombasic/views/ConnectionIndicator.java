/*
 * Image view that shows one of three drawables for a connection state: it starts on the off image,
 * and setIndicatorStatus swaps in the on, off or wait drawable for the given Status.
 */
package com.calronix.vizzini.controlroombasic.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.calronix.vizzini.controlroombasic.R;

public class ConnectionIndicator extends AppCompatImageView
{
    public enum Status {on, off, wait}

    public ConnectionIndicator(Context context)
    {
        super(context);
        setup();
    }

    public ConnectionIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public ConnectionIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Called from every constructor after super, so an indicator built from code or inflated from
     * a layout always begins showing off.
     */
    private void setup()
    {
        setImageResource(R.drawable.indicator_off);
    }

    public void setIndicatorStatus(Status status)
    {
        switch (status)
        {
            case on: setImageResource(R.drawable.indicator_on);
                break;

            case off: setImageResource(R.drawable.indicator_off);
                break;

            case wait: setImageResource(R.drawable.indicator_wait);
                break;
        }
    }
}
