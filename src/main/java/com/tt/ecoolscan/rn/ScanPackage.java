package com.tt.ecoolscan.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers ScanModule and the scan view managers with React Native; each manager gets the
 * application context through setContext, as its views emit through it.
 */
public class ScanPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A single module instance, bound to this context.
        return Arrays.<NativeModule>asList(new ScanModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each manager gets its context right after construction, before React Native can ask it
        // for any views.
        RNBarCodeView barCodeView = new RNBarCodeView();
        barCodeView.setContext(reactContext);
        RNQrCodeView qrCodeView = new RNQrCodeView();
        qrCodeView.setContext(reactContext);
        RNScanGunView scanGunView = new RNScanGunView();
        scanGunView.setContext(reactContext);
        return Arrays.<ViewManager>asList(barCodeView, qrCodeView, scanGunView);
    }
}
