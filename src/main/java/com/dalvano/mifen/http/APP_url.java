package com.dalvano.mifen.http;

import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Iterator;

/**
 * 商城服务器的接口。服务器地址取系统属性 mefans.server，默认是本机
 */
public class APP_url {
    public static final String SERVER_KEY = "mefans.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

    public APP_url() {
    }

    public static String server() {
        String server = System.getProperty(SERVER_KEY, DEFAULT_SERVER);
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * 按键值对拼参数
     */
    static JSONObject params(Object... keyValues) {
        JSONObject p = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return p;
    }

    /**
     * 发一次请求：GET 和 DELETE 的参数放在地址里，其余放在 JSON 正文里
     *
     * @return 状态码和正文
     */
    Object[] send(String method, String path, String token, JSONObject p) throws IOException {
        StringBuilder url = new StringBuilder(server()).append(path);
        boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
        if (inQuery && p != null && !p.isEmpty()) {
            String sep = "?";
            for (Iterator<?> it = p.keys(); it.hasNext(); ) {
                String k = (String) it.next();
                url.append(sep).append(URLEncoder.encode(k, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getString(k), "UTF-8"));
                sep = "&";
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod(method);
        if (token != null && token.length() > 0) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (!inQuery) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write((p == null ? "{}" : p.toString()).getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = "";
        if (in != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            body = buf.toString("UTF-8");
        }
        conn.disconnect();
        return new Object[]{code, body};
    }

    /**
     * 请求并解析 JSON；请求失败（如未登录）时返回 null
     */
    JSONObject json(String method, String path, String token, JSONObject p) throws ParseException, IOException {
        Object[] r = send(method, path, token, p);
        String body = ((String) r[1]).trim();
        if ((Integer) r[0] >= 400 || !body.startsWith("{")) {
            return null;
        }
        return JSONObject.fromObject(body);
    }

    /**
     * 只要状态码的请求
     */
    int code(String method, String path, String token, JSONObject p) throws ParseException, IOException {
        return (Integer) send(method, path, token, p)[0];
    }

    // ---------------- 令牌、注册、登录 ----------------

    public JSONObject token(String clientId, String clientSecret, String dataNow) throws ParseException, IOException {
        return json("POST", "oauth/token", null, params("client_id", clientId, "client_secret", clientSecret, "timestamp", dataNow));
    }

    public JSONObject queryByPhone(String token, String cellphone) throws ParseException, IOException {
        return json("GET", "member/exists", token, params("cellphone", cellphone));
    }

    public JSONObject getSMS(String token, String cellPhone) throws ParseException, IOException {
        return json("POST", "sms", token, params("cellphone", cellPhone));
    }

    /**
     * 校验短信验证码；status 与 data 都表示验证码是否正确，正确时带 salt（重置密码用）
     */
    public JSONObject verifySMS(String token, String cellphone, String code) throws ParseException, IOException {
        return json("POST", "sms/verify", token, params("cellphone", cellphone, "code", code));
    }

    public JSONObject signup_tellphone(String token, String cellPhone, String imei, String password, String confirm,
                                       String remId, String reComId) throws ParseException, IOException {
        return json("POST", "member", token, params("cellphone", cellPhone, "imei", imei, "password", password,
                "confirm", confirm, "remId", remId, "reComId", reComId));
    }

    /**
     * 手机号和密码登录；成功时 data 是会员信息和登录令牌 access_token
     */
    public JSONObject login(String token, String cellphone, String password) throws ParseException, IOException {
        return json("POST", "member/login", token, params("cellphone", cellphone, "password", password));
    }

    /**
     * 把 QQ（0）或微信（2）账号绑定到手机号，成功返回 200
     */
    public int putLoginBind(String token, String cellphone, int thirdParty, String thirdAccount) throws ParseException, IOException {
        return code("PUT", "member/bind", token, params("cellphone", cellphone, "thirdParty", thirdParty, "thirdAccount", thirdAccount));
    }

    public JSONObject resetPwdThree(String token, String password, String confirm, String salt, String cellPhone)
            throws ParseException, IOException {
        return json("PUT", "member/password/reset", token, params("password", password, "confirm", confirm, "salt", salt,
                "cellphone", cellPhone));
    }
}
