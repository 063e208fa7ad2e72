/*
 * A React Native scanner view built on the czxing ScanView. The constructor inflates the layout,
 * loads the default sound, registers the scan and brightness listeners, moves the scan box up by
 * 100 dp and enables all ten supported formats. Becoming visible requests the camera permission
 * and then opens the camera and starts scanning, while hiding stops the scan and closes the
 * camera. Detaching destroys the ScanView, releases the sound pool and clears isViewActivity, so a
 * pending rescan does nothing.
 */
package com.tt.ecoolscan.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.utils.ContextUtls;
import com.tt.ecoolscan.utils.ToastUtil;

import javax.annotation.Nullable;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.util.BarCodeUtil;
import me.devilsen.czxing.util.SoundPoolUtil;
import me.devilsen.czxing.view.ScanBoxView;
import me.devilsen.czxing.view.ScanListener;
import me.devilsen.czxing.view.ScanView;

import rx.functions.Action1;

/**
 * Scan view backed by ScanView. It plays a sound and vibrates (unless turned off) on each result,
 * sends "scanResult" to JavaScript, and then rescans after intervalTime ms.
 */
public class CZCodeView extends RelativeLayout implements ScanListener ,ScanListener.AnalysisBrightnessListener{

    /**
     * Scan box taken from mScanView; it receives the top offset and the notice text from setDesc.
     */
    ScanBoxView scanBox;
    private View rootView;
    private ReactApplicationContext reactApplicationContext;

    private ScanView mScanView;

    /**
     * Loaded in the constructor, played on each result, and released in onDetachedFromWindow.
     */
    private SoundPoolUtil mSoundPoolUtil;
    private boolean vibrator = true; //振动

    private int intervalTime = 1000; //间隔时间

    private boolean isTurnOnLight = false;
    /**
     * True from construction and on every visible transition; false after detach. The delayed
     * rescan checks it before touching mScanView.
     */
    private boolean isViewActivity = true;



    /**
     * context is assigned before dp2px and the other calls below that read the field.
     */
    public CZCodeView(ReactContext reactContext) {
        super(reactContext);
        context = reactContext;

        rootView = LayoutInflater.from(reactContext).inflate(R.layout.layout_czqr_code_scan, this);
        mScanView = rootView.findViewById(R.id.surface_view_scan);
        mSoundPoolUtil= new SoundPoolUtil();
        mSoundPoolUtil.loadDefault(reactContext);
        mScanView.setScanListener(this);
        mScanView.setAnalysisBrightnessListener(this);
        scanBox = mScanView.getScanBox();
        // A negative offset moves the box upward by 100 dp, converted to pixels for this device's
        // density.
        scanBox.setBoxTopOffset(BarCodeUtil.dp2px(context,-100));
        // Type 3 falls to the else branch of setFormat, so QR and all nine one-dimensional formats
        // are enabled.
        setFormat(3);
        isViewActivity = true;
    }

    /**
     * Real display width of the current activity, including system decoration areas, or 0 when
     * there is no current activity.
     */
    private int getScreenW() {
        if (context.getCurrentActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getCurrentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels;
        }
        return 0;
    }

    /**
     * Same as getScreenW, but returns the real display height, or 0 when there is no current
     * activity.
     */
    private int getScreenH() {
        if (context.getCurrentActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getCurrentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }



    //识别类型 二维码、条形、全部
    public void setFormat(int type) {
        // 0 selects QR only and 1 selects nine one-dimensional formats; any other value, such as
        // 2, 3 or -1, selects QR plus those nine.
        if (type == 0) {
            mScanView.setBarcodeFormat(BarcodeFormat.QR_CODE);
        } else if (type == 1) {
            mScanView.setBarcodeFormat(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);
        } else {
            mScanView.setBarcodeFormat(BarcodeFormat.QR_CODE, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);
        }
    }

    public void setReactApplicationContext(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setDesc(String text) {
        // Concatenating with "" turns a null argument into the notice text "null".
        scanBox.setScanNoticeText(""+text);
    }


    /**
     * ReactContext used for event emission, the vibrator service, dp conversion and toasts.
     */
    private ReactContext context;


    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // Set again here so rescans resume after the view is shown again.
            isViewActivity = true;
            final Activity activity = ContextUtls.getActivityFromView(rootView);
            // Without an Activity, no permission request is made and the camera stays closed.
            if (activity != null) {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                Log(TAG,""+aBoolean);
                                if (aBoolean) {
                                    Log(TAG,"授权成功");
                                    mScanView.openCamera();
                                    mScanView.startScan();
                                } else {
                                    ToastUtil.show(context.getApplicationContext(), "没有照相机权限");
                                    Log(TAG,"没有照相机权限");
                                }
                            }
                        });
            } else {
                Log(TAG,"内部错误1");
            }
        } else {
            // Scanning is stopped before the camera is closed; the next visible transition reopens
            // both.
            mScanView.stopScan();
            mScanView.closeCamera();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Everything is torn down before super runs; clearing isViewActivity makes any rescan
        // still waiting in postDelayed return without touching the destroyed ScanView.
        mScanView.onDestroy();
        mSoundPoolUtil.release();
        isViewActivity = false;
        super.onDetachedFromWindow();
    }

    /**
     * Emits through the field context when it is set, otherwise through the argument;
     * onScanSuccess passes the field itself, so both paths use the same context there.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        Log(TAG,"发送结果:" + params.toString());
        if(context!=null){
            context
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }else{
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }

    }

    @Override
    public void onScanSuccess(String result, BarcodeFormat format) {
        // Sound comes first, then the event to JavaScript, then the optional vibration.
        mSoundPoolUtil.play();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("result", result);
        sendEvent(context, "scanResult", writableMap);
        if (vibrator) {
            vibrate();//震动
        }
        // Scanning resumes after intervalTime ms. Zoom is reset before the next scan.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before the rescan, the zoom is reset, but only while the view is still attached.
                if (isViewActivity) {
                    mScanView.resetZoom();
                    mScanView.startScan();
                }

            }
        },intervalTime);
    }

    @Override
    public void onOpenCameraError() {
        // Nothing is retried or shown; the call reaches only the empty Log method.
        Log("onOpenCameraError","onOpenCameraError");
    }

    @Override
    public void onAnalysisBrightness(boolean dark) {
        // Brightness only selects a message; since Log does nothing, there is no visible effect.
        if (dark) {
            Log("analysisBrightness","您处于黑暗的环境，建议打开手电筒");
        } else {
            Log("analysisBrightness","正常环境，如果您打开了手电筒，可以关闭");
        }
    }


    /**
     * Tag used by most Log calls here; every Log call, whatever its tag, ends in the empty method
     * below.
     */
    private static final String TAG = "scan";
    //日志输出已关闭
    private void Log(String tag,String msg){
    }
}
