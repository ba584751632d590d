/*
 * Follows a location from the system properties location.province and location.city through
 * SplashActivity's location fix into AppData. From there it goes into UserInfoActivity's location
 * field and the wheel picker dialog that the field opens. The @After method clears the properties
 * and puts fixed values back into AppData, because AppData is shared through getInstance and other
 * tests read it.
 */
package com.yy.vip.app.photo.common;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import antistatic.spinnerwheel.AbstractWheel;

import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.activity.SplashActivity;
import com.yy.vip.app.photo.activity.UserInfoActivity;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocateSelectorTest {

    @After
    public void backToGuangzhou() {
        System.clearProperty("location.province");
        System.clearProperty("location.city");
        AppData.getInstance().setProvince("广东省");
        AppData.getInstance().setCity("广州市");
    }

    /** The start's location fix fills AppData, the profile form presets it, and the picker changes it. */
    @Test
    public void locationFixPresetsThePickerWhichChangesIt() throws Exception {
        AppTestSupport.freshApp();
        System.setProperty("location.province", "浙江省");
        System.setProperty("location.city", "杭州");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The fix arrives asynchronously, so the test waits for the city before it checks the
        // province.
        AppTestSupport.await(() -> "杭州".equals(AppData.getInstance().getCity()));
        assertEquals("浙江省", AppData.getInstance().getProvince());

        AppUser user = new AppUser();
        user.setLogoUrl("http://logo.photoapp.example/default/logo.png");
        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("uinfo", user)).setup().get();
        EditText location = (EditText) form.findViewById(R.id.id_location_edittext);
        // The field joins province and city with two spaces, and shows the city as 杭州市 although
        // the fix gave 杭州.
        assertEquals("浙江省  杭州市", location.getText().toString());

        location.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        AbstractWheel provinces = (AbstractWheel) picker.findViewById(R.id.id_location_province);
        // The province wheel's index is looked up in LocateUtil's province list rather than
        // written as a number, so the test follows the list's order.
        provinces.setCurrentItem(LocateUtil.getInst(form).getProvince("", "浙江省").indexOf("上海市"));
        ((AbstractWheel) picker.findViewById(R.id.id_location_city)).setCurrentItem(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(0);
        assertEquals("上海市  长宁区", location.getText().toString());
    }
}
