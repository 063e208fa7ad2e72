package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the ShanYan SDK's GetPhoneInfoListener (a sign-in service, not served).
 */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
