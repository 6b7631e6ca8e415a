/*
 * Drives one account through the SDK's login job from start to finish. It registers on the login
 * screen, then logs in silently after a re-init using the kept refresh token. It falls back to the
 * kept password once another login has replaced the session, and finally fails when the init
 * config cannot be fetched. Every step shares the SDK singleton and StandInServer's recorded
 * state, so the order matters: each step relies on the account and tokens the earlier ones left
 * behind.
 */
package com.evrovan.game.user;

import android.content.Context;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.network.UserServerServiceClient;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends SdkTestSupport {

    @Test
    public void newUserRegistersOnTheLoginScreenThenLogsInByItself() throws Exception {
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        SogouNormalLoginActivity screen = started(SogouNormalLoginActivity.class);
        click(screen, "login_register");
        type(screen, "register_account", "player1");
        type(screen, "register_password", "secret1");
        click(screen, "register_btn");
        await(answered(answer));
        assertNotNull(answer.failMsg, answer.user);
        assertTrue(SogouGamePlatform.getInstance().isLogin());

        assertEquals(answer.user.getUserId(), loginAfterInit().getUserId());
        // requests() returns every call StandInServer recorded on that path, so this count covers
        // the whole run so far, not just the last login.
        assertEquals(1, StandInServer.requests("/api/v2/login/refreshSessionKey").size());

        // logged in elsewhere: the real-name check of the old session is refused, and says so
        UserServerServiceClient.getUserService().login("player1", "secret1", null, null).execute();
        Answer refused = new Answer();
        // getRealName is private, so reflection runs the check on demand instead of waiting for
        // the SDK to call it.
        Method check = UserManager.class.getDeclaredMethod("getRealName", Context.class, LoginListener.class);
        check.setAccessible(true);
        check.invoke(UserManager.getInstance(), game, refused);
        await(answered(refused));
        // A stale sessionKey fails StandInServer's user() lookup on session-checked routes, so the
        // check can only end in a fail code.
        assertNotNull(refused.failCode);
        // the kept refresh token is stale, so the kept password logs in
        assertEquals(answer.user.getUserId(), loginAfterInit().getUserId());
        assertEquals(2, StandInServer.requests("/api/v2.2/login/passport").size());

        // the init config can't be had: the login fails
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey("wrong-key").build());
        Answer noConfig = new Answer();
        SogouGamePlatform.getInstance().login(game, noConfig);
        await(answered(noConfig));
        assertEquals(Integer.valueOf(-1), noConfig.failCode);
    }

    /**
     * Re-inits with the right key, which must clear the logged-in state, then logs in again with
     * no screen and returns the user the kept credentials give.
     */
    private UserInfo loginAfterInit() {
        Answer again = new Answer();
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey(APP_KEY).build());
        assertFalse(SogouGamePlatform.getInstance().isLogin());
        SogouGamePlatform.getInstance().login(game, again);
        await(answered(again));
        assertNotNull(again.failMsg, again.user);
        return again.user;
    }
}
