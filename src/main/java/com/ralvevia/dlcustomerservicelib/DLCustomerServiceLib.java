/*
 * Exposes the Sobot customer-service chat to React Native as the module DLCustomerServiceLib.
 * setupUserInfo fills one shared Information object and sets the greeting and title on the SDK,
 * and showChatScreen opens the chat with that object, so setupUserInfo has to run first for the
 * user's data to reach the chat. Unread-count broadcasts are caught by the inner receiver and
 * passed to the callback stored by didRecieveMessageHandler, while getUnReadCount asks the SDK for
 * the count on demand.
 */
package com.ralvevia.dlcustomerservicelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;

import java.util.HashMap;
import java.util.Map;

public class DLCustomerServiceLib extends ReactContextBaseJavaModule
{
    private String sobotKey = "";
    private ReactContext mContext;
    /**
     * One Information object is reused across calls, so each setupUserInfo overwrites its fields;
     * skill-set fields left out of a later call keep the values from the previous one.
     */
    private Information info = new Information();
    private Callback msgChangeCallBack;
    private MyReceiver receiver;

    public DLCustomerServiceLib(ReactApplicationContext reactContext)
    {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName()
    {
        return "DLCustomerServiceLib";
    }

    @ReactMethod
    public void setupUserInfo(ReadableMap info)
    {
        // The uid is reset first so that a call for a new user without userId does not keep the
        // earlier user's id.
        this.info.setUid("");
        // appkey is read without a hasKey check, so a map lacking it makes the whole call throw
        // before anything else is set.
        this.info.setAppkey(info.getString("appkey"));// 必填
        // React Native's map throws when a missing key is read: a left-out nickName, phone or
        // customTitle reads as null, and a left-out userId leaves the uid "".
        this.info.setUname(info.hasKey("nickName") ? info.getString("nickName") : null);// 设置用户昵称,非必填
        this.info.setTel(info.hasKey("phone") ? info.getString("phone") : null);// 设置电话
        if(info.hasKey("userId")){
            this.info.setUid(info.getString("userId"));
        }
        this.info.setCustomInfo(getUserInfo(info));
        // Both skill-set keys must be present; a map with only one of them sets neither.
        if(info.hasKey("skillSetId") && info.hasKey("skillSetName")){
            this.info.setSkillSetId(info.getString("skillSetId"));
            this.info.setSkillSetName(info.getString("skillSetName"));
        }
        if(info.hasKey("customAdminHelloWord")){
            SobotApi.setCustomAdminHelloWord(mContext,info.getString("customAdminHelloWord"));
        }
        // The title mode is always fixed text, and a missing customTitle passes null as that text.
        SobotApi.setChatTitleDisplayMode(mContext, SobotChatTitleDisplayMode.ShowFixedText, info.hasKey("customTitle") ? info.getString("customTitle") : null, false);
    }

    @ReactMethod
    public void showChatScreen()
    {
        startSobot();
        // The action matches the broadcast whose noReadCount and content extras MyReceiver reads.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sobot_unreadCountBrocast");
        // The receiver is made and registered once, on the first call.
        if (receiver == null) {
            receiver = new MyReceiver();
            mContext.registerReceiver(receiver, intentFilter);
        }
    }

    @ReactMethod
    public void getUnReadCount(Callback callBack)
    {
        // The count is returned as the callback's only argument.
        int count = SobotApi.getUnreadMsg(mContext, "");
        callBack.invoke(count);
    }

    @ReactMethod
    public void didRecieveMessageHandler(Callback callback)
    {
        // Each call replaces the stored callback; until one is set, MyReceiver drops every
        // broadcast.
        msgChangeCallBack = callback;
    }

    /**
     * Reads the unread count, 0 when the extra is absent, and the message text from each broadcast
     * and passes them, text first, to the stored callback.
     */
    public class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int count = intent.getIntExtra("noReadCount", 0);
            String content = intent.getStringExtra("content");
            if (msgChangeCallBack != null) {
                msgChangeCallBack.invoke(content, count);
            }
        }
    }

    private void startSobot()
    {
        SobotApi.startSobotChat(mContext, info);
    }

    /**
     * Builds the custom fields sent with the chat from optional keys, copying each under a fixed
     * label only when present, so a map with none of them gives an empty result.
     */
    private Map<String, String> getUserInfo(ReadableMap info)
    {
        Map<String, String> map = new HashMap<>();
        if(info.hasKey("erpname")){
            map.put("公司", info.getString("erpname"));
        }
        if(info.hasKey("rolename")){
            // The rolename value is stored under two labels.
            map.put("岗位", info.getString("rolename"));
            map.put("门店", info.getString("rolename"));
        }
        if(info.hasKey("sn")){
            map.put("sn", info.getString("sn"));
        }
        if(info.hasKey("shopName")){
            map.put("店铺名称", info.getString("shopName"));
        }
        if(info.hasKey("orderId")){
            map.put("单据id", info.getString("orderId"));
        }
        if(info.hasKey("returnOrderId")){
            map.put("退货单id", info.getString("returnOrderId"));
        }
        if(info.hasKey("styleId")){
            map.put("退货款号id", info.getString("styleId"));
        }
        if(info.hasKey("appVersion")){
            map.put("客户端版本", info.getString("appVersion"));
        }
        return map;
    }
}
