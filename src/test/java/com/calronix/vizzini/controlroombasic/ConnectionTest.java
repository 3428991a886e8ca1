/*
 * Checks the app's connection to the plug-in on this machine's port 54345. The server side is
 * either a PluginServer or a bare ServerSocket that the test accepts on, so it can count
 * connections or write raw lines. The cases covered are a connection to a saved address, the
 * indicator states when the server goes away, a reconnect on returning to the app, saving a server
 * found by discovery, and a retry after a failed address. The rest cover one connection per start,
 * parsing each kind of server line onto the main thread, and treating a reset like a close.
 */
package com.calronix.vizzini.controlroombasic;

import static com.calronix.vizzini.controlroombasic.App.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Set by the tests that use a PluginServer and left null by those using a bare ServerSocket;
     * App.stop accepts null.
     */
    private PluginServer server;

    @After
    public void stopServer() throws Exception {
        // Runs even after a failed test, so a retry left over from one test cannot connect to the
        // next test's server.
        App.stop(server);
    }

    @Test
    public void connectsToSavedAddressShowsTheValuesAndTriesAgainWhenTheServerStops() throws Exception {
        server = new PluginServer();
        ActivityController<MainActivity> app = App.start("127.0.0.1");
        View screen = app.get().findViewById(R.id.fragment_container);
        server.await("CMD::sendAllSettings", "CMD::requestVersion");
        idleUntil(() -> App.indicator(screen) == R.drawable.indicator_on);
        EditText temperature = screen.findViewById(R.id.tempPhotoDevelopmentComponent).findViewById(R.id.editText);
        // The field reads 5500 only once the values sent by the server have reached the screen.
        idleUntil(() -> temperature.getText().toString().equals("5500"));
        // Connecting must not have put up a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Each of the app's posts is run on its own, to see every state that the indicator shows.
        server.close();
        List<Integer> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        // Stops after two changes or ten seconds, and the assertion below then shows which states
        // were caught.
        while (shown.size() < 2 && System.currentTimeMillis() < deadline) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                // One task at a time, with the indicator read after each, so a state that the next
                // post replaces is still recorded.
                looper.runOneTask();
                // The last state seen, starting from indicator_on, so only changes are added.
                int before = shown.isEmpty() ? R.drawable.indicator_on : shown.get(shown.size() - 1);
                if (App.indicator(screen) != before) {
                    shown.add(App.indicator(screen));
                }
            }
        }
        // Losing the server must show off first, then wait as the retry begins.
        assertEquals(List.of(R.drawable.indicator_off, R.drawable.indicator_wait), shown);

        // Coming back to the app connects again.
        server = new PluginServer();
        // Pausing, stopping, restarting and resuming the activity stands for leaving the app and
        // coming back to it.
        app.pause().stop().restart().resume();
        server.await("CMD::sendAllSettings");
        idleUntil(() -> App.indicator(screen) == R.drawable.indicator_on);
    }

    @Test
    public void autoFindSavesTheFoundServerAndConnectsToIt() throws Exception {
        server = new PluginServer();
        MainActivity activity = App.start(null).get();
        // No address is saved, so the app must wait on discovery, which is answered here with this
        // machine.
        App.answerDiscovery(activity);
        server.await("CMD::sendAllSettings");
        // The found address is saved both as the current server and in the set of previous
        // addresses.
        assertEquals("127.0.0.1", App.prefs().getString("serverIP", ""));
        assertEquals(Set.of("127.0.0.1"), App.prefs().getStringSet("previousIPAddressesKey", null));
    }

    @Test
    public void anAddressWithNoServerShowsDisconnectedAndIsTriedAgainLater() throws Exception {
        View screen = App.start("127.0.0.1").get().findViewById(R.id.fragment_container);
        // With no server listening, this waits for the failed attempt and its retries to end,
        // leaving the indicator off.
        App.stop(null);
        assertEquals(R.drawable.indicator_off, App.indicator(screen));

        server = new PluginServer();
        // Tapping back must start a new attempt, which now finds the server.
        screen.findViewById(R.id.backButton).performClick();
        server.await("CMD::sendAllSettings");
    }

    @Test
    public void theStartOpensOneConnectionAndADisconnectOpensNone() throws Exception {
        // A bare socket on the app's port lets the test count the connections the app opens.
        try (ServerSocket serverSocket = new ServerSocket(54345)) {
            serverSocket.setSoTimeout(10_000);
            App.start("127.0.0.1");
            Socket socket = serverSocket.accept();
            idleUntil(CRPluginInterface.getInstance()::isConnected);
            // A second accept that times out within a second shows that the start opened only one
            // connection.
            serverSocket.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, serverSocket::accept);

            CRPluginInterface.getInstance().disconnect();
            // No connection may arrive after a disconnect, so disconnecting does not start a
            // retry.
            assertThrows(SocketTimeoutException.class, serverSocket::accept);
            socket.close();
        }
    }

    @Test
    public void eachKindOfServerLineReachesTheListenerOnTheMainThread() throws Exception {
        try (ServerSocket serverSocket = new ServerSocket(54345)) {
            serverSocket.setSoTimeout(10_000);
            List<String> received = connectRecorder();
            try (Socket socket = serverSocket.accept();
                 PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
                // Of these sixteen lines, nine must reach the listener. nil as a value arrives as
                // 0.0 and an unknown colour as none. Lines with a non-number, missing parts, no
                // separator or an unknown kind are dropped.
                for (String line : new String[] {"ValueType::Tint,,nil", "ValueType::Tint,,x", "ValueType::Tint",
                        "TempRange::2000,,50000", "TintRange::-150,,150", "TempRange::x,,1",
                        "Preset::Vivid,,Key,,Value", "Preset::Vivid", "Version::1.0", "ColorLabel::green",
                        "ColorLabel::pink", "Flag::-1", "Flag::x", "no separator", "Unknown::x",
                        "ValueType::Exposure2012,,0.5"}) {
                    out.println(line);
                }
                // Waits on the last line sent, which is a valid one, so every line before it has
                // had its turn.
                idleUntil(() -> received.contains("value Exposure2012 0.5"));
            }
            assertEquals(List.of("value Tint 0.0", "range TempRange 2000.0 50000.0", "range TintRange -150.0 150.0",
                    "preset Vivid Key Value", "version 1.0", "color green", "color none", "flag -1",
                    "value Exposure2012 0.5"), received);
        }
    }

    @Test
    public void aConnectionThatTheServerResetsEndsAsAClosedOneDoes() throws Exception {
        try (ServerSocket serverSocket = new ServerSocket(54345)) {
            serverSocket.setSoTimeout(10_000);
            List<String> received = connectRecorder();
            Socket socket = serverSocket.accept();
            idleUntil(CRPluginInterface.getInstance()::isConnected);
            // Linger on with a timeout of 0 makes close send a reset instead of a normal close.
            socket.setSoLinger(true, 0);
            socket.close();
            // A reset must reach the listener as a disconnect, just as a normal close does.
            idleUntil(() -> received.contains("disconnected"));

            // The app tries again.
            serverSocket.accept().close();
        }
    }

    /** Connects the app's plug-in interface to this machine, with a listener that notes what it hands on. */
    private static List<String> connectRecorder() {
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        CRPluginInterface plugin = CRPluginInterface.getInstance();
        // Set by hand, since this test starts no activity and the singleton needs a context.
        plugin.context = RuntimeEnvironment.getApplication();
        plugin.listener = new Recorder(received);
        // Saved before connecting, as the app connects to the address stored under serverIP.
        App.prefs().edit().putString("serverIP", "127.0.0.1").apply();
        plugin.performSocketConnection();
        return received;
    }

    /** Notes each line that the app hands on, failing when it arrives off the main thread. */
    private static class Recorder implements CRPluginInterface.CRPluginInterfaceListener {
        private final List<String> received;

        Recorder(List<String> received) {
            this.received = received;
        }

        private void note(String call) {
            // A call made straight from the connection's own thread, instead of on the main
            // looper, fails the test here.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                fail(call + " arrived off the main thread");
            }
            received.add(call);
        }

        @Override public void receiveNewValue(String type, float value) { note("value " + type + " " + value); }
        @Override public void receiveRange(String type, float min, float max) { note("range " + type + " " + min + " " + max); }
        @Override public void receivePreset(String name, String key, String value) { note("preset " + name + " " + key + " " + value); }
        @Override public void receiveVersion(String version) { note("version " + version); }
        @Override public void receiveColorLabel(ColorMarker.Color color) { note("color " + color); }
        @Override public void receiveFlagValue(int flag) { note("flag " + flag); }
        /**
         * Connect, search and connecting events are ignored; of the state changes, only the
         * disconnect is noted.
         */
        @Override public void pluginInterfaceConnected() { }
        @Override public void pluginInterfaceDidStopAutoServiceSearch() { }
        @Override public void pluginInterfaceConnecting() { }
        @Override public void pluginInterfaceDisconnected() { note("disconnected"); }
    }
}
