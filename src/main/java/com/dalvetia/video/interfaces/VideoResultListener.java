package com.dalvetia.video.interfaces;

/**
 * The end of one record or select flow, for the caller that started it with its videoSign.
 */
public interface VideoResultListener {
    /**
     * videoSign is the value the flow was started with, so the caller can match this result to its
     * request.
     */
    void onSuccess(String videoSign, String videoPath, String coverPath);

    void onError(String videoSign, String message);
}
