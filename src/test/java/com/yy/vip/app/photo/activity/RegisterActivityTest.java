/*
 * Robolectric tests of phone registration against a locally started server whose PhotoServer side
 * records the codes it sends. The first test goes from the chooser through phone, code and
 * password to the profile screen, hits the nick and logo checks in that order, supplies a logo,
 * sex and birthday, and ends on the feed. It then checks the stored user, that the code and
 * register calls did not go over plain HTTP, and that the password logs in. The second test checks
 * that a phone with an account gets no code and cannot go on.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.LocateUtil;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.photo.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /** Phone, SMS code and password, then the profile (logo, nick, sex, birthday, location) to the feed. */
    @Test
    public void registerAndCompleteTheProfileOpensTheFeed() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        LoginActivity chooser = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button starts RegisterActivity with a plain start, whose intent builds the
        // screen on the next line.
        chooser.findViewById(R.id.register_btn).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        String phone = AppTestSupport.newPhone();
        type(register, R.id.mobile_value, phone);
        register.findViewById(R.id.get_code).performClick();
        // Polls until the server has recorded a code for this phone.
        AppTestSupport.await(() -> PhotoServer.codeSentTo(phone) != null);
        AppTestSupport.settle(200);
        type(register, R.id.code_value, PhotoServer.codeSentTo(phone));
        type(register, R.id.password_value, "secret1");
        register.findViewById(R.id.next_step).performClick();

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        EditText location = (EditText) profile.findViewById(R.id.id_location_edittext);
        // The profile screen fills in the location in advance, as province, two spaces and city.
        assertEquals("广东省  广州市", location.getText().toString());
        profile.findViewById(R.id.finish_regist).performClick();
        // Empty fields are checked in order: the nick is checked before the logo.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.nick_name, "新人");
        profile.findViewById(R.id.finish_regist).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.logo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CommonTakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Clearing the queue keeps the capture-screen start out of the way, so nextStarted later
        // finds the feed.
        shadowOf(profile).clearNextStartedActivities();
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // A 200 by 200 JPEG written to the cache is returned as the cropped logo.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The cropped file's Uri goes under the extra key extract_crop_file.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("extract_crop_file", Uri.fromFile(cropped)));
        // a second tap on the logo, left without a photo, keeps the one chosen
        profile.findViewById(R.id.logo).performClick();
        // Cleared again for the same reason, since the second tap starts the capture screen once
        // more.
        shadowOf(profile).clearNextStartedActivities();
        // A cancel with no data, answering the original capture request.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        profile.findViewById(R.id.boy_id).performClick();
        profile.findViewById(R.id.id_edittext_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 is June; the field then reads 1995-6-1 with no
        // zero padding.
        date.updateDate(1995, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(0);
        assertEquals("1995-6-1", ((EditText) profile.findViewById(R.id.id_edittext_birthday)).getText().toString());

        profile.findViewById(R.id.finish_regist).performClick();
        Intent feed = AppTestSupport.nextStarted(profile);
        assertEquals(MainActivity.class.getName(), feed.getComponent().getClassName());
        AppUser user = AppData.getInstance().getLoginUser();
        assertEquals("新人", user.getNickName());
        assertEquals(1, user.getSex());
        // The account's mobile is stored as a number parsed from the phone string.
        assertEquals(Long.parseLong(phone), user.getMobile());
        // LocateUtil takes the city out of the stored location string.
        assertEquals("广州市", LocateUtil.getCityFromLocate(user.getLocation()));
        assertTrue(user.getBirthDay() > 0);
        assertTrue(user.getLogoUrl().contains("/img/"));
        // the code, the password's hash and the profile went over https
        assertFalse(PhotoServer.plainCalls().contains("auth/getCode"));
        assertFalse(PhotoServer.plainCalls().contains("auth/register"));
        // Logging in with the MD5 hex of the password must return the same uid as the registered
        // user.
        assertEquals(user.getUid(), AppTestSupport.call("auth/login", "accountId", phone,
                "password", com.yy.androidlib.util.apache.MD5FileUtil.getMD5String("secret1")).get("data").get("uid").asLong());
    }

    /** A phone that has an account gets no code, and no code typed in lets registering go on. */
    @Test
    public void registeredPhoneGetsNoCode() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.startServer();
        String phone = AppTestSupport.newPhone();
        // The account exists before the register screen opens, so the phone is already taken.
        AppTestSupport.register("taken", phone, "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.mobile_value, phone);
        register.findViewById(R.id.get_code).performClick();
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        // A code the server never sent for this phone.
        type(register, R.id.code_value, "123456");
        type(register, R.id.password_value, "secret1");
        register.findViewById(R.id.next_step).performClick();
        // The check runs at once on the click, so the toast can be read without waiting.
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // null means the screen started nothing and stays on registration.
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
