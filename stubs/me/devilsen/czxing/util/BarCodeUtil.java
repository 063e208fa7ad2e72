package me.devilsen.czxing.util;

import android.content.Context;

/**
 * Stand-in for czxing's BarCodeUtil (czxing is native and not served): only what the project calls.
 */
public class BarCodeUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
