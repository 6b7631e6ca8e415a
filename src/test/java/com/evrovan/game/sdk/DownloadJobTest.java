/*
 * Exercises DownloadManager and FileDownload over real HTTP: the shared test server serves the
 * queue test, and a MockWebServer owned by each test instance serves the resume, https and retry
 * cases. A test adds a task, awaitFile polls until the file on disk holds exactly the expected
 * bytes, and server.takeRequest then checks each recorded request in arrival order for its Range
 * header or method. startThenStop and partial set up the interrupted-and-resumed download that the
 * resume test needs.
 */
package com.evrovan.game.sdk;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.bean.VersionBean;
import com.evrovan.game.sdk.bean.GameBean;
import com.evrovan.game.sdk.download.DownloadManager;
import com.evrovan.game.sdk.download.DownloadTask;
import com.evrovan.game.sdk.manager.FileDownload;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** FileProvider keeps the first test's files folder in a static, so only the first test opens the installer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadJobTest extends SdkTestSupport {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and its own
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Test
    public void gamesDownloadOneAfterTheOtherAndOpenTheInstaller() throws Exception {
        // Lets the installer start be captured, so installerIntent can read it.
        installPackageInstaller();
        String base = System.getProperty("sdk.server.url") + "stub/";
        DownloadTask first = DownloadManager.getInstance().addTask(game("first", base + "game.apk"));
        DownloadTask second = DownloadManager.getInstance().addTask(game("second", base + "app.apk"));
        // Only one download runs at a time, so the second task waits while the first is loading.
        assertEquals(DownloadTask.STATE_WAITING, second.state);
        // Robolectric hands back the most recent start first
        assertTrue(installerIntent().getData().getPath().endsWith("/second.apk"));
        assertTrue(installerIntent().getData().getPath().endsWith("/first.apk"));
        // Each file must match, byte for byte, a direct fetch of the same address.
        assertArrayEquals(fetch(base + "game.apk"), Files.readAllBytes(new File(first.path).toPath()));
        assertArrayEquals(fetch(base + "app.apk"), Files.readAllBytes(new File(second.path).toPath()));
    }

    @Test
    public void stoppedDownloadResumesWithRangeAndAChangedETagStartsOver() throws Exception {
        // Two bodies of the same length with different seeds, so the changed file can be told
        // apart from the old one.
        byte[] v1 = bytes(6000, 1), v2 = bytes(6000, 2);
        GameBean game = game("resumed", server.url("/resumed.apk").toString());
        // done is the byte count already on disk, which is where the resume must start.
        int done = startThenStop(game, v1);
        // A 206 with the same ETag carrying the rest of v1 from offset done, so the client appends
        // it to the part already written.
        server.enqueue(partial(v1, done, "\"v1\""));
        final DownloadTask task = DownloadManager.getInstance().addTask(game);
        awaitFile(task.path, v1);
        // startThenStop already took the first request, so this is the resuming one; for example,
        // 2048 bytes written gives "bytes=2048-".
        assertEquals("bytes=" + done + "-", server.takeRequest().getHeader("Range"));

        // A new name gives a separate file for the changed-ETag case.
        game = game("changed", server.url("/changed.apk").toString());
        done = startThenStop(game, v1);
        // the changed file comes whole: none of it may land at the old offset
        MockResponse whole = new MockResponse().setHeader("ETag", "\"v2\"").setBody(new Buffer().write(v2));
        // The same response is queued twice: it answers the ranged request with a new ETag, then
        // answers the restart from zero.
        server.enqueue(whole);
        server.enqueue(whole);
        awaitFile(DownloadManager.getInstance().addTask(game).path, v2);
        assertEquals("bytes=" + done + "-", server.takeRequest().getHeader("Range"));
        // After the ETag mismatch the client must request again from offset 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
    }

    /** A game download and an update download from an https address are fetched with GET. */
    @Test
    public void httpsAddressesAreFetchedWithGet() throws Exception {
        // A self-signed certificate for the server's host name, also added as trusted, so the TLS
        // handshake succeeds.
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName(server.getHostName()).build();
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(localhost)
                .addTrustedCertificate(localhost.certificate()).build();
        // The false argument turns off proxy tunnelling, so the server answers requests directly.
        server.useHttps(tls.sslSocketFactory(), false);
        // Sets the process-wide default, so the SDK's own https connections trust this
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.sslSocketFactory());
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes(3000, 4))));
        awaitFile(DownloadManager.getInstance().addTask(game("secure", server.url("/s.apk").toString())).path, bytes(3000, 4));
        assertEquals("GET", server.takeRequest().getMethod());

        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes(3000, 5))));
        VersionBean update = new VersionBean();
        update.versionName = "2.0";
        update.downloadUrl = server.url("/u.apk").toString();
        final boolean[] done = new boolean[1];
        // Only success is recorded; on failure done stays false and the await below never sees it.
        new FileDownload(update, new FileDownload.FileDownloadListener() {
            @Override
            public void setDialogProgress(int progress) {
            }

            @Override
            public void onDownloadSuccess() {
                done[0] = true;
            }

            @Override
            public void onDownloadFail() {
            }
        }).start();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // The update is saved in the download folder under its versionName plus ".apk", here
        // "2.0.apk".
        awaitFile(GameUtils.getDownLoadDir() + "2.0.apk", bytes(3000, 5));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void retriesAFailedDownloadOnceThenReportsItFailed() throws Exception {
        // One 500 followed by a good body: the file arriving shows the first failure was retried.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes(3000, 3))));
        awaitFile(DownloadManager.getInstance().addTask(game("retried", server.url("/a.apk").toString())).path, bytes(3000, 3));

        // Two 500s in a row use up the single retry, so the task ends as failed.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        final DownloadTask failed = DownloadManager.getInstance().addTask(game("failed", server.url("/b.apk").toString()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.state == DownloadTask.STATE_FAILED;
            }
        });
        // Four requests: two for the retried game and two for the failed one, so there is never a
        // third attempt.
        assertEquals(4, server.getRequestCount());
    }

    /** Starts a slow download of the body and stops it part way; answers the bytes written. */
    private int startThenStop(GameBean game, byte[] body) throws Exception {
        // Throttled to 1024 bytes every 200 ms, so 6000 bytes take about 1.2 s, leaving time to
        // stop part way.
        server.enqueue(new MockResponse().setHeader("ETag", "\"v1\"").setBody(new Buffer().write(body))
                .throttleBody(1024, 200, TimeUnit.MILLISECONDS));
        final File file = new File(DownloadManager.getInstance().addTask(game).path);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.length() > 0;
            }
        });
        // Stops as soon as any bytes have reached the file.
        DownloadManager.getInstance().stopLoadingTask();
        // Gives the download thread time to end before the file length is read.
        Thread.sleep(500);
        // The first attempt at a new file always starts from offset 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertTrue(file.length() < body.length);
        // The length on disk becomes the offset that the resumed request must ask for.
        return (int) file.length();
    }

    private static MockResponse partial(byte[] body, int from, String etag) {
        // A 206 whose body is the slice of body from offset from to the end.
        return new MockResponse().setResponseCode(206).setHeader("ETag", etag)
                .setBody(new Buffer().write(Arrays.copyOfRange(body, from, body.length)));
    }

    private static void awaitFile(String path, final byte[] content) {
        final File file = new File(path);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Checks the full content, not only existence, so a partly written file keeps the
                // poll going.
                return file.exists() && Arrays.equals(content, Files.readAllBytes(file.toPath()));
            }
        });
    }

    private static GameBean game(String name, String url) {
        GameBean game = new GameBean();
        game.name = name;
        game.wapDownloadUrl = url;
        return game;
    }

    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // For example, seed 3 and i 2 give 9; the byte cast wraps values above 255.
            b[i] = (byte) (i * seed + seed);
        }
        return b;
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
