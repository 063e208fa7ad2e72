/*
 * Runs a full-screen scanner on a ZXingView, with the same lifecycle as the zbar activity. Each
 * onStart requests CAMERA and, once it is granted, starts spotting, the preview and the scan
 * frame. onStop stops the camera and resets the flashlight state, and onDestroy frees the view.
 * The activity takes the Delegate callbacks and also listens for clicks on the light icon itself.
 * A non-blank result vibrates the device, restarts spotting so scanning goes on, and is toasted
 * and logged.
 */
package com.tt.ecoolscan.zxing;

import android.Manifest;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.utils.ToastUtil;
import com.tt.ecoolscan.view.QRCodeView;

import rx.functions.Action1;

public class QrCodeActivity extends AppCompatActivity implements QRCodeView.Delegate, View.OnClickListener {

    ZXingView mZxingview;
    ImageView mIvLight;
    /**
     * Starts off, is flipped after a tap and goes back to off when the camera stops, keeping the
     * icon and the flashlight in step.
     */
    private boolean isTurnOnLight = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置view
        setContentView(R.layout.activity_qr_zxing_bill);
        //初始化控件
        mZxingview = findViewById(R.id.zxingview);
        //初始化闪光灯view
        mIvLight = findViewById(R.id.iv_light);
        //设置监听回调
        mZxingview.setDelegate(this);
        //设置闪光灯监听
        mIvLight.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RxPermissions rxPermissions = new RxPermissions(this);
        // The request runs on every onStart, so coming back to the activity checks the permission
        // again and restarts the preview. True means CAMERA is granted.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    //开启预览,并且显示扫描框
                    mZxingview.startSpot();
                    mZxingview.startCamera();
                    mZxingview.showScanRect();
                } else {
                    ToastUtil.show(getApplicationContext(), "没有照相机权限");
                }
            }
        });
    }

    @Override
    protected void onStop() {
        //关闭预览
        mZxingview.stopCamera();
        // The light goes out with the camera.
        isTurnOnLight = false;
        // Puts back the icon that onClick shows after switching the light off.
        mIvLight.setImageResource(R.mipmap.flashlight_on);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZxingview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Trimming first makes a whitespace-only result, such as "  ", count as a failure, so
        // nothing vibrates and only the failure toast appears.
        if (TextUtils.isEmpty(result.trim())) {
            ToastUtil.show(this, "扫码失败");
            return;
        }
        vibrate();
        // Spotting restarts right after a hit, so the activity keeps reading codes while it stays
        // in the foreground.
        mZxingview.startSpot();
        ToastUtil.show(this, "扫码结果:" + result);
        Log.e("scan", "扫码结果:" + result);
    }

    /**
     * 扫描结果震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds, which needs the VIBRATE permission in the manifest.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.show(this, "打开摄像头失败");
    }

    @Override
    public void onClick(View view) {
        // The activity is a general click listener, so the id is checked and only the light icon
        // toggles the flashlight.
        if (view.getId() == R.id.iv_light) {
            if (isTurnOnLight) {
                mZxingview.closeFlashlight();
                // The icon is set opposite to the new light state: off shows flashlight_on and on
                // shows flashlight_off.
                mIvLight.setImageResource(R.mipmap.flashlight_on);
            } else {
                mZxingview.openFlashlight();
                mIvLight.setImageResource(R.mipmap.flashlight_off);
            }
            // The flag is flipped after the hardware call, so the check above always sees the
            // state from before the tap.
            isTurnOnLight = !isTurnOnLight;
        }
    }
}
