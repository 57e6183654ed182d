// Stand-in for the chat SDK's EMCmdMessageBody: the action of a CMD message, delivered to onCmdMessageReceived and never stored.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        return o;
    }
}
