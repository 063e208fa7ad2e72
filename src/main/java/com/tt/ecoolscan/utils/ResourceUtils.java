/*
 * Reads a dimension resource in pixels and casts it to int, so any fractional part is dropped.
 */
package com.tt.ecoolscan.utils;

import android.content.Context;

public class ResourceUtils {
    
    public static int getDimen(Context context, int id) {
        return (int) context.getApplicationContext().getResources().getDimension(id);
    }
}
