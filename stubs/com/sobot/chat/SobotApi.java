package com.sobot.chat;

import android.content.Context;
import android.content.Intent;

import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sobot chat SDK (a chat service that talks to Sobot's servers, not served): the
 * chat is a local ChatActivity showing the title, the hello word and the user's details; the unread
 * counts are kept here, per user.
 */
public class SobotApi {
    static String helloWord = "";
    static String title = "";
    static Information information = new Information();
    private static final Map<String, Integer> unread = new HashMap<>();

    public static void setCustomAdminHelloWord(Context context, String helloWord) {
        SobotApi.helloWord = helloWord;
    }

    public static void setChatTitleDisplayMode(Context context, SobotChatTitleDisplayMode mode, String content,
                                               boolean isShowAvatar) {
        title = mode == SobotChatTitleDisplayMode.ShowFixedText ? content : "";
    }

    public static void startSobotChat(Context context, Information information) {
        SobotApi.information = information;
        context.startActivity(new Intent(context, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The unread count of the user; an empty uid: of all users. */
    public static synchronized int getUnreadMsg(Context context, String uid) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : unread.entrySet()) {
            if (uid == null || uid.isEmpty() || uid.equals(entry.getKey())) {
                count += entry.getValue();
            }
        }
        return count;
    }

    /**
     * Stand-in's own: a message from the service for the user, as Sobot's servers push one; it
     * counts as unread and is announced by the "sobot_unreadCountBrocast" broadcast.
     */
    public static void receiveMessage(Context context, String uid, String content) {
        int count;
        synchronized (SobotApi.class) {
            count = unread.containsKey(uid) ? unread.get(uid) + 1 : 1;
            unread.put(uid, count);
        }
        context.sendBroadcast(new Intent("sobot_unreadCountBrocast").putExtra("content", content)
            .putExtra("noReadCount", count));
    }

    static synchronized void markRead(String uid) {
        unread.remove(uid);
    }
}
