// Stand-in for the chat SDK's EMCallManager: 1:1 voice and video calls signalled through the stub server's relay
// (invite, ringing, answer, reject, busy, end). The callee's client gets the incoming-call broadcast. Audio and video
// are a device and a renderer: they are not carried, so the media controls do nothing.
package com.hyphenate.chat;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.superrtc.sdk.RtcConnection;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    /** The relay's code for an invitation to a user who is not online. */
    static final int CODE_UNAVAILABLE = 404;

    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMCallOptions callOptions = new EMCallOptions();
    private EMCallSession session;
    private CallState state = CallState.IDLE;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public String getIncomingCallBroadcastAction() {
        return client.context.getPackageName() + ".action.incomingcall";
    }

    public EMCallSession getCurrentCallSession() {
        return session;
    }

    public CallState getCallState() {
        return state;
    }

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void makeVoiceCall(String to, String ext, boolean record, boolean mergeStream) throws HyphenateException {
        makeCall(to, "voice", ext);
    }

    public void makeVideoCall(String to, String ext) throws HyphenateException {
        makeCall(to, "video", ext);
    }

    private void makeCall(String to, String type, String ext) throws HyphenateException {
        if (state != CallState.IDLE) throw new HyphenateException("a call is already going on");
        EMCallSession call = new EMCallSession(UUID.randomUUID().toString(), to, type, ext, false);
        session = call;
        change(CallState.CONNECTING, null);
        JsonObject invite = signal(call, "invite");
        invite.addProperty("type", type);
        invite.addProperty("ext", ext);
        client.relayPost("call", invite, e -> {
            if (session != call) return;
            boolean away = e instanceof EMRelay.Failure && ((EMRelay.Failure) e).code == CODE_UNAVAILABLE;
            end(away ? CallError.ERROR_UNAVAILABLE : CallError.ERROR_TRANSPORT);
        });
    }

    public void answerCall() throws HyphenateException {
        EMCallSession call = ringingIncoming();
        send(call, "answer");
        change(CallState.CONNECTED, null);
        change(CallState.ACCEPTED, null);
    }

    public void rejectCall() throws HyphenateException {
        send(ringingIncoming(), "reject");
        end(null);
    }

    public void endCall() throws HyphenateException {
        if (session == null) throw new HyphenateException("no call going on");
        send(session, "end");
        end(null);
    }

    private EMCallSession ringingIncoming() throws HyphenateException {
        if (session == null || !session.incoming || state != CallState.RINGING) throw new HyphenateException("no incoming call ringing");
        return session;
    }

    public void pauseVoiceTransfer() throws HyphenateException {
    }

    public void resumeVoiceTransfer() throws HyphenateException {
    }

    public void pauseVideoTransfer() throws HyphenateException {
    }

    public void resumeVideoTransfer() throws HyphenateException {
    }

    public void switchCamera() {
    }

    public void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView remote) {
    }

    public void inputExternalVideoData(byte[] data, RtcConnection.FORMAT format, int width, int height, int rotation) {
    }

    private static JsonObject signal(EMCallSession call, String action) {
        JsonObject signal = new JsonObject();
        signal.addProperty("to", call.remote);
        signal.addProperty("callId", call.callId);
        signal.addProperty("action", action);
        return signal;
    }

    private void send(EMCallSession call, String action) {
        client.relayPost("call", signal(call, action), null);
    }

    private void change(CallState newState, CallError error) {
        state = newState;
        // Listeners hear of it on the SDK's own thread, after the call that made the change has returned.
        client.io.execute(() -> {
            for (EMCallStateChangeListener listener : listeners) listener.onCallStateChanged(newState, error);
        });
    }

    private void end(CallError error) {
        session = null;
        change(CallState.DISCONNECTED, error);
        state = CallState.IDLE;
    }

    /** A call signal from another user, polled from the relay. */
    void onSignal(JsonObject event) {
        String from = event.get("from").getAsString();
        String callId = event.get("callId").getAsString();
        String action = event.get("action").getAsString();
        if (action.equals("invite")) {
            EMCallSession call = new EMCallSession(callId, from, event.get("type").getAsString(), EMMessageBody.text(event, "ext"), true);
            if (state != CallState.IDLE) {
                send(call, "busy");
                return;
            }
            session = call;
            change(CallState.RINGING, null);
            send(call, "ringing");
            Intent intent = new Intent(getIncomingCallBroadcastAction()).setPackage(client.context.getPackageName())
                    .putExtra("from", from).putExtra("to", client.getCurrentUser()).putExtra("type", call.type);
            client.context.sendBroadcast(intent);
            return;
        }
        if (session == null || !session.callId.equals(callId)) return;
        switch (action) {
            case "ringing": change(CallState.RINGING, null); break;
            case "answer": change(CallState.CONNECTED, null); change(CallState.ACCEPTED, null); break;
            case "reject": end(CallError.REJECTED); break;
            case "busy": end(CallError.ERROR_BUSY); break;
            default: end(null);
        }
    }
}
