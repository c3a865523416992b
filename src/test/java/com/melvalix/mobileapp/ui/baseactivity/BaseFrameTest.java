/*
 * Checks that a screen built on BaseActivity places its own layout inside the frame's
 * fl_contain_body and sets the frame's title. NoNettActivity serves as the example screen.
 */
package com.melvalix.mobileapp.ui.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalix.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every BaseActivity screen puts its body into the frame's fl_contain_body, under its title. */
@RunWith(RobolectricTestRunner.class)
public class BaseFrameTest {

    @Test
    public void bodyIsInsideTheFrameWithItsTitle() {
        // Only create is run, since the layout and title are set up by then.
        NoNettActivity activity = Robolectric.buildActivity(NoNettActivity.class).create().get();

        ViewGroup body = activity.findViewById(R.id.fl_contain_body);
        // bt_net_refresh belongs to NoNettActivity's own layout, so finding it under
        // fl_contain_body shows the body was placed in the frame.
        assertNotNull(body.findViewById(R.id.bt_net_refresh));
        assertEquals("错误提示", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
    }
}
