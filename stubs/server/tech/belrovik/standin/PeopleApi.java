// Stands in for the app's API server (tests only): accounts, sessions and SMS codes, profiles, buddies,
// rankings, companies and news, the circle (tweets), map search, punch-in, and the small device/app calls.
package tech.belrovik.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import tech.belrovik.standin.SKServer.ApiError;
import tech.belrovik.standin.SKServer.Part;
import tech.belrovik.standin.SKServer.Req;
import tech.belrovik.standin.SKServer.Route;

import static tech.belrovik.standin.SKServer.ok;
import static tech.belrovik.standin.SKServer.page;
import static tech.belrovik.standin.Store.blank;
import static tech.belrovik.standin.Store.contains;
import static tech.belrovik.standin.Store.now;
import static tech.belrovik.standin.Store.obj;
import static tech.belrovik.standin.Store.same;

final class PeopleApi {
    private final Store s;
    private final Random random = new Random();

    PeopleApi(Store store) {
        s = store;
    }

    void register(Map<String, Route> r) {
        // accounts and sessions
        r.put("/my/signin", this::signIn);
        r.put("/my/signup", this::signUp);
        r.put("/my/signout", q -> {
            s.sessions.remove(q.sid);
            return ok();
        });
        r.put("/token/refresh", q -> ok(obj("userId", q.myId())));
        r.put("/request_verify", this::requestVerify);
        r.put("/verifysms", this::verifySms);
        r.put("/password/modify", this::forgotPassword);
        r.put("/my/change_password", q -> {
            if (!q.need("oldPwd").equals(q.me.getString("password"))) {
                throw new ApiError(-1, "旧密码错误");
            }
            q.me.put("password", q.need("newPwd"));
            return ok();
        });
        // profiles
        r.put("/my/change_name", q -> {
            q.me.put("name", q.need("name"));
            return ok();
        });
        r.put("/my/profile", this::profile);
        r.put("/my/profile/edit", this::editProfile);
        r.put("/my/upload_portrait", q -> {
            if (q.files.isEmpty()) {
                throw new ApiError(-1, "没有上传文件");
            }
            q.me.put("portrait", save(q.files.get(0)));
            return ok(q.me.getString("portrait"));
        });
        r.put("/common/indutags", q -> ok(s.table("indutags")));
        r.put("/my/addDevice", q -> {
            String device = q.need("deviceId");
            s.delete("devices", d -> same(d.get("deviceId"), device));
            s.insert("devices", obj("userId", q.myId(), "deviceId", device, "createAt", now()));
            return ok();
        });
        r.put("/userExtra/addUseExtra", q -> {
            s.insert("userExtras", obj("userId", q.myId(), "deviceInfo", q.str("deviceInfo"), "deviceType", q.str("deviceType"),
                    "version", q.integer("version", 0), "createAt", now()));
            return ok();
        });
        r.put("/my/addFeedback", q -> {
            s.insert("feedback", obj("userId", q.myId(), "content", q.need("content"), "createAt", now()));
            return ok();
        });
        r.put("/app/version/detect", q -> {
            String app = blank(q.str("app")) ? "android" : q.str("app");
            return ok(s.where("versions", "app", app).stream()
                    .max(Comparator.comparingInt(v -> v.getIntValue("version"))).orElse(null));
        });
        // buddies and users
        r.put("/buddy/list", q -> ok(buddies(q).stream().filter(u -> matches(u, q.str("keyword")))
                .map(s::contactView).collect(Collectors.toList())));
        r.put("/user/list", q -> page(q, searchUsers(q)));
        r.put("/communication/contact/search", q -> ok(searchUsers(q)));
        r.put("/my/add/userRelation", this::addRelation);
        // rankings and ads
        r.put("/homepage/marketExpert", q -> ok(ranking(30).stream().limit(3).collect(Collectors.toList())));
        r.put("/market/ranking", q -> ok(ranking(new int[]{1, 7, 30}[Math.max(0, Math.min(2, q.integer("type", 0)))])));
        r.put("/follow/ad/list", q -> ok(s.table("ads")));
        // companies and news
        r.put("/follow/company/list", q -> page(q, s.where("companies", c -> contains(c.getString("name"), q.str("name"))
                && (q.integer("isRecommend", 0) == 0 || c.getIntValue("isRecommend") == 1))
                .stream().map(c -> s.companyView(c, q.me)).collect(Collectors.toList())));
        r.put("/follow/company/detail", q -> ok(s.companyView(company(q.need("companyId")), q.me)));
        r.put("/follow/company", this::follow);
        r.put("/my/follow/company/list", q -> page(q, followed(q).stream()
                .map(c -> s.companyView(c, q.me)).collect(Collectors.toList())));
        r.put("/my/follow/company/idlist", q -> ok(followed(q).stream().map(c -> c.getString("id")).collect(Collectors.toList())));
        r.put("/follow/company/news/list", q -> page(q, newest(s.where("news", n -> Store.eqOrBlank(n.get("companyId"), q.str("companyId"))
                && (contains(n.getString("title"), q.str("keyword")) || contains(n.getString("content"), q.str("keyword")))))));
        r.put("/follow/company/news/detail", q -> {
            JSONObject n = s.find("news", "id", q.need("newsId"));
            if (n == null) {
                throw new ApiError(-1, "资讯不存在");
            }
            return ok(n);
        });
        // circle
        r.put("/circles/tweet/publish", this::publish);
        r.put("/circles/tweet/list", q -> page(q, newest(s.where("tweets", t -> Store.eqOrBlank(t.get("userId"), q.str("userId"))
                && contains(t.getString("content"), q.str("keyword")))).stream()
                .map(t -> s.tweetView(t, q.me)).collect(Collectors.toList())));
        r.put("/circles/tweet/detail", q -> ok(s.tweetView(tweet(q), q.me)));
        r.put("/circles/tweet/delete", q -> {
            JSONObject t = tweet(q);
            if (!same(t.get("userId"), q.myId())) {
                throw new ApiError(-1, "只能删除自己的圈子");
            }
            long id = t.getLongValue("id");
            s.delete("tweets", x -> same(x.get("id"), id));
            s.delete("tweetComments", c -> same(c.get("tweetId"), id));
            s.delete("tweetUpvotes", v -> same(v.get("tweetId"), id));
            return ok();
        });
        r.put("/circles/tweet/comment", this::comment);
        r.put("/circles/tweet/comment/list", q -> ok(s.where("tweetComments", "tweetId", tweet(q).get("id")).stream()
                .sorted(Comparator.comparingLong(c -> c.getLongValue("createAt"))).map(s::commentView).collect(Collectors.toList())));
        r.put("/circles/tweet/comment/delete", q -> {
            JSONObject t = tweet(q);
            JSONObject c = s.find("tweetComments", "id", q.need("commentId"));
            if (c == null || !same(c.get("tweetId"), t.get("id"))) {
                throw new ApiError(-1, "评论不存在");
            }
            if (!same(c.get("userId"), q.myId()) && !same(t.get("userId"), q.myId())) {
                throw new ApiError(-1, "只能删除自己的评论");
            }
            s.delete("tweetComments", x -> same(x.get("id"), c.get("id")));
            return ok();
        });
        r.put("/circles/tweet/upvote", q -> {
            long id = tweet(q).getLongValue("id");
            s.delete("tweetUpvotes", v -> same(v.get("tweetId"), id) && same(v.get("userId"), q.myId()));
            if (q.integer("upvote", 1) == 1) {
                s.insert("tweetUpvotes", obj("tweetId", id, "userId", q.myId()));
            }
            return ok();
        });
        r.put("/circles/tweet/repost", q -> {
            JSONObject t = tweet(q);
            long id = s.newLong("tweets", "id");
            s.insert("tweets", obj("id", id, "userId", q.myId(), "content", q.str("content") == null ? "" : q.str("content"),
                    "address", "", "datas", new JSONArray(), "createAt", now(), "repostFromId", t.getLongValue("id"),
                    "type", 1, "status", 0));
            return ok(id);
        });
        // map search
        r.put("/map/search/regeo", this::regeo);
        r.put("/map/search/keyword", q -> ok(paged(q, s.where("places", p -> (contains(p.getString("name"), q.str("keyword"))
                || contains(p.getString("address"), q.str("keyword"))) && sameCity(p.getString("city"), q.str("city"))))
                .stream().map(p -> obj("name", p.get("name"), "address", p.get("address"))).collect(Collectors.toList())));
        // punch-in, customers, schedules
        r.put("/communication/pounchin", q -> {
            JSONObject row = obj("id", s.newId("punchins", "pi"), "userId", q.myId(), "address", q.need("address"), "createAt", now());
            s.insert("punchins", row);
            return ok(row);
        });
        r.put("/communication/pounchin_list", q -> page(q, newest(s.where("punchins", "userId", q.myId()))));
        r.put("/my/pouchin/list", q -> {
            long from = Store.monthStart(q.integer("year", 0), q.integer("month", 1));
            long to = Store.monthStart(q.integer("year", 0), q.integer("month", 1) + 1);
            return ok(newest(s.where("punchins", p -> same(p.get("userId"), q.myId())
                    && p.getLongValue("createAt") >= from && p.getLongValue("createAt") < to)));
        });
        r.put("/communication/customer/create", q -> ok(own(q, "customers", "cu")));
        r.put("/communication/schedule/create", q -> ok(own(q, "schedules", "sc")));
        r.put("/communication/schedule/list", q -> page(q, newest(s.where("schedules", "userId", q.myId()))));
    }

    // ---- accounts ----

    private JSONObject signIn(Req q) {
        JSONObject u = s.find("users", "phone", q.str("account"));
        if (u == null || !same(u.get("password"), q.str("password"))) {
            return SKServer.fail(-2, "手机号或密码错误");
        }
        if (q.sid != null) {
            s.sessions.remove(q.sid);
        }
        q.session = null;  // a new session at each sign-in
        q.session(s).put("userId", u.getString("id"));
        JSONObject out = ok();
        out.put("user", s.userView(u, u));
        return out;
    }

    private JSONObject signUp(Req q) {
        String phone = q.need("account");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(-1, "手机号格式错误");
        }
        if (s.find("users", "phone", phone) != null) {
            throw new ApiError(-1, "该手机号已注册");
        }
        checkCode(phone, q.str("verifyCode"));
        String id = s.newId("users", "u");
        JSONObject u = obj("id", id, "phone", phone, "password", q.need("password"), "name", "用户" + phone.substring(7),
                "gender", 0, "rtcKey", "rtc_" + id, "portrait", s.url("/images/portrait-default.png"), "createAt", now());
        s.insert("users", u);
        s.smsCodes.remove(phone);
        return ok(s.userView(u, u));
    }

    private JSONObject requestVerify(Req q) {
        String phone = q.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(-1, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        // No text message is sent here: the six-digit code is only printed to standard output and
        // kept in smsCodes, whereas a real SMS verification service delivers it to the phone.
        System.out.println("[API stand-in] SMS code for " + phone + ": " + code);
        return ok();
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(s.smsCodes.get(phone))) {
            throw new ApiError(-1, "验证码错误");
        }
    }

    private JSONObject verifySms(Req q) {
        String phone = q.need("phone");
        checkCode(phone, q.str("verifyCode"));
        s.smsCodes.remove(phone);
        q.session(s).put("verifiedPhone", phone);
        return ok();
    }

    private JSONObject forgotPassword(Req q) {
        String phone = q.session == null ? null : q.session.getString("verifiedPhone");
        JSONObject u = s.find("users", "phone", phone);
        if (u == null) {
            throw new ApiError(-1, "请先验证手机号");
        }
        u.put("password", q.need("password"));
        q.session.remove("verifiedPhone");
        return ok();
    }

    // ---- profiles and buddies ----

    private JSONObject profile(Req q) {
        String id = blank(q.str("userId")) ? q.myId() : q.str("userId");
        JSONObject u = s.user(id);
        return ok(u == null ? null : s.userView(u, q.me));
    }

    private JSONObject editProfile(Req q) {
        for (String k : new String[]{"name", "address", "intro", "telephone", "induTag"}) {
            if (q.str(k) != null) {
                q.me.put(k, q.str(k));
            }
        }
        if (q.str("gender") != null) {
            q.me.put("gender", q.integer("gender", 0));
        }
        if (q.str("companyName") != null) {
            JSONObject c = s.find("companies", "name", q.str("companyName").trim());
            q.me.put("companyId", c == null ? null : c.getString("id"));
            q.me.put("companyName", q.str("companyName").trim());
        }
        return ok();
    }

    private String save(Part p) {
        boolean named = p.filename != null && p.filename.matches(".*\\.[A-Za-z0-9]{1,5}");
        String ext = named ? p.filename.substring(p.filename.lastIndexOf('.')) : ".png";
        String name = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
        s.uploads.put(name, p.data);
        return s.url("/files/" + name);
    }

    private List<JSONObject> buddies(Req q) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : s.where("relations", r -> same(r.get("userId"), q.myId()) && r.getIntValue("status") == 1)) {
            JSONObject u = s.user(r.getString("targetUserId"));
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    private static boolean matches(JSONObject u, String keyword) {
        return contains(u.getString("name"), keyword) || contains(u.getString("phone"), keyword);
    }

    private List<JSONObject> searchUsers(Req q) {
        return s.where("users", u -> !same(u.get("id"), q.myId()) && matches(u, q.str("keyword")))
                .stream().map(s::contactView).collect(Collectors.toList());
    }

    private JSONObject addRelation(Req q) {
        String target = q.need("userId");
        if (s.user(target) == null || same(target, q.myId())) {
            throw new ApiError(-1, "用户不存在");
        }
        int status = q.integer("status", 1);
        for (String[] pair : new String[][]{{q.myId(), target}, {target, q.myId()}}) {
            s.delete("relations", r -> same(r.get("userId"), pair[0]) && same(r.get("targetUserId"), pair[1]));
            if (status != 0) {
                s.insert("relations", obj("userId", pair[0], "targetUserId", pair[1], "status", status, "memo", q.str("memo")));
            }
        }
        return ok();
    }

    /** Users by sales (paid orders' sumPrice) over the last days, best first; users without sales are left out. */
    private List<JSONObject> ranking(int days) {
        long to = now() + 1;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : s.rows("users")) {
            double sum = s.sum(u.getString("id"), "sumPrice", to - days * 86400L, to);
            if (sum > 0) {
                JSONObject v = s.userView(u, null);
                v.remove("relation");
                v.put("sumMoney", sum);
                list.add(v);
            }
        }
        list.sort((a, b) -> Double.compare(b.getDoubleValue("sumMoney"), a.getDoubleValue("sumMoney")));
        return list;
    }

    // ---- companies ----

    private JSONObject company(String id) {
        JSONObject c = s.find("companies", "id", id);
        if (c == null) {
            throw new ApiError(-1, "企业不存在");
        }
        return c;
    }

    private JSONObject follow(Req q) {
        String id = company(q.need("companyId")).getString("id");
        s.delete("follows", f -> same(f.get("userId"), q.myId()) && same(f.get("companyId"), id));
        if (q.integer("followType", 1) == 1) {
            s.insert("follows", obj("userId", q.myId(), "companyId", id));
        }
        return ok();
    }

    private List<JSONObject> followed(Req q) {
        String userId = blank(q.str("userId")) ? q.myId() : q.str("userId");
        return s.where("follows", "userId", userId).stream().map(f -> s.find("companies", "id", f.get("companyId")))
                .filter(c -> c != null).collect(Collectors.toList());
    }

    // ---- circle ----

    private JSONObject tweet(Req q) {
        JSONObject t = s.find("tweets", "id", q.need("tweetId"));
        if (t == null) {
            throw new ApiError(-1, "该内容已被删除");
        }
        return t;
    }

    private JSONObject publish(Req q) {
        String content = q.str("content") == null ? "" : q.str("content");
        if (content.trim().isEmpty() && q.files.isEmpty()) {
            throw new ApiError(-1, "请填写内容或添加图片");
        }
        if (q.files.size() > 9) {
            throw new ApiError(-1, "最多9张图片");
        }
        JSONArray datas = new JSONArray();
        for (Part p : q.files) {
            datas.add(save(p));
        }
        long id = s.newLong("tweets", "id");
        s.insert("tweets", obj("id", id, "userId", q.myId(), "content", content, "address", q.str("address") == null ? "" : q.str("address"),
                "datas", datas, "createAt", now(), "repostFromId", 0L, "type", 0, "status", 0));
        return ok(id);
    }

    private JSONObject comment(Req q) {
        JSONObject t = tweet(q);
        String content = q.need("content");
        String atUserId = q.str("atUserId");
        long to = q.integer("toCommentId", 0);
        if (to != 0) {
            JSONObject target = s.find("tweetComments", "id", to);
            if (target == null) {
                throw new ApiError(-1, "评论不存在");
            }
            atUserId = blank(atUserId) ? target.getString("userId") : atUserId;
        }
        JSONObject c = obj("id", s.newLong("tweetComments", "id"), "tweetId", t.getLongValue("id"), "userId", q.myId(),
                "content", content, "createAt", now());
        if (to != 0) {
            c.put("toCommentId", to);
        }
        if (!blank(atUserId) && s.user(atUserId) != null) {
            c.put("atUserId", atUserId);
        }
        s.insert("tweetComments", c);
        return ok(c.get("id"));
    }

    // ---- map ----

    /** Places within 5 km of "lng,lat", nearest first, as AMap's regeo answers them. */
    private JSONObject regeo(Req q) {
        String[] ll = q.need("location").split(",");
        double lng, lat;
        try {
            lng = Double.parseDouble(ll[0].trim());
            lat = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            throw new ApiError(-1, "坐标格式错误");
        }
        List<JSONObject> near = s.rows("places").stream().filter(p -> km(p, lng, lat) <= 5)
                .sorted(Comparator.comparingDouble(p -> km(p, lng, lat))).limit(10).collect(Collectors.toList());
        JSONArray around = new JSONArray();
        for (JSONObject p : near) {
            around.add(obj("name", p.get("name"), "address", p.get("address"), "distance", Math.round(km(p, lng, lat) * 1000)));
        }
        JSONObject result = obj("formattedAddress", near.isEmpty() ? "" : near.get(0).get("address"),
                "city", near.isEmpty() ? "" : near.get(0).get("city"), "peripheryList", around);
        JSONArray list = new JSONArray();
        list.add(result);
        return ok(list);
    }

    private static double km(JSONObject p, double lng, double lat) {
        double dLat = Math.toRadians(p.getDoubleValue("lat") - lat);
        double dLng = Math.toRadians(p.getDoubleValue("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getDoubleValue("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean sameCity(String city, String filter) {
        if (blank(filter)) {
            return true;
        }
        String f = filter.replaceAll("市$", "");
        return city != null && city.replaceAll("市$", "").equals(f);
    }

    // ---- helpers ----

    private static List<JSONObject> newest(List<JSONObject> list) {
        list.sort((a, b) -> Long.compare(b.getLongValue("createAt"), a.getLongValue("createAt")));
        return list;
    }

    /** The rows of one page (page from 1) for calls whose answer is a plain result array. */
    private static List<JSONObject> paged(Req q, List<JSONObject> all) {
        int size = Math.max(1, q.integer("size", 20));
        int from = Math.min(all.size(), (Math.max(1, q.integer("page", 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Stores the request body as a new row of the session user. */
    private JSONObject own(Req q, String table, String prefix) {
        JSONObject row = Store.copy(q.body);
        row.put("id", s.newId(table, prefix));
        row.put("userId", q.myId());
        if (row.get("createAt") == null) {
            row.put("createAt", now());
        }
        s.insert(table, row);
        return row;
    }
}
