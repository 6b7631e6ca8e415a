/*
 * Checks password login against StandInServer's count of wrong passwords. The screen shows each
 * server message in turn, switches to a captcha row at the third failure, and logs in once both
 * captcha and password are right. It then shows that the kept user's automatic login, when it
 * meets a captcha demand, reopens the screen filled in for the player instead of failing. The
 * account is registered directly through the service client, so at first the SDK holds nothing for
 * it.
 */
package com.evrovan.game.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.util.LoginHelper;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PasswordLoginTest extends SdkTestSupport {

    /**
     * An account made elsewhere logs in on the login screen; the server asks for a captcha after 3 wrong passwords.
     * Later, when the kept user's automatic login meets a captcha, the screen opens with the name and the captcha.
     */
    @Test
    public void wrongPasswordsShowTheServersMessageThenCaptchaAndRightPasswordLogsIn() throws Exception {
        // The body's data comes back as a plain map; userId is read through Number below, so the
        // check does not depend on which numeric type the parser chose.
        Map<?, ?> account = (Map<?, ?>) UserServerServiceClient.getUserService().normalRegister(null, null, "right1", "player2").execute().body().getData();
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        final SogouNormalLoginActivity screen = started(SogouNormalLoginActivity.class);
        type(screen, "login_account", "player2");
        // StandInServer's login raises the account's wrong count on each bad password: counts 1
        // and 2 answer the plain wrong-password message and count 3 answers the captcha demand,
        // hence this order.
        for (String message : new String[]{"密码错误", "密码错误", "请输入验证码"}) {
            type(screen, "login_password", "wrong");
            click(screen, "login_btn");
            awaitText(screen, message);
        }
        assertFalse(screen.isFinishing());
        assertNull(answer.failMsg, answer.user);
        assertEquals(View.VISIBLE, view(screen, "login_captcha_row").getVisibility());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the captcha image has a drawable; only the row's visibility was
                // checked above.
                return ((ImageView) view(screen, "login_captcha_image")).getDrawable() != null;
            }
        });

        // captcha() gives the text for the id LoginHelper holds and returns null once it has been
        // checked, so it must be read before submitting; a right captcha plus a right password
        // then resets the wrong count to 0.
        type(screen, "login_captcha", StandInServer.captcha(LoginHelper.getCaptchaId()));
        type(screen, "login_password", "right1");
        click(screen, "login_btn");
        await(answered(answer));
        assertEquals(((Number) account.get("userId")).longValue(), answer.user.getUserId());
        assertEquals("player2", answer.user.getUserName());

        // elsewhere: a login (the kept refresh token goes stale), then 3 wrong passwords
        UserServerServiceClient.getUserService().login("player2", "right1", null, null).execute();
        for (int i = 0; i < 3; i++) {
            UserServerServiceClient.getUserService().login("player2", "wrong", null, null).execute();
        }
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey(APP_KEY).build());
        final Answer again = new Answer();
        SogouGamePlatform.getInstance().login(game, again);
        // The automatic login falls back to the kept password, meets the captcha demand and opens
        // this screen instead of answering a failure.
        final SogouNormalLoginActivity asked = started(SogouNormalLoginActivity.class);
        assertEquals("player2", ((TextView) view(asked, "login_account")).getText().toString());
        assertEquals(View.VISIBLE, view(asked, "login_captcha_row").getVisibility());
        type(asked, "login_captcha", StandInServer.captcha(LoginHelper.getCaptchaId()));
        type(asked, "login_password", "right1");
        click(asked, "login_btn");
        await(answered(again));
        // failMsg is the assertion message, so a failed login shows its reason.
        assertEquals(again.failMsg, answer.user.getUserId(), again.user.getUserId());
    }

    /**
     * Polls the error line until it shows exactly the given message; a different or older message
     * keeps the wait going.
     */
    private static void awaitText(final SogouNormalLoginActivity screen, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) view(screen, "login_error")).getText().toString());
            }
        });
    }
}
