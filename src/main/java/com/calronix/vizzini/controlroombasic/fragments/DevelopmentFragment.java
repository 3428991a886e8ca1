/*
 * Hosts the development screen: a header with a connection indicator and back, forward, undo and
 * redo buttons that each send one command through the shared CRPluginInterface singleton, plus a
 * child container that shows one panel fragment built by reflection from a class name.
 * currentPanel and the two button indices survive recreation through the saved-state bundle, and
 * onCreateView reads them back before it builds the first panel. Choosing a panel swaps the child
 * fragment with a slide animation whose direction comes from comparing the new and previous button
 * indices. The connection methods and receiveVersion are public so other code can pass plugin
 * events here, and the version check runs once per process.
 */
package com.calronix.vizzini.controlroombasic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;
import com.calronix.vizzini.controlroombasic.views.ConnectionIndicator;

public class DevelopmentFragment extends Fragment {

    /**
     * Fully qualified class name passed to Class.forName, so it must match the panel class's real
     * package and name, and that class needs a public no-argument constructor.
     */
    private final String BASIC_FRAG_CLASS = "com.calronix.vizzini.controlroombasic.fragments.panels.BasicFragment";

    private ConnectionIndicator connectionIndicator;

    private Button basicButton;

    /**
     * Class name of the panel on show; it starts as the basic panel, and selectPanelWithClassPath
     * compares it case-insensitively to skip reloading the same panel.
     */
    private String currentPanel         = BASIC_FRAG_CLASS;
    /**
     * Index of the highlighted panel button; updateButtonAppearance gives 1 the blue text colour
     * and 0 or 2 to 6 the normal one, and any other value leaves the colour unchanged.
     */
    private int selectedButtonIndex     = 1;
    /**
     * Index of the panel before the last switch; selectPanelWithClassPath compares it with
     * selectedButtonIndex to pick the animation direction.
     */
    private int previousSelectedButtonIndex = 1;

    /**
     * Static, so every instance shares it and it outlives fragment recreation; the version dialog
     * can appear at most once per process.
     */
    private static boolean didAlreadyCheckVersion       = false;

    public DevelopmentFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks the plugin to resend all its settings only when a connection already exists, so the
        // panels get current values.
        if(CRPluginInterface.getInstance().isConnected()) CRPluginInterface.getInstance().sendCommand(Commands.sendAllSettings);

        // connectionIndicator is set only by setUpViews during onCreateView, so this branch runs
        // only if this instance already built its views; setUpViews repeats the same three-way
        // status check.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores what onSaveInstanceState wrote before the views are built, so a recreated
        // fragment reopens the same panel and highlight instead of the defaults.
        if (savedInstanceState != null) {
            this.currentPanel               = savedInstanceState.getString("currentPanel");
            this.selectedButtonIndex        = savedInstanceState.getInt("selectedButtonIndex");
            this.previousSelectedButtonIndex = savedInstanceState.getInt("previousSelectedButtonIndex");
        }

        View view = inflater.inflate(R.layout.fragment_development, container, false);
        this.setUpViews(view);

        // create and add the initial panel
        Fragment panelFragment = null;
        try {
            // newInstance needs a public no-argument constructor; on any reflection failure the
            // stack trace is printed and panelFragment stays null.
            panelFragment = (Fragment) Class.forName(currentPanel).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        // The child fragment manager keeps the panel inside this fragment's R.id.fragment_sub_dev
        // container. It replaces a panel that it restored, or that it kept while this fragment was
        // on the back stack, so that one panel is shown.
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_sub_dev, panelFragment);
        transaction.commit();

        // Tells the plugin the app is on the development screen each time this view is created.
        CRPluginInterface.getInstance().sendCommand(Commands.develop);

        this.updateButtonAppearance();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putString("currentPanel",              currentPanel);
        outState.putInt("selectedButtonIndex",          selectedButtonIndex);
        outState.putInt("previousSelectedButtonIndex",  previousSelectedButtonIndex);
        super.onSaveInstanceState(outState);
    }

    private void setUpViews(View view) {
        this.connectionIndicator= view.findViewById(R.id.connectionIndicator);
        final Button backButton = view.findViewById(R.id.backButton);
        final Button forwardButton = view.findViewById(R.id.forwardButton);
        final Button undoButton = view.findViewById(R.id.undoButton);
        final Button redoButton = view.findViewById(R.id.redoButton);
        this.basicButton = view.findViewById(R.id.basicButton);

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

        this.basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before selectPanelWithClassPath, which compares it with
                // previousSelectedButtonIndex to pick the animation direction.
                selectedButtonIndex = 1;
                selectPanelWithClassPath(BASIC_FRAG_CLASS);

                updateButtonAppearance();
            }
        });

        // Shows the current connection state at once, since the connection callbacks only report
        // later changes; wait takes precedence over on when isConnecting and isConnected both
        // hold.
        if (CRPluginInterface.getInstance().isConnecting()) {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
        } else if (CRPluginInterface.getInstance().isConnected()) {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
        } else {
            connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.off);
        }
    }

    /**
     * Only the basic button exists, so every index except 1 shows it in the normal colour.
     */
    private void updateButtonAppearance() {
        if(this.selectedButtonIndex == 0) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        } else if(this.selectedButtonIndex == 1) {
            this.basicButton.setTextColor(getResources().getColor(R.color.blue_text_color));
        } else if(this.selectedButtonIndex == 2) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        } else if(this.selectedButtonIndex == 3) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        } else if(this.selectedButtonIndex == 4) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        } else if(this.selectedButtonIndex == 5) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        } else if(this.selectedButtonIndex == 6) {
            this.basicButton.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private void selectPanelWithClassPath(String newClassPath) {
        // Choosing the panel already shown returns here, before a new instance is created and
        // before previousSelectedButtonIndex is updated.
        if(currentPanel.equalsIgnoreCase(newClassPath)) {
            return;
        }

        // Updated before instantiation, so if reflection fails, currentPanel names the new class
        // while the old panel stays on screen.
        this.currentPanel           = newClassPath;

        try {
            Fragment panelFragment = (Fragment) Class.forName(newClassPath).newInstance();
            // A move to a higher index counts as forward: previous 1 and selected 3 gives true and
            // the next_ animations, while an equal or lower index uses the prev_ animations.
            this.switchToFragment(panelFragment, previousSelectedButtonIndex < selectedButtonIndex);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        // Recorded even when instantiation failed, so the next switch measures its direction from
        // this selection.
        previousSelectedButtonIndex = selectedButtonIndex;
    }

    private void switchToFragment(Fragment fragment, boolean isForward) {
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();

        if(!isForward) {
            transaction.setCustomAnimations(R.anim.prev_enter, R.anim.prev_exit);
        } else {
            transaction.setCustomAnimations(R.anim.next_enter, R.anim.next_exit);
        }

        transaction.replace(R.id.fragment_sub_dev, fragment);
        // Unlike the first panel added in onCreateView, switched panels go on the child back
        // stack, so back navigation can return to the earlier panel.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the visible page updates the navigation bar, and index 0 is this screen's entry;
        // the cast requires the host activity to be MainActivity.
        if(this.getUserVisibleHint()) {
            ((MainActivity) this.getActivity()).setNavigationBarSelection(0);
        }
    }

    /**
     * These three methods rely on setUpViews having assigned connectionIndicator.
     */
    public void pluginInterfaceConnecting() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.wait);
    }

    public void pluginInterfaceConnected() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.on);
    }

    public void pluginInterfaceDisconnected() {
        this.connectionIndicator.setIndicatorStatus(ConnectionIndicator.Status.off);
    }

    public void receiveVersion(String version) {
        // Compares the reported version with the app's version_number string, ignoring case, and
        // shows a dialog with a close button only when they differ.
        if(!didAlreadyCheckVersion) {
            if (!version.equalsIgnoreCase(this.getResources().getString(R.string.version_number))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

                builder.setTitle(R.string.incompatible_version);
                builder.setMessage(R.string.incompatible_version_full);
                builder.setNeutralButton(R.string.close, null);

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        // Set after the first call whether or not the versions matched, so no later version in the
        // same process is checked.
        DevelopmentFragment.didAlreadyCheckVersion = true;
    }
}
