/*
 * Maps czxing's calls onto ZXingView: the constructor swaps in the offset-aware ScanBoxView,
 * setBarcodeFormat turns formats into zxing hints by name, and processData records each decoded
 * format so onScanQRCodeSuccess can pass it to the ScanListener. stopScan only clears mSpotAble
 * and leaves the camera open.
 */
package me.devilsen.czxing.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.tt.ecoolscan.view.BarcodeType;
import com.tt.ecoolscan.view.QRCodeView;
import com.tt.ecoolscan.zxing.ZXingView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.devilsen.czxing.code.BarcodeFormat;

/**
 * Stand-in for czxing's ScanView (czxing is native and not served): the project's own zxing camera
 * view under czxing's names.
 */
public class ScanView extends ZXingView implements QRCodeView.Delegate {
    private ScanListener mScanListener;
    private ScanListener.AnalysisBrightnessListener mBrightnessListener;
    private volatile BarcodeFormat mLastFormat;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeView(mScanBoxView);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setDelegate(this);
    }

    public void setScanListener(ScanListener listener) {
        mScanListener = listener;
    }

    public void setAnalysisBrightnessListener(ScanListener.AnalysisBrightnessListener listener) {
        mBrightnessListener = listener;
    }

    public ScanBoxView getScanBox() {
        return (ScanBoxView) mScanBoxView;
    }

    public void setBarcodeFormat(BarcodeFormat... formats) {
        List<com.google.zxing.BarcodeFormat> list = new ArrayList<>();
        for (BarcodeFormat format : formats) {
            list.add(com.google.zxing.BarcodeFormat.valueOf(format.name()));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        setType(BarcodeType.CUSTOM, hints);
    }

    public void openCamera() {
        startCamera();
    }

    public void startScan() {
        startSpotAndShowRect();
    }

    public void stopScan() {
        mSpotAble = false;
    }

    public void closeCamera() {
        stopCamera();
    }

    public void resetZoom() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(0);
                mCamera.setParameters(parameters);
            }
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        Result result = decode(data, width, height);
        if (result == null) {
            return null;
        }
        mLastFormat = BarcodeFormat.valueOf(result.getBarcodeFormat().name());
        return result.getText();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if (mScanListener != null) {
            mScanListener.onScanSuccess(result, mLastFormat);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        if (mScanListener != null) {
            mScanListener.onOpenCameraError();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        if (mBrightnessListener != null) {
            mBrightnessListener.onAnalysisBrightness(isDark);
        }
    }
}
