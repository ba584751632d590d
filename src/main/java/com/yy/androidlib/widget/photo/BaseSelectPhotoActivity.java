/*
 * Lets the user pick photos from the device's external image store and returns their paths to the
 * caller as a string list under SELECT_PHOTO. onCreate reads the mode, limit and button label from
 * the intent. It then builds the grid adapter, whose constructor creates the shared selection set
 * preViewPhotos. Next, loadAllImages fills catalogPhotos, and only after that does
 * initCatalogChoosePopup build the folder list, because CatalogAdapter copies the map's keys once
 * when it is constructed. Grid taps, the confirm button and onConfirm all read and write the same
 * selection set. Subclasses supply image drawing, the missing-storage reaction and the over-limit
 * reaction.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yy.androidlib.util.apache.FileUtils;
import com.yy.androidlib.util.sdk.DimensionUtil;
import com.yy.androidlib.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract public class BaseSelectPhotoActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds the thumbnail, name and count views of one row in the folder popup, so a recycled row
     * skips its findViewById lookups.
     */
    private static class CatalogViewHolder {
        ImageView firstPhotoInCatalog;

        TextView catalog;

        TextView photoNumber;
    }

    /** 选择照片返回值Key **/
    public static final String SELECT_PHOTO = "selectPhoto";

    /** 选择类型：多选 **/
    public static final int TYPE_MULTI = 0;

    /** 选择类型：单选 **/
    public static final int TYPE_SINGLE = 1;

    /** 最多选择图片数目 **/
    private static final int MAX_SELECT_NUMBER = 9;

    /** 选择图片类型 **/
    public static final String EXTRA_TYPE = "type";

    /** 多选模式支持的最大值 **/
    public static final String EXTRA_COUNT = "count";

    /** 确认按钮标识 **/
    public static final String EXTRA_CONFIRM = "confirmAction";

    /**
     * One scanned image: its MediaStore id, which is passed to displayImage, and its file path,
     * which is what gets selected and returned.
     */
    private class ImageInfo {
        String id;

        String path;
    }

    /** 选择图片页面 **/
    private GridView photoGridView;

    /** 选择图片适配器 **/
    private SelectMultiPhotoAdapter gridAdapter;

    /** 确认按钮 **/
    private Button confirmButton;

    /**
     * Label of the confirm button; updateSendButton also uses it as the prefix of the counted
     * label.
     */
    private String confirmAction;

    /** 预览选中的图片 **/
    private Set<CharSequence> preViewPhotos;

    /** 弹出目录选择时显示的背景 **/
    private View backgroundView;

    /** 相册按钮所在工具栏，用于计算弹出窗口位置 **/
    private View toolView;

    /**
     * 扫描到的所有图片 目录-图片
     * 
     * <pre>
     * 注意：all_photos 目录包括所有图片
     * </pre>
     */
    private Map<String, ArrayList<ImageInfo>> catalogPhotos;

    /** 选择目录的弹出窗口 **/
    private PopupWindow catalogChoose;

    /** 相册选择按钮 **/
    private LinearLayout catalogSelectButton;

    /** 当前相册提示 **/
    private TextView catalogTextView;

    /**
     * Either TYPE_MULTI or TYPE_SINGLE, read from EXTRA_TYPE and defaulting to multi-select.
     */
    private int type;

    /**
     * Selection limit from EXTRA_COUNT, defaulting to and capped at MAX_SELECT_NUMBER; with zero
     * or less, every checkbox tap is refused, because size 0 >= count already holds.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MULTI);
        confirmAction = getIntent().getStringExtra(EXTRA_CONFIRM);
        count = getIntent().getIntExtra(EXTRA_COUNT, MAX_SELECT_NUMBER);
        backgroundView = findViewById(R.id.bg_select_photo);
        photoGridView = (GridView) findViewById(R.id.gv_select_photo);
        toolView = findViewById(R.id.rl_tool);
        confirmButton = (Button) findViewById(R.id.btn_select_photo_confirm);

        // In single mode the first photo tap confirms at once, so the button is not needed.
        if (isSingleType()) { // 选择单张照片类型则隐藏底部按钮
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setOnClickListener(this);
            confirmButton.setText(confirmAction);
        }
        catalogTextView = (TextView) findViewById(R.id.tv_catalog);
        catalogSelectButton = (LinearLayout) findViewById(R.id.ll_catalog);
        // Only an upper cap is applied, e.g. a requested 20 becomes 9 while 5 stays 5.
        if (count > MAX_SELECT_NUMBER) {
            count = MAX_SELECT_NUMBER;
        }
        catalogSelectButton.setOnClickListener(this);

        catalogPhotos = new HashMap<String, ArrayList<ImageInfo>>();
        // Must be created before onClick or any grid tap can run, because its constructor
        // allocates preViewPhotos.
        gridAdapter = new SelectMultiPhotoAdapter(this);
        photoGridView.setAdapter(gridAdapter);
        // Pauses image loading during flings but not during slow touch scrolls.
        photoGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        // The grid starts on the full list, since loadAllImages returns every existing image, not
        // one folder.
        gridAdapter.setData(loadAllImages());
        // Must follow loadAllImages so the popup's adapter sees the filled catalogPhotos keys.
        initCatalogChoosePopup();
    }

    /**
     * 扫描手机中的所有图片
     * 
     * @return 返回所有图片
     */
    private List<ImageInfo> loadAllImages() {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        // The null projection fetches every column, and sorting by descending _id puts the newest
        // entries first, so each folder list and its first thumbnail also start with the newest
        // image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 图片路径
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));// 图片ID
                File file = new File(path);
                // Rows whose file no longer exists on disk are skipped, so counts reflect only
                // files that are really present.
                if (file.exists()) {
                    ImageInfo info = new ImageInfo();
                    info.id = id;
                    info.path = path;

                    // Folders are keyed by their last path segment only, so images from, say,
                    // /a/Camera and /b/Camera end up in the same "Camera" list.
                    String parentCatalog = getParentCatalog(path);
                    if (catalogPhotos.containsKey(parentCatalog)) {
                        ArrayList<ImageInfo> temp = catalogPhotos.get(parentCatalog);
                        temp.add(info);
                    } else {
                        ArrayList<ImageInfo> temp = new ArrayList<ImageInfo>();
                        temp.add(info);
                        catalogPhotos.put(parentCatalog, temp);
                    }
                    // The same ImageInfo object goes into both its folder list and the overall
                    // list.
                    images.add(info);
                }
            }
            cursor.close();
            // The all-photos entry is added last under a localized key, after every folder entry
            // is in place.
            catalogPhotos.put(getString(R.string.all_photos), images);
        } else {
            // 没有扫描到图片，禁用目录选择模式
            catalogSelectButton.setEnabled(false);
        }
        return images;
    }

    /**
     * 获取父目录 eg./sdcard/DCIM/100MEDIA/xxx.png -> 100MEDIA
     * 
     * @param filePath 文件绝对路径字符串
     * @return 返回父目录名称
     */
    private String getParentCatalog(String filePath) {
        String dir = FileUtils.getDirOfFilePath(filePath);
        return FileUtils.getFileName(dir);
    }

    /**
     * Copies every selected path into the result intent and closes the screen; it does not check
     * storage itself, as onClick does that before calling it.
     */
    private void onConfirm() {
        Intent data = new Intent();
        ArrayList<String> results = new ArrayList<String>();
        for (CharSequence imagePath : preViewPhotos) {
            results.add(imagePath.toString());
        }

        data.putStringArrayListExtra(SELECT_PHOTO, results);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_photo_confirm) {
            // The confirm button does nothing until at least one photo is selected.
            if (preViewPhotos != null && !preViewPhotos.isEmpty()) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    onConfirm();
                } else {
                    onSdCardUnFound();
                }
            }
        }

        if (v.getId() == R.id.ll_catalog) {
            // The dimmed background is shown with the popup, and the popup's dismiss listener
            // hides it again.
            if (!catalogChoose.isShowing()) {
                showCatalogChoosePopup();
                backgroundView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initCatalogChoosePopup() {
        ListView catalogList = (ListView) LayoutInflater.from(this).inflate(R.layout.layout_photo_list, null);
        // Padding is given in raw pixels, not dp.
        catalogList.setPadding(20, 10, 20, 0);

        final CatalogAdapter catalogAdapter = new CatalogAdapter();
        catalogList.setAdapter(catalogAdapter);
        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching folders only swaps the grid data, so selections made in other folders
                // are kept in preViewPhotos.
                String catalog = catalogAdapter.getItem(position);
                gridAdapter.setData(catalogPhotos.get(catalog));
                catalogTextView.setText(catalog);
                if (catalogChoose != null) {
                    catalogChoose.dismiss();
                }
            }
        });

        // The popup is built only once, so this method only wraps the list the first time.
        if (catalogChoose == null) {
            catalogChoose = new PopupWindow(catalogList);
            // A background, together with outside-touchable and focusable, lets touches outside
            // the popup or the back key dismiss it, and every such path runs the dismiss listener.
            catalogChoose.setBackgroundDrawable(new BitmapDrawable());
            catalogChoose.setOutsideTouchable(true);
            catalogChoose.setFocusable(true);
            catalogChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundView.setVisibility(View.GONE);
                }
            });
        }
    }

    /** 是否单选类型 **/
    private boolean isSingleType() {
        return type == TYPE_SINGLE;
    }

    private void showCatalogChoosePopup() {
        if (catalogChoose != null && !catalogChoose.isShowing()) {
            // Sized 200 px shorter than the grid and drawn so its bottom edge meets the toolbar's
            // top: with a 1000 px grid and the toolbar at y=1700, the popup is 800 px tall and
            // placed at y=900.
            catalogChoose.setHeight(photoGridView.getHeight() - 200);
            catalogChoose.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            int[] location = new int[2];
            toolView.getLocationOnScreen(location);
            catalogChoose.showAtLocation(toolView, Gravity.NO_GRAVITY, location[0], location[1]
                    - catalogChoose.getHeight());
        }
    }

    /**
     * Called after every checkbox change with the current selection size; with label "Send" and
     * number 3, the button reads "Send(3)" and is enabled, while at 0 it shows the plain label and
     * is disabled.
     */
    public void updateSendButton(int number) {
        if (number > 0) {
            confirmButton.setBackgroundResource(R.drawable.send_photos_able);
            confirmButton.setText(String.format("%s(%d)", confirmAction, number));
            confirmButton.setTextColor(getResources().getColor(R.color.white));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.send_photos_unable);
            confirmButton.setText(confirmAction);
            confirmButton.setTextColor(getResources().getColor(R.color.text_grey));
            confirmButton.setEnabled(false);
        }

    }

    /**
     * 预览图片，GIF 图片不预览
     * 
     * @param images 当前相册所有图片路径
     * @param curImagePosition 点击的图片位置
     */
    protected void onPhotoClick(List<CharSequence> images, int curImagePosition) {
        // 本地GIF需要特殊处理，不在预览中显示
        if (images == null || images.size() == 0 || images.get(curImagePosition).toString().endsWith(".gif")) {
            // The ".gif" check is case-sensitive, so a name ending in ".GIF" still opens the
            // viewer.
            return;
        }
        ArrayList<String> urlList = new ArrayList<String>();
        for (CharSequence c : images) {
            urlList.add(c.toString());
        }
        // MultiPhotoViewerActivity receives the whole folder as "images" and the tapped index as
        // "item", so it can page through neighbours.
        Intent intent = new Intent(this, MultiPhotoViewerActivity.class);
        intent.putExtra("images", urlList);
        intent.putExtra("item", curImagePosition);
        startActivity(intent);
    }

    /**
     * Holds one grid cell's photo, selection overlay and checkbox.
     */
    public static class GridViewHolder {
        ImageView photo;

        View background;

        CheckBox select;
    }

    /**
     * Shows the current folder's images as square cells; in multi mode it adds or removes paths in
     * the shared preViewPhotos set as checkboxes change.
     */
    private class SelectMultiPhotoAdapter extends BaseAdapter {

        private Context mContext;

        private List<ImageInfo> images; // 当前相册的所有图片

        private final int IMAGE_WIDTH;

        public SelectMultiPhotoAdapter(Context context) {
            this.mContext = context;
            /* 3列，去掉间距 */
            IMAGE_WIDTH = DimensionUtil.getScreenWidth(context) / 3 - 10;
            preViewPhotos = new HashSet<CharSequence>();
        }

        /**
         * Swapping the list keeps the selection set, and notifyDataSetChanged rebinds every
         * visible cell.
         */
        public void setData(List<ImageInfo> data) {
            images = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public ImageInfo getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_photo, null);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                viewHolder.background = (View) convertView.findViewById(R.id.bg_photo);
                viewHolder.select = (CheckBox) convertView.findViewById(R.id.cb_photo);

                /* 照片设置等宽高 */
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();
                // The photo and its overlay get the same square size, so the overlay covers the
                // whole thumbnail.
                params.width = IMAGE_WIDTH;
                params.height = IMAGE_WIDTH;
                viewHolder.photo.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) viewHolder.background.getLayoutParams();
                params.width = IMAGE_WIDTH;
                params.height = IMAGE_WIDTH;
                viewHolder.background.setLayoutParams(params);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            final GridViewHolder holder = viewHolder;
            // Listeners are set again on every bind because they capture position, and a recycled
            // cell would otherwise act on its old position.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSingleType()) {
                        // Single mode returns the tapped photo immediately, so the set holds just
                        // this one path.
                        preViewPhotos.add(getItem(position).path);
                        onConfirm();
                    } else {
                        // 预览中，不显示GIF调用预览
                        ArrayList<CharSequence> preView = new ArrayList<CharSequence>();
                        for (ImageInfo info : images)
                            preView.add(info.path);
                        onPhotoClick(preView, position);
                    }
                }
            });

            if (isSingleType()) {
                viewHolder.select.setVisibility(View.GONE);
            } else {
                viewHolder.select.setVisibility(View.VISIBLE);

                holder.select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The CheckBox has already toggled before this click callback, so
                        // isChecked is the new state the user asked for.
                        boolean isChecked = holder.select.isChecked();

                        if (isChecked) {
                            // If the limit is already reached the toggle is undone, e.g. with
                            // count 9 and 9 selected, a tenth tap is unchecked and
                            // onPhotosSelectedOutOfCount(9) is called.
                            if (preViewPhotos.size() >= count) {
                                holder.select.setChecked(false);
                                onPhotosSelectedOutOfCount(count);
                            } else {
                                preViewPhotos.add(getItem(position).path);
                                holder.background.setVisibility(View.VISIBLE);
                            }
                        } else {
                            preViewPhotos.remove(getItem(position).path);
                            holder.background.setVisibility(View.GONE);
                        }
                        updateSendButton(preViewPhotos.size());
                    }
                });

                // The checked state and the selection overlay come back from preViewPhotos on each
                // bind, so a recycled view shows its new position's state.
                if (preViewPhotos.contains(getItem(position).path)) {
                    viewHolder.select.setChecked(true);
                    viewHolder.background.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.select.setChecked(false);
                    viewHolder.background.setVisibility(View.GONE);
                }
            }

            // Drawing is left to the subclass, which gets the MediaStore id rather than the path.
            displayImage(images.get(position).id, viewHolder.photo);
            return convertView;
        }
    }

    /**
     * Lists the folder names from catalogPhotos, including the all-photos entry, in the map's
     * HashMap iteration order rather than sorted.
     */
    private class CatalogAdapter extends BaseAdapter {

        private List<String> catalogs;

        public CatalogAdapter() {
            catalogs = new ArrayList<String>();
            // The keys are copied once, so images added to the map later would not appear here.
            catalogs.addAll(catalogPhotos.keySet());
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public String getItem(int position) {
            return catalogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new CatalogViewHolder();
                convertView = LayoutInflater.from(BaseSelectPhotoActivity.this).inflate(R.layout.item_photo_catalog,
                        null);
                viewHolder.firstPhotoInCatalog = (ImageView) convertView.findViewById(R.id.iv_photo);
                viewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
                viewHolder.photoNumber = (TextView) convertView.findViewById(R.id.tv_number);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CatalogViewHolder) convertView.getTag();
            }

            viewHolder.photoNumber.setText(getString(R.string.catalog_photo_number, catalogPhotos.get(getItem(position))
                    .size()));
            List<ImageInfo> list = catalogPhotos.get(getItem(position));
            if (list != null && list.size() > 0) {
                // The first entry is the newest image of that folder, because the scan was sorted
                // by descending id.
                displayImage(list.get(0).id, viewHolder.firstPhotoInCatalog);
            }
            viewHolder.catalog.setText(getItem(position));
            return convertView;
        }

    }

    /** 显示相关图片 **/
    abstract protected void displayImage(String imageId, ImageView imageview);

    /**
     * Called by onClick when the confirm button is pressed with a selection but external storage
     * is not mounted; the selection is then not returned.
     */
    abstract protected void onSdCardUnFound();

    /**
     * Called with the effective limit, already capped at MAX_SELECT_NUMBER, when a checkbox would
     * push the selection past it.
     */
    abstract protected void onPhotosSelectedOutOfCount(int count);
}
