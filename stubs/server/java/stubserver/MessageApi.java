/*
 * Stands in for the app's backend: leave messages to a company with their replies and read flags
 * (apis/ILeaveMessageService.kt, apis/ILeaveMessageReplyService.kt) and the system notices list
 * (apis/ISystemNoticeService.kt) that the other areas fill through Store.notice.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class MessageApi {

    private final Store store;

    MessageApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/api/leaveMessage/saveOrUpdateMessage", this::addMessage);
        r.get("/api/leaveMessage/getLeaveMessagePages", this::companyMessages);
        r.get("/api/leaveMessage/getLeaveMessagePagesUser", this::userMessages);
        r.get("/api/leaveMessage/changeReadStatus", this::companyRead);
        r.post("/api/leaveMessageReply/changeStatus", this::replyRead);
        r.post("/api/leaveMessageReply/insertSelective", this::addReply);
        r.get("/api/leaveMessageReply/getLeaveMessageReplyPagesByMId", this::replies);
        r.post("/api/systemMessage/getSystemMessagePages", this::notices);
    }

    private Store.LeaveMessage message(int id) {
        Store.LeaveMessage m = store.leaveMessages.get(id);
        if (m == null) throw new Router.ApiError(500, "留言不存在");
        return m;
    }

    /** A leave message to a company, optionally about one of its professions (mId), with images (file parts). */
    private Object addMessage(Req q) {
        Store.User me = q.me();
        Store.Company c = store.company(q.integer("cId"));
        if (q.intOr("createBy", me.id) != me.id) throw new Router.ApiError(500, "只能以自己的身份留言");
        String content = q.str("content");
        if ((content == null || content.trim().isEmpty()) && q.uploads("file").isEmpty()) {
            throw new Router.ApiError(500, "留言内容不能为空");
        }
        Store.LeaveMessage m = new Store.LeaveMessage();
        m.id = store.nextId("leaveMessage");
        m.cId = c.id;
        m.companyName = c.name;
        m.createBy = me.id;
        m.content = content;
        m.createTime = System.currentTimeMillis();
        m.deleted = 0;
        m.mId = q.intOr("mId", null);
        if (m.mId != null) {
            Store.Profession p = store.professions.get(m.mId);
            if (p == null || p.cId != c.id) throw new Router.ApiError(500, "专业不存在");
            m.majorName = p.major;
        }
        List<String> images = new ArrayList<>();
        for (Req.Upload u : q.uploads("file")) images.add(store.storeFile(u.fileName, u.bytes));
        m.imageUrl = images.isEmpty() ? null : String.join(",", images);
        m.reply = false;
        m.readed = false;
        m.replyReaded = true;
        store.leaveMessages.put(m.id, m);
        for (int admin : store.admins(c.id)) store.notice(admin, me.id, me.nickName, 3, 1, m.content);
        return true;
    }

    private Object companyMessages(Req q) {
        q.me();
        int cId = store.company(q.integer("cId")).id;
        List<Store.LeaveMessage> out = new ArrayList<>();
        for (Store.LeaveMessage m : store.leaveMessages.values()) if (m.cId == cId) out.add(0, m);
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    private Object userMessages(Req q) {
        q.me();
        int uId = q.integer("uId");
        List<Store.LeaveMessage> out = new ArrayList<>();
        for (Store.LeaveMessage m : store.leaveMessages.values()) if (m.createBy == uId) out.add(0, m);
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    /** The company side has read the message (and what was added to it since). */
    private Object companyRead(Req q) {
        Store.LeaveMessage m = message(q.integer("mId"));
        if (store.isAdmin(m.cId, q.me().id)) m.readed = true;
        return true;
    }

    /** The author has read the replies. */
    private Object replyRead(Req q) {
        Store.LeaveMessage m = message(q.integer("mId"));
        if (m.createBy == q.me().id) m.replyReaded = true;
        return true;
    }

    /** A reply by a company admin (unread for the author) or a follow-up by the author (unread for the company). */
    private Object addReply(Req q) {
        Store.User me = q.me();
        Store.LeaveMessageReply sent = q.json(Store.LeaveMessageReply.class);
        Store.LeaveMessage m = message(sent.mId == null ? 0 : sent.mId);
        boolean author = m.createBy == me.id;
        if (!author && !store.isAdmin(m.cId, me.id)) throw new Router.ApiError(500, "没有回复该留言的权限");
        if (sent.content == null || sent.content.trim().isEmpty()) throw new Router.ApiError(500, "回复内容不能为空");
        Store.LeaveMessageReply r = new Store.LeaveMessageReply();
        r.id = store.nextId("leaveMessageReply");
        r.mId = m.id;
        r.content = sent.content;
        r.createBy = me.id;
        r.acceptuid = m.createBy;
        r.type = author ? 1 : 0;
        r.createTime = System.currentTimeMillis();
        r.deleted = 0;
        store.replies.put(r.id, r);
        m.reply = true;
        if (author) {
            m.readed = false;
            for (int admin : store.admins(m.cId)) store.notice(admin, me.id, me.nickName, 3, 3, r.content);
        } else {
            m.replyReaded = false;
            store.notice(m.createBy, me.id, m.companyName, 3, 2, r.content);
        }
        return true;
    }

    private Object replies(Req q) {
        q.me();
        int mId = message(q.integer("mId")).id;
        List<Store.LeaveMessageReply> out = new ArrayList<>();
        for (Store.LeaveMessageReply r : store.replies.values()) if (r.mId == mId) out.add(r);
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    /** The caller's system notices, newest first; 0 for messageType or contentType means any. */
    private Object notices(Req q) {
        Store.User me = q.me();
        if (q.integer("uId") != me.id) throw new Router.ApiError(500, "只能查看自己的通知");
        int messageType = q.intOr("messageType", 0);
        int contentType = q.intOr("contentType", 0);
        boolean showBox = q.bool("showBox", false);
        List<Store.SystemNotice> out = new ArrayList<>();
        for (Store.SystemNotice n : store.notices) {
            if (n.uId != me.id || (messageType != 0 && n.messageType != messageType)
                    || (contentType != 0 && n.contentType != contentType) || (showBox && !n.showBox)) continue;
            out.add(0, n);
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }
}
