package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the ShanYan SDK's authorisation page (a sign-in service, not served), drawn from
 * the ShanYanUIConfig: logo, app name, the custom views and the login button. The button reports
 * 1000 with a token made for that login; Back reports 1011.
 */
public class AuthPageActivity extends Activity {
    private final OneKeyLoginManager mManager = OneKeyLoginManager.getInstance();
    private ProgressBar mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShanYanUIConfig config = mManager.mConfig;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(48, 96, 48, 48);
        page.setBackgroundColor(config.backgroundColor);
        ImageView logo = new ImageView(this);
        logo.setImageDrawable(config.logo);
        page.addView(logo, new LinearLayout.LayoutParams(240, 240));
        TextView appName = new TextView(this);
        appName.setText(config.appName);
        appName.setTextColor(config.textColor);
        appName.setTextSize(20);
        page.addView(appName);
        Button login = new Button(this);
        login.setText("本机号码一键登录");
        login.setTextColor(Color.WHITE);
        login.setBackgroundColor(config.logBtnColor);
        login.setOnClickListener(v -> login());
        page.addView(login, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoading = new ProgressBar(this);
        mLoading.setVisibility(View.GONE);
        page.addView(mLoading);
        for (View view : config.customViews) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            page.addView(view);
        }
        setContentView(page);
        mManager.mPage = this;
        mManager.mOpenLoginAuthListener.getOpenLoginAuthStatus(OneKeyLoginManager.CODE_SUCCESS, "拉起授权页成功");
    }

    private void login() {
        setLoadingVisibility(true);
        String result;
        try {
            result = new JSONObject().put("token", UUID.randomUUID().toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mManager.mOneKeyLoginListener.getOneKeyLoginStatus(OneKeyLoginManager.CODE_SUCCESS, result);
        if (mManager.mFinishAfterLogin) {
            finish();
        }
    }

    void setLoadingVisibility(boolean visible) {
        mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        mManager.mOneKeyLoginListener.getOneKeyLoginStatus(OneKeyLoginManager.CODE_CANCEL, "用户取消登录");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mManager.mPage == this) {
            mManager.mPage = null;
        }
        super.onDestroy();
    }
}
