// Stand-in for the chat UI kit's EaseGroupListener: a group change listener whose callbacks do nothing until overridden.
package com.hyphenate.easeui.ui;

import com.hyphenate.chat.EMGroupChangeListener;

public abstract class EaseGroupListener implements EMGroupChangeListener {
    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }

    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onMemberExited(String groupId, String member) {
    }
}
