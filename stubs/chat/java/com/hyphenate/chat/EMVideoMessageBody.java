// Stand-in for the chat SDK's EMVideoMessageBody: a video attachment, its thumbnail file on the sender's device and its duration.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMVideoMessageBody extends EMFileMessageBody {
    String localThumb;
    int duration;

    EMVideoMessageBody() {
    }

    EMVideoMessageBody(String localPath, String localThumb, int duration) {
        super(localPath);
        this.localThumb = localThumb;
        this.duration = duration;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = super.toJson();
        o.addProperty("localThumb", localThumb);
        o.addProperty("duration", duration);
        return o;
    }

    @Override
    EMFileMessageBody read(JsonObject o) {
        localThumb = text(o, "localThumb");
        duration = o.get("duration").getAsInt();
        return super.read(o);
    }
}
