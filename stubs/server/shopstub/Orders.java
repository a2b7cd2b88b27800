package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in server: delivery addresses, freight, receiving ways, self-pick points, points, orders
 * (placed from the selected cart rows or the staged buy-now), payment marking and logistics.
 * Shipping is the shop's back office: ship(...) is that back office's call.
 */
class Orders {
    static final String UNPAID = "040201", PAID = "040202", SHIPPED = "040203", DONE = "040204", CLOSED = "040205";

    final List<JSONObject> addresses = new ArrayList<JSONObject>();
    final List<JSONObject> orders = new ArrayList<JSONObject>();
    /** point records: memberId, title, createTime, points, inOut (0 income, 1 spending) */
    final List<JSONObject> points = new ArrayList<JSONObject>();

    static void register(final ShopServer s) {
        final Orders o = s.orders;
        s.route("GET", "address", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : o.addressesOf(s.user(r))) {
                out.add(o.showAddress(s, a));
            }
            return ShopServer.ok(out);
        });
        s.route("POST", "address", r -> {
            JSONObject a = new JSONObject();
            a.put("id", s.nextId());
            a.put("memberId", s.user(r).getInt("id"));
            o.addresses.add(a);
            return o.saveAddress(s, r, a);
        });
        s.route("PUT", "address", r -> o.saveAddress(s, r, o.address(s.user(r), r.i("id"))));
        s.route("DELETE", "address", r -> {
            o.addresses.remove(o.address(s.user(r), r.i("id")));
            return ShopServer.ok(true);
        });
        s.route("GET", "order/freight", r -> {
            s.user(r);
            JSONObject freight = s.seed.getJSONObject("freight");
            return ShopServer.ok(freight.has(r.s("province")) ? freight.getInt(r.s("province")) : 0);
        });
        s.route("GET", "order/receiveway", r -> ShopServer.ok(s.seed.getJSONArray("receiveWays")));
        s.route("GET", "since", r -> {
            JSONArray out = new JSONArray();
            for (Object p : s.seed.getJSONArray("selfPick")) {
                if (((JSONObject) p).getString("cityCode").equals(r.s("cityCode"))) {
                    out.add(p);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "since/area", r -> {
            JSONObject a = o.address(s.user(r), r.i("addressId"));
            JSONArray out = new JSONArray();
            for (String k : new String[]{"province", "city"}) {
                JSONObject code = new JSONObject();
                code.put("code", a.getString(k));
                out.add(code);
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "point/usable", r -> ShopServer.ok(s.user(r).getInt("point")));
        s.route("GET", "point/rule", r -> ShopServer.ok(s.seed.getJSONObject("pointRule")));
        s.route("GET", "point", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject p : o.points) {
                if (p.getInt("memberId") == s.user(r).getInt("id") && p.getInt("inOut") == r.i("inOut")) {
                    rows.add(p);
                }
            }
            return ShopServer.ok(Goods.page(rows, r.p.optString("pageSize").isEmpty() ? all(r) : r));
        });
        s.route("POST", "order", r -> o.place(s, r));
        s.route("PUT", "order/pay", r -> {
            JSONObject order = o.byNo(s.user(r), r.s("orderNo"));
            if (!UNPAID.equals(order.getString("status"))) {
                return ShopServer.fail("订单不是待付款");
            }
            order.put("status", PAID);
            order.put("payTime", ShopServer.now());
            s.log("order " + order.getString("orderNo") + " paid");
            return ShopServer.ok(true);
        });
        s.route("GET", "order", r -> {
            if (!r.s("id").isEmpty()) {
                return ShopServer.ok(o.show(s, o.byId(s.user(r), r.i("id"))));
            }
            String[] filters = {UNPAID, PAID, SHIPPED, DONE};
            String f = r.s("status");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (int i = o.orders.size() - 1; i >= 0; i--) {
                JSONObject order = o.orders.get(i);
                if (order.getInt("memberId") == s.user(r).getInt("id") && !order.optBoolean("deleted")
                        && (f.isEmpty() || filters[Integer.parseInt(f)].equals(order.getString("status")))
                        && !("3".equals(f) && order.getBoolean("isEvaluation"))) {
                    rows.add(o.show(s, order));
                }
            }
            return ShopServer.ok(Goods.page(rows, r.s("pageSize").isEmpty() ? all(r) : r));
        });
        s.route("GET", "order/no", r -> ShopServer.ok(o.show(s, o.byNo(s.user(r), r.s("orderNo")))));
        s.route("PUT", "order/cancel", r -> {
            JSONObject order = o.byId(s.user(r), r.i("id"));
            if (!UNPAID.equals(order.getString("status"))) {
                return ShopServer.fail("只能取消待付款订单");
            }
            order.put("status", CLOSED);
            order.put("closeTime", ShopServer.now());
            return ShopServer.ok(true);
        });
        s.route("DELETE", "order", r -> {
            JSONObject order = o.byId(s.user(r), r.i("id"));
            String st = order.getString("status");
            if (!DONE.equals(st) && !CLOSED.equals(st)) {
                return ShopServer.fail("只能删除已完成或已取消的订单");
            }
            order.put("deleted", true);
            return ShopServer.ok(true);
        });
        s.route("PUT", "order/status", r -> {
            JSONObject order = o.byNo(s.user(r), r.s("orderNo"));
            if (r.i("status") != 3 || !SHIPPED.equals(order.getString("status"))) {
                return ShopServer.fail("订单不是待收货");
            }
            order.put("status", DONE);
            order.put("closeTime", ShopServer.now());
            o.addPoints(s.user(r), "订单" + order.getString("orderNo") + "完成赠送", (int) order.getDouble("totalSalePrice"), 0);
            s.log("order " + order.getString("orderNo") + " received");
            return ShopServer.ok(true);
        });
        s.route("GET", "logistics", r -> {
            JSONObject order = o.byNo(s.user(r), r.s("orderNo"));
            JSONObject l = order.optJSONObject("logistics");
            JSONObject d = new JSONObject();
            d.put("orderNo", order.getString("orderNo"));
            d.put("stateTitle", l == null || l.isNullObject() ? "暂无物流信息" : DONE.equals(order.getString("status")) ? "已签收" : "运输中");
            if (l != null && !l.isNullObject()) {
                d.put("company", l.getString("company"));
                d.put("logisticsNo", l.getString("logisticsNo"));
                d.put("traces", l.getJSONArray("traces"));
            } else {
                d.put("traces", new JSONArray());
            }
            return ShopServer.ok(d);
        });
    }

    static ShopServer.Req all(ShopServer.Req r) {
        ShopServer.Req all = new ShopServer.Req();
        all.p.put("pageSize", 100000);
        return all;
    }

    // ---------------- addresses ----------------

    List<JSONObject> addressesOf(JSONObject member) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : addresses) {
            if (a.getInt("memberId") == member.getInt("id")) {
                out.add(a);
            }
        }
        return out;
    }

    JSONObject address(JSONObject member, int id) {
        for (JSONObject a : addressesOf(member)) {
            if (a.getInt("id") == id) {
                return a;
            }
        }
        throw new IllegalArgumentException("no address " + id);
    }

    JSONObject saveAddress(ShopServer s, ShopServer.Req r, JSONObject a) {
        for (String k : new String[]{"province", "city", "county", "address", "receiver", "cellPhone", "tellPhone", "zipCode"}) {
            a.put(k, r.s(k));
        }
        boolean isDefault = "true".equals(r.s("isDefault")) || addressesOf(s.user(r)).size() == 1;
        if (isDefault) {
            for (JSONObject other : addressesOf(s.user(r))) {
                other.put("isDefault", false);
            }
        }
        a.put("isDefault", isDefault);
        return ShopServer.ok(a.getInt("id"));
    }

    static String regionTitle(ShopServer s, String code) {
        for (Object p : s.seed.getJSONArray("regions")) {
            JSONObject pro = (JSONObject) p;
            if (pro.getString("code").equals(code)) {
                return pro.getString("title");
            }
            for (Object c : pro.getJSONArray("cities")) {
                JSONObject city = (JSONObject) c;
                if (city.getString("code").equals(code)) {
                    return city.getString("title");
                }
                for (Object ar : city.getJSONArray("areas")) {
                    if (((JSONObject) ar).getString("code").equals(code)) {
                        return ((JSONObject) ar).getString("title");
                    }
                }
            }
        }
        return "";
    }

    JSONObject showAddress(ShopServer s, JSONObject a) {
        JSONObject out = JSONObject.fromObject(a);
        out.remove("memberId");
        out.put("provinceTitle", regionTitle(s, a.getString("province")));
        out.put("cityTitle", regionTitle(s, a.getString("city")));
        out.put("countyTitle", regionTitle(s, a.getString("county")));
        return out;
    }

    // ---------------- orders ----------------

    JSONObject byId(JSONObject member, int id) {
        for (JSONObject order : orders) {
            if (order.getInt("id") == id && order.getInt("memberId") == member.getInt("id")) {
                return order;
            }
        }
        throw new IllegalArgumentException("no order " + id);
    }

    JSONObject byNo(JSONObject member, String orderNo) {
        for (JSONObject order : orders) {
            if (order.getString("orderNo").equals(orderNo) && order.getInt("memberId") == member.getInt("id")) {
                return order;
            }
        }
        throw new IllegalArgumentException("no order " + orderNo);
    }

    /** The member's order and sub-order with this sub-order id. */
    Object[] subOrder(JSONObject member, int subOrderId) {
        for (JSONObject order : orders) {
            if (order.getInt("memberId") == member.getInt("id")) {
                for (Object sub : order.getJSONArray("subOrders")) {
                    if (((JSONObject) sub).getInt("id") == subOrderId) {
                        return new Object[]{order, sub};
                    }
                }
            }
        }
        throw new IllegalArgumentException("no sub-order " + subOrderId);
    }

    void addPoints(JSONObject member, String title, int amount, int inOut) {
        JSONObject p = new JSONObject();
        p.put("memberId", member.getInt("id"));
        p.put("title", title);
        p.put("createTime", ShopServer.now());
        p.put("points", "" + amount);
        p.put("inOut", inOut);
        points.add(p);
        member.put("point", member.getInt("point") + (inOut == 0 ? amount : -amount));
    }

    /** Places an order from the staged buy-now, or else from the member's selected cart rows. */
    JSONObject place(ShopServer s, ShopServer.Req r) {
        JSONObject member = s.user(r);
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONObject staged = s.cart.buyNow.remove(member.getInt("id"));
        boolean fromCart = staged == null;
        if (fromCart) {
            for (JSONObject row : s.cart.rows(member)) {
                if (row.getBoolean("selected")) {
                    items.add(row);
                }
            }
        } else {
            staged.put("promotionId", 0);
            staged.put("couponLog", 0);
            staged.put("gifts", new JSONArray());
            items.add(staged);
        }
        if (items.isEmpty()) {
            return ShopServer.fail("没有要结算的商品");
        }
        boolean delivery = "040601".equals(r.s("receiveWay"));
        if (delivery ? r.s("province").isEmpty() : r.i("selfServiceId") == 0) {
            return ShopServer.fail(delivery ? "请选择收货地址" : "请选择自提地点");
        }
        int usedPoints = r.i("points");
        if (usedPoints < 0 || usedPoints > member.getInt("point")) {
            return ShopServer.fail("觅豆不足");
        }
        JSONObject order = new JSONObject();
        order.put("id", s.nextId());
        order.put("orderNo", "" + System.currentTimeMillis() + order.getInt("id"));
        order.put("memberId", member.getInt("id"));
        order.put("status", UNPAID);
        order.put("createTime", ShopServer.now());
        order.put("payWayTitle", "在线支付");
        for (String k : new String[]{"province", "city", "county", "receiver", "phone", "receiveWay", "selfServiceId", "userRemark"}) {
            order.put(k, r.s(k));
        }
        order.put("address", regionTitle(s, r.s("province")) + regionTitle(s, r.s("city")) + regionTitle(s, r.s("county")) + r.s("address"));
        JSONArray subs = new JSONArray();
        double goodsTotal = 0;
        for (JSONObject item : items) {
            JSONObject g = Goods.goods(s, item.getInt("goodsId"));
            JSONObject sku = Goods.skuByCode(s, item.getString("code"));
            double unit = Cart.unitPrice(s, item);
            int quantity = item.getInt("quantity");
            sku.put("stockQuantity", sku.getInt("stockQuantity") - quantity);
            JSONObject sub = new JSONObject();
            sub.put("id", s.nextId());
            sub.put("goodsId", g.getInt("id"));
            sub.put("code", item.getString("code"));
            StringBuilder spec = new StringBuilder();
            for (Object sp : Cart.specs(s, g, item.getString("code"))) {
                spec.append(((JSONObject) sp).getString("title")).append("：").append(((JSONObject) sp).getString("valueStr")).append(" ");
            }
            sub.put("goodsSkuTitle", spec.toString().trim());
            sub.put("quantity", quantity);
            sub.put("salePrice", unit);
            sub.put("subTotal", (int) Math.round(unit * quantity));
            sub.put("isEvaluation", false);
            sub.put("isAfter", false);
            subs.add(sub);
            goodsTotal += unit * quantity;
        }
        double rule = Double.parseDouble(s.seed.getJSONObject("pointRule").getString("ruleValue"));
        // the app charges the freight of the address it sends, whatever the receiving way
        int freight = s.seed.getJSONObject("freight").has(r.s("province"))
                ? s.seed.getJSONObject("freight").getInt(r.s("province")) : 0;
        order.put("subOrders", subs);
        order.put("totalSalePrice", goodsTotal);
        order.put("freight", freight);
        order.put("points", usedPoints);
        order.put("pointPrice", usedPoints * rule);
        order.put("totalPrice", Math.round((goodsTotal + freight - usedPoints * rule) * 100) / 100.0);
        order.put("isEvaluation", false);
        orders.add(order);
        if (usedPoints > 0) {
            addPoints(member, "订单" + order.getString("orderNo") + "抵扣", usedPoints, 1);
        }
        if (fromCart) {
            s.cart.rows(member).removeAll(items);
        }
        s.log("order " + order.getString("orderNo") + " placed, total " + order.get("totalPrice"));
        JSONObject d = new JSONObject();
        d.put("orderNo", order.getString("orderNo"));
        d.put("id", order.getInt("id"));
        d.put("totalPrice", order.get("totalPrice"));
        return ShopServer.ok(d);
    }

    /** An order in the shape the order screens read. */
    JSONObject show(ShopServer s, JSONObject order) {
        JSONObject out = JSONObject.fromObject(order);
        out.remove("logistics");
        out.put("totalPrice", order.get("totalPrice"));
        JSONArray subs = new JSONArray();
        for (Object o : order.getJSONArray("subOrders")) {
            JSONObject sub = JSONObject.fromObject(o);
            JSONObject g = Goods.brief(Goods.goods(s, sub.getInt("goodsId")));
            g.put("id", "" + g.getInt("id"));
            g.put("salePrice", sub.get("salePrice"));
            sub.put("goods", g);
            sub.put("goodsTitle", g.getString("shopTitle"));
            subs.add(sub);
        }
        out.put("subOrders", subs);
        for (Iterator<?> it = out.keys(); it.hasNext(); ) {
            if (out.get(it.next()) instanceof net.sf.json.JSONNull) {
                it.remove();
            }
        }
        return out;
    }
}
