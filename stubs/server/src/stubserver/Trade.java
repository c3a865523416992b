/*
 * Stand-in backend, part: carts (with the gifts of shop and product events), buy-now, orders, payments
 * (the pay serial, the paid state and WeChat prepay parameters), user coupons, the coin (LDB) bill and
 * user messages, all kept in memory and computed from the catalogue.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import stubserver.Accounts.User;
import stubserver.Catalog.CouponTemplate;
import stubserver.Catalog.Product;
import stubserver.Catalog.Shop;
import stubserver.Catalog.Sku;

import static stubserver.StubServer.*;

/**
 * Serves the cart, buy-now, order, payment, user-coupon, coin-bill and message routes from lists
 * held only in this object's memory. It prices lines and sets their states from the catalogue, and
 * lowers or restores SKU stock as orders are placed or cancelled. None of it shows how the real
 * backend stores, prices or checks these.
 */
class Trade {

    /** A cart line, or a line being priced for buy-now or an order. */
    static class Line {
        int userId, productId, skuId, shopId, amount, checked = 1, eventId;
    }

    static class OrderLine {
        Product p;
        Sku s;
        int amount;
        double price, total, ldb;
    }

    static class Order {
        int id, userId, shopId, flow = 10, cash = 10, payMode, payMethod, source;
        String showId, totalId, userName, shopName, contactName, memo, createTime, payTimeout;
        double total, coupon, useLdb, skuLdb, strike;
        JsonArray contactWay;
        JsonObject location;
        UserCoupon userCoupon;
        List<OrderLine> lines = new ArrayList<>();
        List<Map<String, Object>> log = new ArrayList<>();
    }

    static class Payment {
        String id;
        int userId, status = 10;
        List<Order> orders;
        double amount;
    }

    static class UserCoupon {
        String id, owner, claimTime, useTime = "", orderShowId = "";
        int userId, status = 10;
        CouponTemplate t;
    }

    static class Bill {
        String id, owner, opName, orderNo, remark, time;
        int userId, opType;
        double in, out, balance;
    }

    /** Totals of a shop's lines: only checked lines in state 0 count. */
    static class ShopCalc {
        List<Line> lines;
        List<Integer> states = new ArrayList<>();
        int buyAmount;
        double total, ldb, useLdb;
    }

    static final String[] STATE_TEXT = {"", "商品数据异常", "库存不足", "商品已下架", "", "", "购买超过上限", "超出配送范围",
            "超出每订单限购数量", "超出每用户限购数量", "超出每用户每天限购数量", "超出商品限购数量", "商品已删除"};

    private final Catalog c;
    private final Accounts a;
    final List<Line> cart = new ArrayList<>();
    final Map<String, Integer> shopEvents = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<UserCoupon> userCoupons = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final List<Catalog.Message> messages = new ArrayList<>();
    private int nextOrder = 1, nextBatch = 1, nextPayment = 1, nextCoupon = 1, nextBill = 1, nextMessage = 1;

    Trade(StubServer server) {
        c = server.catalog;
        a = server.accounts;
    }

    void addRoutes(Map<String, Function<JsonObject, Object>> r) {
        r.put("/cart/cart.items.list.set", this::addToCart);
        r.put("/cart/cart.items.list.get", this::cartGet);
        r.put("/cart/cart.items.list.dispose", this::cartDispose);
        r.put("/cart/cartitems.del", this::cartDelete);
        r.put("/cart/cart.buy.now.get", this::buyNow);
        r.put("/trade/order.list.set", this::submit);
        r.put("/trade/order.payed.valid", this::payValid);
        r.put("/trade/orders.user.get", this::orderList);
        r.put("/trade/order.item.get", this::orderItem);
        r.put("/trade/order.status.delivery.set", this::cancel);
        r.put("/trade/order.buyagain", this::buyAgain);
        r.put("/trade/order.payed.status.set", this::paid);
        r.put("/wxpay/pay/wxpayment", this::wxPrepay);
        r.put("/wxpay/pay/wxpaymenttest", this::wxPrepay);
        r.put("/coupon/coupons.list.published.get", this::published);
        r.put("/usercoupon/usercoupon.set", this::claim);
        r.put("/usercoupon/usercouponlist.get", this::myCoupons);
        r.put("/bill/bill.getshopuserbilllist", this::billList);
        r.put("/message/message.get", this::messageList);
    }

    // ---- pricing and states ----

    /** Amount of a SKU in the user's orders that are not closed (today's only, if asked). */
    private int bought(int userId, int skuId, boolean today) {
        String day = now().substring(0, 10);
        int n = 0;
        for (Order o : orders) {
            if (o.userId == userId && o.flow < 50 && (!today || o.createTime.startsWith(day))) {
                for (OrderLine l : o.lines) {
                    n += l.s.ID == skuId ? l.amount : 0;
                }
            }
        }
        return n;
    }

    /** The cart state of buying qty of a SKU: 0 fine, else an index of STATE_TEXT. */
    private int state(int userId, Product p, Sku s, int qty, String area) {
        if (p == null || s == null) {
            return 12;
        }
        if (p.IsOnsale == 0) {
            return 3;
        }
        if (!Catalog.serves(p.SupportAreaCode, area)) {
            return 7;
        }
        if (s.Amount <= 0 || s.Amount < qty) {
            return 2;
        }
        if (s.limitupper > 0) {
            if (s.limitType == 0 && qty > s.limitupper) {
                return 6;
            }
            if (s.limitType == 1 && qty > s.limitupper) {
                return 8;
            }
            if (s.limitType == 2 && bought(userId, s.ID, false) + qty > s.limitupper) {
                return 9;
            }
            if (s.limitType == 3 && bought(userId, s.ID, true) + qty > s.limitupper) {
                return 10;
            }
        }
        return 0;
    }

    private ShopCalc calc(int userId, List<Line> lines, String area) {
        ShopCalc sc = new ShopCalc();
        sc.lines = lines;
        for (Line l : lines) {
            Product p = c.product(l.productId);
            Sku s = c.sku(p, l.skuId);
            int st = state(userId, p, s, l.amount, area);
            sc.states.add(st);
            if (st == 0 && l.checked == 1) {
                sc.buyAmount += l.amount;
                sc.total += s.APPPrice * l.amount;
                sc.ldb += lineLdb(s, l.amount);
                sc.useLdb += lineUseLdb(s, l.amount);
            }
        }
        sc.total = round2(sc.total);
        return sc;
    }

    private static double lineLdb(Sku s, int amount) {
        return s.IsShowLdb ? s.Ldbout * amount : 0;
    }

    private static double lineUseLdb(Sku s, int amount) {
        return s.LdbUseType > 0 ? s.LdbUse * amount : 0;
    }

    double balance(int userId) {
        double b = 0;
        for (Bill x : bills) {
            b = x.userId == userId ? x.balance : b;
        }
        return b;
    }

    private void bill(int userId, double in, double out, int type, String name, String orderNo, String remark) {
        Bill b = new Bill();
        b.id = "B" + nextBill++;
        b.userId = userId;
        b.owner = a.users.get(userId).userName;
        b.in = in;
        b.out = out;
        b.balance = balance(userId) + in - out;
        b.opType = type;
        b.opName = name;
        b.orderNo = orderNo;
        b.remark = remark;
        b.time = now();
        bills.add(b);
    }

    private void message(int userId, String subject, String content) {
        Catalog.Message m = new Catalog.Message();
        m.UID = "U" + nextMessage++;
        m.subject = subject;
        m.content = content;
        m.sender = "系统";
        m.createtime = now();
        m.ReceiveId = userId;
        m.Receiver = a.users.get(userId).userName;
        messages.add(m);
    }

    /** The user's claimed coupon when it may be used now on a shop's order of this total (and pay mode, if known). */
    private UserCoupon usableCoupon(UserCoupon uc, int userId, int shopId, double total, int payMode) {
        if (uc == null || uc.userId != userId || uc.status != 10 || uc.t.ShopId != shopId
                || !Catalog.inWindow(uc.t.StartTime, uc.t.EndTime) || total <= 0
                || uc.t.CouponCondition > total || uc.t.FaceValue > total) {
            return null;
        }
        if ((payMode == 1 && uc.t.UseType == 2) || (payMode == 2 && uc.t.UseType == 1)) {
            return null;
        }
        return uc;
    }

    private UserCoupon userCoupon(String id) {
        for (UserCoupon uc : userCoupons) {
            if (uc.id.equals(id)) {
                return uc;
            }
        }
        return null;
    }

    // ---- cart ----

    private Line cartLine(int userId, int skuId) {
        for (Line l : cart) {
            if (l.userId == userId && l.skuId == skuId) {
                return l;
            }
        }
        return null;
    }

    private List<Line> cartOf(int userId) {
        List<Line> l = new ArrayList<>();
        for (Line x : cart) {
            if (x.userId == userId) {
                l.add(x);
            }
        }
        return l;
    }

    /** The CartShopListData of some lines, grouped by shop. */
    private Map<String, Object> cartInfo(User u, List<Line> lines, String area) {
        Map<Integer, List<Line>> byShop = new LinkedHashMap<>();
        for (Line l : lines) {
            byShop.computeIfAbsent(l.shopId, k -> new ArrayList<>()).add(l);
        }
        List<Map<String, Object>> shops = new ArrayList<>();
        for (Map.Entry<Integer, List<Line>> e : byShop.entrySet()) {
            shops.add(shopInfo(u, e.getKey(), calc(u.id, e.getValue(), area)));
        }
        return map("OrderList", shops.isEmpty() ? null : shops, "IsOrderFirst", 2, "UserOrderFirstFee", 0.0,
                "UserOrderFirstFeeOnline", 0.0, "UserLDBWallert", balance(u.id), "IsShowLDB", true,
                "UserControl", u.userControl);
    }

    private Map<String, Object> shopInfo(User u, int shopId, ShopCalc sc) {
        Shop shop = c.shop(shopId);
        List<Map<String, Object>> products = new ArrayList<>();
        boolean allChecked = true;
        for (int i = 0; i < sc.lines.size(); i++) {
            Line l = sc.lines.get(i);
            Product p = c.product(l.productId);
            Sku s = c.sku(p, l.skuId);
            allChecked &= l.checked == 1;
            products.add(map("productId", l.productId, "CategoryId", p.CategoryID, "productName", p.Title,
                    "imageGuid", "p" + p.ID, "buyAmount", l.amount, "Total", round2(s.APPPrice * l.amount),
                    "favorablePrice", 0.0, "freightPrice", 0.0, "TotalLDB", lineLdb(s, l.amount),
                    "TotalUseLDB", lineUseLdb(s, l.amount), "State", sc.states.get(i), "Checked", l.checked, "IsChange", 0,
                    "skuInfo", map("skuId", s.ID, "skuTitle", s.Name, "unitPrice", s.APPPrice, "Inventory", s.Amount,
                            "Limitupper", s.limitupper, "Limitlower", s.limitlower, "Limittype", s.limitType,
                            "SurplusLdb", s.SurplusLdb, "LdbUse", s.LdbUse, "LdbUseType", s.LdbUseType,
                            "Ldbout", s.Ldbout, "IsShowLdb", s.IsShowLdb),
                    "productEventInfo", eventInfo(l.eventId, shopId, l.productId, sc.states.get(i) == 0 && l.checked == 1),
                    "logisticsInfo", map(), "StayEvent", stayEvents(shopId, l.productId)));
        }
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (UserCoupon uc : userCoupons) {
            if (usableCoupon(uc, u.id, shopId, sc.total, 0) != null) {
                coupons.add(map("UserCouponId", uc.id, "CouponNo", uc.t._ID, "CouponType", uc.t.CouponType, "Status", 10,
                        "StartTime", uc.t.StartTime, "EndTime", uc.t.EndTime, "UseType", uc.t.UseType,
                        "FaceValue", uc.t.FaceValue, "ShopID", shopId, "ShopName", uc.t.ShopName,
                        "CouponCondition", uc.t.CouponCondition));
            }
        }
        return map("shopInfo", map("shopName", shop.ShopName, "shopId", shopId,
                        "eventId", shopEvents.getOrDefault(u.id + ":" + shopId, 0), "MoqType", shop.MoqType,
                        "Moq", shop.Moq, "DeliveryFee", shop.DeliveryFee, "StayEvent", stayEvents(shopId, 0),
                        "shopEventInfo", eventInfo(shopEvents.getOrDefault(u.id + ":" + shopId, 0), shopId, 0, sc.buyAmount > 0)),
                "Checked", allChecked ? 1 : 0, "orderBuyAmount", sc.buyAmount, "orderTotal", sc.total,
                "orderFreight", 0.0, "orderFavorable", 0.0, "orderTotalLDB", sc.ldb, "orderTotalUseLDB", sc.useLdb,
                "orderGiftLDB", 0.0, "orderAdjustLDB", 0.0, "orderFirstFee", 0.0, "orderFirstFeeOnline", 0.0,
                "listProductInfo", products, "CouponInfo", map("listCouponInfo", coupons, "usercouponId", ""));
    }

    /** The events a shop (productId 0) or a product of it offers. */
    private List<Map<String, Object>> stayEvents(int shopId, int productId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Catalog.Event e : c.d.events) {
            if (e.ShopID == shopId && e.ProductID == productId) {
                l.add(map("EventName", e.EventName, "EventID", e.EventID));
            }
        }
        return l;
    }

    /** The chosen event of a shop or product, with its gift when it is one of theirs and something is bought. */
    private Map<String, Object> eventInfo(int eventId, int shopId, int productId, boolean buying) {
        Map<String, Object> m = map("eventId", eventId, "discountRate", 0.0, "_type", 0, "giftLDB", 0.0,
                "discountPrice", 0.0, "canChoose", 0);
        Catalog.Event e = c.event(eventId);
        if (e != null && e.ShopID == shopId && e.ProductID == productId && buying) {
            Product p = c.product(e.GiftProductID);
            Sku s = c.sku(p, e.GiftSkuID);
            m.put("_type", 1);
            m.put("giftEntity", map("listProductInfo", List.of(map("productId", p.ID, "productName", p.Title,
                    "imageGuid", "p" + p.ID, "buyAmount", e.GiftAmount, "Total", round2(s.APPPrice * e.GiftAmount)))));
        }
        return m;
    }

    private static Map<String, Object> result(boolean ok, String message) {
        return map("Result", ok, "ResultMessage", message);
    }

    private Object addToCart(JsonObject q) {
        User u = a.auth(q, "UserID");
        if (u == null) {
            return result(false, "请先登录");
        }
        Product p = c.product(integer(q, "ProductID"));
        Sku s = c.sku(p, integer(q, "SKUID"));
        if (s == null) {
            return result(false, "商品不存在");
        }
        String err = add(u, p, s, Math.max(1, integer(q, "Amount")));
        return err == null ? result(true, "加入购物车成功") : result(false, err);
    }

    /** Adds to (or merges into) the user's cart line of a SKU; the reason when it can't. */
    private String add(User u, Product p, Sku s, int amount) {
        Line l = cartLine(u.id, s.ID);
        int total = (l == null ? 0 : l.amount) + amount;
        int st = state(u.id, p, s, total, "");
        if (st != 0) {
            return STATE_TEXT[st];
        }
        if (l == null) {
            l = new Line();
            l.userId = u.id;
            l.productId = p.ID;
            l.skuId = s.ID;
            l.shopId = p.ShopID;
            cart.add(l);
        }
        l.amount = total;
        l.checked = 1;
        return null;
    }

    private Object cartGet(JsonObject q) {
        User u = a.auth(q, "UserID");
        return u == null ? new JsonObject() : cartInfo(u, cartOf(u.id), text(q, "AddressCode"));
    }

    private Object cartDispose(JsonObject q) {
        User u = a.auth(q, "UserID");
        if (u == null) {
            return new JsonObject();
        }
        for (JsonElement e : arr(q, "CartList")) {
            JsonObject shop = e.getAsJsonObject();
            shopEvents.put(u.id + ":" + integer(shop, "shopId"), integer(shop, "shopEventId"));
            for (JsonElement pe : arr(shop, "productList")) {
                JsonObject pr = pe.getAsJsonObject();
                Line l = cartLine(u.id, integer(pr, "skuId"));
                if (l != null) {
                    l.checked = integer(pr, "ischecked") == 0 ? 0 : 1;
                    l.eventId = integer(pr, "productEventId");
                    if (integer(pr, "ischange") == 1) {
                        l.amount = Math.max(1, integer(pr, "buyAmount"));
                    }
                }
            }
        }
        return cartInfo(u, cartOf(u.id), text(q, "AddressCode"));
    }

    private Object cartDelete(JsonObject q) {
        User u = a.auth(q, "UserID");
        if (u == null) {
            return map("Result", false);
        }
        for (JsonElement e : arr(q, "CartDelItem")) {
            JsonObject d = e.getAsJsonObject();
            cart.removeIf(l -> l.userId == u.id && l.skuId == integer(d, "SKUID")
                    && (str(d, "ShopID") == null || l.shopId == integer(d, "ShopID")));
        }
        return map("Result", true);
    }

    private Object buyNow(JsonObject q) {
        User u = a.auth(q, "UserID");
        if (u == null) {
            return result(false, "请先登录");
        }
        Product p = c.product(integer(q, "ProductID"));
        Sku s = c.sku(p, integer(q, "SKUID"));
        int amount = Math.max(1, integer(q, "Amount"));
        int st = state(u.id, p, s, amount, text(q, "AddressCode"));
        if (st != 0) {
            return result(false, STATE_TEXT[st]);
        }
        Line l = new Line();
        l.userId = u.id;
        l.productId = p.ID;
        l.skuId = s.ID;
        l.shopId = p.ShopID;
        l.amount = amount;
        l.eventId = integer(q, "ProductEventId");
        Map<String, Object> m = result(true, "");
        m.put("CartInfo", cartInfo(u, List.of(l), text(q, "AddressCode")));
        return m;
    }

    // ---- orders ----

    private Order order(int id) {
        for (Order o : orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    private Order order(User u, String showId) {
        for (Order o : orders) {
            if (o.userId == u.id && o.showId.equals(showId)) {
                return o;
            }
        }
        return null;
    }

    private void log(Order o, int status, String who) {
        o.log.add(map("ActionTime", now(), "InfoSource", "Android", "OrderSDtatus", status, "ActionUser", who));
    }

    private Object submit(JsonObject q) {
        User u = a.auth(q, "UserID");
        if (u == null) {
            return map("Result", false, "Message", "请先登录");
        }
        JsonObject loc = obj(q, "location");
        if (loc == null) {
            return map("Result", false, "Message", "请选择收货地址");
        }
        String area = text(obj(loc, "District"), "Code");
        int payMode = integer(q, "PayMode");
        List<ShopCalc> calcs = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        List<UserCoupon> chosen = new ArrayList<>();
        List<Map<String, Object>> failedLines = new ArrayList<>();
        double allowance = 0;
        for (JsonElement e : arr(q, "OrderList")) {
            JsonObject shop = e.getAsJsonObject();
            int shopId = integer(obj(shop, "shopInfo"), "shopId");
            List<Line> lines = new ArrayList<>();
            for (JsonElement pe : arr(shop, "listProductInfo")) {
                JsonObject pr = pe.getAsJsonObject();
                Line l = new Line();
                l.userId = u.id;
                l.productId = integer(pr, "productId");
                l.skuId = integer(obj(pr, "skuInfo"), "skuId");
                l.shopId = shopId;
                l.amount = integer(pr, "buyAmount");
                lines.add(l);
            }
            ShopCalc sc = calc(u.id, lines, area);
            String err = lines.isEmpty() ? "没有要提交的商品" : null;
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                Product p = c.product(l.productId);
                if (sc.states.get(i) != 0 || p == null || p.ShopID != shopId || l.amount <= 0) {
                    Sku s = c.sku(p, l.skuId);
                    err = (p == null ? "" : p.Title) + (sc.states.get(i) != 0 ? STATE_TEXT[sc.states.get(i)] : "商品数据异常");
                    failedLines.add(map("skuId", String.valueOf(l.skuId), "skuName", s == null ? "" : s.Name,
                            "buyAmount", l.amount));
                }
            }
            Shop s = c.shop(shopId);
            if (err == null && s != null && s.MoqType == 0 && sc.total < s.Moq) {
                err = s.ShopName + "满" + numText(s.Moq) + "元起订";
            }
            String couponId = text(obj(shop, "CouponInfo"), "usercouponId");
            UserCoupon uc = null;
            if (err == null && !couponId.isEmpty()) {
                uc = usableCoupon(userCoupon(couponId), u.id, shopId, sc.total, payMode);
                err = uc == null ? "优惠券不可用" : null;
            }
            calcs.add(sc);
            errors.add(err);
            chosen.add(uc);
            allowance += err == null ? sc.useLdb : 0;
        }
        if (!errors.contains(null)) {
            return map("Result", false, "Message", errors.isEmpty() ? "没有要提交的商品" : errors.get(0), "ResultList",
                    new ArrayList<>(), "CartList", failedLines);
        }
        double useLdb = num(q, "UseLDB");
        if (useLdb < 0 || useLdb > balance(u.id) + 1e-6 || useLdb > allowance + 1e-6) {
            return map("Result", false, "Message", "积分币使用超出可用数量", "ResultList", new ArrayList<>(),
                    "CartList", failedLines);
        }
        String batch = "T" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextBatch++;
        List<Map<String, Object>> results = new ArrayList<>();
        for (int i = 0; i < calcs.size(); i++) {
            if (errors.get(i) != null) {
                results.add(result(false, errors.get(i)));
                continue;
            }
            ShopCalc sc = calcs.get(i);
            Order o = new Order();
            o.id = nextOrder++;
            o.showId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", o.id);
            o.totalId = batch;
            o.userId = u.id;
            o.userName = text(q, "UserName").isEmpty() ? u.nickName : text(q, "UserName");
            o.shopId = sc.lines.get(0).shopId;
            o.shopName = c.shopName(o.shopId);
            o.payMode = payMode;
            o.payMethod = integer(q, "PayMathod");
            o.source = integer(q, "OrderSource");
            o.contactName = text(q, "ContactName");
            o.contactWay = arr(q, "ContactWay");
            o.location = loc;
            for (JsonElement m : arr(q, "MemoList")) {
                if (text(m.getAsJsonObject(), "ShopId").equals(String.valueOf(o.shopId))) {
                    o.memo = text(m.getAsJsonObject(), "MemoItem");
                }
            }
            o.createTime = now();
            o.payTimeout = LocalDateTime.now().plusHours(24).format(TIME);
            for (Line l : sc.lines) {
                OrderLine ol = new OrderLine();
                ol.p = c.product(l.productId);
                ol.s = c.sku(ol.p, l.skuId);
                ol.amount = l.amount;
                ol.price = ol.s.APPPrice;
                ol.total = round2(ol.price * l.amount);
                ol.ldb = lineLdb(ol.s, l.amount);
                o.lines.add(ol);
                ol.s.Amount -= l.amount;
                ol.p.SaleAmount += l.amount;
                Line inCart = cartLine(u.id, l.skuId);
                if (inCart != null && inCart.checked == 1) {
                    cart.remove(inCart);
                }
            }
            o.total = sc.total;
            o.skuLdb = sc.ldb;
            o.userCoupon = chosen.get(i);
            if (o.userCoupon != null) {
                o.coupon = o.userCoupon.t.FaceValue;
                o.userCoupon.status = 20;
                o.userCoupon.useTime = o.createTime;
                o.userCoupon.orderShowId = o.showId;
            }
            o.useLdb = Math.min(useLdb, Math.min(sc.useLdb, Math.max(0, (o.total - o.coupon) * 10)));
            useLdb -= o.useLdb;
            o.strike = round2(Math.max(0, o.total - o.coupon - o.useLdb / 10));
            orders.add(o);
            log(o, 10, o.userName);
            if (o.useLdb > 0) {
                bill(u.id, 0, o.useLdb, 1, "下单抵用", o.showId, "订单使用积分币");
            }
            message(u.id, "订单提交成功", "您的订单" + o.showId + "已提交，应付金额￥" + String.format("%.2f", o.strike));
            if (o.strike <= 0) {
                markPaid(o);
            }
            results.add(result(true, String.valueOf(o.id)));
        }
        return map("Result", true, "Message", "", "ResultList", results, "CartList", failedLines);
    }

    private void markPaid(Order o) {
        o.cash = 20;
        log(o, 20, o.userName);
        if (o.skuLdb > 0) {
            bill(o.userId, o.skuLdb, 0, 2, "订单赠送", o.showId, "订单赠送积分币");
        }
        message(o.userId, "订单支付成功", "您的订单" + o.showId + "已支付，我们将尽快为您配送");
    }

    private boolean payable(Order o) {
        return (o.cash == 10 || o.cash == 21) && o.flow < 50;
    }

    private Object payValid(JsonObject q) {
        User u = a.auth(q, null);
        List<Order> valid = new ArrayList<>();
        List<String> invalid = new ArrayList<>();
        for (JsonElement e : arr(q, "OrderId")) {
            Order o = order(e.getAsInt());
            if (u != null && o != null && o.userId == u.id && payable(o)) {
                valid.add(o);
            } else {
                invalid.add(e.getAsString());
            }
        }
        if (valid.isEmpty()) {
            return map("OrderPayIdValid", "", "OrderPayIdInvalid", invalid, "OrderPayPrice", 0.0);
        }
        Payment p = new Payment();
        p.id = "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextPayment++;
        p.userId = u.id;
        p.orders = valid;
        p.amount = round2(valid.stream().mapToDouble(o -> o.strike).sum());
        payments.add(p);
        return map("OrderPayIdValid", p.id, "OrderPayIdInvalid", invalid, "OrderPayPrice", p.amount);
    }

    private Payment payment(User u, String id) {
        for (Payment p : payments) {
            if (u != null && p.userId == u.id && p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The paid (20) or failed (21) state of a payment's orders, as the payment apps report it. */
    private Object paid(JsonObject q) {
        User u = a.auth(q, null);
        Payment p = payment(u, text(q, "OrderPayId"));
        if (p == null) {
            return result(false, "支付单不存在");
        }
        int status = str(q, "PayStatus") == null ? 20 : integer(q, "PayStatus");
        p.status = status;
        for (Order o : p.orders) {
            if (!payable(o)) {
                continue;
            }
            if (str(q, "PayMathod") != null) {
                o.payMethod = integer(q, "PayMathod");
            }
            if (status == 20) {
                markPaid(o);
            } else {
                o.cash = 21;
                log(o, 21, o.userName);
            }
        }
        return result(true, status == 20 ? "支付成功" : "支付失败");
    }

    /**
     * WeChat prepay parameters for a payment (OrderPayId), signed the WeChat way (MD5 of the sorted pairs and a key).
     * The app asks with the payment id alone; a SecureData, when sent, must be the payment's user, and a TotalFee,
     * when sent, the payment's amount in fen.
     */
    private Object wxPrepay(JsonObject q) {
        String id = text(q, "OrderPayId").isEmpty() ? text(q, "OrderPayIdValid") : text(q, "OrderPayId");
        Payment p = null;
        for (Payment x : payments) {
            p = x.id.equals(id) ? x : p;
        }
        User u = a.auth(q, null);
        if (p == null || (secure(q) != null && (u == null || u.id != p.userId))) {
            return result(false, "支付单不存在");
        }
        if (!text(q, "TotalFee").isEmpty() && !text(q, "TotalFee").equals(String.valueOf(Math.round(p.amount * 100)))) {
            return result(false, "支付金额与支付单不符");
        }
        // Unlike WeChat Pay, where the prepayid comes back from WeChat's unified-order call, this
        // stub builds it from the payment id without calling WeChat, and the app id, merchant id
        // and signing key are fixed strings. The sign itself follows WeChat's MD5 method: the
        // pairs sorted by key, joined as key=value with &, then key= appended, and hashed to
        // uppercase hex.
        Map<String, Object> m = new TreeMap<>();
        m.put("appid", "YOUR_WECHAT_APP_ID");
        m.put("partnerid", "YOUR_WECHAT_MCH_ID");
        m.put("prepayid", "wx" + p.id);
        m.put("package", "Sign=WXPay");
        m.put("noncestr", Integer.toHexString((p.id + p.amount).hashCode()));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=YOUR_WECHAT_API_KEY");
        Map<String, Object> r = result(true, "");
        r.putAll(m);
        r.put("sign", md5(sb.toString()));
        r.put("OrderPayId", p.id);
        r.put("total_fee", Math.round(p.amount * 100));
        return r;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private Map<String, Object> orderJson(Order o) {
        List<Map<String, Object>> skus = new ArrayList<>();
        for (OrderLine l : o.lines) {
            skus.add(map("ProductId", l.p.ID, "ProductName", l.p.Title, "SkuID", l.s.ID, "SkuName", l.s.Name,
                    "Image", "p" + l.p.ID, "Amount", l.amount, "Price", l.price, "TotalPrice", l.total,
                    "ReferencePrice", l.s.ReferencePrice, "CategoryId", l.p.CategoryID, "Deliveryfee", 0.0,
                    "Ldbtotal", l.ldb, "Ldbout", l.s.Ldbout, "PushMessType", 0, "TradeRevisionId", 0,
                    "SkuAdjust", new ArrayList<>()));
        }
        List<Map<String, Object>> adjust = new ArrayList<>();
        if (o.coupon > 0) {
            adjust.add(map("adjustfee", o.coupon, "adjusttype", 10));
        }
        List<Map<String, Object>> memo = new ArrayList<>();
        if (o.memo != null && !o.memo.isEmpty()) {
            memo.add(map("CreatedTime", o.createTime, "MemoSource", 1, "ActionUser", o.userName, "Memo", o.memo));
        }
        return map("OrderID", o.id, "OrderShowID", o.showId, "OrderTotalID", o.totalId, "TradeCode", o.showId,
                "UserID", o.userId, "UserName", o.userName, "ShopId", o.shopId, "ShopName", o.shopName,
                "OrderFlowStatus", o.flow, "OrderCashStatus", o.cash, "PayMode", o.payMode, "PayMathod", o.payMethod,
                "IsTurnOrder", 0, "OrderSource", o.source, "IsStrikeChanged", 0, "IsDeliveryFeeChanged", 0,
                "TotalPrice", o.total, "StrikePrice", o.strike, "AdjustFee", o.coupon, "AdjustFeeDetail", adjust,
                "DeliveryFee", 0.0, "CodFee", 0.0, "SubsidyFee", 0, "OrderUseLDB", numText(o.useLdb),
                "SKULDB", o.skuLdb, "GiftLDB", 0.0, "AdjustLDB", 0.0, "ContactName", o.contactName,
                "ContactWay", o.contactWay, "location", o.location, "Memo", memo, "SKU", skus, "gift", new ArrayList<>(),
                "CreateTime", o.createTime, "LogTime", o.log.get(o.log.size() - 1).get("ActionTime"),
                "paymenttimeout", o.payTimeout, "deliverytimeout", "", "confirmtimeout", "", "Operator", "",
                "OperatorId", 0);
    }

    private Object orderList(JsonObject q) {
        User u = a.auth(q, "BuyerId");
        List<Order> l = new ArrayList<>();
        int flow = integer(q, "OrderStatus");
        int cash = integer(q, "OrderPayStatus");
        String search = text(q, "SerachConditionsValue");
        for (int i = orders.size() - 1; u != null && i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userId == u.id && (flow == 0 || o.flow == flow) && (cash == 0 || o.cash == cash)
                    && !(cash == 10 && o.flow >= 50)
                    && (search.isEmpty() || o.showId.contains(search) || o.lines.stream().anyMatch(x -> x.p.Title.contains(search)))) {
                l.add(o);
            }
        }
        Page<Order> pg = new Page<>(l, integer(q, "CurrentPage"), integer(q, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Order o : pg.items) {
            items.add(orderJson(o));
        }
        return map("CurrentPage", pg.current, "TotalPage", pg.pages, "TotalRecords", pg.total, "OrderList", items);
    }

    private Object orderItem(JsonObject q) {
        User u = a.auth(q, null);
        Order o = u == null ? null : order(u, text(q, "OrderShowId"));
        if (o == null) {
            return new JsonObject();
        }
        JsonObject sec = secure(q).deepCopy();
        sec.addProperty("ActionUserID", String.valueOf(u.id));
        return map("OrderDetail", orderJson(o), "Log", o.log, "SecureData", sec);
    }

    private Object cancel(JsonObject q) {
        User u = a.auth(q, null);
        Order o = order(integer(q, "OrderID"));
        if (u == null || o == null || o.userId != u.id) {
            return result(false, "订单不存在");
        }
        if (integer(q, "OrderEvent") != 90 || o.flow != 10 || o.cash != 10) {
            return result(false, "订单当前状态不能取消");
        }
        o.flow = 51;
        log(o, 51, o.userName);
        for (OrderLine l : o.lines) {
            l.s.Amount += l.amount;
            l.p.SaleAmount -= l.amount;
        }
        if (o.useLdb > 0) {
            bill(u.id, o.useLdb, 0, 3, "取消退还", o.showId, "取消订单退还积分币");
        }
        if (o.userCoupon != null) {
            o.userCoupon.status = 10;
            o.userCoupon.useTime = "";
            o.userCoupon.orderShowId = "";
        }
        message(u.id, "订单已取消", "您的订单" + o.showId + "已取消");
        return result(true, "订单已取消");
    }

    private Object buyAgain(JsonObject q) {
        User u = a.auth(q, null);
        Order o = u == null ? null : order(u, text(q, "OrderShowId"));
        if (o == null) {
            return result(false, "订单不存在");
        }
        int added = 0;
        StringBuilder skipped = new StringBuilder();
        for (OrderLine l : o.lines) {
            String err = add(u, l.p, l.s, l.amount);
            if (err == null) {
                added++;
            } else {
                skipped.append(l.p.Title).append(err).append("\n");
            }
        }
        return added > 0 ? result(true, skipped.toString().trim()) : result(false, skipped.toString().trim());
    }

    // ---- coupons ----

    private int claimed(int userId, CouponTemplate t) {
        return (int) userCoupons.stream().filter(uc -> uc.userId == userId && uc.t == t).count();
    }

    private Object published(JsonObject q) {
        User u = a.auth(q, null);
        JsonObject cond = obj(q, "QueryCondition");
        int status = integer(cond, "Status");
        int useType = integer(cond, "UseType");
        double face = num(cond, "FaceValue");
        String title = text(cond, "Title");
        List<CouponTemplate> l = new ArrayList<>();
        for (CouponTemplate t : c.d.coupons) {
            if ((str(cond, "ShopId") == null || t.ShopId == integer(cond, "ShopId"))
                    && (status != 20 || (t.Status == 2 && Catalog.inWindow(t.StartTime, t.EndTime)))
                    && (useType == 0 || t.UseType == useType) && (face == 0 || t.FaceValue == face) && t.Title.contains(title)) {
                l.add(t);
            }
        }
        JsonObject page = obj(q, "Page");
        Page<CouponTemplate> pg = new Page<>(l, integer(page, "CurrentPage"), integer(page, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (CouponTemplate t : pg.items) {
            items.add(map("_ID", t._ID, "Title", t.Title, "CreateTime", t.CreateTime, "ShopId", t.ShopId,
                    "ShopName", t.ShopName, "Surplus", t.Surplus, "Status", t.Status, "EndTime", t.EndTime,
                    "StartTime", t.StartTime, "Creater", t.Creater, "CreaterId", t.CreaterId, "CouponStyle", t.CouponStyle,
                    "CouponCondition", t.CouponCondition, "FaceValue", t.FaceValue, "Couponper", t.Couponper,
                    "CouponType", t.CouponType, "CouponTotal", t.CouponTotal, "UseType", t.UseType,
                    "Disabled", t.Surplus <= 0 || (u != null && claimed(u.id, t) >= t.Couponper),
                    "ProductLimit", t.ProductLimit));
        }
        return map("Item", items, "page", map("TotalRecord", pg.total, "CurrentPage", pg.current,
                "PageSize", pg.size, "TotalPage", pg.pages));
    }

    private Object claim(JsonObject q) {
        User u = a.auth(q, "OwnerId");
        CouponTemplate t = c.coupon(text(q, "CouponNo"));
        boolean ok = u != null && t != null && t.Status == 2 && Catalog.inWindow(t.StartTime, t.EndTime)
                && t.Surplus > 0 && claimed(u.id, t) < t.Couponper;
        if (ok) {
            UserCoupon uc = new UserCoupon();
            uc.id = "UC" + nextCoupon++;
            uc.userId = u.id;
            uc.owner = u.userName;
            uc.t = t;
            uc.claimTime = now();
            userCoupons.add(uc);
            t.Surplus--;
        }
        return map("Result", ok);
    }

    /** A user coupon's state now: 10 unused, 20 used, 100 expired. */
    private static int couponState(UserCoupon uc) {
        return uc.status == 10 && uc.t.EndTime.compareTo(now()) < 0 ? 100 : uc.status;
    }

    private Object myCoupons(JsonObject q) {
        User u = a.auth(q, null);
        int status = integer(q, "Status");
        String shop = text(q, "ShopName");
        List<UserCoupon> l = new ArrayList<>();
        for (int i = userCoupons.size() - 1; u != null && i >= 0; i--) {
            UserCoupon uc = userCoupons.get(i);
            if (uc.userId == u.id && (status == 0 || couponState(uc) == status) && uc.t.ShopName.contains(shop)) {
                l.add(uc);
            }
        }
        Page<UserCoupon> pg = new Page<>(l, integer(q, "CurrentPage"), integer(q, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (UserCoupon uc : pg.items) {
            items.add(map("UserCouponId", uc.id, "CouponNo", uc.t._ID, "CouponType", String.valueOf(uc.t.CouponType),
                    "CouponCondition", numText(uc.t.CouponCondition), "Status", String.valueOf(couponState(uc)),
                    "StartTime", uc.t.StartTime, "EndTime", uc.t.EndTime, "UseTime", uc.useTime, "ClaimTime", uc.claimTime,
                    "ShopId", String.valueOf(uc.t.ShopId), "FaceValue", uc.t.FaceValue, "OwnerId", String.valueOf(uc.userId),
                    "Owner", uc.owner, "ShopName", uc.t.ShopName, "OrderShowId", uc.orderShowId, "UseType", uc.t.UseType));
        }
        return map("CurrentPage", pg.current, "TotleRecords", pg.total, "TotalPage", pg.pages, "PageSize", pg.size,
                "UserCouponList", items);
    }

    // ---- coin bill and messages ----

    private Object billList(JsonObject q) {
        User u = a.auth(q, "OwnerId");
        List<Bill> l = new ArrayList<>();
        for (int i = bills.size() - 1; u != null && i >= 0; i--) {
            if (bills.get(i).userId == u.id) {
                l.add(bills.get(i));
            }
        }
        Page<Bill> pg = new Page<>(l, integer(q, "CurrentPage"), integer(q, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Bill b : pg.items) {
            items.add(map("LDBBillId", b.id, "LDBIn", b.in, "LDBOut", b.out, "RMBIn", b.in / 10, "RMBOut", b.out / 10,
                    "LDBBalance", b.balance, "ActionUserId", b.userId, "ActionUserName", b.owner, "CreateTime", b.time,
                    "Remark", b.remark, "OwnerType", 1, "OwnerId", b.userId, "OwnerName", b.owner, "OperationType", b.opType,
                    "OperationTypeName", b.opName, "OrderNo", b.orderNo, "OrderType", 1));
        }
        return map("CurrentPage", pg.current, "TotleRecords", pg.total, "TotalPage", pg.pages, "PageSize", pg.size,
                "LDBShopUserBillList", items);
    }

    private Object messageList(JsonObject q) {
        User u = a.auth(q, null);
        List<Catalog.Message> l = new ArrayList<>(c.d.messages);
        if (integer(q, "IsSystem") != 1 && u != null) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).ReceiveId == u.id) {
                    l.add(messages.get(i));
                }
            }
        }
        l.sort((x, y) -> y.createtime.compareTo(x.createtime));
        Page<Catalog.Message> pg = new Page<>(l, integer(q, "CurrentPage"), integer(q, "PageSize"));
        return map("CurrentPage", pg.current, "TotalPage", pg.pages, "TotalRecords", pg.total, "Messages", pg.items);
    }
}
