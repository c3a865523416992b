/*
 * Checks the Application's start-up. A login saved in the "login_info" preferences is seeded, then
 * onCreate is run again. The test then expects the login to be restored into Const, the default
 * address codes to be set, the app's uncaught-exception handler to be installed, and
 * MessageService to be started.
 */
package com.melvalix.mobileapp.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.melvalix.mobileapp.ui.discovery.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start: the session kept across starts, the crash handler and the message service. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void startRestoresTheSessionAndStartsItsServices() {
        LianDuanApplicatione app = (LianDuanApplicatione) RuntimeEnvironment.getApplication();
        // Cleared so that the assertions below can only pass if onCreate rebuilt the login from
        // the saved JSON.
        Const.loginInfo = null;
        app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
                .putString("loginInfo", "{\"_id\":7,\"Token\":\"t-7\",\"PhoneNum\":\"13800000000\"}").commit();

        // Robolectric has already created the application before the test ran. Calling onCreate
        // again repeats the start-up with the seeded preferences in place.
        app.onCreate();

        assertEquals(7, Const.loginInfo.get_id());
        assertEquals("t-7", Const.loginInfo.getToken());
        assertEquals("1101", Const.mDefaultAddress.City.Code);
        assertEquals("110103000008", Const.mDefaultAddress.District.Code);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LianDuanUnCatchExceptionHandler);
        // getNextStartedService returns the earliest service not yet consumed, which here is the
        // one the start-up launched.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
