/*
 * Stands in for the app's backend: trends (posts of a user or of a company) with images and likes
 * (apis/ITrendsService.kt). addTrends takes the multipart parts cId (company post, optional),
 * content, externalLink, videoUrl and any number of image files.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TrendsApi {

    private final Store store;

    TrendsApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/api/trends/addTrends", this::add);
        r.get("/api/trends/removeTrends", this::remove);
        r.get("/api/trends/getTrendsPages", this::pages);
        r.get("/api/trends/getCompanyTrendsPages", this::companyTrends);
        r.get("/api/trends/like", q -> like(q, true));
        r.get("/api/trends/unlike", q -> like(q, false));
    }

    private Store.Trends trend(int id) {
        Store.Trends t = store.trends.get(id);
        if (t == null) throw new Router.ApiError(500, "动态不存在");
        return t;
    }

    private Object add(Req q) {
        Store.User me = q.me();
        Store.Trends t = new Store.Trends();
        t.cId = q.intOr("cId", null);
        if (t.cId != null) {
            Store.Company c = store.company(t.cId);
            if (store.membership(c.id, me.id) == null) throw new Router.ApiError(500, "只能发布本企业的动态");
            t.companyName = c.name;
        }
        t.content = q.str("content");
        t.externalLink = q.str("externalLink");
        t.videoUrl = q.str("videoUrl");
        List<String> images = new ArrayList<>();
        for (Req.Upload u : q.allUploads()) images.add(store.storeFile(u.fileName, u.bytes));
        if ((t.content == null || t.content.trim().isEmpty()) && images.isEmpty()) throw new Router.ApiError(500, "动态内容不能为空");
        t.imageUrls = images.isEmpty() ? null : String.join(",", images);
        t.id = store.nextId("trends");
        t.createBy = me.id;
        t.createTime = System.currentTimeMillis();
        t.likeNum = 0;
        t.likeuids = "";
        store.trends.put(t.id, t);
        return true;
    }

    private Object remove(Req q) {
        Store.User me = q.me();
        Store.Trends t = trend(q.integer("id"));
        if (t.createBy != me.id && (t.cId == null || !store.isAdmin(t.cId, me.id))) {
            throw new Router.ApiError(500, "没有删除该动态的权限");
        }
        store.trends.remove(t.id);
        return true;
    }

    /** type 0: the trends of company id; type 1: the trends user id posted. Newest first. */
    private Object pages(Req q) {
        q.me();
        int id = q.integer("id");
        boolean ofCompany = q.intOr("type", 0) == 0;
        List<Store.Trends> out = new ArrayList<>();
        for (Store.Trends t : store.trends.values()) {
            if (ofCompany ? t.cId != null && t.cId == id : t.createBy == id) out.add(0, t);
        }
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    private Object companyTrends(Req q) {
        q.me();
        List<Store.Trends> out = new ArrayList<>();
        for (Store.Trends t : store.trends.values()) if (t.cId != null) out.add(0, t);
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    private Object like(Req q, boolean like) {
        Store.User me = q.me();
        Store.Trends t = trend(q.integer("id"));
        List<String> uids = new ArrayList<>();
        if (!t.likeuids.isEmpty()) uids.addAll(Arrays.asList(t.likeuids.split(",")));
        String mine = String.valueOf(me.id);
        if (like && !uids.contains(mine)) {
            uids.add(mine);
            if (t.createBy != me.id) store.notice(t.createBy, me.id, me.nickName, 2, 1, me.nickName + "赞了我的动态");
        } else if (!like) {
            uids.remove(mine);
        }
        t.likeuids = String.join(",", uids);
        t.likeNum = uids.size();
        return true;
    }
}
