/*
 * Stands in for the chat SDK's cloud service: the relay between the chat stand-ins (stubs/chat) of
 * logged-in users. It checks the im name and password the stub server gave at sign-up, keeps one
 * mailbox of events per im user (messages, read and delivered acks, call and conference signals,
 * group changes) that the user's client polls, delivers group messages to the members of the
 * app's chat group with that im group id, keeps conferences (members, published streams), and
 * sends the system-notice cmd messages of Store.notice (the CmdRelay hook). Routes, all under /im/,
 * take the session as ?token= and answer the {code, msg, data} envelope.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

final class ChatRelay implements Store.CmdRelay {
    /** How long a poll waits for an event before it answers an empty list. */
    static final long POLL_WAIT_MS = 5000;
    /** A user who polled this recently is online (can be called). */
    static final long ONLINE_MS = 10000;
    /** The code a session gets once the same im user has logged in again elsewhere. */
    static final int LOGGED_IN_ELSEWHERE = 206;

    private static final class Mailbox {
        final List<JsonObject> events = new ArrayList<>();
        String token;
        long lastSeen;
        /** The user's chat groups (im group id → member im names) as last reported; null before the first login. */
        Map<String, Set<String>> groups;
    }

    private static final class Conference {
        final String id;
        final String password;
        final List<String> members = new ArrayList<>();
        final Map<String, JsonObject> streams = new LinkedHashMap<>();

        Conference(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final Store store;
    /** By user record, so a reset store (new records) starts with empty mailboxes. */
    private final Map<Store.User, Mailbox> mailboxes = new WeakHashMap<>();
    private final Map<String, Store.User> sessions = new HashMap<>();
    private final Set<String> replacedSessions = new HashSet<>();
    private final Map<String, Conference> conferences = new HashMap<>();

    ChatRelay(Store store) {
        this.store = store;
    }

    void register(Router r) {
        store.relay = this;
        r.post("/im/login", this::login);
        r.post("/im/logout", this::logout);
        r.get("/im/poll", this::poll);
        r.post("/im/send", this::send);
        r.post("/im/ack", this::ack);
        r.post("/im/file", this::file);
        r.get("/im/group", this::group);
        r.post("/im/call", this::call);
        r.post("/im/conference", this::conference);
    }

    private Mailbox mailbox(Store.User user) {
        return mailboxes.computeIfAbsent(user, u -> new Mailbox());
    }

    /** The user whose session ?token= names. */
    private Store.User me(Req q) {
        String token = q.str("token");
        if (replacedSessions.contains(token)) throw new Router.ApiError(LOGGED_IN_ELSEWHERE, "账号已在其他设备登录");
        Store.User user = sessions.get(token);
        if (user == null || store.userByImName(user.imName) != user) throw new Router.ApiError(401, "未登录");
        return user;
    }

    private static JsonObject event(String kind) {
        JsonObject event = new JsonObject();
        event.addProperty("kind", kind);
        return event;
    }

    private void deliver(Store.User to, JsonObject event) {
        mailbox(to).events.add(event);
    }

    private Store.User user(String imName) {
        Store.User user = store.userByImName(imName);
        if (user == null) throw new Router.ApiError(404, "用户不存在");
        return user;
    }

    private Object login(Req q) {
        JsonObject body = q.json(JsonObject.class);
        String name = body.get("username").getAsString();
        if (!store.checkImPassword(name, body.get("password").getAsString())) throw new Router.ApiError(401, "用户名或密码错误");
        Store.User user = store.userByImName(name);
        Mailbox mailbox = mailbox(user);
        if (mailbox.token != null) {
            sessions.remove(mailbox.token);
            replacedSessions.add(mailbox.token);
        }
        mailbox.token = Store.randomHex(16);
        mailbox.lastSeen = System.currentTimeMillis();
        sessions.put(mailbox.token, user);
        if (mailbox.groups == null) mailbox.groups = groupsOf(user);
        return Json.obj("token", mailbox.token);
    }

    private Object logout(Req q) {
        Store.User user = me(q);
        sessions.remove(q.str("token"));
        mailbox(user).token = null;
        return true;
    }

    /** Answers the events waiting for the caller, waiting up to POLL_WAIT_MS for one. */
    private Object poll(Req q) throws InterruptedException {
        long deadline = System.currentTimeMillis() + POLL_WAIT_MS;
        while (true) {
            Store.User user = me(q);
            Mailbox mailbox = mailbox(user);
            mailbox.lastSeen = System.currentTimeMillis();
            groupChanges(user, mailbox);
            if (!mailbox.events.isEmpty()) {
                List<JsonObject> events = new ArrayList<>(mailbox.events);
                mailbox.events.clear();
                return events;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return new ArrayList<>();
            store.wait(left);
        }
    }

    /** The message goes to the other user, or to every other member of the group its "to" names. */
    private Object send(Req q) {
        Store.User me = me(q);
        JsonObject message = q.json(JsonObject.class);
        message.addProperty("from", me.imName);
        String to = message.get("to").getAsString();
        List<Store.User> recipients = new ArrayList<>();
        if ("GroupChat".equals(message.get("chatType").getAsString())) {
            List<String> members = store.groupMemberImNames(to);
            if (!members.contains(me.imName)) throw new Router.ApiError(403, "您已退出群聊或该群已解散");
            for (String member : members) if (!member.equals(me.imName)) recipients.add(user(member));
        } else {
            recipients.add(user(to));
        }
        JsonObject event = event("message");
        event.add("message", message);
        for (Store.User recipient : recipients) deliver(recipient, event);
        return message.get("msgId").getAsString();
    }

    /** A read or delivered ack for messages the other user sent. */
    private Object ack(Req q) {
        Store.User me = me(q);
        JsonObject body = q.json(JsonObject.class);
        String type = body.get("type").getAsString();
        if (!type.equals("read") && !type.equals("delivered")) throw new Router.ApiError(400, "参数错误 type");
        JsonObject event = event(type);
        event.addProperty("from", me.imName);
        event.add("msgIds", body.getAsJsonArray("msgIds"));
        deliver(user(body.get("to").getAsString()), event);
        return true;
    }

    /** Keeps an attachment with the server's files; answers the path it is served under. */
    private Object file(Req q) {
        me(q);
        Req.Upload upload = q.upload("file");
        if (upload == null) throw new Router.ApiError(400, "缺少参数 file");
        return "/" + store.storeFile(upload.fileName, upload.bytes);
    }

    /** Succeeds when the caller belongs to the app's chat group with this im group id. */
    private Object group(Req q) {
        Store.User me = me(q);
        String groupId = q.need("groupId");
        if (!store.groupMemberImNames(groupId).contains(me.imName)) throw new Router.ApiError(404, "您已退出群聊或该群已解散");
        return groupId;
    }

    /** A call signal (invite, ringing, answer, reject, busy, end) to the other user; an invite needs them online. */
    private Object call(Req q) {
        Store.User me = me(q);
        JsonObject signal = q.json(JsonObject.class);
        Store.User callee = user(signal.get("to").getAsString());
        Mailbox mailbox = mailbox(callee);
        boolean online = mailbox.token != null && System.currentTimeMillis() - mailbox.lastSeen < ONLINE_MS;
        if (signal.get("action").getAsString().equals("invite") && !online) throw new Router.ApiError(404, "对方不在线");
        signal.remove("to");
        signal.addProperty("kind", "call");
        signal.addProperty("from", me.imName);
        deliver(callee, signal);
        return true;
    }

    private Object conference(Req q) {
        Store.User me = me(q);
        JsonObject body = q.json(JsonObject.class);
        String action = body.get("action").getAsString();
        if (action.equals("create")) {
            String id;
            do id = Store.randomDigits(9); while (conferences.containsKey(id));
            Conference conference = new Conference(id, body.get("password").getAsString());
            conference.members.add(me.imName);
            conferences.put(id, conference);
            return Json.obj("confId", id, "members", new ArrayList<String>(), "streams", new ArrayList<JsonObject>());
        }
        Conference conference = conferences.get(body.get("confId").getAsString());
        if (conference == null) throw new Router.ApiError(404, "会议不存在或已结束");
        if (action.equals("join")) {
            if (!conference.password.equals(body.get("password").getAsString())) throw new Router.ApiError(403, "会议密码错误");
            List<String> others = new ArrayList<>(conference.members);
            others.remove(me.imName);
            if (!conference.members.contains(me.imName)) {
                conference.members.add(me.imName);
                tell(conference, me, "memberJoined", "member", me.imName);
            }
            List<JsonObject> streams = new ArrayList<>();
            for (JsonObject stream : conference.streams.values()) {
                if (!stream.get("username").getAsString().equals(me.imName)) streams.add(stream);
            }
            return Json.obj("confId", conference.id, "members", others, "streams", streams);
        }
        if (!conference.members.contains(me.imName)) throw new Router.ApiError(403, "不在该会议中");
        switch (action) {
            case "publish": {
                JsonObject stream = new JsonObject();
                stream.addProperty("streamId", Store.randomHex(8));
                stream.addProperty("username", me.imName);
                stream.addProperty("audioOff", body.get("audioOff").getAsBoolean());
                stream.addProperty("videoOff", body.get("videoOff").getAsBoolean());
                conference.streams.put(stream.get("streamId").getAsString(), stream);
                tell(conference, me, "streamAdded", "stream", stream);
                return stream.get("streamId").getAsString();
            }
            case "update": {
                JsonObject stream = conference.streams.get(body.get("streamId").getAsString());
                if (stream == null || !stream.get("username").getAsString().equals(me.imName)) throw new Router.ApiError(404, "流不存在");
                stream.addProperty("audioOff", body.get("audioOff").getAsBoolean());
                stream.addProperty("videoOff", body.get("videoOff").getAsBoolean());
                tell(conference, me, "streamUpdate", "stream", stream);
                return true;
            }
            case "exit": {
                for (JsonObject stream : new ArrayList<>(conference.streams.values())) {
                    if (!stream.get("username").getAsString().equals(me.imName)) continue;
                    conference.streams.remove(stream.get("streamId").getAsString());
                    tell(conference, me, "streamRemoved", "stream", stream);
                }
                conference.members.remove(me.imName);
                tell(conference, me, "memberExited", "member", me.imName);
                if (conference.members.isEmpty()) conferences.remove(conference.id);
                return conference.id;
            }
            default:
                throw new Router.ApiError(400, "参数错误 action");
        }
    }

    /** Tells every other member of the conference what this member did. */
    private void tell(Conference conference, Store.User me, String action, String key, Object value) {
        JsonObject event = event("conference");
        event.addProperty("confId", conference.id);
        event.addProperty("action", action);
        if (value instanceof JsonElement) event.add(key, (JsonElement) value);
        else event.addProperty(key, (String) value);
        for (String member : conference.members) if (!member.equals(me.imName)) deliver(user(member), event);
    }

    /** The app's chat groups this user belongs to, with their members' im names. */
    private Map<String, Set<String>> groupsOf(Store.User user) {
        Map<String, Set<String>> groups = new LinkedHashMap<>();
        for (Store.ChatGroup g : store.groups.values()) {
            if (!g.deleted && g.roles.containsKey(user.id)) groups.put(g.imGroupId, new LinkedHashSet<>(store.groupMemberImNames(g.imGroupId)));
        }
        return groups;
    }

    /** Turns the changes of the user's chat groups since the last poll into group events: destroyed, removed, member exited. */
    private void groupChanges(Store.User user, Mailbox mailbox) {
        Map<String, Set<String>> now = groupsOf(user);
        if (mailbox.groups != null) {
            for (Map.Entry<String, Set<String>> before : mailbox.groups.entrySet()) {
                String groupId = before.getKey();
                Set<String> members = now.get(groupId);
                if (members == null) {
                    Store.ChatGroup g = null;
                    for (Store.ChatGroup c : store.groups.values()) if (c.imGroupId.equals(groupId)) g = c;
                    JsonObject event = groupEvent(g == null || g.deleted ? "destroyed" : "removed", groupId);
                    event.addProperty("groupName", g == null ? null : g.name);
                    mailbox.events.add(event);
                    continue;
                }
                for (String member : before.getValue()) {
                    if (members.contains(member)) continue;
                    JsonObject event = groupEvent("memberExited", groupId);
                    event.addProperty("member", member);
                    mailbox.events.add(event);
                }
            }
        }
        mailbox.groups = now;
    }

    private static JsonObject groupEvent(String action, String groupId) {
        JsonObject event = event("group");
        event.addProperty("action", action);
        event.addProperty("groupId", groupId);
        return event;
    }

    /** A cmd message from the system (sender "system") to this user, as Store.notice makes for system notices. */
    @Override
    public void sendCmd(String toImName, String action, Map<String, String> attributes) {
        Store.User to = store.userByImName(toImName);
        if (to == null) return;
        JsonObject message = new JsonObject();
        message.addProperty("msgId", UUID.randomUUID().toString());
        message.addProperty("type", "CMD");
        message.addProperty("chatType", "Chat");
        message.addProperty("from", "system");
        message.addProperty("to", toImName);
        message.addProperty("msgTime", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        message.add("body", body);
        JsonObject attrs = new JsonObject();
        for (Map.Entry<String, String> a : attributes.entrySet()) attrs.addProperty(a.getKey(), a.getValue());
        message.add("attributes", attrs);
        JsonObject event = event("message");
        event.add("message", message);
        deliver(to, event);
    }
}
