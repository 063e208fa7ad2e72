/*
 * Embeds a ZXingView scanner in a RelativeLayout for a React Native screen, and sends each
 * non-blank result to JavaScript as a "scanResult" event with a "result" string. Window visibility
 * drives the camera. When the window becomes visible, the view resolves the hosting Activity,
 * requests CAMERA through RxPermissions, and starts spotting, the preview and the scan frame. Any
 * other visibility stops the camera and calls the scanner's onDestroy. The view handles both the
 * scanner callbacks and the light-icon clicks. setReactApplicationContext has to run before the
 * first successful scan, because sendEvent emits through that context.
 */
package com.tt.ecoolscan.zxing;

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

public class QrCodeView extends RelativeLayout implements QRCodeView.Delegate, View.OnClickListener {
    ZXingView mZxingview;
    ImageView mIvLight;
    TextView mTvDesc;
    private boolean isTurnOnLight = false;
    private boolean vibrator = true;
    ReactContext mContext;
    View rootView;
    /**
     * sendEvent takes its event emitter from this context, so it must be set before any scan
     * succeeds.
     */
    ReactApplicationContext reactApplicationContext;

    /**
     * The layout is inflated with this view as its parent, so the child lookups below search
     * inside this layout.
     */
    public QrCodeView(ReactContext context) {
        super(context);
        mContext = context;
        rootView = View.inflate(getContext(), R.layout.activity_qr_zxing_bill, this);
        //初始化控件
        mZxingview = rootView.findViewById(R.id.zxingview);
        //初始化闪光灯view
        mIvLight = rootView.findViewById(R.id.iv_light);
        mTvDesc = rootView.findViewById(R.id.tv_desc);
        //设置监听回调
        mZxingview.setDelegate(this);
        //设置闪光灯监听
        mIvLight.setOnClickListener(this);
    }

    public void setReactApplicationContext(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any value other than VISIBLE, INVISIBLE or GONE, falls to the else branch, so the camera
        // runs only while the window is shown.
        if (visibility == View.VISIBLE) {
            // The Activity is found from the view through ContextUtls, because RxPermissions is
            // built from an Activity. If none is found, only an error is logged and the camera is
            // not started.
            Activity activity = ContextUtls.getActivityFromView(rootView);
            if (activity != null) {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // True only when CAMERA is granted. On denial, a log line and a toast are
                        // written, and the preview stays off.
                        if (aBoolean) {
                            //开启预览,并且显示扫描框
                            mZxingview.startSpot();
                            mZxingview.startCamera();
                            mZxingview.showScanRect();
                        } else {
                            Log.e("scan", "没有照相机权限");
                            ToastUtil.show(mContext.getApplicationContext(), "没有照相机权限");
                        }
                    }
                });
            } else {
                Log.e("scan", "内部错误2");
            }

        } else {
            //关闭预览
            mZxingview.stopCamera();
            // The camera is stopped first and the scanner's onDestroy runs after it, on every hide
            // rather than only when this view is discarded.
            mZxingview.onDestroy();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Whitespace-only text is logged and dropped, so JavaScript gets no event for it.
        if (TextUtils.isEmpty(result.trim())) {
            Log.e("scan", "扫码失败");
            return;
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("result", result);
        // Listeners registered for "scanResult" receive a map such as {result: "<decoded text>"}.
        sendEvent(reactApplicationContext, "scanResult", writableMap);
        Log.e("scan", "扫码结果:" + result);
        // Spotting restarts after the event, so the view keeps reading further codes while it is
        // visible.
        mZxingview.startSpot();
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }

    public void setIntervalTime(int intervalTime) {
        // The value goes to the ZXingView unchanged, and that view decides its unit and effect.
        mZxingview.setIntervalTime(intervalTime);
    }

    public void setDesc(String desc) {
        mTvDesc.setText(desc);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logged: no event is sent to JavaScript and nothing appears on screen.
        Log.e("scan", "打开摄像头失败");
    }

    @Override
    public void onClick(View v) {
        // This view is the icon's click listener, so the id check limits the toggle to the light
        // icon.
        if (v.getId() == R.id.iv_light) {
            if (isTurnOnLight) {
                mZxingview.closeFlashlight();
                // Here the icon matches the new state: turning the light off shows flashlight_off
                // and turning it on shows flashlight_on.
                mIvLight.setImageResource(R.mipmap.flashlight_off);
            } else {
                mZxingview.openFlashlight();
                mIvLight.setImageResource(R.mipmap.flashlight_on);
            }
            isTurnOnLight = !isTurnOnLight;
        }
    }

    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        // params.toString() is called before emitting, so the map must be non-null despite the
        // annotation.
        Log.e("scan", "发送结果:" + params.toString());
        // The map goes through the RCTDeviceEventEmitter JS module to each JavaScript listener
        // subscribed under eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
