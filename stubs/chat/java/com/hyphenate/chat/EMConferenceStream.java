// Stand-in for the chat SDK's EMConferenceStream: a member's published stream (its id, owner and audio/video flags).
// The same instance stands for a stream in every listener call and map.
package com.hyphenate.chat;

import com.google.gson.JsonObject;

public class EMConferenceStream {
    public enum StreamType { NORMAL }

    private StreamType streamType = StreamType.NORMAL;
    private String username;
    private String streamId;
    boolean audioOff;
    boolean videoOff;

    public StreamType getStreamType() {
        return streamType;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    void read(JsonObject o) {
        username = o.get("username").getAsString();
        streamId = o.get("streamId").getAsString();
        audioOff = o.get("audioOff").getAsBoolean();
        videoOff = o.get("videoOff").getAsBoolean();
    }
}
