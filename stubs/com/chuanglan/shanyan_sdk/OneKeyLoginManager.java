package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

/**
 * Stand-in for the ShanYan SDK's OneKeyLoginManager (a sign-in service, not served). No operator
 * is asked: init passes for any non-empty app id, the number prefetch passes after it, and the
 * authorisation page is a local AuthPageActivity whose login button makes a fresh token. Results
 * arrive on the main thread, as the SDK's do.
 */
public class OneKeyLoginManager {
    static final int CODE_INIT_SUCCESS = 1022;
    static final int CODE_SUCCESS = 1000;
    static final int CODE_CANCEL = 1011;
    static final int CODE_APP_ID_EMPTY = 1004;
    static final int CODE_NOT_INIT = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private boolean mInitDone;
    ShanYanUIConfig mConfig = new ShanYanUIConfig.Builder().build();
    boolean mFinishAfterLogin;
    OpenLoginAuthListener mOpenLoginAuthListener;
    OneKeyLoginListener mOneKeyLoginListener;
    AuthPageActivity mPage;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        mContext = context.getApplicationContext();
        mInitDone = !TextUtils.isEmpty(appId);
        final int code = mInitDone ? CODE_INIT_SUCCESS : CODE_APP_ID_EMPTY;
        final String result = mInitDone ? "初始化成功" : "appId为空";
        mHandler.post(() -> listener.getInitStatus(code, result));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        final boolean done = mInitDone;
        mHandler.post(() -> listener.getPhoneInfoStatus(done ? CODE_INIT_SUCCESS : CODE_NOT_INIT,
            done ? "预取号成功" : "未初始化"));
    }

    /**
     * landscapeConfig is ignored, so the page always uses portraitConfig; the ShanYan SDK draws a
     * landscape page from landscapeConfig.
     */
    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        mConfig = portraitConfig;
    }

    /** Opens the page; its OpenLoginAuthListener hears 1000 once it shows. */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openLoginAuthListener,
                              OneKeyLoginListener oneKeyLoginListener) {
        if (!mInitDone) {
            mHandler.post(() -> openLoginAuthListener.getOpenLoginAuthStatus(CODE_NOT_INIT, "未初始化"));
            return;
        }
        mFinishAfterLogin = isFinish;
        mOpenLoginAuthListener = openLoginAuthListener;
        mOneKeyLoginListener = oneKeyLoginListener;
        mContext.startActivity(new Intent(mContext, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setLoadingVisibility(boolean visible) {
        if (mPage != null) {
            mPage.setLoadingVisibility(visible);
        }
    }

    public void finishAuthActivity() {
        if (mPage != null) {
            mPage.finish();
        }
    }
}
