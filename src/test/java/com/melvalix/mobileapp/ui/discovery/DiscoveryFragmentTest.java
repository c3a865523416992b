/*
 * Drives the discovery tab of MainActivity under Robolectric. setUp clears the login, resets the
 * tabs, logs in a fresh user, builds the main screen and selects the discovery tab. Each test taps
 * one row through open(), which reads the DiscoveryActivity intent that the row starts and builds
 * that activity. The content is then read from the server's answers, awaited with
 * TestServer.waitUntil. tearDown destroys the main screen so that its tab fragments do not carry
 * over into the next test.
 */
package com.melvalix.mobileapp.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.category.ProductInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Discovery tab: the logged-in person opens the main screen and taps the "发现" tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The static login is cleared before the tabs are reset, so no user from a previous test
        // is seen while the new one logs in.
        Const.loginInfo = null;
        TestServer.newTabs();
        TestServer.logInNewUser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rbtn_discovery).performClick();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void latestMessagesAreListedNewestFirst() {
        DiscoveryActivity page = open(R.id.tv_push_message);
        assertEquals("最新信息", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());

        ListView list = page.findViewById(R.id.lv_message);
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row is built from the adapter directly, so it is read even if the list has not laid
        // it out; row 0 is the newest message.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("配送时间调整", ((TextView) first.findViewById(R.id.tv_message_subject)).getText().toString());
        assertEquals("节假日期间配送时间顺延一天。", ((TextView) first.findViewById(R.id.tv_message_content)).getText().toString());
    }

    @Test
    public void pushedPromotionShowsItsPageAndItsProductLinksOpenTheProduct() {
        // The promotion row needs the fragment's advertBean, which loads from a request; tapping
        // earlier would open the page without its link.
        TestServer.waitUntil(() -> DiscoveryFragment.getInstance(null).advertBean != null);
        DiscoveryActivity page = open(R.id.ll_push);
        assertEquals("活动推送", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());

        WebView web = page.findViewById(R.id.wv_service_rule);
        assertEquals("http://m.shop.example/activity/spring", shadowOf(web).getLastLoadedUrl());

        // The client's override must return true for the app's product link, so the WebView does
        // not load it and a product page is started with the id from its last path segment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mmq://mmq/products/detail/1005"));
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1005", product.getStringExtra("product_id"));
    }

    @Test
    public void aboutUsShowsTheServersText() {
        DiscoveryActivity page = open(R.id.ll_about_us);
        assertEquals("关于我们", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        TextView text = page.findViewById(R.id.tv_service_rule);
        TestServer.waitUntil(() -> text.getText().length() > 0);
        // The text is trimmed because the server's text may carry surrounding whitespace.
        assertEquals("本平台为便利店、餐饮店提供酒水饮料与休闲食品的在线批发采购服务。", text.getText().toString().trim());
    }

    /** Taps a row of the discovery tab and opens the page it starts. */
    private DiscoveryActivity open(int row) {
        main.findViewById(row).performClick();
        // The row starts the page from the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DiscoveryActivity.class, intent).setup().get();
    }
}
