package com.tt.ecoolscan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class ContextUtls {

    /**
     * The Activity a view belongs to: found through the context wrappers, or a React context's
     * current Activity; null when there is none.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        // A view's context may wrap the Activity in several layers, e.g. themed contexts, so base
        // contexts are followed until one is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A ReactContext is not an Activity itself, so its current Activity is used; when
            // there is none, the walk goes on.
            if (context instanceof ReactContext && ((ReactContext) context).getCurrentActivity() != null) {
                return ((ReactContext) context).getCurrentActivity();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
