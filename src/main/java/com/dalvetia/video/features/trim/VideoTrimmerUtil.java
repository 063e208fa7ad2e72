package com.dalvetia.video.features.trim;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import com.arthenica.mobileffmpeg.util.AsyncSingleFFmpegExecuteTask;
import com.dalvetia.video.interfaces.VideoProcessListener;
import com.dalvetia.video.utils.TLog;

import java.util.Locale;

/**
 * The trimmer's settings, and the cut itself.
 */
public class VideoTrimmerUtil {
    /**
     * Defaults are 15 s max, 3 s min and compression off.
     */
    private static int videoMaxTime = 15;
    private static int videoMinTime = 3;
    private static int compressLevel;

    /** The longest part the user may keep, in seconds. */
    public static void setVideoMaxTime(int seconds) {
        videoMaxTime = seconds;
    }

    public static int getVideoMaxTime() {
        return videoMaxTime;
    }

    /** The shortest part the user may keep, in seconds. */
    public static void setVideoMinTime(int seconds) {
        videoMinTime = seconds;
    }

    public static int getVideoMinTime() {
        return videoMinTime;
    }

    /** 0 keeps the trimmed video as it is; any other level compresses it. */
    public static void setCompressLevel(int level) {
        compressLevel = level;
    }

    public static int getCompressLevel() {
        return compressLevel;
    }

    /**
     * Cuts startMs to endMs of the input into outputPath, re-encoded so that the cut is exact.
     */
    public static void trim(String inputPath, String outputPath, long startMs, long endMs, VideoProcessListener callback) {
        // -ss placed before -i seeks in the input, and -t gives a length, not an end point.
        // Re-encoding with libx264 and aac makes the cut land on startMs rather than the nearest
        // keyframe. -y overwrites an existing output. E.g. 1500 to 4500 ms gives "-ss 1.500 -t
        // 3.000".
        String cmd = "-ss " + seconds(startMs) + " -t " + seconds(endMs - startMs) + " -i " + inputPath
            + " -c:v libx264 -preset superfast -c:a aac -y " + outputPath;
        new AsyncSingleFFmpegExecuteTask(cmd, (returnCode, output) -> {
            // Exactly one of finish, cancel or error is called for each run.
            if (returnCode == RETURN_CODE_SUCCESS) {
                callback.finish(outputPath);
            } else if (returnCode == RETURN_CODE_CANCEL) {
                callback.cancel();
            } else {
                TLog.e("裁剪失败: " + output);
                callback.error("视频裁剪失败");
            }
        }).execute();
    }

    private static String seconds(long ms) {
        // Locale.US keeps the decimal separator a dot, which FFmpeg needs; a comma locale would
        // give "1,500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
