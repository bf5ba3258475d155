/*
 * Robolectric tests drive a PullToRefreshListView and a HorizontalListView with synthetic touch
 * events, then check labels, listener calls, header heights, visibility, scroll offsets and item
 * clicks. setUp gives each test a live activity. show attaches the pull view, lays it out at 480
 * by 800 and hooks a listener that appends "down" or "up" to the shared calls list. touch, drag
 * and swipe build the gestures, and label reads the text of a header or footer.
 */
package com.syterix.refreshlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {
	private Activity activity;
	/**
	 * JUnit 4 makes a new test instance for each test method, so every test starts with an empty
	 * list, in call order.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		// setup() takes the activity through its start-up lifecycle, so setContentView in the
		// helpers attaches views to a live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Builds the view as a layout would (attributes included), shows it and records its listener calls. */
	private PullToRefreshListView show(AttributeSet attrs) {
		PullToRefreshListView view = new PullToRefreshListView(activity, attrs);
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(480, 800));
		activity.setContentView(root);
		// Measuring and laying out by hand gives the view its exact size before the first touch
		// event, without waiting for a layout pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		return view;
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are the same instant and x is fixed at 200, so only y varies
		// between the events of a drag.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 200, y, 0);
		view.dispatchTouchEvent(e);
		// dispatchTouchEvent runs synchronously, so the event can go back to the pool right after
		// it.
		e.recycle();
	}

	/** Moves the finger from y0 to y1 in steps; returns before lifting it. */
	private static void drag(View view, float y0, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, y0);
		// Ten moves in equal steps that end exactly on y1; drag(view, 100, 500) sends 140, 180 and
		// so on up to 500.
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
		}
	}

	private static void swipe(View view, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		// Twelve events: DOWN at x0, ten MOVEs from x0 to x1 in nine equal steps, then UP at x1,
		// each one second after the last. For example, swipe(250, 150) moves through 250, 238.9,
		// …, 150.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// max(0, i - 1) only keeps i = 0 from giving a negative step, and at that step x is x0
			// anyway.
			float x = i == 11 ? x1 : x0 + (x1 - x0) * Math.max(0, i - 1) / 9;
			MotionEvent e = MotionEvent.obtain(t, t + i * 1000, action, x, 50, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String label(View loadingLayout) {
		// Throws ClassCastException if the view with that id is not a TextView.
		return ((TextView) loadingLayout.findViewById(R.id.pull_to_refresh_text)).getText().toString();
	}

	@Test
	public void pullDownPastThresholdRefreshesWithTheHeaderLabelsUntilComplete() {
		PullToRefreshListView view = show(null);
		// BOTH lets the header and the footer refresh, so the custom labels below can be checked
		// on each.
		view.setMode(PullToRefreshBase.Mode.BOTH);
		view.getLoadingLayoutProxy().setRefreshPullLabel("pull");
		view.getLoadingLayoutProxy().setRefreshReleaseLabel("release");
		view.getLoadingLayoutProxy().setRefreshRefreshingLabel("loading");
		view.getLoadingLayoutProxy().setGetMorePullLabel("more");
		// The assertions take the header as child 0 and the footer as child 2.
		View header = view.getChildAt(0);
		View footer = view.getChildAt(2);
		assertEquals("pull", label(header));
		assertEquals("more", label(footer));

		// A short pull only shows the pull label and fires nothing.
		drag(view, 100, 140);
		// The 40 px drag leaves the header on the pull label.
		assertEquals("pull", label(header));
		touch(view, MotionEvent.ACTION_UP, 140);
		assertEquals(0, calls.size());
		// After the short pull, the header collapses back to zero height.
		assertEquals(0, header.getLayoutParams().height);

		// Past the threshold the label asks for release; letting go refreshes.
		drag(view, 100, 500);
		assertEquals("release", label(header));
		touch(view, MotionEvent.ACTION_UP, 500);
		assertEquals(Arrays.asList("down"), calls);
		assertEquals("loading", label(header));
		assertTrue(view.isRefreshing());
		// While refreshing, the header stays open.
		assertTrue(header.getLayoutParams().height > 0);

		// Completing the refresh restores the pull label, closes the header and clears the
		// refreshing state.
		view.onRefreshComplete();
		assertEquals("pull", label(header));
		assertEquals(0, header.getLayoutParams().height);
		assertTrue(!view.isRefreshing());
	}

	@Test
	public void modeDecidesWhichPullRefreshes() {
		// ptrMode from the layout: only the pull up (footer) is allowed.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ptrMode, "pullFromEnd").build();
		PullToRefreshListView view = show(attrs);
		// pullFromEnd hides the header entirely and keeps the footer.
		assertEquals(View.GONE, view.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());

		// A 400 px pull down with the header gone records no call.
		drag(view, 100, 500);
		touch(view, MotionEvent.ACTION_UP, 500);
		assertEquals(0, calls.size());

		// A 600 px drag upward pulls from the end, and the footer shows its default release text
		// from resources.
		drag(view, 700, 100);
		assertEquals(activity.getString(R.string.pull_to_getmore_release_label), label(view.getChildAt(2)));
		touch(view, MotionEvent.ACTION_UP, 100);
		assertEquals(Arrays.asList("up"), calls);
		// The refresh ends before the mode change below.
		view.onRefreshComplete();

		view.setMode(PullToRefreshBase.Mode.DISABLED);
		drag(view, 700, 100);
		touch(view, MotionEvent.ACTION_UP, 100);
		// With DISABLED, the same pull up adds nothing, and the list still holds the single "up".
		assertEquals(Arrays.asList("up"), calls);
	}

	@Test
	public void emptyViewShowsOnlyUntilRemoved() {
		PullToRefreshListView view = show(null);
		// The adapter has no items, so the empty view applies.
		view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		TextView empty = new TextView(activity);
		view.setEmptyView(empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// While the empty view shows, the list itself is GONE.
		assertEquals(View.GONE, view.getRefreshableView().getVisibility());

		view.removeEmptyView();
		// removeEmptyView detaches the empty view and makes the list visible again.
		assertEquals(null, empty.getParent());
		assertEquals(View.VISIBLE, view.getRefreshableView().getVisibility());
	}

	@Test
	public void horizontalListTapsItemsAndTellsWhichEndIsReached() {
		HorizontalListView list = new HorizontalListView(activity, Robolectric.buildAttributeSet().build());
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(activity);
				tv.setText(getItem(position));
				// Each item is fixed at 200 by 100, so three items make 600 px of content against
				// a 300 px viewport, leaving at most 300 px to scroll.
				tv.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
				return tv;
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(300, 100));
		activity.setContentView(root);
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 100);
		final List<Object> clicked = new ArrayList<Object>();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				clicked.add(parent.getItemAtPosition(position));
			}
		});
		final List<String> ends = new ArrayList<String>();
		list.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			@Override
			public void onScrollChange(boolean isLeftEnd, boolean isRightEnd) {
				ends.add(isLeftEnd + "," + isRightEnd);
			}
		});

		// The finger moves 100 px left, so the content scrolls 100 px and touches neither end.
		swipe(list, 250, 150);
		assertEquals(100, list.getScrollX());
		assertEquals("false,false", ends.get(ends.size() - 1));
		// This is an 890 px drag, far more than the 200 px still left to scroll.
		swipe(list, 290, -600);
		// Held at the end of the content: 3 x 200 - 300.
		assertEquals(300, list.getScrollX());
		// The last report is the right end only.
		assertEquals("false,true", ends.get(ends.size() - 1));

		// x 250 on screen is 550 in the content: the third item.
		long t = SystemClock.uptimeMillis();
		// Down and up land at the same point, 50 ms apart with no move between, which makes a tap.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 50, 0);
		list.dispatchTouchEvent(down);
		list.dispatchTouchEvent(up);
		// Only the item under the tap is reported, once.
		assertEquals(Arrays.<Object>asList("c"), clicked);
	}
}
