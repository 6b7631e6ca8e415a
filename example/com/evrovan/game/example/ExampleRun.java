package com.evrovan.game.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.evrovan.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric, which stands in for the device, against the stand-in
 * server started here on this machine (port from -Dexample.port, default any free one). It stops
 * when the SDK has opened a screen for the player or answered the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port. start returns the port that is used, and the
        // URL below is built from it.
        int port = StandInServer.start(Integer.getInteger("example.port", 0), ExampleGameActivity.APP_KEY);
        // This must be set before NetworkConstants is first loaded, because its base URL reads the
        // property once, in a static initialiser.
        System.setProperty("sdk.server.url", "http://localhost:" + port + "/");
        System.out.println("stand-in server on port " + port);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Granted up front so the SDK's reads of phone state and external storage are allowed on
        // the emulated device.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // At most 1000 rounds with a 10 ms sleep each, roughly ten seconds plus whatever each idle
        // runs. idle executes the queued main-thread tasks, such as results that SdkCallback
        // posts.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Returns and consumes the next recorded Activity start, or null while the SDK has
            // opened nothing.
            Intent screen = shadowOf(app).getNextStartedActivity();
            if (screen != null) {
                System.out.println("SDK opened " + screen.getComponent().getShortClassName());
                break;
            }
            Thread.sleep(10);
        }
        StandInServer.stop();
    }
}
