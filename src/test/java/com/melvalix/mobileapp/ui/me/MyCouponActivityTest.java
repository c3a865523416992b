/*
 * Tests the coupon list on MyCouponActivity against TestServer, with a fresh user per test.
 * claim() claims coupons through the server's endpoints and returns an id. The first test then
 * uses one coupon in an order, lists the coupons and switches to the used state. The rows and
 * texts are read through the UserOrdersActivityTest helpers on the zlv_coupon list. The other
 * tests cover a state with no coupons and a load made while the server is offline.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.order;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.row;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.secure;
import static com.melvalix.mobileapp.TestServer.toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My coupons by state. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        Const.loginInfo = null;
        user = TestServer.logInNewUser();
    }

    /** Claims a coupon on the server and gives the user's coupon id. */
    private String claim(String couponNo) {
        String secure = secure(user);
        // The same secure block, built once from the user's login, authorises both the claim and
        // the listing.
        TestServer.post("/Usercoupon/UserCoupon.Set", "{\"OwnerId\":" + user.get_id() + ",\"CouponNo\":\"" + couponNo + "\",\"SecureData\":" + secure + "}");
        JsonArray mine = JsonParser.parseString(TestServer.post("/Usercoupon/UserCouponList.Get", "{\"Status\":10,\"CurrentPage\":1,\"PageSize\":10,"
                + "\"SecureData\":" + secure + "}")).getAsJsonObject().getAsJsonArray("UserCouponList");
        // Lists status 10, page 1, ten per page, and returns the first entry's UserCouponId, which
        // the caller takes as the coupon just claimed.
        return mine.get(0).getAsJsonObject().get("UserCouponId").getAsString();
    }

    private static int rows(MyCouponActivity activity) {
        return UserOrdersActivityTest.rows(activity, R.id.zlv_coupon);
    }

    private static String text(MyCouponActivity activity, int position, int id) {
        return UserOrdersActivityTest.text(row(activity, R.id.zlv_coupon, position), id);
    }

    @Test
    public void couponsAreListedByState() {
        claim("C1001");
        String used = claim("C1003");
        // Uses the second coupon in an order, so only the first one stays in the default list.
        order(user, 1002, 10021, 101, 3, used, 0);

        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        TestServer.waitUntil(() -> rows(activity) > 0);
        // The default list shows one row: the unused coupon with face value 10, its shop,
        // condition, use and validity period.
        assertEquals(1, rows(activity));
        assertEquals("10", text(activity, 0, R.id.tv_face_value));
        assertEquals("平台自营", text(activity, 0, R.id.tv_shop_name));
        assertEquals("满100元可用", text(activity, 0, R.id.tv_condition));
        assertEquals("通用", text(activity, 0, R.id.tv_use));
        assertEquals("2020-01-01 00:00:00~2099-12-31 23:59:59", text(activity, 0, R.id.tv_time));

        activity.findViewById(R.id.tv_used).performClick();
        // Waits for the face value of the used coupon, 20, because the earlier row still reads 10
        // until the new list arrives.
        TestServer.waitUntil(() -> "20".equals(text(activity, 0, R.id.tv_face_value)));
        assertEquals(1, rows(activity));
        assertEquals("京城酒行", text(activity, 0, R.id.tv_shop_name));
    }

    // ---- rules ----

    @Test
    public void aStateWithoutCouponsEmptiesTheList() {
        claim("C1001");
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        TestServer.waitUntil(() -> rows(activity) > 0);

        activity.findViewById(R.id.tv_expired).performClick();
        // A state with no coupons shows a no-data toast and leaves the list with zero rows.
        TestServer.waitUntil(() -> "没有相关数据".equals(toast()));

        assertEquals(0, rows(activity));
    }

    @Test
    public void aFailedLoadSaysSo() {
        claim("C1001");
        // The activity is built and awaited inside offline, so its load fails and a request-failed
        // toast is expected.
        TestServer.offline(() -> {
            Robolectric.buildActivity(MyCouponActivity.class).setup();
            TestServer.waitUntil(() -> "请求失败，请稍后重试".equals(toast()));
        });
    }
}
