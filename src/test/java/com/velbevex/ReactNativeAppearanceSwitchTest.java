/*
 * Checks under Robolectric that switchAppearance turns "dark", "light" and "automatic" into
 * AppCompat's matching default night modes, and that "sepia", called after "automatic", leaves the
 * mode at follow-system.
 */
package com.velbevex;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;

import com.example.host.HostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeAppearanceSwitchTest {

    private int switchTo(ReactNativeAppearanceSwitchModule module, String appearance) {
        module.switchAppearance(appearance);
        // Running the main looper's pending tasks means any work the module posts to the main
        // thread has run before the default night mode is read.
        ShadowLooper.idleMainLooper();
        return AppCompatDelegate.getDefaultNightMode();
    }

    @Test
    public void eachAppearanceSetsItsNightModeAndOthersChangeNothing() {
        ReactNativeAppearanceSwitchModule module = new HostContext()
            .module(new ReactNativeAppearanceSwitchPackage(), "ReactNativeAppearanceSwitch");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, switchTo(module, "dark"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, switchTo(module, "light"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, switchTo(module, "automatic"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, switchTo(module, "sepia"));
    }
}
