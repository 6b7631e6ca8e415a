/*
 * Base for the SDK's Robolectric tests: every test starts from a fresh SDK init against
 * StandInServer, then drives the SDK through the helpers here. await is the one waiting loop, and
 * started, installerIntent, answered and logInNewPlayer all poll through it, running queued
 * main-looper work between checks. Screens the SDK launches are found among the application's
 * started-activity intents, rebuilt with Robolectric and then driven by resource-id name through
 * view, type and click. logInNewPlayer chains these into a full register flow and returns the user
 * the SDK answered with.
 */
package com.evrovan.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.evrovan.game.common.callback.LoginListener;
import com.evrovan.game.common.callback.SwitchUserListener;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.download.DownloadThread;
import com.evrovan.game.sdk.manager.FileDownload;
import com.evrovan.game.user.UserInfo;
import com.evrovan.stub.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once for the test JVM, points the SDK at it and does the host's part
 * as a game does: a plain game Activity, permissions granted, then init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * The same key goes to StandInServer and to every init, so a test that re-inits with another
     * key gets its requests refused.
     */
    protected static final String APP_KEY = "test-app-key";
    /**
     * Static, so it outlives test instances: zero means StandInServer has not been started in this
     * JVM yet, and any other value is the port every later test reuses.
     */
    private static int port;

    protected Application app;
    protected Activity game;

    @Before
    public void startSdk() throws Exception {
        if (port == 0) {
            port = StandInServer.start(0, APP_KEY);
            // Set before the first init below, so the SDK's requests reach the local server from
            // the first test on.
            System.setProperty("sdk.server.url", "http://localhost:" + port + "/");
        }
        app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID, which every report carries; Robolectric's has none until given one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Granted before init, so any permission check during init and afterwards already passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so game is a resumed Activity the SDK can launch
        // its screens from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Re-run before each test, so every test starts from gid 1001 and APP_KEY even after an
        // earlier test re-initialised with other values; the gid and appid 1001 that tests assert
        // come from here.
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001)
                .appKey(APP_KEY).appName("测试游戏").build());
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) {
        // The deadline is wall-clock time; idling the looper and the 10 ms sleep between checks
        // give background threads time to post their answers.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // A timeout throws AssertionError, which is an Error and so is not caught below;
                // only exceptions thrown by the condition itself are wrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** True once the SDK has answered the listener. */
    protected static Callable<Boolean> answered(final Answer answer) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.answered();
            }
        };
    }

    /** Waits for the SDK to start an activity of the given class and builds it as Android would. */
    protected <T extends Activity> T started(final Class<T> cls) {
        return startedController(cls).get();
    }

    /** As started, keeping the controller, to pause and resume the screen. */
    protected <T extends Activity> ActivityController<T> startedController(final Class<T> cls) {
        // A one-element array lets the anonymous Callable hand the intent out.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                // Intents for other classes are consumed and dropped, so a test that wants two
                // screens must ask for them in the order they are started.
                while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()))) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
                found[0] = intent;
                return intent != null;
            }
        });
        // setup() takes the screen through create, start and resume with the SDK's own intent, as
        // the system would on launch.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    protected static View view(Activity activity, String id) {
        // The id is looked up by its resource name at run time, in the activity's own package.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // The main looper is idled after the click, so work the click posts has run before the
        // test's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new account on the login screen. */
    protected static void register(Activity loginScreen, String name) {
        // Opens the register form, fills it in with a fixed password and submits it.
        click(loginScreen, "login_register");
        type(loginScreen, "register_account", name);
        type(loginScreen, "register_password", "secret1");
        click(loginScreen, "register_btn");
    }

    /**
     * Logs a new account in as a player does: login, then register it on the login screen. A player
     * an earlier test of the class left stored logs in by itself; then the new account comes by
     * switching account.
     */
    protected UserInfo logInNewPlayer(String name) {
        // One Answer serves both the login and a possible switch, since it implements both
        // listeners.
        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either the SDK answered at once from a stored player, or it opened a screen; the
                // started activity is only peeked, so started() below still finds it.
                return answer.answered() || shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        if (answer.answered()) {
            // Clearing user keeps the later await from returning on the stored player's login
            // instead of the switch's answer.
            answer.user = null;
            SogouGamePlatform.getInstance().switchUser(game, answer);
        }
        // Both paths end on the normal login screen, where the new account is registered.
        register(started(com.evrovan.game.user.ui.normal.SogouNormalLoginActivity.class), name);
        await(answered(answer));
        // failMsg is the assertion message, so a refused registration shows the reason the SDK
        // gave.
        assertTrue(answer.failMsg, answer.user != null);
        return answer.user;
    }

    /** A package installer on the device, opening what the SDK downloads. */
    protected void installPackageInstaller() throws Exception {
        // Registers an activity that resolves VIEW intents for the package-archive MIME type, so
        // the SDK's install intent has somewhere to go.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /**
     * Waits for the next installer intent the SDK starts. The download threads start it themselves,
     * and Robolectric's list of started activities is not thread-safe, so they are let end first.
     */
    protected Intent installerIntent() throws InterruptedException {
        // Each download thread gets up to 10 s to end; join returns at once for a thread that has
        // already finished.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownloadThread || thread instanceof FileDownload) {
                thread.join(10000);
            }
        }
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains started intents until a VIEW one turns up and discards the others; once
                // one is found the loop stops, so later intents stay queued.
                while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                    found[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
                }
                return found[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        return found[0];
    }

    /** A LoginListener and SwitchUserListener that keeps what the SDK answered. */
    public static class Answer implements LoginListener, SwitchUserListener {
        /**
         * volatile because the SDK may call back on a thread other than the one polling
         * answered().
         */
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

        @Override
        public void switchSuccess(int code, UserInfo userInfo) {
            // Switch results land in the same fields as login results, so one await covers both.
            loginSuccess(code, userInfo);
        }

        @Override
        public void switchFail(int code, String msg) {
            loginFail(code, msg);
        }

        public boolean answered() {
            // Either a success or a failure counts; fields set by an earlier call stay set until
            // the test clears them.
            return user != null || failCode != null;
        }
    }
}
