/*
 * Exposes ShanYanManager to JavaScript as a React Native native module. init and prePhoneNum each
 * wrap a Promise in a SyCommonCallback and resolve it with a map of code, mes and data. Failures
 * therefore arrive as resolved values with a code other than "1000", not as rejections.
 * startAuthPage instead forwards every callback as an "AuthEventReminder" device event with the
 * same three keys, because its callback can fire from both the page-open and the login listeners.
 * init must run before startAuthPage, since it stores the config that startAuthPage merges.
 */
package com.dalvetia.lib.shanyan;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalvetia.lib.shanyan.bean.SyAuthConfigBean;
import com.dalvetia.lib.shanyan.bean.SyConfigBean;
import com.dalvetia.lib.shanyan.callback.SyCommonCallback;
import com.dalvetia.lib.shanyan.img.BitmapUtil;
import com.dalvetia.lib.shanyan.units.ShanYanConstant;
import com.dalvetia.lib.shanyan.units.ShanYanHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nonnull;

public class ShanyanModule extends ReactContextBaseJavaModule {

    private static final String EVENT_AUTH = "AuthEventReminder", RESULT_CODE = "code",
        RESULT_MES = "mes", RESULT_DATA = "data";

    private ReactApplicationContext context;

    public ShanyanModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * No-ops for the listener bookkeeping calls that React Native's NativeEventEmitter makes from
     * JavaScript; events are emitted whether or not these are called.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void enableLog(boolean enable) {
        ShanYanManager.getIns().enableLog(enable);
    }

    @ReactMethod
    public void init(String appKey, ReadableMap map, final Promise promise) {
        // Every key is optional. Missing keys keep these starting values, and empty ones are
        // replaced by the fallbacks below.
        String appName = "", logoImg = "", themeColor = "#FF5500",
            protocol_1_name = "", protocol_1_url = "", protocol_2_name = "", protocol_2_url = "", protocolEnd = "";
        if (map.hasKey("appName")) {
            appName = map.getString("appName");
        }
        if (map.hasKey("logoImg")) {
            logoImg = map.getString("logoImg");
        }
        if (map.hasKey("themeColor")) {
            themeColor = map.getString("themeColor");
        }
        if (map.hasKey("firstAgreement")) {
            protocol_1_name = map.getString("firstAgreement");
        }
        if (map.hasKey("firstUrl")) {
            protocol_1_url = map.getString("firstUrl");
        }
        if (map.hasKey("secondAgreement")) {
            protocol_2_name = map.getString("secondAgreement");
        }
        if (map.hasKey("secondUrl")) {
            protocol_2_url = map.getString("secondUrl");
        }
        if (map.hasKey("protocolEnd")) {
            protocolEnd = map.getString("protocolEnd");
        }
        final SyConfigBean configBean = new SyConfigBean();
        ShanYanHelper.logMesV("init data = " + appKey + "," + map);
        // Needs a current Activity to load the image; when loadImage returns null, the bundled
        // default logo is used instead.
        Drawable logo = BitmapUtil.loadImage(getCurrentActivity(), logoImg);
        if (logo == null) {
            logo = context.getResources()
                .getDrawable(ShanYanConstant.DEFAULT_LOGO);
        }
        if (TextUtils.isEmpty(appName)) {
            appName = "xprj";
        }
        // Parsing only validates the color: an unparsable value such as "#12" throws, and the
        // color is then replaced by "#FF5500".
        boolean validColor = true;
        try {
            Color.parseColor(themeColor);
        } catch (Exception e) {
            e.printStackTrace();
            validColor = false;
        }
        if (!validColor) {
            themeColor = "#FF5500";
        }
        if (TextUtils.isEmpty(protocol_1_name)) {
            protocol_1_name = "隐私政策";
        }
        if (TextUtils.isEmpty(protocol_1_url)) {
            protocol_1_url = "https://webdoc.example/ipad/spPrivacy.html";
        }

        if (TextUtils.isEmpty(protocol_2_name)) {
            protocol_2_name = "服务协议";
        }
        if (TextUtils.isEmpty(protocol_2_url)) {
            protocol_2_url = "https://webdoc.example/agreement/SpServiceAgreement.html";
        }

        // Turns a null protocolEnd, which getString can return for a key that is present with a
        // null value, into an empty string.
        if (TextUtils.isEmpty(protocolEnd)) {
            protocolEnd = "";
        }

        configBean.setLogo(logo);
        configBean.setAppName(appName);
        configBean.setThemeColor(themeColor);
        configBean.setProtocol_1(protocol_1_name);
        configBean.setProtocol_url_1(protocol_1_url);
        configBean.setProtocol_2(protocol_2_name);
        configBean.setProtocol_url_2(protocol_2_url);
        configBean.setProtocolEnd(protocolEnd);
        // Resolves the promise with whatever the manager reports; the manager calls it from the
        // SDK init listener.
        SyCommonCallback callback = new SyCommonCallback() {
            @Override
            public void onResultCallback(String code, String result, String token) {
                onPromiseBack(promise, code, result, token);
            }
        };

        // Passes the current Activity, from which the manager builds its progress view and takes
        // the Application.
        ShanYanManager.getIns()
            .init(getCurrentActivity(), appKey, configBean, callback);
    }

    @ReactMethod
    public void prePhoneNum(final Promise promise) {
        SyCommonCallback callback = new SyCommonCallback() {

            @Override
            public void onResultCallback(String code, String result, String token) {
                onPromiseBack(promise, code, result, token);
            }

        };
        ShanYanManager.getIns()
            .prePhone(callback);
    }

    @ReactMethod
    public void startAuthPage(ReadableMap config) {
        // Requires a current Activity in order to reach the Application.
        Application application = getCurrentActivity().getApplication();

        boolean isDark = false;
        // Only isDark is read from the JavaScript config; the rest of the page look comes from the
        // bean stored by init.
        if (config.hasKey("isDark")) {
            isDark = config.getBoolean("isDark");
        }

        SyAuthConfigBean configBean = new SyAuthConfigBean();
        configBean.setDark(isDark);

        // Sent as an event rather than a promise because the manager can invoke it from either the
        // page-open listener or the login listener. data holds a token only on a login success.
        SyCommonCallback callback = new SyCommonCallback() {

            @Override
            public void onResultCallback(String code, String result, String token) {
                WritableMap params = Arguments.createMap();
                params.putString(RESULT_CODE, code);
                params.putString(RESULT_MES, result);
                params.putString(RESULT_DATA, token);
                sendEvent(context, EVENT_AUTH, params);
            }
        };

        ShanYanManager.getIns()
            .startAuthPage(application, configBean, callback);
    }

    @ReactMethod
    public void dismiss() {
        ShanYanManager.getIns().dismiss();
    }

    /**
     * Always resolves and never rejects. code carries "1000" on success or the SDK's own code
     * otherwise, and data is null for both init and pre-fetch results.
     */
    private void onPromiseBack(Promise promise, String code, String result, String token) {
        WritableMap map = Arguments.createMap();
        map.putString(RESULT_CODE, code);
        map.putString(RESULT_MES, result);
        map.putString(RESULT_DATA, token);
        promise.resolve(map);
    }

    /**
     * Emits through the device event emitter, where JavaScript subscribes by eventName.
     */
    private void sendEvent(ReactContext context, String eventName, WritableMap params) {
        context
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }

    @Override
    @Nonnull
    public String getName() {
        // The name JavaScript uses to look up this module in NativeModules.
        return "ShanyanModule";
    }
}
