/*
 * Drives the start notice, start ad and exit dialogs through the real SDK against the test server,
 * reading the open dialog from Robolectric's latest-dialog record and clicking views looked up by
 * resource name. Each test logs in a new player, waits a fixed time with settle for the ads
 * fetched after login, then steps through the dialogs in the order the SDK opens them. click idles
 * the main looper, so whatever the click posts, such as the next dialog, is already showing when
 * shown checks it.
 */
package com.evrovan.game.sdk;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.evrovan.game.sdk.core.FloatMenu;
import com.evrovan.game.sdk.dialog.ExitDialog;
import com.evrovan.game.sdk.dialog.StartAdDialog;
import com.evrovan.game.sdk.dialog.StartNoticeDialog;
import com.evrovan.game.sdk.manager.AdManager;
import com.evrovan.stub.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsAndExitJobTest extends SdkTestSupport {
    /**
     * The notice the test server is reset to after the once-a-day test swaps its pushType from 0
     * to 1.
     */
    private static final String NOTICE = "{\"pushType\":0,\"type\":0,\"title\":\"公告\",\"text\":\"欢迎进入游戏\",\"image\":\"\",\"link\":\"\"}";

    @Test
    public void firstShowOfTheMenuShowsTheNoticeThenTheStartAdOnce() {
        logInNewPlayer("viewer1");
        settle();
        FloatMenu menu = SogouGamePlatform.getInstance().createFloatMenu(game, null, true);
        menu.show();
        // The notice must come first; the start ad only appears after its OK button is clicked.
        Dialog notice = shown(StartNoticeDialog.class);
        assertEquals("公告", text(notice, "sogou_game_sdk_notice_title"));
        assertEquals("欢迎进入游戏", text(notice, "sogou_game_sdk_notice_text"));
        click(notice, "sogou_game_sdk_notice_ok");
        assertFalse(notice.isShowing());
        Dialog ad = shown(StartAdDialog.class);
        click(ad, "sogou_game_sdk_start_ad_iv");
        SogouFloatActivity page = started(SogouFloatActivity.class);
        // Clicking the ad image opens the float page, whose address must end in the activity path.
        assertTrue(page.getIntent().getStringExtra(SogouFloatActivity.FLOAT_URL).endsWith("/h5/activity"));

        // Hiding and showing the same menu again must open no new dialog: the latest dialog is
        // still the ad instance from the first show.
        menu.hide();
        menu.show();
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushTypeZeroNoticeShowsEveryTimeAndPushTypeOneOnceADay() {
        long userId = logInNewPlayer("viewer2").getUserId();
        settle();
        // With pushType 0 the notice shows on both rounds; shown fails the test if the latest
        // dialog is anything else.
        for (int i = 0; i < 2; i++) {
            AdManager.getInstance().showStartDialog(game);
            click(shown(StartNoticeDialog.class), "sogou_game_sdk_notice_ok");
        }
        // The new notice only takes effect after init refetches it for this user, and settle then
        // waits for that fetch.
        StandInServer.setNotice(NOTICE.replace("\"pushType\":0", "\"pushType\":1"));
        try {
            AdManager.getInstance().init(userId);
            settle();
            AdManager.getInstance().showStartDialog(game);
            click(shown(StartNoticeDialog.class), "sogou_game_sdk_notice_ok");
            shown(StartAdDialog.class).dismiss();
            // A second start on the same day skips the notice and opens the ad straight away.
            AdManager.getInstance().showStartDialog(game);
            shown(StartAdDialog.class);
            // Moves the stored notice time back 25 hours, that is 90,000,000 ms, so more than a
            // day has passed and the notice shows again.
            SPUtils.getInstance().put("notice_old_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
            AdManager.getInstance().showStartDialog(game);
            shown(StartNoticeDialog.class);
        } finally {
            // Restores pushType 0 even on failure, so later tests see the default notice.
            StandInServer.setNotice(NOTICE);
        }
    }

    @Test
    public void exitShowsTheExitAdContinueKeepsThePlayerAndExitLogsOut() {
        logInNewPlayer("leaver1");
        settle();
        // A one-element array lets the anonymous callback record the call.
        final boolean[] completed = new boolean[1];
        OnExitCallback callback = new OnExitCallback() {
            @Override
            public void onCompleted() {
                completed[0] = true;
            }
        };
        SogouGamePlatform.getInstance().exit(game, callback);
        Dialog dialog = shown(ExitDialog.class);
        assertEquals("明天再来", text(dialog, "sogou_game_sdk_exit_ad_tv"));
        click(dialog, "sogou_game_sdk_exit_continue");
        // Continue closes the dialog without completing the exit, and the player stays logged in.
        assertFalse(dialog.isShowing() || completed[0]);
        assertTrue(SogouGamePlatform.getInstance().isLogin());

        SogouGamePlatform.getInstance().exit(game, callback);
        // Quit completes the exit callback and logs the player out.
        click(shown(ExitDialog.class), "sogou_game_sdk_exit_quit");
        assertTrue(completed[0]);
        assertFalse(SogouGamePlatform.getInstance().isLogin());
    }

    /** Lets the ads fetched after login arrive. */
    private static void settle() {
        // A fixed 500 ms wall-clock wait rather than a condition; await polls until the deadline
        // has passed.
        final long end = System.currentTimeMillis() + 500;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure message is the dialog's string form, so a wrong or missing dialog shows up
        // in the report.
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    private static android.view.View find(Dialog dialog, String id) {
        // Resolves the id from its name at run time in the dialog's own package.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
        // Runs the handlers the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
