/*
 * Shows a grid of one user's photos, fetched from a service path passed in by the caller, with the
 * action bar title also taken from the intent. A progress dialog covers the single GET request and
 * is dismissed whether or not a request is made. Each grid cell loads its image asynchronously and
 * opens the comment screen for its photo. When that screen returns RESULT_FIRST_USER with a
 * position, the photo at that position is removed from the grid.
 */
package com.yy.vip.app.photo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yy.androidlib.util.http.AsyncHttp;
import com.yy.androidlib.util.sdk.BaseAdapter;
import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppConstants;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.common.JsonUtil;
import com.yy.vip.app.photo.commons.bean.PhotoData;

import java.util.Arrays;

public class MyPhotoActivity extends CustomeTitleActionBarActivity {
 
	private GridView gridView;
	private PhotoListAdapter photoListAdapter;
	private View emptyInclude;
	private ImageView emptyIcon;
	private TextView textView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_myphoto);

		this.gridView = (GridView)this.findViewById(R.id.grid_photos);
		
		this.emptyInclude = (View)this.findViewById(R.id.empty_include);
		this.emptyIcon = (ImageView)this.emptyInclude.findViewById(R.id.empty_icon);
		this.textView =  (TextView)this.emptyInclude.findViewById(R.id.empty_desc);
		
		this.photoListAdapter = new PhotoListAdapter(this);
		this.gridView.setAdapter(this.photoListAdapter);
		
		//获取地址相关参数
		Long uid = this.getIntent().getExtras().getLong("uid");
		final String title = this.getIntent().getExtras().getString("title");
		final String url = this.getIntent().getExtras().getString("photosurl");
		
		this.getSupportActionBar().setTitle(title);
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process_tips));
		
		// getLong returns a primitive that is boxed here, so uid is never null; it is 0 when the
		// extra is absent, and in that case no request is sent and the dialog closes at once.
		if (uid != null && uid > 0){
			// The request URL is the fixed base, then the caller's path, then the uid with no
			// separator, so the path must end exactly where the uid should begin.
			AsyncHttp.get("http://m.photoapp.example/service/photo/"+ url + uid, new AsyncHttp.Callback() {
				
				@Override
				public void onResult(String url, boolean success, int mStatusCode, String result) {
					
					// On a failed or non-200 response the grid and empty view are left untouched
					// and only the dialog is closed.
					if (success && mStatusCode == 200) {
						final JsonNode jsonNode = JsonUtil.nativeJsonObjectFromString(result);
						
						JsonNode photoNode = jsonNode.get("data");
						
						PhotoData[] data = JsonUtil.jsonNode2Object(photoNode,	PhotoData[].class);
						
						if (data!=null && data.length>0){
		   					MyPhotoActivity.this.emptyInclude.setVisibility(View.GONE);
		   					MyPhotoActivity.this.gridView.setVisibility(View.VISIBLE);

			        		MyPhotoActivity.this.photoListAdapter.setItems(Arrays.asList(data));
						}else{
							//没有找到照片
							MyPhotoActivity.this.emptyInclude.setVisibility(View.VISIBLE);
		   					MyPhotoActivity.this.gridView.setVisibility(View.GONE);
							
							// The empty-state art and text depend on whether the title equals a
							// fixed literal, so any other title string gets the second variant.
							if (title.equals("自拍")){
								MyPhotoActivity.this.emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.illustration_selfie_empty));
								MyPhotoActivity.this.textView.setText(getResources().getString(R.string.empty_tip_myphoto_page));
							}else{
								MyPhotoActivity.this.emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.illustration_like_empty));
								MyPhotoActivity.this.textView.setText(getResources().getString(R.string.empty_tip_mypraise_page));
							}
						}
					}
					dialog.dismiss();
				}
			});
		}else{
			dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the comment screen's RESULT_FIRST_USER signals removal. The position extra is the
		// one sent when the cell was tapped, and a missing extra gives -1, which removes nothing.
		if (resultCode == RESULT_FIRST_USER && requestCode == AppConstants.EDIT_PHOTO_COMMENT){
			int position = data.getIntExtra("position", -1);
			if (position > -1){
				this.photoListAdapter.getItems().remove(position);
				this.photoListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Binds PhotoData items to grid cells, keeping each cell's widgets and bound position in a
	 * ViewHolder stored as the cell's tag.
	 */
	private class PhotoListAdapter extends BaseAdapter<PhotoData> {

		private LayoutInflater inflater;
		private View selectedPhoto;

		public PhotoListAdapter(Context context) {
			
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.grid_item_myphoto, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.my_photo);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.photo_progress);
				// The progress bar rides on the image view's tag so the loading listener, which
				// only receives the view, can hide it.
				holder.photo.setTag(holder.progress);
				holder.position = position;
				
				convertView.setTag(holder);
			} else {
				
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell is reset to the default image first, so the previous photo is
				// not shown while the new one loads.
				holder.photo.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));

				// Updated on every bind because the click listener looks the item up through the
				// holder's position.
				holder.position = position;
			}
			
			PhotoData data = this.getItem(position);
			
			ImageLoader.getInstance().displayImage(data.getPhotoUrl(), holder.photo, 
					new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
					((ProgressBar)view.getTag()).setVisibility(View.GONE);
				    
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			
			// A fresh listener is set on each bind; it resolves the photo through the holder on
			// the clicked view.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectedPhoto = v;
					ViewHolder widgetHolder = (ViewHolder) v.getTag();
					
					PhotoData data = PhotoListAdapter.this.getItem(widgetHolder.position);
					
					Intent intent = new Intent(MyPhotoActivity.this,
							CommentMainActivity.class);
					intent.putExtra("photoData", data);
					intent.putExtra("isShowsoft", false);
					// Sent so the comment screen can return it, letting onActivityResult remove
					// the right grid item.
					intent.putExtra("position", widgetHolder.position);
					
					MyPhotoActivity.this.startActivityForResult(intent, AppConstants.EDIT_PHOTO_COMMENT);
				}
			});
			
			return convertView;
		}

		/**
		 * photo and progress are looked up once per inflated cell; position tracks the item
		 * currently bound to that cell.
		 */
		private final class ViewHolder {
			public ImageView photo;
			public ProgressBar progress;
			private int position;
		}

	}
}
