package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the ShanYan SDK's OneKeyLoginListener (a sign-in service, not served).
 */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
