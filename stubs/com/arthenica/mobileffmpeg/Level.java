package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Level (not served): the log level the project sets, with the name
 * ffmpeg's -loglevel takes.
 */
public enum Level {
    /**
     * Only AV_LOG_FATAL is defined here; mobile-ffmpeg's Level has every ffmpeg log level.
     */
    AV_LOG_FATAL("fatal");

    final String ffmpegName;

    Level(String ffmpegName) {
        this.ffmpegName = ffmpegName;
    }
}
