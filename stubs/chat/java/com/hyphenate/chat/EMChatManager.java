// Stand-in for the chat SDK's chat manager: the user's conversations kept on this device (a JSON file per im user),
// sending through the stub server's relay (attachments uploaded first), and what the poll delivers: messages, cmd
// messages, read and delivered acks, handed to the registered listeners after they are stored.
package com.hyphenate.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private File store;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    /** The local conversation, or null when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(this, id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    private EMConversation conversationOf(EMMessage message) {
        return getConversation(message.conversationId(), message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) return message;
        }
        return null;
    }

    /** Removes the conversation with its messages (they are kept nowhere else). */
    public void deleteConversation(String id, boolean deleteMessages) {
        synchronized (this) {
            if (conversations.remove(id) == null) return;
        }
        save();
        for (EMConversationListener listener : conversationListeners) listener.onCoversationUpdate();
    }

    /** Stores a message locally without sending it. */
    public void saveMessage(EMMessage message) {
        EMConversation conversation = conversationOf(message);
        if (!conversation.contains(message.getMsgId())) conversation.insertMessage(message);
    }

    /**
     * Puts the message into its conversation (cmd messages are not stored) and hands it to the relay, after uploading
     * an attachment; the status and the message's status callback tell the outcome.
     */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) message.setFrom(client.getCurrentUser());
        message.setDirection(EMMessage.Direct.SEND);
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) saveMessage(message);
        client.io.execute(() -> {
            try {
                if (message.getBody() instanceof EMFileMessageBody) {
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    if (body.remoteUrl == null) body.remoteUrl = client.relay.upload(body.localUrl);
                }
                JsonObject wire = message.toJson();
                wire.remove("direct");
                wire.remove("status");
                wire.remove("unread");
                client.relay.post("send", wire);
                client.main.post(() -> finished(message, EMMessage.Status.SUCCESS, 0, null));
            } catch (IOException e) {
                int code = e instanceof EMRelay.Failure ? ((EMRelay.Failure) e).code : -1;
                client.main.post(() -> finished(message, EMMessage.Status.FAIL, code, e.getMessage()));
            }
        });
    }

    private void finished(EMMessage message, EMMessage.Status status, int code, String error) {
        message.setStatus(status);
        if (message.getType() != EMMessage.Type.CMD) save();
        EMCallBack callback = message.statusCallback;
        if (callback == null) return;
        if (status == EMMessage.Status.SUCCESS) callback.onSuccess();
        else callback.onError(code, error);
    }

    /** Fetches the attachment of a received message to its localUrl; the message's status callback tells the outcome. */
    public void downloadAttachment(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        client.io.execute(() -> {
            File target = new File(body.localUrl);
            File temp = new File(target.getParentFile(), "temp_" + target.getName());
            try {
                EMRelay.download(body.remoteUrl, temp);
                if (!temp.renameTo(target)) throw new IOException("cannot move " + temp);
                client.main.post(() -> finished(message, EMMessage.Status.SUCCESS, 0, null));
            } catch (IOException e) {
                client.main.post(() -> finished(message, EMMessage.Status.FAIL, -1, e.getMessage()));
            }
        });
    }

    /** Fetches a received image (it is its own thumbnail), then tells the listeners the message changed. */
    private void fetchImage(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        client.io.execute(() -> {
            try {
                EMRelay.download(body.remoteUrl, new File(body.localUrl));
                client.main.post(() -> {
                    for (EMMessageListener listener : messageListeners) listener.onMessageChanged(message, null);
                });
            } catch (IOException ignored) {
                // stays a placeholder until downloadAttachment
            }
        });
    }

    /** Handles a batch of polled events: messages (stored first), then read and delivered acks. */
    void onEvents(JsonArray events) {
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        List<EMMessage> read = new ArrayList<>();
        List<EMMessage> delivered = new ArrayList<>();
        boolean newConversation = false;
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            String kind = event.get("kind").getAsString();
            if (kind.equals("message")) {
                EMMessage message = new EMMessage(event.getAsJsonObject("message"));
                message.setDirection(EMMessage.Direct.RECEIVE);
                message.setStatus(EMMessage.Status.SUCCESS);
                message.setUnread(true);
                if (message.getType() == EMMessage.Type.CMD) {
                    commands.add(message);
                    continue;
                }
                if (message.getBody() instanceof EMFileMessageBody) {
                    EMFileMessageBody body = (EMFileMessageBody) message.getBody();
                    body.localUrl = new File(PathUtil.getInstance().dirOf(message.getType()), message.getMsgId() + "_" + body.fileName).getPath();
                    if (body instanceof EMVideoMessageBody) ((EMVideoMessageBody) body).localThumb = null;
                }
                newConversation |= getConversation(message.conversationId()) == null;
                saveMessage(message);
                received.add(message);
                if (message.getType() == EMMessage.Type.IMAGE) fetchImage(message);
                if (client.options.isRequireDeliveryAck()) ack("delivered", message.getFrom(), message);
            } else {
                EMConversation conversation = getConversation(event.get("from").getAsString());
                for (JsonElement id : event.getAsJsonArray("msgIds")) {
                    EMMessage message = conversation == null ? null : conversation.getMessage(id.getAsString(), false);
                    if (message != null) (kind.equals("read") ? read : delivered).add(message);
                }
            }
        }
        for (EMMessageListener listener : messageListeners) {
            if (!received.isEmpty()) listener.onMessageReceived(received);
            // Cmd messages reach the listeners on the SDK's own thread, where the app stores what they carry.
            if (!commands.isEmpty()) client.io.execute(() -> listener.onCmdMessageReceived(commands));
            if (!read.isEmpty()) listener.onMessageRead(read);
            if (!delivered.isEmpty()) listener.onMessageDelivered(delivered);
        }
        if (newConversation) for (EMConversationListener listener : conversationListeners) listener.onCoversationUpdate();
    }

    /** Tells the sender of a single chat that these messages were read, when read acks are on. */
    void messagesRead(EMConversation conversation, List<EMMessage> messages) {
        if (messages.isEmpty()) return;
        save();
        if (client.options.isRequireAck() && conversation.getType() == EMConversation.EMConversationType.Chat) {
            ack("read", conversation.conversationId(), messages.toArray(new EMMessage[0]));
        }
    }

    private void ack(String type, String to, EMMessage... messages) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("to", to);
        JsonArray ids = new JsonArray();
        for (EMMessage message : messages) ids.add(message.getMsgId());
        body.add("msgIds", ids);
        client.relayPost("ack", body, null);
    }

    /** Loads the local store of this im user (none for null). */
    synchronized void load(String user) {
        conversations.clear();
        File file = user == null ? null : new File(client.context.getFilesDir(), "hyphenate/" + user + ".json");
        store = null;
        if (file != null && file.exists()) readStore(file);
        store = file;
    }

    private void readStore(File file) {
        try (InputStream in = new FileInputStream(file)) {
            for (JsonElement element : JsonParser.parseString(new String(EMRelay.readAll(in), "UTF-8")).getAsJsonArray()) {
                JsonObject stored = element.getAsJsonObject();
                EMConversation conversation = getConversation(stored.get("id").getAsString(),
                        EMConversation.EMConversationType.valueOf(stored.get("type").getAsString()), true);
                for (JsonElement message : stored.getAsJsonArray("messages")) {
                    conversation.insertMessage(new EMMessage(message.getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    synchronized void save() {
        if (store == null) return;
        JsonArray all = new JsonArray();
        for (EMConversation conversation : conversations.values()) {
            JsonObject stored = new JsonObject();
            stored.addProperty("id", conversation.conversationId());
            stored.addProperty("type", conversation.getType().name());
            JsonArray messages = new JsonArray();
            for (EMMessage message : conversation.getAllMessages()) messages.add(message.toJson());
            stored.add("messages", messages);
            all.add(stored);
        }
        store.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(store)) {
            out.write(all.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + store, e);
        }
    }
}
