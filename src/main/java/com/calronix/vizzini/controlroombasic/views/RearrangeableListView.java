package com.calronix.vizzini.controlroombasic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list whose rows can be dragged to a new place. A touch grabs a row only when the row is a
 * MovableView that accepts the point; moving over another row moves the grabbed item to that
 * position in the ArrayAdapter, and lifting the finger releases it.
 */
public class RearrangeableListView extends ListView
{
    private int grabbedPosition = INVALID_POSITION;
    private MovableView grabbedView;

    public RearrangeableListView(Context context)
    {
        super(context);
    }

    public RearrangeableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RearrangeableListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int position = pointToPosition(x, y);
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());

            // The row is asked with the point in its own coordinates.
            if (row instanceof MovableView && ((MovableView) row).onGrabAttempt(x - row.getLeft(), y - row.getTop()))
            {
                grabbedPosition = position;
                grabbedView = (MovableView) row;
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event)
    {
        if (grabbedView == null)
        {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != grabbedPosition)
                {
                    // The items are moved by position and put back, because ArrayAdapter.remove
                    // takes the first equal item, which is not always the grabbed one.
                    ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
                    ArrayList<Object> items = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        items.add(adapter.getItem(i));
                    }
                    items.add(position, items.remove(grabbedPosition));
                    adapter.setNotifyOnChange(false);
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.notifyDataSetChanged();
                    grabbedPosition = position;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grabbedView.onRelease();
                grabbedView = null;
                grabbedPosition = INVALID_POSITION;
                break;
        }
        return true;
    }

    /**
     * A row that can be dragged. onGrabAttempt answers whether the point, in the row's own
     * coordinates, is one the row may be dragged by.
     */
    public interface MovableView
    {
        boolean onGrabAttempt(int xInGrid, int yInGrid);
        void onRelease();
    }
}
