/*
 * Gives React Native a new DLCustomerServiceLib, bound to the context of each createNativeModules
 * call. createViewManagers returns the shared, immutable empty list.
 */
package com.ralvevia.dlcustomerservicelib;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers DLCustomerServiceLib with React Native; it provides no view managers.
 */
public class DLCustomerServiceLibPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Without the explicit type argument, Arrays.asList would infer the module's own class,
        // and the list would not match List<NativeModule>.
        return Arrays.<NativeModule>asList(new DLCustomerServiceLib(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
