// Stand-in for the chat SDK's EMCallStateChangeListener: the states of a 1:1 call signalled through the relay.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { IDLE, CONNECTING, RINGING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_NORMAL, NETWORK_DISCONNECTED, NETWORK_UNSTABLE }

    enum CallError {
        REJECTED, ERROR_BUSY, ERROR_TRANSPORT, ERROR_UNAVAILABLE, ERROR_NORESPONSE, ERROR_NO_DATA,
        ERROR_LOCAL_SDK_VERSION_OUTDATED, ERROR_REMOTE_SDK_VERSION_OUTDATED
    }

    void onCallStateChanged(CallState state, CallError error);
}
