/*
 * Wraps Android runtime permission requests in an Observable that emits one Boolean and then
 * completes. If every permission is already held, request returns an immediate true. Otherwise
 * each subscription adds a headless PermissionsFragment, gives it the emitter and asks the system.
 * The fragment's result callback emits, completes and removes the fragment. Nothing is requested
 * until the Observable is subscribed.
 */
package com.evrovan.game.sdk.rxpermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 运行时权限申请：全部已授予时直接返回true，否则通过一个无界面的Fragment向系统申请，
 * 全部授予才返回true
 */
public class RxPermissions {
    private static final String TAG = RxPermissions.class.getSimpleName();
    /**
     * Results carrying any other code are ignored by the fragment.
     */
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        if (isGranted(permissions)) {
            return Observable.just(true);
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                PermissionsFragment fragment = new PermissionsFragment();
                fragment.mEmitter = emitter;
                FragmentManager fragmentManager = mActivity.getFragmentManager();
                fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                // Runs the add at once so the fragment is attached before requestPermissions,
                // which requires an attached fragment.
                fragmentManager.executePendingTransactions();
                fragment.requestPermissions(permissions, REQUEST_CODE);
            }
        });
    }

    private boolean isGranted(String... permissions) {
        // Below Android M, permissions are granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 接收系统的权限申请结果
     */
    public static class PermissionsFragment extends Fragment {
        private ObservableEmitter<Boolean> mEmitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mEmitter == null) {
                return;
            }
            // A result array that is empty or shorter than the request counts as denied, and a
            // single denial makes the whole answer false.
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            ObservableEmitter<Boolean> emitter = mEmitter;
            // Cleared before emitting, so a repeated callback emits nothing more.
            mEmitter = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
