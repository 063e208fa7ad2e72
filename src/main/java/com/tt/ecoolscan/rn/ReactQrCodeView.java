/*
 * Registers the zxing package's QrCodeView under the React Native name RNQRCodeView, forwarding
 * the vibrator, intervalTime and desc props to it.
 */
package com.tt.ecoolscan.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tt.ecoolscan.zxing.QrCodeView;

public class ReactQrCodeView extends SimpleViewManager<QrCodeView>
{
    private ReactApplicationContext reactApplicationContext;
    public void setContext(ReactApplicationContext react) {
        // The context set here is handed to every view made afterwards, so it must be set before
        // the first view; earlier views keep null.
        reactApplicationContext = react;
    }

    public static final String REACT_CLASS = "RNQRCodeView";

    @Override
    protected QrCodeView createViewInstance(ThemedReactContext reactContext)
    {
        QrCodeView qrCodeView = new QrCodeView(reactContext);
        qrCodeView.setReactApplicationContext(reactApplicationContext);
        return qrCodeView;
    }

    @ReactProp(name = "vibrator")
    public void setVibrator(QrCodeView qrCodeView, boolean vibrator)
    {
        qrCodeView.setVibrator(vibrator);
    }

    @ReactProp(name = "intervalTime")
    public void setIntervalTime(QrCodeView qrCodeView, int intervalTime)
    {
        qrCodeView.setIntervalTime(intervalTime);
    }

    /**
     * desc is passed as given, including null when JavaScript removes the prop.
     */
    @ReactProp(name = "desc")
    public void setDesc(QrCodeView qrCodeView, String desc)
    {
        qrCodeView.setDesc(desc);
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
