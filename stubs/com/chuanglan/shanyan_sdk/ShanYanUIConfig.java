package com.chuanglan.shanyan_sdk;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ShanYan SDK's page style (a sign-in service, not served): what the stand-in
 * authorisation page is drawn from.
 */
public class ShanYanUIConfig {
    Drawable logo;
    String appName;
    int backgroundColor;
    int textColor;
    int logBtnColor;
    final List<View> customViews = new ArrayList<>();

    public static class Builder {
        private final ShanYanUIConfig mConfig = new ShanYanUIConfig();

        public Builder setLogo(Drawable logo) {
            mConfig.logo = logo;
            return this;
        }

        public Builder setAppName(String appName) {
            mConfig.appName = appName;
            return this;
        }

        public Builder setAuthBGColor(int color) {
            mConfig.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            mConfig.textColor = color;
            return this;
        }

        public Builder setLogBtnColor(int color) {
            mConfig.logBtnColor = color;
            return this;
        }

        public Builder addCustomView(View view) {
            mConfig.customViews.add(view);
            return this;
        }

        public ShanYanUIConfig build() {
            return mConfig;
        }
    }
}
