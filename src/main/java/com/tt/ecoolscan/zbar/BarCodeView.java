/*
 * Wraps the scan layout in a RelativeLayout that a React Native screen can embed, and sends each
 * non-blank decoded result to JavaScript as a "scanResult" event holding a "result" string. The
 * camera follows the window's visibility. When the window becomes visible, the view finds the
 * hosting Activity, requests CAMERA through RxPermissions, and starts spotting, the preview and
 * the scan frame. Any other visibility stops the camera and calls the scanner view's onDestroy.
 * setReactApplicationContext must be called before the first successful scan, because sendEvent
 * emits through that context. The setters pass the prompt text and the interval straight to the
 * child views.
 */
package com.tt.ecoolscan.zbar;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.utils.ContextUtls;
import com.tt.ecoolscan.utils.ToastUtil;
import com.tt.ecoolscan.view.QRCodeView;

import rx.functions.Action1;

public class BarCodeView extends RelativeLayout implements QRCodeView.Delegate {
    QRCodeView mQRCodeView;
    ImageView mIvLight;
    TextView mTvDesc;
    private boolean vibrator = true;
    View rootView;
    ReactContext context;
    private boolean isTurnOnLight = false;
    private String desc = "";
    /**
     * Set from outside through setReactApplicationContext. sendEvent fetches its event emitter
     * from it, so it must be non-null by the time a scan succeeds.
     */
    ReactApplicationContext reactApplicationContext;

    /**
     * The layout is inflated with this view as its parent, so the inflated children belong to this
     * layout and the lookups below search inside it.
     */
    public BarCodeView(ReactContext cx) {
        super(cx);
        context = cx;
        rootView = View.inflate(getContext(), R.layout.activity_qr_code_bill, this);
        mQRCodeView = rootView.findViewById(R.id.zbarview);
        mIvLight = rootView.findViewById(R.id.iv_light);
        mTvDesc = rootView.findViewById(R.id.tv_desc);
        //设置监听回调
        mQRCodeView.setDelegate(this);
        //设置闪光灯监听
        mIvLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTurnOnLight) {
                    mQRCodeView.closeFlashlight();
                    // In this view the icon matches the new state: turning the light off shows
                    // flashlight_off and turning it on shows flashlight_on.
                    mIvLight.setImageResource(R.mipmap.flashlight_off);
                } else {
                    mQRCodeView.openFlashlight();
                    mIvLight.setImageResource(R.mipmap.flashlight_on);
                }
                isTurnOnLight = !isTurnOnLight;
            }
        });
    }

    public void setReactApplicationContext(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }

    public void setDesc(String desc) {
        mTvDesc.setText(desc);
    }

    /**
     * Passes the value unchanged to the scanner view, which defines its unit and effect.
     */
    public void setIntervalTime(int intervalTime) {
        mQRCodeView.setIntervalTime(intervalTime);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than VISIBLE, that is INVISIBLE or GONE, falls to the else branch and
        // tears the camera down, so the preview runs only while the window is showing.
        if (visibility == View.VISIBLE) {
            // The Activity is found from the view through ContextUtls, because RxPermissions is
            // built from an Activity. If none is found, the permission request is skipped and only
            // a log line is written.
            Activity activity = ContextUtls.getActivityFromView(rootView);
            if (activity != null) {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // True only when CAMERA is granted. On denial, a toast is shown and a log
                        // line written, and the camera stays off.
                        if (aBoolean) {
                            //开启预览,并且显示扫描框
                            mQRCodeView.startSpot();
                            mQRCodeView.startCamera();
                            mQRCodeView.showScanRect();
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
            //关闭预览
            mQRCodeView.stopCamera();
            // The camera is stopped before the scanner view's onDestroy runs, and both happen on
            // every hide, not only when this view is thrown away.
            mQRCodeView.onDestroy();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        // Whitespace-only text is logged and dropped, so no event reaches JavaScript.
        if (TextUtils.isEmpty(result.trim())) {
            Log.e("scan", "扫码失败");
            return;
        }
        Log.e("scan", "到的内容:" + result);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("result", result);
        // JavaScript listeners registered for "scanResult" receive a map such as {result:
        // "<decoded text>"}.
        sendEvent(reactApplicationContext, "scanResult", writableMap);
        // Calls startSpot again after the event is sent, the same call used when the camera
        // starts, so scanning goes on for another code while the view stays visible.
        mQRCodeView.startSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Failure is only logged: no event goes to JavaScript and nothing is shown on screen.
        Log.e("scan", "打开相机失败");
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        // params.toString() runs before the emit, so the map must be non-null despite the
        // annotation.
        Log.e("scan", "发送的内容:" + params.toString());
        // The map is delivered through the RCTDeviceEventEmitter JS module to every JavaScript
        // listener subscribed under eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
