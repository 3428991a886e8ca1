package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts and ends the app in a test as Android would. */
final class App {

    /** MainActivity created, started, resumed and visible, with this saved server address (none if null). */
    static ActivityController<MainActivity> start(String serverIp) {
        // The connection singleton outlives a test; each test brings a new application.
        CRPluginInterface.getInstance().context = null;
        if (serverIp != null) {
            prefs().edit().putString("serverIP", serverIp).apply();
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
    }

    /**
     * Stops the server first, so that the app's retry finds none, and waits for the app to see it
     * and for the retry to end: a late retry would reach the next test's server.
     */
    static void stop(PluginServer server) throws Exception {
        if (server != null) {
            server.close();
        }
        idleUntil(() -> !CRPluginInterface.getInstance().isConnected());
        for (int check = 0; check < 2; check++) {
            // Twice, as a thread that has just been started may not show its frames yet.
            Thread.sleep(100);
            idleUntil(() -> connectionThreads("").isEmpty());
        }
    }

    /** The threads now running code of CRPluginInterface's inner class whose name starts so ("" for any). */
    static List<Thread> connectionThreads(String innerClass) {
        String prefix = CRPluginInterface.class.getName() + "$" + innerClass;
        List<Thread> threads = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(prefix))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    /**
     * Plays the network's part in discovery: the app's own listeners are handed a found service
     * named ControlRoomApp, then that service resolved to this machine.
     */
    static void answerDiscovery(Context context) throws Exception {
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("ControlRoomApp");
        service.setServiceType("_ControlRoomApp._tcp.");
        for (NsdManager.DiscoveryListener listener : nsd.getDiscoveryListeners("_ControlRoomApp._tcp.")) {
            listener.onServiceFound(service);
        }
        // A resolved service's host carries its address and no name, as Android gives it.
        service.setHost(InetAddress.getByAddress(InetAddress.getLoopbackAddress().getAddress()));
        service.setPort(54345);
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(service)) {
            listener.onServiceResolved(service);
        }
    }

    /** The drawable that a screen's connection indicator shows. */
    static int indicator(View screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.connectionIndicator)).getDrawable()).getCreatedFromResId();
    }

    /** A finger put down at fromX, moved to toX and lifted there, across the view's middle. */
    static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, fromX);
        touch(view, time + 20, MotionEvent.ACTION_MOVE, toX);
        touch(view, time + 40, MotionEvent.ACTION_UP, toX);
    }

    static void doubleTap(View view, float x) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, x);
        touch(view, time + 50, MotionEvent.ACTION_UP, x);
        touch(view, time + 100, MotionEvent.ACTION_DOWN, x);
        touch(view, time + 150, MotionEvent.ACTION_UP, x);
    }

    private static void touch(View view, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper, as Android would, until the condition holds; fails after twenty seconds. */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
