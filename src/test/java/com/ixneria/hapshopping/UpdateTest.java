/*
 * Drives the app's update prompt under Robolectric. offer sets the version the Backend advertises,
 * opens the main screen, and returns the UpDateDialog only if one is showing after three seconds
 * of main-looper time. Each test then clicks the dialog's buttons and takes the
 * UpdateIntentService start out of the application's started-service queue with downloadStarted.
 * It runs that service by hand and checks the install intent, the progress texts and the
 * downloaded file. offer sets the main field that later checks read, so each test calls it first.
 */
package com.ixneria.hapshopping;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneria.hapshopping.activity.MainActivity;
import com.ixneria.hapshopping.dialog.UpDateDialog;
import com.ixneria.hapshopping.service.UpdateIntentService;
import com.ixneria.hapshopping.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppRun {
    private MainActivity main;

    /** Opens the main screen with the backend offering this version; the prompt, if any. */
    private UpDateDialog offer(int version) {
        Backend.setConfig("deliver_android_version", version);
        main = HomeTest.openMain();
        // Three simulated seconds let work that was posted with a delay at startup run before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog of another type, or one already dismissed, counts as no prompt, so offer(1)
        // yields null.
        return d instanceof UpDateDialog && d.isShowing() ? (UpDateDialog) d : null;
    }

    /** The update download that 确定 asked for. */
    private static Intent downloadStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one intent from the queue, so services started before the download are
        // skipped and consumed. Reaching null with no match fails the test.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UpdateIntentService.class.getName())) return i;
        }
        throw new AssertionError("no download started");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() {
        UpDateDialog dialog = offer(2);
        assertEquals("2.0.0", text(dialog, R.id.versionname));
        ListView notes = (ListView) dialog.findViewById(R.id.listview);
        assertEquals(2, notes.getAdapter().getCount());
        assertEquals("2.优化抢单速度", notes.getAdapter().getItem(1));

        dialog.findViewById(R.id.btn_positive).performClick();
        // The queued intent is turned into a running service here, with start id 1, because the
        // click only records the start.
        Robolectric.buildIntentService(UpdateIntentService.class, downloadStarted()).create().startCommand(0, 1);
        settle(() -> peekStarted(main) != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The division truncates, and the expected text joins jindu2 and jindu: a 300 KB file
        // gives "100% 300/300kb".
        long kb = FileUtil.updateFile.length() / 1024;
        assertTrue(kb >= 256);
        assertEquals("100% " + kb + "/" + kb + "kb", text(dialog, R.id.jindu2) + " " + text(dialog, R.id.jindu));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyAHigherVersionPromptsAndCancelStopsTheDownload() {
        // Version 1 is not higher than the installed one, so no prompt appears.
        assertNull(offer(1));
        UpDateDialog dialog = offer(2);
        dialog.findViewById(R.id.btn_positive).performClick();
        // Cancel comes after the download was asked for, so it must stop work that is already
        // queued.
        dialog.findViewById(R.id.btn_nagative).performClick();
        assertFalse(dialog.isShowing());
        // The cancel click sets this shared flag, and the download thread is expected to check it.
        assertTrue(SMApp.isStopUpdateThread);
        Robolectric.buildIntentService(UpdateIntentService.class, downloadStarted()).create().startCommand(0, 1);
        // The request still reaches the Backend once; the extra 500 ms give the stopped thread
        // time to do anything it wrongly would.
        settle(() -> Backend.requestCount("/download/deliver.apk") == 1);
        settleFor(500);
        assertNull(peekStarted(main));
        // A stopped download leaves the update file empty and starts no install activity.
        assertEquals(0, FileUtil.updateFile.length());
    }
}
