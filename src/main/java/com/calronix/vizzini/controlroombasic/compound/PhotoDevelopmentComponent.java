/*
 * Builds one develop-setting control from a label, a text field, a slider and a stepper, and keeps
 * the three inputs in step with each other. The component is the listener for all three. A change
 * in any one is converted, written into the other two, stored in lightroomValue in lightroom units
 * and passed to the PhotoDevelopmentComponentListener. setDevelopmentValueType picks the label,
 * thumb, default value and range for a setting. setLightroomValue pushes a value in from outside
 * without notifying the listener. Slider and stepper share the range in minMax and work in
 * position units, which differ from lightroom units for Exposure (hundredths) and for absolute
 * Temperature (an exponential curve).
 */
package com.calronix.vizzini.controlroombasic.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.utils.MinMax;
import com.calronix.vizzini.controlroombasic.views.CRSeekBar;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Registers itself as the handler for slider changes, editor actions, text-field focus and stepper
 * changes, so all user input arrives through the callback methods near the end of the class.
 */
public class PhotoDevelopmentComponent extends LinearLayout
implements SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, Stepper.StepperListener {

    /** Type */
    private ValueTypes developmentValueType;

    /** Lightroom values */
    private Float lightroomValue = 0f;
    /**
     * Starting value for the current type. updateDefaultLightroomValue sets it together with
     * lightroomValue, and setMinMaxRange changes it for Temperature depending on where the range
     * starts.
     */
    private Float defaultLightroomValue = 0f;

    /** Temperature curve */
    private double curveOffset;
    /**
     * With curveOffset, these define the temperature curve offset + scale * exp(rate * p / 100),
     * which turns slider position p in 0..100 into a value. The inverse, ln((v - offset) / scale)
     * / rate * 100, turns a value back into a position.
     */
    private double curveScale;
    private double curveRate;

    /** Min Max */
    private MinMax minMax;

    /** UI */
    private TextView label;
    /**
     * Shows the current value and accepts typed values, which are committed on Done, Next or loss
     * of focus.
     */
    private EditText editText;
    /**
     * Custom slider holding float positions. Its getMinimumValue also tells the Temperature code
     * whether to go through the curve.
     */
    private CRSeekBar seekBar;
    /**
     * Kept at the same position as the slider, in slider units rather than lightroom units.
     */
    private Stepper stepper;

    /** Listener */
    private PhotoDevelopmentComponentListener listener;

    /**
     * Receives the value in lightroom units after a user change through the slider, stepper or
     * text field; setLightroomValue and setDevelopmentValueType never call it.
     */
    public interface PhotoDevelopmentComponentListener {
        /**
         * The current developmentValueType is passed along with the value.
         */
        void valueChangedForType(float value, ValueTypes type);
    }

    /**
     * Each constructor ends in initView, so views and handlers are wired the same way whether the
     * component is built in code or inflated from XML.
     */
    public PhotoDevelopmentComponent(Context context) {
        super(context);
        this.initView(context);
    }

    public PhotoDevelopmentComponent(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.initView(context);
    }

    public PhotoDevelopmentComponent(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);
        this.initView(context);
    }

    /** Initialization */
    private void initView(Context context) {

        // Inflate and add view
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout and returns this, so the lookups below search the component's own children.
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.photo_development_component, this);
        }

        // Temperature curve
        this.curveOffset = 1342.1052631578948;
        this.curveScale = 657.8947368421053;
        // 2.0f is exactly 2 when widened to double, so exp(curveRate) is 8.6 squared.
        this.curveRate = 2.0f * Math.log(8.6);

        // Init views
        if (view != null) {
            // Each view must be found here, because the handler wiring below dereferences seekBar,
            // editText and stepper.
            this.label = view.findViewById(R.id.label);
            this.editText = view.findViewById(R.id.editText);
            this.seekBar = view.findViewById(R.id.seekBar);
            this.stepper = view.findViewById(R.id.stepper);
        }

        // Add delegates
        this.seekBar.setOnSeekBarChangeListener(this);
        this.editText.setOnEditorActionListener(this);
        this.editText.setOnFocusChangeListener(this);
        this.stepper.setStepperListener(this);

        // A double tap asks the plugin interface to reset the setting instead of changing any
        // local value. developmentValueType is read when the tap happens, so the request carries
        // the type current at that moment.
        this.seekBar.setDoubleTapEvent(new CRSeekBar.DoubleTapSeekBarEvent() {
            @Override
            public void onDoubleTap(CRSeekBar seekBar) {
                CRPluginInterface.getInstance().sendResetValueType(developmentValueType);
            }
        });
    }

    /** Setters */
    public void setPhotoDevelopmentComponentListener(PhotoDevelopmentComponentListener listener) {
        // Only one listener is kept, so a new call replaces the old one. Every notification checks
        // for null, so passing null silences the component.
        this.listener = listener;
    }

    /**
     * Refreshes every type-dependent piece in turn. The range step comes last and also moves
     * slider and stepper to the type's default position. Afterwards position and lightroomValue
     * agree, for example 1 on both controls and 1.0 in lightroomValue for SharpenRadius.
     */
    public void setDevelopmentValueType(ValueTypes type) {

        // Update Type
        this.developmentValueType = type;

        // Update views
        this.updateLabel();
        this.updateSeekBarThumb();
        this.updateEditText();
        // Resets lightroomValue as well as the default, so a value set before the type change is
        // discarded.
        this.updateDefaultLightroomValue();

        // Update min max
        if (this.minMax != null) {
            // A stored range is reapplied as it is. Once minMax is set, by setMinMaxRange or by
            // the defaults built in updateSeekBarRange, a later type change keeps that range
            // rather than taking the new type's table entry.
            this.setMinMaxRange(this.minMax);
        } else {
            // With no range yet, updateSeekBarRange builds the type's default and stores it in
            // minMax. updateStepperRanges then finds a range and skips its own table, so both
            // controls share the same bounds.
            this.updateSeekBarRange();
            this.updateStepperRanges();
        }
    }

    public ValueTypes getDevelopmentValueType() {
        return this.developmentValueType;
    }

    /**
     * Replaces the shared range for slider and stepper and, when a type is set, moves both back to
     * the type's default position. lightroomValue is not changed. The argument must be non-null,
     * because the Temperature check below reads minMax.min from it directly.
     */
    public void setMinMaxRange(MinMax minMax) {
        this.minMax = minMax;

        // Ranges
        this.updateSeekBarRange();
        this.updateStepperRanges();

        // Default temperature depends on whether the range is absolute or relative
        if (this.developmentValueType != null && this.developmentValueType == ValueTypes.Temperature) {
            // A range starting at 0 is treated as the absolute curve, where 7000 sits at position
            // 50. Any other minimum is treated as relative, with a neutral value of 0. For
            // example, min 0 gives default 7000 and min -100 gives 0.
            if (minMax.min == 0) {
                this.defaultLightroomValue = 7000f;
            } else {
                this.defaultLightroomValue = 0f;
            }
        }
    }

    /** Private setters */
    private void updateLabel() {
        // With no type, or a type that has no case below, the label keeps its current text.
        if (this.developmentValueType != null) {

            // Check type
            switch (this.developmentValueType) {
                case Temperature:
                    this.label.setText(R.string.temperautre);
                    break;

                case Tint:
                    this.label.setText(R.string.tint);
                    break;

                case Exposure:
                    this.label.setText(R.string.exposure);
                    break;
                case Contrast:
                    this.label.setText(R.string.contrast);
                    break;
                case Highlights:
                    this.label.setText(R.string.highlights);
                    break;
                case Shadows:
                    this.label.setText(R.string.shadows);
                    break;
                case Whites:
                    this.label.setText(R.string.whites);
                    break;
                case Blacks:
                    this.label.setText(R.string.blacks);
                    break;
                case Clarity:
                    this.label.setText(R.string.clarity);
                    break;
                case Vibrance:
                    this.label.setText(R.string.vibrance);
                    break;
                case Saturation:
                    this.label.setText(R.string.saturation);
                    break;

                case SaturationAdjustmentRed:
                    this.label.setText(R.string.saturation_red);
                    break;
                case SaturationAdjustmentOrange:
                    this.label.setText(R.string.saturation_orange);
                    break;
                case SaturationAdjustmentYellow:
                    this.label.setText(R.string.saturation_yellow);
                    break;
                case SaturationAdjustmentGreen:
                    this.label.setText(R.string.saturation_green);
                    break;
                case SaturationAdjustmentAqua:
                    this.label.setText(R.string.saturation_aqua);
                    break;
                case SaturationAdjustmentBlue:
                    this.label.setText(R.string.saturation_blue);
                    break;
                case SaturationAdjustmentPurple:
                    this.label.setText(R.string.saturation_purple);
                    break;
                case SaturationAdjustmentMagenta:
                    this.label.setText(R.string.saturation_magenta);
                    break;

                case HueAdjustmentRed:
                    this.label.setText(R.string.hue_red);
                    break;
                case HueAdjustmentOrange:
                    this.label.setText(R.string.hue_orange);
                    break;
                case HueAdjustmentYellow:
                    this.label.setText(R.string.hue_yellow);
                    break;
                case HueAdjustmentGreen:
                    this.label.setText(R.string.hue_green);
                    break;
                case HueAdjustmentAqua:
                    this.label.setText(R.string.hue_aqua);
                    break;
                case HueAdjustmentBlue:
                    this.label.setText(R.string.hue_blue);
                    break;
                case HueAdjustmentPurple:
                    this.label.setText(R.string.hue_purple);
                    break;
                case HueAdjustmentMagenta:
                    this.label.setText(R.string.hue_magenta);
                    break;

                case LuminanceAdjustmentRed:
                    this.label.setText(R.string.luminance_red);
                    break;
                case LuminanceAdjustmentOrange:
                    this.label.setText(R.string.luminance_orange);
                    break;
                case LuminanceAdjustmentYellow:
                    this.label.setText(R.string.luminance_yellow);
                    break;
                case LuminanceAdjustmentGreen:
                    this.label.setText(R.string.luminance_green);
                    break;
                case LuminanceAdjustmentAqua:
                    this.label.setText(R.string.luminance_aqua);
                    break;
                case LuminanceAdjustmentBlue:
                    this.label.setText(R.string.luminance_blue);
                    break;
                case LuminanceAdjustmentPurple:
                    this.label.setText(R.string.luminance_purple);
                    break;
                case LuminanceAdjustmentMagenta:
                    this.label.setText(R.string.luminance_magenta);
                    break;

                case GrayMixerRed:
                    this.label.setText(R.string.bw_red);
                    break;
                case GrayMixerOrange:
                    this.label.setText(R.string.bw_orange);
                    break;
                case GrayMixerYellow:
                    this.label.setText(R.string.bw_yellow);
                    break;
                case GrayMixerGreen:
                    this.label.setText(R.string.bw_green);
                    break;
                case GrayMixerAqua:
                    this.label.setText(R.string.bw_aqua);
                    break;
                case GrayMixerBlue:
                    this.label.setText(R.string.bw_blue);
                    break;
                case GrayMixerPurple:
                    this.label.setText(R.string.bw_purple);
                    break;
                case GrayMixerMagenta:
                    this.label.setText(R.string.bw_magenta);
                    break;

                case Sharpness:
                    this.label.setText(R.string.sharpening_amount);
                    break;
                case SharpenRadius:
                    this.label.setText(R.string.sharpening_radius);
                    break;
                case SharpenDetail:
                    this.label.setText(R.string.sharpening_detail);
                    break;
                case SharpenEdgeMasking:
                    this.label.setText(R.string.sharpening_masking);
                    break;

                case LuminanceSmoothing:
                    this.label.setText(R.string.noise_reduc_luminance);
                    break;
                case LuminanceNoiseReductionDetail:
                    this.label.setText(R.string.noise_reduc_detail);
                    break;
                case LuminanceNoiseReductionContrast:
                    this.label.setText(R.string.noise_reduc_contrast);
                    break;
                case ColorNoiseReduction:
                    this.label.setText(R.string.noise_reduc_color);
                    break;
                case ColorNoiseReductionDetail:
                    this.label.setText(R.string.noise_reduc_detail_color);
                    break;
                case ColorNoiseReductionSmoothness:
                    this.label.setText(R.string.noise_reduc_smoothness);
                    break;

                case ParametricHighlights:
                    this.label.setText(R.string.region_highlights);
                    break;
                case ParametricLights:
                    this.label.setText(R.string.region_lights);
                    break;
                case ParametricDarks:
                    this.label.setText(R.string.region_darks);
                    break;
                case ParametricShadows:
                    this.label.setText(R.string.region_shadows);
                    break;
                case ParametricShadowSplit:
                    this.label.setText(R.string.shadow_split);
                    break;
                case ParametricMidtoneSplit:
                    this.label.setText(R.string.midtone_split);
                    break;
                case ParametricHighlightSplit:
                    this.label.setText(R.string.highlight_split);
                    break;

                case Dehaze:
                    this.label.setText(R.string.dehaze);
                    break;

                case PostCropVignetteAmount:
                    this.label.setText(R.string.post_crop_vignette_amount);
                    break;
                case PostCropVignetteMidpoint:
                    this.label.setText(R.string.post_crop_vignette_midpoint);
                    break;
                case PostCropVignetteFeather:
                    this.label.setText(R.string.post_crop_vignette_feather);
                    break;
                case PostCropVignetteRoundness:
                    this.label.setText(R.string.post_crop_vignette_roundness);
                    break;
                case PostCropVignetteHighlightContrast:
                    this.label.setText(R.string.post_crop_vignette_highlight_contrast);
                    break;

                case GrainAmount:
                    this.label.setText(R.string.grain_amount);
                    break;
                case GrainSize:
                    this.label.setText(R.string.grain_size);
                    break;
                case GrainFrequency:
                    this.label.setText(R.string.grain_frequency);
                    break;

                case SplitToningHighlightHue:
                    this.label.setText(R.string.highlight_hue);
                    break;
                case SplitToningHighlightSaturation:
                    this.label.setText(R.string.highlight_saturation);
                    break;
                case SplitToningBalance:
                    this.label.setText(R.string.split_toning_balanc);
                    break;
                case SplitToningShadowHue:
                    this.label.setText(R.string.shadow_hue);
                    break;
                case SplitToningShadowSaturation:
                    this.label.setText(R.string.shadow_saturation);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateEditText() {
        // The same groups recur in updateSeekBarRange, updateStepperRanges,
        // updateDefaultLightroomValue and onEditorAction, and must change together. Temperature
        // shows "7000" while its slider sits at 50.
        if (this.developmentValueType != null) {

            // Update EditText
            switch (this.developmentValueType) {
                // Temperature shows its value on the curve rather than the slider position set
                // later in updateSeekBarRange.
                case Temperature:
                    this.editText.setText(R.string.seven_thousand);
                    break;
                case ParametricMidtoneSplit:
                case LuminanceNoiseReductionDetail:
                case ColorNoiseReductionDetail:
                case ColorNoiseReductionSmoothness:
                case PostCropVignetteMidpoint:
                case PostCropVignetteFeather:
                case GrainFrequency:
                    this.editText.setText(R.string.fifty);
                    break;
                case ParametricShadowSplit:
                case Sharpness:
                case SharpenDetail:
                case ColorNoiseReduction:
                case GrainSize:
                    this.editText.setText(R.string.twenty_five);
                    break;
                case SharpenRadius:
                    this.editText.setText(R.string.one_decimal);
                    break;
                case ParametricHighlightSplit:
                    this.editText.setText(R.string.seventy_five);
                    break;
                default:
                    // Every type not named above starts from the zero text, including Tint,
                    // Exposure and the signed -100..100 adjustments.
                    this.editText.setText(R.string.zero);
                    break;
            }
        }
    }

    /**
     * The thumb is replaced on every type change. A null type keeps whatever thumb is already set.
     */
    private void updateSeekBarThumb() {
        // Types not listed get the gray thumb. Some types share a thumb, and the saturation, hue
        // and luminance adjustments map in order to the same eight colours.
        if (this.developmentValueType != null) {

            // Update thumb
            switch (this.developmentValueType) {
                case Temperature:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.temp_thumb_button));
                    break;
                case Tint:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.tint_thumb_button));
                    break;
                case Exposure:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.exposure_thumb_button));
                    break;
                case Contrast:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.contrast_thumb_button));
                    break;
                case Highlights:
                case ParametricHighlights:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.highlights_thumb_button));
                    break;
                case Shadows:
                case ParametricDarks:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.shadows_thumb_button));
                    break;
                case Whites:
                case ParametricLights:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.whites_thumb_button));
                    break;
                case Blacks:
                case ParametricShadows:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.blacks_thumb_button));
                    break;
                case Clarity:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.clarity_thumb_button));
                    break;
                case Vibrance:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.vibrance_thumb_button));
                    break;
                case Saturation:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.saturation_thumb_button));
                    break;

                case SaturationAdjustmentRed:
                case HueAdjustmentRed:
                case LuminanceAdjustmentRed:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.red_thumb_button));
                    break;
                case SaturationAdjustmentOrange:
                case HueAdjustmentOrange:
                case LuminanceAdjustmentOrange:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.orange_thumb_button));
                    break;
                case SaturationAdjustmentYellow:
                case HueAdjustmentYellow:
                case LuminanceAdjustmentYellow:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.yellow_thumb_button));
                    break;
                case SaturationAdjustmentGreen:
                case HueAdjustmentGreen:
                case LuminanceAdjustmentGreen:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.green_thumb_button));
                    break;
                case SaturationAdjustmentAqua:
                case HueAdjustmentAqua:
                case LuminanceAdjustmentAqua:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.aqua_thumb_button));
                    break;
                case SaturationAdjustmentBlue:
                case HueAdjustmentBlue:
                case LuminanceAdjustmentBlue:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.blue_thumb_button));
                    break;
                case SaturationAdjustmentPurple:
                case HueAdjustmentPurple:
                case LuminanceAdjustmentPurple:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.purple_thumb_button));
                    break;
                case SaturationAdjustmentMagenta:
                case HueAdjustmentMagenta:
                case LuminanceAdjustmentMagenta:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.magenta_thumb_button));
                    break;

                default:
                    this.seekBar.setThumb(this.getResources().getDrawable(R.drawable.gray_thumb_button));
                    break;
            }
        }

    }

    /**
     * Builds a default range from the type only when minMax is still null, applies minMax to the
     * slider, then moves the slider to the type's default position in slider units. With a null
     * type the stored range stays MinMax(0,0) and the position is left alone.
     */
    private void updateSeekBarRange() {
        if (this.minMax == null) {
            MinMax minMax = new MinMax(0,0);
            if (this.developmentValueType != null) {
                switch (this.developmentValueType) {
                    // Tint is the one signed setting with a span wider than the -100..100 default.
                    case Tint:
                        minMax.min = -150f;
                        minMax.max = 150f;
                        break;
                    // Exposure is held in hundredths, so -500..500 stands for -5.00..5.00 in
                    // lightroom units.
                    case Exposure:
                        minMax.min = -500f;
                        minMax.max = 500f;
                        break;

                    // The three split points get offset windows, 10..70, 20..80 and 30..90, each
                    // holding its own default of 25, 50 and 75.
                    case ParametricShadowSplit:
                        minMax.min = 10f;
                        minMax.max = 70f;
                        this.seekBar.setProgress(25f);
                        break;
                    case ParametricMidtoneSplit:
                        minMax.min = 20f;
                        minMax.max = 80f;
                        break;
                    case ParametricHighlightSplit:
                        minMax.min = 30f;
                        minMax.max = 90f;
                        break;

                    // Hue values cover the full circle in degrees.
                    case SplitToningShadowHue:
                    case SplitToningHighlightHue:
                        minMax.min = 0f;
                        minMax.max = 360f;
                        break;

                    case Sharpness:
                        minMax.min = 0f;
                        minMax.max = 150;
                        break;

                    // The only fractional range. Stepper and slider handlers round this type to
                    // tenths.
                    case SharpenRadius:
                        minMax.min = 0.5f;
                        minMax.max = 3f;
                        break;

                    // For Temperature this is the curve's position range, not its value range:
                    // position 0 maps to 2000 and 100 maps to 50000.
                    case Temperature:
                    case SplitToningShadowSaturation:
                    case SplitToningHighlightSaturation:
                    case SharpenDetail:
                    case SharpenEdgeMasking:
                    case LuminanceSmoothing:
                    case LuminanceNoiseReductionDetail:
                    case LuminanceNoiseReductionContrast:
                    case ColorNoiseReduction:
                    case ColorNoiseReductionDetail:
                    case ColorNoiseReductionSmoothness:
                    case PostCropVignetteMidpoint:
                    case PostCropVignetteFeather:
                    case PostCropVignetteHighlightContrast:
                    case GrainAmount:
                    case GrainSize:
                    case GrainFrequency:
                        minMax.min = 0f;
                        minMax.max = 100f;
                        break;

                    // All remaining types, including the basic tone and per-colour adjustments,
                    // are signed around zero.
                    default:
                        minMax.min = -100f;
                        minMax.max = 100f;
                        break;
                }
            }
            this.minMax = minMax;
        }

        // Set min max
        this.seekBar.setMin(this.minMax.min);
        this.seekBar.setMax(this.minMax.max);

        // Set default progress location
        if (this.developmentValueType != null) {
            // These positions match the values set by updateDefaultLightroomValue for each type
            // except Temperature, whose position 50 corresponds to 7000 on the curve.
            switch (this.developmentValueType) {
                case Temperature:
                case ParametricMidtoneSplit:
                case LuminanceNoiseReductionDetail:
                case ColorNoiseReductionDetail:
                case ColorNoiseReductionSmoothness:
                case PostCropVignetteMidpoint:
                case PostCropVignetteFeather:
                case GrainFrequency:
                    this.seekBar.setProgress(50f);
                    break;
                case ParametricShadowSplit:
                case Sharpness:
                case SharpenDetail:
                case ColorNoiseReduction:
                case GrainSize:
                    this.seekBar.setProgress(25f);
                    break;
                case SharpenRadius:
                    this.seekBar.setProgress(1f);
                    break;
                case ParametricHighlightSplit:
                    this.seekBar.setProgress(75f);
                    break;
                default:
                    this.seekBar.setProgress(0f);
                    break;
            }
        }
    }

    /**
     * Mirrors updateSeekBarRange for the stepper. Within setDevelopmentValueType and
     * setMinMaxRange, minMax is already set when this runs. The table below only runs if this
     * method is reached with no range, and then it stores its result in minMax as well.
     */
    private void updateStepperRanges() {
        if (this.minMax == null) {
            MinMax minMax = new MinMax(0,0);
            if (this.developmentValueType != null) {
                switch (this.developmentValueType) {
                    case Tint:
                        minMax.min = -150f;
                        minMax.max = 150f;
                        break;
                    case Exposure:
                        minMax.min = -500f;
                        minMax.max = 500f;
                        break;

                    case ParametricShadowSplit:
                        minMax.min = 10f;
                        minMax.max = 70f;
                        this.seekBar.setProgress(25f);
                        break;
                    case ParametricMidtoneSplit:
                        minMax.min = 20f;
                        minMax.max = 80f;
                        break;
                    case ParametricHighlightSplit:
                        minMax.min = 30f;
                        minMax.max = 90f;
                        break;

                    case SplitToningShadowHue:
                    case SplitToningHighlightHue:
                        minMax.min = 0f;
                        minMax.max = 360f;
                        break;

                    case Sharpness:
                        minMax.min = 0f;
                        minMax.max = 150;
                        break;

                    case SharpenRadius:
                        minMax.min = 0.5f;
                        minMax.max = 3f;
                        break;

                    case Temperature:
                    case SplitToningShadowSaturation:
                    case SplitToningHighlightSaturation:
                    case SharpenDetail:
                    case SharpenEdgeMasking:
                    case LuminanceSmoothing:
                    case LuminanceNoiseReductionDetail:
                    case LuminanceNoiseReductionContrast:
                    case ColorNoiseReduction:
                    case ColorNoiseReductionDetail:
                    case ColorNoiseReductionSmoothness:
                    case PostCropVignetteMidpoint:
                    case PostCropVignetteFeather:
                    case PostCropVignetteHighlightContrast:
                    case GrainAmount:
                    case GrainSize:
                    case GrainFrequency:
                        minMax.min = 0f;
                        minMax.max = 100f;
                        break;

                    default:
                        minMax.min = -100f;
                        minMax.max = 100f;
                        break;
                }
            }
            this.minMax = minMax;
        }

        // Set min max
        this.stepper.setMin(this.minMax.min);
        this.stepper.setMax(this.minMax.max);

        // Set default progress location
        if (this.developmentValueType != null) {
            // Only SharpenRadius and Exposure set a step size. Other types leave the stepper's
            // current step size as it is, including one set for a previous type.
            switch (this.developmentValueType) {
                case Temperature:
                case ParametricMidtoneSplit:
                case LuminanceNoiseReductionDetail:
                case ColorNoiseReductionDetail:
                case ColorNoiseReductionSmoothness:
                case PostCropVignetteMidpoint:
                case PostCropVignetteFeather:
                case GrainFrequency:
                    // These defaults repeat the slider positions chosen in updateSeekBarRange.
                    this.stepper.setValue(50f);
                    break;
                case ParametricShadowSplit:
                case Sharpness:
                case SharpenDetail:
                case ColorNoiseReduction:
                case GrainSize:
                    this.stepper.setValue(25f);
                    break;
                case SharpenRadius:
                    this.stepper.setValue(1f);
                    // The radius has a 0.5..3 range, so it steps by tenths from a default of 1.
                    this.stepper.setStepSize(0.1f);
                    break;
                case Exposure:
                    this.stepper.setValue(0f);
                    // Ten hundredths per step moves exposure by 0.10 in lightroom units.
                    this.stepper.setStepSize(10f);
                    break;
                case ParametricHighlightSplit:
                    this.stepper.setValue(75f);
                    break;
                default:
                    this.stepper.setValue(0f);
                    break;
            }
        }
    }

    private void updateDefaultLightroomValue() {
        // Sets both the current and default value to the type's starting value in Lightroom units.
        // Temperature uses 7000 here while its slider position is 50.
        if (this.developmentValueType != null) {

            // Update Type
            switch (this.developmentValueType) {

                case SharpenRadius:
                    this.lightroomValue = 1.0f;
                    this.defaultLightroomValue = 1.0f;
                    break;
                case ParametricShadowSplit:
                case Sharpness:
                case SharpenDetail:
                case ColorNoiseReduction:
                case GrainSize:
                    this.lightroomValue = 25f;
                    this.defaultLightroomValue = 25f;
                    break;
                case ParametricMidtoneSplit:
                case LuminanceNoiseReductionDetail:
                case ColorNoiseReductionDetail:
                case ColorNoiseReductionSmoothness:
                case PostCropVignetteMidpoint:
                case PostCropVignetteFeather:
                case GrainFrequency:
                    this.lightroomValue = 50f;
                    this.defaultLightroomValue = 50f;
                    break;
                case ParametricHighlightSplit:
                    this.lightroomValue = 75f;
                    this.defaultLightroomValue = 75f;
                    break;
                case Temperature:
                    this.lightroomValue = 7000f;
                    this.defaultLightroomValue = 7000f;
                    break;
                default:
                    this.lightroomValue = 0f;
                    this.defaultLightroomValue = 0f;
                    break;
            }
        }
    }

    /** Public setters */
    public void setLightroomValue(float lightroomValue) {

        // The field keeps the value in lightroom units before any conversion, so getLightroomValue
        // returns what was passed in even when the controls receive a different position.
        this.lightroomValue = lightroomValue;
        float newProgress;

        // Convert the lightroom value to a slider position
        if (this.developmentValueType != null) {

            // With no type set, only the field is updated and the controls are left alone.
            switch (this.developmentValueType) {
                case Exposure:
                    // For example, 0.35 becomes position 35, the unit the -500..500 range uses,
                    // and the text shows two decimals with the default locale's decimal mark.
                    newProgress = lightroomValue * 100f;
                    this.stepper.setValue(newProgress);
                    this.seekBar.setProgress(newProgress);
                    this.editText.setText(String.format(Locale.getDefault(), "%.2f", lightroomValue));
                    break;

                case Temperature:
                    // The text shows the whole temperature value, truncated by the int cast.
                    this.editText.setText(String.format(Locale.getDefault(), "%d", (int) lightroomValue));
                    // A -100 minimum marks a relative range where value and position are the same.
                    // Any other minimum uses the inverse curve, so 2000 gives ln(1) = 0 and 50000
                    // gives position 100. Values at or below curveOffset have no position on the
                    // curve, since the log of a non-positive number is NaN or negative infinity.
                    if (seekBar.getMinimumValue() != -100f) {
                        newProgress = (float)((Math.log((lightroomValue - curveOffset) / curveScale) / curveRate)) * 100f;
                        // The parameter is reused to carry the position; the field already holds
                        // the original value.
                        lightroomValue = newProgress;
                    }
                    this.stepper.setValue(lightroomValue);
                    this.seekBar.setProgress(lightroomValue);
                    break;

                case SharpenRadius:
                    // The radius has decimals, and is shown with two as its own controls show it.
                    this.stepper.setValue(lightroomValue);
                    this.seekBar.setProgress(lightroomValue);
                    this.editText.setText(String.format(Locale.getDefault(), "%.2f", lightroomValue));
                    break;

                default:
                    // Position and value are the same number for all remaining types.
                    this.stepper.setValue(lightroomValue);
                    this.seekBar.setProgress(lightroomValue);
                    // The int cast truncates toward zero, so 12.7 shows as 12 and -3.9 as -3.
                    this.editText.setText(String.format(Locale.getDefault(), "%d", (int) lightroomValue));
                    break;
            }
        }
    }

    /**
     * For Exposure and absolute Temperature this differs from the slider position, for example
     * 0.35 against position 35.
     */
    public float getLightroomValue() {
        return this.lightroomValue;
    }

    /** SeekBar Delegate methods */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the slider reports as user-made are handled. Those reported with fromUser
        // false leave text, stepper, lightroomValue and the listener untouched.
        if (fromUser) {

            float newProgress;
            // The handler is only registered on the layout's CRSeekBar, so the cast holds. Its
            // float getValue is read rather than the int progress, so fractional radius positions
            // keep their decimals.
            CRSeekBar crSeekBar = (CRSeekBar)seekBar;
            newProgress = crSeekBar.getValue();

            // Set lightroom value
            if (this.developmentValueType != null) {
                switch(this.developmentValueType) {

                    case Temperature:
                        // The stepper takes the position before conversion, because it works in
                        // slider units.
                        this.stepper.setValue(newProgress);
                        if (crSeekBar.getMinimumValue() != -100f) {
                            // On an absolute range, position p becomes offset + scale * exp(rate *
                            // p / 100), so position 50 gives 7000 and 0 gives 2000. With a -100
                            // minimum the position itself is the value.
                            newProgress = (float)(this.curveOffset + this.curveScale * Math.exp(this.curveRate * (crSeekBar.getValue() / 100.0f)));
                        }
                        this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newProgress));

                        // Update lightroom value
                        this.lightroomValue = newProgress;
                        if (this.listener != null) {
                            this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                        }
                        break;
                    case Exposure:
                        // Position 35 shows as 0.35 and is stored below as 0.35.
                        this.editText.setText(String.format(Locale.getDefault(), "%.2f", newProgress / 100f));
                        this.stepper.setValue(newProgress);

                        // Update lightroom value
                        this.lightroomValue = newProgress / 100f;
                        if (this.listener != null) {
                            this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                        }
                        break;
                    case SharpenRadius:

                        // Round
                        BigDecimal bd = new BigDecimal(newProgress);
                        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                        newProgress = bd.floatValue();

                        // Set values
                        this.editText.setText(String.format(Locale.getDefault(), "%.2f", newProgress));
                        this.stepper.setValue(newProgress);

                        // Update lightroom value
                        this.lightroomValue = newProgress;
                        if (this.listener != null) {
                            this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                        }
                        break;
                    default:
                        // Every other type uses the position as the value and shows it truncated
                        // to a whole number.
                        this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newProgress));
                        this.stepper.setValue(newProgress);

                        // Update lightroom value
                        this.lightroomValue = newProgress;
                        if (this.listener != null) {
                            this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                        }
                        break;
                }
            }

        }
    }

    // Not used
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies the same conversions as onProgressChanged with slider and stepper swapped. The
     * stepper's position is copied to the slider, then turned into a lightroom value, written to
     * the text and sent to the listener.
     */
    public void onStepperValueChange(float newProgress) {
        // Set lightroom value
        if (this.developmentValueType != null) {
            switch (this.developmentValueType) {
                case Temperature:
                    this.seekBar.setProgress(newProgress);
                    // The curve reads the value back from the slider rather than using
                    // newProgress, so the setProgress call above must come first.
                    if (this.seekBar.getMinimumValue() != -100f) {
                        newProgress = (float)(this.curveOffset + this.curveScale * Math.exp(this.curveRate * (this.seekBar.getValue() / 100.0f)));
                    }
                    this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newProgress));

                    // Update lightroom value
                    this.lightroomValue = newProgress;
                    if (this.listener != null) {
                        this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                    }
                    break;

                case Exposure:
                    // As on the slider, position 35 means 0.35.
                    this.editText.setText(String.format(Locale.getDefault(), "%.2f", newProgress / 100f));
                    this.seekBar.setProgress(newProgress);

                    // Update lightroom value
                    this.lightroomValue = newProgress / 100f;
                    if (this.listener != null) {
                        this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                    }
                    break;
                case SharpenRadius:

                    // Round
                    BigDecimal bd = new BigDecimal(newProgress);
                    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                    newProgress = bd.floatValue();

                    // Set values
                    this.editText.setText(String.format(Locale.getDefault(), "%.2f", newProgress));
                    this.seekBar.setProgress(newProgress);

                    // Update lightroom value
                    this.lightroomValue = newProgress;
                    if (this.listener != null) {
                        this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                    }
                    break;
                default:
                    this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newProgress));
                    this.seekBar.setProgress(newProgress);

                    // Update lightroom value
                    this.lightroomValue = newProgress;
                    if (this.listener != null) {
                        this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                    }
                    break;
            }
        }
    }

    /** EditText events */
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

        // Handle completed events
        if (actionID == EditorInfo.IME_ACTION_DONE || actionID == EditorInfo.IME_ACTION_NEXT) {

            // Only Done and Next are handled, and empty text is ignored. In both cases the
            // controls, lightroomValue and the listener are left untouched.
            if (textView.getText().length() > 0) {

                // Check type
                if (this.developmentValueType != null) {

                    // Get the number as a float, accepting a comma as decimal separator. Text that
                    // is not a number, such as a lone sign, is ignored as empty text is.
                    float newValue;
                    try {
                        // replaceFirst treats the comma as a pattern that matches only a literal
                        // comma. Text written with %.2f in a comma-decimal locale, such as "0,35",
                        // therefore parses back as 0.35.
                        newValue = Float.parseFloat(textView.getText().toString().replaceFirst(",", "."));
                    } catch (NumberFormatException e) {
                        // Text that fails to parse stays as typed, and the listener is not called.
                        return false;
                    }

                    switch (this.developmentValueType) {
                        case Temperature: {
                            // On an absolute range (minimum 0), anything outside the curve's
                            // 2000..50000 span resets to 7000. On a relative range (minimum -100),
                            // anything outside the slider's bounds resets to 0. In both cases the
                            // text is rewritten to show the value actually applied.
                            if (seekBar.getMinimumValue() == 0 && (newValue > 50000f || newValue < 2000f)) {
                                newValue = 7000f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            } else if (seekBar.getMinimumValue() == -100f && (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue())) {
                                newValue = 0f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            }
                            float progress = newValue;
                            if (seekBar.getMinimumValue() != -100f) {
                                // For example, typed 2000 gives ln((2000 - 1342.105) / 657.895) =
                                // ln 1 = 0, so position 0.
                                progress = (float)((Math.log((newValue - curveOffset) / curveScale) / curveRate)) * 100f;
                            }
                            this.seekBar.setProgress(progress);
                            this.stepper.setValue(progress);
                            break;
                        }

                        case Exposure: {
                            // Exposure slider works in hundredths of the lightroom value
                            float progress = newValue * 100.0f;
                            // The range check uses the position, so typed 6 becomes 600, falls
                            // outside -500..500 and resets to 0.
                            if (progress > seekBar.getMaximumValue() || progress < seekBar.getMinimumValue()) {
                                newValue = 0f;
                                this.editText.setText(String.format(Locale.getDefault(), "%.2f", newValue));
                            }
                            // Recomputed so that a reset value also produces a matching position.
                            progress = newValue * 100.0f;
                            this.seekBar.setProgress(progress);
                            this.stepper.setValue(progress);
                            break;
                        }

                        case SharpenRadius:
                            // Out-of-range input resets to the default radius 1; for example, 4 is
                            // outside 0.5..3. Typed radii are applied as entered, without the
                            // rounding to tenths that slider and stepper input gets.
                            if (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue()) {
                                newValue = 1f;
                                this.editText.setText(String.format(Locale.getDefault(), "%.2f", newValue));
                            }
                            this.seekBar.setProgress(newValue);
                            this.stepper.setValue(newValue);
                            break;

                        case ParametricMidtoneSplit:
                        case LuminanceNoiseReductionDetail:
                        case ColorNoiseReductionDetail:
                        case ColorNoiseReductionSmoothness:
                        case PostCropVignetteMidpoint:
                        case PostCropVignetteFeather:
                        case GrainFrequency:
                            // Each group resets out-of-range input to the same default that
                            // updateDefaultLightroomValue gives it, so a bad entry returns the
                            // setting to its starting value.
                            if (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue()) {
                                newValue = 50f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            }
                            this.seekBar.setProgress(newValue);
                            this.stepper.setValue(newValue);
                            break;

                        case ParametricShadowSplit:
                        case Sharpness:
                        case SharpenDetail:
                        case ColorNoiseReduction:
                        case GrainSize:
                            if (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue()) {
                                newValue = 25f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            }
                            this.seekBar.setProgress(newValue);
                            this.stepper.setValue(newValue);
                            break;

                        case ParametricHighlightSplit:
                            if (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue()) {
                                newValue = 75f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            }
                            this.seekBar.setProgress(newValue);
                            this.stepper.setValue(newValue);
                            break;

                        default:
                            // Signed types reset to 0; for example, 150 is outside -100..100,
                            // while Tint accepts it within -150..150.
                            if (newValue > seekBar.getMaximumValue() || newValue < seekBar.getMinimumValue()) {
                                newValue = 0f;
                                this.editText.setText(String.format(Locale.getDefault(), "%d", (int) newValue));
                            }
                            this.seekBar.setProgress(newValue);
                            this.stepper.setValue(newValue);
                            break;
                    }

                    // Update lightroom value
                    this.lightroomValue = newValue;
                    if (this.listener != null) {
                        this.listener.valueChangedForType(this.lightroomValue, this.developmentValueType);
                    }
                }
            }
        }
        // Returning false even after handling lets the editor also run its default Done or Next
        // behaviour, such as closing the keyboard or moving focus.
        return false;
    }

    public void onFocusChange(View view, boolean isFocused) {
        // Leaving the text field commits what was typed as if Done were pressed, so an edit still
        // applies when focus moves elsewhere. onEditorAction never reads the key event, so passing
        // null is enough.
        if (!isFocused && view instanceof EditText) {
            this.onEditorAction((EditText)view, EditorInfo.IME_ACTION_DONE, null);
        }
    }
}
