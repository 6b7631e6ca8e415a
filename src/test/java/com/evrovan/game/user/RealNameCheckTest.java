/*
 * Covers the anti-addiction check around a one-click login. While no policy is set, none of the
 * started activities may be the real-name dialog. The played seconds the float menu keeps under
 * the user id must then be sent as minutes, and the dialog the server asks for must open. The
 * periodic timer is stopped and its private check is run by reflection, so the result does not
 * depend on timing; a last call after logout must send nothing.
 */
package com.evrovan.game.user;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class RealNameCheckTest extends SdkTestSupport {

    /**
     * Type 0 after login: no dialog. Then the float menu counts the played seconds, and the periodic check
     * sends them as minutes and shows the dialog the server asks for.
     */
    @Test
    public void typeZeroLogsInWithoutDialogThenPeriodicCheckSendsMinutesAndShowsTheDialog() throws Exception {
        // A ready SIM plus oneKeyLogin in the config lets the login take the one-click path, which
        // StandInServer answers with a new account of type 6 that is not authed.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        StandInServer.setConfig("{\"oneKeyLogin\":true}");
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        await(answered(answer));
        assertNotNull(answer.failMsg, answer.user);
        // Drains every activity started so far; cloudControl answered type 0 because no policy was
        // set, so none of them may be the dialog.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertNotEquals(RealNameActivity.class.getName(), i.getComponent().getClassName());
        }

        final String key = String.valueOf(answer.user.getUserId());
        // Starting at 598 seconds, the counter only has to advance two more before the wait below
        // ends.
        SPUtils.getInstance().put(key, 598L);
        SogouGamePlatform.getInstance().createFloatMenu(game, null, false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SPUtils.getInstance().getLong(key) >= 600;
            }
        });
        // Stops the timer so only the reflective call below sends a check and the request count
        // stays predictable.
        SogouGamePlatform.getInstance().stopTimer();
        StandInServer.setRealNamePolicy(3, 1, "防沉迷提醒", "今日游戏时间已到");
        // the timer runs this every few minutes; the test runs it once at once
        Method check = SogouGamePlatform.class.getDeclaredMethod("getRealName", Context.class);
        check.setAccessible(true);
        check.invoke(SogouGamePlatform.getInstance(), game);
        RealNameActivity dialog = started(RealNameActivity.class);
        assertEquals("防沉迷提醒", ((TextView) view(dialog, "sogou_game_sdk_tv_title")).getText().toString());
        List<Map<String, String>> sent = StandInServer.requests("/api/v2/payment/cloudControl");
        // 600 counted seconds sent as minutes gives 10.
        assertEquals("10", sent.get(sent.size() - 1).get("timeLength"));

        // a check that fires after logout asks nothing
        SogouGamePlatform.getInstance().logout(game);
        check.invoke(SogouGamePlatform.getInstance(), game);
        // sent is a copy taken before logout, so equal sizes mean the check after logout made no
        // request.
        assertEquals(sent.size(), StandInServer.requests("/api/v2/payment/cloudControl").size());
    }
}
