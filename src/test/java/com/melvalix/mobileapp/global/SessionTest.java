package com.melvalix.mobileapp.global;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session kept across starts, as the Application restores it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void savedLoginComesBackAndDefaultAddressIsBeijing() {
        LianDuanApplicatione app = (LianDuanApplicatione) RuntimeEnvironment.getApplication();
        Const.loginInfo = null;
        app.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
                .putString("loginInfo", "{\"_id\":7,\"Token\":\"t-7\",\"PhoneNum\":\"13800000000\"}").commit();

        app.onCreate();

        assertEquals(7, Const.loginInfo.get_id());
        assertEquals("t-7", Const.loginInfo.getToken());
        assertEquals("1101", Const.mDefaultAddress.City.Code);
        assertEquals("110103000008", Const.mDefaultAddress.District.Code);
    }
}
