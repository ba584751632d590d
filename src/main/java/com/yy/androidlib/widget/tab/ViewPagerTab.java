/*
 * Keeps a ViewPager and a RadioGroup in step: selecting a page checks the radio button at the same
 * index, and clicking a button moves the pager to that page. The constructor maps each button id
 * to its child index, attaches itself as click listener on every child and as the pager's page
 * listener. That replaces any listener set earlier on the pager, so another listener must be set
 * through this class; each pager callback is passed on to it first.
 */
package com.yy.androidlib.widget.tab;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

public class ViewPagerTab implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Maps a radio child's view id to its child index, which is also its page index; children
     * sharing an id overwrite each other's entry.
     */
    private SparseArray<Integer> indexes;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    public ViewPagerTab(ViewPager viewPager,RadioGroup radioGroup){
        this.viewPager=viewPager;
        this.radioGroup=radioGroup;
        // Page i is paired with child i, so an adapter must already be set and its page count must
        // equal the number of radio children.
        if(viewPager.getAdapter()==null || viewPager.getAdapter().getCount()!=radioGroup.getChildCount()){
            throw new IllegalArgumentException("viewPager and radioGroup child count not equal");
        }
        indexes=new SparseArray<Integer>();
        for(int i=0;i<radioGroup.getChildCount();i++){
            indexes.put(radioGroup.getChildAt(i).getId(),i);
            radioGroup.getChildAt(i).setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(onPageChangeListener!=null){
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(onPageChangeListener!=null){
            onPageChangeListener.onPageSelected(position);
        }
        // no button may be checked yet, so the lookup can be null
        Integer checkedPosition=indexes.get(radioGroup.getCheckedRadioButtonId());
        // For example, if page 2 is selected while button 2 is already checked, check is skipped;
        // otherwise the button at the page index is checked.
        if(checkedPosition==null || checkedPosition!=position){
            radioGroup.check(radioGroup.getChildAt(position).getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(onPageChangeListener!=null){
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be one of the registered children, because a missing id gives null
        // and fails on unboxing.
        int position=indexes.get(v.getId());
        if(viewPager.getCurrentItem()!=position){
            // Jumps without smooth scrolling; the pager's onPageSelected callback then brings the
            // radio group in line.
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Receives every pager callback this class gets; null stops the forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }
}
