/*
 * Tests the Settings tab: saving and validating a server address, the address history list,
 * network service discovery, leaving the screen with Back, and the support and version views.
 * openSettings starts the app with a stored address and opens the tab. save types an address and
 * presses Save. Tests that need a connection start a PluginServer process. Every test's teardown
 * passes `server` to App.stop, and the field stays null in tests that never start one.
 */
package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.adapters.IPAddressesListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PluginServer server;
    private MainActivity activity;
    private View screen;

    @After
    public void stopServer() throws Exception {
        App.stop(server);
    }

    private void openSettings(String serverIp) {
        activity = App.start(serverIp).get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        screen = activity.findViewById(R.id.fragment_container);
    }

    private void save(String address) {
        ((EditText) screen.findViewById(R.id.serverIPTextField)).setText(address);
        screen.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void savingAnAddressKeepsItOnceAndConnectsToIt() throws Exception {
        // The server starts after the app's own attempts have failed, so that Save makes the one
        // connection there is.
        openSettings("127.0.0.1");
        // The server is created only after the app has started, which the test's opening comment
        // relies on.
        server = new PluginServer();
        save("127.0.0.1");
        server.await("CMD::sendAllSettings");
        // The current connection's reader threads are captured before the next Save replaces that
        // connection.
        List<Thread> oldReaders = App.connectionThreads("ReaderThread");

        // The old reader logs its read error before it looks at the flag. Holding it there until
        // Save has started the new connection gives the order in which a reader that goes on
        // reading never ends.
        CountDownLatch saved = new CountDownLatch(1);
        // Robolectric's log output is replaced by a stream that drops every line. When a line
        // mentions "Socket closed", it blocks the logging thread on the latch for up to 5 seconds,
        // so a missed countDown cannot hang the test.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Socket closed")) {
                    try {
                        saved.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        save("127.0.0.1");
        // The latch is released only after save has returned, so the new connection exists before
        // the old reader goes on.
        saved.countDown();
        server.await("CMD::sendAllSettings");
        // Each old reader must end within 5 seconds. One that is still alive kept reading after
        // its connection was replaced.
        for (Thread reader : oldReaders) {
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
        // A third Save of the same address still leaves one history entry: the stored set holds it
        // once and the list shows one row.
        save("127.0.0.1");
        assertEquals("127.0.0.1", App.prefs().getString("serverIP", ""));
        assertEquals(Set.of("127.0.0.1"), App.prefs().getStringSet("previousIPAddressesKey", null));
        assertEquals(1, ((ListView) screen.findViewById(R.id.previouslyUsedIPsListView)).getCount());
    }

    @Test
    public void anAddressThatIsNotValidIsClearedAndNotSaved() {
        openSettings("127.0.0.1");
        // Both an octet above 255 and an empty field clear the field and toast bad_ip, and neither
        // replaces the stored address.
        for (String address : new String[] {"300.1.1.1", ""}) {
            save(address);
            assertEquals("", ((EditText) screen.findViewById(R.id.serverIPTextField)).getText().toString());
            assertEquals(activity.getString(R.string.bad_ip), ShadowToast.getTextOfLatestToast());
            assertEquals("127.0.0.1", App.prefs().getString("serverIP", ""));
        }
    }

    /**
     * The row index is offset by the first visible position, because getChildAt counts visible
     * children only. The finger stays down for `millis` of looper time. The 200 ms idle after
     * release lets click handling run. 1000 ms is well above the platform's long-press timeout,
     * and 0 acts as a tap.
     */
    private static void press(ListView list, int position, long millis) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void historyAddressesAreChosenByTapAndDeletedAfterALongPress() {
        // The history is stored before the app starts, so the screen loads it. A Set has no fixed
        // order, so the row position is asked of the adapter.
        App.prefs().edit().putStringSet("previousIPAddressesKey", Set.of("127.0.0.3", "127.0.0.2")).apply();
        openSettings("127.0.0.2");
        ListView list = screen.findViewById(R.id.previouslyUsedIPsListView);
        int position = ((IPAddressesListAdapter) list.getAdapter()).getPosition("127.0.0.3");

        press(list, position, 1000);
        View delete = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // A shown delete button does not keep the row from being tapped.
        press(list, position, 0);
        assertEquals("127.0.0.3", ((EditText) screen.findViewById(R.id.serverIPTextField)).getText().toString());
        // The tap fills the field with the row's address and hides the delete button again as
        // INVISIBLE.
        assertEquals(View.INVISIBLE, delete.getVisibility());

        press(list, position, 1000);
        delete.performClick();
        // Deleting removes both the row and the address from the stored set.
        assertEquals(1, list.getCount());
        assertEquals(Set.of("127.0.0.2"), App.prefs().getStringSet("previousIPAddressesKey", null));
    }

    @Test
    public void autoFindStartsDiscoveryAndConnectsToTheFoundServer() throws Exception {
        openSettings("127.0.0.2");
        server = new PluginServer();
        screen.findViewById(R.id.autoFindButton).performClick();
        // Discovery that fails to start: the system lets go of the listener, then says so. The
        // button starts it again.
        String type = "_ControlRoomApp._tcp.";
        // This is the listener the app registered for the service type when Auto Find was first
        // pressed.
        NsdManager.DiscoveryListener listener = shadowOf((NsdManager) activity.getSystemService(Context.NSD_SERVICE))
                .getDiscoveryListeners(type).get(0);
        ShadowNsdManager.reset();
        listener.onStartDiscoveryFailed(type, NsdManager.FAILURE_INTERNAL_ERROR);
        screen.findViewById(R.id.autoFindButton).performClick();
        App.answerDiscovery(activity);
        server.await("CMD::sendAllSettings");
        assertEquals("127.0.0.1", App.prefs().getString("serverIP", ""));
    }

    @Test
    public void aSettingsScreenLeftWithBackIsNotCalledWhenTheAppConnectsAgain() throws Exception {
        server = new PluginServer();
        activity = App.start("127.0.0.1").get();
        server.await("CMD::sendAllSettings");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_library);
        navigation.setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // One second of looper time lets any delayed work from the Settings screen that was left
        // run before the reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        App.stop(server);
        server = new PluginServer();
        // Library's Back sends, and that connects again.
        activity.findViewById(R.id.backButton).performClick();
        // The test passes only if reconnecting, with the old Settings screen gone, still reaches
        // the new server.
        server.await("CMD::sendAllSettings");
    }

    @Test
    public void supportOpensTheSupportPageAndTheVersionLabelShowsTheVersionName() {
        openSettings("127.0.0.2");
        screen.findViewById(R.id.supportButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Support must start an ACTION_VIEW intent for the support page's URI.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.appmaker.example/support"), intent.getData());

        // The label joins the app_version string with the version name 1.0, separated by a space.
        assertEquals(activity.getString(R.string.app_version) + " 1.0",
                ((TextView) screen.findViewById(R.id.app_version_text_view)).getText().toString());
    }
}
