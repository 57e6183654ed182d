// Stand-in for the chat SDK's EMConferenceManager: multi-party conferences signalled through the stub server's relay
// (create, join with id and password, members joining and leaving, streams published, updated and removed, exit).
// Audio and video are a device and a renderer: they are not carried, so subscribing only records the stream and the
// speaker monitor, camera and remote mute do nothing.
package com.hyphenate.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {
    public enum EMConferenceType { SmallCommunication }

    public enum EMConferenceRole {}

    private interface Reply<T> {
        T from(JsonElement data);
    }

    private final EMClient client;
    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConferenceStream> availableStreams = new LinkedHashMap<>();
    private final Map<String, EMConferenceStream> subscribedStreams = new LinkedHashMap<>();
    private final List<EMConferenceMember> members = new ArrayList<>();
    private EMConference conference;
    private EMConferenceStream published;

    EMConferenceManager(EMClient client) {
        this.client = client;
    }

    public void addConferenceListener(EMConferenceListener listener) {
        listeners.add(listener);
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    /** Runs one conference request on the relay; the reply or the failure reaches the callback on the main thread. */
    private <T> void request(JsonObject body, Reply<T> reply, EMValueCallBack<T> callback) {
        client.io.execute(() -> {
            try {
                JsonElement data = client.relay.post("conference", body);
                client.main.post(() -> {
                    T value = reply.from(data);
                    if (callback != null) callback.onSuccess(value);
                });
            } catch (IOException e) {
                int code = e instanceof EMRelay.Failure ? ((EMRelay.Failure) e).code : -1;
                if (callback != null) client.main.post(() -> callback.onError(code, e.getMessage()));
            }
        });
    }

    private JsonObject body(String action) {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        if (conference != null) body.addProperty("confId", conference.getConferenceId());
        return body;
    }

    public void createAndJoinConference(EMConferenceType type, String password, EMValueCallBack<EMConference> callback) {
        enter(body("create"), password, callback);
    }

    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        JsonObject body = body("join");
        body.addProperty("confId", confId);
        enter(body, password, callback);
    }

    private void enter(JsonObject body, String password, EMValueCallBack<EMConference> callback) {
        body.addProperty("password", password);
        List<EMConferenceStream> present = new ArrayList<>();
        request(body, data -> {
            JsonObject joined = data.getAsJsonObject();
            conference = new EMConference(joined.get("confId").getAsString(), password);
            published = null;
            members.clear();
            availableStreams.clear();
            subscribedStreams.clear();
            for (JsonElement member : joined.getAsJsonArray("members")) members.add(new EMConferenceMember(member.getAsString()));
            for (JsonElement stream : joined.getAsJsonArray("streams")) present.add(addStream(stream.getAsJsonObject()));
            return conference;
        }, new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference value) {
                callback.onSuccess(value);
                for (EMConferenceStream stream : present) {
                    for (EMConferenceListener listener : listeners) listener.onStreamAdded(stream);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                callback.onError(error, errorMsg);
            }
        });
    }

    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        JsonObject body = body("publish");
        body.addProperty("audioOff", param.isAudioOff());
        body.addProperty("videoOff", param.isVideoOff());
        request(body, data -> {
            published = new EMConferenceStream();
            published.setStreamId(data.getAsString());
            published.setUsername(client.getCurrentUser());
            published.audioOff = param.isAudioOff();
            published.videoOff = param.isVideoOff();
            // Audio or video switched while the stream was being published: the others are told now.
            if (published.audioOff != body.get("audioOff").getAsBoolean() || published.videoOff != body.get("videoOff").getAsBoolean()) updatePublished(null, null);
            return published.getStreamId();
        }, callback);
    }

    public void exitConference(EMValueCallBack<EMConference> callback) {
        EMConference leaving = conference;
        request(body("exit"), data -> {
            conference = null;
            published = null;
            members.clear();
            availableStreams.clear();
            subscribedStreams.clear();
            return leaving;
        }, callback);
    }

    /** A subscribed stream leaves the available ones, and goes back to them when unsubscribed. */
    public void subscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        availableStreams.remove(stream.getStreamId());
        subscribedStreams.put(stream.getStreamId(), stream);
        if (callback != null) callback.onSuccess(stream.getStreamId());
    }

    public void updateSubscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        subscribe(stream, view, callback);
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callback) {
        if (subscribedStreams.remove(stream.getStreamId()) != null) availableStreams.put(stream.getStreamId(), stream);
        if (callback != null) callback.onSuccess(stream.getStreamId());
    }

    public void setLocalSurfaceView(EMCallSurfaceView view) {
    }

    /** Streams other members publish that are not subscribed, by stream id. */
    public Map<String, EMConferenceStream> getAvailableStreamMap() {
        return new LinkedHashMap<>(availableStreams);
    }

    public Map<String, EMConferenceStream> getSubscribedStreamMap() {
        return new LinkedHashMap<>(subscribedStreams);
    }

    /** The other members of the current conference. */
    public List<EMConferenceMember> getConferenceMemberList() {
        return new ArrayList<>(members);
    }

    public void muteRemoteAudio(String streamId, boolean mute) {
    }

    public void muteRemoteVideo(String streamId, boolean mute) {
    }

    public void openVoiceTransfer() {
        updatePublished(false, null);
    }

    public void closeVoiceTransfer() {
        updatePublished(true, null);
    }

    public void openVideoTransfer() {
        updatePublished(null, false);
    }

    public void closeVideoTransfer() {
        updatePublished(null, true);
    }

    /** Tells the other members that this user's audio or video went on or off. */
    private void updatePublished(Boolean audioOff, Boolean videoOff) {
        if (published == null) return;
        if (audioOff != null) published.audioOff = audioOff;
        if (videoOff != null) published.videoOff = videoOff;
        JsonObject body = body("update");
        body.addProperty("streamId", published.getStreamId());
        body.addProperty("audioOff", published.audioOff);
        body.addProperty("videoOff", published.videoOff);
        request(body, data -> null, null);
    }

    public void switchCamera() {
    }

    public void startMonitorSpeaker(int interval) {
    }

    public void stopMonitorSpeaker() {
    }

    private EMConferenceStream addStream(JsonObject o) {
        EMConferenceStream stream = new EMConferenceStream();
        stream.read(o);
        availableStreams.put(stream.getStreamId(), stream);
        return stream;
    }

    /** A conference event from another member, polled from the relay. */
    void onSignal(JsonObject event) {
        if (conference == null || !conference.getConferenceId().equals(event.get("confId").getAsString())) return;
        String action = event.get("action").getAsString();
        if (action.equals("memberJoined") || action.equals("memberExited")) {
            EMConferenceMember member = new EMConferenceMember(event.get("member").getAsString());
            if (action.equals("memberJoined")) members.add(member);
            else for (int i = members.size() - 1; i >= 0; i--) if (members.get(i).memberName.equals(member.memberName)) members.remove(i);
            for (EMConferenceListener listener : listeners) {
                if (action.equals("memberJoined")) listener.onMemberJoined(member);
                else listener.onMemberExited(member);
            }
            return;
        }
        JsonObject o = event.getAsJsonObject("stream");
        EMConferenceStream stream = availableStreams.get(o.get("streamId").getAsString());
        if (stream == null) stream = subscribedStreams.get(o.get("streamId").getAsString());
        if (action.equals("streamAdded")) {
            stream = addStream(o);
            for (EMConferenceListener listener : listeners) listener.onStreamAdded(stream);
        } else if (stream != null && action.equals("streamRemoved")) {
            availableStreams.remove(stream.getStreamId());
            subscribedStreams.remove(stream.getStreamId());
            for (EMConferenceListener listener : listeners) listener.onStreamRemoved(stream);
        } else if (stream != null) {
            stream.read(o);
            for (EMConferenceListener listener : listeners) listener.onStreamUpdate(stream);
        }
    }
}
