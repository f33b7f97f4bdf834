// Stands in for the app's API server (tests only): its data, an in-memory store seeded from /seed.json,
// and the JSON views the app reads, with the joined and computed fields.
package tech.belrovik.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds an in-memory database built by load(), which reads the bundled seed resource, swaps in the
 * host, turns small time values into offsets from the load time, sets each version's size from its
 * bundled APK, and clears sessions, SMS codes and uploads. db is set only there, so load() must
 * run before any table method. Rows are read and changed in place through where, find, insert and
 * delete, which match values by their string form. The view methods copy a row and add joined
 * names, counts and totals. masterView rolls up orderView's totals over the orders that share its
 * master order number.
 */
class Store {
    /** Seed fields holding epoch seconds; smaller values in the seed are relative to the load time. */
    private static final Set<String> TIME_KEYS = new HashSet<>(Arrays.asList(
            "createAt", "startTime", "endTime", "payTime", "sendTime", "approveAt", "usedAt"));
    /** Orders in these statuses are paid: 1 awaiting shipment, 2 shipped, 3 finished (0 unpaid, 4 closed). */
    static final Set<Integer> PAID = new HashSet<>(Arrays.asList(1, 2, 3));

    final String host;
    JSONObject db;
    /** Session id -> {userId, verifiedPhone}. */
    final Map<String, JSONObject> sessions = new HashMap<>();
    /** Phone -> last SMS code sent. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded file name -> bytes, served under /files/. */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(String host) {
        this.host = host;
    }

    void load() {
        String text = new String(resource("/seed.json"), StandardCharsets.UTF_8).replace("{host}", host);
        db = JSON.parseObject(text);
        long now = now();
        for (String table : db.keySet()) {
            if (!(db.get(table) instanceof JSONArray)) {
                continue;
            }
            for (Object x : db.getJSONArray(table)) {
                if (x instanceof JSONObject) {
                    JSONObject row = (JSONObject) x;
                    for (String k : TIME_KEYS) {
                        Long v = row.getLong(k);
                        if (v != null && Math.abs(v) < 1000000000L) {
                            row.put(k, now + v);
                        }
                    }
                }
            }
        }
        for (JSONObject v : rows("versions")) {
            byte[] apk = resource(v.getString("installUrl").replaceFirst("^http://[^/]+", ""));
            if (apk != null) {
                v.put("size", apk.length);
            }
        }
        sessions.clear();
        smsCodes.clear();
        uploads.clear();
    }

    static byte[] resource(String path) {
        if (path.contains("..")) {
            return null;
        }
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String url(String path) {
        return "http://" + host + path;
    }

    // ---- tables ----

    JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    /** A snapshot of a table's rows (the rows themselves are live). */
    List<JSONObject> rows(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : table(name)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    List<JSONObject> where(String name, Predicate<JSONObject> p) {
        return rows(name).stream().filter(p).collect(Collectors.toList());
    }

    List<JSONObject> where(String name, String key, Object value) {
        return where(name, r -> same(r.get(key), value));
    }

    JSONObject find(String name, Predicate<JSONObject> p) {
        List<JSONObject> list = where(name, p);
        return list.isEmpty() ? null : list.get(0);
    }

    JSONObject find(String name, String key, Object value) {
        List<JSONObject> list = where(name, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    void insert(String name, JSONObject row) {
        table(name).add(row);
    }

    void delete(String name, Predicate<JSONObject> p) {
        table(name).removeIf(o -> p.test((JSONObject) o));
    }

    /** Values compare as strings, so "1002" matches 1002. */
    static boolean same(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /** The next id of the form prefix + number in a table. */
    String newId(String name, String prefix) {
        long max = 1000;
        for (JSONObject r : rows(name)) {
            String id = r.getString("id");
            if (id != null && id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Long.parseLong(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    long newLong(String name, String key) {
        long max = 1000;
        for (JSONObject r : rows(name)) {
            Long v = r.getLong(key);
            if (v != null) {
                max = Math.max(max, v);
            }
        }
        return max + 1;
    }

    static JSONObject copy(JSONObject row, String... drop) {
        JSONObject o = new JSONObject(new HashMap<>(row));
        for (String k : drop) {
            o.remove(k);
        }
        return o;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Epoch seconds of the first day of a month (month 1-12), local time. */
    static long monthStart(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getTimeInMillis() / 1000;
    }

    // ---- users and relations ----

    JSONObject user(String id) {
        return find("users", "id", id);
    }

    boolean buddies(String userId, String targetId) {
        return !where("relations", r -> same(r.get("userId"), userId) && same(r.get("targetUserId"), targetId)
                && r.getIntValue("status") == 1).isEmpty();
    }

    JSONObject userView(JSONObject u, JSONObject me) {
        JSONObject o = copy(u, "password", "createAt");
        o.put("userid", u.getString("id"));
        JSONObject c = find("companies", "id", u.getString("companyId"));
        if (c != null) {
            o.put("companyName", c.getString("name"));
        }
        o.put("relation", me != null && buddies(me.getString("id"), u.getString("id")) ? 1 : 0);
        return o;
    }

    JSONObject contactView(JSONObject u) {
        String name = u.getString("name") == null ? "" : u.getString("name");
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        String letter = u.getString("firstLetter") != null ? u.getString("firstLetter")  // the seed gives it for Chinese names
                : first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        return obj("id", u.getString("id"), "name", name, "phone", u.getString("phone"), "portrait", u.getString("portrait"),
                "rtcKey", u.getString("rtcKey"), "firstLetter", letter);
    }

    // ---- companies and their items ----

    JSONObject companyView(JSONObject c, JSONObject me) {
        JSONObject o = copy(c);
        o.put("followers", where("follows", "companyId", c.getString("id")).size());
        o.put("isFollow", me != null && !where("follows", f -> same(f.get("companyId"), c.get("id"))
                && same(f.get("userId"), me.get("id"))).isEmpty() ? 1 : 0);
        return o;
    }

    /** Adds companyName plus the company's logo under the given key. */
    private JSONObject withCompany(JSONObject o, String logoKey) {
        JSONObject c = find("companies", "id", o.getString("companyId"));
        if (c != null) {
            o.put("companyName", c.getString("name"));
            o.put(logoKey, c.getString("logoPath"));
        }
        return o;
    }

    JSONObject productView(JSONObject p) {
        return withCompany(copy(p), "companyLogoPath");
    }

    static String firstImage(String jsonArray) {
        try {
            return JSON.parseArray(jsonArray).getString(0);
        } catch (RuntimeException e) {
            return jsonArray;
        }
    }

    JSONObject activityView(JSONObject a, boolean withProducts) {
        JSONObject o = withCompany(copy(a, "productIds"), "companyLogoPath");
        if (withProducts) {
            JSONArray items = new JSONArray();
            for (Object pid : a.getJSONArray("productIds")) {
                JSONObject p = find("products", "id", pid);
                if (p != null) {
                    items.add(obj("itemId", p.get("id"), "itemName", p.get("name"), "imagePath", firstImage(p.getString("imagePath")),
                            "price", p.get("price"), "finalPrice", p.get("finalPrice"), "commission", p.get("commission")));
                }
            }
            o.put("products", items);
        }
        return o;
    }

    JSONObject couponView(JSONObject c) {
        return withCompany(copy(c), "companyImage");
    }

    /** A shared coupon code with its template; status 0 usable, 1 used, 2 not yet valid or expired. */
    JSONObject couponCodeView(JSONObject code) {
        JSONObject c = find("coupons", "id", code.getString("couponId"));
        JSONObject o = couponView(c);
        o.putAll(copy(code));
        long now = now();
        if (code.getIntValue("status") == 0 && (now < c.getLongValue("startTime") || now > c.getLongValue("endTime"))) {
            o.put("status", 2);
        }
        return o;
    }

    // ---- tweets ----

    JSONObject tweetView(JSONObject t, JSONObject me) {
        JSONObject o = copy(t);
        long id = t.getLongValue("id");
        JSONObject u = user(t.getString("userId"));
        o.put("userName", u == null ? "" : u.getString("name"));
        o.put("portrait", u == null ? "" : u.getString("portrait"));
        o.put("upvotes", where("tweetUpvotes", "tweetId", id).size());
        o.put("comments", where("tweetComments", "tweetId", id).size());
        o.put("reposts", where("tweets", "repostFromId", id).size());
        o.put("isUpvote", me != null && !where("tweetUpvotes", v -> same(v.get("tweetId"), id)
                && same(v.get("userId"), me.get("id"))).isEmpty() ? 1 : 0);
        if (t.getLongValue("repostFromId") != 0) {
            JSONObject from = find("tweets", "id", t.get("repostFromId"));
            o.put("repostFrom", from == null ? "原内容已删除" : from.getString("content"));
        }
        return o;
    }

    JSONObject commentView(JSONObject c) {
        JSONObject o = copy(c);
        JSONObject u = user(c.getString("userId"));
        o.put("userName", u == null ? "" : u.getString("name"));
        o.put("portrait", u == null ? "" : u.getString("portrait"));
        JSONObject at = user(c.getString("atUserId"));
        if (at != null) {
            o.put("atUserName", at.getString("name"));
        }
        return o;
    }

    // ---- shelves, cart, orders ----

    JSONObject shelfView(JSONObject f) {
        List<JSONObject> items = where("shelfItems", "favId", f.getString("id"));
        return obj("id", f.get("id"), "name", f.get("name"), "type", f.getIntValue("type"),
                "products", count(items, 0), "activitys", count(items, 1), "coupons", count(items, 2));
    }

    static int count(List<JSONObject> items, int type) {
        return (int) items.stream().filter(i -> i.getIntValue("type") == type).count();
    }

    JSONObject cartView(JSONObject ci) {
        JSONObject p = find("products", "id", ci.getString("productId"));
        return obj("id", ci.get("id"), "productId", ci.get("productId"), "amount", ci.getIntValue("amount"),
                "select", ci.getIntValue("selected") == 1, "productName", p.get("name"), "productPrice", p.get("price"),
                "productFinalPrice", p.get("finalPrice"), "shippingFee", p.get("shippingFee"), "imagePath", p.get("imagePath"));
    }

    /** An order with its totals computed from its product lines. */
    JSONObject orderView(JSONObject o) {
        JSONObject v = copy(o);
        int amount = 0;
        double price = 0, shipping = 0, commission = 0;
        for (Object x : o.getJSONArray("products")) {
            JSONObject line = (JSONObject) x;
            int n = line.getIntValue("amount");
            amount += n;
            price += line.getDoubleValue("finalPrice") * n;
            shipping += line.getDoubleValue("shippingFee") * n;  // per unit, as the app reckons it
            commission += line.getDoubleValue("commission") * n;
        }
        v.put("sumAmount", amount);
        v.put("sumPrice", round(price));
        v.put("shippingFee", round(shipping));
        v.put("sumCommission", round(commission));
        v.put("payMoney", round(price + shipping));
        v.put("realPayMoney", PAID.contains(o.getIntValue("status")) ? round(price + shipping) : 0.0);
        return v;
    }

    JSONObject masterView(JSONObject m) {
        JSONObject v = copy(m);
        List<JSONObject> orders = where("orders", "masterOrderSn", m.get("masterOrderSn"));
        double price = 0, pay = 0, payed = 0;
        int amount = 0, status = 0;
        Long payTime = null;
        for (JSONObject o : orders) {
            JSONObject ov = orderView(o);
            price += ov.getDoubleValue("sumPrice");
            pay += ov.getDoubleValue("payMoney");
            payed += ov.getDoubleValue("realPayMoney");
            amount += ov.getIntValue("sumAmount");
            status = Math.max(status, o.getIntValue("status"));
            payTime = o.getLong("payTime") != null ? o.getLong("payTime") : payTime;
        }
        JSONObject u = user(m.getString("userId"));
        v.put("userName", u == null ? "" : u.getString("name"));
        v.put("price", round(price));
        v.put("payMoney", round(pay));
        v.put("payedMoney", round(payed));
        v.put("amount", amount);
        v.put("status", status);
        v.put("payTime", payTime);
        return v;
    }

    /** A user's paid orders, newest payment first. */
    List<JSONObject> paidOrders(String userId) {
        List<JSONObject> list = where("orders", o -> same(o.get("userId"), userId) && PAID.contains(o.getIntValue("status"))
                && o.getLong("payTime") != null);
        list.sort((a, b) -> Long.compare(b.getLongValue("payTime"), a.getLongValue("payTime")));
        return list;
    }

    /** Sum of a computed order field over a user's orders paid in [from, to). */
    double sum(String userId, String field, long from, long to) {
        double s = 0;
        for (JSONObject o : paidOrders(userId)) {
            long t = o.getLongValue("payTime");
            if (t >= from && t < to) {
                s += orderView(o).getDoubleValue(field);
            }
        }
        return round(s);
    }

    /** Sum of a user's withdrawals in a status (0 pending, 1 paid). */
    double withdrawn(String userId, int status) {
        return round(where("withdrawals", w -> same(w.get("userId"), userId) && w.getIntValue("status") == status)
                .stream().mapToDouble(w -> w.getDoubleValue("applMoney")).sum());
    }

    static boolean contains(String text, String keyword) {
        return keyword == null || keyword.isEmpty() || (text != null && text.contains(keyword));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean eqOrBlank(Object value, String filter) {
        return blank(filter) || Objects.equals(String.valueOf(value), filter);
    }
}
