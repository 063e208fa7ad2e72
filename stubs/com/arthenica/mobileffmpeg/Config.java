package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg 4.3's Config (not served; its libraries are Android-only): commands
 * run in Debian's ffmpeg and ffprobe instead.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    private static Level logLevel;
    private static String lastCommandOutput = "";

    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", getLastCommandOutput());
    }

    public static synchronized String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /**
     * Stand-in's own: runs ffmpeg with the space-separated arguments of command and gives its exit
     * code; the output is kept as the last command's.
     */
    public static int runFFmpeg(String command) {
        List<String> arguments = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        if (logLevel != null) {
            arguments.addAll(Arrays.asList("-loglevel", logLevel.ffmpegName));
        }
        // Splits on whitespace alone, so quoted arguments break apart, unlike mobile-ffmpeg's
        // FFmpeg.execute, which keeps quoted text whole.
        arguments.addAll(Arrays.asList(command.trim().split("\\s+")));
        return run(arguments);
    }

    static synchronized int run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            lastCommandOutput = new String(process.getInputStream().readAllBytes(), "UTF-8");
            return process.waitFor();
        } catch (Exception e) {
            lastCommandOutput = e.toString();
            return 1;
        }
    }
}
