/*
 * Stands in for the app's backend: companies, their dictionary entries and banner images, company
 * applications (made by users, decided by the operator in OperatorApi), employee applications and
 * invitations with pass/refuse, memberships and roles (apis/ICompanyService.kt,
 * apis/ICompanyApprovalService.kt).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CompanyApi {

    static final int PENDING = 0;
    static final int AGREED = 1;
    static final int REFUSED = 3;

    private final Store store;

    CompanyApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/api/company/getUserCompanyInfoPages", q -> companyUserInfo(q, q.me().id));
        r.get("/api/company/getUserCompanyInfoPagesWithUId", q -> companyUserInfo(q, q.integer("uId")));
        r.get("/api/company/getCompanyPages", this::allCompanies);
        r.get("/api/companyDictionary/getCompanyDictionarysByCompany", q -> dictionary(store.company(q.integer("cId")).id));
        r.get("/api/company/getCompanyById/{id}", this::companyById);
        r.get("/api/company/getUsersByCompany", q -> employees(q, q.integer("id"), null));
        r.get("/api/company/searchCompanyPages", this::searchCompanies);
        r.get("/api/company/searchCompanyUsersPages", q -> employees(q, q.integer("cId"), q.str("keywords")));
        r.post("/api/company/editCompanyInfo", this::editCompany);
        r.get("/api/company/getMyCompanyPages", this::myCompanies);
        r.post("/api/companyDictionary/insertSelective", this::saveDictionary);
        r.get("/api/company/getRoleByCompanyUsers", this::roles);
        r.post("/api/company/addOrReplaceCompanyImage", this::companyImage);

        r.post("/api/companyApproval/addCompanyApproval", this::addCompanyApproval);
        r.post("/api/companyApproval/getUserCompanyApproval", this::userCompanyApprovals);
        r.post("/api/companyApproval/getUserApprovalStatus", this::approvalStatus);

        r.post("/api/employeeApproval/insertSelective", this::addEmployeeApproval);
        r.get("/api/employeeApproval/getEmployeeApprovalPages", this::companyEmployeeApprovals);
        r.get("/api/employeeApproval/getUserEmployeeApprovalPages", this::userEmployeeApprovals);
        r.post("/api/employeeApproval/pass", q -> decide(q, 1, true, null));
        r.get("/api/employeeApproval/refuse", q -> decide(q, 1, false, q.str("message")));
        r.post("/api/employeeApproval/passInvite", q -> decide(q, 2, true, q.need("realName")));
        r.get("/api/employeeApproval/refuseInvite", q -> decide(q, 2, false, q.str("message")));
        r.get("/api/employeeApproval/signOut", this::signOut);
    }

    /** ListPages of the companies a user belongs to, as CompanyUserInfo {companyId (string), companyName, role}. */
    private Object companyUserInfo(Req q, int uId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Membership m : store.memberships) {
            if (m.uId != uId) continue;
            out.add(Json.obj("companyId", String.valueOf(m.cId), "companyName", store.companies.get(m.cId).name, "role", m.role));
        }
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    private List<Store.Company> liveCompanies() {
        List<Store.Company> out = new ArrayList<>();
        for (Store.Company c : store.companies.values()) {
            if (c.deleted == 0) {
                c.companyDictionaryList = null;
                out.add(c);
            }
        }
        return out;
    }

    private Object allCompanies(Req q) {
        return Json.listPages(liveCompanies(), q.pageNum(), q.pageSize());
    }

    private Object searchCompanies(Req q) {
        List<Store.Company> out = new ArrayList<>();
        for (Store.Company c : liveCompanies()) if (Store.matches(q.str("keywords"), c.name)) out.add(c);
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object myCompanies(Req q) {
        int me = q.me().id;
        List<Store.Company> out = new ArrayList<>();
        for (Store.Company c : liveCompanies()) if ("owner".equals(store.role(c.id, me))) out.add(c);
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    private List<Store.CompanyDictionary> dictionary(int cId) {
        List<Store.CompanyDictionary> out = new ArrayList<>();
        for (Store.CompanyDictionary d : store.dictionaries.values()) if (d.cId == cId) out.add(d);
        out.sort((a, b) -> a.reorder != null && b.reorder != null && !a.reorder.equals(b.reorder)
                ? a.reorder - b.reorder : a.id - b.id);
        return out;
    }

    private Object companyById(Req q) {
        Store.Company c = store.company(q.pathInt("id"));
        c.companyDictionaryList = q.bool("withDictionaryInfo", false) ? dictionary(c.id) : null;
        return c;
    }

    /** Page of a company's employees as Friend, position = the role in capitals (OWNER, MANAGER, MEMBER). */
    private Object employees(Req q, int cId, String keywords) {
        Store.User me = q.me();
        store.company(cId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Membership m : store.memberships) {
            if (m.cId != cId) continue;
            Store.User u = store.user(m.uId);
            if (!Store.matches(keywords, u.nickName, u.phoneNumber, m.realName, store.remark(me.id, u.id))) continue;
            Map<String, Object> f = store.friend(u, me.id);
            f.put("position", m.role.toUpperCase());
            out.add(f);
        }
        return Json.page(out, q.pageNum(), q.pageSize());
    }

    private Object editCompany(Req q) {
        Store.User me = q.me();
        Store.Company c = store.company(q.integer("id"));
        store.requireAdmin(c.id, me);
        if (q.str("adversUrl") != null) c.adversUrl = q.str("adversUrl").isEmpty() ? null : q.str("adversUrl");
        if (q.str("name") != null && !q.str("name").trim().isEmpty()) c.name = q.str("name").trim();
        if (q.str("address") != null) c.address = q.str("address");
        if (q.str("description") != null) c.description = q.str("description");
        c.updateBy = me.id;
        c.updateTime = Json.time(System.currentTimeMillis());
        return true;
    }

    private Object saveDictionary(Req q) {
        Store.User me = q.me();
        Store.CompanyDictionary sent = q.json(Store.CompanyDictionary.class);
        Store.CompanyDictionary d = sent.id == null ? null : store.dictionaries.get(sent.id);
        if (d == null) {
            if (sent.cId == null) throw new Router.ApiError(400, "缺少参数 cId");
            store.requireAdmin(store.company(sent.cId).id, me);
            d = new Store.CompanyDictionary();
            d.id = store.nextId("dictionary");
            d.cId = sent.cId;
            d.createBy = me.id;
            d.createTime = Json.time(System.currentTimeMillis());
            store.dictionaries.put(d.id, d);
        } else {
            store.requireAdmin(d.cId, me);
        }
        if (sent.title != null) d.title = sent.title;
        if (sent.content != null) d.content = sent.content;
        if (sent.reorder != null) d.reorder = sent.reorder;
        d.updateBy = me.id;
        d.updateTime = Json.time(System.currentTimeMillis());
        return true;
    }

    private Object roles(Req q) {
        q.me();
        List<String> roles = new ArrayList<>();
        String role = store.role(q.integer("cId"), q.integer("uId"));
        if (role != null) roles.add(role);
        return roles;
    }

    /** type "0" adds a banner image, "1" puts it in oldUrl's place; answers the new image's path. */
    private Object companyImage(Req q) {
        Store.User me = q.me();
        Store.Company c = store.company(q.integer("cId"));
        store.requireAdmin(c.id, me);
        Req.Upload file = q.upload("file");
        if (file == null) throw new Router.ApiError(400, "缺少参数 file");
        List<String> urls = new ArrayList<>();
        if (c.adversUrl != null && !c.adversUrl.isEmpty()) urls.addAll(Arrays.asList(c.adversUrl.split(",")));
        int at = "1".equals(q.str("type")) ? urls.indexOf(q.need("oldUrl")) : -1;
        if ("1".equals(q.str("type")) && at < 0) throw new Router.ApiError(500, "要替换的图片不存在");
        String path = store.storeFile(file.fileName, file.bytes);
        if (at >= 0) urls.set(at, path);
        else urls.add(path);
        c.adversUrl = String.join(",", urls);
        return path;
    }

    // ---- company applications ------------------------------------------------------------------

    /** A user's application to have a company certified: fields of beans.CompanyApproval, files as *Url parts. */
    private Object addCompanyApproval(Req q) {
        Store.User me = q.me();
        for (Store.CompanyApproval a : store.companyApprovals.values()) {
            if (a.createBy == me.id && a.approvalStatus == PENDING) throw new Router.ApiError(500, "您已有待审核的企业申请");
        }
        Store.CompanyApproval a = new Store.CompanyApproval();
        a.id = store.nextId("companyApproval");
        a.name = q.need("name");
        a.address = q.str("address");
        a.creditCode = q.str("creditCode");
        a.legalPerson = q.str("legalPerson");
        a.legalPersonNumber = q.str("legalPersonNumber");
        a.licenseType = q.intOr("licenseType", null);
        a.message = q.str("message");
        a.licenseUrl = q.str("licenseUrl");
        a.licensePageUrl = q.str("licensePageUrl");
        for (Req.Upload u : q.allUploads()) {
            String path = store.storeFile(u.fileName, u.bytes);
            if ("licensePageUrl".equals(u.name)) a.licensePageUrl = path;
            else a.licenseUrl = path;
        }
        a.approvalStatus = PENDING;
        a.createBy = me.id;
        a.createTime = Json.time(System.currentTimeMillis());
        store.companyApprovals.put(a.id, a);
        StubServer.log("company application " + a.id + " \"" + a.name + "\" by user " + me.id + " awaits the operator");
        return true;
    }

    private Object userCompanyApprovals(Req q) {
        Store.User me = q.me();
        Integer status = q.intOr("status", null);
        List<Store.CompanyApproval> out = new ArrayList<>();
        for (Store.CompanyApproval a : store.companyApprovals.values()) {
            if (a.createBy == me.id && (status == null || status.equals(a.approvalStatus))) out.add(0, a);
        }
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    /** 3: belongs to a company; 2: an application (company or employee) is pending; 1: neither. */
    private Object approvalStatus(Req q) {
        q.me();
        int uId = q.integer("uId");
        for (Store.Membership m : store.memberships) if (m.uId == uId) return 3;
        for (Store.CompanyApproval a : store.companyApprovals.values()) {
            if (a.createBy == uId && a.approvalStatus == PENDING) return 2;
        }
        for (Store.EmployeeApproval e : store.employeeApprovals.values()) {
            if (e.uId == uId && e.type == 1 && e.status == PENDING) return 2;
        }
        return 1;
    }

    // ---- employee applications and invitations -------------------------------------------------

    /** type 1: the caller applies to join cId; type 2: a company admin invites uId. Answers the record (its id). */
    private Object addEmployeeApproval(Req q) {
        Store.User me = q.me();
        Store.EmployeeApproval sent = q.json(Store.EmployeeApproval.class);
        if (sent.cId == null || sent.type == null) throw new Router.ApiError(400, "缺少参数");
        Store.Company c = store.company(sent.cId);
        Store.EmployeeApproval e = new Store.EmployeeApproval();
        e.cId = c.id;
        e.type = sent.type;
        if (sent.type == 1) {
            e.uId = me.id;
        } else if (sent.type == 2) {
            store.requireAdmin(c.id, me);
            e.uId = store.user(sent.uId == null ? 0 : sent.uId).id;
        } else {
            throw new Router.ApiError(400, "参数错误 type");
        }
        if (store.membership(c.id, e.uId) != null) throw new Router.ApiError(500, "已是该企业的员工");
        e.id = store.nextId("employeeApproval");
        e.createBy = String.valueOf(me.id);
        e.realName = sent.realName;
        e.message = sent.message;
        e.invitation = sent.invitation;
        e.status = PENDING;
        e.createTime = Json.time(System.currentTimeMillis());
        store.employeeApprovals.put(e.id, e);
        if (e.type == 1) {
            for (int admin : store.admins(c.id)) store.notice(admin, me.id, me.nickName, 4, 2, Json.GSON.toJson(Json.obj("id", c.id, "name", c.name)));
        }
        return fill(e);
    }

    private Store.EmployeeApproval fill(Store.EmployeeApproval e) {
        Store.User u = store.users.get(e.uId);
        e.companyName = store.companies.get(e.cId).name;
        e.nickName = u.nickName;
        e.headUrl = u.headUrl;
        return e;
    }

    /** The applications to join a company, newest first, for its admins. */
    private Object companyEmployeeApprovals(Req q) {
        Store.User me = q.me();
        int cId = store.company(q.integer("cId")).id;
        store.requireAdmin(cId, me);
        List<Store.EmployeeApproval> out = new ArrayList<>();
        for (Store.EmployeeApproval e : store.employeeApprovals.values()) if (e.cId == cId && e.type == 1) out.add(0, fill(e));
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    /** A user's own applications and invitations, newest first, of one status when given. */
    private Object userEmployeeApprovals(Req q) {
        q.me();
        int uId = q.integer("uId");
        Integer status = q.intOr("status", null);
        List<Store.EmployeeApproval> out = new ArrayList<>();
        for (Store.EmployeeApproval e : store.employeeApprovals.values()) {
            if (e.uId == uId && (status == null || status.equals(e.status))) out.add(0, fill(e));
        }
        return Json.listPages(out, q.pageNum(), q.pageSize());
    }

    /**
     * Decides an application (type 1, by a company admin) or an invitation (type 2, by the invitee).
     * Passing makes the user a member; both outcomes notify the other side.
     */
    private Object decide(Req q, int type, boolean pass, String text) {
        Store.User me = q.me();
        Store.EmployeeApproval e = store.employeeApprovals.get(q.integer("id"));
        if (e == null || e.type != type) throw new Router.ApiError(500, "申请不存在");
        if (e.status != PENDING) throw new Router.ApiError(500, "该申请已处理");
        Store.Company c = store.company(e.cId);
        if (type == 1) store.requireAdmin(c.id, me);
        else if (e.uId != me.id) throw new Router.ApiError(500, "这不是给您的邀请");
        e.status = pass ? AGREED : REFUSED;
        e.updateBy = me.id;
        e.updateTime = Json.time(System.currentTimeMillis());
        if (!pass) e.approvalMessage = text;
        if (pass) {
            if (type == 2) e.realName = text;
            store.join(c.id, e.uId, "member", e.realName);
        }
        if (type == 1) store.notice(e.uId, me.id, c.name, 4, pass ? 6 : 4, c.name + (pass ? "同意了我的申请" : "拒绝了我的申请"));
        else store.notice(Integer.parseInt(e.createBy), me.id, me.nickName, 4, pass ? 5 : 3, me.nickName + (pass ? "同意了我的邀请" : "拒绝了我的邀请"));
        return true;
    }

    /** An employee leaves (uId is the caller) or is removed by an admin; the owner stays. */
    private Object signOut(Req q) {
        Store.User me = q.me();
        int uId = q.integer("uId");
        Store.Company c = store.company(q.integer("cId"));
        Store.Membership m = store.membership(c.id, uId);
        if (m == null) throw new Router.ApiError(500, "该用户不是企业员工");
        if ("owner".equals(m.role)) throw new Router.ApiError(500, "企业创建者不能退出企业");
        if (uId != me.id) store.requireAdmin(c.id, me);
        store.leave(c.id, uId);
        if (uId != me.id) store.notice(uId, me.id, c.name, 4, 7, "您被移出了" + c.name);
        else for (int admin : store.admins(c.id)) store.notice(admin, me.id, me.nickName, 4, 8, me.nickName + "退出了" + c.name);
        return true;
    }
}
