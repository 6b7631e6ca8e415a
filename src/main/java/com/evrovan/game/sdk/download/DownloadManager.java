/*
 * Singleton queue of game downloads shared by callers and a single worker DownloadThread. addTask
 * adds a task, or requeues an existing one, as waiting and starts a thread if none is set. The
 * thread pulls tasks with getWaitTask and reports back through progress, completed and failed.
 * getWaitTask clears mThread once nothing is waiting. stopLoadingTask detaches the current thread
 * and turns loading tasks back to waiting, so the next addTask starts a fresh thread for them.
 * Queue changes run under the manager's lock; completed opens the system installer outside it.
 */
package com.evrovan.game.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.common.utils.Logger;
import com.evrovan.game.sdk.bean.GameBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏下载队列：一次只有一个DownloadThread依次下载等待中的任务
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Holds only waiting and loading tasks; completed and failed ones are removed, so the same
     * game can later be added as a new task.
     */
    private final List<DownloadTask> mTasks = new ArrayList<>();
    /**
     * The one thread allowed to take tasks, compared by identity in getWaitTask. It is null when
     * idle or after stopLoadingTask.
     */
    private DownloadThread mThread;

    private DownloadManager() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, with class-init locking.
     */
    private static class DownloadManagerHolder {
        private final static DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.INSTANCE;
    }

    /**
     * 游戏已在队列中时重新置为等待（下载线程重试时也走这里），否则新建任务排队
     */
    public synchronized DownloadTask addTask(GameBean game) {
        DownloadTask task = findTask(game);
        if (task == null) {
            task = new DownloadTask(game);
            mTasks.add(task);
        }
        // Re-adding a game that is loading also sets it back to waiting, so getWaitTask can hand
        // it out again.
        task.state = DownloadTask.STATE_WAITING;
        // 下载线程重试时只把任务留作等待：运行中的线程自己领取，被stopLoadingTask停掉的不再开新线程
        if (mThread == null && !(Thread.currentThread() instanceof DownloadThread)) {
            mThread = new DownloadThread();
            mThread.start();
        }
        return task;
    }

    /**
     * Only drops the task from the queue; a thread already downloading it keeps its own reference.
     */
    public synchronized void remove(GameBean game) {
        DownloadTask task = findTask(game);
        if (task != null) {
            mTasks.remove(task);
        }
    }

    /**
     * 下一个等待中的任务；没有时下载线程随之结束
     */
    public synchronized DownloadTask getWaitTask() {
        // 已被stopLoadingTask停掉的线程不再领取任务
        if (Thread.currentThread() != mThread) {
            return null;
        }
        // Takes tasks in insertion order and marks the chosen one loading inside the lock, so one
        // task is never handed out twice.
        for (DownloadTask task : mTasks) {
            if (task.state == DownloadTask.STATE_WAITING) {
                task.state = DownloadTask.STATE_LOADING;
                return task;
            }
        }
        // Cleared under the same lock as addTask. An addTask arriving after this starts a new
        // thread; one that arrived before was already found by the loop.
        mThread = null;
        return null;
    }

    /**
     * Not synchronized: it only reads volatile fields to log them.
     */
    public void progress(DownloadTask task) {
        Logger.d(TAG, task.path + " progress:" + task.progress + " speed:" + task.speed);
    }

    public void completed(DownloadTask task) {
        // State change and removal happen under the lock; install runs afterwards so the lock is
        // not held while the installer starts.
        synchronized (this) {
            task.state = DownloadTask.STATE_COMPLETED;
            mTasks.remove(task);
        }
        Logger.d(TAG, task.path + " completed");
        install(task.path);
    }

    /**
     * A failed task leaves the queue; adding the same game later builds a new DownloadTask.
     */
    public synchronized void failed(DownloadTask task) {
        task.state = DownloadTask.STATE_FAILED;
        mTasks.remove(task);
        Logger.d(TAG, task.path + " failed");
    }

    /**
     * 停止正在下载的线程，任务保留为等待状态，下次addTask时断点续传
     */
    public synchronized void stopLoadingTask() {
        if (mThread != null) {
            // isStop and interrupt let the old thread notice the stop. Nulling mThread makes
            // getWaitTask refuse it any further tasks even if it keeps running.
            mThread.isStop = true;
            mThread.interrupt();
            mThread = null;
        }
        // No thread is started here; these tasks resume on the next addTask call.
        for (DownloadTask task : mTasks) {
            if (task.state == DownloadTask.STATE_LOADING) {
                task.state = DownloadTask.STATE_WAITING;
            }
        }
    }

    private DownloadTask findTask(GameBean game) {
        for (DownloadTask task : mTasks) {
            // Matches by reference, not by name or URL, so callers must pass the same GameBean
            // object to find an existing task.
            if (task.mGameBean == game) {
                return task;
            }
        }
        return null;
    }

    /**
     * 打开安装界面，与VersionUtil一样经FileProvider交出apk
     */
    private void install(String path) {
        Context context = CommonModule.getInstance().getApplicationContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apkFile = new File(path);
            // From Android N, a file Uri passed to another app throws, so a FileProvider content
            // Uri with a read grant is used; older versions get the file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileProvider" and must match the
                // provider declared in the manifest.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts only when some activity handles the apk, avoiding ActivityNotFoundException;
            // any other exception is printed and the install is skipped.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
