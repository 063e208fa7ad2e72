package com.pelvolix.dlsharemoduleandroid;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class Utils {

    /** The app's cache folder: the external one when there is one, else the internal one. */
    public static String getAppCachePath(Context context) {
        // getExternalCacheDir is null when external storage is unavailable; in that case the
        // internal cache is used.
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /** Whether WeChat (package com.tencent.mm) is installed. */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // Flag 0 asks for no extra details; all that matters is whether NameNotFoundException
            // is thrown.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
