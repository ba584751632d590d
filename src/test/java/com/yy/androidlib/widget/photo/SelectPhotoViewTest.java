/*
 * Embeds a SelectPhotoView with SelectMultiPhoto set to true in a plain activity over
 * MediaStoreFixture's three images. The view is measured and laid out at 480x800 so the grid
 * creates its cells. The test then checks a cell's thumbnail, its highlight when checked and after
 * rebinding, and that the send button passes the checked paths to the listener.
 */
package com.yy.androidlib.widget.photo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.yy.androidlib.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoViewTest {

    /** the embedded multi picker lists every MediaStore image and sends the checked ones */
    @Test
    public void sendsCheckedPhotos() throws Exception {
        String[] paths = MediaStoreFixture.install("Camera/a.png", "Camera/b.png", "Screenshots/c.png");
        Activity activity = Robolectric.setupActivity(Activity.class);
        SelectPhotoView view = new SelectPhotoView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.SelectMultiPhoto, "true").build());
        activity.setContentView(view);
        // GridView creates child cells only during layout, so without measure and layout
        // getChildAt would find none.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        final List<String> sent = new ArrayList<String>();
        view.setOnFunctionClickListener(new SelectPhotoView.OnFunctionClickListener() {
            public void onSendClick(List<String> photos) { sent.addAll(photos); }

            public void onPreViewClick(List<String> photos) { }
        });
        GridView grid = (GridView) view.findViewById(R.id.gv_photo);
        assertEquals(3, grid.getAdapter().getCount());

        View cell = grid.getChildAt(2);
        // the cell shows the photo's decoded 8x8 thumbnail, not the placeholder
        ImageView thumb = (ImageView) cell.findViewById(R.id.iv_photo);
        // A width of 8 matches the 8x8 PNGs that install writes.
        assertEquals(8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        cell.findViewById(R.id.cb_photo).performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.bg_photo).getVisibility());
        // the checked cell, rebound to an unchecked photo, loses its highlight
        grid.getAdapter().getView(0, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.bg_photo).getVisibility());

        view.findViewById(R.id.btn_send).performClick();
        // Only the one checked photo is sent, so the list holds just paths[0].
        assertEquals(Arrays.asList(paths[0]), sent);
    }
}
