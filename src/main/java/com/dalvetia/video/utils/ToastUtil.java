/*
 * Shows a long toast on the application context, so any Context may be passed.
 */
package com.dalvetia.video.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void longShow(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
