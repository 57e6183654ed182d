// Stand-in for the chat UI kit's EaseCommonUtils: the one-line digest of a message and whether it asks for no alert.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {
    /** The boolean attribute a sender sets to receive no sound, vibration or notification. */
    public static final String ATTR_SILENT = "silent";

    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT: return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE: return "[图片]";
            case VOICE: return "[语音]";
            case VIDEO: return "[视频]";
            case FILE: return "[文件]";
            default: return "";
        }
    }

    public static boolean isSilentMessage(EMMessage message) {
        return message.getBooleanAttribute(ATTR_SILENT, false);
    }
}
