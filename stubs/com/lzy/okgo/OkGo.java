package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for OkGo (not served): only what the project calls; the HTTP work is OkHttp's, and
 * callbacks come on the main thread.
 */
public class OkGo {
    private static OkGo instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new OkGo();
        }
    }

    public static GetRequest get(String url) {
        if (instance == null) {
            throw new IllegalStateException("call OkGo.init first");
        }
        return new GetRequest(instance.client, instance.delivery, url);
    }
}
