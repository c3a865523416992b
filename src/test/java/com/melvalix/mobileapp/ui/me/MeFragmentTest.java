/*
 * Tests the me tab of MainActivity and the SettingActivity behind its title button, under
 * Robolectric against TestServer. setUp starts logged in and waits until the home tab has loaded
 * before switching tabs. One test fills the image cache, then clears it, opens about-us and logs
 * out through settings. The other logs out in memory, checks that every entry in NEED_LOGIN leads
 * to LoginActivity, then logs in and checks where the entries go. The controller pauses and
 * resumes MainActivity around each other screen, and the tab's text is checked after each resume.
 */
package com.melvalix.mobileapp.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.discovery.DiscoveryActivity;
import com.melvalix.mobileapp.utils.FileCache;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The me tab: its entries (those that need a login ask for it) and the settings screen behind its title button. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * The me-tab views that must send a logged-out user to LoginActivity.
     */
    private static final int[] NEED_LOGIN = {R.id.tv_me_order_notpay, R.id.tv_me_order_waitforin, R.id.tv_me_order_finish,
            R.id.tv_me_order_allorders, R.id.tv_me_manageadress, R.id.tv_me_mylianduanbi, R.id.tv_me_fixed_password,
            R.id.tv_me_advise, R.id.me_info_head};

    private LoginInfo me;

    private ActivityController<MainActivity> controller;

    private MainActivity main;

    /** Starts logged in, as the app does, and waits for the home tab's first answers before going to the me tab. */
    @Before
    public void setUp() throws Exception {
        TestServer.newTabs();
        TestServer.start();
        me = TestServer.logInNewUser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ListView products = main.findViewById(R.id.pro_listview);
        // Waits until the product list has rows beyond its header and footer and no ProgressUtils
        // dialog is still showing.
        TestServer.waitUntil(() -> products.getAdapter().getCount() > products.getHeaderViewsCount() + products.getFooterViewsCount()
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressUtils && d.isShowing()));
        main.findViewById(R.id.rbtn_me).performClick();
    }

    @Test
    public void settingsShowVersionAndCacheClearItOpenAboutUsAndLogOut() throws Exception {
        File cached = new File(FileCache.getInstance().getCacheDirPath(FileCache.FileEnum.IMAGE), "picture");
        // Writes a 3 KB file into the image cache, so the size shown before clearing is not 0K.
        Files.write(cached.toPath(), new byte[3 * 1024]);
        main.findViewById(R.id.btn_title_setting).performClick();
        // Pauses MainActivity as leaving it would, so that the later resume refreshes the tab.
        controller.pause();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("1.0", text(setting.findViewById(R.id.tv_about_version_info)));
        assertNotEquals("0K", text(setting.findViewById(R.id.tv_clear_cache_info)));
        setting.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("0K", text(setting.findViewById(R.id.tv_clear_cache_info)));
        assertEquals("缓存已清除", TestServer.toast());
        assertFalse(cached.exists());
        setting.findViewById(R.id.rl_about_us).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("come_from"));

        // Exit must clear the static and the saved login, start LoginActivity and finish settings.
        // After the resume, the tab shows the logged-out name text.
        setting.findViewById(R.id.btn_setting_exit).performClick();
        assertNull(Const.loginInfo);
        assertEquals("", SharedPreferencesUtil.getInstance("login_info").getValueByKey("loginInfo", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        controller.resume();
        assertEquals("点击登录", text(main.findViewById(R.id.tv_me_user_name)));
    }

    @Test
    public void loggedOutEntriesAskForALoginAndAfterItOpenTheirScreens() {
        Const.loginInfo = null;
        // Sets the fragment's static flag before the pause and resume that refresh the tab in its
        // logged-out state.
        MeFragment.isCheckUserInfo = true;
        controller.pause().resume();
        assertEquals("点击登录", text(main.findViewById(R.id.tv_me_user_name)));
        for (int id : NEED_LOGIN) {
            main.findViewById(id).performClick();
            // The resource entry name is the assertion message, so a failure names the entry. Each
            // getNextStartedActivity call consumes the intent, so every click is checked on its
            // own.
            assertEquals(main.getResources().getResourceEntryName(id), LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.tv_me_mylianduanbi).performClick();
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(me.getPhoneNum());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        TestServer.waitUntil(() -> login.isFinishing());
        controller.resume();

        assertEquals(me.getNickName(), text(main.findViewById(R.id.tv_me_user_name)));
        main.findViewById(R.id.tv_me_mylianduanbi).performClick();
        assertEquals(UserLDBActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_me_order_waitforin).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(UserOrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The -1 defaults make a missing extra fail. The wait-for-receipt entry passes order type
        // 20 and pay type 0.
        assertEquals(20, orders.getIntExtra("order_type", -1));
        assertEquals(0, orders.getIntExtra("order_pay_type", -1));
        main.findViewById(R.id.me_info_head).performClick();
        assertEquals(MyInformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
