// Stand-in for the chat SDK's EMVoiceMessageBody: a voice attachment and its length in seconds.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMVoiceMessageBody extends EMFileMessageBody {
    int length;

    EMVoiceMessageBody() {
    }

    EMVoiceMessageBody(String localPath, int length) {
        super(localPath);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.addProperty("length", length);
        return o;
    }

    @Override
    EMFileMessageBody read(JsonObject o) {
        length = o.get("length").getAsInt();
        return super.read(o);
    }
}
