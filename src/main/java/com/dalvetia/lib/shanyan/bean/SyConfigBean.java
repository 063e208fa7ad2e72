/*
 * Carries the init style from the JavaScript side to ConfigUtils.getCConfig, which reads each
 * field once for every authorisation page it builds. The setters only store values and check
 * nothing, so bad values surface there.
 */
package com.dalvetia.lib.shanyan.bean;

import android.graphics.drawable.Drawable;

/**
 * The style given to init: logo, app name, theme colour, the two agreements with their URLs and
 * the text after them.
 */
public class SyConfigBean {
    private Drawable logo;
    private String appName;
    /**
     * Must be a colour string that Color.parseColor accepts, such as "#FF8800". It colours the
     * login button and both agreement links.
     */
    private String themeColor;
    /**
     * Shown, HTML-encoded and wrapped in 《》, as the text of the first link, which points at
     * protocol_url_1. protocol_2 and protocol_url_2 make the second link the same way.
     */
    private String protocol_1;
    private String protocol_url_1;
    private String protocol_2;
    private String protocol_url_2;
    /**
     * HTML-encoded and appended as plain text after the second link.
     */
    private String protocolEnd;

    public Drawable getLogo() {
        return logo;
    }

    public void setLogo(Drawable logo) {
        this.logo = logo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getProtocol_1() {
        return protocol_1;
    }

    public void setProtocol_1(String protocol_1) {
        this.protocol_1 = protocol_1;
    }

    public String getProtocol_url_1() {
        return protocol_url_1;
    }

    public void setProtocol_url_1(String protocol_url_1) {
        this.protocol_url_1 = protocol_url_1;
    }

    public String getProtocol_2() {
        return protocol_2;
    }

    public void setProtocol_2(String protocol_2) {
        this.protocol_2 = protocol_2;
    }

    public String getProtocol_url_2() {
        return protocol_url_2;
    }

    public void setProtocol_url_2(String protocol_url_2) {
        this.protocol_url_2 = protocol_url_2;
    }

    public String getProtocolEnd() {
        return protocolEnd;
    }

    public void setProtocolEnd(String protocolEnd) {
        this.protocolEnd = protocolEnd;
    }
}
