package com.sobot.chat.api.enumtype;

/**
 * Stand-in for the Sobot SDK's title modes (a chat service, not served): the one the project uses.
 */
public enum SobotChatTitleDisplayMode {
    ShowFixedText
}
