/*
 * Serves the sign-up and account routes over the server's shared maps: client tokens, SMS codes
 * per phone, reset salts per phone and login tokens mapped to member objects. A password reset
 * runs in order: POST sms stores a code, sms/verify consumes that code and issues a salt, and
 * member/password/reset needs that salt. Login stores the member object itself under its token.
 */
package shopstub;

import net.sf.json.JSONObject;

/**
 * Stand-in server: client tokens, SMS codes, sign-up, login, the member's own values, password reset and
 * third-party binding.
 */
class Auth {
    /** A member as the app stores it: no password, the avatar's address, the share link and its QR code. */
    static JSONObject member(ShopServer s, JSONObject m) {
        // The link and QR address are written into the stored member, not only into the returned
        // copy; the copy drops the password and takes its avatar from s.avatarOf(m).
        m.put("link", ShopServer.baseUrl(s) + "fan/" + m.getInt("id"));
        m.put("erweima", ShopServer.baseUrl(s) + "fan/" + m.getInt("id") + "/qrcode");
        JSONObject d = JSONObject.fromObject(m);
        d.remove("password");
        d.put("avatar", s.avatarOf(m));
        return d;
    }

    static void register(final ShopServer s) {
        s.route("POST", "oauth/token", r -> {
            // Any caller gets a token; expires_in is only reported, and this route sets no expiry.
            String token = s.newToken("c-");
            s.clientTokens.add(token);
            s.log("issued client token " + token + " to " + r.s("client_id"));
            JSONObject o = new JSONObject();
            o.put("access_token", token);
            o.put("token_type", "bearer");
            o.put("expires_in", 7200);
            return o;
        });
        s.route("GET", "member/exists", r -> ShopServer.ok(s.memberByPhone(r.s("cellphone")) != null));
        s.route("POST", "sms", r -> {
            // Six digits, zero padded: a draw of 4521 gives 004521. A new SMS replaces the phone's
            // earlier code.
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.smsCodes.put(r.s("cellphone"), code);
            s.log("SMS to " + r.s("cellphone") + ": code " + code);
            return ShopServer.ok(true);
        });
        s.route("POST", "sms/verify", r -> {
            String phone = r.s("cellphone");
            String code = s.smsCodes.get(phone);
            boolean valid = code != null && code.equals(r.s("code"));
            // The code is removed on every attempt, right or wrong, so a retry needs a new SMS.
            if (code != null) {
                s.smsCodes.remove(phone);
            }
            JSONObject o = new JSONObject();
            o.put("status", valid);
            o.put("data", valid);
            if (valid) {
                // This salt is what member/password/reset later checks for this phone.
                String salt = s.newToken("");
                s.salts.put(phone, salt);
                o.put("salt", salt);
            }
            return o;
        });
        s.route("POST", "member", r -> {
            String phone = r.s("cellphone");
            // The duplicate phone is checked first, so it wins over a password mismatch; an empty
            // phone or password gets the mismatch message.
            if (s.memberByPhone(phone) != null) {
                return ShopServer.fail("用户已存在");
            }
            if (phone.isEmpty() || r.s("password").isEmpty() || !r.s("password").equals(r.s("confirm"))) {
                return ShopServer.fail("两次密码不一致");
            }
            JSONObject m = new JSONObject();
            m.put("id", s.nextId());
            m.put("cellPhone", phone);
            m.put("password", r.s("password"));
            m.put("nickName", phone);
            m.put("avatar", "");
            m.put("point", 0);
            m.put("imei", r.s("imei"));
            s.members.add(m);
            s.log("new member " + m.getInt("id") + " " + phone);
            return ShopServer.ok(m.getInt("id"));
        });
        s.route("POST", "member/login", r -> {
            JSONObject m = s.memberByPhone(r.s("cellphone"));
            if (m == null) {
                return ShopServer.fail("用户不存在");
            }
            if (!m.getString("password").equals(r.s("password"))) {
                return ShopServer.fail("密码错误");
            }
            String token = s.newToken("u-");
            // Each login adds a new token; the member's earlier tokens stay in the map.
            s.loginTokens.put(token, m);
            JSONObject d = member(s, m);
            d.put("access_token", token);
            return ShopServer.ok(d);
        });
        s.route("GET", "member", r -> ShopServer.ok(member(s, s.user(r))));
        s.route("PUT", "member/password/reset", r -> {
            String phone = r.s("cellphone");
            JSONObject m = s.memberByPhone(phone);
            String salt = s.salts.get(phone);
            // The salt must match the one issued for this phone; it is removed only on success, so
            // a failed try can be repeated with the same salt.
            if (m == null || salt == null || !salt.equals(r.s("salt")) || r.s("password").isEmpty()
                    || !r.s("password").equals(r.s("confirm"))) {
                return ShopServer.fail("重置失败");
            }
            s.salts.remove(phone);
            m.put("password", r.s("password"));
            return ShopServer.ok(true);
        });
        s.route("PUT", "member/bind", r -> {
            JSONObject m = s.memberByPhone(r.s("cellphone"));
            if (m == null) {
                return 404;
            }
            // thirdParty 0 binds QQ and any other value binds WeChat; the member is found by the
            // phone sent, not by a login token.
            m.put(r.i("thirdParty") == 0 ? "qq" : "wechat", r.s("thirdAccount"));
            s.log("bound " + (r.i("thirdParty") == 0 ? "QQ " : "WeChat ") + r.s("thirdAccount") + " to " + m.getInt("id"));
            return 200;
        });
        s.route("PUT", "member/info", r -> {
            // Blank or whitespace-only names give 400; the stored name is trimmed.
            if (r.s("nickName").trim().isEmpty()) {
                return 400;
            }
            s.user(r).put("nickName", r.s("nickName").trim());
            return 204;
        });
        s.route("PUT", "member/avatar", r -> {
            JSONObject m = s.user(r);
            // nextId in the name gives each upload its own file; the stored avatar is whatever
            // saveImage returns.
            m.put("avatar", s.saveImage("avatar-" + m.getInt("id") + "-" + s.nextId() + ".png",
                    java.util.Base64.getMimeDecoder().decode(r.s("avatar"))));
            return ShopServer.ok(m.getString("avatar"));
        });
        s.route("PUT", "member/password", r -> {
            JSONObject m = s.user(r);
            // The old password must match, and the new one must be non-empty and equal to confirm;
            // the route answers with a bare 400 or 204.
            if (!m.getString("password").equals(r.s("oldPass")) || r.s("newPass").isEmpty() || !r.s("newPass").equals(r.s("confirm"))) {
                return 400;
            }
            m.put("password", r.s("newPass"));
            return 204;
        });
    }
}
