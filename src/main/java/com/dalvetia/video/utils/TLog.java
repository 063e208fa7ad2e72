/*
 * Writes every message at error level under the DLVideo tag. logVideoInfo writes one line for the
 * bitrate and one per stream, or a single line when it is given no information.
 */
package com.dalvetia.video.utils;

import android.util.Log;

import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;

/**
 * The video library's log.
 */
public class TLog {
    private static final String TAG = "DLVideo";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /** The bitrate and each stream's type and size. */
    public static void logVideoInfo(MediaInformation information) {
        if (information == null) {
            e("无视频信息");
            return;
        }
        e("码率=" + information.getBitrate() + "kb/s");
        for (StreamInformation stream : information.getStreams()) {
            // Each stream line gives the type, width x height and the rotate tag.
            e(stream.getType() + " " + stream.getWidth() + "x" + stream.getHeight() + " rotate=" + stream.getMetadata("rotate"));
        }
    }
}
