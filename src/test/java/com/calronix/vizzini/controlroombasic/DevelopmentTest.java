/*
 * Drives the develop controls of MainActivity against a real plug-in server process. Setup starts
 * the server, sets Exposure2012 to 2 on it, starts the app on the loopback address, and waits for
 * the two requests the app sends on connecting. Teardown hands the server to App.stop. The tests
 * then work the controls and use PluginServer.await, which returns the lines printed since the
 * last wait other than the awaited ones. This checks both what the app sends and what it must not
 * send.
 */
package com.calronix.vizzini.controlroombasic;

import static com.calronix.vizzini.controlroombasic.App.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.fragments.panels.BasicFragment;
import com.calronix.vizzini.controlroombasic.views.CRSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class DevelopmentTest {
    private PluginServer server;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        server = new PluginServer();
        // The value is set before the app connects, so it reaches the app with the first batch of
        // settings.
        server.set("Exposure2012", "2");
        activity = App.start("127.0.0.1").get();
        // await accepts both lines in either order.
        server.await("CMD::sendAllSettings", "CMD::requestVersion");
    }

    @After
    public void stopServer() throws Exception {
        App.stop(server);
    }

    private View control(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aValueFromTheServerMovesItsControlsAndSendsNothingBack() {
        View exposure = control(R.id.exposurePhotoDevelopmentComponent);
        EditText text = exposure.findViewById(R.id.editText);
        // The value arrives asynchronously, so the looper runs until the field shows it. The field
        // shows two decimals ("2.00"), while the slider holds hundredths: 2 becomes 200.
        idleUntil(() -> text.getText().toString().equals("2.00"));
        assertEquals(200f, ((CRSeekBar) exposure.findViewById(R.id.seekBar)).getValue(), 0.01f);

        // The stepper stands at 200 hundredths: a tap moves it on by its step of 10.
        exposure.findViewById(R.id.plusButton).performClick();
        // await drops the awaited line and returns the rest. If any other ValueType line were
        // present, such as an echo of the server's own 2, the app would have sent back a value it
        // received.
        assertTrue(server.await("ValueType::Exposure2012,,2.1").stream().noneMatch(line -> line.startsWith("ValueType::")));

        // Quick steps reach the server in the order they were made.
        for (int i = 0; i < 19; i++) {
            exposure.findViewById(R.id.plusButton).performClick();
        }
        // Nineteen more steps of 0.1 go from 2.1 to 4.0. await removes 4.0, leaving 2.2 through
        // 3.9, which is rangeClosed(22, 39) divided by 10f, or 18 values. Comparing whole lists
        // checks that they arrived in click order.
        assertEquals(IntStream.rangeClosed(22, 39).mapToObj(i -> "ValueType::Exposure2012,," + i / 10f).collect(Collectors.toList()),
                server.await("ValueType::Exposure2012,,4.0"));
    }

    @Test
    public void draggingSteppingTypingAndDoubleTappingSendToTheServer() {
        View exposure = control(R.id.exposurePhotoDevelopmentComponent);
        CRSeekBar slider = exposure.findViewById(R.id.seekBar);
        // The drag starts at the middle and ends 10 px past the right edge. Exposure clamps at its
        // maximum of 5.0.
        App.drag(slider, slider.getWidth() / 2f, slider.getWidth() + 10);
        server.await("ValueType::Exposure2012,,5.0");

        // One minus step from 5.0 gives 4.9.
        exposure.findViewById(R.id.minusButton).performClick();
        server.await("ValueType::Exposure2012,,4.9");

        EditText text = exposure.findViewById(R.id.editText);
        text.setText("-1.5");
        // Pressing the IME's Done action commits the typed text.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        server.await("ValueType::Exposure2012,,-1.5");

        // Losing focus after an edit also commits, without any editor action.
        text.requestFocus();
        text.setText("0.25");
        text.clearFocus();
        server.await("ValueType::Exposure2012,,0.25");

        // Temperature comes as 2000..50000 and is shown on its curve: the left end is 2000 K.
        CRSeekBar temperature = control(R.id.tempPhotoDevelopmentComponent).findViewById(R.id.seekBar);
        // The drag ends 10 px left of the slider, which lands on the curve's lowest value.
        App.drag(temperature, temperature.getWidth() / 2f, -10);
        server.await("ValueType::Temperature,,2000.0");

        // A double tap sends a reset by type name instead of a value.
        App.doubleTap(slider, slider.getWidth() / 2f);
        server.await("Reset::Exposure2012");
    }

    @Test
    public void buttonsSendTheirCommandsAndOpeningTheScreenSendsDevelop() {
        // buttons and commands are parallel arrays, matched by index.
        int[] buttons = {R.id.backButton, R.id.forwardButton, R.id.undoButton, R.id.redoButton, R.id.bwColorButton};
        String[] commands = {"backward", "forward", "undo", "redo", "toggleBW"};
        for (int i = 0; i < buttons.length; i++) {
            control(buttons[i]).performClick();
            server.await("CMD::" + commands[i]);
        }

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Switching away and back to the Development tab is what makes the app send CMD::develop.
        navigation.setSelectedItemId(R.id.navigation_library);
        navigation.setSelectedItemId(R.id.navigation_development);
        server.await("CMD::develop");

        Button basic = (Button) control(R.id.basicButton);
        basic.performClick();
        // The looper is idled so the sub-panel fragment transaction commits before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown.getChildFragmentManager().findFragmentById(R.id.fragment_sub_dev) instanceof BasicFragment);
        // The chosen sub-panel button is marked by the blue_text_color text colour.
        assertEquals(activity.getResources().getColor(R.color.blue_text_color), basic.getCurrentTextColor());
    }
}
