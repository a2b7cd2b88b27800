/*
 * Wraps the shop server's HTTP API: every public method builds a parameter object with params,
 * goes through send via json or code, and returns the parsed reply, the status code or the raw
 * text. send chooses where parameters go by method, into the query string for GET and DELETE and
 * into a JSON body otherwise, and adds a bearer header when a token is given. json turns any
 * status of 400 or more, or a body not starting with a brace, into null, so callers see server
 * failures as null while I/O errors still propagate as exceptions. The class has no fields, so
 * every call stands alone.
 */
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
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商城服务器的接口。服务器地址取系统属性 mefans.server，默认是本机
 */
public class APP_url {
    /**
     * System property name, read again on every request by server(), so a change to the property
     * takes effect on the next call.
     */
    public static final String SERVER_KEY = "mefans.server";
    /**
     * Used only when the property is unset.
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

    public APP_url() {
    }

    public static String server() {
        // Always ends with a slash so relative paths such as "member/login" join cleanly:
        // "host:port" becomes "host:port/", while a value already ending in a slash is kept.
        String server = System.getProperty(SERVER_KEY, DEFAULT_SERVER);
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * 按键值对拼参数
     */
    static JSONObject params(Object... keyValues) {
        JSONObject p = new JSONObject();
        // Pairs arguments as key then value; an odd final key is dropped because the loop needs
        // i+1 in range, and null values become empty strings, e.g. params("a", null, "b") gives
        // {"a":""}.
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
        // GET and DELETE carry parameters in the query string; every other method sends them as a
        // JSON body.
        boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
        // A null or empty parameter set adds no question mark at all.
        if (inQuery && p != null && !p.isEmpty()) {
            String sep = "?";
            // Keys follow the JSONObject's own iteration order; the first is joined with ? and the
            // rest with &. Keys and values are URL-encoded as UTF-8, so a space becomes +, and
            // getString gives numbers and booleans as text.
            for (Iterator<?> it = p.keys(); it.hasNext(); ) {
                String k = (String) it.next();
                url.append(sep).append(URLEncoder.encode(k, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getString(k), "UTF-8"));
                sep = "&";
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Times are in milliseconds: 10 s to connect and 20 s to read, and expiry reaches the
        // caller as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod(method);
        // A null or empty token sends no Authorization header, as for the token request itself.
        if (token != null && token.length() > 0) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        // The body must be written before getResponseCode, which ends the request; null parameters
        // send an empty JSON object.
        if (!inQuery) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write((p == null ? "{}" : p.toString()).getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        // Statuses below 400 are read from the normal stream, others from the error stream, which
        // may be null, in which case the body stays empty.
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        String body = "";
        if (in != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            body = buf.toString("UTF-8");
        }
        conn.disconnect();
        // An Integer status and a String body in a two-element array; json, code and getAttribute
        // unpack it by position.
        return new Object[]{code, body};
    }

    /**
     * 请求并解析 JSON；请求失败（如未登录）时返回 null
     */
    JSONObject json(String method, String path, String token, JSONObject p) throws ParseException, IOException {
        Object[] r = send(method, path, token, p);
        String body = ((String) r[1]).trim();
        // Either check returns null: a 200 reply whose body is "true", an array or an HTML page is
        // refused just as a 4xx or 5xx reply is.
        if ((Integer) r[0] >= HttpURLConnection.HTTP_BAD_REQUEST || !body.startsWith("{")) {
            return null;
        }
        return JSONObject.fromObject(body);
    }

    /**
     * 只要状态码的请求
     */
    int code(String method, String path, String token, JSONObject p) throws ParseException, IOException {
        // The body is read and thrown away; callers compare the status with the one they expect,
        // such as 200 or 204.
        return (Integer) send(method, path, token, p)[0];
    }

    // ---------------- 令牌、注册、登录 ----------------

    public JSONObject token(String clientId, String clientSecret, String dataNow) throws ParseException, IOException {
        // Sends a null token so no Authorization header is added; the three values go in the JSON
        // body.
        return json("POST", "oauth/token", null, params("client_id", clientId, "client_secret", clientSecret, "timestamp", dataNow));
    }

    public JSONObject queryByPhone(String token, String cellphone) throws ParseException, IOException {
        // signtab reads this reply's data field as a boolean, true when the phone is registered.
        return json("GET", "member/exists", token, params("cellphone", cellphone));
    }

    public JSONObject getSMS(String token, String cellPhone) throws ParseException, IOException {
        return json("POST", "sms", token, params("cellphone", cellPhone));
    }

    /**
     * 校验短信验证码；status 与 data 都表示验证码是否正确，正确时带 salt（重置密码用）
     */
    public JSONObject verifySMS(String token, String cellphone, String code) throws ParseException, IOException {
        // signtab sends the phone and code as entered and reads data and salt from the reply.
        return json("POST", "sms/verify", token, params("cellphone", cellphone, "code", code));
    }

    public JSONObject signup_tellphone(String token, String cellPhone, String imei, String password, String confirm,
                                       String remId, String reComId) throws ParseException, IOException {
        // All seven values go in one JSON body; order of the pairs does not matter to the result.
        return json("POST", "member", token, params("cellphone", cellPhone, "imei", imei, "password", password,
                "confirm", confirm, "remId", remId, "reComId", reComId));
    }

    /**
     * 手机号和密码登录；成功时 data 是会员信息和登录令牌 access_token
     */
    public JSONObject login(String token, String cellphone, String password) throws ParseException, IOException {
        // signtab.loginAsyn reads status, msg and data from this reply.
        return json("POST", "member/login", token, params("cellphone", cellphone, "password", password));
    }

    /**
     * 登录会员的当前信息，与登录时 data 里的会员信息相同（不带令牌）
     */
    public JSONObject getMember(String token) throws ParseException, IOException {
        // With null parameters the GET carries no query string, only the token.
        return json("GET", "member", token, null);
    }

    /**
     * 把 QQ（0）或微信（2）账号绑定到手机号，成功返回 200
     */
    public int putLoginBind(String token, String cellphone, int thirdParty, String thirdAccount) throws ParseException, IOException {
        // Uses code(), so the caller checks the returned status itself; thirdParty is sent as a
        // JSON number.
        return code("PUT", "member/bind", token, params("cellphone", cellphone, "thirdParty", thirdParty, "thirdAccount", thirdAccount));
    }

    public JSONObject resetPwdThree(String token, String password, String confirm, String salt, String cellPhone)
            throws ParseException, IOException {
        // salt is the value verifySMS returned, passed on by signtab to the reset screen.
        return json("PUT", "member/password/reset", token, params("password", password, "confirm", confirm, "salt", salt,
                "cellphone", cellPhone));
    }

    // ---------------- 商品 ----------------

    public JSONObject getAD(String token, int position) throws ParseException, IOException {
        // The int position travels in the query string as its decimal text.
        return json("GET", "ad", token, params("position", position));
    }

    public JSONObject getDailygoods(String token, String page, String pageSize) throws ParseException, IOException {
        return json("GET", "goods/daily", token, params("page", page, "pageSize", pageSize));
    }

    public JSONObject getGoodsSpec(String token, int goodsId) throws ParseException, IOException {
        return json("GET", "goods/spec", token, params("goodsId", goodsId));
    }

    /**
     * 由商品 id 和每组选中的规格 id 取商品编码、价格、库存；没有规格时 specValueIds 为 null
     */
    public JSONObject getGoodsCode(String token, String goodsId, ArrayList<Integer> specValueIds) throws ParseException, IOException {
        StringBuilder ids = new StringBuilder();
        if (specValueIds != null) {
            for (Integer id : specValueIds) {
                // Joins the ids with commas, e.g. [3, 7, 12] gives "3,7,12"; a null or empty list
                // sends an empty specValueIds value.
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
        }
        return json("GET", "goods/code", token, params("goodsId", goodsId, "specValueIds", ids.toString()));
    }

    /**
     * 商品类型或商品的属性，返回原文
     */
    public String getAttribute(String token, int id) throws ParseException, IOException {
        // Skips json() so a body that is not an object, such as an array, still comes back; any
        // status other than 200, including other 2xx codes, gives null.
        Object[] r = send("GET", "goods/attribute", token, params("id", id));
        return (Integer) r[0] == HttpURLConnection.HTTP_OK ? (String) r[1] : null;
    }

    public JSONObject getGoodsPicture(String token, int goodsId, int kind) throws ParseException, IOException {
        return json("GET", "goods/picture", token, params("goodsId", goodsId, "kind", kind));
    }

    public JSONObject getBrand(String token) throws ParseException, IOException {
        return json("GET", "brand", token, null);
    }

    public JSONObject getGoodsType(String token) throws ParseException, IOException {
        return json("GET", "goods/type", token, null);
    }

    /**
     * 按关键字和筛选条件搜索商品；类型、品牌为 "0" 或空时不限，attrIds 以逗号分隔
     */
    public JSONObject searchGoods(String token, String keyword, String typeId, String brandId, String attrIds,
                                  String startPrice, String endPrice, String page, String pageSize) throws ParseException, IOException {
        // Nine query parameters; any null argument is sent as an empty value through params.
        return json("GET", "goods/search", token, params("keyword", keyword, "typeId", typeId, "brandId", brandId,
                "attrIds", attrIds, "startPrice", startPrice, "endPrice", endPrice, "page", page, "pageSize", pageSize));
    }

    // ---------------- 购物车 ----------------

    /**
     * 加入购物车；parentId 不为空时把赠品加到该购物车行
     */
    public JSONObject shopCarByPost(String token, String parentId, String goodsId, String quantity, String goodsCode,
                                    String remark) throws ParseException, IOException {
        // Null arguments go in the body as empty strings.
        return json("POST", "cart", token, params("parentId", parentId, "goodsId", goodsId, "quantity", quantity,
                "goodsCode", goodsCode, "remark", remark));
    }

    /**
     * 购物车；flag 为 true 时只取选中的行，为 null 时取全部
     */
    public JSONObject getShopcar(String token, Boolean flag) throws ParseException, IOException {
        // The Boolean is sent as text, so true becomes "true"; null becomes an empty value.
        return json("GET", "cart", token, params("flag", flag == null ? "" : flag.toString()));
    }

    /**
     * 切换一行的选中状态
     */
    public JSONObject shopCarByput(String token, int id) throws ParseException, IOException {
        // Three overloads share this name and are told apart by argument types: an int id toggles
        // one row, a Boolean selects all, and the four-argument form rates an order.
        return json("PUT", "cart/select", token, params("id", id));
    }

    /**
     * 全选或全不选
     */
    public JSONObject shopCarByput(String token, Boolean checkAll) throws ParseException, IOException {
        // A null checkAll is sent as an empty value.
        return json("PUT", "cart/select/all", token, params("checkAll", checkAll));
    }

    /**
     * 设置一行参加的活动，0 为不参与活动
     */
    public JSONObject shopCarByputOne(String token, int id, int promotionId) throws ParseException, IOException {
        return json("PUT", "cart/promotion", token, params("id", id, "promotionId", promotionId));
    }

    public JSONObject shopCarByputTwo(String token, int id, int quantity) throws ParseException, IOException {
        return json("PUT", "cart/quantity", token, params("id", id, "quantity", quantity));
    }

    public JSONObject deleteShopCar(String token, int id) throws ParseException, IOException {
        // With an id only that row is removed; the overload without an id uses the same path with
        // no query at all.
        return json("DELETE", "cart", token, params("id", id));
    }

    /**
     * 清空购物车
     */
    public JSONObject deleteShopCar(String token) throws ParseException, IOException {
        return json("DELETE", "cart", token, null);
    }

    public JSONObject getPromotionGoods(String token, int goodsId) throws ParseException, IOException {
        return json("GET", "promotion/goods", token, params("goodsId", goodsId));
    }

    public JSONObject getPromotionGift(String token, int promotionId, String page, String pageSize) throws ParseException, IOException {
        return json("GET", "promotion/gift", token, params("promotionId", promotionId, "page", page, "pageSize", pageSize));
    }

    /**
     * 给购物车行使用优惠码，data 是服务器的提示
     */
    public JSONObject getUsercoupon(String token, int id, String code) throws ParseException, IOException {
        return json("PUT", "cart/coupon", token, params("id", id, "code", code));
    }

    /**
     * 立即购买：暂存要买的商品，随后提交订单
     */
    public JSONObject postBuynow(String token, String parentId, String goodsId, String quantity, String goodsCode,
                                 String remark) throws ParseException, IOException {
        return json("POST", "buynow", token, params("goodsId", goodsId, "quantity", quantity, "goodsCode", goodsCode));
    }

    // ---------------- 收货地址 ----------------

    public JSONObject getMemberAddress(String token) throws ParseException, IOException {
        return json("GET", "address", token, null);
    }

    public JSONObject postAddress(String token, String proC, String cityC, String areaC, String townC, String streetC,
                                  String detail, String name, String cellPhone, String tellPhone, String zipCode,
                                  String isDefault) throws ParseException, IOException {
        return json("POST", "address", token, params("province", proC, "city", cityC, "county", areaC, "town", townC,
                "street", streetC, "address", detail, "receiver", name, "cellPhone", cellPhone, "tellPhone", tellPhone,
                "zipCode", zipCode, "isDefault", isDefault));
    }

    public JSONObject putAddress(String token, String addressId, String proC, String cityC, String areaC, String townC,
                                 String streetC, String detail, String name, String cellPhone, String tellPhone,
                                 String zipCode, String isDefault) throws ParseException, IOException {
        return json("PUT", "address", token, params("id", addressId, "province", proC, "city", cityC, "county", areaC,
                "town", townC, "street", streetC, "address", detail, "receiver", name, "cellPhone", cellPhone,
                "tellPhone", tellPhone, "zipCode", zipCode, "isDefault", isDefault));
    }

    public JSONObject deleteAddress(String token, String addressId) throws ParseException, IOException {
        return json("DELETE", "address", token, params("id", addressId));
    }

    // ---------------- 下单、支付 ----------------

    /**
     * 运费，按省份代码
     */
    public JSONObject getOrderMoney(String token, String provinceCode) throws ParseException, IOException {
        // provinceCode is sent under the key province.
        return json("GET", "order/freight", token, params("province", provinceCode));
    }

    public JSONObject getOrderReciverWay(String token) throws ParseException, IOException {
        return json("GET", "order/receiveway", token, null);
    }

    /**
     * 城市里的自提点
     */
    public JSONObject getSince(String token, String cityCode) throws ParseException, IOException {
        return json("GET", "since", token, params("cityCode", cityCode));
    }

    public JSONObject getSinceArea(String token, int addressId) throws ParseException, IOException {
        return json("GET", "since/area", token, params("addressId", addressId));
    }

    /**
     * 觅豆抵扣规则：ruleValue 是一个觅豆抵扣的金额
     */
    public JSONObject getDeductiblepoint(String token) throws ParseException, IOException {
        return json("GET", "point/rule", token, null);
    }

    /**
     * 本单可用的觅豆
     */
    public JSONObject postUseablepoint(String token) throws ParseException, IOException {
        // Sent as a GET with no parameters.
        return json("GET", "point/usable", token, null);
    }

    /**
     * 觅豆明细：inOut 0 收入，1 支出
     */
    public JSONObject getPoint(String token, int inOut, String page, String pageSize) throws ParseException, IOException {
        // inOut is sent as its number, 0 or 1.
        return json("GET", "point", token, params("inOut", inOut, "page", page, "pageSize", pageSize));
    }

    /**
     * 提交订单：商品取自立即购买暂存的商品，否则取购物车里选中的行
     */
    public JSONObject postOrder(String token, String province, String city, String county, String town, String street,
                                String address, String receiver, String zipCode, String phone, String amount,
                                String points, String receiveWay, String selfServiceId, String payAccount,
                                String payTime, String status, String userRemark) throws ParseException, IOException {
        // All 17 order fields go in the JSON body under keys equal to the parameter names; null
        // fields are sent as empty strings.
        return json("POST", "order", token, params("province", province, "city", city, "county", county, "town", town,
                "street", street, "address", address, "receiver", receiver, "zipCode", zipCode, "phone", phone,
                "amount", amount, "points", points, "receiveWay", receiveWay, "selfServiceId", selfServiceId,
                "payAccount", payAccount, "payTime", payTime, "status", status, "userRemark", userRemark));
    }

    /**
     * 支付完成后告诉服务器订单已付款
     */
    public JSONObject payOrder(String token, String orderNo) throws ParseException, IOException {
        // The order number, not the numeric id, identifies the order here.
        return json("PUT", "order/pay", token, params("orderNo", orderNo));
    }

    // ---------------- 订单、物流 ----------------

    /**
     * 订单列表；statusFilter "0" 待付款、"1" 待发货、"2" 待收货、"3" 待评价，空为全部
     */
    public JSONObject getOrder(String token, String statusFilter, String x, String y, String page, String pageSize)
            throws ParseException, IOException {
        // Shares the order path with the id overload below; only the query keys differ, status and
        // paging here against id there.
        return json("GET", "order", token, params("status", statusFilter, "page", page, "pageSize", pageSize));
    }

    /**
     * 一个订单和它的子订单
     */
    public JSONObject getOrder(String token, int orderId) throws ParseException, IOException {
        return json("GET", "order", token, params("id", orderId));
    }

    public JSONObject getOrderByNo(String token, String orderNo) throws ParseException, IOException {
        // Looks an order up by its number where the other order calls take the numeric id.
        return json("GET", "order/no", token, params("orderNo", orderNo));
    }

    /**
     * 取消订单
     */
    public JSONObject orderByput(String token, int orderId) throws ParseException, IOException {
        return json("PUT", "order/cancel", token, params("id", orderId));
    }

    public JSONObject deleteOrder(String token, int orderId) throws ParseException, IOException {
        return json("DELETE", "order", token, params("id", orderId));
    }

    /**
     * 改订单状态；3 为确认收货
     */
    public JSONObject putOrderStatus(String token, String orderNo, int status) throws ParseException, IOException {
        // status is sent as a JSON number.
        return json("PUT", "order/status", token, params("orderNo", orderNo, "status", status));
    }

    public JSONObject getLogistics(String token, String orderNo) throws ParseException, IOException {
        return json("GET", "logistics", token, params("orderNo", orderNo));
    }

    // ---------------- 评价 ----------------

    /**
     * 给订单评分：服务和物流的星级，成功返回 204
     */
    public int shopCarByput(String token, String orderId, int service, int logistics) throws ParseException, IOException {
        // Takes the order id as a String while other order calls take an int; the star counts go
        // as numbers and the caller checks the returned status.
        return code("PUT", "order/rate", token, params("id", orderId, "service", service, "logistics", logistics));
    }

    /**
     * 评价子订单的商品；images 是 Base64 图片，可为 null
     */
    public JSONObject commentByPost(String token, String subOrderId, String mark, String content, String[] images)
            throws ParseException, IOException {
        JSONObject p = params("subOrderId", subOrderId, "mark", mark, "content", content);
        // Put after params so images go as a JSON array rather than text; null becomes an empty
        // array.
        p.put("images", images == null ? new String[0] : images);
        return json("POST", "comment", token, p);
    }

    public JSONObject getComment(String token, int subOrderId) throws ParseException, IOException {
        return json("GET", "comment/mine", token, params("subOrderId", subOrderId));
    }

    /**
     * 追加评价
     */
    public JSONObject commentAddByput(String token, int commentId, String desc) throws ParseException, IOException {
        // commentId is the comment's own id, not the sub-order id used when posting.
        return json("PUT", "comment", token, params("id", commentId, "desc", desc));
    }

    /**
     * 商品各类评价的数量
     */
    public JSONObject getComments(String token, int goodsId) throws ParseException, IOException {
        return json("GET", "comment/count", token, params("goodsId", goodsId));
    }

    /**
     * 商品的评价；category 空为全部，1 好评，2 中评，3 差评，4 有图
     */
    public JSONObject getComments(String token, int goodsId, String category, String page, String pageSize)
            throws ParseException, IOException {
        // A null category is sent as an empty value, which the javadoc above reads as all.
        return json("GET", "comment", token, params("goodsId", goodsId, "category", category, "page", page, "pageSize", pageSize));
    }

    // ---------------- 售后 ----------------

    /**
     * 售后原因；0 退货，1 退款，2 换货
     */
    public JSONObject getCategory(String token, int category) throws ParseException, IOException {
        return json("GET", "custom/reason", token, params("category", category));
    }

    public JSONObject postCustom(String token, String subOrderId, String category, String quantity, String returnWay,
                                 String reason, String desc, String[] images) throws ParseException, IOException {
        JSONObject p = params("subOrderId", subOrderId, "category", category, "quantity", quantity, "returnWay", returnWay,
                "reason", reason, "desc", desc);
        // Added separately, as in commentByPost, so images form a JSON array and null becomes an
        // empty one.
        p.put("images", images == null ? new String[0] : images);
        return json("POST", "custom", token, p);
    }

    public JSONObject getCustomService(String token, String page, String pageSize) throws ParseException, IOException {
        return json("GET", "custom", token, params("page", page, "pageSize", pageSize));
    }

    /**
     * 取消售后申请
     */
    public JSONObject putCustomService(String token, int id) throws ParseException, IOException {
        // Three overloads share this name and are told apart by argument types: (id) cancels, (id,
        // eval) rates and returns the status, and (id, company, number) sends the return
        // logistics.
        return json("PUT", "custom/cancel", token, params("id", id));
    }

    /**
     * 评价售后服务，成功返回 204
     */
    public int putCustomService(String token, int id, int eval) throws ParseException, IOException {
        return code("PUT", "custom/rate", token, params("id", id, "eval", eval));
    }

    /**
     * 填写退货物流
     */
    public JSONObject putCustomService(String token, int id, String logisticsCompany, String logisticsNo)
            throws ParseException, IOException {
        // logisticsCompany is sent under the key company.
        return json("PUT", "custom/logistics", token, params("id", id, "company", logisticsCompany, "logisticsNo", logisticsNo));
    }

    /**
     * 确认售后完成
     */
    public JSONObject putCustomServiceEnd(String token, int id) throws ParseException, IOException {
        return json("PUT", "custom/end", token, params("id", id));
    }

    // ---------------- 消息 ----------------

    /**
     * 消息：0 通知，1 觅粉活动，2 物流助手，3 我的分享，4 降价提醒，5 客服助手
     */
    public JSONObject getMessage(String token, int type) throws ParseException, IOException {
        // type travels in the query string as its number.
        return json("GET", "message", token, params("type", type));
    }

    // ---------------- 好友、朋友圈 ----------------

    public JSONObject getFriend(String token) throws ParseException, IOException {
        return json("GET", "friend", token, null);
    }

    public JSONObject deleteFriend(String token, int friendId) throws ParseException, IOException {
        return json("DELETE", "friend", token, params("id", friendId));
    }

    /**
     * 收到的好友申请
     */
    public JSONObject getFriendApply(String token, Boolean read) throws ParseException, IOException {
        // A null read is sent as an empty value.
        return json("GET", "friend/apply", token, params("read", read));
    }

    /**
     * 同意或拒绝好友申请
     */
    public JSONObject postFriendApply(String token, int applyId, Boolean agree) throws ParseException, IOException {
        // Sent as a PUT; agree goes in the JSON body as a boolean.
        return json("PUT", "friend/apply", token, params("id", applyId, "agree", agree));
    }

    public JSONObject FriendApplyByPost(String token, String friendId, String comment) throws ParseException, IOException {
        return json("POST", "friend/apply", token, params("friendId", friendId, "comment", comment));
    }

    /**
     * 通讯录里哪些手机号是会员
     */
    public JSONObject getPhonelist(String token, ArrayList<String> phones) throws ParseException, IOException {
        JSONObject p = new JSONObject();
        // Built directly rather than through params so the list goes as a JSON array; null becomes
        // an empty array.
        p.put("phones", phones == null ? new ArrayList<String>() : phones);
        return json("POST", "member/phones", token, p);
    }

    /**
     * 按手机号或昵称找会员
     */
    public JSONObject getSearch(String token, String keyword, String page, String pageSize) throws ParseException, IOException {
        return json("GET", "member/search", token, params("keyword", keyword, "page", page, "pageSize", pageSize));
    }

    /**
     * 朋友圈：自己和好友的动态
     */
    public JSONObject getTopic(String token, String date, String page, String pageSize) throws ParseException, IOException {
        // Differs from the memberId overload below only in the type of its second argument, a
        // String date against an int id.
        return json("GET", "topic", token, params("date", date, "page", page, "pageSize", pageSize));
    }

    /**
     * 一个会员的动态
     */
    public JSONObject getTopic(String token, int memberId, String page, String pageSize) throws ParseException, IOException {
        return json("GET", "topic", token, params("memberId", memberId, "page", page, "pageSize", pageSize));
    }

    /**
     * 发表动态，images 是 Base64 图片
     */
    public JSONObject postTopic(String token, String content, String[] images) throws ParseException, IOException {
        JSONObject p = params("content", content);
        // Null images become an empty array, so the body always carries the images key.
        p.put("images", images == null ? new String[0] : images);
        return json("POST", "topic", token, p);
    }

    /**
     * 回复动态
     */
    public JSONObject postTopic(String token, String topicId, String content) throws ParseException, IOException {
        // A bare null third argument is ambiguous between this and the images overload, so callers
        // cast it to pick one.
        return json("POST", "topic/reply", token, params("topicId", topicId, "content", content));
    }

    /**
     * 点赞；已经点过赞时返回 null
     */
    public JSONObject postTopic(String token, int topicId, boolean like) throws ParseException, IOException {
        // like is sent as a JSON boolean.
        return json("POST", "topic/like", token, params("topicId", topicId, "like", like));
    }

    public JSONObject deleteTopic(String token, int topicId) throws ParseException, IOException {
        return json("DELETE", "topic", token, params("id", topicId));
    }

    // ---------------- 会员信息、账户安全 ----------------

    /**
     * 修改会员信息（昵称等），成功返回 204；其余资料项 otherFields 不发送
     */
    public int putMemberInfo(String token, String nickName, String... otherFields) throws ParseException, IOException {
        return code("PUT", "member/info", token, params("nickName", nickName));
    }

    /**
     * 上传头像（Base64）
     */
    public JSONObject putMemberInfoByAvatar(String token, String avatar) throws ParseException, IOException {
        return json("PUT", "member/avatar", token, params("avatar", avatar));
    }

    /**
     * 修改密码，成功返回 204
     */
    public int modifypwd(String token, String oldPass, String newPass, String confirm) throws ParseException, IOException {
        // Uses code(), so the caller compares the returned status with the expected one.
        return code("PUT", "member/password", token, params("oldPass", oldPass, "newPass", newPass, "confirm", confirm));
    }

    // ---------------- 店铺、预约试衣 ----------------

    /**
     * 店铺：地址、电话、图片、坐标
     */
    public JSONObject getCompany(String token) throws ParseException, IOException {
        return json("GET", "company", token, null);
    }

    public JSONObject getCompanyGoods(String token, int companyId) throws ParseException, IOException {
        return json("GET", "company/goods", token, params("companyId", companyId));
    }

    /**
     * 预约到店试衣
     */
    public JSONObject getBespeak(String token, String goodsId, String goodsCode, String cellPhone, String fittingTime,
                                 String storeId) throws ParseException, IOException {
        // Sends a POST; the one-argument overload GETs the member's bookings instead.
        return json("POST", "bespeak", token, params("goodsId", goodsId, "goodsCode", goodsCode, "cellPhone", cellPhone,
                "fittingTime", fittingTime, "storeId", storeId));
    }

    /**
     * 我的预约
     */
    public JSONObject getBespeak(String token) throws ParseException, IOException {
        return json("GET", "bespeak", token, null);
    }

    /**
     * 取消预约
     */
    public JSONObject deleteBespeak(String token, int bespeakId) throws ParseException, IOException {
        // bespeakId travels in the query string, as for all DELETE calls.
        return json("DELETE", "bespeak", token, params("id", bespeakId));
    }
}
