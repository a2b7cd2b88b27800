package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in server: order ratings, goods reviews (with pictures, follow-ups) and the review counts
 * and lists of a goods item. Good is 4-5 stars, middle 3, bad 1-2.
 */
class Comments {
    final List<JSONObject> comments = new ArrayList<JSONObject>();

    static void register(final ShopServer s) {
        final Comments c = s.comments;
        s.route("PUT", "order/rate", r -> {
            JSONObject order = s.orders.byId(s.user(r), r.i("id"));
            if (!Orders.DONE.equals(order.getString("status")) || r.i("service") < 1 || r.i("logistics") < 1) {
                return 400;
            }
            order.put("serviceMark", r.i("service"));
            order.put("logisticsMark", r.i("logistics"));
            return 204;
        });
        s.route("POST", "comment", r -> {
            JSONObject member = s.user(r);
            Object[] found = s.orders.subOrder(member, r.i("subOrderId"));
            JSONObject order = (JSONObject) found[0], sub = (JSONObject) found[1];
            if (!Orders.DONE.equals(order.getString("status")) || sub.getBoolean("isEvaluation")) {
                return ShopServer.fail("不能评价");
            }
            if (r.i("mark") < 1 || r.i("mark") > 5 || r.s("content").length() <= 5) {
                return ShopServer.fail("评论必须大于5个字符");
            }
            JSONObject comment = new JSONObject();
            comment.put("id", s.nextId());
            comment.put("memberId", member.getInt("id"));
            comment.put("goodsId", sub.getInt("goodsId"));
            comment.put("subOrderId", sub.getInt("id"));
            comment.put("goodsSkuTitle", sub.getString("goodsSkuTitle"));
            comment.put("mark", r.i("mark"));
            comment.put("description", r.s("content"));
            comment.put("createTime", ShopServer.now());
            JSONArray images = new JSONArray();
            JSONArray sent = r.p.optJSONArray("images");
            for (int i = 0; sent != null && i < sent.size(); i++) {
                if (!sent.getString(i).isEmpty()) {
                    JSONObject image = new JSONObject();
                    image.put("path", s.saveImage("comment-" + comment.getInt("id") + "-" + i + ".png",
                            Base64.getMimeDecoder().decode(sent.getString(i))));
                    images.add(image);
                }
            }
            comment.put("images", images);
            c.comments.add(comment);
            sub.put("isEvaluation", true);
            boolean all = true;
            for (Object o : order.getJSONArray("subOrders")) {
                all &= ((JSONObject) o).getBoolean("isEvaluation");
            }
            order.put("isEvaluation", all);
            return ShopServer.ok(comment.getInt("id"));
        });
        s.route("GET", "comment/mine", r -> {
            for (JSONObject comment : c.comments) {
                if (comment.getInt("subOrderId") == r.i("subOrderId") && comment.getInt("memberId") == s.user(r).getInt("id")) {
                    return ShopServer.ok(comment);
                }
            }
            return ShopServer.fail("还没有评价");
        });
        s.route("PUT", "comment", r -> {
            for (JSONObject comment : c.comments) {
                if (comment.getInt("id") == r.i("id") && comment.getInt("memberId") == s.user(r).getInt("id")) {
                    comment.put("description", comment.getString("description") + "\n追加评价：" + r.s("desc"));
                    return ShopServer.ok(true);
                }
            }
            return ShopServer.fail("没有此评价");
        });
        s.route("GET", "comment/count", r -> {
            JSONObject d = new JSONObject();
            String[] keys = {"all", "good", "middle", "bad", "pic"};
            for (int k = 0; k < keys.length; k++) {
                d.put(keys[k], c.of(r.i("goodsId"), k == 0 ? "" : "" + k).size());
            }
            return ShopServer.ok(d);
        });
        s.route("GET", "comment", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject comment : c.of(r.i("goodsId"), r.s("category"))) {
                JSONObject row = JSONObject.fromObject(comment);
                JSONObject m = s.memberById(comment.getInt("memberId"));
                JSONObject member = new JSONObject();
                member.put("avatar", s.avatarOf(m));
                member.put("nickName", m.getString("nickName"));
                row.put("member", member);
                JSONObject sub = new JSONObject();
                sub.put("goodsSkuTitle", comment.getString("goodsSkuTitle"));
                row.put("subOrder", sub);
                rows.add(row);
            }
            ShopServer.Req paging = new ShopServer.Req();
            paging.p.put("page", r.s("page"));
            paging.p.put("pageSize", r.s("pageSize").isEmpty() ? "10" : r.s("pageSize"));
            return ShopServer.ok(Goods.page(rows, paging));
        });
    }

    /** A goods item's reviews, newest first, of one category: "" all, 1 good, 2 middle, 3 bad, 4 with pictures. */
    List<JSONObject> of(int goodsId, String category) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject comment = comments.get(i);
            int mark = comment.getInt("mark");
            boolean in = category.isEmpty() || ("1".equals(category) && mark >= 4) || ("2".equals(category) && mark == 3)
                    || ("3".equals(category) && mark <= 2) || ("4".equals(category) && !comment.getJSONArray("images").isEmpty());
            if (comment.getInt("goodsId") == goodsId && in) {
                out.add(comment);
            }
        }
        return out;
    }
}
