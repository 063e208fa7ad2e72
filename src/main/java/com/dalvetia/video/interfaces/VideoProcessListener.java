package com.dalvetia.video.interfaces;

/**
 * The outcome of one FFmpeg step: exactly one of the three is called.
 */
public interface VideoProcessListener {
    /**
     * path is the file this step wrote.
     */
    void finish(String path);

    void cancel();

    void error(String message);
}
