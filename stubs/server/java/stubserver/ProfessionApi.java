/*
 * Stands in for the app's backend: a company's professions ("major", its departments), hiding and
 * deleting them, and which employees belong to which (apis/IProfessService.kt).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ProfessionApi {

    private final Store store;

    ProfessionApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/api/major/insertSelective", this::save);
        r.post("/api/major/addOrUpdateUserMajorBatch", this::addUsers);
        r.delete("/api/major/deleteMajor", this::delete);
        r.post("/api/major/editUserMajorsBatch", this::editUserProfessions);
        r.get("/api/major/getMajorById/{id}", q -> profession(q.pathInt("id")));
        r.get("/api/major/getMajorPages/{id}", this::companyProfessions);
        r.get("/api/major/getUserMajorsByCompany", this::userProfessions);
        r.get("/api/major/getUsersByMajor", this::members);
        r.post("/api/major/SearchEmployeeWithMajor", q -> employeesWithFlag(q, q.str("keywords")));
        r.post("/api/major/GetEmployeeWithMajor", q -> employeesWithFlag(q, null));
    }

    private Store.Profession profession(int id) {
        Store.Profession p = store.professions.get(id);
        if (p == null) throw new Router.ApiError(500, "专业不存在");
        return p;
    }

    private Set<Integer> members(int professionId) {
        return store.professionMembers.computeIfAbsent(professionId, k -> new LinkedHashSet<>());
    }

    /** Adds a profession (no id) or changes one (with id): name, description, hidden. */
    private Object save(Req q) {
        Store.User me = q.me();
        Store.Profession sent = q.json(Store.Profession.class);
        Store.Profession p = sent.id == null ? null : store.professions.get(sent.id);
        if (p == null) {
            if (sent.cId == null) throw new Router.ApiError(400, "缺少参数 cId");
            store.requireAdmin(store.company(sent.cId).id, me);
            if (sent.major == null || sent.major.trim().isEmpty()) throw new Router.ApiError(500, "专业名称不能为空");
            p = new Store.Profession();
            p.id = store.nextId("profession");
            p.cId = sent.cId;
            p.hot = 0;
            p.hidden = false;
            store.professions.put(p.id, p);
        } else {
            store.requireAdmin(p.cId, me);
        }
        if (sent.major != null && !sent.major.trim().isEmpty()) p.major = sent.major.trim();
        if (sent.description != null) p.description = sent.description;
        if (sent.hidden != null) p.hidden = sent.hidden;
        if (sent.hot != null) p.hot = sent.hot;
        return true;
    }

    private Object addUsers(Req q) {
        Store.User me = q.me();
        Store.Profession p = profession(q.integer("newMId"));
        store.requireAdmin(p.cId, me);
        Integer old = q.intOr("oldMId", null);
        for (int uId : q.ints("uIds")) {
            if (store.membership(p.cId, uId) == null) throw new Router.ApiError(500, "只能添加本企业的员工");
            if (old != null) members(old).remove(uId);
            members(p.id).add(uId);
        }
        return true;
    }

    private Object delete(Req q) {
        Store.Profession p = profession(q.integer("id"));
        store.requireAdmin(p.cId, q.me());
        store.professions.remove(p.id);
        store.professionMembers.remove(p.id);
        return true;
    }

    /** Puts an employee in exactly the given professions of the company. */
    private Object editUserProfessions(Req q) {
        Store.User me = q.me();
        int cId = store.company(q.integer("cId")).id;
        int uId = q.integer("uId");
        store.requireAdmin(cId, me);
        if (store.membership(cId, uId) == null) throw new Router.ApiError(500, "该用户不是企业员工");
        List<Integer> wanted = q.ints("mIds");
        for (int id : wanted) if (profession(id).cId != cId) throw new Router.ApiError(500, "专业不属于该企业");
        for (Store.Profession p : store.professions.values()) {
            if (p.cId != cId) continue;
            if (wanted.contains(p.id)) members(p.id).add(uId);
            else members(p.id).remove(uId);
        }
        return true;
    }

    private Object companyProfessions(Req q) {
        q.me();
        int cId = q.pathInt("id");
        boolean noHidden = q.bool("noHidden", false);
        List<Store.Profession> out = new ArrayList<>();
        for (Store.Profession p : store.professions.values()) {
            if (p.cId == cId && !(noHidden && Boolean.TRUE.equals(p.hidden))) out.add(p);
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object userProfessions(Req q) {
        q.me();
        int cId = q.integer("cId");
        int uId = q.integer("uId");
        List<Store.Profession> out = new ArrayList<>();
        for (Store.Profession p : store.professions.values()) if (p.cId == cId && members(p.id).contains(uId)) out.add(p);
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object members(Req q) {
        Store.User me = q.me();
        Store.Profession p = profession(q.integer("mId"));
        List<Integer> ids = new ArrayList<>(members(p.id));
        return Json.page(store.friends(ids, me.id), q.pageNum(), q.pageSize());
    }

    /** The company's employees, each with major = already in the profession mId. */
    private Object employeesWithFlag(Req q, String keywords) {
        Store.User me = q.me();
        Store.Profession p = profession(q.integer("mId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Membership m : store.memberships) {
            if (m.cId != p.cId) continue;
            Store.User u = store.user(m.uId);
            if (!Store.matches(keywords, u.nickName, u.phoneNumber, m.realName, store.remark(me.id, u.id))) continue;
            Map<String, Object> f = store.friend(u, me.id);
            f.put("major", members(p.id).contains(u.id));
            out.add(f);
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }
}
