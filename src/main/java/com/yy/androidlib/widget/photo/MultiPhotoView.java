/*
 * Pages horizontally through a list of image URLs, one zoomable image per page, and shows a
 * "current of total" counter. setImages stores the list and attaches a new MultiPhotoAdapter. Each
 * page then rewrites its URL with the optional UrlFormatter, turns bare paths into file URIs
 * through fixScheme, and loads the image through the Universal Image Loader singleton while a
 * progress bar is shown. setCurrentItem, getCurrentPhotoUrl, removeCurrentPhoto and updateCount
 * all read the stored list, so setImages must succeed before any of them is called. Callers can
 * listen for page taps, load failures and the list becoming empty.
 */
package com.yy.androidlib.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yy.androidlib.util.apache.StringUtils;
import com.yy.androidlib.util.logging.Logger;
import com.yy.androidlib.widget.R;
import com.yy.androidlib.widget.SwipeControllableViewPager;

import java.util.List;

/**
 * 图片浏览View，支持图片的横向多页浏览
 * 
 */
public class MultiPhotoView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private SwipeControllableViewPager viewPager;

    private TextView tvCount;

    /**
     * Optional; when set, each URL is passed through it before loading.
     */
    private UrlFormatter urlFormatter;

    private OnPhotoLoadingFailedListener onPhotoLoadingFailedListener;

    private OnPhotoListEmptyListener onPhotoListEmptyListener;

    private OnPhotoClickListener onPhotoClickListener;

    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true) // Add cache in memory
            .bitmapConfig(Bitmap.Config.RGB_565) // decrease memory consume
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheOnDisk(false) // don't cache on disk
            .build();

    /**
     * The caller's own list object, not a copy, so removeCurrentPhoto also shrinks the caller's
     * list.
     */
    private List<String> list;

    public MultiPhotoView(Context context) {
        super(context);
        initView();
    }

    public MultiPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_multi_photo, this, true);
        viewPager = (SwipeControllableViewPager) root.findViewById(R.id.vp_multi_photo);
        viewPager.setOnPageChangeListener(this);
        tvCount = (TextView) root.findViewById(R.id.tv_multi_photo_count);
    }

    public void setUrlFormatter(UrlFormatter urlFormatter) {
        this.urlFormatter = urlFormatter;
    }

    public void setImages(List<String> urls) {
        // An empty or null list is rejected with a log and nothing changes, so any earlier list
        // and adapter stay in place.
        if (urls == null || urls.size() <= 0) {
            Logger.error(this, "Urls can not be empty.");
            return;
        }
        this.list = urls;
        viewPager.setAdapter(new MultiPhotoAdapter());
        updateCount();
    }

    public void setCurrentItem(int item) {
        // Indexes past the end are rejected; otherwise the counter is refreshed right away rather
        // than waiting for a page-selected callback.
        if (list == null || item >= list.size()) {
            Logger.error(this, "Set current item fail.");
            return;
        }
        viewPager.setCurrentItem(item);
        updateCount();
    }

    /**
     * get current item photo
     * 
     * @return photo url if exists otherwise return null
     */
    public String getCurrentPhotoUrl() {
        // Returns null when the pager's index no longer falls inside the list.
        if (viewPager.getCurrentItem() >= list.size()) {
            return null;
        } else {
            return list.get(viewPager.getCurrentItem());
        }
    }

    public void setOnPhotoLoadingFailedListener(OnPhotoLoadingFailedListener onPhotoLoadingFailedListener) {
        this.onPhotoLoadingFailedListener = onPhotoLoadingFailedListener;
    }

    public void setOnPhotoListEmptyListener(OnPhotoListEmptyListener onPhotoListEmptyListener) {
        this.onPhotoListEmptyListener = onPhotoListEmptyListener;
    }

    /**
     * remove current photo by position.
     * throw exception if view pager is not ready
     */
    public void removeCurrentPhoto() {
        // Removes the entry at the pager's current index from the shared list.
        list.remove(viewPager.getCurrentItem());
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the pages
        // after the removed index show their shifted URLs.
        viewPager.getAdapter().notifyDataSetChanged();
        if (list.size() == 0) {
            if (onPhotoListEmptyListener != null) {
                onPhotoListEmptyListener.onPhotoListEmpty();
            }
        }
        // When the list is now empty the counter shows the current index plus one over 0.
        updateCount();
    }

    class MultiPhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh inflation with its own tap listener and progress bar;
            // destroyItem removes it again.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_multi_photo_view, null);
            final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.ivt_item_multi_photo);
            zoomImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    if (onPhotoClickListener != null) {
                        onPhotoClickListener.onClick();
                    }
                }
            });

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_item_multi_photo_loading);

            String url = list.get(position);
            if (urlFormatter != null) {
                url = urlFormatter.format(url);
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is initialized with the default configuration if the host app has not
            // already done so, so the view also works without app-level setup.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            }
            // The progress bar is hidden on failure or success but left as it is on cancel.
            imageLoader.displayImage(fixScheme(url), zoomImageView, DISPLAY_IMAGE_OPTIONS, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    if (onPhotoLoadingFailedListener != null) {
                        onPhotoLoadingFailedListener.onPhotoLoadingFailed();
                    }
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
            container.addView(view,
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged drop and recreate all
            // pages instead of reusing stale ones.
            return POSITION_NONE;
        }
    }

    private void updateCount() {
        // The zero-based index becomes one-based, e.g. page index 2 of 5 passes 3 and 5 to the
        // format string.
        tvCount.setText(getContext().getString(R.string.multi_photo_count, viewPager.getCurrentItem() + 1, list.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateCount();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public interface UrlFormatter {
        String format(String url);
    }

    public interface OnPhotoLoadingFailedListener {
        void onPhotoLoadingFailed();
    }

    public interface OnPhotoListEmptyListener {
        void onPhotoListEmpty();
    }

    public interface OnPhotoClickListener {
        void onClick();
    }

    private static String fixScheme(String url) {
        if (StringUtils.isNotEmpty(url) && ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
            url = ImageDownloader.Scheme.FILE.wrap(url);
        }
        return url;
    }
}
