/*
 * Checks one PhotoDevelopmentComponent built off-screen: value units, the temperature curve, range
 * fallbacks, rounding, and CRSeekBar's float-to-progress mapping. component() sets the type,
 * records every value the listener reports into `reported`, and then measures and lays the view
 * out 480 px wide, so drags have a real slider width. typed() and dragToRightEnd() clear
 * `reported` first and return the first or last value reported. Button tests instead read
 * `reported` directly.
 */
package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calronix.vizzini.controlroombasic.compound.PhotoDevelopmentComponent;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.utils.MinMax;
import com.calronix.vizzini.controlroombasic.views.CRSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules that the develop controls rest on: units, curve, ranges and their fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDevelopmentComponentTest {
    /**
     * This list is shared by every component a test builds. component() does not clear it, so
     * button clicks straight after creation are all kept.
     */
    private final List<Float> reported = new ArrayList<>();

    private PhotoDevelopmentComponent component(ValueTypes type) {
        PhotoDevelopmentComponent component = new PhotoDevelopmentComponent(RuntimeEnvironment.getApplication());
        component.setDevelopmentValueType(type);
        component.setPhotoDevelopmentComponentListener((value, valueType) -> reported.add(value));
        // The height is UNSPECIFIED so the component picks its own height, which layout then uses.
        component.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        component.layout(0, 0, 480, component.getMeasuredHeight());
        return component;
    }

    private static CRSeekBar slider(View component) {
        return component.findViewById(R.id.seekBar);
    }

    private static String text(View component) {
        return ((EditText) component.findViewById(R.id.editText)).getText().toString();
    }

    private Float typed(PhotoDevelopmentComponent component, String text) {
        reported.clear();
        EditText field = component.findViewById(R.id.editText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // null means the text produced no report.
        return reported.isEmpty() ? null : reported.get(0);
    }

    private Float dragToRightEnd(PhotoDevelopmentComponent component) {
        reported.clear();
        App.drag(slider(component), 0, slider(component).getWidth() + 10);
        // A drag reports many values, so the last one is the value at the end position.
        return reported.get(reported.size() - 1);
    }

    @Test
    public void temperatureFollowsItsCurveBothWaysOnlyWhenItsRangeIsAbsolute() {
        PhotoDevelopmentComponent temperature = component(ValueTypes.Temperature);
        // The curve puts 7000 at slider value 50 and 2000 at 0. On a straight line over
        // 2000..50000, 7000 would sit only about a tenth of the way, since (7000−2000)/48000 ≈
        // 0.104. The right end gives back 50000.
        temperature.setLightroomValue(7000);
        assertEquals("7000", text(temperature));
        assertEquals(50, slider(temperature).getValue(), 1);
        temperature.setLightroomValue(2000);
        assertEquals(0, slider(temperature).getValue(), 1);
        assertEquals(50000, dragToRightEnd(temperature), 1);

        // With a relative range of −100..100, the mapping is linear: 30 stays 30, and the right
        // end is exactly 100.
        temperature.setMinMaxRange(new MinMax(-100, 100));
        temperature.setLightroomValue(30);
        assertEquals(30, slider(temperature).getValue(), 2);
        assertEquals(100, dragToRightEnd(temperature), 0);
    }

    @Test
    public void exposureControlsWorkInHundredthsOfThePluginsValue() {
        PhotoDevelopmentComponent exposure = component(ValueTypes.Exposure);
        // Typing 2.5 reports 2.5 and puts the slider at 250 hundredths. The plus button then steps
        // by 0.1 to 2.6.
        assertEquals(2.5f, typed(exposure, "2.5"), 0);
        assertEquals(250, slider(exposure).getValue(), 0.01);
        exposure.findViewById(R.id.plusButton).performClick();
        assertEquals(List.of(2.5f, 2.6f), reported);
        assertEquals(5f, dragToRightEnd(exposure), 0);
        // At the maximum of 5, plus reports 5 again instead of going past it.
        exposure.findViewById(R.id.plusButton).performClick();
        assertEquals(5f, reported.get(reported.size() - 1), 0);

        // A value from the plug-in sets both views: the text to "-1.00" in two decimals, and the
        // slider to −100 hundredths.
        exposure.setLightroomValue(-1);
        assertEquals(String.format("%.2f", -1f), text(exposure));
        assertEquals(-100, slider(exposure).getValue(), 0.01);
    }

    @Test
    public void typedValuesOutOfRangeFallBackToTheTypesDefaultAndTextThatIsNoNumberChangesNothing() {
        PhotoDevelopmentComponent temperature = component(ValueTypes.Temperature);
        // 60000 is above 50000, so the type's default of 7000 is reported and also written back
        // into the field.
        assertEquals(7000f, typed(temperature, "60000"), 0);
        assertEquals("7000", text(temperature));
        temperature.setMinMaxRange(new MinMax(-100, 100));
        // Under the relative range, 150 is outside −100..100 and falls back to 0.
        assertEquals(0f, typed(temperature, "150"), 0);

        PhotoDevelopmentComponent exposure = component(ValueTypes.Exposure);
        assertEquals(5f, typed(exposure, "5"), 0);
        // 5 is accepted, so the top bound is inclusive. 5.01 falls back to 0, and the field shows
        // it as "0.00".
        assertEquals(0f, typed(exposure, "5.01"), 0);
        assertEquals(String.format("%.2f", 0f), text(exposure));

        // Each type below falls back to its own default: SharpenRadius 1, shadow split 25, midtone
        // split 50, highlight split 75.
        assertEquals(1f, typed(component(ValueTypes.SharpenRadius), "4"), 0);
        assertEquals(25f, typed(component(ValueTypes.ParametricShadowSplit), "5"), 0);
        assertEquals(50f, typed(component(ValueTypes.ParametricMidtoneSplit), "90"), 0);
        assertEquals(75f, typed(component(ValueTypes.ParametricHighlightSplit), "20"), 0);
        PhotoDevelopmentComponent tint = component(ValueTypes.Tint);
        // Tint accepts −150 but not −151, so its lower bound is −150 inclusive.
        assertEquals(-150f, typed(tint, "-150"), 0);
        assertEquals(0f, typed(tint, "-151"), 0);

        tint.setLightroomValue(12);
        // Empty text and a lone minus sign parse as no number. Neither is reported, and the value
        // stays 12.
        assertEquals(null, typed(tint, ""));
        assertEquals(null, typed(tint, "-"));
        assertEquals(12f, tint.getLightroomValue(), 0);
    }

    @Test
    public void sharpenRadiusIsRoundedToOneDecimal() {
        PhotoDevelopmentComponent radius = component(ValueTypes.SharpenRadius);
        // Starting from the radius default of 1, three steps must equal the float literals 1.1,
        // 1.2 and 1.3 exactly. Rounding to one decimal keeps repeated additions of 0.1f from
        // drifting.
        for (int i = 0; i < 3; i++) {
            radius.findViewById(R.id.plusButton).performClick();
        }
        assertEquals(List.of(1.1f, 1.2f, 1.3f), reported);
        assertEquals(String.format("%.2f", 1.3f), text(radius));

        // A radius from the plug-in keeps its decimals when its text is committed.
        radius.setLightroomValue(1.7f);
        reported.clear();
        ((EditText) radius.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of(1.7f), reported);
    }

    @Test
    public void seekBarMapsItsFloatRangeOntoItsProgress() {
        CRSeekBar seekBar = new CRSeekBar(RuntimeEnvironment.getApplication());
        seekBar.setMin(10f);
        seekBar.setMax(20f);
        seekBar.setProgress(15f);
        // 15 in 10..20 is (15−10)/(20−10) = 0.5 of the range, giving raw progress 50.
        assertEquals(50, seekBar.getProgress());
        assertEquals(15f, seekBar.getValue(), 0);
        // The widget restores its own raw progress, as after the screen turns.
        CRSeekBar restored = new CRSeekBar(RuntimeEnvironment.getApplication());
        restored.setMin(10f);
        restored.setMax(20f);
        // The restored bar is given the same min and max first, so raw progress 50 means the same
        // value 15.
        restored.onRestoreInstanceState(seekBar.onSaveInstanceState());
        assertEquals(50, restored.getProgress());

        seekBar.setMin(-100f);
        seekBar.setMax(100f);
        seekBar.setProgress(-50f);
        // −50 in −100..100 is (−50+100)/200 = 0.25, giving progress 25, and getValue maps it back
        // to −50.
        assertEquals(25, seekBar.getProgress());
        assertEquals(-50f, seekBar.getValue(), 0);
    }
}
