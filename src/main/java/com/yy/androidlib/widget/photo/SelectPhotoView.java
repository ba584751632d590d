/*
 * A photo picker. At construction it loads all local images grouped by catalog name and shows the
 * all_photos group in a grid. A styled attribute chooses between the single-select and
 * multi-select adapter. A popup list of catalogs swaps the grid's data. The view owns the list of
 * selected paths: the multi adapter updates it through addSelectPhoto and removeSelectPhoto, and
 * the send and preview buttons hand it to the function listener. A background thread pre-builds
 * thumbnails for the catalog named on the catalog button.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.androidlib.util.apache.MapWithIndex;
import com.yy.androidlib.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View for select local photo or multi local photo
 */
public class SelectPhotoView extends LinearLayout implements View.OnClickListener {

  private Context context;
  private GridView gvPhotos;
  private TextView catalogView;
  private SelectPhotoAdapter adapter;
  private PopupWindow catalogChoose;
  private OnFunctionClickListener functionClickListener;
  private OnSelectPhotoListener selectPhotoListener;
  /**
   * Selected local paths in the order they were picked, with no duplicates; the same live list
   * object is passed to every send and preview callback.
   */
  private List<String> selectedPhotos = new ArrayList<String>();
  private RelativeLayout toolView;
  private View backgroundView;
  /**
   * Catalog name mapped to that catalog's local image paths, as returned by
   * ImageUtil.loadAllImages.
   */
  MapWithIndex<String, ArrayList<String>> images;

  public SelectPhotoView(Context context) {
    super(context);
    initView(context, null);
  }

  public SelectPhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(final Context context, AttributeSet attrs) {
    this.context = context;
    View root = LayoutInflater.from(context).inflate(R.layout.view_select_photo, this, true);
    catalogView = (TextView) root.findViewById(R.id.btn_catalog);
    Button btnPreView = (Button) root.findViewById(R.id.btn_preview);
    Button btnSend = (Button) root.findViewById(R.id.btn_send);
    gvPhotos = (GridView) root.findViewById(R.id.gv_photo);
    backgroundView = root.findViewById(R.id.bg_view);
    toolView = (RelativeLayout) root.findViewById(R.id.rl_bar);
    images = ImageUtil.loadAllImages(context);
    // With no images, catalog choice, preview and send are turned off, though an adapter is still
    // built below.
    if (images == null || images.size() == 0) {
      catalogView.setEnabled(false);
      btnPreView.setVisibility(View.GONE);
      btnSend.setVisibility(View.GONE);
    }
    else {
      // Calls createThumbFromLocal for each image in the catalog named by the button text, off the
      // UI thread; if the text names no catalog, get returns null and the loop is skipped.
      new Thread(new Runnable() {
        @Override public void run() {
          List<String> allImages = images.get(catalogView.getText().toString());
          if (allImages != null) {
            for (String pic : allImages) {
              ImageUtil.createThumbFromLocal(context, pic);
            }
          }
        }
      }).start();
    }
    catalogView.setOnClickListener(this);
    btnPreView.setOnClickListener(this);
    btnSend.setOnClickListener(this);
    // The one-argument constructor passes null attrs, which yields the defaults: single select and
    // the default_portrait loading image.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectPhoto);
    boolean selectMulti = array.getBoolean(R.styleable.SelectPhoto_SelectMultiPhoto, false);
    int loadingImage = array.getResourceId(R.styleable.SelectPhoto_LoadingImage, R.drawable.default_portrait);
    if (selectMulti) {
      // Falls back to 9, the same cap the adapter starts with; the cap is only read on checkbox
      // clicks, so setting it after setData is enough.
      int maxSelectNumber = array.getInteger(R.styleable.SelectPhoto_SelectMaxNumber, 9);
      adapter = new SelectMultiPhotoAdapter(context, this);
      gvPhotos.setAdapter(adapter);
      adapter.setData(images.get(context.getString(R.string.all_photos)));
      ((SelectMultiPhotoAdapter) adapter).setSelectRestriction(maxSelectNumber);
    }
    else {
      adapter = new SelectSinglePhotoAdapter(context);
      gvPhotos.setAdapter(adapter);
      adapter.setData(images.get(context.getString(R.string.all_photos)));
    }
    adapter.setLoadingImageResId(loadingImage);
    array.recycle();
    // Must run after images is loaded, because CatalogAdapter copies the catalog names in its
    // constructor.
    initCatalogPopup();
  }

  /**
   * Buttons are told apart by id; send and preview pass the selection list even when it is empty.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.btn_send) {
      if (functionClickListener != null) {
        functionClickListener.onSendClick(selectedPhotos);
      }
    }
    else if (v.getId() == R.id.btn_preview) {
      if (functionClickListener != null) {
        functionClickListener.onPreViewClick(selectedPhotos);
      }
    }
    else if (v.getId() == R.id.btn_catalog) {
      // The dim background is shown together with the popup, and the popup's dismiss listener
      // hides it again.
      if (!catalogChoose.isShowing()) {
        showCatalogChoosePopup();
        backgroundView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Each call builds a new list and adapter, but the PopupWindow is created only on the first call
   * and keeps that call's list.
   */
  public void initCatalogPopup() {
    ListView catalogList = (ListView) LayoutInflater.from(context)
        .inflate(R.layout.layout_select_photo_list, null);
    // Padding values are raw pixels.
    catalogList.setPadding(20, 10, 20, 0);
    final CatalogAdapter catalogAdapter = new CatalogAdapter();
    catalogList.setAdapter(catalogAdapter);
    // Picking a catalog replaces the grid data and the button text, then closes the popup.
    catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String catalog = catalogAdapter.getItem(position);
        adapter.setData(images.get(catalog));
        catalogView.setText(catalog);
        if (catalogChoose != null) {
          catalogChoose.dismiss();
        }
      }
    });
    if (catalogChoose == null) {
      catalogChoose = new PopupWindow(catalogList);
      // A non-null background together with outside-touchable and focusable lets a touch outside
      // the popup or the back key dismiss it.
      catalogChoose.setBackgroundDrawable(new BitmapDrawable());
      catalogChoose.setOutsideTouchable(true);
      catalogChoose.setFocusable(true);
      catalogChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override public void onDismiss() {
          backgroundView.setVisibility(View.GONE);
        }
      });
    }
  }

  private void showCatalogChoosePopup() {
    if (catalogChoose != null && !catalogChoose.isShowing()) {
      // Height is the grid height minus 200 px, for example 1000 px for a 1200 px grid, so the
      // grid must already be laid out.
      catalogChoose.setHeight(gvPhotos.getHeight() - 200);
      catalogChoose.setWidth(LayoutParams.MATCH_PARENT);
      int[] location = new int[2];
      toolView.getLocationOnScreen(location);
      // Places the popup's bottom edge on the top of the tool bar: with the bar at screen y 1500
      // and a 1000 px popup, the popup starts at y 500.
      catalogChoose.showAtLocation(toolView, Gravity.NO_GRAVITY, location[0],
          location[1] - catalogChoose.getHeight());
    }
  }

  /**
   * add selected photo local url
   */
  public void addSelectPhoto(String localUrl) {
    // Adding a path that is already selected is ignored, so getSelectedCount never counts a photo
    // twice.
    if (!selectedPhotos.contains(localUrl)) {
      selectedPhotos.add(localUrl);
    }
  }

  /**
   * remove selected photo local url
   */
  public void removeSelectPhoto(String localUrl) {
    // Removing a path that is not selected does nothing.
    if (selectedPhotos.contains(localUrl)) {
      selectedPhotos.remove(localUrl);
    }
  }

  /**
   * return whether the photo of url has been selected
   */
  public boolean isSelected(String localUrl) {
    if (selectedPhotos.contains(localUrl)) {
      return true;
    }
    return false;
  }

  public int getSelectedCount() {
    return selectedPhotos.size();
  }

  public void setOnSelectPhotoListener(OnSelectPhotoListener l) {
    this.selectPhotoListener = l;
  }

  public void setOnFunctionClickListener(OnFunctionClickListener l) {
    this.functionClickListener = l;
  }

  /**
   * A registered listener handles the limit alone; otherwise a toast with the cap is shown, and
   * only for the multi-select adapter.
   */
  public void exceedSelectRestriction() {
    if (selectPhotoListener != null) {
      selectPhotoListener.exceedSelectRestriction();
    }
    else {
      if (adapter instanceof SelectMultiPhotoAdapter) {
        int restriction = ((SelectMultiPhotoAdapter) adapter).getSelectRestriction();
        Toast.makeText(context, context.getString(R.string.str_max_select_number, restriction),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * the adapter managing the catalog names
   */
  public class CatalogAdapter extends BaseAdapter {

    /**
     * Snapshot of the catalog names in images.keySet() order, taken when the adapter is built.
     */
    private List<String> catalogs;

    public CatalogAdapter() {
      catalogs = new ArrayList<String>();
      catalogs.clear();
      catalogs.addAll(images.keySet());
    }

    @Override public int getCount() {
      return catalogs.size();
    }

    @Override public String getItem(int position) {
      return catalogs.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView when given. Each bind shows the thumbnail of the catalog's first image
     * and the catalog's image count, so get(0) needs every catalog list to hold at least one path.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(
            R.layout.layout_photo_catalog_item, null);
      }
      ImageView photoFirstView = (ImageView) convertView.findViewById(R.id.iv_photo);
      TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
      TextView photoNumber = (TextView) convertView.findViewById(R.id.tv_number);
      photoFirstView.setImageBitmap(ImageUtil.createThumbFromLocal(context, images
          .get(getItem(position)).get(0)));
      catalog.setText(getItem(position));
      photoNumber.setText(String.valueOf(images.get(getItem(position)).size()));
      return convertView;
    }
  }

  public interface OnSelectPhotoListener {
    public void exceedSelectRestriction();
  }

  public interface OnFunctionClickListener {
    public void onSendClick(List<String> photos);

    public void onPreViewClick(List<String> photos);
  }

}
