/*
 * Coordinates a camera, a preview surface and a decoding worker through shared flags. The preview
 * needs both an open camera and a created surface, so whichever of startCamera and surfaceCreated
 * comes second starts it. While mSpotAble is set, onPreviewFrame hands one frame at a time to
 * processData on AsyncTask's pool. The result comes back through mHandler on the main thread.
 * stopCamera clears the flags and the camera, and results still in flight are then dropped.
 */
package com.tt.ecoolscan.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Camera scan view: the back camera's preview with a scan box over it. While spotting, preview
 * frames are decoded off the main thread by the subclass; a result stops spotting and goes to the
 * delegate on the main thread, and startSpot starts it again.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "QRCodeView";
    /** Average luminance under which the surroundings count as dark. */
    private static final int DARK_LUMINANCE = 60;

    protected Camera mCamera;
    protected ScanBoxView mScanBoxView;
    protected boolean mSpotAble;
    protected Delegate mDelegate;
    private final SurfaceView mPreview;
    /**
     * Brings decode results back to the main thread, where the flags are read and written.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSurfaceCreated;
    /**
     * True while a frame is with the worker; frames that arrive meanwhile are skipped, not queued.
     */
    private boolean mDecoding;
    private int mDisplayOrientation;
    private int mIntervalTime;
    /**
     * Uptime in milliseconds before which frames are ignored; it is set after each result.
     */
    private long mNextSpotTime;
    /**
     * Null until the first measured frame, so the first reading is always reported.
     */
    private Boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /**
     * After a result, frames are left alone for this many milliseconds even once spotting starts
     * again.
     */
    public void setIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }

    /**
     * Opens the back camera (or the first one) and shows its preview; spotting starts with
     * startSpot.
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Walks from the last id down and keeps the first back camera it finds; with none, id 0 is
        // used.
        for (int i = count - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            if (count == 0) {
                // Thrown inside the try so that having no camera takes the same error path as a
                // failed open.
                throw new RuntimeException("no camera");
            }
            mCamera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            // Turns the sensor's mounting angle into the preview rotation for the current display.
            // For example, a sensor at 90 gives 90 on an upright display and 0 with the display
            // turned by 90. Adding 360 keeps the value non-negative before the modulo.
            mDisplayOrientation = (info.orientation - getDisplayRotation() + 360) % 360;
            mCamera.setDisplayOrientation(mDisplayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.setPreviewCallback(this);
            if (mSurfaceCreated) {
                startPreview();
            }
        } catch (Exception e) {
            Log.e(TAG, "打开相机出错", e);
            // Clearing mCamera lets a later startCamera try again.
            releaseCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        // With mSpotAble cleared, a result that is still being decoded is dropped when it arrives.
        mSpotAble = false;
        mDecoding = false;
        hiddenScanRect();
        releaseCamera();
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void hiddenScanRect() {
        mScanBoxView.setVisibility(GONE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        // Drops result posts that have not run yet, so no delegate call arrives after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "闪光灯不可用", e);
        }
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "预览失败", e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed first, so no frame is delivered to a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, and the next surfaceCreated restarts its preview.
        mSurfaceCreated = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Skips the frame when spotting is off, a decode is running, the interval after the last
        // result has not passed, or the frame is null.
        if (!mSpotAble || mDecoding || SystemClock.uptimeMillis() < mNextSpotTime || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Brightness is measured only on frames that pass the checks above, and before any
        // rotation.
        handleAmbientBrightness(data, size.width, size.height);
        mDecoding = true;
        // 竖屏时把画面转正，条形码才能横着扫
        final boolean rotate = mDisplayOrientation == 90 || mDisplayOrientation == 270;
        // Example: a 1920x1080 preview at orientation 90 gives a width of 1080 and a height of
        // 1920. rotateY gets the original 1920x1080 sizes and returns a plane 1080 wide and
        // upright.
        final int width = rotate ? size.height : size.width;
        final int height = rotate ? size.width : size.height;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = processData(rotate ? rotateY(data, height, width) : data, width, height);
                } catch (Exception e) {
                    Log.e(TAG, "识别出错", e);
                }
                final String text = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset even when there is no result, so the next frame can be decoded.
                        mDecoding = false;
                        // mSpotAble is checked again because spotting may have been stopped during
                        // the decode. Turning it off gives exactly one result per startSpot.
                        if (text != null && mSpotAble && mDelegate != null) {
                            mSpotAble = false;
                            mNextSpotTime = SystemClock.uptimeMillis() + mIntervalTime;
                            mDelegate.onScanQRCodeSuccess(text);
                        }
                    }
                });
            }
        });
    }

    /** The luminance plane of a width x height frame turned 90 degrees clockwise. */
    private static byte[] rotateY(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y of a height-wide image. In
                // a 3x2 frame, for example, the top-left pixel goes to index 1, the top-right of
                // the new 2-wide row. Only the first width*height bytes are read.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }

    private void handleAmbientBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        // Samples every 97th luminance byte; a 1920x1080 frame gives 21378 samples.
        for (int i = 0; i < width * height; i += 97) {
            sum += data[i] & 0xff;
            count++;
        }
        // count > 0 keeps a zero-sized frame from dividing by zero.
        boolean isDark = count > 0 && sum / count < DARK_LUMINANCE;
        // The delegate hears only the changes between dark and light.
        if (mDelegate != null && (mIsDark == null || mIsDark != isDark)) {
            mIsDark = isDark;
            mDelegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    /**
     * Decodes the luminance plane of one frame; called off the main thread.
     *
     * @return the text of the code found, or null
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        /** Called when the surroundings turn dark or light again. */
        default void onCameraAmbientBrightnessChanged(boolean isDark) {
        }
    }
}
