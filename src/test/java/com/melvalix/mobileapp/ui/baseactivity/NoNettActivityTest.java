/*
 * Covers NoNettActivity, the screen shown when the network is lost. Each test begins offline, and
 * the helper networkBack puts a connected Wi-Fi network in place. Retrying while offline only
 * shows a toast, the settings button opens the system settings, and the screen finishes itself
 * either on retry or when it resumes once the network is back.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NoNettActivity: retry and settings while offline, and closing itself once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class NoNettActivityTest {

    private ConnectivityManager cm;

    @Before
    public void goOffline() {
        // Robolectric gives each test a fresh application, so removing the active network here
        // affects only the current test.
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void networkBack() {
        // The network is reported as connected and available, of type Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offlineRetryWarnsAndSettingsOpensTheSystemSettings() {
        NoNettActivity activity = Robolectric.buildActivity(NoNettActivity.class).setup().get();

        activity.findViewById(R.id.bt_net_refresh).performClick();
        assertEquals("请检查网络设置", TestServer.toast());
        // With no network, retrying leaves the screen open.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.bt_net_setting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void retryClosesItWhenTheNetworkIsBack() {
        NoNettActivity activity = Robolectric.buildActivity(NoNettActivity.class).setup().get();
        // The network returns after the screen is already up, so only the retry click can observe
        // it.
        networkBack();

        activity.findViewById(R.id.bt_net_refresh).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackWithTheNetworkOnClosesIt() {
        ActivityController<NoNettActivity> controller = Robolectric.buildActivity(NoNettActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        // Pausing and stopping puts the activity in the background, as when the person has left
        // for the system settings.
        controller.pause().stop(); // the person is in the system settings
        networkBack();

        // Bringing the activity back runs its restart, start and resume callbacks. The network
        // check made there finishes the screen with no click.
        controller.restart().start().resume();

        assertTrue(controller.get().isFinishing());
    }
}
