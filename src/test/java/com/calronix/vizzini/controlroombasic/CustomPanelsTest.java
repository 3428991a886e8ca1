/*
 * Tests custom panel storage, the three list adapters, the rearrangeable list and the wire format
 * of a custom keyboard command. panel() and names() build panels and flatten them to strings for
 * the storage test. show() puts an adapter's rows on screen and text() reads a row's label.
 * touch() sends a motion event aimed at the centre of a view inside a row. The storage and adapter
 * tests run only inside the Robolectric activity. The last test starts a separate plug-in server
 * process, connects the app to it and stops both at the end.
 */
package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calronix.vizzini.controlroombasic.adapters.ChosenValueTypesListAdapter;
import com.calronix.vizzini.controlroombasic.adapters.CustomKeyboardCommandListAdapter;
import com.calronix.vizzini.controlroombasic.adapters.CustomPanelListAdapter;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.models.CustomKeyboardCommand;
import com.calronix.vizzini.controlroombasic.models.CustomPanel;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.utils.saved_custom_panels.CustomPanelManager;
import com.calronix.vizzini.controlroombasic.views.RearrangeableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPanelsTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own set-up
     * activity for its context and content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Copies the varargs into an ArrayList because List.of gives an unmodifiable list, and the
     * panel may need to change its list. List.of also throws on a null type.
     */
    private static CustomPanel panel(String name, ValueTypes... types) {
        CustomPanel panel = new CustomPanel();
        panel.setName(name);
        panel.setValueTypes(new ArrayList<>(List.of(types)));
        return panel;
    }

    /**
     * Turns each panel into "name [types]" through the list's toString, so one assertEquals checks
     * names, type order and duplicates at once. The expected strings show that a type prints by
     * its toString, so Exposure appears as Exposure2012.
     */
    private static List<String> names(List<CustomPanel> panels) {
        List<String> names = new ArrayList<>();
        for (CustomPanel panel : panels) {
            names.add(panel.getName() + " " + panel.getValueTypes());
        }
        return names;
    }

    @Test
    public void panelsAreSavedUpdatedLoadedByNameAndDeleted() {
        // Exposure appears twice on purpose, to check that saving keeps both duplicates and their
        // order.
        CustomPanel tones = panel("Tones", ValueTypes.Exposure, ValueTypes.Tint, ValueTypes.Exposure);
        CustomPanel color = panel("Color", ValueTypes.Vibrance);
        CustomPanelManager.saveCustomPanel(activity, tones);
        CustomPanelManager.saveCustomPanel(activity, color);
        // Saving gives each panel an id, which the test then reads back from the same object. The
        // id must be above zero and different for the two panels.
        assertTrue(tones.getId() > 0);
        assertNotEquals(tones.getId(), color.getId());
        // The expected order is Color before Tones, which is the reverse of the order in which
        // they were saved.
        assertEquals(List.of("Color [Vibrance]", "Tones [Exposure2012, Tint, Exposure2012]"),
                names(CustomPanelManager.loadCustomPanels(activity)));

        color.setName("Warmth");
        color.setValueTypes(new ArrayList<>(List.of(ValueTypes.Temperature, ValueTypes.Tint)));
        // The update is matched by the id that saving gave to color. The delete removes only
        // tones, so one panel must be left.
        CustomPanelManager.updateCustomPanel(activity, color);
        CustomPanelManager.deleteCustomPanel(activity, tones);
        List<CustomPanel> loaded = CustomPanelManager.loadCustomPanels(activity);
        assertEquals(List.of("Warmth [Temperature, Tint]"), names(loaded));
        // The panel that is left keeps its id, which shows that an update replaces the stored
        // record instead of adding a new one.
        assertEquals(color.getId(), loaded.get(0).getId());
    }

    /**
     * The looper is idled after setContentView so that the pending layout runs and the ListView
     * creates its child rows. getChildAt depends on those rows existing.
     */
    private ListView show(ListView list, android.widget.ListAdapter adapter) {
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * getChildAt counts visible children, so the position equals the adapter position only while
     * the first row is on screen. With two rows here, every row fits.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listRowsShowTheirItemAndReportTheTappedRow() {
        List<String> reported = new ArrayList<>();

        CustomPanelListAdapter panels = new CustomPanelListAdapter(activity,
                new ArrayList<>(List.of(panel("Color"), panel("Tones"))));
        // Each callback records its kind and position into one shared list. The final assertion
        // then checks the order and position of every callback across all three adapters.
        panels.setOnActionListener(new CustomPanelListAdapter.OnActionListener() {
            @Override public void onDelete(int position) { reported.add("delete panel " + position); }
            @Override public void onModify(int position) { reported.add("edit panel " + position); }
        });
        ListView list = show(new ListView(activity), panels);
        assertEquals("Tones", text(list, 1, R.id.customPanelNameTextView));
        list.getChildAt(1).findViewById(R.id.deleteCustomPanelButton).performClick();
        list.getChildAt(1).findViewById(R.id.editCustomPanelButton).performClick();

        ChosenValueTypesListAdapter types = new ChosenValueTypesListAdapter(activity,
                new ArrayList<>(List.of(ValueTypes.Exposure, ValueTypes.GrayMixerRed)));
        types.setOnDeleteListener(position -> reported.add("delete type " + position));
        list = show(new ListView(activity), types);
        // The GrayMixerRed row shows the bw_red string resource, not the enum's name.
        assertEquals(activity.getString(R.string.bw_red), text(list, 1, R.id.chosenValueTypesNameTextView));
        list.getChildAt(1).findViewById(R.id.deleteChosenValueTypesNameButton).performClick();

        // The command adapter uses the same row view ids as the chosen-value-types adapter. The
        // second row must show the command name "Flag".
        CustomKeyboardCommandListAdapter commands = new CustomKeyboardCommandListAdapter(activity,
                new ArrayList<>(List.of(new CustomKeyboardCommand("Crop", "r"), new CustomKeyboardCommand("Flag", "p"))));
        commands.setOnDeleteListener(position -> reported.add("delete command " + position));
        list = show(new ListView(activity), commands);
        assertEquals("Flag", text(list, 1, R.id.chosenValueTypesNameTextView));
        // This click is on row 0, unlike the earlier ones, so a reported position that was stuck
        // at 1 would fail.
        list.getChildAt(0).findViewById(R.id.deleteChosenValueTypesNameButton).performClick();

        assertEquals(List.of("delete panel 1", "edit panel 1", "delete type 1", "delete command 0"), reported);
    }

    /**
     * The x coordinate is the centre of `at`. The y coordinate adds the row's top to `at`'s top,
     * because getLeft and getTop are measured from the parent. This assumes `at` sits directly
     * inside the row and the row directly inside the list. The event comes from MotionEvent's
     * pool, so it is recycled after dispatch.
     */
    private static void touch(View list, int action, View row, View at) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, at.getLeft() + at.getWidth() / 2f,
                row.getTop() + at.getTop() + at.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aRowIsDraggedToANewPlaceByItsDragButtonOnly() {
        // The adapter is given this very list, so the later assertions on `chosen` show that
        // reordering moves entries in the caller's list.
        ArrayList<ValueTypes> chosen = new ArrayList<>(List.of(ValueTypes.Exposure, ValueTypes.Tint, ValueTypes.Exposure));
        ListView list = show(new RearrangeableListView(activity), new ChosenValueTypesListAdapter(activity, chosen));
        // The row views are captured once, before any touch, so every later touch aims at these
        // first and last screen slots, even after the data has moved.
        View first = list.getChildAt(0);
        View last = list.getChildAt(2);

        // By the name: nothing moves.
        touch(list, MotionEvent.ACTION_DOWN, last, last.findViewById(R.id.chosenValueTypesNameTextView));
        // The gesture runs from the last row's name to the first row's name. A drag that starts
        // outside the drag button must leave the list untouched.
        touch(list, MotionEvent.ACTION_MOVE, first, first.findViewById(R.id.chosenValueTypesNameTextView));
        touch(list, MotionEvent.ACTION_UP, first, first.findViewById(R.id.chosenValueTypesNameTextView));
        assertEquals(List.of(ValueTypes.Exposure, ValueTypes.Tint, ValueTypes.Exposure), chosen);

        // By the drag button: the last row goes first, and after the finger lifts it stays there.
        touch(list, MotionEvent.ACTION_DOWN, last, last.findViewById(R.id.dragButton));
        touch(list, MotionEvent.ACTION_MOVE, first, first.findViewById(R.id.dragButton));
        touch(list, MotionEvent.ACTION_UP, first, first.findViewById(R.id.dragButton));
        // This move comes after ACTION_UP and goes back to the last row. It must not start a new
        // drag. The result traces as [Exposure, Tint, Exposure]: the last Exposure moves to the
        // front, giving [Exposure, Exposure, Tint].
        touch(list, MotionEvent.ACTION_MOVE, last, last.findViewById(R.id.dragButton));
        assertEquals(List.of(ValueTypes.Exposure, ValueTypes.Exposure, ValueTypes.Tint), chosen);
    }

    @Test
    public void aKeyboardCommandIsSentAsItsCsvString() throws Exception {
        // The PluginServer constructor returns only after the process prints its listening line,
        // so the app's connection can succeed.
        PluginServer server = new PluginServer();
        App.start("127.0.0.1");
        // The app's first request confirms that the connection is up before the command is sent.
        server.await("CMD::sendAllSettings");
        CRPluginInterface.getInstance().sendCustomKeyboardCommand(new CustomKeyboardCommand("Crop", "ctrl+r"));
        // The command goes out as "CCMD::" followed by its name and keys joined by a comma, even
        // though the keys contain "+".
        server.await("CCMD::Crop,ctrl+r");
        App.stop(server);
    }
}
