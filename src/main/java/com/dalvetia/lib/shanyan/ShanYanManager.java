/*
 * Wraps the Shanyan one-key login SDK behind one shared instance. init stores the UI config and
 * starts SDK initialization, and a successful init triggers a phone-number pre-fetch.
 * startAuthPage then applies the merged theme, opens the SDK authorization page and reports the
 * opening and login results. Each result goes to a SyCommonCallback as a string code, a message
 * and an optional token, and the success codes 1022 (init, pre-fetch) and 1000 (login) are both
 * reported as "1000". startTime is one shared field, so each logged duration counts from the most
 * recently started step.
 */
package com.dalvetia.lib.shanyan;

import android.app.Activity;
import android.app.Application;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.dalvetia.lib.shanyan.bean.SyAuthConfigBean;
import com.dalvetia.lib.shanyan.bean.SyConfigBean;
import com.dalvetia.lib.shanyan.callback.SyCommonCallback;
import com.dalvetia.lib.shanyan.units.ConfigUtils;
import com.dalvetia.lib.shanyan.units.NetworkMgsUtils;
import com.dalvetia.lib.shanyan.units.ShanYanHelper;
import com.dalvetia.lib.shanyan.view.DefaultProView;

public class ShanYanManager {

    /**
     * Made on the first getIns call and reused after that, so the configBean and defaultView set
     * by init stay visible to later calls.
     */
    private static ShanYanManager manager;
    /**
     * Set true only when the init callback reports 1022. appId is set with it: to the key on
     * success, and to an empty string otherwise.
     */
    private boolean isAgreeInit;

    private String appId;
    SyConfigBean configBean;
    DefaultProView defaultView;
    long startTime, endTime;

    private ShanYanManager() {
    }

    public static ShanYanManager getIns() {
        if (manager == null) {
            manager = new ShanYanManager();
        }
        return manager;
    }

    /**
     * Stores configBean before initSy so startAuthPage can later merge it with the per-call auth
     * bean, and makes the default progress view over the Activity for show().
     */
    public ShanYanManager init(Activity activity, String shanyanApKey, SyConfigBean configBean,
                               SyCommonCallback callback) {
        this.configBean = configBean;
        this.defaultView = new DefaultProView(activity);
        initSy(activity.getApplication(), shanyanApKey, callback);
        return this;
    }

    /**
     * defaultView is made by init, so show() throws until init has been called.
     */
    public ShanYanManager show() {
        if (defaultView == null) {
            throw new IllegalArgumentException("you must call init method first");
        }
        defaultView.showView();
        return this;
    }

    /**
     * 初始化
     */
    private void initSy(Application application, String shanyanApKey, SyCommonCallback callback) {
        final String appId = shanyanApKey;

        startTime = System.currentTimeMillis();
        ShanYanHelper.logMesV("初始化开始时间:" + ShanYanHelper.getCurrentTime());
        OneKeyLoginManager.getInstance().init(application, appId, new InitListener() {

            @Override
            public void getInitStatus(int code, String result) {
                ShanYanHelper.logMesE("初始化： code==" + code + "   result==" + result);
                long useTime = System.currentTimeMillis() - startTime;
                ShanYanHelper.logMesV("初始化结束时间:" + ShanYanHelper.getCurrentTime());
                String mes;
                NetworkMgsUtils.INIT_COST_TIME = useTime;
                String promiseResult = ShanYanHelper.getRNOrSyMes(code, result);
                // The success code 1022 is reported as "1000". Any other code is passed on as its
                // decimal string; for example, 1023 becomes "1023".
                if (code == 1022) {
                    ShanYanManager.this.appId = appId;
                    isAgreeInit = true;
                    // The pre-fetch starts at once with a null callback, so its result is only
                    // logged and never reaches the init caller.
                    prePhone(null);
                    mes =
                        "初始化步骤：" + "\n" + "耗时:" + useTime + "ms\n" + "日志:" +
                        "code=" + code + "result=" + "初始化成功" +
                        "\n";
                    if (callback != null) {
                        callback.onResultCallback("1000", promiseResult, null);
                    }
                } else {
                    ShanYanManager.this.appId = "";
                    isAgreeInit = false;
                    mes =
                        "初始化步骤：" + "\n" + "耗时:" + useTime + "ms\n" + "日志:" +
                        "code=" + code + "result=" + "初始化失败" +
                        "\n";
                    if (callback != null) {
                        callback.onResultCallback(code + "", promiseResult, null);
                    }
                }
                ShanYanHelper.logMesV(mes);

            }
        });
    }

    /**
     * Can also be called on its own to pre-fetch again. With a null callback the listener returns
     * after logging; otherwise it maps codes the same way init does.
     */
    public void prePhone(SyCommonCallback callback) {
        startTime = System.currentTimeMillis();
        ShanYanHelper.logMesV("预取号开始时间:" + ShanYanHelper.getCurrentTime());
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {

            @Override
            public void getPhoneInfoStatus(int code, String result) {
                ShanYanHelper.logMesE("预取号： code==" + code + "   result==" + result);
                long useTime = System.currentTimeMillis() - startTime;
                ShanYanHelper.logMesV("预取号结束时间:" + ShanYanHelper.getCurrentTime());
                String mes =
                    "预取号步骤：" + "\n" + "耗时:" + useTime + "ms\n";
                ShanYanHelper.logMesV(mes);
                String rn_mes = ShanYanHelper.getRNOrSyMes(code, result);
                if (callback == null) {
                    return;
                }
                if (code == 1022) {
                    callback.onResultCallback("1000", rn_mes, null);
                }
                else {
                    callback.onResultCallback(code + "", rn_mes, null);
                }
            }
        });
    }

    /**
     * 拉起授权页并处理一键登录结果
     */
    public void startAuthPage(Application application, SyAuthConfigBean configBean,
                              SyCommonCallback callback) {
        // Merges the config stored by init with this call's auth bean into the SDK theme. This
        // runs before openLoginAuth so the page opens with that theme.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(
            ConfigUtils.getCConfig(application, this.configBean, configBean, callback), null);
        startTime = System.currentTimeMillis();
        // The first listener fires when the page has tried to open, and the second fires with the
        // login result; both forward to the same callback.
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {

            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                String authPageInMes =
                    "拉起授权页步骤：" + "\n" + "耗时:" + (System.currentTimeMillis() - startTime) + "ms\n" + "日志:" + "code=" +
                    code + "result=" + result + "\n";
                ShanYanHelper.logMesE(authPageInMes);
                // Restarted here so the login listener's duration covers only the time spent on
                // the open page.
                startTime = System.currentTimeMillis();
                try {
                    // Code 1000 means the page opened. In that case only the privacy layout is
                    // made visible and nothing is sent, so a successful open gives no callback
                    // until the login listener fires.
                    if (code != 1000) {

                        String mesAuthOpen = ShanYanHelper.getRNOrSyMes(code, result);
                        ShanYanHelper.logMesE(mesAuthOpen);
                        if (callback == null) {
                            return;
                        }
                        callback.onResultCallback(code + "", mesAuthOpen, null);
                    }
                    else {
                        ConfigUtils.setPrivacyLayoutVisible();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new OneKeyLoginListener() {

            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                String tokenMetaMes =
                    "点击一键登录步骤：" + "\n" + "耗时:" + (System.currentTimeMillis() - startTime) + "ms\n" + "日志:" + "code=" +
                    code + "result=" + result + "\n";
                ShanYanHelper.logMesE(tokenMetaMes);

                try {
                    String mesToken = ShanYanHelper.getRNOrSyMes(code, result);
                    // On 1000 the token is taken from the raw result and sent with a fixed
                    // message. 1011 and all other codes forward the SDK message with a null token.
                    if (code == 1000) {
                        if (callback != null) {
                            callback.onResultCallback("1000", "SDK已获取token", ShanYanHelper.getSyToken(result));
                        }
                    }
                    else if (code == 1011) {
                        if (callback != null) {
                            callback.onResultCallback(code + "", mesToken, null);
                        }
                    }
                    else {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        if (callback != null) {
                            callback.onResultCallback(code + "", mesToken, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path, including after a caught exception, so the loading
                // indicator is hidden once any login result arrives.
                OneKeyLoginManager.getInstance().setLoadingVisibility(false);
            }
        });
    }

    /**
     * Closes the authorization page; the singleton keeps its stored config.
     */
    public void dismiss() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    public void enableLog(boolean enable) {
        ShanYanHelper.setEnableLog(enable);
    }
}
