/*
 * Checks MainActivity's tab navigation and lifecycle with no server address. The first test
 * expects Development with the Basic sub-panel at start, and each bottom-navigation item to show
 * its own resumed fragment and stay selected. The second test recreates the activity, as a screen
 * rotation does. It checks that the sub-panel container holds one view and that
 * CRPluginInterface's listener points at the new panel, then that destroying the activity clears
 * the listener.
 */
package com.calronix.vizzini.controlroombasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;
import com.calronix.vizzini.controlroombasic.fragments.AboutFragment;
import com.calronix.vizzini.controlroombasic.fragments.DevelopmentFragment;
import com.calronix.vizzini.controlroombasic.fragments.LibraryFragment;
import com.calronix.vizzini.controlroombasic.fragments.SettingsFragment;
import com.calronix.vizzini.controlroombasic.fragments.panels.BasicFragment;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnDevelopmentWithBasicPanelAndEachTabShowsItsScreen() {
        // A null address starts the app without any server to reach.
        MainActivity activity = App.start(null).get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof DevelopmentFragment);
        assertTrue(shown.getChildFragmentManager().findFragmentById(R.id.fragment_sub_dev) instanceof BasicFragment);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // items and screens are parallel arrays. Development comes last, so the loop also checks a
        // return to the starting tab.
        int[] items = {R.id.navigation_library, R.id.navigation_settings, R.id.navigation_about, R.id.navigation_development};
        Class<?>[] screens = {LibraryFragment.class, SettingsFragment.class, AboutFragment.class, DevelopmentFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            // The looper is idled so the fragment transaction commits before the container is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isResumed());
            assertEquals(items[i], navigation.getSelectedItemId());
        }
    }

    @Test
    public void turningTheScreenKeepsOnePanelAndLeavingTheAppLetsGoOfIt() {
        ActivityController<MainActivity> app = App.start(null);
        app.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child shows that recreation did not stack a new panel on top of the restored
        // one.
        assertEquals(1, ((ViewGroup) app.get().findViewById(R.id.fragment_sub_dev)).getChildCount());
        // The new panel gets the connection's callbacks, not the one destroyed with the old screen.
        Fragment shown = app.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // assertSame checks identity: the listener must be the panel fragment now on screen.
        assertSame(shown.getChildFragmentManager().findFragmentById(R.id.fragment_sub_dev), CRPluginInterface.getInstance().listener);

        // After the full pause, stop and destroy sequence, the interface must hold no listener.
        app.pause().stop().destroy();
        assertNull(CRPluginInterface.getInstance().listener);
    }
}
