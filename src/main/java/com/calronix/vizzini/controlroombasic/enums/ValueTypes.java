/*
 * Names a fixed set of settings as enum constants, each bound to a string key, and converts
 * between constants, comma-separated lists of keys, and display labels drawn from Android string
 * resources. The key is what toString returns and what matching compares, and for some constants
 * it differs from the identifier, as with Exposure and its key Exposure2012.
 * getCSVStringFromValueTypes joins keys with commas, and getValueTypesFromCSVString splits them
 * back, resolving each piece through valueTypeForString and dropping any piece that matches no
 * key. getLocalizedStringFromValueType picks a resource per constant and returns an empty string
 * for constants without one.
 */
package com.calronix.vizzini.controlroombasic.enums;

import android.content.Context;

import com.calronix.vizzini.controlroombasic.R;

import java.util.ArrayList;

/**
 * Each constant's key must stay unique, because valueTypeForString returns the first constant
 * whose key matches; the keys declared here are all distinct, so each key names exactly one
 * constant.
 */
public enum ValueTypes {

    /**
     * Its key StarRating starts with a capital letter while the identifier does not, and matching
     * is case-sensitive, so only the exact text StarRating parses to this constant.
     */
    starRating("StarRating"),

    SplitTones("SplitTones"),
    Temperature("Temperature"),
    Tint("Tint"),

    /**
     * This key and those of Contrast through Clarity end in 2012 where the identifiers do not, so
     * Exposure.name() gives Exposure while Exposure.toString() and the CSV form give Exposure2012.
     */
    Exposure("Exposure2012"),
    Contrast("Contrast2012"),
    Highlights("Highlights2012"),

    Shadows("Shadows2012"),
    Whites("Whites2012"),
    Blacks("Blacks2012"),

    Clarity("Clarity2012"),
    Vibrance("Vibrance"),
    Saturation("Saturation"),
    Brightness("Brightness"),

    ParametricDarks("ParametricDarks"),
    ParametricLights("ParametricLights"),
    ParametricShadows("ParametricShadows"),
    ParametricHighlights("ParametricHighlights"),

    ParametricShadowSplit("ParametricShadowSplit"),
    ParametricMidtoneSplit("ParametricMidtoneSplit"),
    ParametricHighlightSplit("ParametricHighlightSplit"),

    SaturationAdjustmentRed("SaturationAdjustmentRed"),
    SaturationAdjustmentOrange("SaturationAdjustmentOrange"),
    SaturationAdjustmentYellow("SaturationAdjustmentYellow"),
    SaturationAdjustmentGreen("SaturationAdjustmentGreen"),
    SaturationAdjustmentAqua("SaturationAdjustmentAqua"),
    SaturationAdjustmentBlue("SaturationAdjustmentBlue"),
    SaturationAdjustmentPurple("SaturationAdjustmentPurple"),
    SaturationAdjustmentMagenta("SaturationAdjustmentMagenta"),

    HueAdjustmentRed("HueAdjustmentRed"),
    HueAdjustmentOrange("HueAdjustmentOrange"),
    HueAdjustmentYellow("HueAdjustmentYellow"),
    HueAdjustmentGreen("HueAdjustmentGreen"),
    HueAdjustmentAqua("HueAdjustmentAqua"),
    HueAdjustmentBlue("HueAdjustmentBlue"),
    HueAdjustmentPurple("HueAdjustmentPurple"),
    HueAdjustmentMagenta("HueAdjustmentMagenta"),

    LuminanceAdjustmentRed("LuminanceAdjustmentRed"),
    LuminanceAdjustmentOrange("LuminanceAdjustmentOrange"),
    LuminanceAdjustmentYellow("LuminanceAdjustmentYellow"),
    LuminanceAdjustmentGreen("LuminanceAdjustmentGreen"),
    LuminanceAdjustmentAqua("LuminanceAdjustmentAqua"),
    LuminanceAdjustmentBlue("LuminanceAdjustmentBlue"),
    LuminanceAdjustmentPurple("LuminanceAdjustmentPurple"),
    LuminanceAdjustmentMagenta("LuminanceAdjustmentMagenta"),

    GrayMixerRed("GrayMixerRed"),
    GrayMixerOrange("GrayMixerOrange"),
    GrayMixerYellow("GrayMixerYellow"),
    GrayMixerGreen("GrayMixerGreen"),
    GrayMixerAqua("GrayMixerAqua"),
    GrayMixerBlue("GrayMixerBlue"),
    GrayMixerPurple("GrayMixerPurple"),
    GrayMixerMagenta("GrayMixerMagenta"),

    SplitToningShadowHue("SplitToningShadowHue"),
    SplitToningShadowSaturation("SplitToningShadowSaturation"),
    SplitToningHighlightHue("SplitToningHighlightHue"),
    SplitToningHighlightSaturation("SplitToningHighlightSaturation"),
    SplitToningBalance("SplitToningBalance"),

    Sharpness("Sharpness"),
    SharpenRadius("SharpenRadius"),
    SharpenDetail("SharpenDetail"),
    SharpenEdgeMasking("SharpenEdgeMasking"),

    LuminanceSmoothing("LuminanceSmoothing"),
    LuminanceNoiseReductionDetail("LuminanceNoiseReductionDetail"),
    LuminanceNoiseReductionContrast("LuminanceNoiseReductionContrast"),
    ColorNoiseReduction("ColorNoiseReduction"),
    ColorNoiseReductionDetail("ColorNoiseReductionDetail"),
    ColorNoiseReductionSmoothness("ColorNoiseReductionSmoothness"),

    Dehaze("Dehaze"),

    PostCropVignetteAmount("PostCropVignetteAmount"),
    PostCropVignetteMidpoint("PostCropVignetteMidpoint"),
    PostCropVignetteFeather("PostCropVignetteFeather"),
    PostCropVignetteRoundness("PostCropVignetteRoundness"),
    PostCropVignetteStyle("PostCropVignetteStyle"),
    PostCropVignetteHighlightContrast("PostCropVignetteHighlightContrast"),

    GrainAmount("GrainAmount"),
    GrainSize("GrainSize"),
    GrainFrequency("GrainFrequency"),

    LensProfileDistortionScale("LensProfileDistortionScale"),
    LensProfileChromaticAberrationScale("LensProfileChromaticAberrationScale"),
    LensProfileVignettingScale("LensProfileVignettingScale"),

    LensManualDistortionAmount("LensManualDistortionAmount"),

    DefringePurpleAmount("DefringePurpleAmount"),
    DefringePurpleHueLo("DefringePurpleHueLo"),
    DefringePurpleHueHi("DefringePurpleHueHi"),

    DefringeGreenAmount("DefringeGreenAmount"),
    DefringeGreenHueLo("DefringeGreenHueLo"),
    DefringeGreenHueHi("DefringeGreenHueHi"),

    PerspectiveVertical("PerspectiveVertical"),
    PerspectiveHorizontal("PerspectiveHorizontal"),
    PerspectiveRotate("PerspectiveRotate"),
    PerspectiveScale("PerspectiveScale"),
    PerspectiveAspect("PerspectiveAspect"),
    PerspectiveUpright("PerspectiveUpright"),

    ShadowTint("ShadowTint"),

    RedHue("RedHue"),
    RedSaturation("RedSaturation"),
    GreenHue("GreenHue"),
    GreenSaturation("GreenSaturation"),
    BlueHue("BlueHue"),
    BlueSaturation("BlueSaturation"),

    /**
     * Parsing compares against the key alone, so changing this key's text would make strings
     * written with the old text drop out when parsed.
     */
    straightenAngl("straightenAngl");

    /**
     * Holds the external key, which is separate from Enum.name(); name() always returns the
     * identifier, so code that needs the key must call toString or equalsName.
     */
    private final String name;

    /**
     * Stores the key given in each constant's declaration; this is the key itself, not a localized
     * label, which comes only from getLocalizedStringFromValueType.
     */
    ValueTypes(String display) {
        name = display;
    }

    /**
     * Compares case-sensitively against the key, not the identifier:
     * Exposure.equalsName("Exposure2012") is true and Exposure.equalsName("Exposure") is false.
     */
    public boolean equalsName(String otherName) {
        // (otherName == null) check is not needed because name.equals(null) returns false
        return name.equals(otherName);
    }

    /**
     * Overrides Enum's default so string concatenation and the CSV writer emit the key;
     * ValueTypes.valueOf on this text throws for constants like Exposure whose key differs from
     * the identifier, so valueTypeForString is the inverse to use.
     */
    public String toString() {
        return name;
    }

    /**
     * Parses a comma-separated list of keys in order, keeping duplicates and skipping pieces that
     * match no key, so "Tint,Foo,Exposure2012" gives [Tint, Exposure]; a null csvString throws
     * from split, and an empty string gives an empty list because its single empty piece matches
     * nothing.
     */
    public static ArrayList<ValueTypes> getValueTypesFromCSVString(String csvString) {
        ArrayList<ValueTypes> valueTypesArrayList = new ArrayList<>();
        // split takes a regular expression and drops trailing empty strings, and no piece is
        // trimmed, so "Tint, Vibrance" yields Tint and " Vibrance", and the second is then dropped
        // because of its leading space.
        String[] items = csvString.split(",");

        for (String item : items) {
            ValueTypes newValueType = ValueTypes.valueTypeForString(item);
            // Unknown or misspelled keys, including ones differing only in letter case, are
            // silently discarded here rather than reported.
            if (newValueType != null) {
                valueTypesArrayList.add(newValueType);
            }
        }

        return valueTypesArrayList;
    }

    /**
     * Writes each constant's key with a comma after every key but the last, giving text that
     * getValueTypesFromCSVString reads back into the same list; an empty list gives an empty
     * string, and a null list throws when iterated.
     */
    public static String getCSVStringFromValueTypes(ArrayList<ValueTypes> valueTypes) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (ValueTypes valueType : valueTypes) {
            builder.append(valueType.toString());
            // count tracks the position, and the comma is left off only when it reaches size() -
            // 1: for [Tint, Exposure] the first pass appends Tint plus a comma, the second
            // Exposure2012 alone, producing Tint,Exposure2012.
            builder.append(count == valueTypes.size() - 1 ? "" : ",");
            count++;
        }
        return builder.toString();
    }

    /**
     * Scans all constants in declaration order and returns the first whose key equals the input
     * exactly, so lookup cost grows with the number of constants; being private, it is reached
     * only through getValueTypesFromCSVString.
     */
    private static ValueTypes valueTypeForString(String valueTypeString) {
        for (ValueTypes valueType : ValueTypes.values()) {
            if (valueType.equalsName(valueTypeString)) {
                return valueType;
            }
        }

        // null signals no match, which getValueTypesFromCSVString checks before adding; a null
        // input also ends here, since no key matches it.
        return null;
    }

    /**
     * Looks up a display label with context.getString, choosing the resource by constant in the
     * switch below; constants with no resource assigned keep the empty starting value.
     */
    public static String getLocalizedStringFromValueType(Context context, ValueTypes valueType) {
        // Starts empty so every case that only breaks, and any constant later added without a
        // case, returns an empty string; an empty result means no label was assigned.
        String localizedString = "";
        // Switching on a null valueType throws NullPointerException before any case runs, and
        // there is no default branch, so each constant needs its own case here to get a label.
        switch (valueType) {
            // starRating has no label and returns empty, like the other cases that contain only
            // break.
            case starRating:
                break;
            case SplitTones:
                localizedString = context.getString(R.string.split_tones);
                break;
            case Temperature:
                localizedString = context.getString(R.string.temperautre);
                break;
            case Tint:
                localizedString = context.getString(R.string.tint);
                break;
            case Exposure:
                localizedString = context.getString(R.string.exposure);
                break;
            case Contrast:
                localizedString = context.getString(R.string.contrast);
                break;
            case Highlights:
                localizedString = context.getString(R.string.highlights);
                break;
            case Shadows:
                localizedString = context.getString(R.string.shadows);
                break;
            case Whites:
                localizedString = context.getString(R.string.whites);
                break;
            case Blacks:
                localizedString = context.getString(R.string.blacks);
                break;
            case Clarity:
                localizedString = context.getString(R.string.clarity);
                break;
            case Vibrance:
                localizedString = context.getString(R.string.vibrance);
                break;
            case Saturation:
                localizedString = context.getString(R.string.saturation);
                break;
            case SaturationAdjustmentRed:
                localizedString = context.getString(R.string.saturation_red);
                break;
            case SaturationAdjustmentOrange:
                localizedString = context.getString(R.string.saturation_orange);
                break;
            case SaturationAdjustmentYellow:
                localizedString = context.getString(R.string.saturation_yellow);
                break;
            case SaturationAdjustmentGreen:
                localizedString = context.getString(R.string.saturation_green);
                break;
            case SaturationAdjustmentAqua:
                localizedString = context.getString(R.string.saturation_aqua);
                break;
            case SaturationAdjustmentBlue:
                localizedString = context.getString(R.string.saturation_blue);
                break;
            case SaturationAdjustmentPurple:
                localizedString = context.getString(R.string.saturation_purple);
                break;
            case SaturationAdjustmentMagenta:
                localizedString = context.getString(R.string.saturation_magenta);
                break;
            case HueAdjustmentRed:
                localizedString = context.getString(R.string.hue_red);
                break;
            case HueAdjustmentOrange:
                localizedString = context.getString(R.string.hue_orange);
                break;
            case HueAdjustmentYellow:
                localizedString = context.getString(R.string.hue_yellow);
                break;
            case HueAdjustmentGreen:
                localizedString = context.getString(R.string.hue_green);
                break;
            case HueAdjustmentAqua:
                localizedString = context.getString(R.string.hue_aqua);
                break;
            case HueAdjustmentBlue:
                localizedString = context.getString(R.string.hue_blue);
                break;
            case HueAdjustmentPurple:
                localizedString = context.getString(R.string.hue_purple);
                break;
            case HueAdjustmentMagenta:
                localizedString = context.getString(R.string.hue_magenta);
                break;
            case LuminanceAdjustmentRed:
                localizedString = context.getString(R.string.luminance_red);
                break;
            case LuminanceAdjustmentOrange:
                localizedString = context.getString(R.string.luminance_orange);
                break;
            case LuminanceAdjustmentYellow:
                localizedString = context.getString(R.string.luminance_yellow);
                break;
            case LuminanceAdjustmentGreen:
                localizedString = context.getString(R.string.luminance_green);
                break;
            case LuminanceAdjustmentAqua:
                localizedString = context.getString(R.string.luminance_aqua);
                break;
            case LuminanceAdjustmentBlue:
                localizedString = context.getString(R.string.luminance_blue);
                break;
            case LuminanceAdjustmentPurple:
                localizedString = context.getString(R.string.luminance_purple);
                break;
            case LuminanceAdjustmentMagenta:
                localizedString = context.getString(R.string.luminance_magenta);
                break;
            case GrayMixerRed:
                localizedString = context.getString(R.string.bw_red);
                break;
            case GrayMixerOrange:
                localizedString = context.getString(R.string.bw_orange);
                break;
            case GrayMixerYellow:
                localizedString = context.getString(R.string.bw_yellow);
                break;
            case GrayMixerGreen:
                localizedString = context.getString(R.string.bw_green);
                break;
            case GrayMixerAqua:
                localizedString = context.getString(R.string.bw_aqua);
                break;
            case GrayMixerBlue:
                localizedString = context.getString(R.string.bw_blue);
                break;
            case GrayMixerPurple:
                localizedString = context.getString(R.string.bw_purple);
                break;
            case GrayMixerMagenta:
                localizedString = context.getString(R.string.bw_magenta);
                break;
            case Sharpness:
                localizedString = context.getString(R.string.sharpening_amount);
                break;
            case SharpenRadius:
                localizedString = context.getString(R.string.sharpening_radius);
                break;
            case SharpenDetail:
                localizedString = context.getString(R.string.sharpening_detail);
                break;
            case SharpenEdgeMasking:
                localizedString = context.getString(R.string.sharpening_masking);
                break;
            case LuminanceSmoothing:
                localizedString = context.getString(R.string.noise_reduc_luminance);
                break;
            case LuminanceNoiseReductionDetail:
                localizedString = context.getString(R.string.noise_reduc_detail);
                break;
            case LuminanceNoiseReductionContrast:
                localizedString = context.getString(R.string.noise_reduc_contrast);
                break;
            case ColorNoiseReduction:
                localizedString = context.getString(R.string.noise_reduc_color);
                break;
            case ColorNoiseReductionDetail:
                localizedString = context.getString(R.string.noise_reduc_detail_color);
                break;
            case ColorNoiseReductionSmoothness:
                localizedString = context.getString(R.string.noise_reduc_smoothness);
                break;
            // The four region cases below run highlights first, the reverse of the declaration
            // order; the order of cases in a switch does not change which label a constant gets.
            case ParametricHighlights:
                localizedString = context.getString(R.string.region_highlights);
                break;
            case ParametricLights:
                localizedString = context.getString(R.string.region_lights);
                break;
            case ParametricDarks:
                localizedString = context.getString(R.string.region_darks);
                break;
            case ParametricShadows:
                localizedString = context.getString(R.string.region_shadows);
                break;
            case ParametricShadowSplit:
                localizedString = context.getString(R.string.shadow_split);
                break;
            case ParametricMidtoneSplit:
                localizedString = context.getString(R.string.midtone_split);
                break;
            case ParametricHighlightSplit:
                localizedString = context.getString(R.string.highlight_split);
                break;
            case PostCropVignetteAmount:
                localizedString = context.getString(R.string.post_crop_vignette_amount);
                break;
            case PostCropVignetteMidpoint:
                localizedString = context.getString(R.string.post_crop_vignette_midpoint);
                break;
            case PostCropVignetteFeather:
                localizedString = context.getString(R.string.post_crop_vignette_feather);
                break;
            case PostCropVignetteRoundness:
                localizedString = context.getString(R.string.post_crop_vignette_roundness);
                break;
            // PostCropVignetteStyle returns empty even though every other post-crop vignette
            // constant around it gets a label.
            case PostCropVignetteStyle:
                break;
            case PostCropVignetteHighlightContrast:
                localizedString = context.getString(R.string.post_crop_vignette_highlight_contrast);
                break;
            case GrainAmount:
                localizedString = context.getString(R.string.grain_amount);
                break;
            case GrainSize:
                localizedString = context.getString(R.string.grain_size);
                break;
            case GrainFrequency:
                localizedString = context.getString(R.string.grain_frequency);
                break;
            // From here through straightenAngl, every lens profile, manual lens, defringe,
            // perspective, ShadowTint and red, green and blue hue and saturation constant returns
            // an empty string.
            case LensProfileDistortionScale:
                break;
            case LensProfileChromaticAberrationScale:
                break;
            case LensProfileVignettingScale:
                break;
            case LensManualDistortionAmount:
                break;
            case DefringePurpleAmount:
                break;
            case DefringePurpleHueLo:
                break;
            case DefringePurpleHueHi:
                break;
            case DefringeGreenAmount:
                break;
            case DefringeGreenHueLo:
                break;
            case DefringeGreenHueHi:
                break;
            case PerspectiveVertical:
                break;
            case PerspectiveHorizontal:
                break;
            case PerspectiveRotate:
                break;
            case PerspectiveScale:
                break;
            case PerspectiveAspect:
                break;
            case PerspectiveUpright:
                break;
            case ShadowTint:
                break;
            case RedHue:
                break;
            case RedSaturation:
                break;
            case GreenHue:
                break;
            case GreenSaturation:
                break;
            case BlueHue:
                break;
            case BlueSaturation:
                break;
            case straightenAngl:
                break;
            // Dehaze and the split toning cases below do get labels; their position after the
            // empty block has no effect on the result.
            case Dehaze:
                localizedString = context.getString(R.string.dehaze);
                break;
            case SplitToningHighlightHue:
                localizedString = context.getString(R.string.highlight_hue);
                break;
            case SplitToningHighlightSaturation:
                localizedString = context.getString(R.string.highlight_saturation);
                break;
            case SplitToningBalance:
                localizedString = context.getString(R.string.split_toning_balanc);
                break;
            case SplitToningShadowHue:
                localizedString = context.getString(R.string.shadow_hue);
                break;
            case SplitToningShadowSaturation:
                localizedString = context.getString(R.string.shadow_saturation);
                break;
            // Brightness, unlike Vibrance and Saturation declared beside it, has no label and
            // returns empty.
            case Brightness:
                break;
        }

        // Returns the resource string for labeled constants and the initial empty string for all
        // others.
        return localizedString;
    }
    }
