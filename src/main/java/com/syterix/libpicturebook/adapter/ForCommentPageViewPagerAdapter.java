/*
 * Shows a fixed list of BasePager objects in a ViewPager, using each one's root view as the page
 * and the matching baseTitle entry as its title. Views are added to and removed from the container
 * on demand, but the BasePager objects stay in the list.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syterix.libpicturebook.fragment.BasePager;

import java.util.ArrayList;
import java.util.List;

public class ForCommentPageViewPagerAdapter extends PagerAdapter {

	private final List<String> baseTitle;
	private List<BasePager> basePager= new ArrayList<BasePager>();
	private final Context context;
	

	public ForCommentPageViewPagerAdapter(Context mcontext,List<String> baseTitle
									,List<BasePager> subPager){
		this.context = mcontext;
		this.baseTitle = baseTitle;
		this.basePager = subPager;
	}
	@Override
	public int getCount() {
		// The page count depends only on basePager, so baseTitle needs at least as many entries
		// for getPageTitle.
		return basePager.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Comparing by identity works because instantiateItem returns the same root view it adds.
		return v == obj;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(basePager.get(position).getRootView());
		return basePager.get(position).getRootView();
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return baseTitle.get(position);
	}
	

}
