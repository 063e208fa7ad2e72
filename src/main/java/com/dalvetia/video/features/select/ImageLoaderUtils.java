/*
 * Decides whether a context can still take work by finding the Activity behind it and checking
 * whether that activity is finishing or destroyed.
 */
package com.dalvetia.video.features.select;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils
{

    /**
     * Returns false when the context belongs to an activity that is finishing or destroyed.
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            // Only one layer of wrapping is unwrapped, so a context wrapped twice, or one with no
            // activity behind it, returns true.
            if (wrapper.getBaseContext() instanceof Activity) {
                return !isDestroy((Activity) wrapper.getBaseContext());
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }
}
