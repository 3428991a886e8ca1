/*
 * Keeps one shared TCP connection to a server on the local network and reports what it receives to
 * a single listener. findServerAndConnect uses the address saved in preferences; if there is none,
 * it starts NSD discovery, whose resolve listener saves the found host and calls
 * findServerAndConnect again. ClientThread opens the socket and then starts a ReaderThread, which
 * parses incoming "Tag::data" lines and posts them to the listener on the main thread; when the
 * stream ends, the reader calls findServerAndConnect again. Outgoing messages are "Tag::payload"
 * strings written by one executor thread, and sending while not connected starts a connection
 * attempt instead. Volatile flags shared by these threads keep attempts and discoveries from
 * overlapping.
 */
package com.calronix.vizzini.controlroombasic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.util.Log;

import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.models.CustomKeyboardCommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Direct connection to a ControlRoomApp running on the local network
 */
public class CRPluginInterface {

    /* ------------------------------------------------------------------------------------------ */
    /* Declarations */
    private static final String LOG_TAG = "CRPluginInterface";

    /**
     * Every socket opened here uses this TCP port; only the host comes from preferences, so the
     * server must listen on this same port.
     */
    private static final int PORT = 54345;
    /**
     * Name of the private preferences file holding "serverIP" and the set of previously found
     * addresses; findServerAndConnect and ClientThread read it and saveIPAddress writes it.
     */
    private static final String PREFS_NAME = "Prefs";

    /**
     * Set by each new connection attempt and cleared to stop the current ReaderThread; the reader
     * also tests it after its loop to decide whether to reconnect.
     */
    private volatile boolean runReaderThread = false;
    /**
     * Set by ClientThread once the socket is open, and cleared by the reader at end of stream or
     * by disconnect(). sendString decides from it whether to send or to start connecting.
     */
    private volatile boolean isConnected = false;
    /**
     * True from the start of performSocketConnection until the socket opens or the attempt fails,
     * so a second call in that window starts no second thread.
     */
    private volatile boolean isConnecting = false;
    /**
     * Guards autoFindServer against starting a second discovery; the discovery and resolve
     * callbacks clear it.
     */
    private volatile boolean isDiscovering = false;

    /**
     * The current connection's socket, written by ClientThread and disconnect() and read by send
     * tasks on other threads. Each ReaderThread keeps its own reference to compare with this
     * field.
     */
    private volatile Socket clientSocket;
    /**
     * A single worker for all outgoing messages, so writes never run on the caller's thread and
     * leave in the order sendString queued them.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Fetched from context on each autoFindServer call; the discovery callbacks and the stop timer
     * use the latest value.
     */
    private NsdManager nsdManager;
    /**
     * Created once in the constructor and passed to every discover and stop call, so
     * stopServiceDiscovery receives the same listener that discoverServices registered.
     */
    private NsdManager.DiscoveryListener discoveryListener;
    private NsdManager.ResolveListener resolveListener;

    /**
     * Context must be set before any connect, send or discovery call. Background threads and NSD
     * callbacks read both. A screen clears listener when it is destroyed; while it is null, no
     * callback is made.
     */
    public Context context;
    /**
     * Receives every parsed message and connection event. Calls from ClientThread and ReaderThread
     * are posted to the main looper, while the NSD callbacks call it directly on their own thread.
     */
    public CRPluginInterfaceListener listener;


    /* ------------------------------------------------------------------------------------------ */
    /* Singleton */
    private static final CRPluginInterface ourInstance = new CRPluginInterface();

    /**
     * Returns the one instance created when the class loads; all screens share its connection,
     * flags and listener slot.
     */
    public static CRPluginInterface getInstance() {
        return ourInstance;
    }


    /* ------------------------------------------------------------------------------------------ */
    /* Constructor */

    private CRPluginInterface() {
        // The listeners are built before any discovery can start, since autoFindServer and
        // onServiceFound pass them to NsdManager.
        initializeDiscoveryListener();
        initializeResolveListener();
    }

    /**
     * Chooses between a direct connection to the saved address and network discovery. It is called
     * from sendString, at the end of a ReaderThread and after a successful resolve, so a lost
     * connection leads to another attempt.
     */
    public void findServerAndConnect() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The empty default means no address was ever saved.
        String serverIP = prefs.getString("serverIP", "");

        if (serverIP != null && !serverIP.trim().equals("")) {
            performSocketConnection();
        }
        else {
            autoFindServer();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Connection */

    public void performSocketConnection() {
        // An established connection, or one being opened, blocks a new attempt.
        if (!isConnected && !isConnecting) {
            // Both flags are set before the thread starts, so a call that arrives while the socket
            // is still opening sees isConnecting and returns.
            isConnecting = true;
            runReaderThread = true;

            // Socket's constructor blocks until the connection is made or fails, so it runs on its
            // own thread rather than the caller's.
            Thread clientThread = new Thread(new ClientThread());
            clientThread.start();
        }
    }

    /**
     * Opens the socket to the saved address, tells the listener about connecting, connected or
     * disconnected on the main thread, and starts the reader.
     */
    class ClientThread implements Runnable {

        @Override
        public void run() {
            try {
                Log.i(LOG_TAG, "Client thread did start.");

                // Listener calls are posted to the main looper so screens receive them on the main
                // thread; each posted call checks listener when it runs, not when it was posted.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.pluginInterfaceConnecting();
                    }
                });

                // The address is read here rather than passed in, so it is whatever was saved last
                // when the thread runs.
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String serverIP = prefs.getString("serverIP", "");

                // Start the connection
                clientSocket = new Socket(serverIP, PORT);

                // The reader is built before the connected check so it takes its input stream from
                // this socket, but it is started only after the flags are set.
                Thread readerThread = new Thread(new ReaderThread(clientSocket));

                // A Socket returned by its constructor is already connected, so this branch is
                // taken whenever no exception was thrown.
                if (clientSocket.isConnected()) {
                    Log.i(LOG_TAG, "Did connect with server.");
                    isConnected = true;
                    isConnecting = false;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.pluginInterfaceConnected();
                        }
                    });
                    // Started only now, so that a connection that ends at once clears these flags
                    // after they were set, and is tried again.
                    readerThread.start();

                    // Both commands go through sendString, which now sees isConnected as true and
                    // queues them instead of starting another connection.
                    sendCommand(Commands.sendAllSettings);
                    sendCommand(Commands.requestVersion);
                }
            } catch (Exception e) {
                // A failed connect ends the attempt and is shown as disconnected.
                Log.e(LOG_TAG, e.toString());
                // Only isConnecting is reset; isConnected stays false, so the next send or
                // findServerAndConnect call can try again.
                isConnecting = false;
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.pluginInterfaceDisconnected();
                    }
                });
            }
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * A screen calls this when it is destroyed. It clears listener only if that screen still holds
     * it, since a newer screen may have taken it already.
     */
    public void releaseListener(CRPluginInterfaceListener screen) {
        if (listener == screen) {
            listener = null;
        }
    }

    /**
     * Closes the current socket and stops its reader. Does nothing unless isConnected is true, so
     * an attempt still opening in ClientThread carries on.
     */
    public void disconnect() {
        if (isConnected()) {
            // Cleared first so the reader's loop stops even before the close takes effect.
            runReaderThread = false;

            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                    // isConnected is cleared only after the close succeeds; if close throws, the
                    // flag stays true and the field keeps the socket.
                    isConnected = false;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /* ------------------------------------------------------------------------------------------ */
    /* Send Values */

    /**
     * Sends a command to the server
     *
     * @param cmd - the command to send to the server
     */
    public void sendCommand(Commands cmd) {
        // Each outgoing message is a tag, "::" and a payload; here the payload is cmd.toString().
        String stringToSend = "CMD::" + cmd.toString();
        sendString(stringToSend);
    }

    public void sendPreset(String presetName) {
        // For example, presetName "Warm" is sent as "Preset::Warm".
        String stringToSend = "Preset::" + presetName;
        sendString(stringToSend);
    }

    /**
     * Sends a value to the server to set the current value for a ValueType
     *
     * @param value - the new value for valueType
     * @param valueType - enum value for the type to set the value of
     */
    public void sendValue(float value, ValueTypes valueType) {
        // Type and value are joined by ",,", the same separator the reader splits incoming fields
        // on. For example, 0.5f gives "ValueType::" + type + ",,0.5", because float concatenation
        // uses Float.toString.
        String stringToSend = "ValueType::" + valueType.toString() + ",," + value;
        sendString(stringToSend);
    }

    public void sendRating(int rating) {
        // For example, rating 3 is sent as "Rating::3".
        String stringToSend = "Rating::" + rating;
        sendString(stringToSend);
    }

    public void sendColor(ColorMarker.Color color) {
        // Stays empty only if color matches no case. The names used are the ones the reader's
        // ColorLabel branch maps back to colors.
        String colorName = "";

        switch (color) {
            case red:
                colorName = "red";
                break;
            case yellow:
                colorName = "yellow";
                break;
            case green:
                colorName = "green";
                break;
            case blue:
                colorName = "blue";
                break;
            case purple:
                colorName = "purple";
                break;
            case none:
                colorName = "none";
                break;
        }

        // The outgoing tag is "CLabel", while the incoming one the reader handles is "ColorLabel".
        String stringToSend = "CLabel::" + colorName;
        sendString(stringToSend);
    }

    /**
     * Sends a CustomKeyboardCommand object to the ControlRoomApp
     *
     * @param keyboardCommand - parameters of a new keyboard command to create
     */
    public void sendCustomKeyboardCommand(CustomKeyboardCommand keyboardCommand) {
        // The CSV text comes entirely from CustomKeyboardCommand and is appended unchanged after
        // "CCMD::".
        String csvKeyboardCommand = keyboardCommand.getCSVString();
        String stringToSend = "CCMD::" + csvKeyboardCommand;

        sendString(stringToSend);
    }

    public void sendResetValueType(ValueTypes valueType) {
        String stringToSend = "Reset::" + valueType.toString();
        sendString(stringToSend);
    }

    /**
     * Every send method ends here. When connected, the write is queued; otherwise the message is
     * dropped and a connection attempt starts, so the first send after a lost connection is not
     * delivered.
     */
    private void sendString(String stringToSend) {
        // Each message ends with "\r" here, and println then adds the line separator after it.
        final String formattedString = stringToSend  + "\r";
        if (isConnected) {
            // The socket is taken now: one that disconnect() closes before the send is closed, not
            // null.
            final Socket socket = clientSocket;
            // Network I/O may not run on the main thread. The messages go through one send thread,
            // so they arrive in the order they were made.
            Runnable sendTask = new Runnable() {
                public void run() {
                    // A new PrintWriter wraps the socket's stream for each message; auto-flush is
                    // on, so println pushes the buffered text out at once.
                    PrintWriter out = null;
                    try {
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream())),
                                true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the stream could not be obtained, the message is dropped after the stack
                    // trace. PrintWriter itself reports write errors through no exception.
                    if(out != null){
                        out.println(formattedString);
                        Log.i(LOG_TAG, "Did Send: " + formattedString);
                    }
                }
            };
            sendExecutor.execute(sendTask);
        }
        else {
            findServerAndConnect();
        }
    }


    /**
     * Reads lines from one socket until the stream ends or the socket closes, turning each
     * "Tag::data" line into a listener call on the main thread.
     */
    class ReaderThread implements Runnable {

        private BufferedReader input;
        /**
         * This reader's own socket, kept apart from the outer field so the two can be compared
         * after the loop.
         */
        private final Socket clientSocket;

        public ReaderThread(Socket clientSocket) {

            this.clientSocket = clientSocket;

            try {
                input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                Log.i(LOG_TAG, "Input stream created.");
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }

        public void run() {
            Log.i(LOG_TAG, "Reader thread did start.");

            // The socket check ends this reader once disconnect() has closed its socket, even when
            // a new connection has already set the flag again.
            while (runReaderThread && !clientSocket.isClosed() && !Thread.currentThread().isInterrupted()) {
                try {
                    String read = null;
                    try {
                        // Blocks until a full line arrives, the stream ends (null) or an error
                        // occurs.
                        read = input.readLine();
                    } catch (IOException e) {
                        // A connection that the server reset ends as a closed stream does. A socket
                        // that disconnect() closed ends this reader below, with no callback.
                        if (clientSocket.isClosed()) {
                            throw e;
                        }
                        Log.e(LOG_TAG, e.toString());
                    }
                    // End of stream and a swallowed read error both become an empty string, which
                    // takes the disconnect branch below.
                    if(read == null) { read = ""; }
                    // readLine also returns "" for a blank line, so a blank line from the server
                    // takes the disconnect branch as well.
                    if(read.length() > 0) {

                        // For example, "ValueType::temp,,1.5" splits into "ValueType" and
                        // "temp,,1.5". A line without "::" gives one part and is ignored, and
                        // parts after the second are not used.
                        final String[] dataLineFromReader = read.split("::");

                        Log.i(LOG_TAG, "Did Read:" + read);

                        if (dataLineFromReader.length >= 2) {

                            // A new main-looper Handler is made for each line; tags are compared
                            // case-insensitively and an unknown tag is dropped.
                            Handler handler = new Handler(context.getMainLooper());

                            if (dataLineFromReader[0].equalsIgnoreCase("ValueType")) {
                                // The second part holds a name and a number separated by ",,". For
                                // example, "temp,,nil" reaches the listener as ("temp", 0.0), and
                                // a number that fails to parse is dropped in the posted runnable.
                                final String[] partsSub = dataLineFromReader[1].split(",,");
                                if (partsSub.length >= 2) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (partsSub[1].equalsIgnoreCase("nil")) {
                                                partsSub[1] = "0";
                                            }
                                            try {
                                                if (listener != null) listener.receiveNewValue(partsSub[0], Float.parseFloat(partsSub[1]));
                                            } catch (NumberFormatException ignored) {
                                            }
                                        }
                                    });
                                }
                            } else if (dataLineFromReader[0].equalsIgnoreCase("TempRange") || dataLineFromReader[0].equalsIgnoreCase("TintRange")) {

                                // The tag as received, "TempRange" or "TintRange" in any case, is
                                // passed on as the range's name.
                                final String rangeType = dataLineFromReader[0];
                                // Expects min,,max. For example, "2000,,10000" gives
                                // receiveRange(tag, 2000.0, 10000.0), and nothing is sent if
                                // either value fails to parse.
                                final String[] partsSub = dataLineFromReader[1].split(",,");
                                if (partsSub.length >= 2) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (listener != null) listener.receiveRange(rangeType, Float.parseFloat(partsSub[0]), Float.parseFloat(partsSub[1]));
                                            } catch (NumberFormatException ignored) { }
                                        }
                                    });
                                }
                            } else if (dataLineFromReader[0].equalsIgnoreCase("Preset")) {
                                // Needs name, key and value, passed on as strings; fields after
                                // the third are ignored, and a line with fewer than three fields
                                // is dropped.
                                final String[] partsSub = dataLineFromReader[1].split(",,");
                                if (partsSub.length >= 3) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) listener.receivePreset(partsSub[0], partsSub[1], partsSub[2]);
                                        }
                                    });
                                }
                            } else if (dataLineFromReader[0].equalsIgnoreCase("Version")) {
                                // The text after the first "::", up to any further "::", is passed
                                // on unparsed as the version.
                                final String version = dataLineFromReader[1];
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) listener.receiveVersion(version);
                                    }
                                });
                            } else if (dataLineFromReader[0].equalsIgnoreCase("ColorLabel")) {
                                final String colorString = dataLineFromReader[1];
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Unknown names fall back to none, so a ColorLabel line
                                        // reaches the listener with some color whenever a listener
                                        // is set.
                                        ColorMarker.Color color = ColorMarker.Color.none;

                                        if (colorString.equalsIgnoreCase("none")) {
                                            color = ColorMarker.Color.none;
                                        } else if (colorString.equalsIgnoreCase("red")) {
                                            color = ColorMarker.Color.red;
                                        } else if (colorString.equalsIgnoreCase("yellow")) {
                                            color = ColorMarker.Color.yellow;
                                        } else if (colorString.equalsIgnoreCase("green")) {
                                            color = ColorMarker.Color.green;
                                        } else if (colorString.equalsIgnoreCase("blue")) {
                                            color = ColorMarker.Color.blue;
                                        } else if (colorString.equalsIgnoreCase("purple")) {
                                            color = ColorMarker.Color.purple;
                                        }

                                        if (listener != null) listener.receiveColorLabel(color);
                                    }
                                });
                            } else if (dataLineFromReader[0].equalsIgnoreCase("Flag")) {
                                // For example, "Flag::3" gives receiveFlagValue(3); a non-integer
                                // value is dropped.
                                final String flagValueString = dataLineFromReader[1];
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (listener != null) listener.receiveFlagValue(Integer.parseInt(flagValueString));
                                        } catch (NumberFormatException ignored) { }
                                    }
                                });
                            }

                        }
                    }
                    else {
                        Log.i(LOG_TAG, "Reader did disconnect");
                        // All three flags are cleared, so the check after the loop sees
                        // runReaderThread as false and a later performSocketConnection is not
                        // blocked.
                        runReaderThread = false;
                        isConnecting = false;
                        isConnected = false;
                        // The ended connection's socket is released before a new one is opened.
                        clientSocket.close();

                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.pluginInterfaceDisconnected();
                            }
                        });
                    }
                } catch (IOException e) {
                    // A socket that disconnect() closed, or one that fails to close, gets here: the
                    // error is logged and the loop's checks end this reader.
                    Log.e(LOG_TAG, e.toString());
                }
            }
            // Leaving the loop because the stream ended runs findServerAndConnect. That reconnects
            // to the saved address or starts discovery. After disconnect(), the field no longer
            // holds this socket, and nothing reconnects.
            if(!runReaderThread && clientSocket == CRPluginInterface.this.clientSocket) {
                findServerAndConnect();
            }
        }
    }


    /* ------------------------------------------------------------------------------------------ */
    /* Server Discovery */

    public void autoFindServer() {
        // Only one discovery runs at a time; a call while one is running returns without effect.
        if (!isDiscovering) {

            isDiscovering = true;

            try {
                // Any exception here or from discoverServices clears isDiscovering through the
                // catch below, so a later call can try again.
                nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
                nsdManager.discoverServices("_ControlRoomApp._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);

                // Stop the discovery after five seconds
                Timer stopServiceDiscoveryTimer = new Timer();
                // A new Timer is made for each discovery. Its task stops discovery after 5000 ms
                // whether or not a server was found, and ignores any error from stopping, such as
                // a listener that was already stopped.
                TimerTask stopServiceDiscoveryTask = new TimerTask() {
                    public void run() {
                        try {
                            nsdManager.stopServiceDiscovery(discoveryListener);
                        } catch (Exception e) { }
                    }
                };

                stopServiceDiscoveryTimer.schedule(stopServiceDiscoveryTask, 5000);
            } catch (Exception e) {
                isDiscovering = false;
            }
        }
    }

    /**
     * Builds the one discovery listener that autoFindServer registers. Every callback except
     * onDiscoveryStarted clears isDiscovering, so after any outcome a later autoFindServer can
     * start again.
     */
    public void initializeDiscoveryListener() {
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                // called as soon as service discovery begins.
                Log.d(LOG_TAG, "Service discovery started");
                isDiscovering = true;
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // A service was found! Do something with it.
                Log.d(LOG_TAG, "Service discovery success" + service);
                // Only a service whose type and name match exactly is resolved; anything else is
                // logged and skipped.
                if (!service.getServiceType().equals("_ControlRoomApp._tcp.")) {
                    // Service type is the string containing the protocol and
                    // transport layer for this service.
                    Log.d(LOG_TAG, "Unknown Service Type: " + service.getServiceType());
                } else if (!service.getServiceName().equals("ControlRoomApp")) {
                    // Service name is distinct from the service type. When
                    // registering a NsdService a service name is established
                    // which will be resolvable over DNS.
                    Log.d(LOG_TAG, "Same machine: " + "_ControlRoomApp._tcp.");
                } else if (service.getServiceName().contains("ControlRoomApp")) {
                    nsdManager.resolveService(service, resolveListener);
                }
                // Cleared here already, before the resolve result arrives.
                isDiscovering = false;
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.e(LOG_TAG, "service lost: " + service);
                // Called directly on the NSD callback thread, not posted to the main looper as the
                // reader's calls are.
                if (listener != null) listener.pluginInterfaceDidStopAutoServiceSearch();
                isDiscovering = false;
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i(LOG_TAG, "Discovery stopped: " + serviceType);
                // Also reached when the 5-second timer stops the discovery.
                if (listener != null) listener.pluginInterfaceDidStopAutoServiceSearch();
                isDiscovering = false;
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(LOG_TAG, "Discovery failed: Error code:" + errorCode);
                // NsdManager has already let go of this listener, so the stop may throw.
                try {
                    nsdManager.stopServiceDiscovery(this);
                } catch (IllegalArgumentException e) { }
                isDiscovering = false;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(LOG_TAG, "Discovery failed: Error code:" + errorCode);
                try {
                    // The stop is requested once more with the same listener, and a failure of
                    // that call is ignored.
                    nsdManager.stopServiceDiscovery(this);
                } catch (IllegalArgumentException e) { }
                isDiscovering = false;
            }
        };
    }

    /**
     * Builds the listener that turns a resolved service into a saved address and a connection
     * attempt.
     */
    public void initializeResolveListener() {
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                // Called when the resolve fails. Use the error code to debug.
                Log.e(LOG_TAG, "Resolve failed: " + errorCode);

                // Clears the flag so a later autoFindServer can search again; the listener is not
                // told.
                isDiscovering = false;
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d(LOG_TAG, "Resolve Succeeded. " + serviceInfo);
                InetAddress host = serviceInfo.getHost();
                String hostString = host.toString();
                hostString = hostString.replace('/', ' ').trim();

                // Saved first, because findServerAndConnect and ClientThread read the address from
                // preferences rather than from this callback.
                saveIPAddress(hostString);
                findServerAndConnect();

                Log.d(LOG_TAG, hostString);

                isDiscovering = false;
            }
        };
    }

    /**
     * Makes the address the one to connect to and adds it to the remembered set, with no
     * duplicates.
     */
    private void saveIPAddress(String ipAddress) {
        // We need an Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Retrieve previous IP addresses
        Set<String> previousIPSet = settings.getStringSet("previousIPAddressesKey", new HashSet<String>());
        // The set returned by getStringSet must not be modified, so it is copied into a list and
        // then into a new HashSet before being stored.
        ArrayList<String> ipArray = new ArrayList<>();
        ipArray.addAll(previousIPSet);

        editor.putString("serverIP", ipAddress);

        if (!ipArray.contains(ipAddress)) {
            ipArray.add(ipAddress);
        }

        previousIPSet = new HashSet<>();
        previousIPSet.addAll(ipArray);
        editor.putStringSet("previousIPAddressesKey", previousIPSet);

        // apply() changes the in-memory values at once and writes to disk in the background, so
        // the findServerAndConnect call that follows sees the new address.
        editor.apply();
    }


    /* ------------------------------------------------------------------------------------------ */
    /* Listener */

    public interface CRPluginInterfaceListener {
        /**
         * Gets the name and number from a ValueType line, with "nil" given as 0.
         */
        void receiveNewValue(String valueTypeString, float newValue);
        /**
         * Called for TempRange and TintRange lines, with the tag as received in valueTypeString.
         */
        void receiveRange(String valueTypeString, float newMin, float newMax);
        void receivePreset(String presetName, String presetKey, String presetValue);
        void receiveVersion(String serverVersion);
        void receiveColorLabel(ColorMarker.Color color);
        void receiveFlagValue(int flagID);

        /**
         * Posted to the main thread once the socket opens, before the two initial commands are
         * queued.
         */
        void pluginInterfaceConnected();
        /**
         * Unlike the other calls, this one comes straight from the NSD callback thread, when
         * discovery stops or a service is lost.
         */
        void pluginInterfaceDidStopAutoServiceSearch();
        /**
         * Posted at the start of each ClientThread run.
         */
        void pluginInterfaceConnecting();
        /**
         * Posted when connecting fails, or when the reader hits end of stream, a blank line or a
         * read error; disconnect() does not cause it.
         */
        void pluginInterfaceDisconnected();
    }
}
