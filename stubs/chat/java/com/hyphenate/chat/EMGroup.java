// Stand-in for the chat SDK's group object: a group the relay has confirmed this user belongs to.
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }
}
