/*
 * Checks the update step that runs at login: the test server is made to report a newer version,
 * forced or optional, login shows an AlertDialog, and the test follows its buttons to the download
 * and installer, back to the login screen, or to a login failure. Every test resets the server's
 * version to 0 in finally. updateDialogAtLogin starts a login and waits until the dialog appears,
 * since the version check completes asynchronously.
 */
package com.evrovan.game.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.manager.VersionUtil;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.stub.StandInServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check runs until an init succeeds; cancelling lets it succeed, so that test comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateJobTest extends SdkTestSupport {

    @Test
    public void forcedNewerVersionIsDownloadedAndOpensTheInstaller() throws Exception {
        installPackageInstaller();
        // Version 5 is shown as "1.5", and forced means there is no cancel button.
        StandInServer.setLatestVersion(5, true);
        try {
            AlertDialog dialog = updateDialogAtLogin(new Answer());
            assertEquals("新版本 1.5 已发布", shadowOf(dialog).getMessage().toString());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the posted work so the progress dialog and the download start.
            shadowOf(Looper.getMainLooper()).idle();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            Intent install = installerIntent();
            // The progress bar reads 100 by the time the installer opens.
            assertEquals(100, ((ProgressBar) progress.findViewById(android.R.id.progress)).getProgress());
            assertEquals("content://com.evrovan.game.sdk.fileProvider", install.getData().toString().replaceAll("(//[^/]*)/.*", "$1"));
            assertTrue(install.getData().getPath().endsWith("/1.5.apk"));
            File apk = new File(GameUtils.getDownLoadDir() + "1.5.apk");
            // The saved file has the same length as the app.apk the server serves.
            assertEquals(new URL(System.getProperty("sdk.server.url") + "stub/app.apk").openConnection().getContentLength(), apk.length());
        } finally {
            StandInServer.setLatestVersion(0, false);
        }
    }

    @Test
    public void updateCancelledLetsLoginGoOn() {
        StandInServer.setLatestVersion(6, false);
        try {
            // Cancelling an optional update lets login go on to the login screen.
            updateDialogAtLogin(new Answer()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            started(SogouNormalLoginActivity.class);
        } finally {
            StandInServer.setLatestVersion(0, false);
        }
    }

    /** No place to store the update, or a download that fails: the login fails with 1004 and no dialog stays. */
    @Test
    public void storageOrDownloadFailureFailsTheLoginAndClosesTheProgress() throws Exception {
        StandInServer.setLatestVersion(7, true);
        try {
            File dir = app.getExternalFilesDir("download");
            // A plain file takes the place of the download folder, so there is nowhere to store
            // the update and login fails without any dialog click.
            assertTrue(dir.delete() && dir.createNewFile());
            Answer noStorage = new Answer();
            SogouGamePlatform.getInstance().login(game, noStorage);
            await(answered(noStorage));
            assertEquals(Integer.valueOf(VersionUtil.UPDATE_ERROR), noStorage.failCode);

            // the file can't be written where the update goes
            assertTrue(dir.delete() && new File(dir, "1.7.apk").mkdirs());
            Answer failed = new Answer();
            // Accepting the update now fails when the download is written, and login fails with
            // the same code.
            updateDialogAtLogin(failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(answered(failed));
            assertEquals(Integer.valueOf(VersionUtil.UPDATE_ERROR), failed.failCode);
            // The progress dialog must be closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInServer.setLatestVersion(0, false);
        }
    }

    private AlertDialog updateDialogAtLogin(Answer answer) {
        SogouGamePlatform.getInstance().login(game, answer);
        // Polls because the version check answers asynchronously after login starts.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
