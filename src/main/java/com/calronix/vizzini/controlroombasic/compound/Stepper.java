/*
 * Compound control that inflates the stepper layout into itself and wires its minus and plus
 * buttons to step the value by the step size, clamped to [min, max]. A tap stores the clamped
 * value and then hands it to the listener, if one is set. The setters only store what they are
 * given: none of them clamps or reports. Set min and max before the user taps, because the range
 * check happens only inside a tap.
 */
package com.calronix.vizzini.controlroombasic.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calronix.vizzini.controlroombasic.R;

/**
 * Compound control with a minus and a plus button that move a value by the step size, kept within
 * min and max. Only taps report the new value; setValue just stores it.
 */
public class Stepper extends LinearLayout {

    /** Values */
    private float value = 0f;
    private float min = 0f;
    /**
     * With min and max both 0 by default, every tap clamps the value to 0 until setMax (and
     * setMin) widen the range.
     */
    private float max = 0f;
    private float stepSize = 1f;

    /** Listener */
    private StepperListener listener;

    /**
     * Receives the value after each tap, already kept within min and max.
     */
    public interface StepperListener {
        void onStepperValueChange(float newValue);
    }

    public Stepper(Context context) {
        super(context);
        this.initView(context);
    }

    public Stepper(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.initView(context);
    }

    public Stepper(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);
        this.initView(context);
    }

    /** Initialization */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as the root, so the layout's buttons become children of the stepper
        // itself and the returned view is the stepper.
        View view = inflater.inflate(R.layout.stepper, this);

        Button minusButton = view.findViewById(R.id.minusButton);
        Button plusButton = view.findViewById(R.id.plusButton);

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step size is read at tap time, so a later setStepSize takes effect on the
                // next tap.
                step(-stepSize);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                step(stepSize);
            }
        });
    }

    private void step(float amount) {
        // The value is clamped after adding the step, e.g. min 0, max 10, value 9.5 and step 1
        // gives min(10, 10.5) = 10, then max(0, 10) = 10. If min were above max, the outer max
        // would make min win.
        this.value = Math.max(this.min, Math.min(this.max, this.value + amount));
        if (this.listener != null) {
            this.listener.onStepperValueChange(this.value);
        }
    }

    /** Setters */
    public void setStepperListener(StepperListener listener) {
        this.listener = listener;
    }

    /**
     * Stored as given and not reported; an out-of-range value is only clamped by the next tap.
     */
    public void setValue(float value) {
        this.value = value;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }
}
