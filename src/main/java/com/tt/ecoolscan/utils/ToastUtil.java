/*
 * Shows a short toast through the application context of whatever context the caller passes.
 */
package com.tt.ecoolscan.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String str){
        Toast.makeText(context.getApplicationContext(),str, Toast.LENGTH_SHORT).show();
    }
}
