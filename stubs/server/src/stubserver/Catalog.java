/*
 * Stand-in backend, part: the catalogue (regions, categories, shops, products, channels, ads, coupons'
 * templates, shop and product events, help pages, rebate notices, system messages, app versions) read
 * from /catalog.json, and the endpoints that only read it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

/**
 * Loads the catalogue JSON resource once with Gson into plain field classes whose field names
 * match its keys, and answers read-only endpoints by scanning those lists in order and building
 * ordered maps that Gson turns into JSON. addRoutes puts handlers into the server's path table,
 * while ads, download and placeholder are called directly by the server's router for paths outside
 * that table. Product lists go through query, which keeps on-sale products matching category or
 * alias, keyword, shop, brand and area prefix (serves), optionally sorts them by first-SKU price
 * or sales, and then hands them to Page for slicing. Time windows are checked by comparing the
 * stored start and end texts with now() as plain strings. The constructor gathers every image id
 * the catalogue mentions, so placeholder draws a PNG only for those ids and keeps each one in
 * pngs. Nothing here changes the loaded data.
 */
class Catalog {

    static final String IMAGE_BASE = "http://image.example/";

    static class Region {
        String Code, Name, Abbreviation, Parentid, Group;
        double X, Y;
    }

    static class Category {
        int ID;
        String Name;
        List<Integer> Alias;
        List<String> Brands;
    }

    static class Shop {
        int ShopID, MoqType, ShopStatus, Type, Ispromoted;
        String ShopName, OwnerName, ShopImageID, Description, Bulletin, Address;
        double Moq, DeliveryFee;
        List<String> Areas;
    }

    static class Sku {
        int ID, Amount, limitType, limitlower, limitupper, LdbUseType;
        String Name;
        double APPPrice, Price, MarketPrice, WXPrice, ReferencePrice, Ldbout, LdbUse, SurplusLdb;
        boolean IsShowLdb;
    }

    static class Product {
        int ID, ShopID, CategoryID, PackageSize, IsOnsale, ProductControl;
        String Brand, Title, NoticeTitle;
        Map<String, String> Props;
        List<String> SupportAreaCode;
        float SaleAmount;
        List<Sku> Sku;
    }

    static class Channel {
        String ChannelId, Name;
        List<Integer> Products;
    }

    static class Advert {
        int AdvertID, AdvertType, RelationProductid, Sortorder, Isenable, UID, Weight;
        String Position, ImageUrl, URL, BackgroundColor, Description, DuringStart, DuringEnd, ADData;
        List<String> CodeList;
    }

    static class ShopAdItem {
        String ImageID, ADUrl, Title, StartTime, EndTime;
        int ADUrlType, SortOrder, IsEnable;
    }

    static class ShopAd {
        String ID, Title;
        int ShopID, ADPosition, AdType, IsStatus;
        List<ShopAdItem> Items;
    }

    static class CouponTemplate {
        String _ID, Title, CreateTime, ShopName, StartTime, EndTime, Creater, CouponStyle;
        int ShopId, Surplus, Status, CreaterId, Couponper, CouponType, CouponTotal, UseType;
        double CouponCondition, FaceValue;
        List<Integer> ProductLimit;
    }

    /** A shop event (ProductID 0) or a product event: choosing it gives a gift with the lines it covers. */
    static class Event {
        int EventID, ShopID, ProductID, GiftProductID, GiftSkuID, GiftAmount;
        String EventName, StartTime, EndTime;
    }

    static class Help {
        String Type, Title, Message_Mobile_Body;
    }

    static class Rebate {
        String AreaCode, Text, StartTime, EndTime;
    }

    static class Message {
        String UID, subject, content, sender, createtime, Receiver;
        int IsSystem, ReceiveId, IsView;
    }

    static class Version {
        String Id, AppName, Version, BuildVersion, Desc, Url, File, QrcodeImage, UploadUser, UploadTime;
        int AppType, Size, UploadUserId;
    }

    static class Data {
        List<Region> regions;
        List<Category> categories;
        List<Shop> shops;
        List<Product> products;
        List<Channel> channels;
        List<Advert> ads;
        List<ShopAd> shopAds;
        List<CouponTemplate> coupons;
        List<Event> events;
        List<Help> help;
        List<Rebate> rebates;
        List<Message> messages;
        List<Version> versions;
    }

    final Data d;
    private final Set<String> imageIds = new HashSet<>();
    private final Map<String, byte[]> pngs = new HashMap<>();

    Catalog() {
        try (Reader r = new InputStreamReader(Catalog.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)) {
            d = GSON.fromJson(r, Data.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (Product p : d.products) {
            imageIds.addAll(images(p));
            imageIds.add("p" + p.ID + "d1");
            imageIds.add("p" + p.ID + "d2");
        }
        for (Shop s : d.shops) {
            imageIds.add(s.ShopImageID);
        }
        for (Advert a : d.ads) {
            imageIds.add(a.ImageUrl.substring(a.ImageUrl.lastIndexOf('/') + 1));
        }
        for (ShopAd a : d.shopAds) {
            for (ShopAdItem i : a.Items) {
                imageIds.add(i.ImageID);
            }
        }
    }

    void addRoutes(Map<String, Function<JsonObject, Object>> r) {
        r.put("/address/address.get", this::regions);
        r.put("/address/support.address.list.get", q -> supportCities());
        r.put("/product/product.keyproperty.category.get", this::brands);
        r.put("/product/product.site.list.get", this::productList);
        r.put("/channel/channel.info.get", this::channel);
        r.put("/product/product.item.get", this::productItem);
        r.put("/description/description.item.get", this::description);
        r.put("/shop/shop.list.getbysortmore", q -> shopList(q, false));
        r.put("/shop/shop.list.getbysort", q -> shopList(q, true));
        r.put("/shopad/shopad.info.getshopadlist", this::shopAds);
        r.put("/helper/helper.info.get", this::help);
        r.put("/rebate/rebate.mess.get", this::rebate);
        r.put("/versioninfo/last.versioninfo.get", this::version);
    }

    // ---- lookups ----

    Product product(int id) {
        for (Product p : d.products) {
            if (p.ID == id) {
                return p;
            }
        }
        return null;
    }

    Sku sku(Product p, int skuId) {
        if (p != null) {
            for (Sku s : p.Sku) {
                if (s.ID == skuId) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The product a SKU id belongs to. */
    Product productOfSku(int skuId) {
        for (Product p : d.products) {
            if (sku(p, skuId) != null) {
                return p;
            }
        }
        return null;
    }

    Shop shop(int id) {
        for (Shop s : d.shops) {
            if (s.ShopID == id) {
                return s;
            }
        }
        return null;
    }

    String shopName(int id) {
        Shop s = shop(id);
        return s == null ? "" : s.ShopName;
    }

    Event event(int id) {
        for (Event e : d.events) {
            if (e.EventID == id) {
                return e;
            }
        }
        return null;
    }

    CouponTemplate coupon(String id) {
        for (CouponTemplate c : d.coupons) {
            if (c._ID.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A region code is served when one of the codes is its prefix (or it is one of theirs); "" means anywhere. */
    static boolean serves(List<String> codes, String code) {
        if (code == null || code.isEmpty()) {
            return true;
        }
        for (String c : codes) {
            if (code.startsWith(c) || c.startsWith(code)) {
                return true;
            }
        }
        return false;
    }

    static List<String> images(Product p) {
        List<String> l = new ArrayList<>();
        l.add("p" + p.ID);
        l.add("p" + p.ID + "b");
        return l;
    }

    static boolean inWindow(String start, String end) {
        String now = now();
        return (start == null || start.compareTo(now) <= 0) && (end == null || end.compareTo(now) >= 0);
    }

    boolean inCategory(Product p, int categoryId) {
        if (categoryId == 0 || p.CategoryID == categoryId) {
            return true;
        }
        for (Category c : d.categories) {
            if (c.ID == p.CategoryID && c.Alias.contains(categoryId)) {
                return true;
            }
        }
        return false;
    }

    // ---- regions ----

    private Object regions(JsonObject q) {
        String parent = text(q, "parentid");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Region r : d.regions) {
            if (r.Parentid.equals(parent)) {
                l.add(region(r));
            }
        }
        return l;
    }

    static Map<String, Object> region(Region r) {
        return map("Code", r.Code, "Name", r.Name, "Abbreviation", r.Abbreviation, "Parentid", r.Parentid,
                "Group", r.Group, "X", r.X, "Y", r.Y);
    }

    /** Cities that on-sale products are delivered to. */
    private Object supportCities() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Region r : d.regions) {
            if (r.Code.length() == 4 && d.products.stream().anyMatch(p -> p.IsOnsale == 1 && serves(p.SupportAreaCode, r.Code))) {
                l.add(map("Name", r.Name, "Code", r.Code));
            }
        }
        return l;
    }

    // ---- products ----

    private Object brands(JsonObject q) {
        int cat = integer(q, "CategoryID");
        String area = text(q, "AreaCode");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Category c : d.categories) {
            if (cat != 0 && c.ID != cat && !c.Alias.contains(cat)) {
                continue;
            }
            for (int i = 0; i < c.Brands.size(); i++) {
                String b = c.Brands.get(i);
                boolean sold = d.products.stream().anyMatch(p -> p.CategoryID == c.ID && b.equals(p.Brand)
                        && p.IsOnsale == 1 && serves(p.SupportAreaCode, area));
                if (sold) {
                    l.add(map("ValueID", c.ID * 100 + i + 1, "ValueName", b, "SortOrder", l.size() + 1));
                }
            }
        }
        return l;
    }

    /** On-sale products matching a QueryCondition, sorted by a SortCondition. */
    private List<Product> query(JsonObject cond, JsonObject sort, List<Product> from) {
        int cat = integer(cond, "CategoryID");
        String keyword = text(cond, "Keyword").trim();
        String area = text(cond, "AreaCode");
        String filterArea = text(obj(cond, "FilterDelivery"), "FilterAreaCode");
        boolean byShop = str(cond, "ShopID") != null;
        int shopId = integer(cond, "ShopID");
        List<String> brands = new ArrayList<>();
        for (JsonElement e : arr(cond, "KeyProperty")) {
            if (e.isJsonObject() && "品牌".equals(str(e.getAsJsonObject(), "Key"))) {
                brands.add(text(e.getAsJsonObject(), "Value"));
            }
        }
        List<Product> l = new ArrayList<>();
        for (Product p : from) {
            if (p.IsOnsale == 1 && inCategory(p, cat) && (keyword.isEmpty() || p.Title.contains(keyword) || p.Brand.contains(keyword))
                    && (!byShop || p.ShopID == shopId) && (brands.isEmpty() || brands.contains(p.Brand))
                    && serves(p.SupportAreaCode, area) && serves(p.SupportAreaCode, filterArea)) {
                l.add(p);
            }
        }
        int byPrice = integer(sort, "byPrice");
        int bySale = integer(sort, "bySaleAcount");
        Comparator<Product> c = null;
        if (byPrice != 0) {
            c = Comparator.comparingDouble(p -> p.Sku.get(0).APPPrice);
            if (byPrice == 2) {
                c = c.reversed();
            }
        } else if (bySale != 0) {
            c = Comparator.comparingDouble(p -> p.SaleAmount);
            if (bySale == 2) {
                c = c.reversed();
            }
        }
        if (c != null) {
            l.sort(c);
        }
        return l;
    }

    private Object productList(JsonObject q) {
        JsonObject page = obj(q, "Page");
        Page<Product> pg = new Page<>(query(obj(q, "QueryCondition"), obj(q, "SortCondition"), d.products),
                integer(page, "CurrentPage"), integer(page, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Product p : pg.items) {
            List<Map<String, Object>> skus = new ArrayList<>();
            for (Sku s : p.Sku) {
                skus.add(map("SkuID", String.valueOf(s.ID), "SkuName", s.Name, "Amount", String.valueOf(s.Amount),
                        "APPPrice", s.APPPrice, "Price", s.Price, "WXPrice", s.WXPrice, "ReferencePrice", s.ReferencePrice,
                        "Ldbout", s.Ldbout, "SurplusLdb", s.SurplusLdb, "IsShowLdb", s.IsShowLdb));
            }
            items.add(map("ID", p.ID, "Title", p.Title, "APPProductImage", "p" + p.ID, "ProductImage", "p" + p.ID,
                    "NoticeTitle", p.NoticeTitle, "SKU", skus,
                    "Owner", map("Name", shopName(p.ShopID), "ShopID", String.valueOf(p.ShopID)),
                    "Category", map("ID", String.valueOf(p.CategoryID), "Name", categoryName(p.CategoryID)),
                    "Delivery", map("CanDelivery", "1", "DeliveryPayer", 1, "DeliveryFee", 0.0),
                    "SupportArea", p.SupportAreaCode, "PackageSize", p.PackageSize, "ItemWeight", "0", "ItemSize", "0",
                    "HasWarranty", "0", "HasInvoice", "0", "IsEventRevision", "0", "ProductEvent", new ArrayList<>()));
        }
        return map("Item", items, "Page", pg.pageBean());
    }

    String categoryName(int id) {
        for (Category c : d.categories) {
            if (c.ID == id) {
                return c.Name;
            }
        }
        return "";
    }

    private Object channel(JsonObject q) {
        JsonObject ir = obj(q, "ir_SiteProduct_app");
        JsonObject page = obj(ir, "Page");
        String id = text(q, "ChannelId");
        List<Product> from = new ArrayList<>();
        for (Channel c : d.channels) {
            if (c.ChannelId.equalsIgnoreCase(id)) {
                for (int pid : c.Products) {
                    Product p = product(pid);
                    if (p != null) {
                        from.add(p);
                    }
                }
            }
        }
        Page<Product> pg = new Page<>(query(obj(ir, "QueryCondition"), obj(ir, "SortCondition"), from),
                integer(page, "CurrentPage"), integer(page, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Product p : pg.items) {
            List<Map<String, Object>> skus = new ArrayList<>();
            for (Sku s : p.Sku) {
                skus.add(map("SkuID", s.ID, "SkuName", s.Name, "Amount", s.Amount, "Price", s.Price, "APPPrice", s.APPPrice,
                        "WXPrice", s.WXPrice, "ReferencePrice", s.ReferencePrice, "Ldbout", s.Ldbout, "SurplusLdb", s.SurplusLdb,
                        "IsShowLdb", s.IsShowLdb, "Limitlower", s.limitlower));
            }
            items.add(map("ProductID", p.ID, "ShopID", p.ShopID, "ShopName", shopName(p.ShopID), "Title", p.Title,
                    "ProductImage", "p" + p.ID, "APPProductImageId", "p" + p.ID, "SKU", skus));
        }
        return map("Page", pg.pageBean(), "Item", items);
    }

    private Object productItem(JsonObject q) {
        Product p = product(integer(q, "ID"));
        if (p == null) {
            return new JsonObject();
        }
        Shop shop = shop(p.ShopID);
        List<Map<String, Object>> keys = List.of(map("Key", "品牌", "Value", p.Brand));
        List<Map<String, Object>> props = new ArrayList<>();
        for (Map.Entry<String, String> e : p.Props.entrySet()) {
            props.add(map("Key", e.getKey(), "Value", e.getValue()));
        }
        List<Map<String, Object>> skus = new ArrayList<>();
        for (Sku s : p.Sku) {
            skus.add(map("ID", s.ID, "Name", s.Name, "APPPrice", s.APPPrice, "MarketPrice", s.MarketPrice, "Price", s.Price,
                    "WXPrice", s.WXPrice, "ReferencePrice", s.ReferencePrice, "Amount", s.Amount, "IsShowLdb", s.IsShowLdb,
                    "Ldbout", s.Ldbout, "LdbUseType", s.LdbUseType, "LdbUse", s.LdbUse, "SurplusLdb", s.SurplusLdb,
                    "LdbOutTotle", 0.0, "LockLdb", 0.0, "limitType", s.limitType, "limitlower", s.limitlower,
                    "limitupper", s.limitupper, "Property", new ArrayList<>(), "Barcode", "", "OutCode", "",
                    "LastUpdated", "2024-01-01 00:00:00", "ActionUserID", 0));
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Event e : d.events) {
            if (e.ProductID == p.ID) {
                events.add(map("EventID", e.EventID, "EventName", e.EventName, "StartTime", e.StartTime, "EndTime", e.EndTime));
            }
        }
        return map("ID", p.ID, "Title", p.Title, "NoticeTitle", p.NoticeTitle, "LastUpdated", "2024-01-01 00:00:00",
                "CategoryID", p.CategoryID, "DescriptionID", "D" + p.ID, "IsOnsale", p.IsOnsale,
                "IsDelivery", serves(p.SupportAreaCode, text(q, "AddressCode")) ? 1 : 0,
                "ProductControl", p.ProductControl, "IsEventRevision", events.isEmpty() ? 0 : 1, "IsShowcase", 0, "IsViolation", 0,
                "HasInvoice", 0, "HasWarranty", 0, "APPProductImageId", images(p), "ProductImageID", images(p),
                "KeyProperty", keys, "Property", props, "SaleProperty", new ArrayList<>(), "PackageSize", p.PackageSize,
                "ItemWeight", 0, "ItemSize", 0, "Seoword", p.Brand, "TemplateID", "", "SupportAreaCode", p.SupportAreaCode,
                "FolderID", new ArrayList<>(),
                "Owner", map("ShopID", p.ShopID, "ShopName", shop.ShopName, "ShopBulletin", shop.Bulletin,
                        "ShopImageID", shop.ShopImageID, "Moq", shop.Moq, "MoqType", shop.MoqType, "ShopType", shop.Type,
                        "DeliveryFee", shop.DeliveryFee),
                "SaleCount", map("SaleAmount", p.SaleAmount, "Favorate", 0, "LockAmount", 0, "GoodRate", 0, "BadRate", 0),
                "Sku", skus, "EventDefinition", events,
                "Location", map("Province", "", "City", "", "Distinct", "", "Area", "", "XY", map("x", 0.0, "y", 0.0)),
                "Delivery", map("deliverypayer", 1, "deliverytemplateID", ""), "SaleMode", map("Mode", 0, "IncrementPrice", 0),
                "SalePoint", map(), "ProductDictionary", map());
    }

    private Object description(JsonObject q) {
        String id = text(q, "ID");
        Product p = id.startsWith("D") ? product(parseInt(id.substring(1))) : null;
        if (p == null) {
            return new JsonObject();
        }
        return map("ID", id, "SpecialDescription", IMAGE_BASE + "p" + p.ID + "d1|" + IMAGE_BASE + "p" + p.ID + "d2");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- shops and ads ----

    private Object shopList(JsonObject q, boolean bySales) {
        String code = text(q, "DistinctCode");
        for (String k : new String[] {"AreaCode", "CityCode", "ProvinceCode"}) {
            if (code.isEmpty()) {
                code = text(q, k);
            }
        }
        String name = text(q, "ShopName");
        List<Shop> l = new ArrayList<>();
        for (Shop s : d.shops) {
            if (s.ShopStatus == 1 && serves(s.Areas, code) && s.ShopName.contains(name)
                    && (integer(q, "Ispromoted") == 0 || s.Ispromoted == 1)) {
                l.add(s);
            }
        }
        if (bySales) {
            l.sort(Comparator.comparingDouble((Shop s) -> d.products.stream().filter(p -> p.ShopID == s.ShopID)
                    .mapToDouble(p -> p.SaleAmount).sum()).reversed());
        }
        JsonObject page = obj(q, "irPage");
        Page<Shop> pg = new Page<>(l, integer(page, "CurrentPage"), page == null ? l.size() : integer(page, "PageSize"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Shop s : pg.items) {
            items.add(map("ShopID", s.ShopID, "ShopName", s.ShopName, "ShopImageID", s.ShopImageID, "Description", s.Description,
                    "Bulletin", s.Bulletin, "OwnerName", s.OwnerName, "Address", s.Address, "UpdateTime", "2024-01-01 00:00:00",
                    "ActionUserName", s.OwnerName, "ShopStatusName", "正常营业", "TypeName", "酒水", "CategoryIDName", "酒水饮料"));
        }
        return map("o_Result", map("Result", true, "ResultMessage", ""), "ShopInfoList", items, "Page", pg.pageBean());
    }

    private Object shopAds(JsonObject q) {
        int shopId = integer(q, "ShopID");
        int position = integer(q, "ADPosition");
        int top = str(q, "TopNumber") == null ? 10 : integer(q, "TopNumber");
        List<Map<String, Object>> l = new ArrayList<>();
        for (ShopAd a : d.shopAds) {
            if (a.ShopID != shopId || a.ADPosition != position) {
                continue;
            }
            List<Map<String, Object>> items = a.Items.stream()
                    .filter(i -> i.IsEnable == 1 && inWindow(i.StartTime, i.EndTime))
                    .sorted(Comparator.comparingInt(i -> i.SortOrder)).limit(top)
                    .map(i -> map("ImageID", i.ImageID, "ADUrl", i.ADUrl, "Title", i.Title, "ADUrlType", i.ADUrlType,
                            "SortOrder", i.SortOrder, "IsEnable", i.IsEnable, "StartTime", i.StartTime, "EndTime", i.EndTime))
                    .collect(Collectors.toList());
            l.add(map("ID", a.ID, "ADPosition", a.ADPosition, "ShopID", a.ShopID, "Title", a.Title, "AdType", a.AdType,
                    "IsStatus", a.IsStatus, "ShopADlist", items));
        }
        return map("o_Result", map("Result", true, "ResultMessage", ""), "ShopADInfoList", l);
    }

    /** GET /app-position-page-city: the enabled ads of a position for a city. */
    Object ads(String position, String page, String city) {
        List<Advert> l = d.ads.stream()
                .filter(a -> a.Position.equals(position) && a.Isenable == 1 && inWindow(a.DuringStart, a.DuringEnd)
                        && (a.CodeList.contains("0") || a.CodeList.contains(city)))
                .sorted(Comparator.comparingInt((Advert a) -> a.Sortorder).thenComparing(a -> -a.Weight))
                .collect(Collectors.toList());
        Page<Advert> pg = new Page<>(l, parseInt(page), 10);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Advert a : pg.items) {
            items.add(map("AdvertID", a.AdvertID, "ImageUrl", a.ImageUrl, "AdvertType", a.AdvertType, "URL", a.URL,
                    "RelationProductid", a.RelationProductid, "BackgroundColor", a.BackgroundColor, "Sortorder", a.Sortorder,
                    "CodeList", a.CodeList, "Description", a.Description, "DuringStart", a.DuringStart,
                    "DuringEnd", a.DuringEnd, "Isenable", a.Isenable, "UID", a.UID, "ADData", a.ADData, "Weight", a.Weight));
        }
        return map("AdvertItemList", items, "Page", pg.pageBean());
    }

    // ---- help, rebate, version ----

    private Object help(JsonObject q) {
        String type = text(q, "Type");
        for (Help h : d.help) {
            if (h.Type.equals(type)) {
                return map("Type", h.Type, "Title", h.Title, "Message_Mobile_Body", h.Message_Mobile_Body);
            }
        }
        return "";
    }

    private Object rebate(JsonObject q) {
        String code = text(q, "SaleCode");
        for (Rebate r : d.rebates) {
            if (!code.isEmpty() && code.startsWith(r.AreaCode) && inWindow(r.StartTime, r.EndTime)) {
                return map("IsTrue", 1, "ObjectMess", r.Text, "ErrorMess", "");
            }
        }
        return map("IsTrue", 0, "ObjectMess", "", "ErrorMess", "当前区域暂无活动");
    }

    private Object version(JsonObject q) {
        int type = integer(q, "AppType");
        Version latest = null;
        for (Version v : d.versions) {
            if (v.AppType == type && (latest == null || parseInt(v.BuildVersion) > parseInt(latest.BuildVersion))) {
                latest = v;
            }
        }
        if (latest == null) {
            return map("IsTrue", 0, "ErrorMess", "没有版本信息");
        }
        return map("IsTrue", 1, "ErrorMess", "", "ObjectMess", latest);
    }

    /** GET /download/<file>: the file of a listed version (a placeholder package: no build of the app is kept here). */
    Object download(String file) {
        for (Version v : d.versions) {
            if (v.File.equals(file)) {
                return new StubServer.Raw("application/vnd.android.package-archive",
                        ("placeholder package " + v.AppName + " " + v.Version).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new StubServer.Status(404);
    }

    /** A plain one-colour PNG for an image id the catalogue names, or null. */
    byte[] placeholder(String id) {
        if (!imageIds.contains(id)) {
            return null;
        }
        return pngs.computeIfAbsent(id, k -> {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((k.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }
}
