package com.zensatix.stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zensatix.stub.backend.Util.fail;
import static com.zensatix.stub.backend.Util.ok;

/**
 * Accounts: phone numbers with passwords and SMS codes, third-party openids bound to them,
 * tokens, and each user's profile.
 */
final class Accounts {

    private static final long TOKEN_LIFE = 7 * 24 * 3600 * 1000L;
    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final long VERIFIED_LIFE = 10 * 60 * 1000L;
    private static final String[] PROFILE = {"gender", "weight", "height", "birthday", "nickname", "icon",
            "goal_step", "goal_weight", "calculating", "other", "sign"};

    static final class User {
        final String id;
        final long createTime = System.currentTimeMillis() / 1000;
        final JSONObject profile = new JSONObject();
        final Map<String, String> openids = new LinkedHashMap<>();
        String account;
        String salt;
        String hash;
        int loginFirst;

        User(String id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    private static final class Sms {
        String code;
        String appkey;
        long sent;
        long verifiedUntil;
    }

    private static final class Session {
        final String userId;
        final long expires;

        Session(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    interface Removal {
        void removed(String userId);
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> tokens = new LinkedHashMap<>();
    private final Map<String, String> ended = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new LinkedHashMap<>();
    private final Map<String, String> wechatTokens = new LinkedHashMap<>();
    private final List<String> smsLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Removal removal;
    private int nextId = 100001;

    Accounts(Removal removal) {
        this.removal = removal;
    }

    void register(Map<String, BackendStub.Handler> h) {
        h.put("http_account_login", this::login);
        h.put("http_moblie_login_nocode", this::loginWithoutCode);
        h.put("http_token_refresh", this::refresh);
        h.put("http_sms_send", this::sendCode);
        h.put("http_sms_check", this::checkCode);
        h.put("http_moblie_login", this::mobileLogin);
        h.put("http_check_account", c -> byAccount(c.param("account")) != null ? ok("")
                : fail(401100, "account not exist"));
        h.put("http_login_cancle", this::cancel);
        h.put("http_logout", this::logout);
        h.put("http_login_update_state", this::updateState);
        h.put("http_login_update_mobile", this::updateMobile);
        h.put("http_login_is_login", c -> byAccount(c.param("account")) != null
                ? Util.envelope("account has been registered", 401108, "")
                : Util.envelope("account not exist", Util.SUCCESS, ""));
        h.put("http_login_is_register", c -> byAccount(c.param("account")) != null
                ? Util.envelope("account has been registered", 401106, "") : fail(401100, "account not exist"));
        h.put("http_account_update_password", this::updatePassword);
        h.put("http_account_register", this::registerAccount);
        h.put("http_login_three", this::openidLogin);
        h.put("http_login_openid_bind", this::bind);
        h.put("http_login_openid_isbind", this::bound);
        h.put("http_login_openid_unbind", this::unbind);
        h.put("/sns/oauth2/access_token", this::wechatToken);
        h.put("/sns/userinfo", this::wechatUser);
        h.put("/2/users/show.json", this::weiboUser);
        h.put("http_get_userinfo", this::getUser);
        h.put("http_set_userinfo", this::setUser);
    }

    /**
     * The user a request's token stands for.
     */
    User user(Call c) throws Util.Denied {
        return user(c.token);
    }

    private synchronized User user(String token) throws Util.Denied {
        Session session = tokens.get(token);
        if (session == null || !users.containsKey(session.userId)) {
            if (ended.containsKey(token)) {
                throw new Util.Denied(Util.TOKEN_EXPIRED, "token expired");
            }
            throw new Util.Denied(Util.TOKEN_INVALID, "token invalid");
        }
        if (session.expires < System.currentTimeMillis()) {
            tokens.remove(token);
            ended.put(token, session.userId);
            throw new Util.Denied(Util.TOKEN_EXPIRED, "token expired");
        }
        return users.get(session.userId);
    }

    synchronized User byId(String id) {
        return users.get(id);
    }

    synchronized String lastCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    synchronized String lastKey(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.appkey;
    }

    synchronized List<String> smsLog() {
        return new ArrayList<>(smsLog);
    }

    private User byAccount(String account) {
        synchronized (this) {
            for (User u : users.values()) {
                if (u.account != null && u.account.equals(account)) {
                    return u;
                }
            }
            return null;
        }
    }

    private synchronized User create(String account) {
        User u = new User(String.valueOf(nextId++), account);
        users.put(u.id, u);
        return u;
    }

    private synchronized String issue(User u) {
        String token = hex(24);
        tokens.put(token, new Session(u.id, System.currentTimeMillis() + TOKEN_LIFE));
        return token;
    }

    private synchronized void endSessions(String userId) {
        for (Iterator<Map.Entry<String, Session>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Session> e = it.next();
            if (e.getValue().userId.equals(userId)) {
                ended.put(e.getKey(), userId);
                it.remove();
            }
        }
    }

    private synchronized boolean hasSession(String userId) {
        long now = System.currentTimeMillis();
        for (Session s : tokens.values()) {
            if (s.userId.equals(userId) && s.expires > now) {
                return true;
            }
        }
        return false;
    }

    private JSONObject userInfo(User u) throws JSONException {
        JSONObject info = new JSONObject().put("userid", u.id).put("account", u.account == null ? "" : u.account)
                .put("loginfirst", u.loginFirst).put("isLLM", true);
        for (String key : new String[]{"nickname", "sign", "icon"}) {
            if (u.profile.has(key)) {
                info.put(key, u.profile.get(key));
            }
        }
        return info;
    }

    private Object login(Call c) throws Exception {
        User u = byAccount(c.param("account"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        if (u.hash == null || !u.hash.equals(hash(u.salt, c.param("password")))) {
            return fail(401102, "password error");
        }
        return ok(new JSONObject().put("token", issue(u)).put("userinfo", userInfo(u)));
    }

    private Object loginWithoutCode(Call c) throws Exception {
        User u = byAccount(c.param("account"));
        return u == null ? fail(401100, "account not exist") : ok(new JSONObject().put("token", issue(u)));
    }

    private Object refresh(Call c) throws Exception {
        String old = c.param("token").isEmpty() ? c.token : c.param("token");
        User u = user(old);
        synchronized (this) {
            tokens.remove(old);
            ended.put(old, u.id);
        }
        return ok(new JSONObject().put("token", issue(u)));
    }

    private Object sendCode(Call c) throws Exception {
        String phone = c.param("phone");
        if (!phone.matches("\\+?\\d{5,15}")) {
            return fail(Util.FAILED, "phone invalid");
        }
        Sms s = new Sms();
        s.code = String.format("%04d", random.nextInt(10000));
        s.appkey = hex(8);
        s.sent = System.currentTimeMillis();
        String line = "SMS to " + phone + " (" + c.param("sms_type") + "): your code is " + s.code;
        synchronized (this) {
            sms.put(phone, s);
            smsLog.add(line);
        }
        System.out.println("[backend stand-in] " + line);
        return ok(new JSONObject().put("aliyun", new JSONObject().put("appkey", s.appkey)));
    }

    /**
     * Null when code is the phone's live code (and appkey, when given, its key), else the reply
     * that says why not.
     */
    private synchronized JSONObject verify(String phone, String code, String appkey) {
        Sms s = sms.get(phone);
        if (s == null || s.code == null || System.currentTimeMillis() - s.sent > CODE_LIFE) {
            return fail(400139, "sms code expired");
        }
        if (!s.code.equals(code) || !appkey.isEmpty() && !appkey.equals(s.appkey)) {
            return fail(401164, "sms code error");
        }
        return null;
    }

    private Object checkCode(Call c) {
        String phone = c.param("phone");
        JSONObject refused = verify(phone, c.param("code"), c.param("appkey"));
        if (refused != null) {
            return refused;
        }
        synchronized (this) {
            sms.get(phone).verifiedUntil = System.currentTimeMillis() + VERIFIED_LIFE;
        }
        return ok("");
    }

    private Object mobileLogin(Call c) throws Exception {
        String phone = c.param("account");
        JSONObject refused = verify(phone, c.param("sms_code"), c.param("authkey"));
        if (refused != null) {
            return refused;
        }
        synchronized (this) {
            sms.get(phone).code = null;
        }
        User u = byAccount(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = create(phone);
        }
        // signing in on another phone ends the sessions of the earlier ones (400135 there)
        endSessions(u.id);
        return ok(new JSONObject().put("isNewUser", isNew ? 1 : 0).put("isLLM", true).put("userid", u.id)
                .put("account", phone).put("token", issue(u)));
    }

    /**
     * With flag: the account is cancelled with all its data. Without: whether the user is logged
     * in (401106) or not (401107).
     */
    private Object cancel(Call c) {
        User u = byId(c.param("userid"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        if (!c.params.has("flag")) {
            return hasSession(u.id) ? Util.envelope("user is logged in", 401106, "")
                    : Util.envelope("user is not logged in", 401107, "");
        }
        endSessions(u.id);
        synchronized (this) {
            users.remove(u.id);
        }
        removal.removed(u.id);
        return ok("");
    }

    private Object logout(Call c) {
        User u = byId(c.param("userid"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        endSessions(u.id);
        return ok("");
    }

    private Object updateState(Call c) {
        User u = byId(c.param("userid"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        u.loginFirst = c.params.optInt("loginfirst");
        return ok("");
    }

    private Object updateMobile(Call c) {
        User u = byId(c.param("userid"));
        String mobile = c.param("mobile");
        if (u == null) {
            return fail(401100, "account not exist");
        }
        User other = byAccount(mobile);
        if (other != null && other != u) {
            return fail(401101, "The mobile has been registered");
        }
        u.account = mobile;
        return ok("");
    }

    private Object updatePassword(Call c) {
        User u = byAccount(c.param("account"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        setPassword(u, c.param("newpassword"));
        return ok("");
    }

    private Object registerAccount(Call c) throws Exception {
        String phone = c.param("account");
        if (byAccount(phone) != null) {
            return fail(401101, "account has been exist");
        }
        synchronized (this) {
            Sms s = sms.get(phone);
            if (s == null || s.verifiedUntil < System.currentTimeMillis()) {
                return fail(401164, "sms code not verified");
            }
        }
        if (c.param("password").isEmpty()) {
            return fail(Util.FAILED, "password empty");
        }
        User u = create(phone);
        setPassword(u, c.param("password"));
        return ok(new JSONObject().put("userid", u.id));
    }

    private synchronized User byOpenid(String openid) {
        for (User u : users.values()) {
            if (u.openids.containsValue(openid)) {
                return u;
            }
        }
        return null;
    }

    private Object openidLogin(Call c) throws Exception {
        String openid = c.param("openid");
        User u = openid.isEmpty() ? null : byOpenid(openid);
        if (u == null) {
            return fail(401132, "openid not bound");
        }
        return ok(new JSONObject().put("token", issue(u)).put("userinfo", userInfo(u)));
    }

    private Object bind(Call c) {
        String openid = c.param("openid");
        String source = c.param("source");
        String phone = c.param("account");
        if (openid.isEmpty() || source.isEmpty() || phone.isEmpty()) {
            return fail(Util.FAILED, "openid, source and account are needed");
        }
        User owner = byOpenid(openid);
        User u = byAccount(phone);
        if (owner != null && owner != u) {
            return fail(401133, "openid has been bound");
        }
        if (u == null) {
            u = create(phone);
        }
        synchronized (this) {
            u.openids.put(source, openid);
        }
        return ok("");
    }

    private Object bound(Call c) throws Exception {
        User u = byAccount(c.param("account"));
        if (u == null) {
            return fail(401100, "account not exist");
        }
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (Map.Entry<String, String> e : u.openids.entrySet()) {
                list.put(new JSONObject().put("source", e.getKey()).put("openid", e.getValue()));
            }
        }
        return ok(list);
    }

    private Object unbind(Call c) {
        User u = byAccount(c.param("account"));
        String source = c.param("source");
        synchronized (this) {
            if (u == null || !c.param("openid").equals(u.openids.get(source))) {
                return fail(Util.FAILED, "openid not bound");
            }
            u.openids.remove(source);
        }
        return ok("");
    }

    private Object getUser(Call c) throws Exception {
        User u = user(c);
        JSONObject info = new JSONObject().put("userid", u.id).put("mobile", u.account == null ? "" : u.account)
                .put("createtime", u.createTime);
        synchronized (this) {
            for (String key : PROFILE) {
                if (u.profile.has(key)) {
                    info.put(key, u.profile.get(key));
                }
            }
        }
        return ok(info);
    }

    private Object setUser(Call c) throws Exception {
        User u = user(c);
        synchronized (this) {
            for (String key : PROFILE) {
                if (c.params.has(key)) {
                    u.profile.put(key, c.params.get(key));
                }
            }
        }
        return ok("");
    }

    /**
     * WeChat's code for a token: the same code always stands for the same WeChat user (openid).
     */
    private Object wechatToken(Call c) throws Exception {
        // Only code is read: appid, secret and grant_type are ignored, and the same code can be
        // used again and again, always giving the same openid, whereas WeChat checks the app's
        // credentials and accepts a code once.
        String code = c.query.containsKey("code") ? c.query.get("code") : "";
        if (code.isEmpty()) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        String openid = "wx" + hash("wechat", code).substring(0, 26);
        String token = hex(16);
        synchronized (this) {
            // The access token is kept for good, though expires_in says 7200; WeChat's access
            // tokens stop working after that many seconds.
            wechatTokens.put(token, openid);
        }
        return new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", hex(16))
                .put("openid", openid).put("scope", "snsapi_userinfo").put("unionid", "u" + openid);
    }

    private Object wechatUser(Call c) throws Exception {
        String openid;
        synchronized (this) {
            openid = wechatTokens.get(c.query.containsKey("access_token") ? c.query.get("access_token") : "");
        }
        if (openid == null || !openid.equals(c.query.get("openid"))) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        return new JSONObject().put("openid", openid).put("nickname", "WeChat user " + openid.substring(openid.length() - 4))
                .put("sex", 0).put("province", "").put("city", "").put("country", "")
                .put("headimgurl", c.base() + "/avatar/" + openid + ".png").put("unionid", "u" + openid);
    }

    private Object weiboUser(Call c) throws Exception {
        String uid = c.query.containsKey("uid") ? c.query.get("uid") : "";
        String token = c.query.containsKey("access_token") ? c.query.get("access_token") : "";
        // Any non-empty uid and token pass, and the name and picture are made up from the uid,
        // whereas Weibo checks the token and looks the user up.
        if (uid.isEmpty() || token.isEmpty()) {
            return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
        }
        return new JSONObject().put("id", uid).put("idstr", uid)
                .put("screen_name", "Weibo user " + uid.substring(Math.max(0, uid.length() - 4)))
                .put("profile_image_url", c.base() + "/avatar/wb" + uid + ".png");
    }

    private void setPassword(User u, String password) {
        u.salt = hex(8);
        u.hash = hash(u.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] h = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
