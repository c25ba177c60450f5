/*
 * Exercises the upgrade flow and version comparison. It covers the check request, the dialog
 * offering a newer version, and the DownloadManager request made on accepting. It also checks that
 * a downloaded file that is not this app's archive is not installed. One test sets the
 * upgrade.version property to 1.0.0, expects no dialog, and clears the property afterwards. The
 * last test checks Utils.compare in com.dorvolin.upgrade.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.dorvolin.upgrade.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class UpgradeTest extends AppTest {

    @Test
    public void newerVersionAsksThenDownloadsAndRefusesAForeignArchive() throws Exception {
        open("appbridge://upgrade");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The update check request carries client=Android.
        assertTrue(lastRequest().contains("client=Android"));
        // An archive from an earlier upgrade doesn't keep the new download from its name.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "upgrade.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "earlier".getBytes());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting removes the earlier upgrade.apk before the download is queued.
        assertFalse(apk.exists());

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is read back from the default preferences under downloadUpdateId, with 0
        // if absent, to find the queued request.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(
                PreferenceManager.getDefaultSharedPreferences(activity).getLong("downloadUpdateId", 0)));
        assertEquals("http://app.example/uploads/app.apk", request.getUri().toString());
        assertEquals("upgrade.apk", request.getDestination().getLastPathSegment());

        // A downloaded file that is no archive of this app is not installed.
        Files.write(apk.toPath(), "not an archive".getBytes());
        // The completion broadcast makes the app look at the file. Since it is no archive of this
        // app, no install screen starts.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        System.setProperty("upgrade.version", "1.0.0");
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            open("appbridge://upgrade");
            waitFor(() -> lastRequest().startsWith("/Public/checkUpdates"));
            // No event marks that the answer was handled. The test therefore sleeps briefly and
            // drains the main looper before checking that no new dialog appeared.
            Thread.sleep(100);
            idle();
            assertEquals(before, ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("upgrade.version");
        }
    }

    @Test
    public void versionsCompareByEachNumber() {
        assertTrue(Utils.compare("1.0.0", "1.0.1"));
        assertTrue(Utils.compare("1.2", "1.10"));
        assertTrue(Utils.compare("1.9.9.9", "2"));
        assertTrue(Utils.compare("1.0", "1.0.1"));
        assertFalse(Utils.compare("1.0", "1.0.0"));
        assertFalse(Utils.compare("2.0", "1.9"));
        assertFalse(Utils.compare("1.0.0", "1.0.0"));
        assertFalse(Utils.compare("", "1.0"));
        assertFalse(Utils.compare("1.0", "1.x"));
        // The Context form compares the installed version, which this assert shows is older than
        // 1.0.1.
        assertTrue(Utils.compare(activity, "1.0.1"));
    }
}
