/*
 * Runs a camera capture screen. Once the preview surface exists, it opens the front or back
 * camera, sizes the preview, the grid overlay and the bottom panel from the camera's preview size,
 * and starts preview. On the back camera it also starts a repeating autofocus loop. A capture
 * comes from the shutter button or a click on the preview and lands in onPictureTaken, which
 * rotates landscape pictures, shrinks tall ones and then adds a CropPhotoFragment on top; a
 * gallery pick takes a similar route through onActivityResult. The taking flag, the shared camera
 * field and mainHandler's queued focus retries tie these together: every camera release clears the
 * handler, and backToTop restarts preview and focus after cropping.
 */
package com.yy.vip.app.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AndroidCustomOSUtil;
import com.yy.vip.app.photo.common.CameraUtil;
import com.yy.vip.app.photo.common.ImageUtil;

/**
 * Acts as the preview surface callback, as the picture callback handed to takePicture, and as a
 * FragmentCallback.
 */
public class TakePhotoFragment extends Fragment implements SurfaceHolder.Callback,
        Camera.PictureCallback, FragmentCallback {

    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    private static final int RESULT_LOAD_IMAGE = 1;

    @InjectView(R.id.top_container)
    FrameLayout topContainer;

    @InjectView(R.id.preview_photo)
    SurfaceView previewPhoto;

    @InjectView(R.id.bottom_container)
    LinearLayout bottomContainer;

    @InjectView(R.id.custom_action_bar)
    FrameLayout customActionBar;

    @InjectView(R.id.photo_btn_container)
    FrameLayout photoBtnContainer;

    /**
     * Overlay toggled by linesBtn; surfaceCreated sizes it to match the preview.
     */
    @InjectView(R.id.grid_lines)
    View gridLines;

    @InjectView(R.id.cancel)
    ImageButton cancelBtn;
    @InjectView(R.id.lines)
    ImageButton linesBtn;
    @InjectView(R.id.photo_flash)
    ImageButton flashBtn;
    @InjectView(R.id.bf_camera)
    ImageButton changeCamera;
    @InjectView(R.id.take_photo)
    ImageButton takeBtn;
    @InjectView(R.id.select_photo)
    ImageButton selectPhotoBtn;

    private Camera camera;

    /**
     * Latest captured or picked bitmap, reassigned at each processing step before it goes to the
     * crop fragment.
     */
    private Bitmap sourcePicture;

    /**
     * Preview view width and computed height, set in surfaceCreated and later passed to the crop
     * fragment as its sizes.
     */
    private int previewWidth;
    private int previewHeight;

    //default is front camera
    private int cameraId = 1;
    /**
     * Kept across camera switches and passed to CameraManager each time a camera opens;
     * surfaceCreated forces it off for the front camera.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * taking is true from takePicture until backToTop; while it is set, takePhoto does nothing and
     * the focus loop stops rescheduling. addOneClickTake makes sure the preview click listener is
     * installed only once.
     */
    private boolean taking = false;
    private boolean addOneClickTake = false;

    /**
     * Holds the delayed autofocus retries; every camera release calls removeCallbacksAndMessages
     * on it, so no queued retry runs against a released camera.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Focus loop: each focus result schedules another autoFocus on the camera passed in, 5000 ms
     * later on success and 800 ms later on failure.
     */
    Camera.AutoFocusCallback afcb = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, final Camera camera) {
            // A capture in progress ends the loop; backToTop starts it again.
            if (taking) {
                return;
            }
            if (success) {
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        camera.autoFocus(afcb);
                    }
                }, 5000);
            } else {
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        camera.autoFocus(afcb);
                    }
                }, 800);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_take_photo, container, false);
        ButterKnife.inject(this, content);
        // The camera is opened only once this callback reports the surface as created.
        previewPhoto.getHolder().addCallback(this);
        // Before Honeycomb, a camera preview surface has to use push buffers.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            previewPhoto.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Both bars consume every touch, so touches on them do not reach the views beneath in the
        // frame, such as the preview, whose click takes a photo.
        bottomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        customActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFlashMode();
            }
        });

        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });

        // Toggles the grid overlay and switches the icon to match the new state.
        linesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridLines.getVisibility()==View.VISIBLE){
                    gridLines.setVisibility(View.GONE);
                    linesBtn.setImageResource(R.drawable.ic_grid_off_24dp);
                }else{
                    gridLines.setVisibility(View.VISIBLE);
                    linesBtn.setImageResource(R.drawable.ic_grid_on_24dp);
                }
            }
        });

        // Opens a gallery picker; its result returns to onActivityResult under RESULT_LOAD_IMAGE.
        selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        return content;
    }

    /**
     * Starts a capture only when none is running and a camera is open; the picture data arrives in
     * this class's onPictureTaken.
     */
    private void takePhoto() {
        if(!taking && camera != null){
            taking = true;
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {

                }
            }, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                }
            }, this);
        }

    }

    /**
     * Switches between ids 1 and 0. If the target camera is supported, the open camera is stopped
     * and released, pending focus retries are dropped, and surfaceCreated reopens the camera and
     * redoes the layout with the new id. Otherwise a toast names the missing camera and cameraId
     * goes back to its old value.
     */
    private void changeCamera() {
        int currentId = cameraId;
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
        }
        if (CameraUtil.isSupportedCamera(cameraId)) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                mainHandler.removeCallbacksAndMessages(null);
            }
            surfaceCreated(previewPhoto.getHolder());
            if (cameraId == 1) {
                changeCamera.setImageResource(R.drawable.ic_switch_camera_on_24dp);
            } else {
                changeCamera.setImageResource(R.drawable.ic_switch_camera_24dp);
            }
            // The flash icon is refreshed because surfaceCreated forces flash off when the front
            // camera opens.
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                flashBtn.setImageResource(R.drawable.ic_flash_on_24dp);
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashBtn.setImageResource(R.drawable.ic_flash_off_24dp);
            }
        } else {
            if (cameraId == 1) {
                Toast.makeText(getActivity(), getString(R.string.check_front_camera_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.check_back_camera_error), Toast.LENGTH_SHORT).show();
            }
            cameraId = currentId;
        }

    }

    /**
     * Only the back camera (id 0), when open, toggles flash.
     */
    private void changeFlashMode() {
        // Reads, changes and writes back the parameters; the toggle only flips between ON and OFF
        // and leaves any other mode as it is.
        if (cameraId == 0 && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashMode = Camera.Parameters.FLASH_MODE_ON;
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                flashBtn.setImageResource(R.drawable.ic_flash_on_24dp);
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashBtn.setImageResource(R.drawable.ic_flash_off_24dp);
            }
        } else {
            // On the front camera, or with no camera open, only a toast appears and the icon turns
            // grey; flashMode is not changed.
            Toast.makeText(getActivity(), getResources().getString(R.string.flash_not_supported), Toast.LENGTH_SHORT).show();
            flashBtn.setImageResource(R.drawable.ic_flash_off_grey600_24dp);
        }

    }

    /**
     * Opens the camera for cameraId, or the other id if that one is unsupported, then sizes the
     * views and starts preview; changeCamera also calls it. Any exception during opening or setup
     * is logged and reported in a dialog that hides the bottom panel.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (CameraUtil.hasCamera()) {
            try {
                //init default camera
                if (cameraId == 1 || cameraId == 0) {
                    if (CameraUtil.isSupportedCamera(cameraId)) {
                        camera = Camera.open(cameraId);
                    } else {
                        if (cameraId == 1) {
                            cameraId = 0;
                        } else {
                            cameraId = 1;
                        }
                        if (CameraUtil.isSupportedCamera(cameraId)) {
                            camera = Camera.open(cameraId);
                        } else {
                            showErrorMessageAndDisbaledButtons(R.string.tips, R.string.no_camera_tips);
                            return;
                        }

                    }
                } else if (CameraUtil.findFrontCamera()) {
                    cameraId = 1;
                    camera = Camera.open(cameraId);
                } else {
                    cameraId = 0;
                    camera = Camera.open(cameraId);
                }
                // The front camera always opens with flash off, so a flash setting made on the
                // back camera is dropped when switching to the front.
                if (cameraId == 1) {
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }
                CameraManager.initSupportParams(camera, cameraId, flashMode);
                // Preview height keeps the camera preview's aspect with its width and height
                // swapped: a 720 px wide view and a 1280x720 preview give 720 * 1280 / 720 = 1280.
                Camera.Parameters cameraParams = camera.getParameters();
                Camera.Size previewSize = cameraParams.getPreviewSize();
                int photoPreviewWidth = previewSize.width;
                int photoPreviewHeight = previewSize.height;
                previewWidth = previewPhoto.getWidth();
                previewHeight = previewWidth * photoPreviewWidth / photoPreviewHeight;
                ViewGroup.LayoutParams params = previewPhoto.getLayoutParams();
                params.height = previewHeight;
                previewPhoto.setLayoutParams(params);

                ViewGroup.LayoutParams linesParams = gridLines.getLayoutParams();
                linesParams.width = previewWidth;
                linesParams.height = previewHeight;
                gridLines.setLayoutParams(linesParams);

                // The bottom panel starts below the action bar plus a square of side previewWidth
                // and fills the rest of topContainer; the button container is that height minus
                // one action bar. With width 720, action bar 100 and container 1920, this gives
                // topMargin 820, panel 1100 and buttons 1000. These reads need the views to be
                // laid out already.
                int actionBarHeight = customActionBar.getHeight();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomContainer.getLayoutParams();
                lp.topMargin = previewWidth + actionBarHeight;
                lp.height = topContainer.getHeight() - lp.topMargin;
                bottomContainer.setLayoutParams(lp);
                params = photoBtnContainer.getLayoutParams();
                params.height = lp.height - actionBarHeight;
                photoBtnContainer.setLayoutParams(params);

                // Preview starts only after the views have been resized.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                //auto focus, only for the back camera when the focus mode of the parameters is Camera.Parameters.FOCUS_MODE_AUTO
                if (cameraId == 0 && cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camera.autoFocus(afcb);
                }
            } catch (Exception e) {
                Log.e("Take photo fragment", "init camera error", e);
                showErrorMessageAndDisbaledButtons(R.string.tips, R.string.init_camera_error);
            }
        } else {
            showErrorMessageAndDisbaledButtons(R.string.tips, R.string.no_camera_tips);
        }
        // Runs once per fragment instance, even across camera switches: after 600 ms, a click on
        // the preview also takes a photo. The local Handler is separate from mainHandler, so
        // camera releases do not cancel this.
        if(addOneClickTake==false){
            addOneClickTake = true;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhoto();
                        }
                    });
                }
            }, 600);
        }
    }

    /**
     * Shows a non-cancelable dialog with one dismiss button and hides the bottom panel while
     * keeping its space, so the capture controls cannot be reached.
     */
    private void showErrorMessageAndDisbaledButtons(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.confirm, null);
        builder.setCancelable(false).create().show();
        bottomContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera when the surface goes away, because another open needs it free;
        // surfaceCreated opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Picture callback from takePicture. A landscape picture is rotated 270 degrees for the front
     * camera and 90 for the back. On Flyme, preview is stopped first, and the front camera uses
     * 270 only when the first x.y.z token of the OS version starts with "3.", and 90 otherwise.
     * Front-camera pictures then go through ImageUtil.imageTransform, and tall results are scaled
     * down before cropping.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        sourcePicture = BitmapFactory.decodeByteArray(data, 0,
                data.length);
        if (sourcePicture.getWidth() > sourcePicture.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postScale(1F, 1F);
            if(AndroidCustomOSUtil.isFlyme()){
                camera.stopPreview();
                String flymeVersion = AndroidCustomOSUtil.getFlymeVersion();
                // Splits the version text on whitespace and keeps the first token of the form
                // digits.digits.digits; if none matches, version stays null and the rotation is 90
                // degrees.
                String[] datas = flymeVersion.split("\\s");
                String version = null;
                for(String str : datas){
                    if(str.matches("\\d+\\.\\d+\\.\\d+")){
                        version = str;
                        break;
                    }
                }
                if(cameraId==1&&version!=null&&version.startsWith("3.")){
                    matrix.postRotate(270);
                }else{
                    matrix.postRotate(90);
                }
            }else if (cameraId == 1) {
                matrix.postRotate(270);
            } else if (cameraId == 0) {
                matrix.postRotate(90);
            }
            matrix.postScale(1F, 1F);
            // createBitmap with the matrix and filtering on makes a rotated copy, so width and
            // height swap.
            sourcePicture = Bitmap.createBitmap(sourcePicture, 0, 0,
                    sourcePicture.getWidth(), sourcePicture.getHeight(), matrix, true);
        }
        if (cameraId == 1) {
            sourcePicture = ImageUtil.imageTransform(sourcePicture, true, false);
        }
        // Heights over 960 are scaled to 960 with the aspect kept: 1080x1920 becomes 540x960.
        if (sourcePicture.getHeight() > 960) {
            float afterWidth = 960 * sourcePicture.getWidth() / ((float) sourcePicture.getHeight());
            sourcePicture = ImageUtil.imageScale(sourcePicture, (int) afterWidth, 960);
        }
        // previewWidth is passed as both the crop width and the crop view width; the view height
        // is the computed preview height.
        gotoCropImageFragment(sourcePicture, previewWidth, previewWidth, previewHeight,
                customActionBar.getHeight(), photoBtnContainer.getHeight(), false);
    }

    @Override
    public void onDestroy() {
        ButterKnife.reset(this);
        super.onDestroy();
    }

    /**
     * Called when returning from cropping. The preview was stopped by takePicture, so it is
     * restarted, capture is re-enabled and the focus loop that taking stopped starts again.
     */
    @Override
    public void backToTop() {
        if(camera!=null){
            camera.startPreview();
        }
        taking = false;
        if (camera != null && cameraId == 0 && camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Pending retries are dropped first so that only one focus loop runs.
            mainHandler.removeCallbacksAndMessages(null);
            camera.autoFocus(afcb);
        }
    }

    /**
     * Hands the bitmap and layout sizes to a new CropPhotoFragment through its setters, then adds
     * it over fragment_container with a back-stack entry. Because it is added, this fragment stays
     * in place underneath, and back removes the crop view.
     */
    private void gotoCropImageFragment(Bitmap source, int cropWidth, int cropViewWidth, int cropViewHeight,
                                       int actionBarHeight, int photoBtnContainerHeight, boolean isImageFile) {
        CropPhotoFragment cropFragment = new CropPhotoFragment();
        cropFragment.setSoucreBitmap(source);
        cropFragment.setPreviewWidth(cropViewWidth);
        cropFragment.setPreviewHeight(cropViewHeight);
        cropFragment.setActionBarSize(actionBarHeight);
        cropFragment.setCropWidth(cropWidth);
        cropFragment.setPhotoBtnContainerHeight(photoBtnContainerHeight);
        cropFragment.setImageFile(isImageFile);
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, cropFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Handles the gallery pick. It loads the chosen image through Universal Image Loader behind a
     * progress dialog and shows an error dialog if loading fails. On success it caps the shorter
     * side at 960 px and opens the crop fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && Activity.RESULT_OK == resultCode && null != data) {
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.tips), getString(R.string.loading_photo_tips));
            dialog.show();
            Uri imageData = data.getData();
            ImageLoader.getInstance().loadImage(imageData.toString(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(TakePhotoFragment.this.getActivity());
                    builder.setTitle(R.string.tips).setMessage(
                            R.string.loading_photo_error);
                    builder.setCancelable(false).setNegativeButton(
                            R.string.confirm, null).create()
                            .show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int actionBarHeight = customActionBar.getHeight();
                    sourcePicture = loadedImage;
                    // Landscape images have their height capped and the rest have their width
                    // capped, so the shorter side ends at most 960 with the aspect kept: 4000x3000
                    // becomes 1280x960.
                    if (sourcePicture.getWidth() > sourcePicture.getHeight()) {
                        if (sourcePicture.getHeight() > 960) {
                            int width = (int) (960.0 * sourcePicture.getWidth() / sourcePicture.getHeight());
                            sourcePicture = ImageUtil.imageScale(sourcePicture, width, 960);
                        }
                    } else {
                        if (sourcePicture.getWidth() > 960) {
                            int height = (int) (960.0 * sourcePicture.getHeight() / sourcePicture.getWidth());
                            sourcePicture = ImageUtil.imageScale(sourcePicture, 960, height);
                        }
                    }

                    dialog.dismiss();
                    // Picked images use a crop view height of previewWidth plus two action bar
                    // heights instead of the preview height, and are flagged as image files.
                    gotoCropImageFragment(sourcePicture, previewWidth, previewWidth, previewWidth + 2*actionBarHeight,
                            actionBarHeight, photoBtnContainer.getHeight(), true);
                }
            });
        }
    }
}
