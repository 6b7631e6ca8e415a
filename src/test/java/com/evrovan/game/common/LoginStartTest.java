/*
 * Drives the steps that come before any login screen: device registration, fetching and caching
 * the init config, a game the server has closed, and a missing network. The init config comes
 * through InitConfigManager, whose fail callback hands back the last stored config, and logins
 * answer through the base class's Answer. StandInServer.setConfig changes what the server serves,
 * and an init with a wrong key makes it refuse requests.
 */
package com.evrovan.game.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.bean.SDKInitConfig;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.manager.DeviceManager;
import com.evrovan.game.common.manager.InitConfigManager;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.stub.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first steps of a login: device registration, the init config, a closed game, no network. */
public class LoginStartTest extends SdkTestSupport {

    @Test
    public void deviceRegistersOnceAndTheInitConfigIsCachedStoredAndStopsAClosedGame() {
        // A config stored by an earlier run answers when the server refuses the request.
        SPUtils.getInstance().put(SPConstants.LAST_SDK_INIT_CONFIG, "{\"interval\":7,\"gameClose\":false}");
        // With the wrong key the server refuses, so the stored config has to answer.
        init("wrong-key");
        final SDKInitConfig[] stored = new SDKInitConfig[1];
        // Only the fail callback records anything, since the refused request should end there.
        InitConfigManager.getInstance().getSDKInitConfig(new InitConfigManager.SDKInitConfigCallback() {
            @Override
            public void onGetSuccess(SDKInitConfig config) {
            }

            @Override
            public void onGetFail(SDKInitConfig lastConfig) {
                stored[0] = lastConfig;
            }
        }, false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored[0] != null;
            }
        });
        assertEquals(7, stored[0].interval);
        // Back to the right key before the remaining checks, so later requests are accepted.
        init(APP_KEY);

        StandInServer.setConfig("{\"gameClose\":true}");
        // A closed game fails the login with code 1 and the closed-game message.
        Answer closed = login();
        assertEquals(Integer.valueOf(1), closed.failCode);
        assertEquals("此款游戏已经停服!", closed.failMsg);
        // Only one registration in all, although several inits and config fetches came before it;
        // seq is the first.
        assertEquals(1, StandInServer.requests("/api/v2/device/register").size());
        assertEquals("1", DeviceManager.getInstance().getSeq());
        List<Map<String, String>> configRequests = StandInServer.requests("/api/v2/sdk/initConfig");
        String deviceId = DeviceManager.getInstance().getDeviceId();
        assertFalse(deviceId.isEmpty());
        // The last config request carries the device id the manager holds, and that id is not
        // empty.
        assertEquals(deviceId, configRequests.get(configRequests.size() - 1).get("deviceId"));
        // The new config is stored, replacing the stored one with interval 7.
        assertTrue(SPUtils.getInstance().getString(SPConstants.LAST_SDK_INIT_CONFIG).contains("\"gameClose\":true"));

        // The server opens the game again; the next login answers from the config held, asking the server nothing.
        StandInServer.setConfig(null);
        Answer again = login();
        assertEquals(Integer.valueOf(1), again.failCode);
        // No new config request: the count is still what it was before this login.
        assertEquals(configRequests.size(), StandInServer.requests("/api/v2/sdk/initConfig").size());
        assertEquals(1, StandInServer.requests("/api/v2/device/register").size());
    }

    @Test
    public void withoutNetworkTheLoginShowsAToastAndDoesNotAnswer() {
        // Leaves the device with no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        // Idling lets the toast be posted; the listener is never called, so answered() stays
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查网络环境", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.answered());
    }

    /**
     * Re-inits with gid 1001 and the given key, as the base class does.
     */
    private void init(String appKey) {
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey(appKey).build());
    }

    /**
     * Logs in with a fresh listener and blocks until the SDK answers.
     */
    private Answer login() {
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        await(answered(answer));
        return answer;
    }
}
