/*
 * Routes store listings (without their goods), a store's goods in brief, and adding, listing and
 * deleting a member's bookings; the booking handlers share the in-memory bespeaks list, and store
 * throws IllegalArgumentException for an unknown id.
 */
package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the shop's stores (address, phone, picture, coordinates, the goods each carries)
 * and members' try-on bookings at them.
 */
class Stores {
    final List<JSONObject> bespeaks = new ArrayList<JSONObject>();

    static void register(final ShopServer s) {
        final Stores st = s.stores;
        s.route("GET", "company", r -> {
            JSONArray out = new JSONArray();
            for (Object o : s.seed.getJSONArray("stores")) {
                JSONObject store = JSONObject.fromObject(o);
                store.remove("goods");
                out.add(store);
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "company/goods", r -> {
            JSONArray out = new JSONArray();
            for (Object id : store(s, r.i("companyId")).getJSONArray("goods")) {
                out.add(Goods.brief(Goods.goods(s, (Integer) id)));
            }
            return ShopServer.ok(out);
        });
        s.route("POST", "bespeak", r -> {
            JSONObject member = s.user(r);
            JSONObject store = store(s, r.i("storeId"));
            JSONObject sku = Goods.skuByCode(s, r.s("goodsCode"));
            if (sku == null || !store.getJSONArray("goods").contains(r.i("goodsId")) || r.s("cellPhone").length() != 11
                    || r.s("fittingTime").isEmpty()) {
                return ShopServer.fail("预约失败");
            }
            JSONObject b = new JSONObject();
            b.put("id", s.nextId());
            b.put("memberId", member.getInt("id"));
            b.put("goodsId", r.i("goodsId"));
            b.put("goodsCode", r.s("goodsCode"));
            b.put("storeId", store.getInt("id"));
            b.put("cellPhone", r.s("cellPhone"));
            b.put("fittingTime", r.s("fittingTime"));
            b.put("statusTitle", "已预约");
            st.bespeaks.add(b);
            s.log("SMS to " + r.s("cellPhone") + ": booked " + store.getString("title") + " " + r.s("fittingTime"));
            return ShopServer.ok(b.getInt("id"));
        });
        s.route("GET", "bespeak", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : st.bespeaks) {
                if (b.getInt("memberId") == s.user(r).getInt("id")) {
                    JSONObject o = JSONObject.fromObject(b);
                    o.put("goods", Goods.brief(Goods.goods(s, b.getInt("goodsId"))));
                    JSONObject store = store(s, b.getInt("storeId"));
                    JSONObject shop = new JSONObject();
                    shop.put("id", store.getInt("id"));
                    shop.put("title", store.getString("title"));
                    shop.put("address", store.getString("address"));
                    o.put("store", shop);
                    out.add(o);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("DELETE", "bespeak", r -> {
            int me = s.user(r).getInt("id");
            boolean removed = st.bespeaks.removeIf(b -> b.getInt("id") == r.i("id") && b.getInt("memberId") == me);
            return removed ? ShopServer.ok(true) : ShopServer.fail("没有此预约");
        });
    }

    static JSONObject store(ShopServer s, int id) {
        for (Object o : s.seed.getJSONArray("stores")) {
            if (((JSONObject) o).getInt("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new IllegalArgumentException("no store " + id);
    }
}
