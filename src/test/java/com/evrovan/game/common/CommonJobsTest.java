/*
 * Checks the SDK's shared jobs against StandInServer: what a second init resets and fetches, what
 * event reports and signed API requests carry, the retrying update client, and that stopTimer
 * halts both timers. Tests read what the server recorded through StandInServer.requests and
 * reports, polling with await until the record appears. awaitRequests and last wrap those lookups.
 */
package com.evrovan.game.common;


import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.constants.GameSDKConfigs;
import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.CommonServerClient;
import com.evrovan.game.common.network.CommonServerService;
import com.evrovan.game.common.network.UpdateOkhttpClientFactory;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.sdk.bean.GameBean;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.stub.StandInServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Init, event reports, signed requests, stopTimer. */
public class CommonJobsTest extends SdkTestSupport {

    @Test
    public void initSetsTheConfigFetchesTheStoredUsersAdsClearsTheLoginAndStopsDownloads() throws Exception {
        // A player logs in first, so the second init has a login to clear and a user id for the ad
        // request.
        long userId = logInNewPlayer("init").getUserId();
        // The OS picks the port; the connection is accepted into the backlog but nothing ever
        // reads or replies, so the download stays loading.
        ServerSocket silent = new ServerSocket(0); // takes the download's connection and never answers
        GameBean slow = new GameBean();
        slow.name = "slow";
        slow.wapDownloadUrl = "http://localhost:" + silent.getLocalPort() + "/game.apk";
        final DownloadTask task = DownloadManager.getInstance().addTask(slow);
        // Waits until the download is running, so the init below has a live task to stop.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.state == DownloadTask.STATE_LOADING;
            }
        });

        // Counted before the init, so the check below needs exactly one more fetch however many
        // earlier tests made.
        int adsFetched = StandInServer.requests("/api/v2/ad/startUpAd").size();
        // A different gid and developMode on, so each config value asserted below can only have
        // come from this second init.
        CpConfig config = new SogouGamePlatform.Builder().context(app).gid(1002).appKey(APP_KEY).developMode(true).build();
        SogouGamePlatform.getInstance().init(config);

        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(config, CommonModule.getInstance().getCpConfig());
        assertEquals(1002, GameSDKConfigs.GID);
        assertEquals(1002, GameSDKConfigs.sid);
        assertEquals(APP_KEY, GameSDKConfigs.APP_KEY);
        assertTrue(GameSDKConfigs.DEV_MODE);
        assertFalse(SogouGamePlatform.getInstance().isLogin());
        // The running download is put back to waiting, not dropped.
        assertEquals(DownloadTask.STATE_WAITING, task.state);
        awaitRequests("/api/v2/ad/startUpAd", adsFetched + 1);
        // The ad request still carries the earlier player's id, although the login itself has been
        // cleared.
        assertEquals(String.valueOf(userId), last("/api/v2/ad/startUpAd").get("userId"));
        silent.close();
    }

    @Test
    public void reportReachesTheServerWithTheCommonFields() {
        // The first argument is expected back as both hostid and uid; the tag lets the test pick
        // its report out of all those the server holds.
        PVManager.getInstance().sendPbRequest("42", "gnx", "xfcd_open", "click", "report-tag");
        final Map<String, String>[] report = new Map[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll scans all stored reports and keeps the last one that carries the tag.
                for (Map<String, String> r : StandInServer.reports()) {
                    report[0] = "report-tag".equals(r.get("tag")) ? r : report[0];
                }
                return report[0] != null;
            }
        });
        // Flat key/value pairs: the even index is the field, which also serves as the assertion
        // message, and the odd index is its value; gid and appid 1001 come from the init in
        // SdkTestSupport.
        String[] expected = {"hostid", "42", "uid", "42", "pcode", "gnx", "module", "xfcd_open", "op", "click",
                "gid", "1001", "appid", "1001", "productid", "mobilewan_sdk", "source", "0"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], report[0].get(expected[i]));
        }
        assertNotNull(report[0].get("sign"));
    }

    @Test
    public void requestsCarryTheCommonFieldsAndTheSignAndAWrongSignIsRefused() throws Exception {
        CommonServerService service = CommonServerClient.getCommonServerService();
        // Both calls run synchronously on the test thread, and code 0 in the body is the server's
        // success.
        assertEquals(0, service.getSDKInitConfig().execute().body().getCode());
        assertEquals(0, service.registerDevice("udid1").execute().body().getCode());
        for (String path : new String[]{"/api/v2/sdk/initConfig", "/api/v2/device/register"}) {
            Map<String, String> sent = last(path);
            // Each path's last recorded request must carry the same common fields.
            assertEquals("17", sent.get("sdkVersion"));
            assertEquals("1001", sent.get("gid"));
            assertEquals("0", sent.get("source"));
            assertTrue(sent.containsKey("deviceId"));
        }

        // The service object taken above then gets 401, so the new key reaches requests made
        // through a client created before the re-init.
        SogouGamePlatform.getInstance().init(new SogouGamePlatform.Builder().context(app).gid(1001).appKey("wrong-key").build());
        assertEquals(401, service.getSDKInitConfig().execute().body().getCode());

        // the retrying client closes a refused answer before it asks again
        MockWebServer busy = new MockWebServer();
        // The first answer fails with 503 and the second succeeds, so two recorded requests mean
        // exactly one retry.
        busy.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        busy.enqueue(new MockResponse().setBody("ok"));
        Response retried = UpdateOkhttpClientFactory.createOkHttpClient(null).newCall(new Request.Builder().url(busy.url("/")).build()).execute();
        assertEquals("ok", retried.body().string());
        assertEquals(2, busy.getRequestCount());
        busy.shutdown();
    }

    @Test
    public void stopTimerCancelsThePlayTimerAndTheRealNameCheck() throws Exception {
        // SPUtils keeps the played time with the user id as its key.
        final String userId = String.valueOf(logInNewPlayer("timer").getUserId());
        final SogouGamePlatform sdk = SogouGamePlatform.getInstance();
        // The float menu starts the timers; the wait holds until lxtimer exists and some play time
        // has been stored.
        sdk.createFloatMenu(game, null, false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.lxtimer != null && SPUtils.getInstance().getLong(userId) > 0;
            }
        });
        // Kept so the same Timer object can be probed after stopTimer.
        Timer check = sdk.lxtimer;

        sdk.stopTimer();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Read after stopping and idling, then compared after 1.5 s: a tick still running would
        // raise the stored time.
        long played = SPUtils.getInstance().getLong(userId);
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(played, SPUtils.getInstance().getLong(userId));
        try {
            // Timer.schedule on a cancelled Timer throws IllegalStateException, which is how the
            // cancellation is seen.
            check.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the real-name check timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no more tasks
        }

        // a menu made while no one is logged in: its timer ticks without a user
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions from any thread, since a timer crash happens off the test thread and
        // would not fail the test by itself; the copy-on-write list takes adds from those threads.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        sdk.logout(game);
        sdk.createFloatMenu(game, null, false);
        Thread.sleep(1500);
        sdk.stopTimer();
        // Restored before the assertion, so a failure cannot leave the handler installed for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Compared with an empty list, so a failure prints the exceptions that were caught.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /**
     * Waits until at least count requests to path have been recorded.
     */
    private static void awaitRequests(final String path, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.requests(path).size() >= count;
            }
        });
    }

    /**
     * Newest recorded request to path; the list must not be empty.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> sent = StandInServer.requests(path);
        return sent.get(sent.size() - 1);
    }
}
