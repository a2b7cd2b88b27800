/*
 * Keeps after-sale requests in memory and serves the member routes over them. A request is made on
 * a sub-order of a finished order and starts as waiting. In these routes its status title changes
 * through move(), which allows a change only from listed states: waiting or approved to cancelled,
 * approved to sent once shipping details arrive, and approved or sent to done. request() limits
 * every lookup to the calling member, and a rating is stored beside the status without changing
 * it.
 */
package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in server: after-sale requests (return 0701, refund 0702, exchange 0703) on received
 * sub-orders; they wait for review, which is the shop's back office (approve(...)), then take the
 * return shipment, a service rating and the end.
 */
class AfterSale {
    static final String WAITING = "待审核", APPROVED = "审核通过", CANCELLED = "已取消", SENT = "已寄回", DONE = "已完成";
    /**
     * Kept in creation order; the listing route walks it backwards to show the newest first.
     */
    final List<JSONObject> requests = new ArrayList<JSONObject>();

    static void register(final ShopServer s) {
        final AfterSale a = s.afterSale;
        s.route("GET", "custom/reason", r -> {
            s.user(r);
            JSONObject reasons = s.seed.getJSONObject("reasons");
            // Reasons are looked up with the category parameter as a string key; an unknown
            // category gives an empty list instead of an error.
            return ShopServer.ok(reasons.has(r.s("category")) ? reasons.getJSONArray(r.s("category")) : new JSONArray());
        });
        s.route("POST", "custom", r -> {
            JSONObject member = s.user(r);
            Object[] found = s.orders.subOrder(member, r.i("subOrderId"));
            JSONObject order = (JSONObject) found[0], sub = (JSONObject) found[1];
            // isAfter stays true even after a cancel, so each sub-order gets at most one request.
            if (!Orders.DONE.equals(order.getString("status")) || sub.getBoolean("isAfter") || r.i("category") > 2) {
                return ShopServer.fail("不能申请售后");
            }
            JSONObject q = new JSONObject();
            q.put("id", s.nextId());
            q.put("serialNumber", "SH" + System.currentTimeMillis() + q.getInt("id"));
            q.put("memberId", member.getInt("id"));
            q.put("orderId", order.getInt("id"));
            q.put("subOrderId", sub.getInt("id"));
            q.put("goodsId", sub.getInt("goodsId"));
            // Category 0, 1 or 2 maps to code 0701, 0702 or 0703; for example, category 1 gives
            // "070" + 2 = 0702, a refund.
            q.put("categoryCode", "070" + (r.i("category") + 1));
            q.put("reason", r.s("reason"));
            q.put("desc", r.s("desc"));
            q.put("statusTitle", WAITING);
            q.put("createTime", ShopServer.now());
            JSONArray images = new JSONArray();
            JSONArray sent = r.p.optJSONArray("images");
            // Empty entries are skipped but keep their index in the file name, so images ["", x]
            // on request 7 save only custom-7-1.png.
            for (int i = 0; sent != null && i < sent.size(); i++) {
                if (!sent.getString(i).isEmpty()) {
                    images.add(s.saveImage("custom-" + q.getInt("id") + "-" + i + ".png", Base64.getMimeDecoder().decode(sent.getString(i))));
                }
            }
            q.put("images", images);
            a.requests.add(q);
            sub.put("isAfter", true);
            s.log("after-sale " + q.getString("serialNumber") + " " + q.getString("categoryCode") + " on sub-order " + sub.getInt("id"));
            return ShopServer.ok(q.getInt("id"));
        });
        s.route("GET", "custom", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = a.requests.size() - 1; i >= 0; i--) {
                JSONObject q = a.requests.get(i);
                if (q.getInt("memberId") == s.user(r).getInt("id")) {
                    // A copy, so the subOrder added for display does not go into the stored
                    // request.
                    JSONObject row = JSONObject.fromObject(q);
                    JSONObject goods = Goods.brief(Goods.goods(s, q.getInt("goodsId")));
                    goods.put("salePrice", "" + goods.get("salePrice"));
                    JSONObject sub = new JSONObject();
                    sub.put("goods", goods);
                    row.put("subOrder", sub);
                    rows.add(row);
                }
            }
            // Without pageSize, Orders.all(r) stands in for the request's paging parameters.
            return ShopServer.ok(Goods.page(rows, r.s("pageSize").isEmpty() ? Orders.all(r) : r));
        });
        s.route("PUT", "custom/cancel", r -> a.move(s.user(r), r.i("id"), CANCELLED, WAITING, APPROVED));
        s.route("PUT", "custom/logistics", r -> {
            // The request is looked up first, so an unknown id throws before the missing-field
            // check can answer.
            JSONObject q = a.request(s.user(r), r.i("id"));
            if (r.s("company").isEmpty() || r.s("logisticsNo").isEmpty()) {
                return ShopServer.fail("请填写物流信息");
            }
            JSONObject res = a.move(s.user(r), r.i("id"), SENT, APPROVED);
            // Shipping details are saved only when the request was approved and has just moved to
            // sent.
            if (res.getBoolean("status")) {
                q.put("company", r.s("company"));
                q.put("logisticsNo", r.s("logisticsNo"));
            }
            return res;
        });
        s.route("PUT", "custom/rate", r -> {
            JSONObject q = a.request(s.user(r), r.i("id"));
            String st = q.getString("statusTitle");
            // A rating needs an eval of at least 1 and a request past review; this route answers
            // with bare status codes, not the ok/fail wrapper.
            if (r.i("eval") < 1 || !(APPROVED.equals(st) || SENT.equals(st) || DONE.equals(st))) {
                return 400;
            }
            q.put("eval", r.i("eval"));
            return 204;
        });
        s.route("PUT", "custom/end", r -> a.move(s.user(r), r.i("id"), DONE, APPROVED, SENT));
    }

    JSONObject request(JSONObject member, int id) {
        for (JSONObject q : requests) {
            if (q.getInt("id") == id && q.getInt("memberId") == member.getInt("id")) {
                return q;
            }
        }
        // Another member's request throws just as a missing id does.
        throw new IllegalArgumentException("no after-sale request " + id);
    }

    /** Moves a request to a new state when it is in one of the given states. */
    JSONObject move(JSONObject member, int id, String to, String... from) {
        // The first listed state that matches the current title wins; for example, ending a sent
        // request sets it to done, while ending a cancelled one fails with a message naming the
        // target title.
        JSONObject q = request(member, id);
        for (String f : from) {
            if (f.equals(q.getString("statusTitle"))) {
                q.put("statusTitle", to);
                return ShopServer.ok(true);
            }
        }
        return ShopServer.fail("当前状态不能" + to);
    }
}
