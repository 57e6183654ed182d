// Stand-in for the chat SDK's EMConnectionListener: the client's link to the relay of the stub server.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int reason);
}
