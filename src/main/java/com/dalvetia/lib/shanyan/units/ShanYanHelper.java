package com.dalvetia.lib.shanyan.units;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShanYanHelper {
    private static final String TAG = "ShanYan";
    /**
     * Off until setEnableLog(true) is called; while it is off, logMesV and logMesE print nothing.
     */
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void logMesV(String mes) {
        if (enableLog) {
            Log.v(TAG, mes);
        }
    }

    public static void logMesE(String mes) {
        if (enableLog) {
            Log.e(TAG, mes);
        }
    }

    public static String getCurrentTime() {
        // A new formatter on each call, since SimpleDateFormat keeps state. Uses a 24-hour clock
        // with milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    /**
     * The message JavaScript gets for an SDK result: the SDK's own text, or the code when it gave
     * none.
     */
    public static String getRNOrSyMes(int code, String result) {
        return TextUtils.isEmpty(result) ? "code=" + code : result;
    }

    /** The token in the SDK's JSON login result, or null. */
    public static String getSyToken(String result) {
        try {
            // Bad JSON and a missing "token" key both end in null, plus an error line when logging
            // is on.
            return new JSONObject(result).getString("token");
        } catch (Exception e) {
            logMesE("token解析失败:" + result);
            return null;
        }
    }
}
