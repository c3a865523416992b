/*
 * Shared helpers for the app's Robolectric tests. start() runs one in-process stub server for the
 * whole JVM and routes HTTP to it through system properties, and post() talks to it directly.
 * waitUntil idles the main looper while requests answered on other threads come back. The
 * remaining methods set up app state through the same stores the app reads: a registered and saved
 * login, fresh tab fragments, WeChat's answer activity, and the latest toast's text.
 */
package com.melvalix.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.baseactivity.MainActivity;
import com.melvalix.mobileapp.ui.category.CategoryFragment;
import com.melvalix.mobileapp.ui.discovery.DiscoveryFragment;
import com.melvalix.mobileapp.ui.home.HomeFragment;
import com.melvalix.mobileapp.ui.me.MeFragment;
import com.melvalix.mobileapp.ui.shoppingcart.ShoppingcartFragment;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the replacement server in-process on a free port once, and points the app at it. */
public final class TestServer {

    /**
     * Created on the first start() call and kept for the rest of the JVM, so every test class
     * shares one server and its accounts.
     */
    private static StubServer server;

    /**
     * Counter that makes each registered phone number unique across all tests in the JVM.
     */
    private static final AtomicInteger users = new AtomicInteger();

    public static synchronized StubServer start() {
        if (server == null) {
            // Port 0 lets the stub pick a free port; port() reports the one it chose.
            server = StubServer.start(0);
            // api.server is the base address that offline() swaps out and puts back.
            System.setProperty("api.server", "http://127.0.0.1:" + server.port());
            // Setting a proxy makes HttpURLConnection send every plain-http request, whatever its
            // host, to the stub as well.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition gets ten seconds of wall-clock time before the assertion fails the test.
        // With a condition of () -> true, the call simply idles the main looper once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks that background requests have posted to the main thread;
            // only then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the step with the app's requests sent to a closed port, as when the network is gone, then points them back. */
    public static <T> T offline(Supplier<T> step) {
        // Expects start() to have run already, so that there is an address to put back.
        String server = System.getProperty("api.server");
        // Port 1 on the loopback address has no listener, so requests fail the way they do when
        // the network is gone.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            return step.get();
        } finally {
            // Restored in finally, so a failing step does not leave later tests offline.
            System.setProperty("api.server", server);
        }
    }

    /**
     * Runs the step through the Supplier form, which returns null.
     */
    public static void offline(Runnable step) {
        offline(() -> {
            step.run();
            return null;
        });
    }

    /** Posts a JSON body to the server, as the app's NetUtils does, and gives the answer's text. */
    public static String post(String path, String json) {
        try {
            // Calling start() here ensures the server is up even when a test posts before starting
            // it.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + start().port() + path).openConnection();
            // Enabling output makes HttpURLConnection send the request as a POST with the JSON as
            // its body.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an error status. That error is rethrown below, so a
            // rejected request fails the test instead of returning text.
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a new account on the server and logs it in, as a saved login that the app then uses. */
    public static LoginInfo logInNewUser() {
        // The counter is zero-padded to eight digits after 139. The first call therefore gives
        // 13900000001, the second 13900000002.
        String phone = String.format("139%08d", users.incrementAndGet());
        // The password is sent Base64-encoded, both when registering and when logging in.
        String password = Base64.getEncoder().encodeToString("secret1".getBytes(StandardCharsets.UTF_8));
        String beijing = "{\"Province\":{\"Code\":\"11\",\"Name\":\"北京市\"},\"City\":{\"Code\":\"1101\",\"Name\":\"北京市\"},"
                + "\"Area\":{\"Code\":\"110103\",\"Name\":\"崇文区\"},\"District\":{\"Code\":\"110103000008\",\"Name\":\"街道\"},\"LocationDetail\":\"一号\"}";
        post("/Secure/User.Register", "{\"PhoneNum\":\"" + phone + "\",\"Password\":\"" + password + "\",\"UserName\":\"测试\",\"RetailName\":\"测试店"
                + phone + "\",\"BusinessLicense\":\"L" + phone + "\",\"UserLevel\":2,\"Address\":" + beijing + "}");
        String login = post("/Secure/User.Login", "{\"Account\":\"" + phone + "\",\"Password\":\"" + password + "\"}");
        // The raw login answer goes into the same file and key that the Application reads at
        // start-up, so a later launch finds it as a saved login.
        SharedPreferencesUtil.getInstance("login_info").saveInfo("loginInfo", login);
        // Also sets the in-memory login, so screens built now see the user without a restart.
        Const.loginInfo = JSONUtils.jsonToBean(login, LoginInfo.class);
        return Const.loginInfo;
    }

    /**
     * The tabs' fragments are static singletons that keep their views and data between tests:
     * drop them, so that the next MainActivity starts its tabs afresh, as a new start of the app does.
     */
    public static void newTabs() {
        try {
            for (Class<?> tab : new Class<?>[] {HomeFragment.class, CategoryFragment.class, DiscoveryFragment.class,
                    ShoppingcartFragment.class, MeFragment.class}) {
                // Each tab class is expected to have a static field named instance; a missing
                // field fails the test through the exception below.
                Field instance = tab.getDeclaredField("instance");
                instance.setAccessible(true);
                Object old = instance.get(null);
                // The old fragment is unregistered before it is dropped. Otherwise the bus keeps
                // it and keeps delivering events to it.
                if (old != null && EventBus.getDefault().isRegistered(old)) {
                    EventBus.getDefault().unregister(old);
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // These two statics also survive between tests, so they are put back to the values a fresh
        // start has.
        ShoppingcartFragment.isFirstRefresh = true;
        Const.changeTab = MainActivity.TAB_NO_CHANGE;
    }

    /** Waits for WeChat's answer to a pay request, the activity that WeChat starts, and brings it up as Android does. */
    public static WXPayEntryActivity weChatAnswer() {
        Intent[] answer = new Intent[1];
        // The one-slot array carries the intent out of the lambda. getNextStartedActivity removes
        // the intent from the started list, so it is captured on the same poll that finds it.
        waitUntil(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // setup runs the full create-start-resume sequence, so onCreate hands WeChat's intent to
        // the handler, as happens when WeChat opens the activity.
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
    }

    /** The text of the latest toast the app's ToastUtils showed, or null. */
    public static String toast() {
        // Reads the text from the toast's custom view, not from Toast.setText.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }
}
