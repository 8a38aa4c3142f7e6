// Stand-in for the app server: see Server.java. The user/* calls: accounts, sign-in, SMS codes, passwords.
package standin;

import org.json.JSONObject;

import java.util.UUID;

class UserCalls {

    static void register(final Server s) {
        // phone + password (LoginActivity), or the WeChat form with wxid (WXEntryActivity)
        s.on("user/sign", r -> {
            JSONObject user;
            if (r.json.has("wxid")) {
                user = s.store.find("users", "wxid", r.json.optString("wxid"));
                if (user == null) {
                    return Server.ok(new JSONObject().put("new", 1));
                }
            } else {
                user = byPhone(s.store, r.json.optString("uph"));
                if (user == null || user.optString("pwd").isEmpty() || !user.optString("pwd").equals(r.json.optString("pwd"))) {
                    return Server.fail("101", "手机号或密码错误");
                }
            }
            signIn(user);
            return Server.ok(new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"))
                    .put("nick", user.optString("nick")).put("portrait", user.optString("portrait"))
                    .put("vid", user.optString("vid")).put("uph", user.optString("uph")));
        });

        s.on("user/register", r -> {
            String uph = r.json.optString("uph").trim();
            String pwd = r.json.optString("pwd");
            if (uph.isEmpty() || pwd.isEmpty()) {
                return Server.fail("101", "手机号和密码不能为空");
            }
            if (byPhone(s.store, uph) != null) {
                return Server.fail("101", "该手机号已注册");
            }
            String referrer = r.json.optString("vid").trim();
            if (!referrer.isEmpty() && s.store.find("users", "vid", referrer) == null) {
                return Server.fail("101", "推荐人会员号不存在");
            }
            JSONObject user = newUser(s.store, referrer, r.json);
            user.put("uph", uph).put("pwd", pwd).put("nick", uph);
            return Server.ok(new JSONObject().put("uid", user.getString("uid")));
        });

        s.on("user/sendPhoneValid", r -> {
            String uph = r.json.optString("uph").trim();
            int kind = r.json.has("status") ? r.json.optInt("status") : r.json.optInt("type");
            boolean known = byPhone(s.store, uph) != null;
            if (kind == 3 && !uph.matches("1\\d{10}")) {
                return Server.fail("603", "手机号码格式不正确");
            }
            if (uph.isEmpty()) {
                return Server.fail("101", "手机号码不能为空");
            }
            if (kind == 1 && known) {
                return Server.fail("101", "该手机号已注册");
            }
            if (kind == 2 && !known) {
                return Server.fail("100", "用户不存在");
            }
            if (kind == 4 && !known) {
                return Server.fail("101", "用户不存在");
            }
            return Server.ok(new JSONObject().put("valid_code", s.store.newCode(uph)));
        });

        // LostPwdActivity {uph,pwd}; ModifyPwdActivity {uph,token,opwd,pwd}
        s.on("user/findPwd", r -> {
            JSONObject user = byPhone(s.store, r.json.optString("uph"));
            String pwd = r.json.optString("pwd");
            if (user == null) {
                return Server.fail("100", "用户不存在");
            }
            if (pwd.isEmpty()) {
                return Server.fail("101", "密码不能为空");
            }
            if (r.json.has("token") || r.json.has("opwd")) {
                if (!tokenOk(user, r.json)) {
                    return Server.fail("102", "登录已失效，请重新登录");
                }
                if (!user.optString("pwd").equals(r.json.optString("opwd"))) {
                    return Server.fail("101", "原密码错误");
                }
            }
            user.put("pwd", pwd);
            return Server.ok(null);
        });

        s.on("user/recommend", r -> {
            String vid = r.json.optString("vid").trim();
            JSONObject user = vid.isEmpty() ? null : s.store.find("users", "vid", vid);
            if (user == null) {
                return Server.fail("101", "该会员号不存在");
            }
            JSONObject data = new JSONObject().put("nick", user.optString("nick")).put("uph", user.optString("uph"));
            if (!user.optString("portrait").isEmpty()) {
                data.put("portrait", user.optString("portrait"));
            }
            return Server.ok(data);
        });

        // third-party binding (ReferenceActivity): finds the user of the qqid/wxid or creates one under the referrer
        s.on("user/login", r -> {
            String idKey = r.json.has("qqid") ? "qqid" : "wxid";
            String openId = r.json.optString(idKey).trim();
            if (openId.isEmpty()) {
                return Server.fail("101", "登录信息不完整");
            }
            JSONObject user = s.store.find("users", idKey, openId);
            if (user == null) {
                String referrer = r.json.optString("vid").trim();
                if (!referrer.isEmpty() && s.store.find("users", "vid", referrer) == null) {
                    return Server.fail("101", "推荐人会员号不存在");
                }
                user = newUser(s.store, referrer, r.json);
                String nick = r.json.optString("nick");
                user.put(idKey, openId).put("nick", "null".equals(nick) ? "" : nick)
                        .put("portrait", "null".equals(r.json.optString("portrait")) ? "" : r.json.optString("portrait"));
            }
            signIn(user);
            return Server.ok(new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"))
                    .put("portrait", user.optString("portrait")).put("unick", user.optString("nick"))
                    .put("vid", user.optString("vid")));
        });

        s.on("user/upUserInfo", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null || !tokenOk(user, r.json)) {
                return Server.fail("102", "登录已失效，请重新登录");
            }
            String nick = r.json.optString("nick").trim();
            if (nick.isEmpty()) {
                return Server.fail("101", "昵称不能为空");
            }
            user.put("nick", nick);
            return Server.ok(null);
        });

        s.on("user/verifyPwd", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            if (user.optString("payPwd").isEmpty()) {
                return Server.fail("101", "请先设置支付密码");
            }
            if (!user.optString("payPwd").equals(r.json.optString("pwd"))) {
                return Server.fail("101", "支付密码错误");
            }
            return Server.ok(null);
        });

        s.on("user/setPayPwd", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null || !tokenOk(user, r.json)) {
                return Server.fail("102", "登录已失效，请重新登录");
            }
            String pwd = r.json.optString("pwd");
            if (pwd.isEmpty()) {
                return Server.fail("101", "支付密码不能为空");
            }
            user.put("payPwd", pwd);
            return Server.ok(null);
        });

        s.on("user/escLogin", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user != null) {
                user.put("token", "");
            }
            return Server.ok(null);
        });

        s.on("user/userCenter", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            return Server.ok(new JSONObject().put("balance", user.optDouble("balance", 0))
                    .put("integral", user.optInt("integral")).put("status", user.optInt("status", -1))
                    .put("nick", user.optString("nick")).put("portrait", user.optString("portrait"))
                    .put("birth", user.optString("birth")).put("vid", user.optString("vid"))
                    .put("stock_right", user.optDouble("stock_right", 0)).put("level", user.optInt("level", 1))
                    .put("type", user.optInt("type")).put("expert_type", user.optInt("expert_type")));
        });
    }

    /** A new user row with the shared keys; the member number vid is "8" + uid. */
    static JSONObject newUser(Store store, String referrer, JSONObject req) throws Exception {
        String uid = String.valueOf(store.nextId());
        JSONObject user = new JSONObject().put("uid", uid).put("uph", "").put("pwd", "").put("payPwd", "")
                .put("token", "").put("nick", "").put("portrait", "").put("vid", "8" + uid).put("referrer", referrer)
                .put("provinceId", req.optInt("provinceId")).put("cityId", req.optInt("cityId"))
                .put("balance", 0.0).put("presenter", 0.0).put("integral", 0).put("status", -1).put("level", 1)
                .put("type", 0).put("expert_type", 0).put("wxid", "").put("qqid", "").put("crtime", Store.now());
        store.table("users").add(user);
        return user;
    }

    /** The user of a phone number (users bound through WeChat/QQ have none). */
    static JSONObject byPhone(Store store, String uph) {
        return uph.trim().isEmpty() ? null : store.find("users", "uph", uph.trim());
    }

    /** A fresh random token, kept on the user and checked by the calls that send it back. */
    private static void signIn(JSONObject user) throws Exception {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
    }

    private static boolean tokenOk(JSONObject user, JSONObject req) {
        return !user.optString("token").isEmpty() && user.optString("token").equals(req.optString("token"));
    }
}
