package com.dalvetia.lib.shanyan.callback;

/**
 * One result of an SDK step, as handed on to JavaScript.
 */
public interface SyCommonCallback {
    /**
     * A token read with getSyToken is null when the result carries none.
     */
    void onResultCallback(String code, String result, String token);
}
