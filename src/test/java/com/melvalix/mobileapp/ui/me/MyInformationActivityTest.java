/*
 * Drives MyInformationActivity through Robolectric against TestServer, with a new LoginInfo from
 * logInNewUser for every test. Each test opens the screen with open(), which waits for the
 * province spinner's adapter before any field is read. It then works the screen by clicks and text
 * edits and reads back the views, the toasts and the latest dialog's message. The title button
 * switches between edit and save, so clicking it again runs the save-time validation. check()
 * walks the fields in the order the screen validates them. Pictures come in through Robolectric's
 * activity-result and content-resolver shadows.
 */
package com.melvalix.mobileapp.ui.me;

import static com.melvalix.mobileapp.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.TestServer;
import com.melvalix.mobileapp.bean.LoginInfo;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.ui.view.dialog.MMQDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My information, shown from the server, edited with an ID-card photo and saved. */
@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    /**
     * The user of the current test; its phone number and id are compared with what the screen
     * shows and what Const.loginInfo holds afterwards.
     */
    private LoginInfo me;

    /**
     * Runs before each test, so every test starts with a started server and its own logged-in
     * user.
     */
    @Before
    public void setUp() {
        TestServer.start();
        me = TestServer.logInNewUser();
    }

    @Test
    public void editWithAPhotoSaveLogInAgainAndSeeItBack() throws Exception {
        MyInformationActivity info = open();
        assertEquals("测试", text(info, R.id.et_me_myinfo_username));
        assertEquals(me.getPhoneNum(), text(info, R.id.et_me_myinfo_phone));
        assertEquals("北京市>崇文区>街道", text(info, R.id.et_me_myinfo_area));
        assertEquals("北京市", ((Spinner) info.findViewById(R.id.sp_me_myinfo_province)).getSelectedItem());
        // Outside edit mode the fields are read-only; the title button below switches modes.
        assertFalse(info.findViewById(R.id.et_me_myinfo_username).isEnabled());

        TextView title = info.findViewById(R.id.btn_title_setting);
        assertEquals("编辑", title.getText().toString());
        // The first click enters edit mode and relabels the button to save; the phone field stays
        // disabled even in edit mode.
        title.performClick();
        assertEquals("保存", title.getText().toString());
        assertFalse(info.findViewById(R.id.et_me_myinfo_phone).isEnabled());
        // A large solid-blue picture, 2400 by 1600, so isThePhoto can tell it from a placeholder
        // by colour and width even after the screen scales it down.
        Bitmap photo = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The camera answer below carries an empty intent, so the picture the screen shows has to
        // come from this file, image.jpg in external storage.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        info.findViewById(R.id.iv_me_myinfo_nativeimage).performClick();
        // Item 0 of the picture dialog starts the camera; pickFromAlbum uses item 1 for the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with an empty intent, the answer of a camera that wrote its picture to the
        // file it was given.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(isThePhoto(info.findViewById(R.id.iv_me_myinfo_nativeimage)));

        set(info, R.id.et_me_myinfo_username, "李四");
        set(info, R.id.et_me_myinfo_shopname, "李记");
        set(info, R.id.et_me_myinfo_business_license, "123456789012345");
        set(info, R.id.et_me_myinfo_nativeid, "110101199001011234");
        // The second click saves; the server's answer arrives asynchronously, so the test waits
        // for a dialog message.
        title.performClick();
        TestServer.waitUntil(() -> message() != null);
        assertEquals("保存成功，请耐心等待审核！", message());
        // Confirming the dialog logs the user out: Const.loginInfo is cleared and LoginActivity is
        // started with come_from set to "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertNull(Const.loginInfo);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("come_from"));

        // Logs in again through the login screen, built from the intent the info screen started,
        // with the password secret1.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(me.getPhoneNum());
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        TestServer.waitUntil(() -> login.isFinishing());
        // A fresh screen loads the saved values back from the server.
        MyInformationActivity again = open();
        assertEquals("李四", text(again, R.id.et_me_myinfo_username));
        assertEquals("李记", text(again, R.id.et_me_myinfo_shopname));
        assertEquals("123456789012345", text(again, R.id.et_me_myinfo_business_license));
        assertEquals("110101199001011234", text(again, R.id.et_me_myinfo_nativeid));
        // The photo shows up after the text fields, so the test waits for it instead of asserting
        // it at once.
        TestServer.waitUntil(() -> isThePhoto(again.findViewById(R.id.iv_me_myinfo_nativeimage)));
    }

    @Test
    public void savingChecksEachFieldInTurnAndBackWhileEditingAsksFirst() {
        MyInformationActivity info = open();
        TextView title = info.findViewById(R.id.btn_title_setting);
        title.performClick();

        // Each save click stops at the first failing field, so a field can only be tested once
        // every field before it holds a valid value.
        check(info, R.id.et_me_myinfo_username, "", "请输入姓名", "李四");
        set(info, R.id.et_me_myinfo_area, "");
        // An empty area is reported by a toast, not as a field error, so check() cannot be used
        // for it.
        title.performClick();
        assertEquals("请选择所在区域", toast());
        set(info, R.id.et_me_myinfo_area, "北京市>崇文区>街道");
        check(info, R.id.et_me_myinfo_area_detail, "", "请输入详细地址", "一号");
        check(info, R.id.et_me_myinfo_shopname, "", "请输入店铺名称", "李记");
        // An empty licence is refused first, then a 16-digit one; the 15-digit value set
        // afterwards passes.
        check(info, R.id.et_me_myinfo_business_license, "", "请输入营业执照号", "");
        check(info, R.id.et_me_myinfo_business_license, "1234567890123456", "输入的营业执照号错误，请重新输入", "123456789012345");
        // A 16-digit ID number is refused, just as the long licence was.
        check(info, R.id.et_me_myinfo_nativeid, "1101011990010112", "输入的身份证号错误，请重新输入", "");
        // The always-true wait lets TestServer.waitUntil run once before asserting that none of
        // the clicks above led to an MMQDialog.
        TestServer.waitUntil(() -> true);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MMQDialog));

        // Back in edit mode does not close the screen; it first asks whether to save the changed
        // data.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("保存后将进行信息审核，是否保存更改的数据？", message());
        assertFalse(info.isFinishing());
        // The right button finishes the screen without the logout that a completed save brings, so
        // Const.loginInfo keeps the same user id.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertTrue(info.isFinishing());
        assertEquals(me.get_id(), Const.loginInfo.get_id());
    }

    @Test
    public void afterAFailedLoadSavingAsksForTheMissingFields() {
        // TestServer.offline runs the block with the server unreachable and returns what the block
        // returns; the load fails with its toast and the fields stay empty.
        MyInformationActivity info = TestServer.offline(() -> {
            MyInformationActivity activity = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
            TestServer.waitUntil(() -> "获取信息失败，请稍后重试".equals(toast()));
            return activity;
        });
        TextView title = info.findViewById(R.id.btn_title_setting);
        title.performClick();
        check(info, R.id.et_me_myinfo_username, "", "请输入姓名", "李四");
        // With the name repaired, the next failure is the missing province, because no province
        // list was loaded.
        title.performClick();
        assertEquals("请选择省份", toast());
        // Tapping the area field without a province only shows a toast; the screen stays open.
        info.findViewById(R.id.et_me_myinfo_area).performClick();
        assertEquals("请先选择省份", toast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void anAlbumPictureWithoutAnExtensionIsShownAndOneWithoutAPathIsRefused() throws Exception {
        MyInformationActivity info = open();
        info.findViewById(R.id.btn_title_setting).performClick();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A file named photo, with no extension, shows that the screen reads the picture whatever
        // the file name is.
        File file = new File(Environment.getExternalStorageDirectory(), "photo");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The content uri resolves through the cursor registered in pickFromAlbum to this file's
        // path.
        pickFromAlbum(info, "content://com.example.gallery/images/7", file.getPath());
        assertTrue(isThePhoto(info.findViewById(R.id.iv_me_myinfo_nativeimage)));

        // This time the cursor's DATA column holds null, so there is no path to read; the screen
        // shows a toast and stays open.
        pickFromAlbum(info, "content://com.example.cloud/document/8", null);
        assertEquals("无法读取该图片", toast());
        assertFalse(info.isFinishing());
    }

    /** Chooses the album in the picture dialog and answers with a picture whose file path the media store gives. */
    private static void pickFromAlbum(MyInformationActivity info, String uri, String path) {
        // A one-row cursor with only the DATA column, the column the screen reads to turn the
        // picked uri into a file path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{path}});
        // The cursor is tied to this exact uri in the shadow content resolver.
        shadowOf(info.getContentResolver()).setCursor(Uri.parse(uri), cursor);
        info.findViewById(R.id.iv_me_myinfo_nativeimage).performClick();
        // Item 1 of the picture dialog is the album, which is started with ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The picked uri travels as the result intent's data, as a gallery app would return it.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** Whether the view shows the blue photo the test took, not the placeholder. */
    private static boolean isThePhoto(ImageView view) {
        // A drawable that is not a BitmapDrawable cannot be the decoded photo.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel; the 2400 by 1600 blue picture gives 0, 0, 255 there, which
        // passes all three colour tests.
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // A width over 48 pixels rules out a small icon; JPEG compression can shift pure blue
        // slightly, so the test uses thresholds instead of exact equality.
        return b.getWidth() > 48 && Color.blue(px) > 200 && Color.red(px) < 50 && Color.green(px) < 50;
    }

    /** Puts a bad value in the field, taps save, checks the field's error, then puts a good value in. */
    private static void check(Activity a, int id, String bad, String error, String good) {
        set(a, id, bad);
        a.findViewById(R.id.btn_title_setting).performClick();
        // String.valueOf turns a missing error into "null", so a field that shows no error fails
        // with a readable mismatch.
        assertEquals(error, String.valueOf(((EditText) a.findViewById(id)).getError()));
        set(a, id, good);
    }

    private static MyInformationActivity open() {
        MyInformationActivity info = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        Spinner province = info.findViewById(R.id.sp_me_myinfo_province);
        // The province spinner gets its adapter once the screen's loading has come back; the tests
        // read fields only from that point on.
        TestServer.waitUntil(() -> province.getAdapter() != null);
        return info;
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when there is no dialog or the dialog has no msg view, so it can serve as a wait
     * condition.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        View msg = d == null ? null : d.findViewById(R.id.msg);
        return msg == null ? null : ((TextView) msg).getText().toString();
    }

}
