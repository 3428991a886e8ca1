/*
 * Compound view that lets the user pick one of five colors, or none, by tapping one of six check
 * mark images inflated from color_marker. Each tap goes through setSelection with firing on.
 * setSelection stores the choice, tells the ColorMarkerListener, then sets the chosen image to
 * full alpha and the other five to zero. Code can call setSelection with firing off to show a
 * stored color without being notified back, and getSelection reads the current choice.
 */
package com.calronix.vizzini.controlroombasic.compound;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calronix.vizzini.controlroombasic.R;

public class ColorMarker extends ConstraintLayout {
    /**
     * One image per Color value; after any setSelection call, only the one matching colorSelection
     * is at alpha 1.
     */
    private ImageView emptyCheckMark, redCheckMark, yellowCheckMark, greenCheckMark, blueCheckMark, purpleCheckMark;
    /**
     * Starts as none, but no check mark alpha is set until setSelection is first called, so the
     * images first look as the layout defines them.
     */
    private Color colorSelection = Color.none;
    private ColorMarkerListener listener;


    /**
     * Color choices; toString returns the text given to each constant, which here is the same as
     * the constant's name.
     */
    public enum Color {
        red ("red"),
        yellow ("yellow"),
        green ("green"),
        blue ("blue"),
        purple ("purple"),
        none ("none");

        // Define the readable name
        private final String name;
        Color(String name) {
            this.name = name;
        }

        // Override the toString() property to return the readable name
        public String toString() {
            return this.name;
        }
    }


    /**
     * All three constructors run initView, so the check marks exist and have click handlers
     * however the view is created.
     */
    public ColorMarker(Context context) {
        super(context);
        initView(context);
    }

    public ColorMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout to this view, so the returned view is this and
        // the lookups below search its children.
        View colorMarkerView = inflater.inflate(R.layout.color_marker, this);

        // Get references to the check marks
        emptyCheckMark = colorMarkerView.findViewById(R.id.emptyCheckMark);
        redCheckMark = colorMarkerView.findViewById(R.id.redCheckMark);
        yellowCheckMark = colorMarkerView.findViewById(R.id.yellowCheckMark);
        greenCheckMark = colorMarkerView.findViewById(R.id.greenCheckMark);
        blueCheckMark = colorMarkerView.findViewById(R.id.blueCheckMark);
        purpleCheckMark = colorMarkerView.findViewById(R.id.purpleCheckMark);

        // Set the on clicks
        emptyCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.none, true);
            }
        });
        redCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.red, true);
            }
        });
        yellowCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.yellow, true);
            }
        });
        greenCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.green, true);
            }
        });
        blueCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.blue, true);
            }
        });
        purpleCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMarker.this.setSelection(Color.purple, true);
            }
        });
    }

    public interface ColorMarkerListener {
        void colorSelectionChanged(Color color);
    }


    public void setColorMarkerListener(ColorMarkerListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the color first, so a listener that calls getSelection already sees the new value;
     * the listener runs before the images are updated. Example: setSelection(blue, false) leaves
     * only blueCheckMark at alpha 1 and calls no listener.
     */
    public void setSelection(Color color, boolean fireListener) {
        colorSelection = color;

        // Fire the listener as appropriate
        if (fireListener && this.listener != null) {
            this.listener.colorSelectionChanged(color);
        }

        // Set the alphas
        switch (color) {

            case none:
                emptyCheckMark.setAlpha(1.0F);
                redCheckMark.setAlpha(0.0F);
                yellowCheckMark.setAlpha(0.0F);
                greenCheckMark.setAlpha(0.0F);
                blueCheckMark.setAlpha(0.0F);
                purpleCheckMark.setAlpha(0.0F);
                break;

            case red:
                emptyCheckMark.setAlpha(0.0F);
                redCheckMark.setAlpha(1.0F);
                yellowCheckMark.setAlpha(0.0F);
                greenCheckMark.setAlpha(0.0F);
                blueCheckMark.setAlpha(0.0F);
                purpleCheckMark.setAlpha(0.0F);
                break;

            case yellow:
                emptyCheckMark.setAlpha(0.0F);
                redCheckMark.setAlpha(0.0F);
                yellowCheckMark.setAlpha(1.0F);
                greenCheckMark.setAlpha(0.0F);
                blueCheckMark.setAlpha(0.0F);
                purpleCheckMark.setAlpha(0.0F);
                break;

            case green:
                emptyCheckMark.setAlpha(0.0F);
                redCheckMark.setAlpha(0.0F);
                yellowCheckMark.setAlpha(0.0F);
                greenCheckMark.setAlpha(1.0F);
                blueCheckMark.setAlpha(0.0F);
                purpleCheckMark.setAlpha(0.0F);
                break;

            case blue:
                emptyCheckMark.setAlpha(0.0F);
                redCheckMark.setAlpha(0.0F);
                yellowCheckMark.setAlpha(0.0F);
                greenCheckMark.setAlpha(0.0F);
                blueCheckMark.setAlpha(1.0F);
                purpleCheckMark.setAlpha(0.0F);
                break;

            case purple:
                emptyCheckMark.setAlpha(0.0F);
                redCheckMark.setAlpha(0.0F);
                yellowCheckMark.setAlpha(0.0F);
                greenCheckMark.setAlpha(0.0F);
                blueCheckMark.setAlpha(0.0F);
                purpleCheckMark.setAlpha(1.0F);
                break;
        }
    }

    /**
     * Returns the last color passed to setSelection, or none if it was never called.
     */
    public Color getSelection() {
        return colorSelection;
    }
}
