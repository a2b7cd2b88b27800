package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the shop's server (the real one is not to be had): plain JDK HTTP server, state
 * held in memory, seeded from shop-seed.json beside this file. Everything a member does is made
 * by the app's own calls and computed from that state. SMS codes go to this server's log, since
 * the SMS gateway is outside.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=shopstub.ShopServer
 * (port: -Dshop.port=8089, seed: -Dshop.seed=stubs/server/shop-seed.json).
 */
public class ShopServer {
    public static final int DEFAULT_PORT = 8089;

    /** One request, with its parameters from the query and the JSON body. */
    public static class Req {
        public String method, path, token;
        public JSONObject p = new JSONObject();
        public JSONObject member;

        public String s(String k) {
            return p.has(k) ? p.getString(k) : "";
        }

        public int i(String k) {
            String v = s(k);
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        }
    }

    public interface Handler {
        /** @return a JSONObject answered with 200, or an Integer answered as a bare status code */
        Object handle(Req r) throws Exception;
    }

    static class Unauthorized extends RuntimeException {
    }

    final Map<String, Handler> routes = new HashMap<String, Handler>();
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    final Random random = new Random();
    HttpServer http;
    public JSONObject seed;

    // state
    final List<String> clientTokens = new ArrayList<String>();
    final Map<String, JSONObject> loginTokens = new HashMap<String, JSONObject>();
    final List<JSONObject> members = new ArrayList<JSONObject>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, String> salts = new HashMap<String, String>();
    final Cart cart = new Cart();
    final Orders orders = new Orders();
    final Comments comments = new Comments();
    final AfterSale afterSale = new AfterSale();
    final Friends friends = new Friends();
    final Stores stores = new Stores();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    int nextId = 1000;

    public ShopServer(JSONObject seed) {
        this.seed = seed;
        for (Object m : seed.optJSONArray("members") == null ? new JSONArray() : seed.getJSONArray("members")) {
            members.add(JSONObject.fromObject(m));
        }
        for (Object p : seed.getJSONArray("points")) {
            orders.points.add(JSONObject.fromObject(p));
        }
        images.put("avatar-default.png", solid(0xE6B48C));
        // every picture the seed names is a plain placeholder of its own colour
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("img/([\\w.-]+)").matcher(seed.toString());
        for (int i = 0; named.find(); i++) {
            images.put(named.group(1), solid(java.awt.Color.HSBtoRGB(i * 0.618f % 1, 0.45f, 0.85f)));
        }
        Auth.register(this);
        Goods.register(this);
        Cart.register(this);
        Orders.register(this);
        Comments.register(this);
        AfterSale.register(this);
        Friends.register(this);
        Messages.register(this);
        Stores.register(this);
    }

    public static ShopServer start(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(new File(seedPath).toPath()), "UTF-8");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // the seed's addresses point at this server, whatever its port
        ShopServer s = new ShopServer(JSONObject.fromObject(text.replace("{base}", "http://127.0.0.1:" + http.getAddress().getPort() + "/")));
        s.listen(http);
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("shop.port", DEFAULT_PORT);
        start(port, System.getProperty("shop.seed", "stubs/server/shop-seed.json"));
        System.out.println("[shop] listening on http://127.0.0.1:" + port + "/");
    }

    void listen(HttpServer http) {
        this.http = http;
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[shop] " + line);
    }

    public List<String> log() {
        return new ArrayList<String>(log);
    }

    public void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    synchronized void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = read(ex.getRequestBody()).trim();
        if (body.startsWith("{")) {
            r.p.putAll(JSONObject.fromObject(body));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            r.token = auth.substring(7);
            r.member = loginTokens.get(r.token);
        }
        int code = 200;
        String out = "";
        Handler h = routes.get(r.method + " " + r.path);
        String type = "application/json;charset=UTF-8";
        if ("version.xml".equals(r.path) || r.path.startsWith("page/")) {
            JSONObject v = seed.getJSONObject("version");
            String page = r.path.startsWith("page/") ? seed.getJSONObject("pages").optString(r.path.substring(5), null) : null;
            final String text = page != null ? page : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + v.getString("version")
                    + "</version><description>" + v.getString("description") + "</description><url>" + v.getString("url") + "</url></update>";
            type = page != null ? "text/html;charset=UTF-8" : "text/xml;charset=UTF-8";
            h = q -> r.path.startsWith("page/") && page == null ? (Object) 404 : text;
        }
        if (h == null && r.path.startsWith("img/")) {
            final byte[] image = images.get(r.path.substring(4));
            type = "image/png";
            h = q -> image == null ? 404 : new String(image, "ISO-8859-1");
        }
        try {
            if (h == null) {
                code = 404;
            } else {
                Object res = h.handle(r);
                if (res instanceof Integer) {
                    code = (Integer) res;
                } else if (res != null) {
                    out = res.toString();
                }
            }
        } catch (Unauthorized e) {
            code = 401;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        log(r.method + " /" + r.path + " -> " + code);
        byte[] bytes = r.path.startsWith("img/") ? out.getBytes("ISO-8859-1") : out.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
        ex.close();
    }

    /** A small solid picture of one colour: the default avatar and the seed's pictures. */
    static byte[] solid(int rgb) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    // ---------------- helpers for the handlers ----------------

    /** The member a login token was issued to; refuses the request (401) without one. */
    JSONObject user(Req r) {
        if (r.member == null) {
            throw new Unauthorized();
        }
        return r.member;
    }

    static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("status", true);
        o.put("data", data == null ? "" : data);
        return o;
    }

    static JSONObject fail(String msg) {
        JSONObject o = new JSONObject();
        o.put("status", false);
        o.put("data", false);
        o.put("msg", msg);
        return o;
    }

    JSONObject memberByPhone(String phone) {
        for (JSONObject m : members) {
            if (m.getString("cellPhone").equals(phone)) {
                return m;
            }
        }
        return null;
    }

    JSONObject memberById(int id) {
        for (JSONObject m : members) {
            if (m.getInt("id") == id) {
                return m;
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    String newToken(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /** A member's avatar address; members who uploaded none get the shop's default picture. */
    String avatarOf(JSONObject m) {
        String avatar = m.optString("avatar", "");
        return avatar.isEmpty() ? baseUrl(this) + "img/avatar-default.png" : avatar;
    }

    /** Keeps an uploaded picture and answers its address. */
    String saveImage(String name, byte[] data) {
        images.put(name, data);
        return baseUrl(this) + "img/" + name;
    }

    /** The shop's back office approves an after-sale request. */
    public void approve(int requestId) {
        for (JSONObject q : afterSale.requests) {
            if (q.getInt("id") == requestId) {
                q.put("statusTitle", AfterSale.APPROVED);
                log("after-sale " + q.getString("serialNumber") + " approved");
            }
        }
    }

    /** The shop's back office ships an order: company, number and the first trace. */
    public void ship(String orderNo, String company, String logisticsNo, String... traces) {
        for (JSONObject order : orders.orders) {
            if (order.getString("orderNo").equals(orderNo)) {
                JSONObject l = new JSONObject();
                l.put("company", company);
                l.put("logisticsNo", logisticsNo);
                JSONArray list = new JSONArray();
                for (String t : traces) {
                    JSONObject trace = new JSONObject();
                    trace.put("acceptStation", t);
                    trace.put("acceptTime", now().replace('T', ' '));
                    list.add(trace);
                }
                l.put("traces", list);
                order.put("logistics", l);
                order.put("status", Orders.SHIPPED);
                order.put("postTime", now());
                log("order " + orderNo + " shipped by " + company + " " + logisticsNo);
            }
        }
    }

    static String baseUrl(ShopServer s) {
        return "http://127.0.0.1:" + s.port() + "/";
    }

    int nextId() {
        return ++nextId;
    }
}
