/*
 * Builds a two-page ViewPager with titles and a PagerSlidingTabStrip in a plain activity, then
 * checks that the strip makes one tab per page labelled with the page title. It also checks that
 * the current tab takes pstsSelectedTextColor and the others take textColor, that page changes
 * reach the listener set on the strip, and that clicking a tab turns the pager.
 */
package com.syterix.mycontrol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.mycontrol.pagerSlidingTabStrip.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

	@Test
	public void tabsFollowThePagerAndTurnIt() {
		// setup() moves the activity through create, start and resume, so the content set below is
		// attached to a running activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		final String[] titles = { "待点评(3)", "已点评(5)" };
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is an empty View; the strip only needs the page count and the titles.
				View v = new View(container.getContext());
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// Normal text is opaque black and selected text opaque red; the asserts compare against
		// those ARGB ints, 0xff000000 and 0xffff0000.
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textColor, "#ff000000")
				.addAttribute(R.attr.pstsSelectedTextColor, "#ffff0000").build());
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(strip, new LinearLayout.LayoutParams(480, 60));
		root.addView(pager, new LinearLayout.LayoutParams(480, 400));
		activity.setContentView(root);
		final List<Integer> selected = new ArrayList<Integer>();
		// The listener is set on the strip, not the pager, and before setViewPager, so the test
		// relies on the strip relaying onPageSelected.
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		strip.setViewPager(pager);

		// The strip's first child holds the tab views in page order.
		ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("已点评(5)", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Page 0 is current at start, so tab 0 is red.
		assertEquals(0xffff0000, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

		// Turning the pager to 1 must reach the listener and swap the colours of the two tabs.
		pager.setCurrentItem(1);
		assertEquals(1, (int) selected.get(selected.size() - 1));
		assertEquals(0xff000000, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals(0xffff0000, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());

		// A click on tab 0 turns the pager back, and the listener sees 0 as its latest call.
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, (int) selected.get(selected.size() - 1));
	}
}
