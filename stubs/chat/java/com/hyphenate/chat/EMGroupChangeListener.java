// Stand-in for the chat SDK's group change listener: group events the relay derives from the app backend's groups.
package com.hyphenate.chat;

public interface EMGroupChangeListener {
    void onGroupDestroyed(String groupId, String groupName);

    void onUserRemoved(String groupId, String groupName);

    void onMemberExited(String groupId, String member);
}
