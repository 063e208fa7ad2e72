/*
 * Registers ScanGunEditText as the React Native view RNScanGunView, a view with no props of its
 * own.
 */
package com.tt.ecoolscan.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.tt.ecoolscan.widget.ScanGunEditText;

public class RNScanGunView extends SimpleViewManager<ScanGunEditText>
{
    private ReactApplicationContext reactApplicationContext;
    public void setContext(ReactApplicationContext react) {
        reactApplicationContext = react;
    }

    public static final String REACT_CLASS = "RNScanGunView";

    @Override
    protected ScanGunEditText createViewInstance(ThemedReactContext reactContext)
    {
        ScanGunEditText scanGunEditText = new ScanGunEditText(reactContext);
        // Each new view gets the context stored by setContext, so setContext must run before views
        // are made or they receive null.
        scanGunEditText.setReactApplicationContext(reactApplicationContext);
        return scanGunEditText;
    }

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }
}
