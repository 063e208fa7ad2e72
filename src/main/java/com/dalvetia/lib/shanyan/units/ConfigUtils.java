/*
 * Turns SyConfigBean and the optional SyAuthConfigBean into a ShanYanUIConfig. The background and
 * text colours follow the dark flag, the login button and the links take the theme colour, and an
 * agreement TextView is added as a custom view. That view starts invisible and is kept in a static
 * field so that a later setPrivacyLayoutVisible can reveal it. Each getCConfig call replaces the
 * kept view with a new one.
 */
package com.dalvetia.lib.shanyan.units;

import android.app.Application;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.ShanYanUIConfig;
import com.dalvetia.lib.shanyan.bean.SyAuthConfigBean;
import com.dalvetia.lib.shanyan.bean.SyConfigBean;
import com.dalvetia.lib.shanyan.callback.SyCommonCallback;

/**
 * Builds the authorisation page's style from the init options and the page's own options.
 */
public class ConfigUtils {
    /** The agreements under the login button; hidden until the page has opened. */
    private static View privacyLayout;

    public static ShanYanUIConfig getCConfig(Application application, SyConfigBean configBean,
                                             SyAuthConfigBean authConfigBean, SyCommonCallback callback) {
        // A null page option counts as light.
        boolean dark = authConfigBean != null && authConfigBean.isDark();
        int textColor = dark ? Color.WHITE : Color.parseColor("#333333");
        // Throws if the theme colour is not a string that Color.parseColor understands.
        int themeColor = Color.parseColor(configBean.getThemeColor());

        TextView privacy = new TextView(application);
        privacy.setText(Html.fromHtml("登录即同意"
            + link(configBean.getProtocol_url_1(), configBean.getProtocol_1()) + "和"
            + link(configBean.getProtocol_url_2(), configBean.getProtocol_2())
            + TextUtils.htmlEncode(configBean.getProtocolEnd())));
        // Without LinkMovementMethod the anchors would render but would not react to taps.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setTextColor(textColor);
        privacy.setLinkTextColor(themeColor);
        privacy.setVisibility(View.INVISIBLE);
        privacyLayout = privacy;

        return new ShanYanUIConfig.Builder()
            .setAuthBGColor(dark ? Color.parseColor("#1E1E1E") : Color.WHITE)
            .setTextColor(textColor)
            .setLogo(configBean.getLogo())
            .setAppName(configBean.getAppName())
            .setLogBtnColor(themeColor)
            .addCustomView(privacy)
            .build();
    }

    private static String link(String url, String name) {
        // Encoding keeps quotes or angle brackets in a URL or name from breaking out of the
        // anchor.
        return "<a href=\"" + TextUtils.htmlEncode(url) + "\">《" + TextUtils.htmlEncode(name) + "》</a>";
    }

    public static void setPrivacyLayoutVisible() {
        // Before the first getCConfig there is no view, and the call does nothing.
        if (privacyLayout != null) {
            privacyLayout.setVisibility(View.VISIBLE);
        }
    }
}
