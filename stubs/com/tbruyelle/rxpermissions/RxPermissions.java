package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import rx.Observable;

/**
 * Stand-in for RxPermissions 0.9 (not served): only what the project calls. request gives true
 * when every permission is granted; otherwise false, and the system is asked for the missing ones
 * so that a later request can pass.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= mActivity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted && Build.VERSION.SDK_INT >= 23) {
            mActivity.requestPermissions(permissions, REQUEST_CODE);
        }
        return Observable.just(granted);
    }
}
