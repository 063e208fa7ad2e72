/*
 * Registers CZCodeView as the React Native view RNQRCodeView, passing the vibrator, intervalTime
 * and desc props straight to the view and narrowing scanType to a format code.
 */
package com.tt.ecoolscan.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tt.ecoolscan.widget.CZCodeView;

public class RNQrCodeView extends SimpleViewManager<CZCodeView>
{
    private ReactApplicationContext reactApplicationContext;
    public void setContext(ReactApplicationContext react) {
        reactApplicationContext = react;
    }

    /**
     * JavaScript finds this view through the name getName returns.
     */
    public static final String REACT_CLASS = "RNQRCodeView";

    @Override
    protected CZCodeView createViewInstance(ThemedReactContext reactContext)
    {
        return new CZCodeView(reactContext);
    }

    @ReactProp(name = "vibrator")
    public void setVibrator(CZCodeView czCodeView, boolean vibrator)
    {
        czCodeView.setVibrator(vibrator);
    }

    @ReactProp(name = "intervalTime")
    public void setIntervalTime(CZCodeView czCodeView, int intervalTime)
    {
        czCodeView.setIntervalTime(intervalTime);
    }

    @ReactProp(name = "desc")
    public void setDesc(CZCodeView czCodeView, String desc)
    {
        czCodeView.setDesc(desc);
    }

    /**
     * scanType 0 and 1 are passed on unchanged, and every other value, negatives included, becomes
     * format 3: 2 gives 3, 3 gives 3, and 7 also gives 3.
     */
    @ReactProp(name = "scanType")
    public void setScanType(CZCodeView czCodeView, int scanType){
        if( scanType == 0 || scanType == 1){
            czCodeView.setFormat(scanType);
        }else {
            czCodeView.setFormat(3);
        }
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
