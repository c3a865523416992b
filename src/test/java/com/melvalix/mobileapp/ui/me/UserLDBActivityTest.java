/*
 * Checks UserLDBActivity's coin bill against orders placed and paid directly on TestServer with
 * the helpers of UserOrdersActivityTest. setUp clears Const.loginInfo, then logs in a new user, so
 * each test sees only its own bill. The list rows are read with the same laid-out list helpers
 * that the orders tests use.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.order;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.secure;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.serverOrder;
import static com.melvalix.mobileapp.ui.me.UserOrdersActivityTest.text;
import static com.melvalix.mobileapp.TestServer.toast;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;

import bingoogolapple.refreshlayout.widget.ZListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My coin (LDB) bill. */
@RunWith(RobolectricTestRunner.class)
public class UserLDBActivityTest {

    private LoginInfo user;

    @Before
    public void setUp() {
        TestServer.start();
        // Const.loginInfo is a shared static; clearing it keeps an earlier test's login from
        // carrying over.
        Const.loginInfo = null;
        user = TestServer.logInNewUser();
    }

    /** Pays an order on the server as the pay services' glue reports it. */
    private void pay(int orderId) {
        // Validates the order for payment, takes the pay id the server returns, then marks that id
        // paid with status 20 and pay method 3.
        String secure = secure(user);
        String valid = TestServer.post("/Trade/Order.Payed.Valid", "{\"IsCanleOrder\":0,\"OrderId\":[" + orderId + "],\"SecureData\":" + secure + "}");
        String payId = JsonParser.parseString(valid).getAsJsonObject().get("OrderPayIdValid").getAsString();
        TestServer.post("/Trade/Order.Payed.Status.Set", "{\"OrderPayId\":\"" + payId + "\",\"PayStatus\":20,\"PayMathod\":3,\"SecureData\":" + secure + "}");
    }

    private static int rows(UserLDBActivity activity) {
        return UserOrdersActivityTest.rows(activity, R.id.zlv_my_ldb);
    }

    private static View row(UserLDBActivity activity, int position) {
        return UserOrdersActivityTest.row(activity, R.id.zlv_my_ldb, position);
    }

    @Test
    public void theBillShowsCoinsGivenAndSpentWithTheBalance() {
        // The paid first order earns coins; the second order spends 2 of them through the useLdb
        // argument.
        int given = order(user, 1005, 10051, 0, 3);
        pay(given);
        int spent = order(user, 1005, 10051, 0, 3, "", 2);

        UserLDBActivity activity = Robolectric.buildActivity(UserLDBActivity.class).setup().get();
        // The bill loads asynchronously; rows() stays 0 until it arrives.
        TestServer.waitUntil(() -> rows(activity) > 0);

        assertEquals("积分币", text(activity, R.id.tv_title_name));
        // Two coins earned and two spent leave a balance of 0.
        assertEquals("积分币:0", text(activity, R.id.tv_my_ldb));
        // The spending entry is row 0, with its out part shown; the earning entry is row 1, with
        // its in part shown.
        assertEquals(2, rows(activity));
        assertEquals("订单号:" + serverOrder(user, spent).get("OrderShowID").getAsString(),
                text(row(activity, 0), R.id.tv_order_num));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ll_ldb_out).getVisibility());
        assertEquals("2个", text(row(activity, 0), R.id.tv_ldb_num_out));
        assertEquals("订单号:" + serverOrder(user, given).get("OrderShowID").getAsString(),
                text(row(activity, 1), R.id.tv_order_num));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.ll_ldb_in).getVisibility());
        assertEquals("2个", text(row(activity, 1), R.id.tv_ldb_num_in));
        // one page is the last: nothing more to load
        ViewGroup footer = ((ZListView) activity.findViewById(R.id.zlv_my_ldb)).getFooterView();
        // Both entries fit on one page, so the footer's first child, its load-more view, is
        // hidden.
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
    }

    // ---- rules ----

    @Test
    public void noBillsGivesAnEmptyList() {
        UserLDBActivity activity = Robolectric.buildActivity(UserLDBActivity.class).setup().get();
        // An empty bill is reported by a toast; the list stays empty and the balance reads 0.
        TestServer.waitUntil(() -> "未查到相关数据".equals(toast()));

        assertEquals(0, rows(activity));
        assertEquals("积分币:0", text(activity, R.id.tv_my_ldb));
    }
}
