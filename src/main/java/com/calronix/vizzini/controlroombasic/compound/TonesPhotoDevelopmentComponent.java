/*
 * Groups the three parametric split sliders for shadows, midtones and highlights and keeps them in
 * order. Neighbours stay at least 10 apart, and shadows and highlights at least 20 apart. Each
 * sub-component reports changes here through valueChangedForType, and
 * adjustOtherSplitTonesWhenAdjusting then pushes the other two splits away from the moved one.
 * Every pushed value is reported to the TonesPhotoDevelopmentComponentListener before the moved
 * value itself is passed on. The public set methods apply outside values the same way but report
 * only the pushed neighbours.
 */
package com.calronix.vizzini.controlroombasic.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;

public class TonesPhotoDevelopmentComponent extends LinearLayout implements PhotoDevelopmentComponent.PhotoDevelopmentComponentListener {
    /**
     * Looked up by initView from the inflated layout; each is given its value type and reports
     * back to this class as its listener.
     */
    private PhotoDevelopmentComponent parametricShadowSplitPhotoDevelopmentComponent, parametricMidtoneSplitPhotoDevelopmentComponent, parametricHighlightSplitPhotoDevelopmentComponent;

    private TonesPhotoDevelopmentComponentListener listener;


    public interface TonesPhotoDevelopmentComponentListener {
        void tonesValueChangedForType(float newValue, ValueTypes type);
    }


    public TonesPhotoDevelopmentComponent(Context context) {
        super(context);
        initView(context);
    }

    public TonesPhotoDevelopmentComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TonesPhotoDevelopmentComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View compoundView = null;

        if (inflater != null) {
            compoundView = inflater.inflate(R.layout.tones_photo_development_component, this);
        }

        // Set up sub views
        parametricShadowSplitPhotoDevelopmentComponent = compoundView.findViewById(R.id.parametricShadowSplitPhotoDevelopmentComponent);
        parametricMidtoneSplitPhotoDevelopmentComponent = compoundView.findViewById(R.id.parametricMidtoneSplitPhotoDevelopmentComponent);
        parametricHighlightSplitPhotoDevelopmentComponent = compoundView.findViewById(R.id.parametricHighlightSplitPhotoDevelopmentComponent);

        // Hook up to the PhotoDevelopmentComponent listeners
        parametricShadowSplitPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        parametricMidtoneSplitPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);
        parametricHighlightSplitPhotoDevelopmentComponent.setPhotoDevelopmentComponentListener(this);


        // Set the sub component value types
        parametricShadowSplitPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.ParametricShadowSplit);
        parametricMidtoneSplitPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.ParametricMidtoneSplit);
        parametricHighlightSplitPhotoDevelopmentComponent.setDevelopmentValueType(ValueTypes.ParametricHighlightSplit);
    }


    public void setTonesPhotoDevelopmentComponentListener(TonesPhotoDevelopmentComponentListener newListener) {
        this.listener = newListener;
    }


    /**
     * Called by any of the three sub-components; adjusting first means the listener hears about
     * pushed neighbours before the moved split.
     */
    @Override
    public void valueChangedForType(float newValue, ValueTypes type) {
        // First adjust other splits if we have to
        adjustOtherSplitTonesWhenAdjusting(type);

        // Broadcast the value that was changed
        if (listener != null) {
            listener.tonesValueChangedForType(newValue, type);
        }
    }


    /**
     * Only the split named by type keeps its value; the other two may move. Values are cast to
     * int, so fractions are dropped before comparing. A type other than the three splits changes
     * nothing.
     */
    private void adjustOtherSplitTonesWhenAdjusting(ValueTypes type) {
        if (type == ValueTypes.ParametricShadowSplit) {
            int newShadowsSplit = (int) parametricShadowSplitPhotoDevelopmentComponent.getLightroomValue();
            int newMidtoneSplit = (int) parametricMidtoneSplitPhotoDevelopmentComponent.getLightroomValue();
            int newHighlightSplit = (int) parametricHighlightSplitPhotoDevelopmentComponent.getLightroomValue();

            // Restrict midtone value if needed
            if (newMidtoneSplit - newShadowsSplit < 10) {
                parametricMidtoneSplitPhotoDevelopmentComponent.setLightroomValue(newShadowsSplit + 10.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newShadowsSplit + 10.0F, ValueTypes.ParametricMidtoneSplit);
                }
            }

            // Restrict highlight value if needed
            if (newHighlightSplit - newShadowsSplit < 20) {
                parametricHighlightSplitPhotoDevelopmentComponent.setLightroomValue(newShadowsSplit + 20.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newShadowsSplit + 20.0F, ValueTypes.ParametricHighlightSplit);
                }
            }
        } else if (type == ValueTypes.ParametricMidtoneSplit) {
            int newMidtoneSplit = (int) parametricMidtoneSplitPhotoDevelopmentComponent.getLightroomValue();
            int newShadowsSplit = (int) parametricShadowSplitPhotoDevelopmentComponent.getLightroomValue();
            int newHighlightSplit = (int) parametricHighlightSplitPhotoDevelopmentComponent.getLightroomValue();

            // Restrict shadow value if needed
            if (newMidtoneSplit - newShadowsSplit < 10) {
                parametricShadowSplitPhotoDevelopmentComponent.setLightroomValue(newMidtoneSplit - 10.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newMidtoneSplit - 10.0F, ValueTypes.ParametricShadowSplit);
                }
            }

            // Restrict highlight value if needed
            if (newMidtoneSplit - newHighlightSplit > -10) {
                parametricHighlightSplitPhotoDevelopmentComponent.setLightroomValue(newMidtoneSplit + 10.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newMidtoneSplit + 10.0F, ValueTypes.ParametricHighlightSplit);
                }
            }
        } else if (type == ValueTypes.ParametricHighlightSplit) {
            int newShadowsSplit, newMidtoneSplit, newHighlightSplit;
            newHighlightSplit = (int) parametricHighlightSplitPhotoDevelopmentComponent.getLightroomValue();
            newMidtoneSplit = (int) parametricMidtoneSplitPhotoDevelopmentComponent.getLightroomValue();
            newShadowsSplit = (int) parametricShadowSplitPhotoDevelopmentComponent.getLightroomValue();

            // Restrict midtone value if needed
            if (newHighlightSplit - newMidtoneSplit < 10) {
                parametricMidtoneSplitPhotoDevelopmentComponent.setLightroomValue(newHighlightSplit - 10.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newHighlightSplit - 10.0F, ValueTypes.ParametricMidtoneSplit);
                }
            }

            // Restrict shadow value if needed
            if (newHighlightSplit - newShadowsSplit < 20) {
                parametricShadowSplitPhotoDevelopmentComponent.setLightroomValue(newHighlightSplit - 20.0F);
                if (listener != null) {
                    listener.tonesValueChangedForType(newHighlightSplit - 20.0F, ValueTypes.ParametricShadowSplit);
                }
            }
        }
    }


    /* ******************************************************* */
    // Public methods for external data driven adjustments
    /* ******************************************************* */
    public void setParametricShadowSplitValue(float value) {
        // The value is set without going through valueChangedForType here, so the listener hears
        // only about neighbours the adjustment pushes, not about this value.
        parametricShadowSplitPhotoDevelopmentComponent.setLightroomValue(value);
        adjustOtherSplitTonesWhenAdjusting(ValueTypes.ParametricShadowSplit);
    }

    public void setParametricMidtoneSplitValue(float value) {
        parametricMidtoneSplitPhotoDevelopmentComponent.setLightroomValue(value);
        adjustOtherSplitTonesWhenAdjusting(ValueTypes.ParametricMidtoneSplit);
    }

    public void setParametricHighlightSplitValue(float value) {
        parametricHighlightSplitPhotoDevelopmentComponent.setLightroomValue(value);
        adjustOtherSplitTonesWhenAdjusting(ValueTypes.ParametricHighlightSplit);
    }
}
