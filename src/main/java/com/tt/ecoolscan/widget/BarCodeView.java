/*
 * A React Native scanner view built on ZXingView. Construction inflates the layout, registers this
 * view as the decode delegate, loads decode hints and wires the flashlight and focus-mode toggles.
 * When the window becomes visible, the camera is started only after the camera permission is
 * granted. When the window is hidden, the camera is stopped and destroyed. Each decoded result
 * optionally vibrates and is emitted to JavaScript as "scanResult", and recognition is restarted
 * after intervalTime ms.
 */
package com.tt.ecoolscan.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.ecoolscan.view.BarcodeType;
import com.tt.ecoolscan.view.QRCodeView;
import com.tt.ecoolscan.zxing.ZXingView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.utils.ContextUtls;
import com.tt.ecoolscan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import rx.functions.Action1;

public class BarCodeView extends RelativeLayout implements QRCodeView.Delegate {


    private View rootView;

    private ZXingView mZXingView;

    private ImageView mIvLight;
    private TextView mTvDesc;
    private LinearLayout llFocusMode;
    private TextView tvFocusMode;


    /**
     * When true, onScanQRCodeSuccess vibrates for 200 ms before emitting the result.
     */
    private boolean vibrator = true; //振动


    /**
     * Delay in milliseconds between a successful decode and the next startSpot call.
     */
    private int intervalTime = 1000; //间隔时间

    /**
     * Flashlight state as the UI sees it; each click on mIvLight flips it, and hiding the window
     * resets it.
     */
    private boolean isTurnOnLight = false;

    /**
     * Starts true, matching the box-only decoding that setSpotType leaves in place; flipped by the
     * focus-mode row.
     */
    private boolean isBoxAreaFocus = true;//是否只在扫描框内聚焦

    private ReactApplicationContext reactApplicationContext;



    /**
     * The field context must be set before any scan callback, because vibrate, the toasts and
     * sendEvent all read it.
     */
    public BarCodeView(ReactContext context) {
        super(context);
        this.context = context;
        initView(context);
        initListener();
    }


    /**
     * ReactContext used for the JavaScript event emitter, system services and toasts.
     */
    private ReactContext context;


    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_bar_code_scan, this);
        mZXingView = rootView.findViewById(R.id.zxingview);
        mIvLight = rootView.findViewById(R.id.iv_light);
        mTvDesc = rootView.findViewById(R.id.tv_desc);
        llFocusMode = rootView.findViewById(R.id.ll_focus_mode);
        tvFocusMode = rootView.findViewById(R.id.tv_focus_mode);
        // Decode results and camera errors from the ZXing view arrive in the Delegate methods
        // below.
        mZXingView.setDelegate(this);

        //这里处理一下聚焦框和识别范围
        setSpotType();

        // The focus-mode row starts hidden, although initListener still attaches its click
        // handler.
        llFocusMode.setVisibility(GONE);

    }


    /**
     * 设置全屏识别
     */
    public void setFullScreen(final boolean isFullScreen) {
        // The change is posted to the ZXing view's queue and runs 500 ms later; calls made in
        // quick succession apply in the order they were made.
        mZXingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Full screen hides the rectangle and decodes the whole frame; otherwise decoding
                // is limited to the box before the rectangle is shown again.
                if (isFullScreen) {
                    mZXingView.hiddenScanRect();
                    mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
                } else {
                    mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
                    mZXingView.showScanRect();
                }
            }
        }, 500);
    }

    private void initListener() {
        mIvLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state picks the action, so a closed light is opened and its icon
                // swapped; the flag flips only afterwards.
                if (isTurnOnLight) {
                    mZXingView.closeFlashlight();
                    mIvLight.setImageResource(R.mipmap.flashlight_off);
                } else {
                    mZXingView.openFlashlight();
                    mIvLight.setImageResource(R.mipmap.flashlight_on);
                }

                isTurnOnLight = !isTurnOnLight;
            }
        });


        llFocusMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped first, so the branch below applies the new mode rather than the old one.
                isBoxAreaFocus = !isBoxAreaFocus;
                //只在扫描框内聚焦
                if (isBoxAreaFocus) {
                    mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
                    mZXingView.showScanRect();
                    tvFocusMode.setText("聚焦：扫描框");

                } else {
                    mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
                    mZXingView.hiddenScanRect();
                    tvFocusMode.setText("聚焦：全屏");
                }

            }
        });

    }

    /**
     * Lists seventeen ZXing formats, asks for the slower, more thorough search, and sets UTF-8
     * text decoding, then hands these hints to the view as a CUSTOM type.
     */
    private void setSpotType() {

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> list = new ArrayList<>();


        list.add(BarcodeFormat.CODE_93);
        list.add(BarcodeFormat.CODE_128);
        list.add(BarcodeFormat.AZTEC);

        list.add(BarcodeFormat.CODABAR);
        list.add(BarcodeFormat.CODE_39);

        list.add(BarcodeFormat.DATA_MATRIX);

        list.add(BarcodeFormat.EAN_8);
        list.add(BarcodeFormat.EAN_13);

        list.add(BarcodeFormat.ITF);

        list.add(BarcodeFormat.MAXICODE);
        list.add(BarcodeFormat.PDF_417);

        list.add(BarcodeFormat.QR_CODE);
        list.add(BarcodeFormat.RSS_14);
        list.add(BarcodeFormat.RSS_EXPANDED);

        list.add(BarcodeFormat.UPC_A);
        list.add(BarcodeFormat.UPC_E);
        list.add(BarcodeFormat.UPC_EAN_EXTENSION);


        hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        // TRY_HARDER makes ZXing spend more time per frame in exchange for better accuracy.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // 设置二维码内容的编码
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mZXingView.setType(BarcodeType.CUSTOM, hints);

    }


    /**
     * 设置简单的扫码
     * 包括
     * CODE_93
     * CODE_128
     * CODE_39
     * EAN_13
     */
    public void setSimpleCode(boolean isSimpleCode) {

        // Passing false changes nothing: the hints from the last setType call, whether the full
        // set or this short one, stay in effect.
        if (isSimpleCode) {

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            List<BarcodeFormat> list = new ArrayList<>();


            list.add(BarcodeFormat.CODE_93);
            list.add(BarcodeFormat.CODE_128);

            list.add(BarcodeFormat.CODE_39);


            list.add(BarcodeFormat.EAN_13);


            hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // 设置二维码内容的编码
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            mZXingView.setType(BarcodeType.CUSTOM, hints);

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
        // Concatenating with "" means a null argument is displayed as the text "null".
        mTvDesc.setText("" + text);
    }

    public void setIsBarCode(boolean isBarCode) {
        // Forwards the flag to the scan box; skipped if the ZXing view is missing.
        if (mZXingView != null)
            mZXingView.getScanBoxView().setIsBarcode(isBarCode);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible triggers a permission request each time, and the camera starts inside
        // its callback.
        if (visibility == View.VISIBLE) {

            // RxPermissions needs an Activity; if none can be found from the view, the only result
            // is a log line and the camera stays off.
            final Activity activity = ContextUtls.getActivityFromView(rootView);

            if (activity != null) {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                Log.e("scan", "" + aBoolean);
                                // The camera preview is started first, then the rectangle is shown
                                // and recognition begins; denial only shows a toast.
                                if (aBoolean) {
                                    mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

                                    mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
                                } else {
                                    ToastUtil.show(context.getApplicationContext(), "没有照相机权限");
                                    Log.e("scan", "没有照相机权限");
                                }
                            }
                        });
            } else {
                Log.e("scan", "内部错误1");
            }


        } else {
            // Hiding the window both stops and destroys the ZXing view; the next visible
            // transition starts the camera again through the permission path.
            mZXingView.stopCamera();
            mZXingView.onDestroy();
            // The light goes out with the camera.
            isTurnOnLight = false;
            mIvLight.setImageResource(R.mipmap.flashlight_off);
        }
    }


    private void vibrate() {
        // Vibrates for 200 ms through the system Vibrator service.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        // The order is: optional vibration, then the event to JavaScript, then a delayed restart
        // of recognition.
        Log.d("-----", result);
        if (vibrator) {
            vibrate();
        }

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("result", result);
        sendEvent(context, "scanResult", writableMap);

        // new Handler() binds to the Looper of the thread delivering this callback, and startSpot
        // runs on that thread after intervalTime ms; for example, with the default of 1000 it runs
        // one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mZXingView.startSpot(); // 开始识别
            }
        }, intervalTime);
    }

    /**
     * 获取环境亮度
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown; the camera is not retried.
        ToastUtil.show(context.getApplicationContext(), "打开相机出错");
    }


    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners receive the map under the given
     * event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        Log.d("scan", "发送结果:" + params.toString());
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
