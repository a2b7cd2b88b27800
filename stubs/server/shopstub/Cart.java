package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: each member's cart (rows, selection, quantities, promotions, coupon codes and
 * gifts) and the staged buy-now; every price is computed from the rows and the seeded promotions.
 */
class Cart {
    static final String COUPON = "03020101", DISCOUNT = "03020102";

    /** member id -> cart rows; a row: id, goodsId, code, quantity, selected, promotionId, couponLog, gifts */
    final Map<Integer, List<JSONObject>> carts = new HashMap<Integer, List<JSONObject>>();
    final Map<Integer, JSONObject> buyNow = new HashMap<Integer, JSONObject>();

    static void register(final ShopServer s) {
        final Cart c = s.cart;
        s.route("POST", "cart", r -> {
            JSONObject sku = Goods.skuByCode(s, r.s("goodsCode"));
            int quantity = r.i("quantity");
            if (sku == null || !sku.getBoolean("isUp")) {
                return refused("还没有此产品");
            }
            if (quantity < 1 || quantity > sku.getInt("stockQuantity")) {
                return refused("库存不足");
            }
            List<JSONObject> rows = c.rows(s.user(r));
            if (!r.s("parentId").isEmpty()) {
                return c.addGift(s, rows, r.i("parentId"), r.i("goodsId"), r.s("goodsCode"), quantity);
            }
            for (JSONObject row : rows) {
                if (row.getString("code").equals(r.s("goodsCode"))) {
                    row.put("quantity", row.getInt("quantity") + quantity);
                    return plainOk();
                }
            }
            JSONObject row = new JSONObject();
            row.put("id", s.nextId());
            row.put("goodsId", r.i("goodsId"));
            row.put("code", r.s("goodsCode"));
            row.put("quantity", quantity);
            row.put("selected", false);
            row.put("promotionId", 0);
            row.put("couponLog", 0);
            row.put("gifts", new JSONArray());
            rows.add(row);
            s.log("cart of " + s.user(r).getInt("id") + " + " + r.s("goodsCode") + " x" + quantity);
            return plainOk();
        });
        s.route("GET", "cart", r -> {
            JSONArray out = new JSONArray();
            boolean onlySelected = "true".equals(r.s("flag"));
            for (JSONObject row : c.rows(s.user(r))) {
                if (!onlySelected || row.getBoolean("selected")) {
                    out.add(c.show(s, row));
                }
            }
            return ShopServer.ok(out);
        });
        s.route("PUT", "cart/select", r -> {
            JSONObject row = c.row(s.user(r), r.i("id"));
            c.buyNow.remove(s.user(r).getInt("id"));
            row.put("selected", !row.getBoolean("selected"));
            return ShopServer.ok(row.getBoolean("selected"));
        });
        s.route("PUT", "cart/select/all", r -> {
            c.buyNow.remove(s.user(r).getInt("id"));
            for (JSONObject row : c.rows(s.user(r))) {
                row.put("selected", "true".equals(r.s("checkAll")));
            }
            return ShopServer.ok(true);
        });
        s.route("PUT", "cart/promotion", r -> {
            JSONObject row = c.row(s.user(r), r.i("id"));
            int promotionId = r.i("promotionId");
            if (promotionId != 0 && !promotion(s, promotionId).getJSONArray("goodsIds").contains(row.getInt("goodsId"))) {
                return ShopServer.fail("此商品不参与该活动");
            }
            if (row.getInt("promotionId") != promotionId) {
                row.put("promotionId", promotionId);
                row.put("couponLog", 0);
                row.put("gifts", new JSONArray());
            }
            return ShopServer.ok(true);
        });
        s.route("PUT", "cart/quantity", r -> {
            JSONObject row = c.row(s.user(r), r.i("id"));
            JSONObject sku = Goods.skuByCode(s, row.getString("code"));
            if (r.i("quantity") < 1 || r.i("quantity") > sku.getInt("stockQuantity")) {
                return ShopServer.fail("库存不足");
            }
            row.put("quantity", r.i("quantity"));
            return ShopServer.ok(true);
        });
        s.route("DELETE", "cart", r -> {
            List<JSONObject> rows = c.rows(s.user(r));
            if (r.s("id").isEmpty()) {
                rows.clear();
            } else {
                rows.remove(c.row(s.user(r), r.i("id")));
            }
            return ShopServer.ok(true);
        });
        s.route("GET", "promotion/goods", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.seed.getJSONArray("promotions")) {
                JSONObject p = (JSONObject) o;
                if (p.getJSONArray("goodsIds").contains(r.i("goodsId"))) {
                    JSONObject q = new JSONObject();
                    for (String k : new String[]{"id", "title", "value", "categoryCode"}) {
                        q.put(k, p.get(k));
                    }
                    out.add(q);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "promotion/gift", r -> {
            JSONArray out = new JSONArray();
            JSONObject p = promotion(s, r.i("promotionId"));
            for (Object g : p.optJSONArray("gifts") == null ? new JSONArray() : p.getJSONArray("gifts")) {
                JSONObject gift = new JSONObject();
                gift.put("id", (Integer) g);
                gift.put("goods", Goods.brief(Goods.goods(s, (Integer) g)));
                out.add(gift);
            }
            return ShopServer.ok(out);
        });
        s.route("PUT", "cart/coupon", r -> {
            JSONObject row = c.row(s.user(r), r.i("id"));
            for (Object o : s.seed.getJSONArray("coupons")) {
                JSONObject coupon = (JSONObject) o;
                if (coupon.getString("code").equals(r.s("code")) && coupon.getInt("promotionId") == row.getInt("promotionId")) {
                    row.put("couponLog", s.nextId());
                    return ShopServer.ok("优惠码已使用");
                }
            }
            return ShopServer.ok("优惠码无效");
        });
        s.route("POST", "buynow", r -> {
            JSONObject sku = Goods.skuByCode(s, r.s("goodsCode"));
            if (sku == null || r.i("quantity") < 1 || r.i("quantity") > sku.getInt("stockQuantity")) {
                return ShopServer.fail("库存不足");
            }
            JSONObject staged = new JSONObject();
            staged.put("goodsId", r.i("goodsId"));
            staged.put("code", r.s("goodsCode"));
            staged.put("quantity", r.i("quantity"));
            c.buyNow.put(s.user(r).getInt("id"), staged);
            return ShopServer.ok(true);
        });
    }

    /** A refused add: a false status with the reason as its data text. */
    static JSONObject refused(String reason) {
        JSONObject o = new JSONObject();
        o.put("status", false);
        o.put("data", reason);
        return o;
    }

    static JSONObject plainOk() {
        JSONObject o = new JSONObject();
        o.put("status", true);
        return o;
    }

    List<JSONObject> rows(JSONObject member) {
        List<JSONObject> rows = carts.get(member.getInt("id"));
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            carts.put(member.getInt("id"), rows);
        }
        return rows;
    }

    JSONObject row(JSONObject member, int id) {
        for (JSONObject row : rows(member)) {
            if (row.getInt("id") == id) {
                return row;
            }
        }
        throw new IllegalArgumentException("no cart row " + id);
    }

    JSONObject addGift(ShopServer s, List<JSONObject> rows, int parentId, int goodsId, String code, int quantity) {
        JSONObject parent = null;
        for (JSONObject row : rows) {
            if (row.getInt("id") == parentId) {
                parent = row;
            }
        }
        if (parent == null || parent.getInt("promotionId") == 0) {
            return refused("此商品没有赠品活动");
        }
        JSONArray gifts = promotion(s, parent.getInt("promotionId")).optJSONArray("gifts");
        if (gifts == null || !gifts.contains(goodsId)) {
            return refused("不是此活动的赠品");
        }
        JSONObject gift = new JSONObject();
        gift.put("id", s.nextId());
        gift.put("goodsId", goodsId);
        gift.put("code", code);
        gift.put("quantity", quantity);
        parent.getJSONArray("gifts").add(gift);
        return plainOk();
    }

    static JSONObject promotion(ShopServer s, int id) {
        for (Object o : s.seed.getJSONArray("promotions")) {
            if (((JSONObject) o).getInt("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new IllegalArgumentException("no promotion " + id);
    }

    /** The unit price of a row after its promotion (and coupon code, when one was accepted). */
    static double unitPrice(ShopServer s, JSONObject row) {
        double price = Goods.skuByCode(s, row.getString("code")).getDouble("salePrice");
        if (row.getInt("promotionId") != 0) {
            JSONObject p = promotion(s, row.getInt("promotionId"));
            if (DISCOUNT.equals(p.getString("categoryCode"))) {
                price = Math.round(price * p.getDouble("value") * 100) / 100.0;
            } else if (COUPON.equals(p.getString("categoryCode")) && row.getInt("couponLog") > 0) {
                price = Math.max(0, price - p.getDouble("value"));
            }
        }
        return price;
    }

    /** A cart row in the shape the cart screens read. */
    JSONObject show(ShopServer s, JSONObject row) {
        JSONObject g = Goods.goods(s, row.getInt("goodsId"));
        JSONObject o = new JSONObject();
        o.put("id", row.getInt("id"));
        JSONObject goods = new JSONObject();
        goods.put("id", "" + g.getInt("id"));
        goods.put("shopTitle", g.getString("shopTitle"));
        goods.put("coverImg", g.getString("coverImg"));
        o.put("goods", goods);
        o.put("quantity", row.getInt("quantity"));
        JSONObject promotion = new JSONObject();
        if (row.getInt("promotionId") != 0) {
            JSONObject p = promotion(s, row.getInt("promotionId"));
            promotion.put("title", p.getString("title"));
            promotion.put("id", p.getInt("id"));
            promotion.put("categoryCode", p.getString("categoryCode"));
        }
        o.put("promotion", promotion);
        if (row.getInt("couponLog") > 0) {
            JSONObject log = new JSONObject();
            log.put("id", row.getInt("couponLog"));
            o.put("couponLog", log);
        }
        o.put("specs", specs(s, g, row.getString("code")));
        o.put("subTotal", unitPrice(s, row) * row.getInt("quantity"));
        JSONObject sku = new JSONObject();
        sku.put("marktPrice", g.getInt("marktPrice"));
        o.put("goodsSku", sku);
        JSONArray gifts = new JSONArray();
        for (Object gi : row.getJSONArray("gifts")) {
            JSONObject gift = new JSONObject();
            gift.put("id", ((JSONObject) gi).getInt("id"));
            JSONObject gg = Goods.brief(Goods.goods(s, ((JSONObject) gi).getInt("goodsId")));
            gg.put("salePrice", "" + gg.get("salePrice"));
            gift.put("goods", gg);
            gifts.add(gift);
        }
        o.put("gift", gifts);
        o.put("selected", row.getBoolean("selected"));
        return o;
    }

    /** The spec title and value of each group of the goods code, e.g. 颜色 / 红色. */
    static JSONArray specs(ShopServer s, JSONObject g, String code) {
        JSONArray out = new JSONArray();
        JSONArray values = Goods.skuByCode(s, code).getJSONArray("values");
        for (Object spec : g.getJSONArray("specs")) {
            for (Object v : ((JSONObject) spec).getJSONArray("values")) {
                if (values.contains(((JSONObject) v).getInt("id"))) {
                    JSONObject o = new JSONObject();
                    o.put("title", ((JSONObject) spec).getString("title"));
                    o.put("valueStr", ((JSONObject) v).getString("title"));
                    out.add(o);
                }
            }
        }
        return out;
    }
}
