/*
 * Builds the project's ReactPackage list and, for each package, asks it for native modules and
 * view managers against one shared HostContext. The test fails when a package creates neither. It
 * prints each package's class name, then the name of each module and view manager it created.
 */
package com.example.host;

import static org.junit.Assert.assertFalse;

import com.dalvetia.lib.shanyan.ShanyanPackage;
import com.facebook.react.ReactPackage;
import com.galletix.ReactNativeScannerPackage;
import com.pelvolix.dlsharemoduleandroid.AndroidSharePackage;
import com.ralvevia.dlcustomerservicelib.DLCustomerServiceLibPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.tt.ecoolscan.rn.ScanPackage;
import com.velbevex.ReactNativeAppearanceSwitchPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The example host: takes every ReactPackage of the project as an app's package list does,
 * creates their native modules and view managers, and prints their names.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static List<ReactPackage> packages() {
        // The order here is the order of the printed output, and every call creates new package
        // instances.
        return Arrays.asList(
            new ReactNativeAppearanceSwitchPackage(),
            new ScanPackage(),
            new ShanyanPackage(),
            new ReactNativeScannerPackage(),
            new AndroidSharePackage(),
            new DLCustomerServiceLibPackage());
    }

    @Test
    public void start() {
        // All packages share this context, so everything they emit goes into the same events and
        // calls lists.
        HostContext context = new HostContext();
        for (ReactPackage reactPackage : packages()) {
            // The name is printed before the package's create methods run, so the output shows
            // which package was in progress if one of them throws.
            System.out.println(reactPackage.getClass().getName());
            List<NativeModule> modules = reactPackage.createNativeModules(context);
            List<ViewManager> managers = reactPackage.createViewManagers(context);
            // Passes when at least one of the two lists has an entry.
            assertFalse(modules.isEmpty() && managers.isEmpty());
            for (NativeModule module : modules) {
                System.out.println("  module       " + module.getName());
            }
            for (ViewManager manager : managers) {
                System.out.println("  view manager " + manager.getName());
            }
        }
    }
}
