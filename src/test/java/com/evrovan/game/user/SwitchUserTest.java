/*
 * Follows one session through a third-party web login, two switch attempts and a logout. The first
 * switch is cancelled by back and must leave the user as it was. The second logs in by phone and
 * SMS code and must give a different account. Every step runs against StandInServer, whose SMS
 * codes the test reads directly.
 */
package com.evrovan.game.user;

import android.app.Instrumentation;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.activity.SogouFloatActivity;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SwitchUserTest extends SdkTestSupport {

    /** Logs in by QQ web login; switching, back cancels with 1, a phone + SMS account switches; logout ends it. */
    @Test
    public void qqUserSwitchesBackCancelsPhoneAccountSwitchesThenLogsOut() {
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        click(started(SogouNormalLoginActivity.class), "login_qq");
        // the player closes the login page; Android destroys it
        SogouFloatActivity page = started(SogouFloatActivity.class);
        // finish() alone does not run onDestroy under Robolectric, so the test calls it to reach
        // the page's teardown, after which the login is awaited.
        page.finish();
        new Instrumentation().callActivityOnDestroy(page);
        await(answered(answer));
        // StandInServer reuses or creates an account of the chosen third-party type, which for
        // this button has userType 2; failMsg is the assertion message.
        assertEquals(answer.failMsg, 2, answer.user.getUserType());

        Answer cancelled = new Answer();
        SogouGamePlatform.getInstance().switchUser(game, cancelled);
        SogouNormalLoginActivity screen = started(SogouNormalLoginActivity.class);
        assertEquals("切换账号", ((TextView) view(screen, "login_title")).getText().toString());
        click(screen, "login_back");
        // A cancelled switch answers fail code 1 and closes the screen.
        assertEquals(Integer.valueOf(1), cancelled.failCode);
        assertTrue(screen.isFinishing());

        final Answer switched = new Answer();
        SogouGamePlatform.getInstance().switchUser(game, switched);
        final SogouNormalLoginActivity switchScreen = started(SogouNormalLoginActivity.class);
        type(switchScreen, "login_phone", "13800000001");
        click(switchScreen, "login_get_sms");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view(switchScreen, "login_get_sms").isEnabled();
            }
        });
        // smsCode is null until the send request has reached StandInServer, and a code is removed
        // once checked, so it works only once.
        type(switchScreen, "login_sms_code", StandInServer.smsCode("13800000001"));
        click(switchScreen, "login_phone_btn");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends the wait once the bound-phone entry the SDK stores has been filled in.
                return !SPUtils.getInstance().getString("is_bind_phone").isEmpty();
            }
        });
        // StandInServer's SMS login finds the account holding this mobile or creates one with
        // userType 5, so a new number gives a new user id.
        assertEquals(switched.failMsg, 5, switched.user.getUserType());
        assertNotEquals(answer.user.getUserId(), switched.user.getUserId());
        assertEquals("13800000001", SPUtils.getInstance().getString("is_bind_phone"));

        SogouGamePlatform.getInstance().logout(game);
        assertFalse(SogouGamePlatform.getInstance().isLogin());
    }
}
