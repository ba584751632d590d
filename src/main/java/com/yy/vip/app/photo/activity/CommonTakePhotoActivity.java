/*
 * Hosts the photo-taking flow as a stack of fragments in a full-screen container with the action
 * bar hidden, starting with a TakePhotoFragment on a fresh start. A back-stack listener counts the
 * non-null fragments after each change. Whenever that count falls, it tells the fragment now at
 * the top, through FragmentCallback.backToTop, that it is showing again.
 */
package com.yy.vip.app.photo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.fragment.FragmentCallback;
import com.yy.vip.app.photo.fragment.TakePhotoFragment;

import java.util.List;

public class CommonTakePhotoActivity extends ActionBarActivity {
    /**
     * Extra keys and action names shared with other classes. None of them is read in this class.
     */
    public static final String PICK_UP_FROM_IMAGE_FILE = "pick_up_from_image_file";
    public static final String CROP_IMAGE_WIDTH = "output_crop_image_width";
    public static final String CROP_IMAGE_HEIGHT = "output_crop_image_height";
    public static final String CROP_PHOTO_TOUCH_TIPS = "crop_photo_touch_tips";
    public static final String EXTRACT_CROP_FILE = "extract_crop_file";
    public static final String LOCATION_AND_COMMENT_TIPS = "location_and_comment_tips";

    public static final String FORWARD_ACTIVITY_CLASS_NAME = "photo_forward_activity_class_name";
    public static final String ACTION_FORWARD_RESULT = "photo_result_forward";
    public static final String CROP_DATA = "crop_data";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_common_take_photo);

        // The listener is attached on every start; the first fragment is only added on a fresh start,
        // as after recreation the restored fragments are reused.
            getSupportFragmentManager().addOnBackStackChangedListener(
                    new FragmentManager.OnBackStackChangedListener() {
                        // The last count of non-null fragments seen. It starts at 1, matching the
                        // single fragment added on a fresh start.
                        private int stackSize = 1;

                        public void onBackStackChanged() {
                            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                            // Null slots in the list are skipped, so only non-null entries count.
                            int currentSize = 0;
                            for(Fragment fragment : fragmentList) {
                                if(fragment != null) {
                                    currentSize++;
                                }
                            }

                            if(fragmentList != null && currentSize > 0) {
                                // A drop in the count means fragments were popped. Going from 3 to
                                // 2, for example, calls backToTop on the entry at index 1.
                                if(currentSize < stackSize) {
                                    Fragment topFragment = fragmentList.get(currentSize - 1);

                                    if(topFragment instanceof FragmentCallback) {
                                        ((FragmentCallback)topFragment).backToTop();
                                    }

                                    stackSize = currentSize;
                                } else {
                                    // Growth or no change only records the new count, with no
                                    // callback.
                                    stackSize = currentSize;
                                }
                            } else {
                                stackSize = currentSize;
                            }
                        }
                    }
            );

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new TakePhotoFragment())
                    .commit();
        }
    }
}
