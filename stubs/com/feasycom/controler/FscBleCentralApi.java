package com.feasycom.controler;

/**
 * Stand-in for Feasycom's BLE API (a device SDK, not served): only what the project's code names.
 */
public interface FscBleCentralApi {
    void setCallbacks(FscBleCentralCallbacksImp callbacks);
}
