package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in server: a member's messages by type. 0 notices (seeded ones and friend applications),
 * 1 shop activities, 2 logistics (the member's shipped and received orders), 3 shares, 4 price
 * drops, 5 customer service (seeded).
 */
class Messages {
    static void register(final ShopServer s) {
        s.route("GET", "message", r -> {
            JSONObject member = s.user(r);
            int type = r.i("type");
            JSONArray out = new JSONArray();
            if (type == 2) {
                for (int i = s.orders.orders.size() - 1; i >= 0; i--) {
                    JSONObject order = s.orders.orders.get(i);
                    JSONObject l = order.optJSONObject("logistics");
                    if (order.getInt("memberId") == member.getInt("id") && l != null && !l.isNullObject()) {
                        JSONObject m = new JSONObject();
                        boolean received = Orders.DONE.equals(order.getString("status"));
                        m.put("title", received ? "订单已签收" : "订单已发货");
                        m.put("description", l.getString("company") + " " + l.getString("logisticsNo"));
                        m.put("orderNo", order.getString("orderNo"));
                        out.add(m);
                    }
                }
            }
            if (type == 0) {
                for (JSONObject apply : s.friends.appliesTo(member)) {
                    JSONObject m = new JSONObject();
                    m.put("title", "好友申请");
                    m.put("description", s.memberById(apply.getInt("from")).getString("nickName") + "：" + apply.getString("comment"));
                    out.add(m);
                }
            }
            for (Object o : s.seed.getJSONArray("messages")) {
                if (((JSONObject) o).getInt("type") == type) {
                    out.add(o);
                }
            }
            return ShopServer.ok(out);
        });
    }
}
