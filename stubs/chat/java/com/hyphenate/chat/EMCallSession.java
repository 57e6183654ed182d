// Stand-in for the chat SDK's EMCallSession: the current 1:1 call (its id, the other user, voice or video, the caller's ext).
package com.hyphenate.chat;

public class EMCallSession {
    final String callId;
    final String remote;
    final String type;
    final boolean incoming;
    private final String ext;

    EMCallSession(String callId, String remote, String type, String ext, boolean incoming) {
        this.callId = callId;
        this.remote = remote;
        this.type = type;
        this.ext = ext;
        this.incoming = incoming;
    }

    public String getExt() {
        return ext;
    }
}
