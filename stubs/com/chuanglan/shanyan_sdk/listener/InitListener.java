package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the ShanYan SDK's InitListener (a sign-in service, not served).
 */
public interface InitListener {
    void getInitStatus(int code, String result);
}
