/*
 * Library screen that registers itself as the listener of the shared CRPluginInterface, sends the
 * library command when its view is created, and forwards the user's star rating to the plugin.
 * Plugin values come back through receiveNewValue, which updates the rating bar only for the
 * star-rating classification, and the other value callbacks do nothing. The connection callbacks
 * drive the header indicator, and the back, forward, undo and redo buttons each send one command.
 * Registration in onCreate is a plain assignment, so the most recently created listening fragment
 * receives the events until it releases itself in onDestroy.
 */
package com.calronix.vizzini.controlroombasic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.compound.ColorMarker;
import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.views.ConnectionIndicator;

public class LibraryFragment extends Fragment implements CRPluginInterface.CRPluginInterfaceListener {

    private ConnectionIndicator connectionIndicator;
    private RatingBar ratingBar;

    public LibraryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The assignment replaces any earlier listener, such as a SettingsFragment, so only one
        // screen gets plugin callbacks at a time.
        CRPluginInterface.getInstance().listener = this;
        // connectionIndicator is assigned by setUpViews during onCreateView, so this runs only if
        // this instance already has its views.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This fragment writes no state of its own to the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_library, container, false);
        this.setUpViews(v);

        // Tells the plugin the library screen is open each time the view is built.
        CRPluginInterface.getInstance().sendCommand(Commands.library);

        return v;
    }

    private void setUpViews(View view) {
        this.connectionIndicator= view.findViewById(R.id.connectionIndicator);

        Button backButton       = view.findViewById(R.id.backButton);
        Button forwardButton    = view.findViewById(R.id.forwardButton);
        Button undoButton       = view.findViewById(R.id.undoButton);
        Button redoButton       = view.findViewById(R.id.redoButton);
        this.ratingBar          = view.findViewById(R.id.ratingBar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRPluginInterface.getInstance().sendCommand(Commands.backward);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRPluginInterface.getInstance().sendCommand(Commands.forward);
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRPluginInterface.getInstance().sendCommand(Commands.undo);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CRPluginInterface.getInstance().sendCommand(Commands.redo);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is false when receiveNewValue calls setRating, so values that come from
                // the plugin are not sent back to it.
                if(fromUser) {
                    // The cast truncates toward zero, so a rating of 3.5 stars sends 3.
                    CRPluginInterface.getInstance().sendRating((int) rating);
                }
            }
        });

        // Shows the current state at once; wait wins over on if both hold.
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

        // Navigation bar index 1 belongs to this screen, and the host activity must be
        // MainActivity.
        if(this.getUserVisibleHint()) {
            ((MainActivity) this.getActivity()).setNavigationBarSelection(1);
        }
    }

    @Override
    public void receiveNewValue(String classification, float valToSet) {
        // Other classifications are ignored; this relies on setUpViews having assigned ratingBar.
        if(ValueTypes.starRating.equalsName(classification)) {
        this.ratingBar.setRating(valToSet);
        }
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
        // Relies on setUpViews having assigned connectionIndicator, as do the two callbacks below.
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
    }

    @Override
    public void pluginInterfaceConnected() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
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
