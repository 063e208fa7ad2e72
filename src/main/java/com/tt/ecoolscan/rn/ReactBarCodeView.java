/*
 * Registers the BarCodeView from the zbar package under the React Native name RNBarCodeView,
 * forwarding the vibrator, intervalTime and desc props to it.
 */
package com.tt.ecoolscan.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tt.ecoolscan.zbar.BarCodeView;

public class ReactBarCodeView extends SimpleViewManager<BarCodeView>
{
    private ReactApplicationContext reactApplicationContext;
    /**
     * The context set here is passed into every view made afterwards; views made before this call
     * keep null.
     */
    public void setContext(ReactApplicationContext react) {
        reactApplicationContext = react;
    }

    public static final String REACT_CLASS = "RNBarCodeView";

    @Override
    protected BarCodeView createViewInstance(ThemedReactContext reactContext)
    {
        BarCodeView barCodeView = new BarCodeView(reactContext);
        barCodeView.setReactApplicationContext(reactApplicationContext);
        return barCodeView;
    }

    @ReactProp(name = "vibrator")
    public void setVibrator(BarCodeView barCodeView, boolean vibrator)
    {
        barCodeView.setVibrator(vibrator);
    }

    /**
     * intervalTime reaches the view unchanged, with no range checked here.
     */
    @ReactProp(name = "intervalTime")
    public void setIntervalTime(BarCodeView barCodeView, int intervalTime)
    {
        barCodeView.setIntervalTime(intervalTime);
    }

    @ReactProp(name = "desc")
    public void setDesc(BarCodeView barCodeView, String desc)
    {
        barCodeView.setDesc(desc);
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
