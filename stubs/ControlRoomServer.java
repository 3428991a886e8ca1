/*
 * Stand-in for the desktop plug-in's server, which belongs to a host photo editor that can't be had
 * here. It is not the real server: it holds one photo's develop values in memory and answers the
 * app's lines as the plug-in does, so that the app can be run and tested against it.
 *
 * Run: java stubs/ControlRoomServer.java [version]
 * It listens on TCP port 54345, prints each line that it receives, and answers in lines
 * "Key::payload" with fields split by ",,". The version it reports defaults to the app's
 * version_number.
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlRoomServer {

    private static final int PORT = 54345;

    /** Neutral values of a photo, under the names that the app uses. */
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("Temperature", "5500");
        for (String name : new String[] {"Tint", "Exposure2012", "Contrast2012", "Highlights2012",
                "Shadows2012", "Whites2012", "Blacks2012", "Clarity2012", "Vibrance", "Saturation",
                "StarRating"}) {
            DEFAULTS.put(name, "0");
        }
    }

    /** The current photo's values, shared by all connections. */
    private static final Map<String, String> values = new LinkedHashMap<>(DEFAULTS);

    private static String version = "1.0";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            version = args[0];
        }
        try (ServerSocket serverSocket = new ServerSocket(PORT)) {
            System.out.println("Listening on port " + PORT + ", version " + version);
            while (true) {
                Socket client = serverSocket.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                answer(line, out);
            }
        } catch (Exception e) {
            System.out.println("Connection ended: " + e);
        }
    }

    private static synchronized void answer(String line, PrintWriter out) {
        String[] parts = line.split("::", 2);
        String payload = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "CMD":
                if (payload.equals("sendAllSettings")) {
                    out.println("TempRange::2000,,50000");
                    out.println("TintRange::-150,,150");
                    for (String name : values.keySet()) {
                        sendValue(name, out);
                    }
                } else if (payload.equals("library")) {
                    sendValue("StarRating", out);
                } else if (payload.equals("requestVersion")) {
                    out.println("Version::" + version);
                } else if (payload.equals("flagSave")) {
                    out.println("Flag::1");
                } else if (payload.equals("unflag")) {
                    out.println("Flag::0");
                } else if (payload.equals("flagDelete")) {
                    out.println("Flag::-1");
                }
                break;
            case "ValueType":
                String[] fields = payload.split(",,");
                if (fields.length >= 2) {
                    values.put(fields[0], fields[1]);
                }
                break;
            case "Reset":
                if (DEFAULTS.containsKey(payload)) {
                    values.put(payload, DEFAULTS.get(payload));
                    sendValue(payload, out);
                }
                break;
            case "Rating":
                values.put("StarRating", payload);
                sendValue("StarRating", out);
                break;
            case "CLabel":
                out.println("ColorLabel::" + payload);
                break;
            default:
                break;
        }
    }

    private static void sendValue(String name, PrintWriter out) {
        out.println("ValueType::" + name + ",," + values.get(name));
    }
}
