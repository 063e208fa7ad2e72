package com.lzy.okgo.callback;

import java.io.File;

/**
 * Stand-in for OkGo's FileCallback (not served): the body goes to destDir/fileName.
 */
public abstract class FileCallback {
    public final String destDir;
    public final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    /** fraction: 0 to 1, or -1 while the length is unknown. */
    public void downloadProgress(float fraction) {
    }

    public abstract void onError(Exception e);
}
