package com.dalvetia.video.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    private static String appDataPath = "";

    /** The app's folder, relative to external storage, e.g. "/Android/data/<authorities>". */
    public static void setAppDataPath(String path) {
        appDataPath = path;
    }

    /** The folder the trimmer writes videos and covers to, made when missing. */
    public static String getVideoDir() {
        // appDataPath is joined with "/video" under external storage; e.g. "/Android/data/x" gives
        // <storage>/Android/data/x/video.
        File dir = new File(Environment.getExternalStorageDirectory(), appDataPath + "/video");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
