/*
 * Stands in for the app's backend: users, follows, remarks and avatars (apis/IUserService.kt,
 * caches/avatar/AvatarLoader.kt). "Friends" are the users one follows, "fans" those who follow one.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class UserApi {

    /** The fields of the beans.User body that editUserBaseInfo changes. */
    private static final class EditedUser {
        Integer id;
        String nickName, sex, description;
    }

    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/api/user/aboutMe", q -> store.userBean(q.me()));
        r.get("/api/user/follow", this::follow);
        r.delete("/api/user/follow", this::unfollow);
        r.get("/api/user/getFriendInfoWithGroup", q -> friendsWithGroup(q, null));
        r.get("/api/user/searchUserWithGroup", q -> friendsWithGroup(q, q.str("keywords")));
        r.get("/api/user/searchUser", this::searchUser);
        r.get("/api/user/searchFollow", this::searchFollow);
        r.get("/api/user/getUserRelationPages/{id}", this::relations);
        r.get("/api/user/getUserDetailInfo/{id}", q -> store.friend(store.user(q.pathInt("id")), q.me().id));
        r.post("/api/user/editUserBaseInfo", this::editBaseInfo);
        r.get("/api/chatGroup/getUserNameAndHeadUrl", this::nameAndHeadUrl);
        r.post("/api/user/changeFriendRemark", this::remark);
        r.post("/api/user/saveOrUpdateHead", this::avatar);
        r.get("/api/identity/getIdentityByUId/{uId}", q -> store.identities.get(q.pathInt("uId")));
        r.post("/api/identity/saveOrUpdateIdentity", this::saveIdentity);
    }

    private Object follow(Req q) {
        Store.User me = q.me();
        if (q.integer("launchId") != me.id) throw new Router.ApiError(500, "只能以自己的身份关注");
        Store.User other = store.user(q.integer("acceptId"));
        if (other.id == me.id) throw new Router.ApiError(500, "不能关注自己");
        if (store.follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(other.id)) {
            store.followTimes.put(me.id + ":" + other.id, System.currentTimeMillis());
            store.notice(other.id, me.id, me.nickName, 1, 1, me.nickName + "关注了我");
        }
        return true;
    }

    private Object unfollow(Req q) {
        Store.User me = q.me();
        if (q.integer("launchId") != me.id) throw new Router.ApiError(500, "只能以自己的身份取消关注");
        store.follows.getOrDefault(me.id, new LinkedHashSet<Integer>()).remove(q.integer("acceptId"));
        store.followTimes.remove(me.id + ":" + q.integer("acceptId"));
        return true;
    }

    /** My friends, each with group = already a member of the chat group gId. */
    private Object friendsWithGroup(Req q, String keywords) {
        Store.User me = q.me();
        Store.ChatGroup g = ChatGroupApi.group(store, q.integer("gId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : store.followedBy(me.id)) {
            Store.User u = store.user(id);
            if (!store.userMatches(u, me.id, keywords)) continue;
            Map<String, Object> f = store.friend(u, me.id);
            f.put("group", g.roles.containsKey(id));
            out.add(f);
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object searchUser(Req q) {
        Store.User me = q.me();
        String keywords = q.str("keywords");
        List<Integer> ids = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.id != me.id && Store.matches(keywords, u.nickName, u.phoneNumber)) ids.add(u.id);
        }
        return Json.page(store.friends(ids, me.id), q.pageNum(), q.pageSize());
    }

    private Object searchFollow(Req q) {
        Store.User me = q.me();
        List<Integer> ids = new ArrayList<>();
        for (int id : store.followedBy(q.integer("id"))) {
            if (store.userMatches(store.user(id), me.id, q.str("keywords"))) ids.add(id);
        }
        return Json.page(store.friends(ids, me.id), q.pageNum(), q.pageSize());
    }

    /** type 0: the users that id follows; type 1: the users following id, newest first, createTime = when they followed. */
    private Object relations(Req q) {
        Store.User me = q.me();
        int id = store.user(q.pathInt("id")).id;
        if (q.intOr("type", 0) != 1) return Json.page(store.friends(store.followedBy(id), me.id), q.pageNum(), q.pageSize());
        List<Map<String, Object>> fans = new ArrayList<>();
        for (Map.Entry<String, Long> e : store.followTimes.entrySet()) {
            String[] pair = e.getKey().split(":");
            if (Integer.parseInt(pair[1]) != id) continue;
            Map<String, Object> fan = store.friend(store.user(Integer.parseInt(pair[0])), me.id);
            fan.put("createTime", e.getValue());
            fans.add(0, fan);
        }
        return Json.page(fans, q.pageNum(), q.pageSize());
    }

    private Object editBaseInfo(Req q) {
        Store.User me = q.me();
        EditedUser sent = q.json(EditedUser.class);
        if (sent.id != null && sent.id != me.id) throw new Router.ApiError(500, "只能修改自己的资料");
        if (sent.nickName != null && !sent.nickName.trim().isEmpty()) me.nickName = sent.nickName.trim();
        if (sent.sex != null) me.sex = sent.sex;
        if (sent.description != null) me.description = sent.description;
        return true;
    }

    /** beans.UserNameAvatar of a user named by id, userName (phone) or imName; group nickname when a group is given. */
    private Object nameAndHeadUrl(Req q) {
        Store.User me = q.me();
        String value = q.need("value");
        String type = q.need("type");
        Store.User u = null;
        if ("id".equals(type)) u = store.users.get(q.integer("value"));
        else if ("userName".equals(type)) u = store.userByPhone(value);
        else if ("imName".equals(type)) u = store.userByImName(value);
        if (u == null) throw new Router.ApiError(500, "用户不存在");
        Store.ChatGroup g = null;
        Integer gId = q.intOr("gId", null);
        if (gId != null) g = store.groups.get(gId);
        else if (q.str("groupImId") != null) {
            for (Store.ChatGroup each : store.groups.values()) if (each.imGroupId.equals(q.str("groupImId"))) g = each;
        }
        String groupName = g == null ? null : g.nicknames.get(u.id);
        String remark = store.remark(me.id, u.id);
        return Json.obj("id", u.id, "headUrl", u.headUrl, "userName", u.phoneNumber, "imName", u.imName,
                "nickName", u.nickName, "pyName", Json.pinyin(u.nickName), "remark", remark,
                "pyRemark", Json.pinyin(remark), "groupName", groupName, "groupPyName", Json.pinyin(groupName),
                "sex", u.sex);
    }

    private Object remark(Req q) {
        Store.User me = q.me();
        Store.User friend = store.user(q.integer("friendId"));
        String remark = q.str("remark");
        if (remark == null || remark.trim().isEmpty()) store.remarks.remove(me.id + ":" + friend.id);
        else store.remarks.put(me.id + ":" + friend.id, remark.trim());
        return true;
    }

    private Object avatar(Req q) {
        Store.User me = q.me();
        Req.Upload file = q.upload("file");
        if (file == null) throw new Router.ApiError(500, "请选择头像文件");
        me.headUrl = store.storeFile(file.fileName, file.bytes);
        return true;
    }

    /** An ID card certification, under review (status 0) until the operator decides it. */
    private Object saveIdentity(Req q) {
        Store.User me = q.me();
        if (q.intOr("uId", me.id) != me.id) throw new Router.ApiError(500, "只能认证自己的身份");
        Req.Upload frontal = q.upload("frontal");
        Req.Upload reverse = q.upload("reverse");
        if (frontal == null || reverse == null) throw new Router.ApiError(500, "请上传身份证正反面照片");
        Store.Identity i = store.identities.get(me.id);
        if (i == null) {
            i = new Store.Identity();
            i.id = store.nextId("identity");
            i.uId = me.id;
            store.identities.put(me.id, i);
        }
        i.identityName = q.need("identityName");
        i.identityNumber = q.need("identityNumber");
        i.frontalUrl = store.storeFile(frontal.fileName, frontal.bytes);
        i.reverseUrl = store.storeFile(reverse.fileName, reverse.bytes);
        i.status = 0;
        i.remark = null;
        StubServer.log("identity of user " + me.id + " awaits the operator");
        return true;
    }
}
