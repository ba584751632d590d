/*
 * Robolectric tests of two screens reached from settings, run as a freshly logged-in user.
 * fromSettings builds a new settings screen, taps one row, checks which screen it starts and
 * builds that screen from the same intent. tapLogo and rename drive the profile editor: one opens
 * the capture screen for a new logo, the other saves a new nick name and returns the server's
 * answer. The notification test changes switches and a time, then opens a new instance to check
 * that the choices come back from stored preferences.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.micromobs.android.floatlabel.FloatLabelEditText;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.commons.bean.AppUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens a screen from the settings row with the given id. */
    private static <T extends Activity> T fromSettings(int row, Class<T> type) {
        // Each call builds its own settings screen, so one call opens exactly one target screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Renames the user and saves; returns the server's answer shown in the dialog, after closing it. */
    private static String rename(UpdateUinfoActivity activity, String nickName) throws Exception {
        // FloatLabelEditText wraps an EditText; the text is set on that inner field.
        EditText nick = ((FloatLabelEditText) activity.findViewById(R.id.nick_name)).getEditText();
        nick.setText(nickName);
        activity.findViewById(R.id.finish_regist).performClick();
        // the progress dialog comes first
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The neutral button closes the answer; idling the main looper runs the work it queued, so
        // the finishing check that follows sees its effect.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return message;
    }

    private static ShadowActivity.IntentForResult tapLogo(UpdateUinfoActivity activity) {
        activity.findViewById(R.id.logo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonTakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Logo picks use request code 10.
        assertEquals(10, camera.requestCode);
        return camera;
    }

    /** Settings → edit profile, with a new nick name and a new logo from the camera screen. */
    @Test
    public void editProfileWithANewLogo() throws Exception {
        AppTestSupport.freshApp();
        AppUser me = AppTestSupport.loginNewUser("阿梅");
        UpdateUinfoActivity activity = fromSettings(R.id.settings_uinfo, UpdateUinfoActivity.class);
        assertEquals("阿梅", ((FloatLabelEditText) activity.findViewById(R.id.nick_name)).getText().toString());

        ShadowActivity.IntentForResult camera = tapLogo(activity);
        // The logo request asks the capture screen for a crop 200 pixels wide.
        assertEquals(200, camera.intent.getIntExtra("output_crop_image_width", 0));
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo-crop.jpg");
        // A 64 by 64 JPEG in the cache is returned as the crop.
        Files.write(cropped.toPath(), AppTestSupport.jpeg(64, 64));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("extract_crop_file", Uri.fromFile(cropped)));
        // a second tap on the logo, left without a photo, keeps the one chosen
        shadowOf(activity).receiveResult(tapLogo(activity).intent, Activity.RESULT_CANCELED, null);
        assertEquals("个人资料已更新", rename(activity, "梅子"));

        AppUser updated = AppData.getInstance().getLoginUser();
        assertEquals(me.getUid(), updated.getUid());
        assertEquals("梅子", updated.getNickName());
        // The saved logo URL is fetched from the server.
        HttpURLConnection logo = (HttpURLConnection) new URL(updated.getLogoUrl()).openConnection();
        assertEquals(200, logo.getResponseCode());
        // The served byte count has to equal the file's length.
        assertEquals(cropped.length(), logo.getContentLength());
        // The server's own profile record also holds the new nick name.
        assertEquals("梅子", AppTestSupport.call("uinfo/getuinfo", "uid", "" + me.getUid()).get("data").get("nickName").asText());
    }

    /** Notification settings are kept, and shown again when the screen opens anew. */
    @Test
    public void notificationSettingsAreKept() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.loginNewUser("阿兰");
        NotificationActivity activity = fromSettings(R.id.settings_notification, NotificationActivity.class);
        // The silent-time rows stay hidden until silent mode is switched on.
        assertEquals(View.GONE, activity.findViewById(R.id.silent_time_container).getVisibility());
        // Vibration starts switched on, since after this single tap it reads off on the new
        // screen.
        activity.findViewById(R.id.notification_vibrate_check).performClick();
        activity.findViewById(R.id.silent_check).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.silent_time_container).getVisibility());
        activity.findViewById(R.id.start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 22:30 is shown in 12-hour form with its period prefix.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("晚上10:30", ((TextView) activity.findViewById(R.id.start_time_text)).getText().toString());

        // Built without an intent, the new screen can only show these choices by reading them back
        // from storage.
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(true, ((SwitchCompat) again.findViewById(R.id.notification_check)).isChecked());
        assertEquals(false, ((SwitchCompat) again.findViewById(R.id.notification_vibrate_check)).isChecked());
        assertEquals(true, ((SwitchCompat) again.findViewById(R.id.silent_check)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.silent_time_container).getVisibility());
        assertEquals("晚上10:30", ((TextView) again.findViewById(R.id.start_time_text)).getText().toString());
        // The end time was never touched, so it keeps its default of 09:00.
        assertEquals("上午09:00", ((TextView) again.findViewById(R.id.end_time_text)).getText().toString());

        // Turning notifications off hides both the sound and the silent-time rows.
        again.findViewById(R.id.notification_check).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.notification_voice_container).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.silent_time_container).getVisibility());
        // The default true in getBoolean makes a missing key fail this check, so the false has to
        // be written.
        assertEquals(false, AppData.getInstance().getPreferences().getBoolean("notificationCheck", true));
    }
}
