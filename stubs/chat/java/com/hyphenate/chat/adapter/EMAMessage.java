// Stand-in for the chat SDK's stored message: the stored message a new EMMessage copy is rebuilt from.
package com.hyphenate.chat.adapter;

import com.hyphenate.chat.EMMessage;

public class EMAMessage {
    public final EMMessage stored;

    public EMAMessage(EMMessage stored) {
        this.stored = stored;
    }
}
