/*
 * Linear layout row that a RearrangeableListView can move, allowing a grab only when the touch
 * lands on its drag button; release needs no action.
 */
package com.calronix.vizzini.controlroombasic.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calronix.vizzini.controlroombasic.R;

public class MovableLinearLayout extends LinearLayout implements RearrangeableListView.MovableView
{
    private Button dragButton;

    public MovableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MovableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MovableLinearLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Looks up the drag button from the root view once inflation finishes, so onGrabAttempt
        // works only after this has run.
        dragButton = getRootView().findViewById(R.id.dragButton);
    }

    @Override
    public boolean onGrabAttempt(int xInGrid, int yInGrid)
    {
        // getHitRect gives the button's bounds in its parent's coordinates, which are compared
        // directly with the given grid point.
        Rect dragButtonBounds = new Rect();
        this.dragButton.getHitRect(dragButtonBounds);

        return dragButtonBounds.contains(xInGrid, yInGrid);
    }

    @Override
    public void onRelease()
    {

    }
}
