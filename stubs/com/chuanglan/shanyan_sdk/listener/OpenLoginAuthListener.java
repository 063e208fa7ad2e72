package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the ShanYan SDK's OpenLoginAuthListener (a sign-in service, not served).
 */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
