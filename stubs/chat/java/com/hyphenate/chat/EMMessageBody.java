// Stand-in for the chat SDK's message body base type: what EMMessage.getBody() returns, kept as JSON on the relay and on disk.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public abstract class EMMessageBody {
    abstract JsonObject toJson();

    static EMMessageBody fromJson(EMMessage.Type type, JsonObject o) {
        switch (type) {
            case TXT: return new EMTextMessageBody(o.get("message").getAsString());
            case CMD: return new EMCmdMessageBody(o.get("action").getAsString());
            case IMAGE: return new EMImageMessageBody().read(o);
            case VOICE: return new EMVoiceMessageBody().read(o);
            case VIDEO: return new EMVideoMessageBody().read(o);
            default: return new EMFileMessageBody().read(o);
        }
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
