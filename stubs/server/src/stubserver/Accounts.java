/*
 * Stand-in backend, part: accounts (register, log in, passwords, tokens), the SMS outbox, user info,
 * uploaded images, delivery addresses and feedback, all kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static stubserver.StubServer.*;

class Accounts {

    static class User {
        int id;
        String phone, password, userName, nickName, retailName, license, nationId = "", nationIdImage = "";
        int status = 1, userLevel, userControl, hasShop, parentId;
        JsonObject address;
    }

    static class Address {
        String id;
        int userId, isDefault;
        String name;
        JsonArray contacts;
        JsonObject location;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> imageTypes = new HashMap<>();
    final List<String> sms = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private int nextUser = 1, nextAddress = 1;

    void addRoutes(Map<String, Function<JsonObject, Object>> r) {
        r.put("/secure/user.register", this::register);
        r.put("/secure/user.login", this::login);
        r.put("/secure/user.changepassword", this::changePassword);
        r.put("/secure/user.resetpassword", this::resetPassword);
        r.put("/upgradesms/sms.registermessage.set", this::sendSms);
        r.put("/userinfo/userinfo.get", this::userInfo);
        r.put("/userinfo/userinfo.set", this::setUserInfo);
        r.put("/userinfo/user.info.deliveryaddress.get", q -> addressList(q, false));
        r.put("/userinfo/user.contact.deliveryaddress.get", q -> addressList(q, true));
        r.put("/userinfo/user.info.deliveryaddress.set", q -> saveAddress(q, false));
        r.put("/userinfo/user.info.deliveryaddress.update", q -> saveAddress(q, true));
        r.put("/userinfo/user.info.deliveryaddress.del", this::deleteAddress);
        r.put("/userinfo/user.info.deliveryaddress.default.set", this::setDefaultAddress);
        r.put("/feedback/feedback.item.set", this::feedback);
    }

    /**
     * The user whose token the request's SecureBaseData carries, when its ActionUserID is that user
     * and the request's own user id field (if any) names the same user; otherwise null.
     */
    User auth(JsonObject q, String idKey) {
        JsonObject sec = secure(q);
        Integer id = sec == null ? null : tokens.get(text(sec, "Token"));
        if (id == null || integer(sec, "ActionUserID") != id) {
            return null;
        }
        if (idKey != null && str(q, idKey) != null && integer(q, idKey) != id) {
            return null;
        }
        return users.get(id);
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    // ---- account ----

    private Object register(JsonObject q) {
        String phone = text(q, "PhoneNum");
        String license = text(q, "BusinessLicense");
        if (phone.isEmpty() || text(q, "Password").isEmpty()) {
            return map("MessType", 3, "ErrorMess", "手机号和密码不能为空", "ObjectMess", "");
        }
        if (byPhone(phone) != null) {
            return map("MessType", 1, "ErrorMess", "该手机号已注册", "ObjectMess", "");
        }
        for (User u : users.values()) {
            if (!license.isEmpty() && license.equals(u.license)) {
                return map("MessType", 2, "ErrorMess", "该营业执照已注册", "ObjectMess", "");
            }
        }
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.password = text(q, "Password");
        u.userName = text(q, "UserName");
        u.nickName = u.userName;
        u.retailName = text(q, "RetailName");
        u.license = license;
        u.nationId = text(q, "NationId");
        u.nationIdImage = text(q, "NationIdImage");
        u.userLevel = integer(q, "UserLevel");
        u.address = obj(q, "Address");
        users.put(u.id, u);
        return map("MessType", 0, "ErrorMess", "", "ObjectMess", String.valueOf(u.id));
    }

    private Object login(JsonObject q) {
        String account = text(q, "Account");
        for (User u : users.values()) {
            if ((u.phone.equals(account) || u.userName.equals(account)) && u.password.equals(text(q, "Password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.id);
                return map("_id", u.id, "Token", token, "UserName", u.userName, "NickName", u.nickName,
                        "PhoneNum", u.phone, "RetailName", u.retailName, "BusinessLicense", u.license,
                        "Status", u.status, "UserLevel", u.userLevel, "UserControl", u.userControl,
                        "HasShop", u.hasShop, "Parentid", u.parentId, "Address", profileAddress(u));
            }
        }
        return new JsonObject();
    }

    private Object changePassword(JsonObject q) {
        User u = auth(q, "UserID");
        boolean ok = u != null && u.password.equals(text(q, "Password")) && !text(q, "Password_New").isEmpty();
        if (ok) {
            u.password = text(q, "Password_New");
        }
        return map("Result", ok);
    }

    private Object resetPassword(JsonObject q) {
        User u = byPhone(text(q, "PhoneNum"));
        boolean ok = u != null && !text(q, "Password").isEmpty();
        if (ok) {
            u.password = text(q, "Password");
        }
        return map("Result", ok);
    }

    private Object sendSms(JsonObject q) {
        boolean ok = arr(q, "Mobile").size() > 0 && !text(q, "Content").isEmpty();
        if (ok) {
            sms.add(text(q, "Content"));
        }
        return map("Result", ok);
    }

    // ---- user info and images ----

    /** The profile address with its four zones present. */
    private static JsonObject profileAddress(User u) {
        JsonObject a = u.address == null ? new JsonObject() : u.address.deepCopy();
        for (String k : new String[] {"Province", "City", "Area", "District"}) {
            if (obj(a, k) == null) {
                JsonObject z = new JsonObject();
                z.addProperty("Name", "");
                z.addProperty("Code", "");
                z.addProperty("Abbreviation", "");
                a.add(k, z);
            }
        }
        if (!a.has("LocationDetail")) {
            a.addProperty("LocationDetail", "");
        }
        return a;
    }

    private Object userInfo(JsonObject q) {
        User u = auth(q, "ID");
        if (u == null) {
            return "";
        }
        return map("_id", u.id, "UserName", u.userName, "PhoneNum", u.phone, "RetailName", u.retailName,
                "BusinessLicense", u.license, "NationId", u.nationId, "NationIdImage", u.nationIdImage, "Status", u.status,
                "UserLevel", u.userLevel, "Parentid", u.parentId, "HasShop", u.hasShop, "Token", text(secure(q), "Token"),
                "Address", profileAddress(u));
    }

    private Object setUserInfo(JsonObject q) {
        User u = auth(q, "UserId");
        if (u == null) {
            return map("Result", false);
        }
        if (obj(q, "Address") != null) {
            u.address = obj(q, "Address");
        }
        if (!text(q, "Name").isEmpty()) {
            u.userName = text(q, "Name");
        }
        if (!text(q, "Nickname").isEmpty()) {
            u.nickName = text(q, "Nickname");
        }
        if (!text(q, "PhoneNum").isEmpty()) {
            u.phone = text(q, "PhoneNum");
        }
        u.retailName = text(q, "RetailName");
        u.license = text(q, "BusinessLicense");
        u.nationId = text(q, "NationId");
        u.nationIdImage = text(q, "NationIdImage");
        return map("Result", true);
    }

    /** POST /image/UploadImageByte: keeps the Base64 "Buff" and answers its new id as text, or "0". */
    Object upload(JsonObject q) {
        Integer id = tokens.get(text(q, "Token"));
        if (id == null || id != integer(q, "UserId")) {
            return "0";
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text(q, "Buff"));
        } catch (IllegalArgumentException e) {
            return "0";
        }
        if (bytes.length == 0) {
            return "0";
        }
        String ext = text(q, "ExtendName").toLowerCase();
        String key = "u" + UUID.randomUUID().toString().replace("-", "");
        images.put(key, bytes);
        imageTypes.put(key, ext.endsWith("png") ? "image/png" : ext.endsWith("gif") ? "image/gif" : "image/jpeg");
        return key;
    }

    // ---- delivery addresses ----

    private Map<String, Object> addressBean(Address a) {
        return map("Contact_ID", a.id, "Contact_Name", a.name, "Status", 0, "IsDefault", a.isDefault,
                "Address", a.location, "Contacts", a.contacts);
    }

    private static String code(JsonObject location, String zone) {
        return text(obj(location, zone), "Code");
    }

    private Object addressList(JsonObject q, boolean filtered) {
        User u = auth(q, "ID");
        List<Map<String, Object>> l = new ArrayList<>();
        if (u == null) {
            return l;
        }
        String zone = null, wanted = null;
        if (filtered) {
            for (String k : new String[] {"District", "Area", "City", "Province"}) {
                if (zone == null && !text(q, k).isEmpty()) {
                    zone = k;
                    wanted = text(q, k);
                }
            }
        }
        for (Address a : addresses) {
            if (a.userId == u.id && (zone == null || wanted.equals(code(a.location, zone)))) {
                l.add(addressBean(a));
            }
        }
        return l;
    }

    private Address address(User u, String id) {
        for (Address a : addresses) {
            if (a.userId == u.id && a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private void makeDefault(Address d) {
        for (Address a : addresses) {
            if (a.userId == d.userId) {
                a.isDefault = a == d ? 1 : 0;
            }
        }
    }

    private Object saveAddress(JsonObject q, boolean update) {
        User u = auth(q, "UserId");
        if (u == null) {
            return new Status(403);
        }
        Address a;
        if (update) {
            a = address(u, text(q, "_id"));
            if (a == null) {
                return new Status(404);
            }
        } else {
            a = new Address();
            a.id = String.valueOf(nextAddress++);
            a.userId = u.id;
            addresses.add(a);
        }
        a.name = text(q, "Contact_Name");
        a.contacts = arr(q, "Contacts");
        a.location = obj(q, "Address") == null ? new JsonObject() : obj(q, "Address");
        boolean first = addresses.stream().noneMatch(x -> x.userId == u.id && x.isDefault == 1);
        if (integer(q, "IsDefault") == 1 || first) {
            makeDefault(a);
        }
        return map("Result", true);
    }

    private Object deleteAddress(JsonObject q) {
        User u = auth(q, null);
        Address a = u == null ? null : address(u, text(q, "Contact_ID"));
        if (a == null) {
            return new Status(u == null ? 403 : 404);
        }
        addresses.remove(a);
        if (a.isDefault == 1) {
            for (Address x : addresses) {
                if (x.userId == u.id) {
                    makeDefault(x);
                    break;
                }
            }
        }
        return map("Result", true);
    }

    private Object setDefaultAddress(JsonObject q) {
        User u = auth(q, null);
        Address a = u == null ? null : address(u, text(q, "Contact_ID"));
        if (a == null) {
            return new Status(u == null ? 403 : 404);
        }
        makeDefault(a);
        return map("Result", true);
    }

    private Object feedback(JsonObject q) {
        User u = auth(q, "Sender");
        if (u == null) {
            return new Status(403);
        }
        JsonObject f = q.deepCopy();
        f.remove("SecureData");
        f.addProperty("Time", now());
        feedback.add(f);
        return map("Result", true);
    }
}
