/*
 * Hosts the app's four screens in one fragment container, driven by a bottom navigation bar. On a
 * fresh launch, onCreate gives the shared CRPluginInterface the application context. It starts a
 * server search through checkForIp when no server address is saved, and adds a DevelopmentFragment
 * that receives the launch intent's extras. onStart then asks CRPluginInterface to connect
 * whenever it is not connected. Each tab tap builds a new fragment and swaps it in through
 * switchToFragment, comparing tab indexes to choose a forward or backward slide.
 */
package com.calronix.vizzini.controlroombasic.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.calronix.vizzini.controlroombasic.R;
import com.calronix.vizzini.controlroombasic.fragments.AboutFragment;
import com.calronix.vizzini.controlroombasic.fragments.DevelopmentFragment;
import com.calronix.vizzini.controlroombasic.fragments.LibraryFragment;
import com.calronix.vizzini.controlroombasic.fragments.SettingsFragment;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

public class MainActivity extends AppCompatActivity {
    /**
     * Name of the private SharedPreferences file that checkForIp reads the saved "serverIP" entry
     * from.
     */
    private static final String PREFS_NAME = "Prefs";

    private BottomNavigationView navigation;
    /**
     * Index of the tab shown last, in the listener's order Development 0, Library 1, Settings 2,
     * About 3; it starts at 0 to match the DevelopmentFragment added in onCreate.
     */
    private int currSelectionIndex = 0;

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment fragment = null;

            // Switch on fragments
            int selectionIndex = 0;
            switch (item.getItemId()) {
                case R.id.navigation_development:
                    fragment = new DevelopmentFragment();
                    // See if we have a special value type to open to
                    Bundle bundle = MainActivity.this.getIntent().getExtras();
                    if (bundle != null) {
                        // Same extras handling as onCreate, so reopening this tab still opens the
                        // value type the launch intent asked for.
                        fragment.setArguments(bundle);
                    }
                    selectionIndex = 0;
                    break;

                case R.id.navigation_library:
                    fragment = new LibraryFragment();
                    selectionIndex = 1;
                    break;

                case R.id.navigation_settings:
                    fragment = new SettingsFragment();
                    selectionIndex = 2;
                    break;

                case R.id.navigation_about:
                    fragment = new AboutFragment();
                    selectionIndex = 3;
                    break;
            }

            // Switch to the selected fragment
            if (fragment != null) {
                // Slide direction comes from tab order: going from Library (1) to About (3) gives
                // 3 > 1, a forward slide; going from About (3) to Settings (2), or tapping the
                // current tab again, gives a backward slide.
                switchToFragment(fragment, selectionIndex > currSelectionIndex);
                currSelectionIndex = selectionIndex;
                return true;
            } else {
                return false;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means a fresh start rather than a recreation, so the plugin setup and the
        // server search run once per launch.
        if (savedInstanceState == null) {
            // Check if we are starting the app for the first time to setup the CRPluginInterface
            if (CRPluginInterface.getInstance().context == null) {
                // Set only when empty, so the first application context stays in place across
                // later launches of this activity.
                CRPluginInterface.getInstance().context = getApplicationContext();
            }

            // Check if we have a previously saved IP.  If not, scan for a compatible Service.
            checkForIp();
        }

        // The layout must be set before findViewById can find the navigation bar.
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Setup initial fragment
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DevelopmentFragment fragment = new DevelopmentFragment();
            // See if we have a special value type to open to
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect to Lightroom if we aren't already connected
        if (!CRPluginInterface.getInstance().isConnected()) {
            CRPluginInterface.getInstance().findServerAndConnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void switchToFragment(Fragment fragment, boolean forward) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Custom animations must be set before replace so that they apply to it.
        if (forward) {
            fragmentTransaction.setCustomAnimations(R.anim.next_enter, R.anim.next_exit);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.prev_enter, R.anim.prev_exit);
        }

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // Adding to the back stack lets Back return to the previous screen;
        // setNavigationBarSelection is how a tab's check mark can be set from outside the
        // listener.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Marks the item at position whichItem in the bar's menu as checked; whichItem must be a valid
     * menu position.
     */
    public void setNavigationBarSelection(int whichItem) {
        navigation.getMenu().getItem(whichItem).setChecked(true);
    }


    private void checkForIp() {
        // Check if we have a previously saved IP.  If not, scan for a compatible Service.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing entry yields the empty default, which counts as no saved server and starts the
        // automatic search.
        String serverIP = settings.getString("serverIP", "");
        if (serverIP.length() <= 0) {
            CRPluginInterface.getInstance().autoFindServer();
        }
    }
}
