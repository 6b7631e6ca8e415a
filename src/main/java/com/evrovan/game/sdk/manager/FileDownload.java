/*
 * Downloads an update APK on its own thread into GameUtils.getDownLoadDir() as versionName +
 * ".apk", reporting percentage progress and then success or failure through FileDownloadListener.
 * run repeats downloading() until isStop is set; stopThread sets it both when the stream ends and
 * when any exception is caught, so a normal run makes a single pass. All listener calls happen on
 * this worker thread. Setting the public isStop from outside stops the read loop without a success
 * or failure callback.
 */
package com.evrovan.game.sdk.manager;

import com.evrovan.game.common.utils.FileUtils;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.sdk.bean.VersionBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description 下载更新
 */

public class FileDownload extends Thread {
    public boolean isStop = false;
    private VersionBean versionBean;
    private FileDownloadListener listener;
    private String httpsDownloadUrl;
    private String path;
    private URL url;

    public FileDownload(VersionBean versionBean, FileDownloadListener listener) {
        this.versionBean = versionBean;
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!isStop) {
            downloading();
        }
    }

    private void downloading() {
        if (versionBean == null) {
            return;
        }
        path = GameUtils.getDownLoadDir();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // path is rebuilt from the directory on every pass; the same directory + versionName +
        // ".apk" form is what the caller reopens after success.
        path = path + versionBean.versionName + ".apk";
        HttpURLConnection connection = null;
        RandomAccessFile accessFile = null;
        try {
            String fileName = versionBean.versionName + ".apk";
            // new File(name).getName() drops any directory part, so a name such as "../x.apk"
            // yields "x.apk", fails this check and ends in onDownloadFail through the catch block.
            if (!fileName.equals(new File(fileName).getName())) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
            if (versionBean.downloadUrl.startsWith("/")) {
                httpsDownloadUrl = "https:" + versionBean.downloadUrl;
                url = new URL(httpsDownloadUrl);
            } else {
                url = new URL(versionBean.downloadUrl);
            }
            // 获取联网对象
            connection = (HttpURLConnection) url.openConnection();
            // 联网方式 GET，https 也一样
            connection.setRequestMethod("GET");
            // 设置延时
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            // 设置软件获得数据
            InputStream is = connection.getInputStream();
            // 获取APK文件大小
            long max = connection.getContentLength();
            // Mode "rws" writes content and metadata to storage synchronously on each write;
            // seek(0) makes every pass write from the start of the file.
            accessFile = new RandomAccessFile(path, "rws");
            // 从文件开头写入
            accessFile.seek(0);
            // 缓冲流
            BufferedInputStream bis = new BufferedInputStream(is);
            // 读写数据
            int len = 0;
            byte[] buffer = new byte[2048];
            int count = 0;
            // 获取下载的字节数
            long endPostion = 0;
            while (!isStop && (len = bis.read(buffer)) != -1) {
                accessFile.write(buffer, 0, len);
                endPostion += len;
                count++;
                // Reports every 100 reads of up to 2048 bytes, plus once when the byte count
                // equals the announced length, to limit listener calls.
                if (count % 100 == 0 || endPostion == max) {
                    setProgress(endPostion, max);
                }
            }
            // len is -1 only when the stream really ended; leaving the loop through isStop keeps
            // the last positive count and skips onDownloadSuccess.
            if (len == -1) {
                stopThread();
                listener.onDownloadSuccess();
            }
            // 关闭流
            accessFile.close();
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            stopThread();
            listener.onDownloadFail();
        } finally {
            // disconnect也关闭输入流；文件在出错时也要关闭
            FileUtils.closeQuietly(accessFile);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 停止线程
     */
    private void stopThread() {
        isStop = true;
        // Called from within run, so interrupt only sets this thread's own interrupt flag; the
        // loop exit relies on isStop.
        this.interrupt();
    }

    /**
     * 下载进度
     */
    private void setProgress(long position, long max) {
        // 服务器不给长度（-1）时无法计算进度
        if (max <= 0) {
            return;
        }
        // The product is computed in long, so large files do not overflow. Example: 1,048,576 of
        // 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25.
        int progress = (int) (position * 100 / max);
        listener.setDialogProgress(progress);

    }

    public interface FileDownloadListener {
        void setDialogProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFail();
    }
}
