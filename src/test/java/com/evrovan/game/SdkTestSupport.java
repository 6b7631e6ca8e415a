package com.evrovan.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.UserInfo;
import com.evrovan.stub.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once for the test JVM, points the SDK at it and does the host's part
 * as a game does: a plain game Activity, permissions granted, then init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected static final String APP_KEY = "test-app-key";
    private static int port;

    protected Application app;
    protected Activity game;

    @Before
    public void startSdk() throws Exception {
        if (port == 0) {
            port = StandInServer.start(0, APP_KEY);
            System.setProperty("sdk.server.url", "http://localhost:" + port + "/");
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001)
                .appKey(APP_KEY).appName("测试游戏").build());
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the SDK to start an activity of the given class and builds it as Android would. */
    protected <T extends Activity> T started(final Class<T> cls) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
                found[0] = intent;
                return intent != null;
            }
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A LoginListener that keeps what the SDK answered. */
    public static class Answer implements LoginListener {
        public volatile UserInfo user;
        public volatile Integer failCode;
        public volatile String failMsg;

        @Override
        public void loginSuccess(int code, UserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void loginFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
        }

        public boolean answered() {
            return user != null || failCode != null;
        }
    }
}
