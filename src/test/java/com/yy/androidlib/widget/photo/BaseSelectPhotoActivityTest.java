/*
 * Runs a minimal BaseSelectPhotoActivity subclass over MediaStoreFixture's three images.
 * PickActivity tags each ImageView with its image id instead of loading pixels, so the test can
 * see which image a cell shows. Checking the second cell must add the count to the confirm label.
 * Rebinding that cell to an unchecked photo must hide its highlight. Confirming must return that
 * photo's path as the activity result.
 */
package com.yy.androidlib.widget.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseSelectPhotoActivityTest {

    public static class PickActivity extends BaseSelectPhotoActivity {
        /**
         * The tag lets assertions read which image id a cell is bound to.
         */
        @Override protected void displayImage(String imageId, ImageView imageview) { imageview.setTag(imageId); }

        @Override protected void onSdCardUnFound() { }

        @Override protected void onPhotosSelectedOutOfCount(int count) { }
    }

    /** the MediaStore images are listed, a checked one is returned on confirm */
    @Test
    public void picksCheckedPhotoFromMediaStore() throws Exception {
        String[] paths = MediaStoreFixture.install("Camera/a.png", "Camera/b.png", "Screenshots/c.png");
        // The confirm text "Send" becomes "Send(1)" once one photo is checked.
        Intent intent = new Intent().putExtra(BaseSelectPhotoActivity.EXTRA_CONFIRM, "Send");
        PickActivity activity = Robolectric.buildActivity(PickActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_select_photo);
        assertEquals(3, grid.getAdapter().getCount());

        View cell = grid.getChildAt(1);
        assertEquals("2", cell.findViewById(R.id.iv_photo).getTag());
        cell.findViewById(R.id.cb_photo).performClick();
        assertEquals("Send(1)", ((TextView) activity.findViewById(R.id.btn_select_photo_confirm)).getText().toString());
        // the checked cell, rebound to an unchecked photo, loses its highlight
        grid.getAdapter().getView(0, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.bg_photo).getVisibility());

        // External storage is reported as mounted just before the confirm click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.btn_select_photo_confirm).performClick();
        // The shadow records the result set before finish, so it can be read without another
        // activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(paths[1]),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(BaseSelectPhotoActivity.SELECT_PHOTO));
    }
}
