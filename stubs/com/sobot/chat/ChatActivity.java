/*
 * Builds its page in code from what SobotApi.startSobotChat stored, and each onResume clears that
 * user's unread count in SobotApi, so getUnreadMsg drops to zero once the screen shows.
 */
package com.sobot.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.chat.api.model.Information;

import java.util.Map;

/**
 * Stand-in for the Sobot SDK's chat screen (a chat service, not served): the title, the agent's
 * hello word and the details the user was started with. Showing it reads the user's messages.
 */
public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information information = SobotApi.information;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(SobotApi.title);
        page.addView(title);
        TextView hello = new TextView(this);
        hello.setText(SobotApi.helloWord);
        page.addView(hello);
        StringBuilder details = new StringBuilder()
            .append("userId: ").append(information.getUid())
            .append("\nnickName: ").append(information.getUname())
            .append("\nphone: ").append(information.getTel());
        if (information.getSkillSetName() != null) {
            details.append("\nskillSet: ").append(information.getSkillSetName());
        }
        if (information.getCustomInfo() != null) {
            for (Map.Entry<String, String> entry : information.getCustomInfo().entrySet()) {
                details.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        TextView user = new TextView(this);
        user.setText(details);
        page.addView(user);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SobotApi.markRead(SobotApi.information.getUid());
    }
}
