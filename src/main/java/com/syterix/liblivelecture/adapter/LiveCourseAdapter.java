/*
 * Pages a ViewPager over a caller-built list of TabPager pages and hands the matching TextTab for
 * each position to a TabsView. Each page's root view serves both as the attached view and as the
 * key object for that page. Titles and pages are two parallel lists that the adapter keeps by
 * reference.
 */
package com.syterix.liblivelecture.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mycontrol.viewpager.TabsView;
import com.syterix.mycontrol.viewpager.TextTab;

import java.util.ArrayList;

public class LiveCourseAdapter extends PagerAdapter implements TabsView.TextTabProvider {
	private ArrayList<TextTab> baseTitle = null;
	private ArrayList<TabPager> basePager = null;

	public LiveCourseAdapter(ArrayList<TextTab> baseTitle,
			ArrayList<TabPager> basePager) {
		this.baseTitle = baseTitle;
		this.basePager = basePager;
	}

	@Override
	public int getCount() {
		// The page count follows basePager alone; a null or empty list gives zero pages whatever
		// baseTitle holds.
		if (basePager != null && basePager.size() > 0) {
			return basePager.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same root view is added and returned as the key, which is why isViewFromObject can
		// compare by identity.
		container.addView(basePager.get(position).getRootView());
		return basePager.get(position).getRootView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public TextTab getTextTab(int position) {
		// A missing list or an out-of-range position yields null instead of throwing.
		if (baseTitle != null && baseTitle.size() > 0 && position >= 0
				&& position < baseTitle.size()) {
			return baseTitle.get(position);
		} else {
			return null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
