/*
 * Starts the SDK from a game's main screen: onCreate builds the config, hands it to the platform
 * singleton, then asks it to log the player in and prints whichever answer comes back.
 */
package com.evrovan.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;

/**
 * The example start: a game's Activity doing the host's part, and no more. It builds the config,
 * initialises the SDK, logs in and prints what the SDK answers.
 */
public class ExampleGameActivity extends Activity {
    public static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init comes before login; showLog turns on the SDK's logging for this config.
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder()
                .context(getApplicationContext())
                .gid(1001)
                .appKey(APP_KEY)
                .appName("示例游戏")
                .showLog(true)
                .build());
        // Login is asked right after init without waiting on it. The listener gets either the
        // logged-in user or an error code and message.
        SogouGamePlatform.getInstance().login(this, new LoginListener() {
            @Override
            public void loginSuccess(int code, UserInfo userInfo) {
                System.out.println("game: loginSuccess code=" + code + " user=" + userInfo);
            }

            @Override
            public void loginFail(int code, String msg) {
                System.out.println("game: loginFail code=" + code + " msg=" + msg);
            }
        });
    }
}
