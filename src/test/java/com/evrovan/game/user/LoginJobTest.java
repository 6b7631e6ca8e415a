package com.evrovan.game.user;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends SdkTestSupport {

    @Test
    public void newUserRegistersOnTheLoginScreenThenLogsInByItself() {
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        SogouNormalLoginActivity screen = started(SogouNormalLoginActivity.class);
        click(screen, "login_register");
        type(screen, "register_account", "player1");
        type(screen, "register_password", "secret1");
        click(screen, "register_btn");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.answered();
            }
        });
        assertNotNull(answer.failMsg, answer.user);
        assertTrue(SogouGamePlatform.getInstance().isLogin());

        final Answer again = new Answer();
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey(APP_KEY).build());
        assertFalse(SogouGamePlatform.getInstance().isLogin());
        SogouGamePlatform.getInstance().login(game, again);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.answered();
            }
        });
        assertEquals(answer.user.getUserId(), again.user.getUserId());
    }
}
