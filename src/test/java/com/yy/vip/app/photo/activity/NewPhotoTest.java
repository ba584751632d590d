/*
 * Robolectric tests that take a new photo end to end. The feed's camera button starts the capture
 * screen for a result, and the test raises the preview surface by hand. A shot or a gallery pick
 * leads to the crop, then the label screen, and each screen's result is passed back up the chain
 * with receiveResult until the feed adapter shows the uploaded item. setUp registers a back and a
 * front camera and a logged-in user before building MainActivity, and tearDown clears the static
 * camera list. openCamera must run before cropLabelAndShare, because it stores the request intent
 * the final hand-back needs.
 */
package com.yy.vip.app.photo.activity;

import static com.yy.vip.app.photo.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.yy.androidlib.widget.pulltorefresh.PullToRefreshListView;
import com.yy.vip.app.photo.AppTestSupport;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.adapter.PhotoListAdapter;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.commons.bean.PhotoData;
import com.yy.vip.app.photo.fragment.CropPhotoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** A new photo from the camera or the gallery, cropped, labelled, uploaded and then in the feed. */
@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {

    /**
     * Kept so tearDown can drive the main screen through pause, stop and destroy after each test.
     */
    private ActivityController<MainActivity> main;
    /**
     * The feed's own adapter, taken out of the header wrapper in setUp; tests poll its count and
     * its first item to see a share arrive.
     */
    private PhotoListAdapter feed;
    /**
     * Set by openCamera, or directly in the rotation test; cropLabelAndShare passes it to
     * receiveResult on the main screen so the result answers the request the feed made.
     */
    private Intent cameraRequest;

    @Before
    public void setUp() throws Exception {
        // Index 0 is back-facing and index 1 front-facing; tests that need another layout clear
        // this list and add their own entries.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // setup() below runs create, start and resume at once, so the logged-in user and the image
        // loader must be in place before the activity is built.
        AppTestSupport.loginNewUser("shooter");
        AppTestSupport.initImageLoader();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PullToRefreshListView list = (PullToRefreshListView) main.get().findViewById(R.id.latest_photo);
        // The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter for its header;
        // getWrappedAdapter returns the PhotoListAdapter itself.
        feed = (PhotoListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @After
    public void tearDown() {
        // ShadowCamera keeps camera info statically, so without this the entries would carry over
        // into the next test.
        ShadowCamera.clearCameraInfo();
        main.pause().stop().destroy();
    }

    /** The feed's camera button, up to the camera screen with its preview running. */
    private CommonTakePhotoActivity openCamera() throws Exception {
        main.get().findViewById(R.id.take_photo).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so later calls only see
        // activities started after this one.
        cameraRequest = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The capture screen is built from the very intent the feed sent, so it gets the same
        // extras as a real start.
        return startPreview(Robolectric.buildActivity(CommonTakePhotoActivity.class, cameraRequest).setup().get());
    }

    private static CommonTakePhotoActivity startPreview(CommonTakePhotoActivity camera) {
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview_photo);
        // The shadow surface holder never creates a surface by itself; calling surfaceCreated on
        // every registered callback is what lets the screen start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return camera;
    }

    /** On the crop screen: crops, labels, and hands the result to the feed, which uploads it. */
    private PhotoData cropLabelAndShare(final CommonTakePhotoActivity camera, final String label) throws Exception {
        // The crop button appears only once the shot has been handled, so the test polls for it
        // instead of clicking straight away.
        await(() -> camera.findViewById(R.id.crop_photo) != null);
        camera.findViewById(R.id.crop_photo).performClick();
        // peek leaves the intent in the queue, so the get on the next line still returns it once
        // the poll succeeds.
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forLabel = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(EditPhotoLabelActivity.class.getName(), forLabel.intent.getComponent().getClassName());
        EditPhotoLabelActivity edit = Robolectric.buildActivity(EditPhotoLabelActivity.class, forLabel.intent)
                .setup().get();
        ((EditText) edit.findViewById(R.id.photo_label_input)).setText(label);
        edit.findViewById(R.id.send_photo_btn).performClick();
        // Sending sets RESULT_OK at once, before any result is handed back.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Passing the label screen's result to the capture screen must make it finish with
        // RESULT_OK; its result intent is then handed to the main screen against cameraRequest.
        shadowOf(camera).receiveResult(forLabel.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(main.get()).receiveResult(cameraRequest, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The upload runs in the background; requiring this label on item 0 keeps an older feed
        // item from being taken for the new share.
        await(() -> feed.getCount() > 0 && label.equals(feed.getItem(0).getLabel()));
        PhotoData shared = feed.getItem(0);
        // The shared item must carry the expected city string as its location.
        assertEquals("广州市", shared.getLocation());
        return shared;
    }

    /**
     * Fetches the stored image from its URL and decodes it with ImageIO; try-with-resources closes
     * the stream even when decoding fails.
     */
    private static BufferedImage image(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return ImageIO.read(in);
        }
    }

    @Test
    public void cameraShotIsCroppedLabelledAndSharedToTheFeed() throws Exception {
        CommonTakePhotoActivity camera = openCamera();
        camera.findViewById(R.id.take_photo).performClick();
        PhotoData shared = cropLabelAndShare(camera, "snap");

        // the full shot goes up with the crop square; the stand-in camera's shot is square, so centred
        // in the 3:4 crop view it leaves the square a pixel over its edge
        BufferedImage stored = image(shared.getPhotoUrl());
        // The third argument is a delta, so a stored image of 400 by 402 still passes while 400 by
        // 403 fails.
        assertEquals(stored.getWidth(), stored.getHeight(), 2);
    }

    @Test
    public void galleryPhotoIsCroppedLabelledAndSharedOnTopOfTheFeedEvenWhenPaged() throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) main.get().findViewById(R.id.latest_photo);
        // The page size before scrolling lets the wait below tell whether a second page was added.
        final int firstPage = feed.getCount();
        AppTestSupport.scrollToEnd(list.getRefreshableView());
        // Either more items arrive or the no-more-data toast appears; either one ends the paging
        // attempt.
        await(() -> feed.getCount() > firstPage || main.get().getString(R.string.toast_timeline_loaddata)
                .equals(ShadowToast.getTextOfLatestToast()));

        CommonTakePhotoActivity camera = openCamera();
        camera.findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A 480 by 320 landscape JPEG, so an exactly square stored image shows the crop cut down
        // its width.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), AppTestSupport.jpeg(480, 320));
        // A file Uri in the pick result takes the capture screen on to the crop, just as a shot
        // does.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        PhotoData shared = cropLabelAndShare(camera, "picked");
        BufferedImage stored = image(shared.getPhotoUrl());
        // No delta here: a gallery image must come out exactly square.
        assertEquals(stored.getWidth(), stored.getHeight());

        // the reload after the share pages again at the end of the list
        ShadowToast.reset();
        AppTestSupport.scrollToEnd(list.getRefreshableView());
        await(() -> main.get().getString(R.string.toast_timeline_loaddata).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterARotationTheCameraShootsAgainWhenBackFromTheCrop() throws Exception {
        main.get().findViewById(R.id.take_photo).performClick();
        cameraRequest = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // recreate() tears the screen down and rebuilds it as a rotation would; controller.get()
        // then returns the new instance, which is the one used from here on.
        ActivityController<CommonTakePhotoActivity> controller =
                Robolectric.buildActivity(CommonTakePhotoActivity.class, cameraRequest).setup().recreate();
        final CommonTakePhotoActivity camera = startPreview(controller.get());
        camera.findViewById(R.id.take_photo).performClick();
        // A shot shows the CropPhotoFragment in fragment_container; the cancel button is looked up
        // inside that fragment's own view.
        await(() -> camera.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CropPhotoFragment);
        camera.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.cancel).performClick();
        // The crop button disappearing shows the screen has gone back to capture.
        await(() -> camera.findViewById(R.id.crop_photo) == null);

        // A second shot on the rebuilt screen must reach the crop again.
        camera.findViewById(R.id.take_photo).performClick();
        await(() -> camera.findViewById(R.id.crop_photo) != null);
    }

    /** Switched to the back camera, whose focus mode (the stand-in's) is auto: the focus loop runs. */
    private static Camera backCamera(CommonTakePhotoActivity screen) {
        // One tap on the switch button has to land on the back camera; the autofocus assert below
        // checks this.
        screen.findViewById(R.id.bf_camera).performClick();
        // The fragment's private field named camera is read by reflection because the test needs
        // that exact Camera object to inspect its shadow.
        Camera back = ReflectionHelpers.getField(
                screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "camera");
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
        return back;
    }

    @Test
    public void aCameraSwitchedAwayAfterItFocusedIsNotAskedToFocusAgain() throws Exception {
        CommonTakePhotoActivity screen = openCamera();
        Camera back = backCamera(screen);
        // Answers the pending focus request as successful, as a focused camera would.
        shadowOf(back).invokeAutoFocusCallback(true, back);
        // Switching away should release the back camera.
        screen.findViewById(R.id.bf_camera).performClick();
        // Running the main looper six seconds ahead lets any delayed refocus run before the
        // asserts, so a late request on the released camera would be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(back).isReleased());
        assertFalse(shadowOf(back).hasRequestedAutoFocus());
    }

    @Test
    public void theBackCameraFocusesAgainWhenBackFromTheCrop() throws Exception {
        final CommonTakePhotoActivity screen = openCamera();
        Camera back = backCamera(screen);
        // The shot is taken while the focus request is still unanswered.
        screen.findViewById(R.id.take_photo).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CropPhotoFragment);
        // the focus answers while the photo is taken, which stops the loop
        shadowOf(back).invokeAutoFocusCallback(true, back);
        screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.cancel).performClick();
        await(() -> screen.findViewById(R.id.crop_photo) == null);
        // After cancelling back to capture, the back camera must have a new focus request.
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
    }

    @Test
    public void withOnlyAFrontCameraTheFlashButtonSaysThereIsNoFlash() throws Exception {
        // The two entries from setUp are removed, so the only camera is a front one at index 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CommonTakePhotoActivity camera = openCamera();
        camera.findViewById(R.id.photo_flash).performClick();
        assertEquals(camera.getString(R.string.flash_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACameraTheScreenSaysSoAndOffersNoCapture() throws Exception {
        // With the camera list empty, opening the capture screen has no camera to use.
        ShadowCamera.clearCameraInfo();
        CommonTakePhotoActivity camera = openCamera();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.no_camera_tips), shadowOf(dialog).getMessage().toString());
        // The capture controls are made INVISIBLE, not GONE, so they still take up their space.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.bottom_container).getVisibility());
        camera.findViewById(R.id.photo_flash).performClick();
        assertEquals(camera.getString(R.string.flash_not_supported), ShadowToast.getTextOfLatestToast());
        // The switch button also reports an error instead of switching.
        camera.findViewById(R.id.bf_camera).performClick();
        assertEquals(camera.getString(R.string.check_back_camera_error), ShadowToast.getTextOfLatestToast());
    }
}
