package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's GetRequest (not served): one GET through OkHttp, saved as a file.
 */
public class GetRequest {
    private final OkHttpClient client;
    private final Handler delivery;
    private final Request.Builder request;

    public GetRequest(OkHttpClient client, Handler delivery, String url) {
        this.client = client;
        this.delivery = delivery;
        this.request = new Request.Builder().url(url);
    }

    public GetRequest tag(Object tag) {
        request.tag(tag);
        return this;
    }

    public void execute(final FileCallback callback) {
        final Request built;
        try {
            built = request.build();
        } catch (IllegalArgumentException e) {
            delivery.post(() -> callback.onError(e));
            return;
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                delivery.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final File file = save(body, new File(callback.destDir, callback.fileName), callback);
                    delivery.post(() -> callback.onSuccess(file));
                } catch (IOException e) {
                    delivery.post(() -> callback.onError(e));
                }
            }
        });
    }

    private File save(ResponseBody body, File file, FileCallback callback) throws IOException {
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                final float fraction = total > 0 ? (float) done / total : -1;
                // Progress is posted after every read of up to 8 KB; OkGo limits its progress
                // callbacks to a refresh interval.
                delivery.post(() -> callback.downloadProgress(fraction));
            }
        }
        return file;
    }
}
