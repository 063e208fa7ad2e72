/*
 * Robolectric tests for a customer-service bridge that stores user details, starts a chat screen,
 * and forwards unread-message notices to JavaScript callbacks. The test launches the started
 * intent as a real ChatActivity and flattens its view tree to text, so it can check which user
 * details are shown. Message tests register a new handler callback before each notice, then send
 * the notice through SobotApi.receiveMessage or an unread-count broadcast, and read the results
 * from host.calls in order.
 */
package com.ralvevia.dlcustomerservicelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NoSuchKeyException;
import com.sobot.chat.ChatActivity;
import com.sobot.chat.SobotApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DLCustomerServiceLibTest {
    private final HostContext host = new HostContext();
    private final DLCustomerServiceLib module = host.module(new DLCustomerServiceLibPackage(), "DLCustomerServiceLib");

    private static String text(View view) {
        // Each TextView adds its text plus a newline before its children, so the whole tree
        // becomes one string in depth-first order.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The instanceof test sits in the loop condition, so a view that is not a group simply
        // ends the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** As React Native's map from JavaScript: reading a key that isn't there throws. */
    private static JavaOnlyMap fromJs(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap() {
            @Override
            public String getString(String name) {
                // This gives the module the same failure on a missing key that a map from
                // JavaScript gives.
                if (!hasKey(name)) {
                    throw new NoSuchKeyException(name);
                }
                return super.getString(name);
            }
        };
        // merge copies the entries into the throwing subclass, because JavaOnlyMap.of would build
        // a plain map.
        map.merge(JavaOnlyMap.of(keysAndValues));
        return map;
    }

    @Test
    public void aUserWithOnlyTheAppKeyGetsNoDetailsOfTheLastOne() {
        module.setupUserInfo(fromJs("appkey", "key-1", "userId", "u-42", "nickName", "小王"));
        module.setupUserInfo(fromJs("appkey", "key-2"));
        module.showChatScreen();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        String shown = text(Robolectric.buildActivity(ChatActivity.class, chat).setup().get().getWindow().getDecorView());
        // The message is the whole screen text, so a failure shows what was displayed.
        assertFalse(shown, shown.contains("u-42") || shown.contains("小王"));
    }

    @Test
    public void chatShowsTheUserAndUnreadMessagesReachTheCallback() {
        module.setupUserInfo(fromJs("appkey", "key-1", "nickName", "小王", "phone", "13800000000",
            "userId", "u-42", "erpname", "某公司", "sn", "SN9", "customTitle", "在线客服", "customAdminHelloWord", "您好"));
        module.showChatScreen();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        String shown = text(screen.getWindow().getDecorView());
        // The company and serial number appear with their "公司: " and "sn: " labels.
        for (String part : new String[]{"在线客服", "您好", "u-42", "公司: 某公司", "sn: SN9"}) {
            assertTrue(shown, shown.contains(part));
        }
        screen.finish();
        module.showChatScreen();

        module.didRecieveMessageHandler(host.callback());
        SobotApi.receiveMessage(host, "u-42", "在吗");
        // The callback gets the message text and an unread count of 1.
        assertArrayEquals(new Object[]{"在吗", 1}, host.call(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Running the main looper's queue adds no second call for the same message.
        assertEquals(1, host.calls.size());
        module.getUnReadCount(host.callback());
        assertArrayEquals(new Object[]{1}, host.call(2));
        module.didRecieveMessageHandler(host.callback());
        host.sendBroadcast(new Intent("sobot_unreadCountBrocast").putExtra("content", "新消息").putExtra("noReadCount", 3));
        assertArrayEquals(new Object[]{"新消息", 3}, host.call(3));
        module.didRecieveMessageHandler(host.callback());
        host.sendBroadcast(new Intent("sobot_unreadCountBrocast").putExtra("content", "又一条"));
        // Without a noReadCount extra the count reported is 0.
        assertArrayEquals(new Object[]{"又一条", 0}, host.call(4));
    }
}
