// Stands in for the app's API server (tests only): products, activities and coupons, shelves (counters),
// the cart, orders and their tracking, Ping++ charges and their paid webhook, commission, withdrawals and bank cards.
package tech.belrovik.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import tech.belrovik.standin.SKServer.ApiError;
import tech.belrovik.standin.SKServer.Req;
import tech.belrovik.standin.SKServer.Route;

import static tech.belrovik.standin.SKServer.ok;
import static tech.belrovik.standin.SKServer.page;
import static tech.belrovik.standin.Store.PAID;
import static tech.belrovik.standin.Store.blank;
import static tech.belrovik.standin.Store.contains;
import static tech.belrovik.standin.Store.now;
import static tech.belrovik.standin.Store.obj;
import static tech.belrovik.standin.Store.round;
import static tech.belrovik.standin.Store.same;

final class ShopApi {
    /** Item types on shelves and in /follow/query. */
    private static final String[] ITEM_TABLES = {"products", "activities", "coupons"};
    private static final String[] ITEM_NAMES = {"商品", "活动", "优惠券"};
    private static final int MAX_SHELVES = 10;
    private static final int MAX_ITEMS = 5;
    private static final List<String> CHANNELS = Arrays.asList("alipay", "wx", "alipay_qr", "wx_pub_qr");

    private final Store s;
    private final Random random = new Random();

    ShopApi(Store store) {
        s = store;
    }

    void register(Map<String, Route> r) {
        // products
        r.put("/follow/product/list", this::products);
        r.put("/follow/product/detail", q -> ok(s.productView(item(0, q.need("productId")))));
        r.put("/follow/product/stock", q -> ok(item(0, q.need("productId")).getIntValue("stock")));
        r.put("/follow/query", q -> {
            int type = Math.max(0, Math.min(2, q.integer("type", 0)));
            List<JSONObject> list = new ArrayList<>();
            for (String id : q.strings("ids")) {
                JSONObject row = s.find(ITEM_TABLES[type], "id", id);
                if (row != null) {
                    list.add(itemView(type, row));
                }
            }
            return ok(list);
        });
        // activities
        r.put("/follow/company/activity/list", this::activities);
        r.put("/follow/company/activity/detail", this::activity);
        // coupons
        r.put("/follow/company/coupon/list", q -> page(q, views(s.where("coupons", c -> Store.eqOrBlank(c.get("companyId"), q.str("companyId"))
                && (contains(c.getString("name"), q.str("keyword")) || contains(c.getString("descr"), q.str("keyword")))), s::couponView)));
        r.put("/follow/company/coupon/detail", q -> ok(s.couponView(item(2, q.need("couponId")))));
        r.put("/collection/coupon/share", this::shareCoupon);
        r.put("/collection/coupon/ensure", q -> {
            code(q).put("ensured", 1);
            return ok();
        });
        r.put("/communication/coupon/query", q -> {
            // the check before use: a used code is refused (the app then shows it as used)
            JSONObject code = s.couponCodeView(code(q));
            if (code.getIntValue("status") == 1) {
                throw new ApiError(-2, "优惠券已被使用");
            }
            return ok(code);
        });
        r.put("/communication/coupon/use", this::useCoupon);
        // shelves
        r.put("/my/storage/list", q -> ok(views(myShelves(q), s::shelfView)));
        r.put("/collection/storage/create", q -> {
            String id = newShelf(q, q.need("name"));
            JSONObject out = ok(id);
            out.put("favId", id);
            return out;
        });
        r.put("/collection/storage/detail", q -> {
            JSONObject f = shelf(q, q.need("favId"));
            List<JSONObject> items = s.where("shelfItems", "favId", f.get("id")).stream()
                    .map(i -> obj("type", i.getIntValue("type"), "itemId", i.get("itemId"))).collect(Collectors.toList());
            return ok(obj("favId", f.get("id"), "storageName", f.get("name"), "items", items));
        });
        r.put("/collection/storage/update", q -> {
            shelf(q, q.need("favId")).put("name", q.need("name"));
            return ok();
        });
        r.put("/collection/use", q -> {
            JSONObject f = shelf(q, q.need("favId"));
            for (JSONObject x : myShelves(q)) {
                x.put("type", x == f ? 1 : 0);
            }
            return ok();
        });
        r.put("/my/storage/remove", this::removeShelves);
        r.put("/collection/belong", q -> ok(views(myShelves(q).stream()
                .filter(f -> !s.where("shelfItems", i -> same(i.get("favId"), f.get("id")) && same(i.get("itemId"), q.str("itemId"))).isEmpty())
                .collect(Collectors.toList()), s::shelfView)));
        r.put("/collection/add", q -> {
            shelve(q, q.need("itemId"), q.integer("type", 0), q.strings("favIds"));
            return ok();
        });
        r.put("/collection/remove2", q -> {
            for (String favId : q.strings("favIds")) {
                unshelve(shelf(q, favId), q.need("itemId"), q.integer("type", 0));
            }
            return ok();
        });
        r.put("/collection/create", this::createShelf);
        r.put("/collection/remove", q -> {
            List<String> ids = q.strings("itemIds");
            for (JSONObject f : myShelves(q)) {
                s.delete("shelfItems", i -> same(i.get("favId"), f.get("id")) && ids.contains(i.getString("itemId")));
            }
            return ok();
        });
        r.put("/collection/product/add", q -> {
            List<String> favIds = new ArrayList<>();
            favIds.add(q.need("favId"));
            shelve(q, q.need("productId"), 0, favIds);
            return ok();
        });
        r.put("/collection/product/list", q -> ok(s.where("shelfItems", i -> same(i.get("favId"), shelf(q, q.need("favId")).get("id"))
                && i.getIntValue("type") == 0).stream().map(i -> s.find("products", "id", i.get("itemId")))
                .filter(p -> p != null).map(s::productView).collect(Collectors.toList())));
        // cart
        r.put("/my/cart/put", this::putToCart);
        r.put("/my/cart/list", q -> ok(views(s.where("cart", "userId", q.myId()), s::cartView)));
        r.put("/my/cart/remove", q -> {
            List<String> ids = q.strings("ids");
            s.delete("cart", c -> same(c.get("userId"), q.myId()) && ids.contains(c.getString("id")));
            return ok();
        });
        r.put("/my/cart/calculate", this::calculate);
        // orders and payment
        r.put("/my/order/settle", this::settle);
        r.put("/pay/pingpp/charge", this::charge);
        r.put("/my/order/list", this::orders);
        r.put("/my/order/detail", q -> ok(s.orderView(order(q, q.need("orderId")))));
        r.put("/my/order/close", q -> {
            JSONObject o = order(q, q.need("orderId"));
            if (o.getIntValue("status") != 0) {
                throw new ApiError(-1, "只能关闭未付款的订单");
            }
            o.put("status", 4);
            for (Object x : o.getJSONArray("products")) {  // the stock held for the order comes back
                JSONObject p = s.find("products", "id", ((JSONObject) x).get("productId"));
                if (p != null) {
                    p.put("stock", p.getIntValue("stock") + ((JSONObject) x).getIntValue("amount"));
                }
            }
            return ok();
        });
        r.put("/my/order/finish", q -> {
            JSONObject o = order(q, q.need("orderId"));
            if (o.getIntValue("status") != 1 && o.getIntValue("status") != 2) {
                throw new ApiError(-1, "订单状态不能更改为已完成");
            }
            o.put("status", 3);
            return ok();
        });
        r.put("/my/order/track/list", q -> ok(tracks(order(q, q.need("id")))));
        r.put("/my/order/filltrack", q -> {
            JSONObject o = order(q, q.need("id"));
            if (!PAID.contains(o.getIntValue("status"))) {
                throw new ApiError(-1, "订单未付款或已关闭");
            }
            s.insert("tracks", obj("id", s.newLong("tracks", "id"), "orderSn", o.get("sn"), "createAt", now(), "context", q.need("context")));
            if (o.getIntValue("status") == 1) {  // the first tracking entry ships the order
                o.put("status", 2);
                o.put("sendTime", now());
            }
            return ok();
        });
        r.put("/my/order/removetrack", q -> {
            JSONObject o = order(q, q.need("orderId"));
            String trackId = q.need("trackId");
            if (s.where("tracks", t -> same(t.get("id"), trackId) && same(t.get("orderSn"), o.get("sn"))).isEmpty()) {
                throw new ApiError(-1, "物流记录不存在");
            }
            s.delete("tracks", t -> same(t.get("id"), trackId));
            return ok();
        });
        r.put("/my/kuaidi/query", q -> {
            JSONObject o = s.find("orders", "shippingCode", q.need("nu"));
            if (o == null || (!blank(q.str("com")) && !same(o.get("comCode"), q.str("com")))) {
                throw new ApiError(-1, "未查到物流信息");
            }
            return ok(obj("nu", o.get("shippingCode"), "com", o.get("comCode"), "data", tracks(o)));
        });
        // commission, withdrawals, bank cards
        r.put("/my/commission", this::commission);
        r.put("/my/commission/last/list", q -> page(q, views(s.paidOrders(q.myId()), s::orderView)));
        r.put("/my/commission/ym", q -> ok(new ArrayList<>(s.paidOrders(q.myId()).stream()
                .map(o -> new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(o.getLongValue("payTime") * 1000)))
                .collect(Collectors.toCollection(LinkedHashSet::new)))));
        r.put("/my/commission/list", this::monthCommission);
        r.put("/my/commission/profile", q -> {
            double total = s.sum(q.myId(), "sumCommission", 0, Long.MAX_VALUE);
            double pending = s.withdrawn(q.myId(), 0), paid = s.withdrawn(q.myId(), 1);
            return ok(obj("userId", q.myId(), "sumCommission", total, "sumApplMoney0", pending, "sumApplMoney1", paid,
                    "balance", round(total - pending - paid)));
        });
        r.put("/my/commission/log/list", q -> page(q, s.where("withdrawals", "userId", q.myId()).stream()
                .sorted((a, b) -> Long.compare(b.getLongValue("createAt"), a.getLongValue("createAt")))
                .map(w -> {
                    JSONObject v = Store.copy(w);
                    v.put("approveAt", w.getLong("approveAt") != null ? w.getLong("approveAt") : w.getLong("createAt"));
                    return v;
                }).collect(Collectors.toList())));
        r.put("/my/fetch_commission", this::withdraw);
        r.put("/my/card/list", q -> ok(s.where("bankCards", "userId", q.myId()).stream()
                .map(c -> obj("bankCard", c.get("bankCard"), "bankName", c.get("bankName"), "userName", c.get("userName")))
                .collect(Collectors.toList())));
        r.put("/my/card/bind", this::bindCard);
        r.put("/my/card/unbind", q -> {
            String card = q.need("bankCard");
            if (s.where("bankCards", c -> same(c.get("userId"), q.myId()) && same(c.get("bankCard"), card)).isEmpty()) {
                throw new ApiError(-1, "银行卡不存在");
            }
            s.delete("bankCards", c -> same(c.get("userId"), q.myId()) && same(c.get("bankCard"), card));
            return ok();
        });
    }

    private static <T> List<JSONObject> views(List<T> rows, Function<T, JSONObject> view) {
        return rows.stream().map(view).collect(Collectors.toList());
    }

    // ---- products, activities, coupons ----

    private JSONObject item(int type, String id) {
        JSONObject row = s.find(ITEM_TABLES[type], "id", id);
        if (row == null) {
            throw new ApiError(-1, ITEM_NAMES[type] + "不存在或已下架");
        }
        return row;
    }

    private JSONObject itemView(int type, JSONObject row) {
        return type == 0 ? s.productView(row) : type == 1 ? s.activityView(row, false) : s.couponView(row);
    }

    private JSONObject products(Req q) {
        List<JSONObject> list = s.where("products", p -> contains(p.getString("name"), q.str("name"))
                && Store.eqOrBlank(p.get("companyId"), q.str("companyId"))
                && (q.integer("isRecommend", 0) == 0 || p.getIntValue("isRecommend") == 1));
        switch (q.integer("sorttype", 0)) {
            case 1: list.sort(Comparator.comparingDouble(p -> p.getDoubleValue("finalPrice"))); break;
            case 2: list.sort(Comparator.comparingDouble(p -> -p.getDoubleValue("finalPrice"))); break;
            case 3: list.sort(Comparator.comparingInt(p -> -p.getIntValue("sales"))); break;
            case 4: list.sort(Comparator.comparingDouble(p -> p.getDoubleValue("commission"))); break;
            case 5: list.sort(Comparator.comparingDouble(p -> -p.getDoubleValue("commission"))); break;
            default: break;
        }
        return page(q, views(list, s::productView));
    }

    private JSONObject activities(Req q) {
        String keyword = q.str("keyword");
        List<JSONObject> list = s.where("activities", a -> Store.eqOrBlank(a.get("companyId"), q.str("companyId"))
                && (contains(a.getString("name"), keyword) || contains(a.getString("title"), keyword))
                && (q.integer("isRecommend", 0) == 0 || a.getIntValue("isRecommend") == 1));
        list.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return page(q, views(list, a -> s.activityView(a, false)));
    }

    /** One activity. */
    private JSONObject activity(Req q) {
        JSONObject a = s.find("activities", "id", q.need("activityId"));
        if (a == null) {
            throw new ApiError(-1, "活动不存在或已下架");
        }
        return ok(s.activityView(a, true));
    }

    private JSONObject shareCoupon(Req q) {
        JSONObject c = item(2, q.need("masterId"));
        if (now() > c.getLongValue("endTime")) {
            throw new ApiError(-1, "优惠券已过期");
        }
        String code;
        do {
            code = String.valueOf(10000000 + random.nextInt(90000000));
        } while (s.find("couponCodes", "code", code) != null);
        s.insert("couponCodes", obj("code", code, "couponId", c.get("id"), "userId", q.myId(), "status", 0, "createAt", now()));
        return ok(code);
    }

    private JSONObject code(Req q) {
        JSONObject code = s.find("couponCodes", "code", q.need("code"));
        if (code == null) {
            throw new ApiError(-1, "优惠券不存在");
        }
        return code;
    }

    /** Status 0 used now; -1 no such code, -2 already used, -3 not valid at this time. */
    private JSONObject useCoupon(Req q) {
        JSONObject code = code(q);
        int status = s.couponCodeView(code).getIntValue("status");
        if (status == 1) {
            throw new ApiError(-2, "优惠券已被使用");
        }
        if (status != 0) {
            throw new ApiError(-3, "优惠券不在有效期内");
        }
        code.put("status", 1);
        code.put("usedAt", now());
        code.put("usedBy", q.myId());
        return ok();
    }

    // ---- shelves ----

    /** The session user's shelves, the one in use first. */
    private List<JSONObject> myShelves(Req q) {
        List<JSONObject> list = s.where("shelves", "userId", q.myId());
        list.sort(Comparator.comparingInt((JSONObject f) -> -f.getIntValue("type")).thenComparingLong(f -> f.getLongValue("createAt")));
        return list;
    }

    private JSONObject shelf(Req q, String favId) {
        JSONObject f = s.find("shelves", "id", favId);
        if (f == null || !same(f.get("userId"), q.myId())) {
            throw new ApiError(-1, "柜台不存在");
        }
        return f;
    }

    private String newShelf(Req q, String name) {
        List<JSONObject> mine = myShelves(q);
        if (mine.size() >= MAX_SHELVES) {
            throw new ApiError(-1, "已超出柜台上限(" + MAX_SHELVES + "个)");
        }
        String id = s.newId("shelves", "f");
        s.insert("shelves", obj("id", id, "userId", q.myId(), "name", name, "type", mine.isEmpty() ? 1 : 0, "createAt", now()));
        return id;
    }

    private JSONObject removeShelves(Req q) {
        for (String favId : q.strings("favId")) {
            JSONObject f = shelf(q, favId);
            s.delete("shelves", x -> x == f);
            s.delete("shelfItems", i -> same(i.get("favId"), favId));
        }
        List<JSONObject> left = myShelves(q);
        if (!left.isEmpty() && left.get(0).getIntValue("type") != 1) {
            left.get(0).put("type", 1);
        }
        return ok();
    }

    /** Puts an item on shelves; -1 with a message when a shelf would hold more than 5 items of the type. */
    private void shelve(Req q, String itemId, int type, List<String> favIds) {
        if (type < 0 || type > 2) {
            throw new ApiError(-1, "类型错误");
        }
        item(type, itemId);
        List<JSONObject> targets = new ArrayList<>();
        for (String favId : favIds) {
            JSONObject f = shelf(q, favId);
            List<JSONObject> items = s.where("shelfItems", i -> same(i.get("favId"), favId) && i.getIntValue("type") == type);
            if (items.stream().noneMatch(i -> same(i.get("itemId"), itemId))) {
                if (items.size() >= MAX_ITEMS) {
                    throw new ApiError(-1, "柜台「" + f.getString("name") + "」的" + ITEM_NAMES[type]
                            + "已满(最多" + MAX_ITEMS + "个)");
                }
                targets.add(f);
            }
        }
        for (JSONObject f : targets) {
            s.insert("shelfItems", obj("favId", f.get("id"), "type", type, "itemId", itemId));
        }
    }

    private void unshelve(JSONObject f, String itemId, int type) {
        s.delete("shelfItems", i -> same(i.get("favId"), f.get("id")) && same(i.get("itemId"), itemId) && i.getIntValue("type") == type);
    }

    /** Creates a shelf with the given items, or replaces the items (and name) of the shelf favId. */
    private JSONObject createShelf(Req q) {
        String[] keys = {"productIds", "activityIds", "couponIds"};
        for (int type = 0; type < 3; type++) {
            if (q.strings(keys[type]).size() > MAX_ITEMS) {
                throw new ApiError(-1, "每个柜台最多" + MAX_ITEMS + "个" + ITEM_NAMES[type]);
            }
            for (String id : q.strings(keys[type])) {
                item(type, id);
            }
        }
        String favId;
        if (blank(q.str("favId"))) {
            favId = newShelf(q, q.need("favName"));
        } else {
            JSONObject f = shelf(q, q.str("favId"));
            favId = f.getString("id");
            if (!blank(q.str("favName"))) {
                f.put("name", q.str("favName"));
            }
            s.delete("shelfItems", i -> same(i.get("favId"), favId));
        }
        for (int type = 0; type < 3; type++) {
            for (String id : new LinkedHashSet<>(q.strings(keys[type]))) {
                s.insert("shelfItems", obj("favId", favId, "type", type, "itemId", id));
            }
        }
        JSONObject out = ok(favId);
        out.put("favId", favId);
        return out;
    }

    // ---- cart ----

    private JSONObject putToCart(Req q) {
        JSONObject p = item(0, q.need("productId"));
        int amount = Math.max(1, q.integer("amount", 1));
        JSONObject row = s.find("cart", c -> same(c.get("userId"), q.myId()) && same(c.get("productId"), p.get("id")));
        int total = amount + (row == null ? 0 : row.getIntValue("amount"));
        if (total > p.getIntValue("stock")) {
            throw new ApiError(-1, "库存不足");
        }
        if (row == null) {
            s.insert("cart", obj("id", s.newId("cart", "ci"), "userId", q.myId(), "productId", p.get("id"), "amount", total, "selected", 1));
        } else {
            row.put("amount", total);
        }
        return ok();
    }

    /** Keeps each row's amount and selection and answers the selected rows' sum ((price plus shipping) times amount). */
    private JSONObject calculate(Req q) {
        JSONArray items = q.body.getJSONArray("itemsInfo");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject info = items.getJSONObject(i);
            JSONObject row = s.find("cart", c -> same(c.get("userId"), q.myId()) && same(c.get("productId"), info.get("productId")));
            if (row != null) {
                if (info.getInteger("amount") != null && info.getIntValue("amount") > 0) {
                    row.put("amount", info.getIntValue("amount"));
                }
                if (info.get("selected") != null) {
                    row.put("selected", info.getIntValue("selected") == 1 || Boolean.TRUE.equals(info.get("selected")) ? 1 : 0);
                }
            }
        }
        double sum = 0;
        for (JSONObject c : s.where("cart", c -> same(c.get("userId"), q.myId()) && c.getIntValue("selected") == 1)) {
            JSONObject p = s.find("products", "id", c.get("productId"));
            if (p != null) {
                sum += (p.getDoubleValue("finalPrice") + p.getDoubleValue("shippingFee")) * c.getIntValue("amount");  // shipping per unit, as the app reckons it
            }
        }
        return ok(obj("sumMoney", round(sum)));
    }

    // ---- orders and payment ----

    /** Makes one unpaid order (and its master order) from the cart rows of the given products, holding their stock. */
    private JSONObject settle(Req q) {
        String buyerName = q.need("buyerName"), buyerPhone = q.need("buyerPhone"), buyerAddress = q.need("buyerAddress");
        List<String> productIds = q.strings("productIds");
        List<JSONObject> rows = s.where("cart", c -> same(c.get("userId"), q.myId()) && productIds.contains(c.getString("productId")));
        if (rows.isEmpty()) {
            throw new ApiError(-1, "请选择要购买的商品");
        }
        JSONArray lines = new JSONArray();
        for (JSONObject c : rows) {
            JSONObject p = item(0, c.getString("productId"));
            if (c.getIntValue("amount") > p.getIntValue("stock")) {
                throw new ApiError(-1, p.getString("name") + " 库存不足");
            }
            lines.add(obj("productId", p.get("id"), "productName", p.get("name"), "imagePath", Store.firstImage(p.getString("imagePath")),
                    "price", p.get("price"), "finalPrice", p.get("finalPrice"), "shippingFee", p.get("shippingFee"),
                    "commission", p.get("commission"), "amount", c.getIntValue("amount")));
        }
        for (JSONObject c : rows) {
            JSONObject p = s.find("products", "id", c.get("productId"));
            p.put("stock", p.getIntValue("stock") - c.getIntValue("amount"));
        }
        s.delete("cart", c -> rows.contains(c));
        long sn = s.newLong("masterOrders", "masterOrderSn");
        long now = now();
        JSONObject m = obj("masterOrderSn", sn, "id", s.newId("masterOrders", "m"), "userId", q.myId(), "createAt", now);
        s.insert("masterOrders", m);
        JSONObject o = obj("id", s.newId("orders", "o"), "sn", "SO" + sn, "masterOrderSn", sn, "userId", q.myId(), "status", 0,
                "createAt", now, "buyerName", buyerName, "buyerPhone", buyerPhone, "buyerAddress", buyerAddress, "products", lines);
        if (q.str("buyerTel") != null) {
            o.put("buyerTel", q.str("buyerTel"));
        }
        if (q.str("memo") != null) {
            o.put("memo", q.str("memo"));
        }
        s.insert("orders", o);
        return ok(s.masterView(m));
    }

    /** The orders an order number stands for: a master order's, or the one with that sn or id. */
    private List<JSONObject> ordersOf(String orderNo) {
        List<JSONObject> list = s.where("orders", "masterOrderSn", orderNo);
        if (list.isEmpty()) {
            list = s.where("orders", o -> same(o.get("sn"), orderNo) || same(o.get("id"), orderNo));
        }
        return list;
    }

    private JSONObject order(Req q, String idOrSn) {
        List<JSONObject> list = ordersOf(idOrSn);
        if (list.isEmpty() || !same(list.get(0).get("userId"), q.myId())) {
            throw new ApiError(-1, "订单不存在");
        }
        return list.get(0);
    }

    /** Records a Ping++ charge for an unpaid order and answers it as a JSON string; payment itself happens at Ping++. */
    private JSONObject charge(Req q) {
        String orderNo = q.need("orderNo");
        String channel = q.need("channel");
        if (!CHANNELS.contains(channel)) {
            throw new ApiError(-1, "不支持的支付方式");
        }
        List<JSONObject> orders = ordersOf(orderNo);
        if (orders.isEmpty() || !same(orders.get(0).get("userId"), q.myId())) {
            throw new ApiError(-1, "订单不存在");
        }
        double amount = 0;
        for (JSONObject o : orders) {
            if (o.getIntValue("status") != 0) {
                throw new ApiError(-1, "订单已支付或已关闭");
            }
            amount += s.orderView(o).getDoubleValue("payMoney");
        }
        long now = now();
        // The charge's credential holds only an empty object under the channel's key, so the
        // client has nothing to pay with. A charge from Ping++ carries the channel's payment
        // parameters there.
        JSONObject charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), "object", "charge",
                "created", now, "livemode", false, "paid", false, "refunded", false, "app", "app_standin", "channel", channel,
                "order_no", orderNo, "client_ip", "127.0.0.1", "amount", Math.round(amount * 100),
                "amount_settle", Math.round(amount * 100), "currency", "cny", "subject", "订单" + orderNo,
                "body", orders.get(0).getJSONArray("products").getJSONObject(0).getString("productName"),
                "time_expire", now + 7200, "credential", obj("object", "credential", channel, obj()));
        s.insert("charges", obj("id", charge.get("id"), "orderNo", orderNo, "channel", channel, "amount", round(amount),
                "status", 0, "createAt", now, "userId", q.myId()));
        return ok(JSON.toJSONString(charge));
    }

    /** Ping++'s webhook: the charge for this order number is paid, so its orders (and master order) are. */
    void paid(String orderNo) {
        List<JSONObject> orders = ordersOf(orderNo);
        if (orders.isEmpty()) {
            throw new IllegalArgumentException("No order " + orderNo);
        }
        Set<String> numbers = new LinkedHashSet<>();
        for (JSONObject o : orders) {
            if (o.getIntValue("status") != 0) {
                throw new IllegalStateException("Order " + o.getString("sn") + " is not unpaid");
            }
            numbers.add(o.getString("masterOrderSn"));
            numbers.add(o.getString("sn"));
        }
        List<JSONObject> charges = s.where("charges", c -> numbers.contains(c.getString("orderNo")));
        if (charges.isEmpty()) {
            throw new IllegalStateException("No charge was made for order " + orderNo);
        }
        JSONObject charge = charges.get(charges.size() - 1);
        long now = now();
        charge.put("status", 1);
        charge.put("paidAt", now);
        for (JSONObject o : orders) {
            o.put("status", 1);
            o.put("payTime", now);
            for (Object x : o.getJSONArray("products")) {
                JSONObject p = s.find("products", "id", ((JSONObject) x).get("productId"));
                if (p != null) {
                    p.put("sales", p.getIntValue("sales") + ((JSONObject) x).getIntValue("amount"));
                }
            }
            JSONObject m = s.find("masterOrders", "masterOrderSn", o.get("masterOrderSn"));
            if (m != null) {
                m.put("payAccount", charge.get("channel"));
            }
        }
    }

    /** My orders: status -1 for all; sn is a keyword matched against the sn, the buyer and the product names. */
    private JSONObject orders(Req q) {
        int status = q.integer("status", -1);
        String keyword = q.str("sn");
        List<JSONObject> list = s.where("orders", o -> same(o.get("userId"), q.myId())
                && (status < 0 || o.getIntValue("status") == status)
                && (contains(o.getString("sn"), keyword) || contains(o.getString("buyerName"), keyword)
                || o.getJSONArray("products").stream().anyMatch(p -> contains(((JSONObject) p).getString("productName"), keyword))));
        list.sort((a, b) -> Long.compare(b.getLongValue("createAt"), a.getLongValue("createAt")));
        return page(q, views(list, s::orderView));
    }

    private List<JSONObject> tracks(JSONObject order) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return s.where("tracks", "orderSn", order.get("sn")).stream()
                .sorted((a, b) -> Long.compare(b.getLongValue("createAt"), a.getLongValue("createAt")))
                .map(t -> obj("id", t.getLong("id"), "time", f.format(new Date(t.getLongValue("createAt") * 1000)),
                        "context", t.get("context")))
                .collect(Collectors.toList());
    }

    // ---- commission, withdrawals, bank cards ----

    private static long[] month(int year, int month) {
        return new long[]{Store.monthStart(year, month), Store.monthStart(year, month + 1)};
    }

    private JSONObject commission(Req q) {
        Calendar c = Calendar.getInstance();
        long[] thisMonth = month(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        long[] lastMonth = month(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        return ok(obj("userId", q.myId(),
                "sumCommission", s.sum(q.myId(), "sumCommission", thisMonth[0], thisMonth[1]),
                "lastSumCommission", s.sum(q.myId(), "sumCommission", lastMonth[0], lastMonth[1]),
                "sumPrice", s.sum(q.myId(), "sumPrice", thisMonth[0], thisMonth[1]),
                "sumApplMoney0", s.withdrawn(q.myId(), 0), "sumApplMoney1", s.withdrawn(q.myId(), 1)));
    }

    private JSONObject monthCommission(Req q) {
        int year = q.integer("year", 0), m = q.integer("month", 0);
        if (year < 1970 || m < 1 || m > 12) {
            throw new ApiError(-1, "年月错误");
        }
        long[] range = month(year, m);
        long[] last = month(year, m - 1);
        List<JSONObject> list = s.paidOrders(q.myId()).stream()
                .filter(o -> o.getLongValue("payTime") >= range[0] && o.getLongValue("payTime") < range[1])
                .map(s::orderView).collect(Collectors.toList());
        return ok(obj("sumCommission", s.sum(q.myId(), "sumCommission", range[0], range[1]),
                "lastSumCommission", s.sum(q.myId(), "sumCommission", last[0], last[1]), "list", list));
    }

    /** A withdrawal request, pending until paid out; it cannot exceed the commission not yet withdrawn. */
    private JSONObject withdraw(Req q) {
        double money = round(q.dbl("commission"));
        JSONObject card = s.find("bankCards", c -> same(c.get("userId"), q.myId()) && same(c.get("bankCard"), q.str("bankCard")));
        if (card == null) {
            throw new ApiError(-1, "银行卡不存在");
        }
        double balance = s.sum(q.myId(), "sumCommission", 0, Long.MAX_VALUE) - s.withdrawn(q.myId(), 0) - s.withdrawn(q.myId(), 1);
        if (money <= 0 || money > round(balance)) {
            throw new ApiError(-1, "可提取佣金不足");
        }
        s.insert("withdrawals", obj("id", s.newId("withdrawals", "w"), "userId", q.myId(), "bankCard", card.get("bankCard"),
                "bankName", card.get("bankName"), "applMoney", money, "status", 0, "createAt", now()));
        return ok();
    }

    private JSONObject bindCard(Req q) {
        String card = q.need("bankCard").replace(" ", "");
        if (!card.matches("\\d{12,19}")) {
            throw new ApiError(-1, "银行卡号格式错误");
        }
        String userName = q.need("userName"), idCard = q.need("idCard");
        if (s.find("bankCards", c -> same(c.get("userId"), q.myId()) && same(c.get("bankCard"), card)) != null) {
            throw new ApiError(-1, "该银行卡已绑定");
        }
        JSONObject bin = s.find("bankBins", b -> card.startsWith(b.getString("prefix")));
        s.insert("bankCards", obj("userId", q.myId(), "bankCard", card, "bankName", bin == null ? "银行卡" : bin.getString("bankName"),
                "idCard", idCard, "userName", userName));
        return ok();
    }
}
