/*
 * Receives input from a hardware scan gun that types into a focused EditText, using input type
 * TYPE_NULL so no soft keyboard appears. Every key event is passed to ScanGunHelper, which reports
 * a finished barcode through onScanSuccess; that barcode is emitted to JavaScript as
 * "scanGunResult". A back-key press emits "onBackClick". Both events go through
 * reactApplicationContext, which sendEvent dereferences, so setReactApplicationContext must be
 * called before any key arrives.
 */
package com.tt.ecoolscan.widget;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tt.ecoolscan.R;
import com.tt.ecoolscan.utils.ScanGunHelper;

import javax.annotation.Nullable;

public class ScanGunEditText extends LinearLayout implements View.OnKeyListener, ScanGunHelper.OnScanSuccessListener {

    private EditText etScanGun;
    private ScanGunHelper mScanGunHelper;

    private Context mContext;

    /**
     * Used by sendEvent for both events; null until setReactApplicationContext is called.
     */
    private ReactApplicationContext reactApplicationContext;


    public ScanGunEditText(ReactContext context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public void setReactApplicationContext(ReactApplicationContext reactApplicationContext) {
        this.reactApplicationContext = reactApplicationContext;
    }

    private void initView(Context context) {
        View scanGunView = LayoutInflater.from(context).inflate(R.layout.layout_scan_gun, this);
        etScanGun = scanGunView.findViewById(R.id.etScanGun);
        // The key listener sees events before the EditText does; focus is requested so that
        // scanner keystrokes reach this field.
        etScanGun.setOnKeyListener(this);
        etScanGun.requestFocus();
        // TYPE_NULL disables soft-keyboard text editing, so the field acts only as a key-event
        // sink.
        etScanGun.setInputType(InputType.TYPE_NULL);
        etScanGun.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The helper calls back onScanSuccess on this view when it has assembled a barcode.
        mScanGunHelper = new ScanGunHelper(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every event, down and up alike and including the back key, goes to the helper first.
        mScanGunHelper.analysisKeyEvent(event);
        // Only ACTION_DOWN is checked, so one back press sends one "onBackClick" rather than two.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {
            WritableMap map = Arguments.createMap();
            sendEvent(reactApplicationContext,"onBackClick",map);
        }
        // Returning true consumes every key, so the EditText never inserts characters and default
        // back handling does not run for these events.
        return true;
    }


    /**
     * Logs the map, then emits it by name through the JavaScript device event emitter.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        Log.e("scan","发送结果:" + params.toString());
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    @Override
    public void onScanSuccess(String barcode) {
        // Forwards the assembled barcode as the "result" field of a "scanGunResult" event.
        Log.e("********",barcode);
        WritableMap map = Arguments.createMap();
        map.putString("result",barcode);
        sendEvent(reactApplicationContext,"scanGunResult",map);
    }


}
