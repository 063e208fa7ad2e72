package com.dalvetia.lib.shanyan.bean;

/**
 * The options of one startAuthPage call.
 */
public class SyAuthConfigBean {
    /**
     * When true, the page gets a dark background and white text.
     */
    private boolean dark;

    public boolean isDark() {
        return dark;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }
}
