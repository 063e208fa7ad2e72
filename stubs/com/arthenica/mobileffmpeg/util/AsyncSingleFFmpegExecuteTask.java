package com.arthenica.mobileffmpeg.util;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.Config;

/**
 * Stand-in for mobile-ffmpeg 4.3's AsyncSingleFFmpegExecuteTask (not served): the command runs in
 * Debian's ffmpeg off the main thread; the return code and output come back on the main thread.
 */
public class AsyncSingleFFmpegExecuteTask {
    private final String command;
    private final SingleExecuteCallback callback;

    public AsyncSingleFFmpegExecuteTask(String command, SingleExecuteCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final int returnCode;
            final String output;
            synchronized (Config.class) {
                returnCode = Config.runFFmpeg(command);
                output = Config.getLastCommandOutput();
            }
            main.post(() -> callback.apply(returnCode, output));
        }, "ffmpeg").start();
    }
}
