/*
 * Builds a horizontally scrolling strip of text tabs bound to a ViewPager and keeps the strip in
 * step with the pager's paging. setViewPager creates one tab view per page from the adapter's
 * TextTab data, registers the page-change listener, and after the first layout pass scrolls to and
 * highlights the pager's current item. Scroll events store the current page and swipe fraction.
 * scrollToChild uses them to keep the active tab in view, and onDraw uses them to slide the
 * underline between tabs. Underline and dividers are drawn only after their setters receive a
 * positive height or width, and every pager event is passed on to the optional CallBackListener
 * after internal handling.
 */
package com.syterix.mycontrol.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TabsView extends HorizontalScrollView {
    private static Logger Log = Logger.getLogger(TabsView.class);
    
    private LinearLayout tabsContainer = null;
    private Paint tabsDividerPaint = null;
    private int tabsDividerColor = 0xffffff;
    /**
     * Left, top, right, bottom in scaled pixels; onDraw reads only indices 1 and 3, to shorten
     * each divider from the top and bottom.
     */
    public int[] tabsDividerPaddings = { 0, 0, 0, 0 };
    
    private Paint tabUnderlinePaint = null;
    private int tabUnderlineColor = 0xff666666;
    private int tabUnderlineHeight = 0;
    /**
     * Left and right inset the underline from the tab's edges; index 1 raises the bar's top edge
     * and index 3 lifts its bottom edge above the view's bottom.
     */
    public int[] tabUnderlinePaddings = { 0, 0, 0, 0 };
    
    private ViewPager viewPager = null;
    /**
     * Page count copied from the adapter once, in setViewPager; onDraw and the guards compare it
     * with the container's child count.
     */
    private int tabCount = 0;
    /**
     * Index of the page at the left of the current swipe, set by onPageScrolled and setViewPager's
     * first-layout callback.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 up to 1 of the way toward the next page; onDraw blends the underline between
     * the two tabs with it.
     */
    private float currentPositionOffset = 0f;
    
    /**
     * Last target passed to scrollTo, so repeated scroll events with the same target do not call
     * scrollTo again.
     */
    private int lastScrollX = 0;
    
    /**
     * Raw pixel gap subtracted from the target scroll, so the active tab sits that far in from the
     * left edge instead of flush with it.
     */
    private int scrollOffset = 52;
    
    private CallBackListener callBackListener = null;
    
    public interface TextTabProvider {
        public TextTab getTextTab(int position);
    }
    
    public interface CallBackListener {
        public void onPageScrollStateChanged(int state);
        
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        
        public void onPageSelected(int position);
    }
    
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public TabsView(Context context) {
        this(context, null);
    }
    
    public TabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the tab container to the full width when the tabs are narrower
        // than the view; will-not-draw is cleared so onDraw runs.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container is the scroll view's only direct child; every tab is added to it, not to
        // this view.
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }
    
    public void setTabsViewBg(int bg){
        setBackgroundResource(bg);
    }
    
    /**
     * A width of zero or less leaves the divider disabled. Paddings are optional and only the ones
     * supplied overwrite earlier values. Changes show on the next draw.
     */
    public void setTabsDividerPaint(int dividerColor, int dividerWidth, int...paddings) {
        if(dividerWidth > 0){
            tabsDividerColor = dividerColor;
            tabsDividerPaint = new Paint();
            tabsDividerPaint.setAntiAlias(true);
            tabsDividerPaint.setStrokeWidth((int)DisplayUtil.widthpx2px(dividerWidth));
            if(paddings.length > 0) tabsDividerPaddings[0] = (int)DisplayUtil.widthpx2px(paddings[0]);
            if(paddings.length > 1) tabsDividerPaddings[1] = (int)DisplayUtil.heightpx2px(paddings[1]);
            if(paddings.length > 2) tabsDividerPaddings[2] = (int)DisplayUtil.widthpx2px(paddings[2]);
            if(paddings.length > 3) tabsDividerPaddings[3] = (int)DisplayUtil.heightpx2px(paddings[3]);
        }
    }
    
    /**
     * The height is stored as given, unlike the paddings, which are scaled. A new Paint is made on
     * each call with a positive height.
     */
    public void setTabUnderlinePaint(int underlineColor, int underlineHeight, int...paddings) {
        if(underlineHeight > 0){
            tabUnderlineColor = underlineColor;
            tabUnderlineHeight = underlineHeight;
            if(paddings.length > 0) tabUnderlinePaddings[0] = (int)DisplayUtil.widthpx2px(paddings[0]);
            if(paddings.length > 1) tabUnderlinePaddings[1] = (int)DisplayUtil.heightpx2px(paddings[1]);
            if(paddings.length > 2) tabUnderlinePaddings[2] = (int)DisplayUtil.widthpx2px(paddings[2]);
            if(paddings.length > 3) tabUnderlinePaddings[3] = (int)DisplayUtil.heightpx2px(paddings[3]);
            tabUnderlinePaint = new Paint();
            tabUnderlinePaint.setAntiAlias(true);
            tabUnderlinePaint.setStyle(Paint.Style.FILL);
        }
    }
    
    public void setViewPager(ViewPager vp) {
        if(vp != null && vp.getAdapter() != null) {
            viewPager = vp;
            viewPager.addOnPageChangeListener(onPageChangeListener);
            // Clears tabs from any earlier binding before rebuilding from the new adapter.
            tabsContainer.removeAllViews();
            
            tabCount = viewPager.getAdapter().getCount();
            
            for (int i = 0; i < tabCount; i++) {
                // Adapters that do not implement TextTabProvider get no tab views, so the child
                // count differs from tabCount and onDraw draws nothing.
                if(viewPager.getAdapter() instanceof TextTabProvider){
                    TextTab tab = ((TextTabProvider)viewPager.getAdapter()).getTextTab(i);
                    addTextTab(i, tab);
                }
            }
            
            // Tab positions are unknown until layout, so the first scroll and highlight wait for a
            // global layout; the listener removes itself so this runs once, using the older method
            // name before API 16.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    currentPosition = viewPager.getCurrentItem();
                    scrollToChild(currentPosition, 0);
                    updateTabStatus(currentPosition);
                }
            });
        }
    }
    
    private void addTextTab(final int position, TextTab tab) {
        if(tab != null){
            // Each tab is a RelativeLayout with the title at child index 0 and the optional icon
            // at index 1; updateTabStatus and setNewIconVisibility read children by these indices.
            RelativeLayout tabContainer = new RelativeLayout(getContext());
            tabContainer.setBackgroundResource(tab.tabBgResNormal);
            tabContainer.setPadding(tab.tabPaddings[0], tab.tabPaddings[1], tab.tabPaddings[2], tab.tabPaddings[3]);
            tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            
            TextView titleView = new TextView(getContext());
            titleView.setId((int) System.currentTimeMillis() + position);
            titleView.setText(tab.title);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setTextColor(tab.txtColorNormal);
            titleView.setTextSize(tab.txtSize);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(layoutParams);
            tabContainer.addView(titleView);
            
            // The icon is added only when its resource, width and height are all positive, and it
            // starts hidden until setNewIconVisibility shows it.
            if(tab.newIcon > 0 && tab.newIconWidth > 0 && tab.newIconHeight > 0) {
	            ImageView tabNewIcon = new ImageView(getContext());
	            tabNewIcon.setImageResource(tab.newIcon);
	            RelativeLayout.LayoutParams tabNewIconLayoutParams = new RelativeLayout.LayoutParams(tab.newIconWidth, tab.newIconHeight);
	            tabNewIconLayoutParams.leftMargin = tab.newIconMagins[0];
	            tabNewIconLayoutParams.topMargin = tab.newIconMagins[1];
	            tabNewIconLayoutParams.rightMargin = tab.newIconMagins[2];
	            tabNewIconLayoutParams.bottomMargin = tab.newIconMagins[3];
	            tabNewIcon.setLayoutParams(tabNewIconLayoutParams);
	            tabNewIcon.setVisibility(View.GONE);
	            tabContainer.addView(tabNewIcon);
            }
            
            tabContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page makes the pager fire onPageSelected, which restyles the
                    // tabs.
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tabContainer);
        }
    }
    
    /**
     * TextTab is fetched again from the provider on every call. Children are taken in page
     * order, skipping pages without a tab.
     */
    private void updateTabStatus(int selectedPosition) {
        if(viewPager != null && tabCount > 0) {
            TextTab tab = null;
            int childIndex = 0;
            for (int i = 0; i < tabCount; i++) {
                if(viewPager.getAdapter() instanceof TextTabProvider){
                    tab = ((TextTabProvider)viewPager.getAdapter()).getTextTab(i);
                    if(tab != null) {
                        // The child index advances only for pages whose tab is non-null, matching
                        // addTextTab, which adds no view for a null tab.
                        RelativeLayout tabContainer = (RelativeLayout)tabsContainer.getChildAt(childIndex++);
                        TextView titleView = (TextView)tabContainer.getChildAt(0);
                        if (i == selectedPosition) {
                            tabContainer.setBackgroundResource(tab.tabBgResSelect);
                            titleView.setTextColor(tab.txtColorSelect);
                        } else {
                            tabContainer.setBackgroundResource(tab.tabBgResNormal);
                            titleView.setTextColor(tab.txtColorNormal);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Position is used directly as the child index. getChildAt(1) gives null for a tab without an
     * icon, so the call then does nothing. The value is a View visibility constant.
     */
    public void setNewIconVisibility(int position, int newIconVisibility){
        if(viewPager != null && tabCount > 0 && position >= 0 && position < tabCount) {
            if(viewPager.getAdapter() instanceof TextTabProvider){
                RelativeLayout tabContainer = (RelativeLayout)tabsContainer.getChildAt(position);
                ImageView tabNewIcon = (ImageView)tabContainer.getChildAt(1);
                if(tabNewIcon != null) tabNewIcon.setVisibility(newIconVisibility);
            }
        }
    }
    
    private void scrollToChild(int position, int offset) {
        // Also returns when the child is missing, for example before the tabs are built.
        if (tabCount <= 0 || position >= tabCount || position < 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        // Example: tab left 300, halfway to the next tab 200 wide gives offset 100, so 400 minus
        // 52 makes 348; the first tab at rest gives 0 with no gap subtracted, keeping the strip at
        // its start.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }
    
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            
            View child = tabsContainer.getChildAt(position);
            // The offset in pixels is the swipe fraction times this tab's width, so the strip
            // moves smoothly as the page is dragged.
            if (child != null) scrollToChild(position, (int) (positionOffset * child.getWidth()));
            
            // Redraws so the underline follows the new position and offset.
            invalidate();
            
            if(callBackListener != null) callBackListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        
        @Override
        public void onPageSelected(int position) {
            updateTabStatus(position);
            if(callBackListener != null) callBackListener.onPageSelected(position);
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if(viewPager != null) {
                    // When the swipe settles, snaps the strip to the settled item with no partial
                    // offset.
                    scrollToChild(viewPager.getCurrentItem(), 0);
                }
            }
            
            if(callBackListener != null) callBackListener.onPageScrollStateChanged(state);
        }
    };
    
    /**
     * Child coordinates are used directly because the canvas is already shifted by the scroll.
     * Drawing is skipped in the layout editor, when there are no tabs and when a page has no tab view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isInEditMode() && tabCount > 0 && tabsContainer.getChildCount() == tabCount) {
            int height = getHeight();

            if(tabUnderlinePaint != null){
                tabUnderlinePaint.setColor(tabUnderlineColor);
            
	            View currentTab = tabsContainer.getChildAt(currentPosition);
	            float lineLeft = currentTab.getLeft() + tabUnderlinePaddings[0];
	            float lineRight = currentTab.getRight() - tabUnderlinePaddings[2];
	            
	            // The last tab has no next tab, so its underline is never blended.
	            if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
	                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
	                final float nextTabLeft = nextTab.getLeft() + tabUnderlinePaddings[0];
	                final float nextTabRight = nextTab.getRight() - tabUnderlinePaddings[2];
	                
	                // Linear blend; for example, offset 0.25 with current left 0 and next left 200
	                // gives 0.25 × 200 + 0.75 × 0 = 50.
	                lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
	                lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
	            }
	            
	            // Example: height 100, underline height 4, top padding 0, bottom padding 2 draws
	            // the bar from y 96 to 98.
	            canvas.drawRect(lineLeft, height - tabUnderlineHeight - tabUnderlinePaddings[1], lineRight, height - tabUnderlinePaddings[3], tabUnderlinePaint);
            }
            
            if(tabsDividerPaint != null) {
                tabsDividerPaint.setColor(tabsDividerColor);
                // One divider on the right edge of each tab except the last, so n tabs get n minus
                // 1 dividers.
                for (int i = 0; i < tabCount - 1; i++) {
                    View tab = tabsContainer.getChildAt(i);
                    canvas.drawLine(tab.getRight(), tabsDividerPaddings[1], tab.getRight(), height - tabsDividerPaddings[3], tabsDividerPaint);
                }
            }
        }
    }
}
