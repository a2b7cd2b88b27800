package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server: the catalogue (ads, day goods, specs and goods codes, attributes, brands, types,
 * goods detail and search), computed from the seed.
 */
class Goods {
    static final int PAGE_SIZE = 3;

    static void register(final ShopServer s) {
        s.route("GET", "ad", r -> {
            JSONArray out = new JSONArray();
            for (Object a : s.seed.getJSONArray("ads")) {
                if (((JSONObject) a).getInt("position") == r.i("position")) {
                    out.add(a);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "goods/daily", r -> {
            List<JSONObject> daily = new ArrayList<JSONObject>();
            for (JSONObject g : all(s)) {
                if (g.optBoolean("daily")) {
                    JSONObject row = new JSONObject();
                    row.put("goods", brief(g));
                    daily.add(row);
                }
            }
            return ShopServer.ok(page(daily, r));
        });
        s.route("GET", "goods/spec", r -> {
            JSONObject g = goods(s, r.i("goodsId"));
            JSONArray out = new JSONArray();
            for (Object spec : g.getJSONArray("specs")) {
                JSONObject a = new JSONObject();
                a.put("attributes", spec);
                out.add(a);
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "goods/code", r -> {
            JSONObject sku = sku(s, r.i("goodsId"), ids(r.s("specValueIds")));
            return sku == null ? ShopServer.fail("没有此规格") : ShopServer.ok(sku);
        });
        s.route("GET", "goods/attribute", r -> {
            int id = r.i("id");
            JSONArray out = new JSONArray();
            for (Object t : s.seed.getJSONArray("types")) {
                if (((JSONObject) t).getInt("id") == id) {
                    out = ((JSONObject) t).getJSONArray("attributes");
                }
            }
            JSONObject g = find(s, id);
            if (g != null) {
                out.addAll(g.getJSONArray("specs"));
                for (Object t : s.seed.getJSONArray("types")) {
                    for (Object attr : ((JSONObject) t).getJSONArray("attributes")) {
                        JSONArray values = new JSONArray();
                        for (Object v : ((JSONObject) attr).getJSONArray("values")) {
                            if (g.getJSONArray("attrs").contains(((JSONObject) v).getInt("id")) && !values.contains(v)) {
                                values.add(v);
                            }
                        }
                        if (!values.isEmpty() && ((JSONObject) t).getInt("id") == g.getInt("typeId")) {
                            JSONObject a = new JSONObject();
                            a.put("title", ((JSONObject) attr).getString("title"));
                            a.put("values", values);
                            out.add(a);
                        }
                    }
                }
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "goods/picture", r -> {
            JSONObject g = goods(s, r.i("goodsId"));
            JSONObject d = brief(g);
            d.put("introduce", g.getString("introduce"));
            d.put("pictures", g.getJSONArray("pictures"));
            d.put("pack", g.getString("pack"));
            return ShopServer.ok(d);
        });
        s.route("GET", "brand", r -> ShopServer.ok(s.seed.getJSONArray("brands")));
        s.route("GET", "goods/type", r -> {
            JSONArray out = new JSONArray();
            for (Object t : s.seed.getJSONArray("types")) {
                JSONObject o = new JSONObject();
                o.put("id", ((JSONObject) t).getInt("id"));
                o.put("title", ((JSONObject) t).getString("title"));
                out.add(o);
            }
            return ShopServer.ok(out);
        });
        s.route("GET", "goods/search", r -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            List<Integer> attrs = ids(r.s("attrIds"));
            for (JSONObject g : all(s)) {
                if (!g.getString("shopTitle").contains(r.s("keyword"))
                        || (r.i("typeId") != 0 && g.getInt("typeId") != r.i("typeId"))
                        || (r.i("brandId") != 0 && g.getInt("brandId") != r.i("brandId"))
                        || (!r.s("startPrice").isEmpty() && g.getDouble("salePrice") < Double.parseDouble(r.s("startPrice")))
                        || (!r.s("endPrice").isEmpty() && g.getDouble("salePrice") > Double.parseDouble(r.s("endPrice")))
                        || !g.getJSONArray("attrs").containsAll(attrs)) {
                    continue;
                }
                found.add(brief(g));
            }
            return ShopServer.ok(page(found, r));
        });
    }

    static List<JSONObject> all(ShopServer s) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object g : s.seed.getJSONArray("goods")) {
            out.add((JSONObject) g);
        }
        return out;
    }

    static JSONObject find(ShopServer s, int id) {
        for (JSONObject g : all(s)) {
            if (g.getInt("id") == id) {
                return g;
            }
        }
        return null;
    }

    static JSONObject goods(ShopServer s, int id) {
        JSONObject g = find(s, id);
        if (g == null) {
            throw new IllegalArgumentException("no goods " + id);
        }
        return g;
    }

    static JSONObject brief(JSONObject g) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "shopTitle", "coverImg", "salePrice", "marktPrice"}) {
            o.put(k, g.get(k));
        }
        return o;
    }

    /** The goods code whose spec values are exactly the chosen ones (in any order). */
    static JSONObject sku(ShopServer s, int goodsId, List<Integer> chosen) {
        for (Object o : goods(s, goodsId).getJSONArray("skus")) {
            JSONArray values = ((JSONObject) o).getJSONArray("values");
            if (values.size() == chosen.size() && values.containsAll(chosen)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject skuByCode(ShopServer s, String code) {
        for (JSONObject g : all(s)) {
            for (Object o : g.getJSONArray("skus")) {
                if (((JSONObject) o).getString("code").equals(code)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<Integer>();
        for (String p : csv.split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(Integer.parseInt(p.trim()));
            }
        }
        return out;
    }

    /** Page p (from 1; empty = 1) of pageSize rows (empty = PAGE_SIZE). */
    static JSONArray page(List<JSONObject> rows, ShopServer.Req r) {
        int page = Math.max(1, r.i("page")), size = r.i("pageSize") > 0 ? r.i("pageSize") : PAGE_SIZE;
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
