/*
 * Stands in for the app's backend: the stub server's whole state, in memory. The record classes
 * carry the app's bean field names (com.bravevik.qxt.beans) and are sent as they are; transient
 * fields stay on the server. Every handler runs holding this object's lock. The public lookups
 * (userByImName, checkImPassword, groupMemberImNames) and the CmdRelay hook are for the chat
 * stand-in's relay.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    /** Delivers a cmd message (action plus string attributes) from the system to a user through the chat relay. */
    public interface CmdRelay {
        void sendCmd(String toImName, String action, Map<String, String> attributes);
    }

    public static final class User {
        public int id;
        public String phoneNumber;
        public String password;
        public boolean havePassword;
        public String nickName;
        public String headUrl;
        public String sex;
        public String description;
        public String imName;
        public String imPassword;
        public long createTime;
    }

    static final class AccessToken {
        String value;
        int userId;
        long expiresAt;
    }

    static final class RefreshToken {
        String value;
        int userId;
        long expiresAt;
        String access;
    }

    public static final class Company {
        public Integer account = 0, accountNonLocked = 1, deleted = 0, id, createBy, updateBy;
        public String address, adversUrl, createTime, description, legalPerson, licenseUrl, logoUrl, name,
                personPhone, phoneNumber, telephone, updateTime;
        public List<CompanyDictionary> companyDictionaryList;
    }

    public static final class CompanyDictionary {
        public Integer cId, createBy, id, updateBy, reorder;
        public String content, createTime, title, updateTime;
    }

    public static final class CompanyApproval {
        public Integer approvalStatus, createBy, id, licenseType, updateBy;
        public String address, approvalMessage, createTime, creditCode, legalPerson, legalPersonNumber, licensePageUrl,
                licenseUrl, message, name, updateTime;
    }

    public static final class EmployeeApproval {
        public Integer cId, id, status, type, uId, updateBy;
        public String approvalMessage, createBy, createTime, invitation, message, realName, updateTime, companyName,
                nickName, headUrl;
    }

    static final class Membership {
        int cId;
        int uId;
        String role;
        String realName;
    }

    public static final class Profession {
        public Integer id, cId, hot;
        public String major, description;
        public Boolean hidden;
    }

    public static final class ChatGroup {
        public Integer id, cId, createBy, type;
        public String description, groupHeadUrl, imGroupId, name, tags;
        public Boolean deleted;
        /** member id -> role ("owner", "member") in joining order */
        transient Map<Integer, String> roles = new LinkedHashMap<>();
        /** member id -> the member's nickname in this group */
        transient Map<Integer, String> nicknames = new HashMap<>();
    }

    public static final class LeaveMessage {
        public Integer cId, createBy, id, updateBy, deleted, mId;
        public String content, title, updateTime, imageUrl, majorName, companyName;
        public Long createTime;
        public boolean reply, readed, replyReaded = true;
        public List<LeaveMessageReply> leaveMessageReplies;
    }

    public static final class LeaveMessageReply {
        public Integer acceptuid, createBy, id, mId, type, updateBy, deleted;
        public String content, title, updateTime;
        public Long createTime;
    }

    public static final class SystemNotice {
        public String id, content, remark, userIds, launchName, launchUrl, updateTime;
        public Integer type, launchId, updateBy;
        public Long createTime;
        public int contentType, createBy, messageType, sendType, status;
        public Boolean showBox;
        transient int uId;
    }

    public static final class Trends {
        public Integer cId, createBy, id, likeNum;
        public String content, externalLink, imageUrls, likeuids, updateBy, updateTime, videoUrl, companyName;
        public Long createTime;
    }

    public static final class Identity {
        public Integer id, status, uId;
        public String frontalUrl, identityName, identityNumber, remark, reverseUrl;
    }

    public static final class Version {
        public Integer id, versionCode;
        public String address, appName, description, versionName;
        public Boolean force;
    }

    static final class ChunkUpload {
        String fileName;
        long fileSize;
        long chunkSize;
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The chat relay's delivery of the cmd messages that go with system notices; null logs them only. */
    public volatile CmdRelay relay;
    /** Token lifetimes; a test may shorten them to exercise the app's refresh. */
    public int accessTokenSeconds;
    public long refreshTokenMillis;

    final Map<String, Integer> sequences = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, AccessToken> accessTokens = new HashMap<>();
    final Map<String, RefreshToken> refreshTokens = new HashMap<>();
    /** "mobile|type" -> code */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSmsCode = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    String lastCaptcha;
    /** follower -> followed users, in following order */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** "follower:followed" -> when the follow began, in following order */
    final Map<String, Long> followTimes = new LinkedHashMap<>();
    /** "owner:friend" -> remark */
    final Map<String, String> remarks = new HashMap<>();
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<Integer, CompanyDictionary> dictionaries = new LinkedHashMap<>();
    final Map<Integer, CompanyApproval> companyApprovals = new LinkedHashMap<>();
    final Map<Integer, EmployeeApproval> employeeApprovals = new LinkedHashMap<>();
    final List<Membership> memberships = new ArrayList<>();
    final Map<Integer, Profession> professions = new LinkedHashMap<>();
    /** profession id -> member user ids */
    final Map<Integer, Set<Integer>> professionMembers = new HashMap<>();
    final Map<Integer, ChatGroup> groups = new LinkedHashMap<>();
    final Map<Integer, LeaveMessage> leaveMessages = new LinkedHashMap<>();
    final Map<Integer, LeaveMessageReply> replies = new LinkedHashMap<>();
    final List<SystemNotice> notices = new ArrayList<>();
    final Map<Integer, Trends> trends = new LinkedHashMap<>();
    final Map<Integer, Identity> identities = new HashMap<>();
    final List<Version> versions = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, ChunkUpload> chunkUploads = new HashMap<>();

    Store() {
        reset();
    }

    synchronized void reset() {
        accessTokenSeconds = 7200;
        refreshTokenMillis = 30L * 24 * 3600 * 1000;
        sequences.clear();
        users.clear();
        accessTokens.clear();
        refreshTokens.clear();
        smsCodes.clear();
        lastSmsCode.clear();
        captchas.clear();
        lastCaptcha = null;
        follows.clear();
        followTimes.clear();
        remarks.clear();
        companies.clear();
        dictionaries.clear();
        companyApprovals.clear();
        employeeApprovals.clear();
        memberships.clear();
        professions.clear();
        professionMembers.clear();
        groups.clear();
        leaveMessages.clear();
        replies.clear();
        notices.clear();
        trends.clear();
        identities.clear();
        versions.clear();
        files.clear();
        chunkUploads.clear();
    }

    int nextId(String kind) {
        int id = sequences.getOrDefault(kind, 0) + 1;
        sequences.put(kind, id);
        return id;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String randomCode(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    // ---- users and sessions -------------------------------------------------------------------

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Router.ApiError(500, "用户不存在");
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phoneNumber.equals(phone)) return u;
        return null;
    }

    /** A new account for this phone, as the first SMS login makes it: no password yet, its own im account. */
    User createUser(String phone) {
        User u = new User();
        u.id = nextId("user");
        u.phoneNumber = phone;
        u.nickName = phone;
        u.imName = "user" + u.id;
        u.imPassword = randomHex(8);
        u.createTime = System.currentTimeMillis();
        users.put(u.id, u);
        StubServer.log("new user " + u.id + " phone " + phone + " im " + u.imName);
        return u;
    }

    public synchronized User userByImName(String imName) {
        for (User u : users.values()) if (u.imName.equals(imName)) return u;
        return null;
    }

    public synchronized boolean checkImPassword(String imName, String password) {
        User u = userByImName(imName);
        return u != null && u.imPassword.equals(password);
    }

    /** The im names of a chat group's members, or an empty list for an unknown or deleted group. */
    public synchronized List<String> groupMemberImNames(String imGroupId) {
        List<String> out = new ArrayList<>();
        for (ChatGroup g : groups.values()) {
            if (!g.deleted && g.imGroupId.equals(imGroupId)) {
                for (int id : g.roles.keySet()) out.add(users.get(id).imName);
            }
        }
        return out;
    }

    User userOfAccessToken(String value) {
        AccessToken t = accessTokens.get(value);
        if (t == null || t.expiresAt < System.currentTimeMillis()) return null;
        return users.get(t.userId);
    }

    AccessToken issueAccess(int userId) {
        AccessToken t = new AccessToken();
        t.value = randomHex(16);
        t.userId = userId;
        t.expiresAt = System.currentTimeMillis() + accessTokenSeconds * 1000L;
        accessTokens.put(t.value, t);
        return t;
    }

    RefreshToken issueRefresh(int userId, String access) {
        RefreshToken r = new RefreshToken();
        r.value = randomHex(16);
        r.userId = userId;
        r.expiresAt = System.currentTimeMillis() + refreshTokenMillis;
        r.access = access;
        refreshTokens.put(r.value, r);
        return r;
    }

    boolean proved(int userId) {
        Identity i = identities.get(userId);
        return i != null && i.status != null && i.status == 1;
    }

    boolean follows(int who, int whom) {
        Set<Integer> s = follows.get(who);
        return s != null && s.contains(whom);
    }

    List<Integer> fansOf(int userId) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) if (e.getValue().contains(userId)) out.add(e.getKey());
        return out;
    }

    List<Integer> followedBy(int userId) {
        return new ArrayList<>(follows.getOrDefault(userId, new LinkedHashSet<Integer>()));
    }

    String remark(int owner, int friend) {
        return remarks.get(owner + ":" + friend);
    }

    static boolean matches(String keywords, String... values) {
        if (keywords == null || keywords.trim().isEmpty()) return true;
        for (String v : values) if (v != null && v.toLowerCase().contains(keywords.trim().toLowerCase())) return true;
        return false;
    }

    boolean userMatches(User u, int viewer, String keywords) {
        return matches(keywords, u.nickName, u.phoneNumber, remark(viewer, u.id), Json.pinyin(u.nickName));
    }

    /** beans.User, as aboutMe answers it. */
    Map<String, Object> userBean(User u) {
        Identity i = identities.get(u.id);
        return Json.obj("account", 0.0, "accountNonExpired", true, "accountNonLocked", true, "createBy", u.id,
                "createTime", Json.time(u.createTime), "credentialsNonExpired", true, "description", u.description,
                "enUse", true, "enabled", true, "headUrl", u.headUrl, "id", u.id,
                "identityNumber", i == null ? null : i.identityNumber, "imId", u.imName, "imName", u.imName,
                "nickName", u.nickName, "phoneNumber", u.phoneNumber, "proved", proved(u.id) ? "1" : "0",
                "pyName", Json.pinyin(u.nickName), "sex", u.sex, "updateBy", u.id, "username", u.phoneNumber);
    }

    /** beans.Friend: the user as the viewer sees them (follow flag, remark). */
    Map<String, Object> friend(User u, int viewer) {
        List<Map<String, Object>> companyInfo = new ArrayList<>();
        for (Membership m : memberships) {
            if (m.uId != u.id) continue;
            Company c = companies.get(m.cId);
            companyInfo.add(Json.obj("id", c.id, "address", c.address, "description", c.description,
                    "legalPerson", c.legalPerson, "logoUrl", c.logoUrl, "name", c.name, "nickName", m.realName,
                    "personPhone", c.personPhone, "phoneNumber", c.phoneNumber, "position", m.role,
                    "telephone", c.telephone));
        }
        String remark = remark(viewer, u.id);
        return Json.obj("id", u.id, "description", u.description, "fansCount", fansOf(u.id).size(),
                "follow", follows(viewer, u.id), "followCount", followedBy(u.id).size(), "headUrl", u.headUrl,
                "imId", u.imName, "imName", u.imName, "nickName", u.nickName, "phoneNumber", u.phoneNumber,
                "proved", proved(u.id) ? 1 : 0, "pyName", Json.pinyin(u.nickName), "remark", remark,
                "userName", u.phoneNumber, "companyInfo", companyInfo, "sex", u.sex, "pyRemark", Json.pinyin(remark),
                "createTime", u.createTime);
    }

    List<Map<String, Object>> friends(List<Integer> ids, int viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : ids) out.add(friend(user(id), viewer));
        return out;
    }

    // ---- companies ------------------------------------------------------------------------------

    Company company(int id) {
        Company c = companies.get(id);
        if (c == null || c.deleted != 0) throw new Router.ApiError(500, "企业不存在");
        return c;
    }

    Membership membership(int cId, int uId) {
        for (Membership m : memberships) if (m.cId == cId && m.uId == uId) return m;
        return null;
    }

    String role(int cId, int uId) {
        Membership m = membership(cId, uId);
        return m == null ? null : m.role;
    }

    boolean isAdmin(int cId, int uId) {
        String r = role(cId, uId);
        return "owner".equals(r) || "manager".equals(r);
    }

    void requireAdmin(int cId, User u) {
        if (!isAdmin(cId, u.id)) throw new Router.ApiError(500, "没有该企业的管理权限");
    }

    List<Integer> admins(int cId) {
        List<Integer> out = new ArrayList<>();
        for (Membership m : memberships) if (m.cId == cId && ("owner".equals(m.role) || "manager".equals(m.role))) out.add(m.uId);
        return out;
    }

    List<Integer> employees(int cId) {
        List<Integer> out = new ArrayList<>();
        for (Membership m : memberships) if (m.cId == cId) out.add(m.uId);
        return out;
    }

    void join(int cId, int uId, String role, String realName) {
        if (membership(cId, uId) != null) return;
        Membership m = new Membership();
        m.cId = cId;
        m.uId = uId;
        m.role = role;
        m.realName = realName;
        memberships.add(m);
    }

    void leave(int cId, int uId) {
        memberships.remove(membership(cId, uId));
        for (Profession p : professions.values()) {
            if (p.cId == cId) professionMembers.getOrDefault(p.id, new LinkedHashSet<Integer>()).remove(uId);
        }
    }

    // ---- system notices -------------------------------------------------------------------------

    /**
     * Records a system notice for a user (what getSystemMessagePages lists) and sends its cmd
     * message (action "systemNotice", attributes systemNotice and systemMessage) through the relay.
     */
    SystemNotice notice(int toUserId, Integer launchId, String launchName, int messageType, int contentType, String content) {
        User to = user(toUserId);
        SystemNotice n = new SystemNotice();
        n.id = String.valueOf(nextId("notice"));
        n.uId = toUserId;
        n.userIds = String.valueOf(toUserId);
        n.content = content;
        n.createTime = System.currentTimeMillis();
        n.messageType = messageType;
        n.contentType = contentType;
        n.launchId = launchId;
        n.createBy = launchId == null ? 0 : launchId;
        n.launchName = launchName == null ? "" : launchName;
        User launcher = launchId == null ? null : users.get(launchId);
        n.launchUrl = launcher == null || launcher.headUrl == null ? "" : launcher.headUrl;
        // The notice list shows the approval, company-application and system notices; the others
        // (follows, likes, leave messages) show in their own screens.
        n.showBox = messageType == 4 || messageType == 5 || messageType == 7;
        notices.add(n);
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("systemNotice", Json.GSON.toJson(Json.obj("acceptId", to.id, "acceptImId", to.imName,
                "acceptName", to.nickName, "id", Integer.valueOf(n.id), "launchId", launchId, "launchName", n.launchName,
                "systemMessageId", n.id)));
        attributes.put("systemMessage", Json.GSON.toJson(Json.obj("content", content, "contentType", contentType,
                "createTime", Json.time(n.createTime), "id", n.id, "messageType", messageType, "sendType", 0,
                "status", 0, "show", n.showBox)));
        CmdRelay r = relay;
        if (r != null) r.sendCmd(to.imName, "systemNotice", attributes);
        else StubServer.log("notice " + messageType + "/" + contentType + " to " + to.imName + " (no chat relay)");
        return n;
    }

    // ---- files ----------------------------------------------------------------------------------

    /** Keeps the bytes and answers the relative path that GET /<path> serves them under. */
    String storeFile(String originalName, byte[] bytes) {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.length() - dot <= 6) ext = originalName.substring(dot).toLowerCase();
        String path = "files/" + UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(path, new StoredFile(contentType(ext), bytes));
        return path;
    }

    private static String contentType(String ext) {
        switch (ext) {
            case ".png": return "image/png";
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            case ".mp4": return "video/mp4";
            case ".apk": return "application/vnd.android.package-archive";
            case ".txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
