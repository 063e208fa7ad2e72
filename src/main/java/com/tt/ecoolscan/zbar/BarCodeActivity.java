/*
 * Hosts a full-screen camera scanner built on QRCodeView, and acts as its Delegate so decoded text
 * and camera failures come back here. onCreate wires up the view, the flashlight toggle and the
 * callback. Each onStart asks for the CAMERA permission and starts spotting, the preview and the
 * scan frame only once it is granted. onStop shuts the camera and resets the light state, and
 * onDestroy releases the scanner view. A non-blank result makes the device vibrate and is logged
 * and toasted.
 */
package com.tt.ecoolscan.zbar;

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

public class BarCodeActivity extends AppCompatActivity implements QRCodeView.Delegate {

    QRCodeView mQRCodeView;
    ImageView mIvLight;
    /**
     * Starts off, is flipped after a tap and goes back to off when the camera stops, so it stays in
     * step with the flashlight.
     */
    private boolean isTurnOnLight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置view
        setContentView(R.layout.activity_qr_code_bill);
        //初始化控件
        mQRCodeView = findViewById(R.id.zbarview);
        //初始化闪光灯view
        mIvLight = findViewById(R.id.iv_light);
        //设置监听回调
        mQRCodeView.setDelegate(this);
        //设置闪光灯监听
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is set to the opposite of the new light state, so switching the light
                // off shows flashlight_on and switching it on shows flashlight_off.
                if (isTurnOnLight) {
                    mQRCodeView.closeFlashlight();
                    mIvLight.setImageResource(R.mipmap.flashlight_on);
                } else {
                    mQRCodeView.openFlashlight();
                    mIvLight.setImageResource(R.mipmap.flashlight_off);
                }
                // The flag is flipped after the hardware call, so the branch above reads the state
                // from before this tap.
                isTurnOnLight = !isTurnOnLight;
            }
        });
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
    protected void onStart() {
        super.onStart();
        RxPermissions rxPermissions = new RxPermissions(this);
        // The request runs on every onStart, so coming back to the activity checks the permission
        // again and restarts the preview. The callback gets true only when CAMERA is granted.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    //开启预览,并且显示扫描框
                    mQRCodeView.startSpot();
                    mQRCodeView.startCamera();
                    mQRCodeView.showScanRect();

                } else {
                    ToastUtil.show(getApplicationContext(), "没有照相机权限");
                }
            }
        });
    }

    @Override
    protected void onStop() {
        //关闭预览
        mQRCodeView.stopCamera();
        // The light goes out with the camera.
        isTurnOnLight = false;
        // Puts back the icon the tap handler shows for a light that is off.
        mIvLight.setImageResource(R.mipmap.flashlight_on);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the scanner view before the activity itself is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        // The text is trimmed before the empty check, so a result of only whitespace, such as " ",
        // counts as a failed scan: the failure toast is shown and the device does not vibrate.
        if (TextUtils.isEmpty(result.trim())) {
            ToastUtil.show(this, "扫码失败");
            return;
        }
        vibrate();
        Log.e("scan", "到的内容:" + result);
        ToastUtil.show(this, "到的内容:" + result);

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.show(this, "打开相机失败");
    }
}
