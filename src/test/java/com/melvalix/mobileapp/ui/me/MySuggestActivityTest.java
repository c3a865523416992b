/*
 * Sends MySuggestActivity's form as a newly logged-in user against TestServer. A filled form is
 * submitted and the screen closes. An empty suggestion, then an empty contact, is refused by a
 * toast before anything is sent.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sending a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class MySuggestActivityTest {

    private MySuggestActivity suggest;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logInNewUser();
        suggest = Robolectric.buildActivity(MySuggestActivity.class).setup().get();
    }

    @Test
    public void sendASuggestionTheServerTakes() {
        set(R.id.et_me_my_sugesst, "希望增加夜间配送");
        set(R.id.et_me_my_contactway, "13900000000");
        suggest.findViewById(R.id.btn_suget_submit).performClick();
        // Success shows as the screen finishing; the toast is read only after that.
        TestServer.waitUntil(() -> suggest.isFinishing());

        assertEquals("提交成功，感谢您的宝贵意见!", toast());
    }

    @Test
    public void anEmptySuggestionOrContactIsNotSent() {
        suggest.findViewById(R.id.btn_suget_submit).performClick();
        assertEquals("请输入您的建议", toast());
        set(R.id.et_me_my_sugesst, "希望增加夜间配送");
        suggest.findViewById(R.id.btn_suget_submit).performClick();
        // The contact is checked only after the suggestion, and the focus moves to the contact
        // field.
        assertEquals("请输入您的联系方式", toast());
        // The always-true wait lets waitUntil run once, so the screen would have had its chance to
        // finish before it is asserted still open.
        TestServer.waitUntil(() -> true);
        assertFalse(suggest.isFinishing());
        assertTrue(suggest.findViewById(R.id.et_me_my_contactway).hasFocus());
    }

    private void set(int id, String value) {
        ((EditText) suggest.findViewById(id)).setText(value);
    }

}
