/*
 * Stands in for the app's backend: chat groups (apis/IChatGroupService.kt): members with roles and
 * group nicknames, and the im group id that the chat stand-in's relay delivers group messages by.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ChatGroupApi {

    /** beans.AddChatGroup */
    private static final class AddChatGroup {
        Store.ChatGroup chatGroup;
        List<Integer> ids;
    }

    private final Store store;

    ChatGroupApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/api/chatGroup/getUserChatGroupPages", this::userGroups);
        r.get("/api/chatGroup/getChatGroupById/{id}", q -> group(store, q.pathInt("id")));
        r.get("/api/chatGroup/getChatGroupByImId/{id}", q -> groupByImId(store, q.pathVar("id")));
        r.post("/api/chatGroup/addGroup", this::addGroup);
        r.post("/api/chatGroup/editGroupInfo", this::edit);
        r.post("/api/chatGroup/deleteGroup", this::delete);
        r.get("/api/chatGroupApproval/signOut", this::signOut);
        r.post("/api/chatGroup/addUsersToGroup", this::addUsers);
        r.get("/api/chatGroupApproval/signOutBatch", this::removeUsers);
        r.get("/api/chatGroup/getChatGroupMembers", q -> members(q, null));
        r.get("/api/chatGroup/searchChatGroupMembers", q -> members(q, q.str("keywords")));
        r.post("/api/chatGroup/saveOrUpdateGroupRemark", this::groupRemark);
        r.get("/api/chatGroup/isAlreadyInGroup", q -> group(store, q.integer("gId")).roles.containsKey(q.integer("uId")));
    }

    static Store.ChatGroup group(Store store, int id) {
        Store.ChatGroup g = store.groups.get(id);
        if (g == null || g.deleted) throw new Router.ApiError(500, "群聊不存在或已解散");
        return g;
    }

    static Store.ChatGroup groupByImId(Store store, String imGroupId) {
        for (Store.ChatGroup g : store.groups.values()) if (!g.deleted && g.imGroupId.equals(imGroupId)) return g;
        throw new Router.ApiError(500, "群聊不存在或已解散");
    }

    private Store.ChatGroup memberGroup(Req q, int id) {
        Store.ChatGroup g = group(store, id);
        if (!g.roles.containsKey(q.me().id)) throw new Router.ApiError(1005, "您不在该群聊中");
        return g;
    }

    private Object userGroups(Req q) {
        int uId = q.integer("uId");
        List<Store.ChatGroup> out = new ArrayList<>();
        for (Store.ChatGroup g : store.groups.values()) if (!g.deleted && g.roles.containsKey(uId)) out.add(g);
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object addGroup(Req q) {
        Store.User me = q.me();
        AddChatGroup body = q.json(AddChatGroup.class);
        Store.ChatGroup g = body.chatGroup == null ? new Store.ChatGroup() : body.chatGroup;
        g.id = store.nextId("group");
        g.imGroupId = "group" + g.id;
        g.createBy = me.id;
        g.deleted = false;
        g.roles = new LinkedHashMap<>();
        g.nicknames = new HashMap<>();
        g.roles.put(me.id, "owner");
        Set<Integer> ids = new LinkedHashSet<>(body.ids == null ? new ArrayList<Integer>() : body.ids);
        for (int id : ids) if (id != me.id) g.roles.put(store.user(id).id, "member");
        if (g.name == null || g.name.trim().isEmpty()) {
            StringBuilder name = new StringBuilder();
            for (int id : g.roles.keySet()) {
                if (name.length() > 0) name.append("、");
                name.append(store.user(id).nickName);
            }
            g.name = name.toString();
        }
        store.groups.put(g.id, g);
        return g;
    }

    private Object edit(Req q) {
        Store.ChatGroup g = memberGroup(q, q.integer("id"));
        String name = q.need("name").trim();
        if (name.isEmpty()) throw new Router.ApiError(500, "群名称不能为空");
        g.name = name;
        return true;
    }

    private Object delete(Req q) {
        Store.ChatGroup g = group(store, q.integer("id"));
        if (!"owner".equals(g.roles.get(q.me().id))) throw new Router.ApiError(500, "只有群主可以解散群聊");
        g.deleted = true;
        return true;
    }

    private Object signOut(Req q) {
        Store.User me = q.me();
        Store.ChatGroup g = memberGroup(q, q.integer("gId"));
        if (q.integer("uId") != me.id) throw new Router.ApiError(500, "只能退出自己所在的群聊");
        boolean wasOwner = "owner".equals(g.roles.remove(me.id));
        g.nicknames.remove(me.id);
        if (g.roles.isEmpty()) g.deleted = true;
        else if (wasOwner) {
            // the longest-standing member takes the group over
            int next = g.roles.keySet().iterator().next();
            g.roles.put(next, "owner");
            g.createBy = next;
        }
        return true;
    }

    private Object addUsers(Req q) {
        Store.User me = q.me();
        Store.ChatGroup g = group(store, q.integer("gId"));
        List<Integer> ids = q.ints("ids");
        // Members add others; one who scanned the group's QR code adds only themselves.
        if (!g.roles.containsKey(me.id) && !(ids.size() == 1 && ids.get(0) == me.id)) {
            throw new Router.ApiError(1005, "您不在该群聊中");
        }
        for (int id : ids) g.roles.putIfAbsent(store.user(id).id, "member");
        return true;
    }

    private Object removeUsers(Req q) {
        Store.ChatGroup g = memberGroup(q, q.integer("gId"));
        if (!"owner".equals(g.roles.get(q.me().id))) throw new Router.ApiError(500, "只有群主可以移除成员");
        for (int id : q.ints("uIds")) {
            if ("owner".equals(g.roles.get(id))) continue;
            g.roles.remove(id);
            g.nicknames.remove(id);
        }
        return true;
    }

    private Object members(Req q, String keywords) {
        Store.User me = q.me();
        Store.ChatGroup g = group(store, q.integer("gId"));
        List<Object> out = new ArrayList<>();
        for (int id : g.roles.keySet()) {
            Store.User u = store.user(id);
            if (!Store.matches(keywords, u.nickName, u.phoneNumber, g.nicknames.get(id), store.remark(me.id, id))) continue;
            out.add(store.friend(u, me.id));
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object groupRemark(Req q) {
        Store.User me = q.me();
        Store.ChatGroup g = memberGroup(q, q.integer("gId"));
        if (q.integer("uId") != me.id) throw new Router.ApiError(500, "只能设置自己的群昵称");
        String remark = q.str("remark");
        if (remark == null || remark.trim().isEmpty()) g.nicknames.remove(me.id);
        else g.nicknames.put(me.id, remark.trim());
        return true;
    }
}
