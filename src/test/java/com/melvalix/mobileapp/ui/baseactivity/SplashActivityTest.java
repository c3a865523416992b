/*
 * Drives SplashActivity through its launch paths. On a first run it shows the guide; later
 * launches go to MainActivity with a saved login or to LoginActivity without one. It shows a
 * dialog and starts nothing when offline, and on first use it locates the city through the last
 * known location and a shadowed Geocoder. The "first" preferences decide which paths run. They
 * start empty in each test, and notFirstRun marks both first-time steps as done.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.me.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** SplashActivity: the first-run guide, the launch routing, the no-network dialog and the first-use location. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.newTabs();
        Const.loginInfo = null;
        // Preset so that the location test can only pass once the app writes a new value, since
        // "北京市" differs from the expected "北京".
        Const.cityName = "北京市";
        app = RuntimeEnvironment.getApplication();
    }

    /** A launch after the first: the guide was seen and the location asked once. */
    private void notFirstRun() {
        // first_app controls the guide and first_use_app controls the one-time location; setting
        // both to false skips both.
        app.getSharedPreferences("first", Context.MODE_PRIVATE).edit()
                .putBoolean("first_app", false).putBoolean("first_use_app", false).commit();
    }

    private Intent nextStarted() {
        TestServer.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunGuideEndsWithTheButtonToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One looper idle so the guide's pages are laid out and the last page's button can be
        // clicked.
        TestServer.waitUntil(() -> true); // the guide's pages are laid out

        splash.findViewById(R.id.btn_last_main).performClick();

        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("come_from"));
        assertTrue(splash.isFinishing());
        // the guide is shown on the first launch only
        assertFalse(app.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("first_app", true));
    }

    @Test
    public void savedLoginGoesToMainAndFetchesTheDefaultAddressWhenOnlyTheFallbackIsKnown() {
        notFirstRun();
        LoginInfo user = TestServer.logInNewUser();
        TestServer.post("/UserInfo/User.Info.DeliveryAddress.Set", "{\"UserId\":" + user.get_id() + ",\"Contact_Name\":\"张三\",\"IsDefault\":1,"
                + "\"Contacts\":[],\"Address\":{\"Province\":{\"Code\":\"44\",\"Name\":\"广东省\"},\"City\":{\"Code\":\"4401\",\"Name\":\"广州市\"},"
                + "\"Area\":{\"Code\":\"440106\",\"Name\":\"天河区\"},\"District\":{\"Code\":\"440106001\",\"Name\":\"街道\"},\"LocationDetail\":\"二号\"},"
                + "\"SecureBaseData\":{\"ActionUserID\":" + user.get_id() + ",\"Token\":\"" + user.getToken() + "\"}}");
        // The login is still saved in preferences from logInNewUser, so the splash screen has to
        // restore it from there.
        Const.loginInfo = null; // as at a cold start: only the saved login is known
        // City "11" with an empty District is the state the splash screen treats as having no real
        // default address, which makes it fetch the saved one.
        Const.mDefaultAddress.City.Code = "11"; // the fallback set when no default address was found
        Const.mDefaultAddress.District.Code = "";

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(user.get_id(), Const.loginInfo.get_id());
        // The fetch finishes on another thread after MainActivity has started, so the test waits
        // for the saved default's District code to arrive.
        TestServer.waitUntil(() -> "440106001".equals(Const.mDefaultAddress.District.Code));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noSavedLoginGoesToLogin() {
        // No logInNewUser call here, so the "login_info" preferences are empty.
        notFirstRun();

        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("come_from"));
    }

    @Test
    public void noNetworkShowsTheDialogAndGoesNowhere() {
        notFirstRun();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的手机无网络，请开启后重试", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.left)).getText().toString());
        assertEquals("设置网络", ((TextView) dialog.findViewById(R.id.right)).getText().toString());
        // One idle lets any pending launch run, so the null check below shows that nothing was
        // started at all.
        TestServer.waitUntil(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void firstUseLocatesTheCity() {
        // A fresh GPS fix placed as the last known location; the shadow geocoder below turns it
        // into a city.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // first_use_app has not been set in this test, so the splash screen performs the one-time
        // location.
        Robolectric.buildActivity(SplashActivity.class).setup();

        TestServer.waitUntil(() -> "北京".equals(Const.cityName));
        // The toast shows the city name the app derived from the geocoder's "北京市".
        assertEquals("定位成功:北京", TestServer.toast());
    }

    /** The device's geocoder, which knows the city at 39.9, 116.4. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }
}
