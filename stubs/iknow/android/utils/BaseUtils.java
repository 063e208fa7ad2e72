package iknow.android.utils;

import android.content.Context;

/**
 * Stand-in for iknow's android utils (not served): only what the project calls; keeps the
 * application context.
 */
public class BaseUtils {
    private static Context context;

    public static void init(Context context) {
        BaseUtils.context = context.getApplicationContext();
    }
}
