// Stand-in for the chat SDK's EMConversationListener: told when the set of local conversations changes.
package com.hyphenate;

public interface EMConversationListener {
    void onCoversationUpdate();
}
