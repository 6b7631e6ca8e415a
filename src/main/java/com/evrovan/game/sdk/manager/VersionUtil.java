/*
 * Checks the server for a newer app version and, when one is required, offers, downloads and
 * installs it. getVersionInfo reads the version code on a new thread, posts the request through
 * SoHandler, and reports to VersionListener: UPDATE_SUCCESS means carry on and is also sent for
 * network failures, bad responses and declined updates; UPDATE_ERROR is sent when the storage
 * directory check fails or the download fails. Accepting the dialog leads to updateVersion, which
 * requests storage permissions, runs FileDownload behind a progress dialog and starts the package
 * installer. The context, listener, version data and progress dialog live in static fields that
 * the callbacks read, so a second check overwrites them, and the context must be an Activity for
 * the permission request.
 */
package com.evrovan.game.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evrovan.game.common.manager.PVManager;
import com.evrovan.game.common.network.JsonDataBaseResponse;
import com.evrovan.game.common.network.SdkCallback;
import com.evrovan.game.common.utils.CommonUtil;
import com.evrovan.game.common.utils.FileUtils;
import com.evrovan.game.common.utils.GameUtils;
import com.evrovan.game.common.utils.SoHandler;
import com.evrovan.game.common.utils.ToastUtil;
import com.evrovan.game.sdk.bean.VersionBean;
import com.evrovan.game.sdk.network.GameSDKServerClient;
import com.evrovan.game.sdk.rxpermission.RxPermissions;
import com.evrovan.game.user.UserManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 检查版本更新信息的工具类
 */

public class VersionUtil {
    public static final int UPDATE_SUCCESS = 1003;//无需更新
    public static final int UPDATE_ERROR = 1004;//更新出错
    /**
     * Replaced by every non-null response, even one with a non-zero code, and read later by
     * updateVersion and the download callbacks.
     */
    private static VersionBean versionBean = null;//版本服务器返回的json
    private static VersionListener versionListener;//更新成功、失败回调的监听器
    private static Context mContext;//上下文对象
    private static ProgressDialog mProgressDialog;//进度对话框
    /**
     * Matches FileDownload's 0–100 percentage scale, so the reported value can be passed straight
     * to the progress bar.
     */
    private static int MAX_PROGRESS = 100;//进度

    /**
     * 用于外部调用，调用此工具类进行版本检测和更新
     */
    public static void getVersionInfo(Context context, VersionListener listener) {
        mContext = context;
        versionListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The version code is read on the new thread; the request itself is issued from a
                // runnable posted to SoHandler.
                final int versionCode = GameUtils.getVersionCode(context);
                SoHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PVManager.getInstance().sendPbRequest(
                                CommonUtil.getHostId(UserManager.getInstance().getUserInfo()),"checkVersion", "checkVersion");
                        GameSDKServerClient.getGameServerService().checkUpdate(versionCode).enqueue(
                                new SdkCallback<JsonDataBaseResponse<VersionBean>>() {

                                    @Override public void onResponse(JsonDataBaseResponse<VersionBean> responseObj) {
                                        //得到后台的返回
                                        if (responseObj != null) {
                                            versionBean = responseObj.getData();
                                            if (responseObj.getCode() == 0 && versionBean != null) {
                                                //返回值和数据都不为空，则判断是否需要更新
                                                if (versionBean.shouldUpdate) {
                                                    // An update is offered only if
                                                    // GameUtils.checkUpdateDirectory accepts the
                                                    // context; otherwise the caller gets UPDATE_ERROR
                                                    // and no dialog.
                                                    if(GameUtils.checkUpdateDirectory(context)) {
                                                        //显示是否更新的对话框
                                                        showDialog(context, versionBean);
                                                    }else{
                                                        ToastUtil.showShortMessage("请开启系统存储权限");
                                                        listener.checkVersionProcess(UPDATE_ERROR);
                                                    }
                                                } else {
                                                    listener.checkVersionProcess(UPDATE_SUCCESS);
                                                }
                                            } else {
                                                listener.checkVersionProcess(UPDATE_SUCCESS);
                                            }
                                        } else {
                                            listener.checkVersionProcess(UPDATE_SUCCESS);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        listener.checkVersionProcess(UPDATE_SUCCESS);
                                    }
                                });
                    }
                });

            }
        }).start();

    }

    /**
     * 显示是否更新的对话框
     */
    private static void showDialog(Context context, VersionBean versionBean) {
        // The dialog cannot be cancelled by back or outside touch, and a forced update has only
        // the update button, so the user must go through updateVersion.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新公告：");
        builder.setMessage(versionBean.updateInfo);
        //如果不是强制更新，则可以点击取消
        if (!versionBean.isForceUpdate) {
            builder.setNegativeButton("取消", onClickListener);
        }
        builder.setPositiveButton("更新", onClickListener);
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 更新、取消按钮的监听器
     */
    private static DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE://取消升级
                    versionListener.checkVersionProcess(UPDATE_SUCCESS);
                    dialog.dismiss();
                    break;
                case AlertDialog.BUTTON_POSITIVE://更新
                    updateVersion(dialog);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载并安装新版本
     */

    private static void updateVersion(final DialogInterface dialog) {
        // An empty download address is reported as UPDATE_SUCCESS after a toast, so the caller
        // carries on with the installed version.
        if (versionBean != null) {
            if (TextUtils.isEmpty(versionBean.downloadUrl)) {
                ToastUtil.showShortMessage("下载地址解析错误!");
                versionListener.checkVersionProcess(UPDATE_SUCCESS);
            } else {
                // The progress dialog is built before permission is asked but shown only when
                // permission is granted; the deny branch still dismisses it.
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("下载中...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(MAX_PROGRESS);
                // Casting mContext means getVersionInfo must have been given an Activity.
                RxPermissions rxPermissions = new RxPermissions((Activity)mContext);
                //6.0权限的请求
                rxPermissions.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //开启线程下载更新
                            FileDownload thread = new FileDownload(versionBean, new FileDownload.FileDownloadListener() {
                                @Override
                                public void setDialogProgress(int value) {
                                    mProgressDialog.setProgress(value);
                                }

                                @Override
                                public void onDownloadSuccess() {
                                    // Must build the same path FileDownload writes to (download
                                    // dir + versionName + ".apk"), or the installer is never
                                    // launched.
                                    String path = GameUtils.getDownLoadDir() + versionBean.versionName + ".apk";
                                    if (FileUtils.fileIsExist(path)) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            File apkFile = new File(path);
                                            Uri contentUri ;
                                            //兼容7.0
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileProvider", apkFile);
                                                intent.setDataAndType(contentUri,
                                                        "application/vnd.android.package-archive");
                                                //兼容8.0，跳转到允许安装未知应用的界面
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    boolean hasInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                                                    if (!hasInstallPermission) {
                                                        startInstallPermissionSettingActivity();
                                                    }
                                                }
                                            }else{
                                                intent.setDataAndType(Uri.fromFile(apkFile),
                                                        "application/vnd.android.package-archive");
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            }
                                            // Starts the installer only if some activity can
                                            // handle the intent, avoiding
                                            // ActivityNotFoundException.
                                            if (mContext.getPackageManager().
                                                    queryIntentActivities(intent, 0).size() > 0) {
                                                mContext.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The progress dialog closes whether or not the file was
                                    // found, and no VersionListener result is sent on this path.
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                                @Override
                                public void onDownloadFail() {
                                    // A download failure closes the progress dialog and reports
                                    // UPDATE_ERROR.
                                    mProgressDialog.dismiss();
                                    versionListener.checkVersionProcess(UPDATE_ERROR);
                                }
                            });
                            dialog.dismiss();
                            mProgressDialog.setMessage("路径:" + GameUtils.getDownLoadDir() + versionBean.versionName);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            // The thread object was created just above, so isAlive is false and
                            // start always runs.
                            if (!thread.isAlive()) {
                                thread.start();
                            }
                        } else {
                            // When permission is denied for a forced update, no toast and no
                            // listener result are produced.
                            if(!versionBean.isForceUpdate) {
                                ToastUtil.showShortMessage("因为您未开启权限更新失败了~");
                                mProgressDialog.dismiss();
                                versionListener.checkVersionProcess(UPDATE_SUCCESS);
                            }
                        }
                    }
                });
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install unknown apps;
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 版本检测的监听器
     */
    public interface VersionListener {
        /**
         * @param code 1003 无需更新
         *             1004 更新出错
         */
        void checkVersionProcess(int code);
    }
}
