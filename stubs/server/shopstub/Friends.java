package shopstub;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in server: member search, friend applications (accepting makes both friends), phone-book
 * matching, and the friend circle (posts with pictures, replies, one like per member, own posts
 * deleted only by their author).
 */
class Friends {
    /** applications: id, from, to, comment, state (0 waiting, 1 accepted, 2 declined) */
    final List<JSONObject> applies = new ArrayList<JSONObject>();
    /** friendships as pairs of member ids */
    final List<int[]> pairs = new ArrayList<int[]>();
    final List<JSONObject> topics = new ArrayList<JSONObject>();

    static void register(final ShopServer s) {
        final Friends f = s.friends;
        s.route("GET", "member/search", r -> {
            s.user(r);
            JSONArray out = new JSONArray();
            String key = r.s("keyword").trim();
            for (JSONObject m : s.members) {
                if (!key.isEmpty() && (m.getString("cellPhone").equals(key) || m.getString("nickName").equals(key))) {
                    out.add(brief(s, m));
                }
            }
            return ShopServer.ok(out);
        });
        s.route("POST", "member/phones", r -> {
            s.user(r);
            JSONArray out = new JSONArray();
            JSONArray phones = r.p.optJSONArray("phones");
            for (JSONObject m : s.members) {
                if (phones != null && phones.contains(m.getString("cellPhone")) && m.getInt("id") != s.user(r).getInt("id")) {
                    JSONObject b = brief(s, m);
                    b.put("cellPhone", m.getString("cellPhone"));
                    out.add(b);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("POST", "friend/apply", r -> {
            JSONObject me = s.user(r);
            int to = r.i("friendId");
            if (to == me.getInt("id") || s.memberById(to) == null) {
                return ShopServer.fail("不能添加此用户");
            }
            if (f.areFriends(me.getInt("id"), to)) {
                return ShopServer.fail("你们已经是好友了");
            }
            JSONObject a = new JSONObject();
            a.put("id", s.nextId());
            a.put("from", me.getInt("id"));
            a.put("to", to);
            a.put("comment", r.s("comment"));
            a.put("state", 0);
            f.applies.add(a);
            s.log("friend application " + me.getInt("id") + " -> " + to);
            return ShopServer.ok(a.getInt("id"));
        });
        s.route("GET", "friend/apply", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : f.applies) {
                if (a.getInt("to") == s.user(r).getInt("id") && a.getInt("state") == 0) {
                    JSONObject o = new JSONObject();
                    o.put("id", a.getInt("id"));
                    o.put("friend", brief(s, s.memberById(a.getInt("from"))));
                    out.add(o);
                }
            }
            return ShopServer.ok(out);
        });
        s.route("PUT", "friend/apply", r -> {
            for (JSONObject a : f.applies) {
                if (a.getInt("id") == r.i("id") && a.getInt("to") == s.user(r).getInt("id") && a.getInt("state") == 0) {
                    boolean agree = "true".equals(r.s("agree"));
                    a.put("state", agree ? 1 : 2);
                    if (agree && !f.areFriends(a.getInt("from"), a.getInt("to"))) {
                        f.pairs.add(new int[]{a.getInt("from"), a.getInt("to")});
                    }
                    return ShopServer.ok(agree);
                }
            }
            return ShopServer.fail("没有此申请");
        });
        s.route("GET", "friend", r -> {
            JSONArray out = new JSONArray();
            for (int id : f.friendsOf(s.user(r).getInt("id"))) {
                JSONObject o = new JSONObject();
                o.put("friend", brief(s, s.memberById(id)));
                out.add(o);
            }
            return ShopServer.ok(out);
        });
        s.route("DELETE", "friend", r -> {
            int me = s.user(r).getInt("id"), other = r.i("id");
            f.pairs.removeIf(p -> (p[0] == me && p[1] == other) || (p[0] == other && p[1] == me));
            return ShopServer.ok(true);
        });
        s.route("POST", "topic", r -> {
            JSONObject me = s.user(r);
            if (r.s("content").trim().isEmpty()) {
                return ShopServer.fail("内容不能为空");
            }
            JSONObject t = new JSONObject();
            t.put("id", s.nextId());
            t.put("memberId", me.getInt("id"));
            t.put("content", r.s("content"));
            t.put("createTime", ShopServer.now());
            JSONArray images = new JSONArray();
            JSONArray sent = r.p.optJSONArray("images");
            for (int i = 0; sent != null && i < sent.size(); i++) {
                if (!sent.getString(i).isEmpty()) {
                    images.add(s.saveImage("topic-" + t.getInt("id") + "-" + i + ".png", Base64.getMimeDecoder().decode(sent.getString(i))));
                }
            }
            t.put("images", images);
            t.put("replies", new JSONArray());
            t.put("likes", new JSONArray());
            f.topics.add(t);
            return ShopServer.ok(t.getInt("id"));
        });
        s.route("POST", "topic/reply", r -> {
            JSONObject t = f.topic(r.i("topicId"));
            if (r.s("content").trim().isEmpty()) {
                return ShopServer.fail("内容不能为空");
            }
            JSONObject reply = new JSONObject();
            reply.put("content", r.s("content"));
            reply.put("member", brief(s, s.user(r)));
            t.getJSONArray("replies").add(reply);
            return ShopServer.ok(true);
        });
        s.route("POST", "topic/like", r -> {
            JSONObject t = f.topic(r.i("topicId"));
            int me = s.user(r).getInt("id");
            for (Object l : t.getJSONArray("likes")) {
                if (((JSONObject) l).getJSONObject("member").getInt("id") == me) {
                    return 409;
                }
            }
            JSONObject like = new JSONObject();
            like.put("member", brief(s, s.user(r)));
            t.getJSONArray("likes").add(like);
            return ShopServer.ok(true);
        });
        s.route("GET", "topic", r -> {
            int me = s.user(r).getInt("id");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            boolean one = !r.s("memberId").isEmpty();
            List<Integer> visible = f.friendsOf(me);
            visible.add(me);
            for (int i = f.topics.size() - 1; i >= 0; i--) {
                JSONObject t = f.topics.get(i);
                if (one ? t.getInt("memberId") == r.i("memberId") : visible.contains(t.getInt("memberId"))) {
                    JSONObject o = JSONObject.fromObject(t);
                    o.put("member", brief(s, s.memberById(t.getInt("memberId"))));
                    rows.add(o);
                }
            }
            ShopServer.Req paging = new ShopServer.Req();
            paging.p.put("page", r.s("page"));
            paging.p.put("pageSize", r.s("pageSize").isEmpty() ? "10" : r.s("pageSize"));
            return ShopServer.ok(Goods.page(rows, paging));
        });
        s.route("DELETE", "topic", r -> {
            JSONObject t = f.topic(r.i("id"));
            if (t.getInt("memberId") != s.user(r).getInt("id")) {
                return ShopServer.fail("只能删除自己的动态");
            }
            f.topics.remove(t);
            return ShopServer.ok(true);
        });
    }

    static JSONObject brief(ShopServer s, JSONObject m) {
        JSONObject o = new JSONObject();
        o.put("id", m.getInt("id"));
        o.put("nickName", m.getString("nickName"));
        o.put("avatar", s.avatarOf(m));
        return o;
    }

    boolean areFriends(int a, int b) {
        for (int[] p : pairs) {
            if ((p[0] == a && p[1] == b) || (p[0] == b && p[1] == a)) {
                return true;
            }
        }
        return false;
    }

    List<Integer> friendsOf(int id) {
        List<Integer> out = new ArrayList<Integer>();
        for (int[] p : pairs) {
            if (p[0] == id || p[1] == id) {
                out.add(p[0] == id ? p[1] : p[0]);
            }
        }
        return out;
    }

    JSONObject topic(int id) {
        for (JSONObject t : topics) {
            if (t.getInt("id") == id) {
                return t;
            }
        }
        throw new IllegalArgumentException("no topic " + id);
    }

    /** Waiting applications to this member, with the applicant's nickname. */
    List<JSONObject> appliesTo(JSONObject member) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : applies) {
            if (a.getInt("to") == member.getInt("id") && a.getInt("state") == 0) {
                out.add(a);
            }
        }
        return out;
    }
}
