/*
 * Settings screen for choosing the plugin server address. It loads the saved address and the list
 * of earlier addresses from private SharedPreferences, lets the user pick, delete or type one, and
 * on save stores it and reconnects. ipAddresses is one list shared by the ListView adapter, the
 * delete handler and the save handler, and each change is written back to preferences as an
 * unordered string set. From onCreate to onDestroy the fragment is the listener of the shared
 * CRPluginInterface; it updates the connection indicator and reloads the saved addresses when a
 * connection is made.
 */
package com.calronix.vizzini.controlroombasic.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.adapters.IPAddressesListAdapter;
import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.utils.IPUtils;
import com.calronix.vizzini.controlroombasic.views.ConnectionIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingsFragment extends Fragment implements CRPluginInterface.CRPluginInterfaceListener {

    /**
     * Name of the preferences file; the keys serverIP and previousIPAddressesKey inside it must
     * match between reads and writes.
     */
    private static final String PREFS_NAME = "Prefs";

    private ConnectionIndicator connectionIndicator;
    private EditText serverIp;
    private IPAddressesListAdapter listAdapter;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged, so
     * the adapter keeps seeing the same list object.
     */
    private final ArrayList<String> ipAddresses = new ArrayList<>();

    public SettingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.setUpViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites whichever fragment was listening before.
        CRPluginInterface.getInstance().listener = this;
        // Runs only if this instance already built its views, since connectionIndicator comes from
        // setUpViews.
        if (savedInstanceState != null  && connectionIndicator != null) {
            if (CRPluginInterface.getInstance().isConnecting()) {
                connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
            } else if (CRPluginInterface.getInstance().isConnected()) {
                connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
            } else {
                connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.off);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared interface must not keep a destroyed screen as its listener.
        CRPluginInterface.getInstance().releaseListener(this);
    }

    private void setUpViews(View view) {
        this.connectionIndicator= view.findViewById(R.id.connectionIndicator);
        this.serverIp           = view.findViewById(R.id.serverIPTextField);
        final Button saveButton = view.findViewById(R.id.saveButton);
        final Button supportButton = view.findViewById(R.id.supportButton);
        final Button autoFindButton= view.findViewById(R.id.autoFindButton);
        ListView ipListView     = view.findViewById(R.id.previouslyUsedIPsListView);

        // Must run after serverIp is found, because loadSettings writes into that field, and
        // before the adapter is built, so the adapter starts from the saved list.
        this.loadSettings();
        this.listAdapter = new IPAddressesListAdapter(this.getContext(), ipAddresses);
        ipListView.setAdapter(this.listAdapter);

        ipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Button deleteButton = view.findViewById(R.id.deleteButton);
                // A tap hides any delete button left visible by a long press and copies the tapped
                // address into the text field.
                deleteButton.setVisibility(View.INVISIBLE);

                Object item = adapterView.getAdapter().getItem(i);
                serverIp.setText(item.toString());
            }
        });

        ipListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the parent from taking the gesture, so the list can scroll inside a
                // scrolling parent; returning false still lets the list handle the touch.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        ipListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long l) {
                Button deleteButton = view.findViewById(R.id.deleteButton);
                // The delete button appears only after a long press; each long press sets a new
                // click listener that removes the row at the captured index.
                deleteButton.setVisibility(View.VISIBLE);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ipAddresses.remove(index);
                        listAdapter.notifyDataSetChanged();

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                        // Preferences store a set, so the list's order is lost on reload and
                        // duplicates collapse.
                        HashSet<String> ips = new HashSet<>();
                        ips.addAll(ipAddresses);
                        editor.putStringSet("previousIPAddressesKey", ips);
                        editor.apply();
                    }
                });

                return true;    // consume the long click so onItemClick doesn't fire as well
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ip               = serverIp.getText().toString();
                SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // Only a valid address becomes serverIP and is added to the list, at most once. An
                // invalid one clears the field and shows a toast, and the list save and reconnect
                // steps below still run.
                if(IPUtils.validateIpAddress(ip)) {
                    editor.putString("serverIP", ip);

                    if(!ipAddresses.contains(ip)) {
                        ipAddresses.add(ip);
                    }

                    listAdapter.notifyDataSetChanged();
                } else {
                    serverIp.setText("");
                    Toast.makeText(view.getContext(), SettingsFragment.this.getString(R.string.bad_ip), Toast.LENGTH_SHORT)
                            .show();
                }

                // Runs in both branches, so the current list is saved either way.
                HashSet<String> ips = new HashSet<>();
                ips.addAll(ipAddresses);
                editor.putStringSet("previousIPAddressesKey", ips);

                editor.apply();

                // Drops any existing connection first; a new search and connect starts only if the
                // interface then reports it is not connected.
                CRPluginInterface.getInstance().disconnect();

                if(!CRPluginInterface.getInstance().isConnected()) {
                    CRPluginInterface.getInstance().findServerAndConnect();
                }
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/support"));
                SettingsFragment.this.startActivity(i);
            }
        });

        autoFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRPluginInterface.getInstance().autoFindServer();
            }
        });

        TextView appVersionTextView = view.findViewById(R.id.app_version_text_view);
        try {
            // Flag 0 asks only for basic package info; the label becomes its existing text, a
            // space, then versionName.
            PackageInfo packageInfo = this.getActivity().getPackageManager().getPackageInfo(
                    this.getActivity().getPackageName(),
                    0
            );
            String version      = packageInfo.versionName;
            String newVerStr    = String.format("%s %s", appVersionTextView.getText(), version);
            appVersionTextView.setText(newVerStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Shows the current state at once, since the callbacks only report changes; wait wins over
        // on.
        if (CRPluginInterface.getInstance().isConnecting()) {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
        } else if (CRPluginInterface.getInstance().isConnected()) {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
        } else {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.off);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Index 2 is this screen's navigation entry, and the host activity must be MainActivity.
        if(this.getUserVisibleHint()) {
            ((MainActivity) this.getActivity()).setNavigationBarSelection(2);
        }
    }

    /**
     * Replaces the list's contents rather than the list, so the adapter's reference stays valid;
     * missing keys give an empty address and an empty list. serverIp must already be assigned.
     */
    public void loadSettings() {
        SharedPreferences prefs = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ipString         = prefs.getString("serverIP", "");

        Set<String> prevIpsSet = prefs.getStringSet("previousIPAddressesKey", new HashSet<String>());
        this.ipAddresses.clear();
        this.ipAddresses.addAll(prevIpsSet);
        this.serverIp.setText(ipString);
    }

    @Override
    public void receiveNewValue(String classification, float valToSet) {

    }

    @Override
    public void receiveFlagValue(int which) {

    }

    @Override
    public void receivePreset(String classification, String name, String fullContent) {

    }

    @Override
    public void receiveRange(String classification, float minVal, float maxVal) {

    }

    @Override
    public void receiveColorLabel(ColorMarker.Color colorToSet) {

    }

    @Override
    public void pluginInterfaceConnecting() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
    }

    @Override
    public void pluginInterfaceConnected() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
        // Rereads preferences on each new connection and refreshes the list, so any unsaved text
        // in the field is replaced by the saved address.
        this.loadSettings();
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public void pluginInterfaceDisconnected() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.off);
    }

    @Override
    public void pluginInterfaceDidStopAutoServiceSearch() {

    }

    @Override
    public void receiveVersion(String version) {

    }
}
