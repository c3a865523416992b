/*
 * Drives MainActivity against the stub server: the version offer and the download it starts, the
 * reaction to connectivity broadcasts, switching the bottom tabs and the cart's login prompt after
 * logging out, and the tabs reloading after the default address changes. Each test first resets
 * the saved login and the static tab fragments in setUp, so that tabs left from an earlier test do
 * not answer for this one.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.me.AddressMangeActivity;
import com.melvalix.mobileapp.ui.me.LoginActivity;
import com.melvalix.mobileapp.ui.me.SettingActivity;
import com.melvalix.mobileapp.updateservice.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** MainActivity: the version offer and its download, the network watch, the bottom tabs, and a new default address. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    /**
     * Runs before each test. The tab fragments are static, so they are dropped here to make each
     * MainActivity build its tabs afresh.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Const.loginInfo = null;
        TestServer.newTabs();
    }

    /**
     * Looks through every dialog shown so far for one still showing whose title matches. It
     * returns null when there is none, so it also works as a wait condition.
     */
    private static Dialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Intent nextStarted() {
        // peek waits without consuming; the get below then takes the same intent off the list.
        TestServer.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void offersTheNewerVersionAndUpdateDownloadsItToTheInstaller() throws Exception {
        TestServer.logInNewUser();
        Robolectric.buildActivity(MainActivity.class).setup();

        // The offer arrives from a background request, so the test waits for it instead of
        // checking once.
        TestServer.waitUntil(() -> dialogTitled("发现新版本") != null);
        Dialog offer = dialogTitled("发现新版本");
        assertEquals("最新版本：1.1\n新版本大小：9M\n\n更新内容\n优化购物车与订单", text(offer.findViewById(R.id.msg)));
        assertEquals("立即更新", text(offer.findViewById(R.id.left)));
        // Without this clear, getNextStartedService below would return MessageService instead of
        // the download.
        shadowOf(app).clearStartedServices(); // the MessageService the Application starts
        offer.findViewById(R.id.left).performClick();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // The service is built from the intent the button started, then given one start command
        // with flags 0 and start id 1, as the system would deliver it.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);

        // The installer intent is started from the download's completion, which arrives on another
        // thread; nextStarted waits for it.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // what the installer reads (left open: closing a ParcelFileDescriptor here needs java.io opened to Robolectric)
        InputStream apk = app.getContentResolver().openInputStream(install.getData());
        // The stub serves a small text body in place of a real package; comparing it shows the
        // intent's URI points at the downloaded content.
        assertEquals("placeholder package 酒水批发商城 1.1", new String(apk.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void losingTheNetworkOpensNoNettActivity() {
        TestServer.logInNewUser();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Robolectric starts with an active network, so this broadcast reports the network as
        // present.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One looper idle lets any reaction to the broadcast run before the test checks that
        // nothing was started.
        TestServer.waitUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network, the same broadcast must now open NoNettActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(NoNettActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bottomTabsAndTheCartAskingForLoginOnceLoggedOut() {
        TestServer.logInNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_qr is shown on the home tab, the tab that is selected at start.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_qr).getVisibility());

        main.findViewById(R.id.rbtn_category).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_pro_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_qr).getVisibility());
        main.findViewById(R.id.rbtn_discovery).performClick();
        assertEquals("发现", text(main.findViewById(R.id.tv_title_name)));
        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        assertEquals("购物车", text(main.findViewById(R.id.tv_title_name)));
        main.findViewById(R.id.rbtn_me).performClick();
        assertEquals("我的", text(main.findViewById(R.id.tv_title_name)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_title_setting).getVisibility());

        main.findViewById(R.id.btn_title_setting).performClick();
        // The settings screen is started straight from the click, so no wait is needed.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The exit button on the settings screen logs the user out; the cart click below then
        // meets a logged-out user.
        Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.btn_setting_exit).performClick();
        // Drops whatever the exit started, so the next intent read is the one the cart click
        // starts.
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.rbtn_shoppingcart).performClick();
        // A logged-out user asking for the cart is sent to login; isFrom tells the login screen
        // where the request came from.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ShoppingCart", login.getStringExtra("isFrom"));
        // The bottom selection stays on the me tab instead of moving to the cart.
        assertEquals(R.id.rbtn_me, ((RadioGroup) main.findViewById(R.id.rg_menu_bottom)).getCheckedRadioButtonId());

        // A single back press only shows the warning; the activity keeps running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", TestServer.toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aNewDefaultAddressReloadsTheHomeAndCategoryTabs() {
        LoginInfo user = TestServer.logInNewUser();
        // Credentials for the address calls, taken from the login just made.
        String secure = "\"SecureBaseData\":{\"ActionUserID\":" + user.get_id() + ",\"Token\":\"" + user.getToken() + "\"}";
        // The first address is saved with IsDefault 1, so the home and category tabs start out
        // following it.
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + user.get_id() + ",\"Contact_Name\":\"北京店\",\"IsDefault\":1,"
                + "\"Contacts\":[{\"type\":2,\"keystring\":\"13900000001\"}],\"Address\":{\"Province\":{\"Code\":\"11\",\"Name\":\"北京市\"},"
                + "\"City\":{\"Code\":\"1101\",\"Name\":\"北京市\"},\"Area\":{\"Code\":\"110103\",\"Name\":\"崇文区\"},"
                + "\"District\":{\"Code\":\"110103000008\",\"Name\":\"街道\"},\"LocationDetail\":\"一号\"}," + secure + "}");
        // The second address is saved with IsDefault 0; the test later makes it the default from
        // the address manager.
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + user.get_id() + ",\"Contact_Name\":\"广州店\",\"IsDefault\":0,"
                + "\"Contacts\":[{\"type\":2,\"keystring\":\"13900000002\"}],\"Address\":{\"Province\":{\"Code\":\"44\",\"Name\":\"广东省\"},"
                + "\"City\":{\"Code\":\"4401\",\"Name\":\"广州市\"},\"Area\":{\"Code\":\"440106\",\"Name\":\"天河区\"},"
                + "\"District\":{\"Code\":\"440106001\",\"Name\":\"街道\"},\"LocationDetail\":\"二号\"}," + secure + "}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager hotShops = main.findViewById(R.id.rv_hot_shop);
        // The ViewPager's adapter is set once the home tab's request returns; until then it is
        // null.
        TestServer.waitUntil(() -> hotShops.getAdapter() != null && hotShops.getAdapter().getCount() == 4); // shops serving Beijing
        main.findViewById(R.id.rbtn_category).performClick();
        ListView categories = main.findViewById(R.id.lv_category_name);
        GridView brands = main.findViewById(R.id.gv_category_name);
        TestServer.waitUntil(() -> brands.getAdapter().getCount() == 4); // 白酒
        // Position 1, id 1 selects the second category. That category's brand list is expected to
        // hold two entries instead of four.
        categories.performItemClick(null, 1, 1); // 红酒
        TestServer.waitUntil(() -> brands.getAdapter().getCount() == 2);

        main.findViewById(R.id.rbtn_me).performClick();
        main.findViewById(R.id.tv_me_manageadress).performClick();
        Intent manage = shadowOf(main).getNextStartedActivity();
        AddressMangeActivity addresses = Robolectric.buildActivity(AddressMangeActivity.class, manage).setup().get();
        ListView list = addresses.findViewById(R.id.lv_me_address_manage);
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // getView is asked for fresh rows, with no view to reuse, so the row named 广州店 can be
            // found and its default control clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row.findViewById(R.id.tv_me_address_name)).equals("广州店")) {
                row.findViewById(R.id.ll_me_address_default).performClick();
            }
        }

        // Making the second address the default must reload the home tab's hot shops without any
        // action on MainActivity.
        TestServer.waitUntil(() -> hotShops.getAdapter().getCount() == 3); // shops serving Guangzhou
        // The category tab reloads as well and returns to its first category, so the brand count
        // goes back to four.
        TestServer.waitUntil(() -> brands.getAdapter().getCount() == 4); // back on the first category
        main.findViewById(R.id.rbtn_category).performClick();
        // The grid's child views exist only after layout, so the test waits for them before
        // clicking the first brand.
        TestServer.waitUntil(() -> brands.getChildCount() > 0);
        brands.getChildAt(0).findViewById(R.id.tv_category_name).performClick(); // 赤水坊, a brand of 白酒
        // The click starts a list screen and passes the brand's category_id as a string extra.
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("category_id"));
    }
}
