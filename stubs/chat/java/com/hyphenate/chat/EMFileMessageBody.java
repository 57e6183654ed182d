// Stand-in for the chat SDK's EMFileMessageBody: a file attachment, uploaded to the stub server's relay on send
// (remoteUrl) and kept at localUrl on this device.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    String fileName;
    String localUrl;
    String remoteUrl;

    EMFileMessageBody() {
    }

    EMFileMessageBody(String localPath) {
        localUrl = localPath;
        fileName = localPath == null ? null : new File(localPath).getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("fileName", fileName);
        o.addProperty("localUrl", localUrl);
        o.addProperty("remoteUrl", remoteUrl);
        return o;
    }

    EMFileMessageBody read(JsonObject o) {
        fileName = text(o, "fileName");
        localUrl = text(o, "localUrl");
        remoteUrl = text(o, "remoteUrl");
        return this;
    }
}
