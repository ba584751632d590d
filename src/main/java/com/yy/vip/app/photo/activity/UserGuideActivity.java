/*
 * Shows a swipeable welcome guide of splash images and marks the guide as seen once the user
 * swipes past the last image. The pager starts on page 1, and swiping back to page 0 bounces it to
 * page 1. Reaching the last page stores welcome_show=false. Unless the starting intent has
 * "cancel" set to true, it then opens MainActivity if a user is logged in, or LoginActivity if
 * not, and finishes.
 */
package com.yy.vip.app.photo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yy.vip.app.photo.R;
import com.yy.vip.app.photo.common.AppData;
import com.yy.vip.app.photo.common.CustomeTitleActionBarActivity;
import com.yy.vip.app.photo.commons.bean.AppUser;
import com.yy.vip.app.photo.fragment.SplashImageFragment;

public class UserGuideActivity  extends  CustomeTitleActionBarActivity  implements  ViewPager.OnPageChangeListener{
	@InjectView(R.id.guide_photos)
	ViewPager  multiPhotoView;
	// 首尾为空白页：滑到第一页时退回，滑到最后一页时结束引导
	private  int images[] = {0,R.raw.splash_page1,R.raw.splash_page2,R.raw.splash_page3,0};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_user_guide);
		ButterKnife.inject(this);
		multiPhotoView.setOnPageChangeListener(this);
		multiPhotoView.setAdapter(new MultiPhotoAdapter(getSupportFragmentManager()));
		// A limit of 5 matches the five pages, so every page fragment stays alive while swiping.
		multiPhotoView.setOffscreenPageLimit(5);
		multiPhotoView.setCurrentItem(1);
	}

 
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int page) {
		if(page == 0){
			multiPhotoView.setCurrentItem(1, true);
			  
		}
		// With five entries, this fires on page 4, the trailing blank page.
		if(page == images.length -1){  
			SharedPreferences preference =  AppData.getInstance().getPreferences();
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("welcome_show", false);
			// commit writes synchronously, so the flag is saved before the activity finishes.
			editor.commit();
	
			// When "cancel" is true the guide only closes and starts no other screen.
			boolean  cancel = this.getIntent().getBooleanExtra("cancel", false);
			if(!cancel){
				AppUser  user = AppData.getInstance().getLoginUser();
				Intent intent = new Intent();
				if(user  != null){
					intent.setClass(this, MainActivity.class);
				}else{
					intent.setClass(this, LoginActivity.class);
				}
				startActivity(intent);
			}
			finish();
		}
	}
	class  MultiPhotoAdapter  extends  FragmentPagerAdapter{
		public MultiPhotoAdapter(FragmentManager fm) {
			super(fm); 
		}
		@Override
		public Fragment getItem(int index) {
			// Each page index maps straight to images, so pages 0 and 4 get resource id 0.
			return new SplashImageFragment(images[index]);
		}
		@Override
		public int getCount() {			 
			return images.length;
		}
	}
}
