/*
 * Lets JavaScript set the app-wide night mode with a string. switchAppearance posts its work to
 * the current activity's UI thread and maps "automatic", "light" or "dark" onto
 * AppCompatDelegate's default night mode. Any other string, no current activity, or an API level
 * below P leaves the mode unchanged.
 */
package com.velbevex

import android.app.Activity
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeAppearanceSwitchModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
      // This is the name JavaScript uses to find the module.
      return "ReactNativeAppearanceSwitch"
    }

    @ReactMethod fun switchAppearance(appearance: String) {
      val activity: Activity? = currentActivity
      if (activity != null) {
          // The change runs on the UI thread because React Native calls @ReactMethod functions on
          // a background thread.
          activity.runOnUiThread(Runnable {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  if (appearance == "automatic") {
                      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                  } else if (appearance == "light") {
                      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                  } else if (appearance == "dark") {
                      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                  }
              }
          })
      }
      
    }
}
