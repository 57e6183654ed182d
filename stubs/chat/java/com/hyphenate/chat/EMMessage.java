// Stand-in for the chat SDK's EMMessage: one chat message with its body, attributes, direction, status and read flag.
// It travels as JSON: through the stub server's relay, in the local store and inside a Parcel.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.adapter.EMAMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, GroupChat }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private Type type;
    private EMMessageBody body;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private Direct direct;
    private Status status = Status.CREATE;
    private boolean unread;
    private JsonObject attributes = new JsonObject();
    transient EMCallBack statusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.unread = direct == Direct.RECEIVE;
        if (direct == Direct.SEND) from = EMClient.getInstance().getCurrentUser();
    }

    public EMMessage(EMAMessage stored) {
        this(stored.stored.toJson());
    }

    EMMessage(JsonObject o) {
        type = Type.valueOf(o.get("type").getAsString());
        body = EMMessageBody.fromJson(type, o.getAsJsonObject("body"));
        msgId = o.get("msgId").getAsString();
        msgTime = o.get("msgTime").getAsLong();
        from = EMMessageBody.text(o, "from");
        to = EMMessageBody.text(o, "to");
        chatType = ChatType.valueOf(o.get("chatType").getAsString());
        direct = o.has("direct") ? Direct.valueOf(o.get("direct").getAsString()) : Direct.RECEIVE;
        status = o.has("status") ? Status.valueOf(o.get("status").getAsString()) : Status.SUCCESS;
        unread = o.has("unread") ? o.get("unread").getAsBoolean() : direct == Direct.RECEIVE;
        attributes = o.getAsJsonObject("attributes").deepCopy();
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type.name());
        o.add("body", body == null ? new JsonObject() : body.toJson());
        o.addProperty("msgId", msgId);
        o.addProperty("msgTime", msgTime);
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("chatType", chatType.name());
        o.addProperty("direct", direct.name());
        o.addProperty("status", status.name());
        o.addProperty("unread", unread);
        o.add("attributes", attributes);
        return o;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.body = body;
        message.to = to;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    /** No compressed copy is made, so the image goes out as it is whatever sendOriginalImage says. */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(imagePath), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return create(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int duration, String to) {
        return create(Type.VIDEO, new EMVideoMessageBody(videoPath, thumbPath, duration), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return create(Type.FILE, new EMFileMessageBody(filePath), to);
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The id of the conversation the message lives in: the group, or the other user. */
    public String getUserName() {
        return conversationId();
    }

    public String conversationId() {
        return chatType == ChatType.GroupChat || direct == Direct.SEND ? to : from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    public void setAttribute(String key, int value) {
        attributes.addProperty(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.addProperty(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.addProperty(key, value);
    }

    private JsonElement attribute(String key) {
        JsonElement value = attributes.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    public int getIntAttribute(String key, int defaultValue) {
        JsonElement value = attribute(key);
        return value != null && value.getAsJsonPrimitive().isNumber() ? value.getAsInt() : defaultValue;
    }

    public String getStringAttribute(String key) throws HyphenateException {
        JsonElement value = attribute(key);
        if (value == null) throw new HyphenateException("attribute " + key + " not found");
        return value.getAsString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        JsonElement value = attribute(key);
        return value == null ? defaultValue : value.getAsString();
    }

    public boolean getBooleanAttribute(String key) throws HyphenateException {
        JsonElement value = attribute(key);
        if (value == null || !value.getAsJsonPrimitive().isBoolean()) throw new HyphenateException("attribute " + key + " not found");
        return value.getAsBoolean();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        JsonElement value = attribute(key);
        return value != null && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : defaultValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return new EMMessage(JsonParser.parseString(source.readString()).getAsJsonObject());
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
