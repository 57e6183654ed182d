// Stand-in for the chat SDK's group manager. The app's groups and their members live in its backend (the stub
// server); the im group id is the conversation id. The relay confirms membership and reports group changes.
package com.hyphenate.chat;

import com.google.gson.JsonObject;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new ConcurrentHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The group if this client has confirmed it with the server, else null. */
    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** Blocking: asks the relay whether the user belongs to the group; throws when not (or when it is gone). */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        try {
            client.relay.call("group?groupId=" + EMRelay.encode(groupId), null, null);
        } catch (IOException e) {
            throw new HyphenateException(e.getMessage());
        }
        EMGroup group = new EMGroup(groupId);
        groups.put(groupId, group);
        return group;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    void onSignal(JsonObject event) {
        String action = event.get("action").getAsString();
        String groupId = event.get("groupId").getAsString();
        String name = EMMessageBody.text(event, "groupName");
        if (!action.equals("memberExited")) {
            groups.remove(groupId);
            if (client.options.isDeleteMessagesAsExitGroup()) client.chatManager().deleteConversation(groupId, true);
        }
        for (EMGroupChangeListener listener : listeners) {
            if (action.equals("destroyed")) listener.onGroupDestroyed(groupId, name);
            else if (action.equals("removed")) listener.onUserRemoved(groupId, name);
            else listener.onMemberExited(groupId, EMMessageBody.text(event, "member"));
        }
    }
}
