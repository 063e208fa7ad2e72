/*
 * Provides static entry points for picking or recording a short video, playing it back, and
 * configuring the trimmer and FFmpeg settings, which `init` sets once up front. `start` shows a
 * sheet that leads to `record` or to the gallery path, and `select` leads straight to the gallery
 * path. Each entry point stores the caller's listener and sign in static fields that outlive the
 * call, so only the most recent request's listener is kept. The gallery path asks for permission,
 * lets the user pick one video, copies it into the app sandbox and opens the trimmer with that
 * path. Recording hands off to the system camera with `VIDEO_RECORD_CODE`.
 */
package com.dalvetia.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.content.res.AppCompatResources;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Level;
import com.cocosw.bottomsheet.BottomSheet;
import com.dalvetia.video.features.select.GlideEngine;
import com.dalvetia.video.features.trim.VideoTrimmerActivity;
import com.dalvetia.video.features.trim.VideoTrimmerUtil;
import com.dalvetia.video.interfaces.VideoResultListener;
import com.dalvetia.video.utils.StorageUtil;
import com.dalvetia.video.utils.ToastUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import iknow.android.utils.BaseUtils;

import java.util.ArrayList;

import rx.functions.Action1;

public class VideoModule {
    /**
     * Request code that `record` passes to `startActivityForResult`, so the host activity can
     * recognise the camera result.
     */
    public static int VIDEO_RECORD_CODE = 101;
    public static int VIDEO_CHOICE_CODE = 100;
    /**
     * Overwritten by every `start`, `record` or `select` call that gets past the empty-sign check.
     */
    public static String videoSign;
    /**
     * Shared by all callers, so a second request before the first finishes replaces the earlier
     * listener.
     */
    public static VideoResultListener listener;

    /**
     * Trims are limited to 3 to 15 seconds by default; `start`, `record` and `select` later
     * replace the maximum with their own argument. FFmpeg logging is reduced to fatal errors only.
     */
    public static void init(Context context, String authorities) {
        BaseUtils.init(context);
        VideoTrimmerUtil.setVideoMaxTime(15);
        VideoTrimmerUtil.setVideoMinTime(3);
        StorageUtil.setAppDataPath("/Android/data/" + authorities);
        Config.setLogLevel(Level.AV_LOG_FATAL);
    }

    /**
     * Empty paths and a null activity are ignored silently, and any exception from starting the
     * viewer is swallowed, so the caller gets no failure signal.
     */
    public static void play(String path, Activity activity) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            // On devices whose manufacturer string contains "honor", the in-app overlay player is
            // used instead of handing the URI to an external viewer.
            if (Build.MANUFACTURER.toLowerCase().contains("honor")) {
                activity.runOnUiThread(() -> {
                    playByVideoView(path,activity);
                });
            } else {
                // Always declares the type as MP4 whatever the real container is, so the system
                // picks a video-capable app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(path);
                intent.setDataAndType(uri, "video/mp4");
                activity.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rounds to the nearest pixel; for example 38 dp at density 2.75 gives 104.5, which rounds to
     * 105 px.
     */
    private static int dpToPx(Activity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @SuppressLint("ClickableViewAccessibility")
    private static void playByVideoView(String path, Activity activity) {
        if (activity == null) {
            return;
        }
        // The overlay is attached to the activity's content view so it covers the whole window
        // without needing a layout of its own.
        ViewGroup rootView = activity.findViewById(android.R.id.content);

        // 1. 创建一个黑色背景的 FrameLayout 作为容器视图
        FrameLayout overlayView = new FrameLayout(activity);
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        overlayView.setBackgroundColor(Color.BLACK);

        // 2. 创建全屏的 VideoView
        VideoView videoView = new VideoView(activity);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        videoParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoParams);
        videoView.setVideoURI(Uri.parse(path));
        videoView.requestFocus();
        // Playback starts before the view is attached, so it begins once the overlay is added at
        // the end of the method.
        videoView.start();
        MediaController mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // 3. 创建一个关闭按钮
        ImageView closeButton = new ImageView(activity);
        closeButton.setImageDrawable(AppCompatResources.getDrawable(activity, androidx.appcompat.R.drawable.abc_ic_ab_back_material));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                dpToPx(activity,38), // 根据需要调整按钮大小
                dpToPx(activity,38)
        );
        // These padding values are raw pixels, not dp, so the icon's visible size changes with
        // screen density.
        closeButton.setPadding(20,20,20,20);
        // TOP and START share no bits, so adding them gives the same value as combining them with
        // a bitwise OR.
        buttonParams.gravity = Gravity.TOP+Gravity.START;
        buttonParams.setMargins(dpToPx(activity,16),dpToPx(activity,26),0,0);
        closeButton.setLayoutParams(buttonParams);
        closeButton.setColorFilter(Color.WHITE);
        // Playback is stopped before the overlay is removed so audio does not keep playing after
        // the view is gone. This button is the only way the overlay is taken down.
        closeButton.setOnClickListener(v -> {
            videoView.stopPlayback();
            rootView.removeView(overlayView);
        });

        // 4. 将控件添加到容器中
        overlayView.addView(videoView);
        overlayView.addView(closeButton);

        // 5. 将容器添加到根布局
        rootView.addView(overlayView);
    }

    /**
     * Shows a sheet to choose recording or gallery selection. The max time and compression level
     * are applied even when videoSign is empty and the method returns early.
     */
    public static void start(String videoSign, int videoMaxTime, int compressLevel, VideoResultListener listener, Activity activity) {
        if (activity == null) {
            return;
        }
        VideoTrimmerUtil.setVideoMaxTime(videoMaxTime);
        VideoTrimmerUtil.setCompressLevel(compressLevel);
        if (TextUtils.isEmpty(videoSign)) {
            return;
        }
        VideoModule.listener = listener;
        VideoModule.videoSign = videoSign;
        //弹出选择对话框
        new BottomSheet.Builder(activity).title("请选择").sheet(R.menu.list).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.id.record) {
                    // Going through `record` applies the settings and stores the fields again,
                    // which is harmless because the values are the same.
                    record(videoSign,videoMaxTime,compressLevel,listener,activity);
                }else if (which == R.id.select){
                    selectVideo(activity);
                }
            }
        }).build().show();
    }

    /**
     * Applies the max time and compression level first, like `start`, and only then checks the
     * sign.
     */
    public static void record(String videoSign, int videoMaxTime, int compressLevel, VideoResultListener listener, Activity activity) {
        if (activity == null) {
            return;
        }
        VideoTrimmerUtil.setVideoMaxTime(videoMaxTime);
        VideoTrimmerUtil.setCompressLevel(compressLevel);
        if (TextUtils.isEmpty(videoSign)) {
            return;
        }
        VideoModule.listener = listener;
        VideoModule.videoSign = videoSign;
        RxPermissions rxPermissions = new RxPermissions(activity);
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // Storage read/write permissions are only requested up to API 32. Newer versions do not
        // need them for camera capture.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // RxPermissions' `request` emits a single Boolean that is true only when every listed
        // permission is granted.
        rxPermissions
                .request(permissions.toArray(new String[0]))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            try {
                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // The camera app receives the same maximum that the trimmer uses,
                                // so a recorded clip should not need cutting for length.
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoMaxTime);
                                // A missing camera app makes this throw, and the exception is
                                // swallowed, so nothing happens for the user.
                                activity.startActivityForResult(intent, VIDEO_RECORD_CODE);
                            } catch (Exception ignored) {
                            }
                        } else {
                            ToastUtil.longShow(activity.getApplicationContext(),"未授予存储权限,功能不可用");
                        }
                    }
                });
    }

    /**
     * Skips the choice sheet and goes straight to the gallery path, after the same settings and
     * field updates as `start`.
     */
    public static void select(String videoSign, int videoMaxTime, int compressLevel, VideoResultListener listener, Activity activity) {
        if (activity == null) {
            return;
        }
        VideoTrimmerUtil.setVideoMaxTime(videoMaxTime);
        VideoTrimmerUtil.setCompressLevel(compressLevel);
        if (TextUtils.isEmpty(videoSign)) {
            return;
        }
        VideoModule.listener = listener;
        VideoModule.videoSign = videoSign;
        selectVideo(activity);
    }

    /**
     * Relies on the listener and sign fields already set by the calling entry point. From API 33
     * on, the media-specific video permission replaces broad storage access.
     */
    private static void selectVideo(Activity activity){
        RxPermissions rxPermissions = new RxPermissions(activity);
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        rxPermissions
                .request(permissions.toArray(new String[0]))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // Limits the picker to one video and attaches a sandbox engine, so
                            // each picked item also receives a copied path inside the app's
                            // storage.
                            PictureSelector.create(activity)
                                    .openGallery(SelectMimeType.ofVideo())
                                    .setMaxSelectNum(1)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .setSandboxFileEngine(new MeSandboxFileEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Any result other than exactly one item is ignored,
                                            // and cancelling does nothing.
                                            if (result.size() == 1) {
                                                LocalMedia localMedia = result.get(0);
                                                // The sandbox copy is preferred; when no copy was
                                                // made, the library's best available path or URI
                                                // string is used instead.
                                                String path = localMedia.getSandboxPath() == null ? localMedia.getAvailablePath() : localMedia.getSandboxPath();
                                                VideoTrimmerActivity.call(activity, path);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } else {
                            ToastUtil.longShow(activity.getApplicationContext(),"未授予存储权限,功能不可用");
                        }
                    }
                });
    }

    /**
     * Copies the picked file into the app sandbox and reports the copy under the original path as
     * the key. The copy runs inside the callback call itself, despite the async name.
     */
    private static class MeSandboxFileEngine implements UriToFileTransformEngine {
        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }
    }
}
