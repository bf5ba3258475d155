/*
 * Feeds a ViewPager with the root views of a list of TabPager objects and, as a
 * TabsView.TextTabProvider, supplies the matching TextTab by index. Each page's key is its root
 * view itself: instantiateItem adds it to the container and returns it, isViewFromObject matches
 * by identity, and destroyItem removes it. getCount and getTextTab return 0 and null for a missing
 * list, and getTextTab also returns null for an out-of-range index.
 */
package com.syterix.libenglishcorner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mycontrol.viewpager.TabsView;
import com.syterix.mycontrol.viewpager.TextTab;

import java.util.ArrayList;

public class FirstPageTabPagerAdapter extends PagerAdapter implements TabsView.TextTabProvider {
	
	private ArrayList<TextTab> textTabs = null;
	
	private ArrayList<TabPager> tabPagers = null;
	
	public FirstPageTabPagerAdapter(ArrayList<TextTab> textTabs, ArrayList<TabPager> tabPagers) {
		this.textTabs = textTabs;
		this.tabPagers = tabPagers;
	}
	
	@Override
	public int getCount() {
		if (tabPagers != null && tabPagers.size() > 0) {
			return tabPagers.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(tabPagers.get(position).getRootView());
		return tabPagers.get(position).getRootView();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public TextTab getTextTab(int index) {
		if (textTabs != null && textTabs.size() > 0 && index >= 0 && index < textTabs.size()) {
			return textTabs.get(index);
		}
		return null;
	}
}
