/*
 * Checks that once the app's meta-data names another SDK class under OTHER_SDK, login, switch,
 * otherPay and exit are handled by that class. Before the meta-data is set otherPay fails with -4;
 * after it, StandInOtherSdk.account decides the user name each login or switch returns. Switch and
 * exit answer within the call, so no await is needed for them.
 */
package com.evrovan.game.othersdk;

import android.os.Bundle;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.callback.OnExitCallback;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.pay.PayJobTest.PayAnswer;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;
import com.evrovan.stub.othersdk.StandInOtherSdk;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherSdkJobTest extends SdkTestSupport {

    @Test
    public void aDeclaredOtherSdkTakesLoginSwitchExitAndPay() {
        // Runs before any meta-data exists and with no one logged in.
        PayAnswer undeclared = new PayAnswer();
        SogouGamePlatform.getInstance().otherPay(game, "USD", 0.15f, "金币", 6, "server1", false, undeclared);
        assertEquals(Integer.valueOf(-4), undeclared.await().code);

        Bundle metaData = new Bundle();
        metaData.putString("OTHER_SDK", StandInOtherSdk.class.getName());
        // The meta-data is written into Robolectric's package info for the app, where a manifest
        // meta-data entry would appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        StandInOtherSdk.account = "abroad1";
        final Answer login = new Answer();
        SogouGamePlatform.getInstance().login(game, login);
        await(answered(login));
        // failMsg as the message shows the reason if the login failed.
        assertEquals(login.failMsg, "abroad1", login.user.getUserName());
        assertTrue(SogouGamePlatform.getInstance().isLogin());

        StandInOtherSdk.account = "abroad2";
        final UserInfo[] switched = new UserInfo[1];
        // No await: the switch answer is asserted right after the call returns.
        SogouGamePlatform.getInstance().switchUser(game, new SwitchUserListener() {
            @Override
            public void switchSuccess(int code, UserInfo userInfo) {
                switched[0] = userInfo;
            }

            @Override
            public void switchFail(int code, String msg) {
            }
        });
        assertEquals("abroad2", switched[0].getUserName());

        PayAnswer unpaid = new PayAnswer();
        // With the other SDK declared and a user logged in, the payment now fails with -2.
        SogouGamePlatform.getInstance().otherPay(game, "USD", 0.15f, "金币", 6, "server1", false, unpaid);
        assertEquals(Integer.valueOf(-2), unpaid.await().code);

        final boolean[] exited = new boolean[1];
        SogouGamePlatform.getInstance().exit(game, new OnExitCallback() {
            @Override
            public void onCompleted() {
                exited[0] = true;
            }
        });
        assertTrue(exited[0]);
        // Exit completes without starting any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
