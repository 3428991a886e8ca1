/*
 * Tests the Library tab against a real plug-in server process. Setup connects the app, waits for
 * its start-up requests, sets StarRating 2 on the server, opens the Library tab and waits for
 * CMD::library. The tests then check the connection indicator, the rating bar in both directions,
 * and the command buttons. They use await's returned lines to show what was not sent.
 */
package com.calronix.vizzini.controlroombasic;

import static com.calronix.vizzini.controlroombasic.App.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.RatingBar;

import com.calronix.vizzini.controlroombasic.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private PluginServer server;
    private MainActivity activity;
    private BottomNavigationView navigation;
    private View screen;

    @Before
    public void openLibrary() throws Exception {
        server = new PluginServer();
        activity = App.start("127.0.0.1").get();
        server.await("CMD::sendAllSettings", "CMD::requestVersion");
        // Set after the app's settings came, so that only the answer to CMD::library brings it.
        server.set("StarRating", "2");
        navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_library);
        // screen is looked up only after the tab switch, so it holds the Library content.
        server.await("CMD::library");
        screen = activity.findViewById(R.id.fragment_container);
    }

    @After
    public void stopServer() throws Exception {
        App.stop(server);
    }

    @Test
    public void openingLibraryMarksItsTabAndShowsTheConnection() throws Exception {
        // App.indicator reads the screen's indicator drawable, and the connection is up once it
        // shows indicator_on.
        idleUntil(() -> App.indicator(screen) == R.drawable.indicator_on);

        // Coming back to Library from another tab marks its tab again.
        navigation.setSelectedItemId(R.id.navigation_about);
        // Back from About returns to Library, and the bottom navigation must then mark Library
        // again.
        activity.onBackPressed();
        idleUntil(() -> navigation.getSelectedItemId() == R.id.navigation_library);

        // server.close destroys the process and waits for it to end, after which the indicator
        // must leave the on state.
        server.close();
        idleUntil(() -> App.indicator(screen) != R.drawable.indicator_on);
    }

    @Test
    public void starsFromTheServerSetTheBarAndChosenStarsAreSentInWholeStars() {
        // Opening the tab shows the rating that the server holds, with no other call.
        RatingBar ratingBar = screen.findViewById(R.id.ratingBar);
        // The rating arrives asynchronously from the server's answer to CMD::library, so the
        // looper runs until the bar shows 2.
        idleUntil(() -> ratingBar.getRating() == 2f);

        int width = ratingBar.getWidth() - ratingBar.getPaddingLeft() - ratingBar.getPaddingRight();
        // x sits 70% of the way across the bar's padded content width. A drag that starts and ends
        // there acts as a single touch, and the test expects it to send a whole 4.
        float x = ratingBar.getPaddingLeft() + width * 0.7f;
        App.drag(ratingBar, x, x);
        // No other Rating line may appear, so the touch sends exactly one rating.
        assertTrue(server.await("Rating::4").stream().noneMatch(line -> line.startsWith("Rating::")));

        // The server's answer, StarRating 4, is not sent back either.
        screen.findViewById(R.id.backButton).performClick();
        // The Back click only adds a later line to wait for. The lines returned since the rating
        // show that the server's StarRating 4 answer made the app send no Rating back, while the
        // bar still updated to 4.
        assertTrue(server.await("CMD::backward").stream().noneMatch(line -> line.startsWith("Rating::")));
        assertEquals(4f, ratingBar.getRating(), 0);
    }

    @Test
    public void buttonsSendTheirCommands() {
        // buttons and commands are parallel arrays, matched by index.
        int[] buttons = {R.id.backButton, R.id.forwardButton, R.id.undoButton, R.id.redoButton};
        String[] commands = {"backward", "forward", "undo", "redo"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            server.await("CMD::" + commands[i]);
        }
    }
}
