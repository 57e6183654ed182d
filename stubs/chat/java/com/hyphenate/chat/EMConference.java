// Stand-in for the chat SDK's EMConference: a conference on the stub server's relay, its id and password.
package com.hyphenate.chat;

public class EMConference {
    private final String conferenceId;
    private final String password;
    private String pubStreamId;

    EMConference(String conferenceId, String password) {
        this.conferenceId = conferenceId;
        this.password = password;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPubStreamId(String streamId, EMConferenceStream.StreamType type) {
        pubStreamId = streamId;
    }
}
