/*
 * Starts a plug-in server reporting version 0.9, points the app at it and waits for its version
 * request and the dialog that follows; then asks for the version again, waits until both replies
 * have been read, and expects only one dialog to have been shown.
 */
package com.calronix.vizzini.controlroombasic;

import static com.calronix.vizzini.controlroombasic.App.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calronix.vizzini.controlroombasic.enums.Commands;
import com.calronix.vizzini.controlroombasic.utils.CRPluginInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** In a process of its own (surefire forks one a class): the app checks the version once a process. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void anotherServerVersionShowsTheIncompatibleVersionDialogOnce() throws Exception {
        PluginServer server = new PluginServer("0.9");
        App.start("127.0.0.1");
        server.await("CMD::requestVersion");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        CRPluginInterface.getInstance().sendCommand(Commands.requestVersion);
        // Waiting for two logged reads shows the second reply was handled, so the dialog count
        // below can't pass just because it ran too early.
        idleUntil(() -> ShadowLog.getLogsForTag("CRPluginInterface").stream()
                .filter(log -> log.msg.equals("Did Read:Version::0.9")).count() == 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        App.stop(server);
    }
}
