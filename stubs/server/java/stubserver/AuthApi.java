/*
 * Stands in for the app's backend: accounts and sessions (apis/IAuthService.kt, ApiManager.kt,
 * utils/VerifyCodeImageUtils.kt). SMS codes are random, kept per phone and type and written to the
 * log (the SMS gateway is a device this stands in for); the captcha image draws its random code.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

final class AuthApi {

    static final String SMS_LOGIN = "登录确认";
    static final String SMS_PASSWORD = "修改密码";

    private final Store store;

    AuthApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/code/sms", this::sendSms);
        r.get("/code/hasCode", this::hasCode);
        r.get("/code/image", this::captchaImage);
        r.post("/authentication/mobile", this::loginByPhone);
        r.post("/authentication/form", this::loginByPassword);
        r.open("GET", "/api/token/refreshToken/{refreshToken}", this::refresh);
        r.open("POST", "/api/user/findPassword", this::findPassword);
        r.post("/api/user/changeMobile", this::changeMobile);
        r.post("/api/user/saveOrChangePassword", this::savePassword);
    }

    private Object sendSms(Req q) {
        String mobile = q.need("mobile");
        String type = q.str("type") == null ? SMS_LOGIN : q.str("type");
        String code = Store.randomDigits(6);
        store.smsCodes.put(mobile + "|" + type, code);
        store.lastSmsCode.put(mobile, code);
        StubServer.log("SMS to " + mobile + " (" + type + "): " + code);
        return true;
    }

    /** Checks a code without using it up; answers the code, which the app hands on to findPassword. */
    private Object hasCode(Req q) {
        String mobile = q.need("mobile");
        String code = q.need("smsCode");
        for (Map.Entry<String, String> e : store.smsCodes.entrySet()) {
            if (e.getKey().startsWith(mobile + "|") && e.getValue().equals(code)) return code;
        }
        throw new Router.ApiError(500, "验证码错误");
    }

    private void useSmsCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (code == null || !code.equals(store.smsCodes.get(key))) throw new Router.ApiError(500, "验证码错误");
        store.smsCodes.remove(key);
    }

    private Object loginByPhone(Req q) {
        String mobile = q.need("mobile");
        q.need("clientKey");
        q.need("clientSecret");
        useSmsCode(mobile, SMS_LOGIN, q.str("smsCode"));
        Store.User u = store.userByPhone(mobile);
        if (u == null) u = store.createUser(mobile);
        return token(u);
    }

    private Object loginByPassword(Req q) throws IOException {
        String imageId = q.need("imageId");
        q.need("clientKey");
        q.need("clientSecret");
        String expected = store.captchas.remove(imageId);
        String typed = q.str("imageCode");
        if (expected == null || typed == null || !expected.equalsIgnoreCase(typed.trim())) {
            throw new Router.ApiError(500, "图形验证码错误");
        }
        Store.User u = store.userByPhone(q.need("username"));
        if (u == null || !u.havePassword || !u.password.equals(q.str("password"))) {
            throw new Router.ApiError(500, "用户名或密码错误");
        }
        return token(u);
    }

    /** beans.Token, as ApiManager stores it after a login. */
    private Map<String, Object> token(Store.User u) {
        Store.AccessToken access = store.issueAccess(u.id);
        Store.RefreshToken refresh = store.issueRefresh(u.id, access.value);
        return Json.obj("value", access.value, "tokenType", "bearer", "expiration", access.expiresAt,
                "expiresIn", (long) store.accessTokenSeconds, "expired", false,
                "refreshToken", Json.obj("expiration", refresh.expiresAt, "value", refresh.value),
                "additionalInformation", Json.obj("id", u.id, "imId", u.imName, "imName", u.imName,
                        "imPassword", u.imPassword, "userName", u.phoneNumber, "nickName", u.nickName,
                        "havePassword", u.havePassword, "phoneNumber", u.phoneNumber, "proved", store.proved(u.id)));
    }

    /** A new access token for a valid refresh token (beans.RefreshTokenAuth); 6009 sends the app back to its login. */
    private Object refresh(Req q) {
        Store.RefreshToken r = store.refreshTokens.get(q.pathVar("refreshToken"));
        if (r == null || r.expiresAt < System.currentTimeMillis()) {
            throw new Router.ApiError(6009, "登录超时，请重新登录");
        }
        store.accessTokens.remove(r.access);
        Store.AccessToken access = store.issueAccess(r.userId);
        r.access = access.value;
        return Json.obj("access_token", access.value, "refresh_token", r.value, "token_type", "bearer",
                "expires_in", (long) store.accessTokenSeconds);
    }

    private Object findPassword(Req q) {
        String mobile = q.need("mobile");
        String password = q.need("newPassword");
        Store.User u = store.userByPhone(mobile);
        if (u == null) throw new Router.ApiError(500, "该手机号未注册");
        useSmsCode(mobile, SMS_PASSWORD, q.str("smsCode"));
        u.password = password;
        u.havePassword = true;
        return true;
    }

    private Object changeMobile(Req q) {
        Store.User me = q.me();
        String newMobile = q.need("newMobile");
        if (!me.phoneNumber.equals(q.need("mobile"))) throw new Router.ApiError(500, "原手机号不正确");
        Store.User other = store.userByPhone(newMobile);
        if (other != null && other != me) throw new Router.ApiError(500, "该手机号已被注册");
        useSmsCode(newMobile, SMS_LOGIN, q.str("smsCode"));
        me.phoneNumber = newMobile;
        return true;
    }

    private Object savePassword(Req q) {
        Store.User me = q.me();
        String old = q.str("oldPassword");
        if (me.havePassword && old != null && !old.equals(me.password)) throw new Router.ApiError(500, "原密码错误");
        me.password = q.need("newPassword");
        me.havePassword = true;
        return true;
    }

    /** The captcha of an imageId: drawn with a random code on first request, the same code when asked again. */
    private Object captchaImage(Req q) throws IOException {
        String imageId = q.need("imageId");
        String code = store.captchas.get(imageId);
        if (code == null) {
            code = Store.randomCode(4);
            store.captchas.put(imageId, code);
            StubServer.log("captcha " + imageId + ": " + code);
        }
        store.lastCaptcha = code;
        return Reply.status(200, "image/png", draw(code));
    }

    private static byte[] draw(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F5FA));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        Random random = new Random(code.hashCode());
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 32 + random.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
