/*
 * Builds the short Spannable preview text for a chat message from its integer "SELFDEF_MSG"
 * attribute. Codes 1 to 5 map to fixed bracketed labels, and code 1 picks its label by whether the
 * message was received or sent. Codes 0 and 6 are handled after the switch, and every other value
 * falls back to EaseUI's standard digest.
 */
package com.bravevik.qxt.exhx;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;

public class ExEaseSmileUtils {

    public static Spannable getMessageDigest(Context context, EMMessage message) {
        Spannable digest;

        // -1 is the value returned when the attribute is absent, so plain messages reach the
        // default branch and then the EaseUI fallback.
        int customEmMsg = message.getIntAttribute("SELFDEF_MSG", -1);

        switch (customEmMsg) { //自定义消息类型处理
            case 2: // 视频通话
                digest = new SpannableString("[视频通话]");
                break;
            case 3: // 语音通话
                digest = new SpannableString("[语音通话]");
                break;
            case 4: // 名片
                digest = new SpannableString("[名片]");
                break;
            case 5:  // 消息撤回
                digest = new SpannableString("[消息撤回]");
                break;
            case 1:  // 企业邀请
                // 发送或者接收行为
                boolean isReceived = message.direct()== EMMessage.Direct.RECEIVE;
                digest = new SpannableString(isReceived ? "[收到企业邀请]" : "[发送企业邀请]");
                break;
            default:
                digest = null;
        }

        // A null here means the code was outside 1 to 5. Code 0 gets a fixed label, and code 6
        // shows the body text as is, which requires an EMTextMessageBody.
        if ( digest != null ) return digest;
        // 费用单
        if ( customEmMsg == 0 ){
            // 费用单：Spannable
            digest = new SpannableString("[收费咨询]");
        } else if (customEmMsg == 6) {
            // 直接显示文本消息内容
            digest = new SpannableString(((EMTextMessageBody)message.getBody()).getMessage());
        } else {
            digest = EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(message, context));
        }

        return digest;
    }

}
