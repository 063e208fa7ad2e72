/*
 * Registers the widget BarCodeView as the native React Native view RNBarCodeView and forwards each
 * JavaScript prop to the matching setter on that view. React Native calls createViewInstance for
 * every mounted element and then the @ReactProp setters whenever a prop is first set or later
 * changed.
 */
package com.tt.ecoolscan.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tt.ecoolscan.widget.BarCodeView;

public class RNBarCodeView extends SimpleViewManager<BarCodeView>
{
    private ReactApplicationContext reactApplicationContext;
    /**
     * The context stored here stays on the manager; createViewInstance builds each view from the
     * themed context it is given instead.
     */
    public void setContext(ReactApplicationContext react) {
        reactApplicationContext = react;
    }

    /**
     * JavaScript looks this view up by the name that getName returns.
     */
    public static final String REACT_CLASS = "RNBarCodeView";

    @Override
    protected BarCodeView createViewInstance(ThemedReactContext reactContext)
    {
        return new BarCodeView(reactContext);
    }

    @ReactProp(name = "vibrator")
    public void setVibrator(BarCodeView barCodeView, boolean vibrator)
    {
        barCodeView.setVibrator(vibrator);
    }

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

    @ReactProp(name = "isBarCode")
    public void setIsBarCode(BarCodeView barCodeView, boolean isBarCode)
    {
        barCodeView.setIsBarCode(isBarCode);
    }

    @ReactProp(name = "simpleCode")
    public void setSimpleCode(BarCodeView barCodeView, boolean simpleCode)
    {
        barCodeView.setSimpleCode(simpleCode);
    }

    @ReactProp(name = "isFullScreen")
    public void setFullScreen(BarCodeView barCodeView, boolean isFullScreen) { barCodeView.setFullScreen(isFullScreen); }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
