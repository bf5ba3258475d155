/*
 * Keeps a row of TextView tabs inside a horizontal scroll view in step with a ViewPager.
 * setViewPager hooks the private PageListener onto the pager, and notifyDataSetChanged rebuilds
 * the tabs from the adapter. As the pager moves, the listener updates currentPosition and
 * currentPositionOffset, scrolls the strip so the current tab sits near scrollOffset from the
 * left, and redraws. onDraw paints the indicator, the underline and the dividers over the tabs,
 * and updateTabStyles reapplies text and background styling to every tab.
 */
package com.syterix.mycontrol.pagerSlidingTabStrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.mycontrol.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by its adapter's getPageTitle. Tapping a tab
 * shows its page; the indicator under the tabs follows the pager as it scrolls and the selected tab
 * takes the selected text colour. The pager's page changes are passed on to the listener given to
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * A single instance, so setViewPager can remove it before adding it and a repeated call never
	 * registers it twice.
	 */
	private final PageListener pageListener = new PageListener();

	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset follow the pager's scroll (page at the left and
	 * fraction past it) and place the indicator; selectedPosition is the selected page and only
	 * picks the text colour.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	/**
	 * Gap in pixels kept to the left of the current tab when the strip scrolls to it.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int indicatorLeftPadding = 0;
	private int indicatorRightPadding = 0;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;
	/** Tab text size in sp. */
	private float tabTextSize = 12;
	private int tabBackgroundResId = 0;
	/**
	 * Last value given to scrollTo, so repeated scroll callbacks with the same target skip the
	 * call.
	 */
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab container to the strip's width when the tabs are narrower, which lets
		// shouldExpand's weights fill it.
		setFillViewport(true);
		// Needed because onDraw paints the indicator, underline and dividers; without it the
		// ViewGroup may skip onDraw.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// These dp defaults are set first so each attribute read below falls back to them.
		scrollOffset = dp(52);
		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		dividerWidth = dp(1);

		// android:textColor is read on its own; selectedTextColor then defaults to it, so without
		// pstsSelectedTextColor the selected tab looks like the rest.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		textColor = a.getColor(0, textColor);
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsSelectedTextColor, textColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		indicatorLeftPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorLeftPadding, indicatorLeftPadding);
		indicatorRightPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorRightPadding, indicatorRightPadding);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	private int dp(int value) {
		// Example: 52 dp at density 2.0 gives 104 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Builds one tab per page of the pager's adapter; call after the pager has its adapter. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		// notifyDataSetChanged reads pager.getAdapter() at once, so the pager needs its adapter
		// here.
		notifyDataSetChanged();
	}

	/** Receives the pager's page changes through this strip. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Call again whenever the adapter's page count or titles change; every tab is rebuilt and
		// restyled.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTextTab(i, pager.getAdapter().getPageTitle(i));
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
		// Posted because the new tabs have no layout yet; their getLeft values are only right
		// after the next layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only moves the pager; colours and indicator change when PageListener
				// hears the pager's callbacks.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// With shouldExpand each tab has width 0 and weight 1, so all tabs share the strip's width
		// equally; otherwise each wraps its text.
		tabsContainer.addView(tab, position, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			// A resource id of 0 means none was given, and the tab keeps its default background.
			if (tabBackgroundResId != 0) {
				v.setBackgroundResource(tabBackgroundResId);
			}
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
				tab.setAllCaps(textAllCaps);
				tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Skips calls made before the tabs exist or with a position past the last tab.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at rest scrolls to 0; any other target keeps scrollOffset to its left.
		// Example: tab left 400, offset 0, scrollOffset 104 gives scrollX 296.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// The indicator sits under the current tab, sliding towards the next one by the page offset.
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates between the current and next tab. Example: offset 0.25, current tab 0 to
		// 100, next 100 to 260 gives an indicator from 25 to 140.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft + indicatorLeftPadding, height - indicatorHeight, lineRight - indicatorRightPadding, height, rectPaint);

		rectPaint.setColor(underlineColor);
		// Spans the container's full width, which covers the scrolled content and not only the
		// visible part.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset by dividerPadding top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// Adds the scrolled fraction of the tab's width so the strip moves smoothly.
				// Example: tab width 200 and offset 0.5 add 100 px.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			// The indicator is drawn from currentPosition and currentPositionOffset, so each
			// scroll step needs a redraw.
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the strip settles on the tab of the pager's current page.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			// Restyles all tabs so only the newly selected one takes selectedTextColor.
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	/** Tab text size in sp. */
	public void setTextSize(int textSizeSp) {
		this.tabTextSize = textSizeSp;
		// The int is in sp and is applied to the existing tabs at once; new tabs get it from
		// updateTabStyles in notifyDataSetChanged.
		updateTabStyles();
	}

	/** Indicator height in pixels. */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		// Heights are only read in onDraw, so a redraw is enough.
		invalidate();
	}

	/** Underline height in pixels. */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}
}
