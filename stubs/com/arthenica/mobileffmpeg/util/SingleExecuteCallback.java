package com.arthenica.mobileffmpeg.util;

/**
 * Stand-in for mobile-ffmpeg's SingleExecuteCallback (not served).
 */
public interface SingleExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
