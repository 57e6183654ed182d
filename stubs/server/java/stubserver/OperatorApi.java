/*
 * Stands in for the app's backend: what only the backend's operator does, as plain HTTP calls under
 * /operator/ (no token; parameters as query or form fields), so that a test or a person can play
 * that side; and the app's read of the versions the operator publishes (apis/IVersionService.kt).
 *   POST /operator/companyApproval/pass?id=         approve a company application: the company is made, its applicant the owner
 *   POST /operator/companyApproval/refuse?id=&message=
 *   POST /operator/identity/pass?uId=               certify a user's ID card
 *   POST /operator/identity/refuse?uId=&remark=
 *   POST /operator/systemNotice?content=[&uId=]     a system notice to one user, or to every user without uId
 *   POST /operator/version?appName=&versionCode=&versionName=[&description=&force=&address=]  (or multipart with an apk "file")
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class OperatorApi {

    private final Store store;

    OperatorApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/operator/companyApproval/pass", q -> decideCompany(q, true));
        r.post("/operator/companyApproval/refuse", q -> decideCompany(q, false));
        r.post("/operator/identity/pass", q -> decideIdentity(q, true));
        r.post("/operator/identity/refuse", q -> decideIdentity(q, false));
        r.post("/operator/systemNotice", this::systemNotice);
        r.post("/operator/version", this::publishVersion);
        r.get("/api/version/getLastVersionByAppPages", this::lastVersion);
    }

    private Object decideCompany(Req q, boolean pass) {
        Store.CompanyApproval a = store.companyApprovals.get(q.integer("id"));
        if (a == null) throw new Router.ApiError(500, "企业申请不存在");
        if (a.approvalStatus != CompanyApi.PENDING) throw new Router.ApiError(500, "该申请已处理");
        long now = System.currentTimeMillis();
        a.updateTime = Json.time(now);
        if (!pass) {
            a.approvalStatus = 2;
            a.approvalMessage = q.str("message");
            store.notice(a.createBy, null, "系统", 5, 2, "您的企业申请被拒绝了" + (a.approvalMessage == null ? "" : "：" + a.approvalMessage));
            return true;
        }
        a.approvalStatus = 1;
        Store.User owner = store.user(a.createBy);
        Store.Company c = new Store.Company();
        c.id = store.nextId("company");
        c.name = a.name;
        c.address = a.address;
        c.legalPerson = a.legalPerson;
        c.licenseUrl = a.licenseUrl;
        c.phoneNumber = owner.phoneNumber;
        c.personPhone = owner.phoneNumber;
        c.createBy = owner.id;
        c.createTime = Json.time(now);
        store.companies.put(c.id, c);
        store.join(c.id, owner.id, "owner", null);
        store.notice(owner.id, null, "系统", 5, 3, "您的企业申请被通过了");
        return c;
    }

    private Object decideIdentity(Req q, boolean pass) {
        Store.Identity i = store.identities.get(q.integer("uId"));
        if (i == null) throw new Router.ApiError(500, "该用户没有提交实名认证");
        i.status = pass ? 1 : 2;
        i.remark = pass ? null : q.str("remark");
        return true;
    }

    /** A point-to-point system notice (messageType 7, contentType 1): listed for the user and sent as a cmd message. */
    private Object systemNotice(Req q) {
        String content = q.need("content");
        Integer uId = q.intOr("uId", null);
        List<Integer> to = new ArrayList<>();
        if (uId != null) to.add(store.user(uId).id);
        else to.addAll(store.users.keySet());
        for (int id : to) store.notice(id, null, "系统", 7, 1, content);
        return to.size();
    }

    private Object publishVersion(Req q) {
        Store.Version v = new Store.Version();
        v.id = store.nextId("version");
        v.appName = q.need("appName");
        v.versionCode = q.integer("versionCode");
        v.versionName = q.need("versionName");
        v.description = q.str("description");
        v.force = q.bool("force", false);
        Req.Upload apk = q.upload("file");
        v.address = apk != null ? store.storeFile(apk.fileName, apk.bytes) : q.need("address");
        store.versions.add(v);
        return v;
    }

    /** The published version of an app with the highest versionCode, or no data when there is none. */
    private Object lastVersion(Req q) {
        q.me();
        String appName = q.need("appName");
        Store.Version last = null;
        for (Store.Version v : store.versions) {
            if (v.appName.equals(appName) && (last == null || v.versionCode >= last.versionCode)) last = v;
        }
        return last;
    }
}
