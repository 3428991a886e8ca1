package com.calronix.vizzini.controlroombasic;

import static com.calronix.vizzini.controlroombasic.App.idleUntil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the plug-in server's stand-in (stubs/ControlRoomServer.java) in its own process, as a user
 * runs it, and reads back the lines that it prints.
 */
final class PluginServer implements AutoCloseable {
    private final Process process;
    private final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private int waitedFor;

    PluginServer(String... version) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "stubs/ControlRoomServer.java"));
        command.addAll(List.of(version));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("Listening on port 54345, version " + (version.length > 0 ? version[0] : "1.0"));
    }

    /**
     * Waits, running the app's main looper meanwhile, until the server has printed each of these
     * lines since the last wait, in any order, and returns the other lines that it printed since then.
     */
    List<String> await(String... lines) {
        idleUntil(() -> since().containsAll(List.of(lines)));
        List<String> since = since();
        waitedFor += since.size();
        for (String line : lines) {
            since.remove(line);
        }
        return since;
    }

    /** Sets a value of the server's photo, as the editor's own controls would. */
    void set(String name, String value) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 54345);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.println("ValueType::" + name + ",," + value);
        }
        await("ValueType::" + name + ",," + value);
    }

    private List<String> since() {
        synchronized (printed) {
            return new ArrayList<>(printed.subList(waitedFor, printed.size()));
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
