/*
 * Exercises two compound controls directly, without opening their screens. Tapping a ColorMarker
 * check mark must change which mark is shown and send the colour label to a PluginServer the app
 * has connected to. Typing split values into a TonesPhotoDevelopmentComponent must keep shadow,
 * midtone and highlight in order and report each change. Changes made through a setter are
 * reported as well.
 */
package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.compound.PhotoDevelopmentComponent;
import com.calronix.vizzini.controlroombasic.compound.TonesPhotoDevelopmentComponent;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorAndTonesTest {

    /**
     * Reads the alphas of the six check marks in a fixed order, empty first and then red to
     * purple, so 0,0,1,0,0,0 means only yellow is shown.
     */
    private static List<Float> alphas(View marker) {
        List<Float> alphas = new ArrayList<>();
        for (int id : new int[] {R.id.emptyCheckMark, R.id.redCheckMark, R.id.yellowCheckMark,
                R.id.greenCheckMark, R.id.blueCheckMark, R.id.purpleCheckMark}) {
            alphas.add(marker.findViewById(id).getAlpha());
        }
        return alphas;
    }

    @Test
    public void tappingAColourMarkSelectsItAndTheLabelIsSent() throws Exception {
        PluginServer server = new PluginServer();
        MainActivity activity = App.start("127.0.0.1").get();
        // Waiting for the app's first command holds the tap until the connection is up, so the
        // label has somewhere to go.
        server.await("CMD::sendAllSettings");
        ColorMarker marker = new ColorMarker(activity);
        // Wired as a screen would wire it, so a tapped colour goes out through the shared
        // connection singleton.
        marker.setColorMarkerListener(color -> CRPluginInterface.getInstance().sendColor(color));

        marker.findViewById(R.id.yellowCheckMark).performClick();
        assertEquals(ColorMarker.Color.yellow, marker.getSelection());
        assertEquals(List.of(0f, 0f, 1f, 0f, 0f, 0f), alphas(marker));
        server.await("CLabel::yellow");

        // A selection set from code moves the shown mark to purple, and the tap on the empty mark
        // after it must still send CLabel::none.
        marker.setSelection(ColorMarker.Color.purple, false);
        assertEquals(List.of(0f, 0f, 0f, 0f, 0f, 1f), alphas(marker));
        marker.findViewById(R.id.emptyCheckMark).performClick();
        assertEquals(List.of(), server.await("CLabel::none"));
        // Also waits for the app's connection threads to end, so none reaches the next test's
        // server.
        App.stop(server);
    }

    /**
     * Types into the EditText inside the given component and presses Done, so the component takes
     * the text as an entered value, as it would from a user.
     */
    private static void type(View tones, int id, String text) {
        EditText field = tones.findViewById(id).findViewById(R.id.editText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static float value(View tones, int id) {
        return ((PhotoDevelopmentComponent) tones.findViewById(id)).getLightroomValue();
    }

    @Test
    public void splitTonesStayOrderedAndEveryChangeAndPushIsReported() {
        // Built on the application context, with no activity or server, because only the
        // listener's reports and the final values are checked.
        TonesPhotoDevelopmentComponent tones = new TonesPhotoDevelopmentComponent(RuntimeEnvironment.getApplication());
        List<String> reported = new ArrayList<>();
        tones.setTonesPhotoDevelopmentComponentListener((value, type) -> reported.add(type + " " + value));

        type(tones, R.id.parametricShadowSplitPhotoDevelopmentComponent, "45");
        type(tones, R.id.parametricHighlightSplitPhotoDevelopmentComponent, "60");
        type(tones, R.id.parametricMidtoneSplitPhotoDevelopmentComponent, "30");
        tones.setParametricShadowSplitValue(65);
        // The expectations keep shadow < midtone < highlight with a gap of 10, and each pushed
        // neighbour is reported before the typed value. Shadow 45 pushes midtone to 55. Highlight
        // 60 pushes midtone to 50 and shadow to 40. Midtone 30 pushes shadow to 20. For the setter
        // call with 65, only the pushed midtone 75 and highlight 85 are reported, not the shadow
        // itself.
        assertEquals(List.of(
                "ParametricMidtoneSplit 55.0", "ParametricShadowSplit 45.0",
                "ParametricMidtoneSplit 50.0", "ParametricShadowSplit 40.0", "ParametricHighlightSplit 60.0",
                "ParametricShadowSplit 20.0", "ParametricMidtoneSplit 30.0",
                "ParametricMidtoneSplit 75.0", "ParametricHighlightSplit 85.0"), reported);
        // The values held by the components must agree with the last reports, plus the shadow
        // value set without a report.
        assertEquals(List.of(65f, 75f, 85f), List.of(value(tones, R.id.parametricShadowSplitPhotoDevelopmentComponent),
                value(tones, R.id.parametricMidtoneSplitPhotoDevelopmentComponent),
                value(tones, R.id.parametricHighlightSplitPhotoDevelopmentComponent)));
    }
}
