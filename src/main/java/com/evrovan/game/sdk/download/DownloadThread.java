/*
 * Worker thread that takes tasks one at a time from the DownloadManager singleton and downloads
 * each game's file over HTTP. It resumes at task.endPostion through a Range header and writes into
 * task.path with a RandomAccessFile. run loops until no task is waiting or isStop is set, and next
 * lets the current download break off so the loop takes another task. Progress, completion,
 * failure and retries go back to the manager; the two volatile flags are the only state shared
 * with other threads.
 */
package com.evrovan.game.sdk.download;

import android.text.TextUtils;

import com.evrovan.game.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

    private static final String TAG = DownloadThread.class.getSimpleName();
    /**
     * Set by stopThread when the queue is empty and checked before every read. Because it is
     * public, other threads can set it too.
     */
    public volatile boolean isStop = false;
    /**
     * Reset at the start of each task and checked after each buffer is written.
     */
    public volatile boolean isNext = false;
    private DownloadTask task;
    private final DownloadManager instance = DownloadManager.getInstance();
    private URL url;
    private String httpsDownloadUrl;

    @Override
    public void run() {
        // The thread does not wait for work: an empty queue ends it.
        while (!isStop) {
            isNext = false;
            task = instance.getWaitTask();
            if (task != null) {
                downloading();
            } else {
                stopThread();
            }
        }
    }

    private void downloading() {
        // A task without a game bean is skipped, and the loop asks for the next one.
        if (task.mGameBean != null) {
            String downloadUrl = task.mGameBean.wapDownloadUrl;
            HttpURLConnection conn = null;
            RandomAccessFile accessFile = null;
            try {
                if (downloadUrl.startsWith("/")) {
                    httpsDownloadUrl = "https:" + downloadUrl;
                    url = new URL(httpsDownloadUrl);
                } else {
                    url = new URL(downloadUrl);
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                conn.setInstanceFollowRedirects(true);
                // Asks for the bytes after the saved offset; an offset of 4096 sends
                // "bytes=4096-".
                conn.setRequestProperty("Range", "bytes=" + task.endPostion + "-");
                // Reading a header sends the request, so the ETag is checked before any byte is
                // written.
                String etag = conn.getHeaderField("ETag");
                if (!checkETag(etag, task)) {
                    return;
                }
                InputStream is = conn.getInputStream();
                // With a range response the content length is the number of remaining bytes. An
                // offset of 4096 plus 10000 remaining gives a max of 14096.
                long max = task.endPostion + conn.getContentLength();
                //开始写入时的位置
                accessFile = new RandomAccessFile(task.path, "rws");
                //跳转到需要写入的位置去
                accessFile.seek(task.endPostion);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[2048];
                //接收长度
                int len = 0;
                //间隔计数
                int count = 0;
                double startTime = System.currentTimeMillis();
                double endTime;
                double speed = 0.0;
                while (!isStop && (len = bis.read(buffer)) != -1) {
                    //apk正在下载
                    accessFile.write(buffer, 0, len);
                    task.endPostion += len;
                    count++;
                    // Progress is reported every 100 buffers and once more when endPostion reaches
                    // max.
                    if (count % 100 == 0 || task.endPostion == max) {
                        endTime = System.currentTimeMillis();
                        // Speed is derived from 100 times the last read length in kB, divided by
                        // the elapsed seconds. For example, 2048 bytes and 0.5 s gives 204.8 /
                        // 0.5, reported as "409 kb/s".
                        speed = ((double) (len * 100) / 1000) / ((endTime - startTime) / 1000);
                        setProgress(task.endPostion, max, (int) speed + " kb/s");
                        startTime = System.currentTimeMillis();
                    }
                    //是否跳到下一个任务
                    if (isNext) {
                        break;
                    }
                }
                //apk下载完成
                if (len == -1) {
                    instance.completed(task);
                }
                accessFile.close();
                bis.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The first IO failure deletes the partial file and queues the game again from
                // zero. The second failure, with retryCount at 2, reports the task as failed.
                task.endPostion = 0;
                task.retryCount++;
                if (task.retryCount > 1) {
                    instance.failed(task);
                } else {
                    FileUtils.deleteFile(task.path);
                    instance.addTask(task.mGameBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception fails the task at once, with no retry.
                task.endPostion = 0;
                instance.failed(task);
            } finally {
                // Closes the file again here so it is released on the error and early-return paths
                // as well.
                FileUtils.closeQuietly(accessFile);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * The current download stops after its current buffer, and its offset stays in the task.
     */
    public void next() {
        isNext = true;
    }

    private void stopThread() {
        // Only the flag ends the run loop, which exits when this iteration finishes.
        isStop = true;
        interrupt();
    }

    /**
     * @return false when the source file changed: the game is queued again from the start, and
     * this download must not write its bytes at the old offset
     */
    private boolean checkETag(String etag, DownloadTask task) {
        //etag校验
        if (!TextUtils.isEmpty(etag)) {
            if (!TextUtils.isEmpty(task.etag) && !TextUtils.equals(etag, task.etag)) {
                //源文件发生变化，要重新下载整个文件
                FileUtils.deleteFile(task.path);
                instance.remove(task.mGameBean);
                instance.addTask(task.mGameBean);
                return false;
            } else if (TextUtils.isEmpty(task.etag)) {
                task.etag = etag;
            }
        }
        return true;
    }

    private void setProgress(long value, long max, String speed) {
        // Percentage as a float: 5000 of 10000 gives 50.0.
        task.progress = value * 100f / max;
        task.speed = speed;
        instance.progress(task);
    }
}
