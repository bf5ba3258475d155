/*
 * Implements a slide-out side menu on a horizontal scroll view. The single LinearLayout child
 * holds a menu and the content side by side, and the scroll offset alone decides whether the menu
 * shows. setAttr sizes those children and sets a flag, so that the following onLayout jumps to the
 * offset for the current status and side. When a drag ends, the menu snaps open or closed,
 * depending on which side of half the menu width it stopped. openMenu and closeMenu animate the
 * scroll and record the status, and the listener hears about finished touches and every scroll
 * step.
 */
package com.syterix.mycontrol.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class SideslipMenu extends HorizontalScrollView {
    private final static Logger Log = Logger.getLogger(SideslipMenu.class);
    /**
     * Menu width in pixels; also the scroll offset that hides a left menu or reveals a right one.
     */
    private int menuWidth = 0;
    private int contentWidth = 0;

    /**
     * When false, move and up events are consumed so the user cannot drag the menu.
     */
    private boolean isCanSideslip = true;
    /**
     * Set by setAttr so the next layout applies the new widths' scroll offset even when the
     * view's own bounds do not change.
     */
    private boolean isAttrChanged = false;

    /**
     * Target status, set before any scroll animation finishes.
     */
    private MenuStatus currentMenuStatus = MenuStatus.close;
    private MenuLocation currentMenuLocation = MenuLocation.left;

    private CallBackListener callBackListener = null;

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setCallBackListener(CallBackListener _callBackListener) {
        callBackListener = _callBackListener;
    }

    public interface CallBackListener {
        void onTouchUp(SideslipMenu _sideslipMenu);

        void onScrollChanged();
    }

    public enum MenuLocation {
        left, right
    }

    public enum MenuStatus {
        open, close
    }

    public SideslipMenu(Context context) {
        this(context, null, 0);
    }

    public SideslipMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideslipMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置属性
     *
     * @param _menuWidthPX         菜单宽度，单位PX  可以为0
     * @param _contentWidthPX      主页面宽度，单位PX  可以为0（为0时使用屏幕宽度）
     * @param _currentMenuStatus   当前状态
     *                             MenuStatus.open  展开
     *                             MenuStatus.close  关闭
     * @param _currentMenuLocation 菜单位置
     *                             MenuLocation.left  左侧
     *                             MenuLocation.right  右侧
     */
    public void setAttr(int _menuWidthPX, int _contentWidthPX, MenuStatus _currentMenuStatus, MenuLocation _currentMenuLocation) {
        Log.info("setAttr _menuWidthPX=" + _menuWidthPX + "; _contentWidthPX=" + _contentWidthPX + "; _menuStatus=" + _currentMenuStatus + "; _menuLocation=" + _currentMenuLocation);
        // A null status or location keeps the previous value.
        if (_currentMenuStatus != null) {
            currentMenuStatus = _currentMenuStatus;
        }

        if (_currentMenuLocation != null) {
            currentMenuLocation = _currentMenuLocation;
        }

        // A non-positive width keeps the previous menuWidth, which starts at 0.
        if (_menuWidthPX > 0) {
            menuWidth = (int) DisplayUtil.widthpx2px(_menuWidthPX);
        }

        if (_contentWidthPX > 0) {
            contentWidth = (int) DisplayUtil.widthpx2px(_contentWidthPX);
        } else {
            // A content width of zero or less falls back to the full display width in pixels.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            contentWidth = outMetrics.widthPixels;
        }
        // Requires child 0 to be a LinearLayout whose two ViewGroup children are menu then content
        // for a left menu, or content then menu for a right menu; any other structure fails the
        // casts.
        LinearLayout container = (LinearLayout) getChildAt(0);
        ViewGroup leftMenu = null;
        ViewGroup rightMenu = null;
        ViewGroup content = null;
        if (currentMenuLocation == MenuLocation.left) {
            leftMenu = (ViewGroup) container.getChildAt(0);
            content = (ViewGroup) container.getChildAt(1);
        } else if (currentMenuLocation == MenuLocation.right) {
            rightMenu = (ViewGroup) container.getChildAt(1);
            content = (ViewGroup) container.getChildAt(0);
        }

        // Only the menu on the chosen side is resized.
        if (leftMenu != null) {
            leftMenu.getLayoutParams().width = menuWidth;
        }
        if (rightMenu != null) {
            rightMenu.getLayoutParams().width = menuWidth;
        }
        if (content != null) {
            content.getLayoutParams().width = contentWidth;
        }

        isAttrChanged = true;
        // Remeasures with the new widths; onLayout then applies the matching scroll offset.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applied only when the bounds change or after setAttr, so a later layout does not snap
        // the menu back during a drag.
        if (changed || isAttrChanged) {
            isAttrChanged = false;
            // A left menu spans x 0..menuWidth, so a scroll of menuWidth hides it; e.g. with
            // menuWidth 300, closed scrolls to 300 and open scrolls to 0.
            if (currentMenuLocation == MenuLocation.left) {
                if (currentMenuStatus == MenuStatus.close) {
                    scrollTo(menuWidth, 0);
                } else if (currentMenuStatus == MenuStatus.open) {
                    scrollTo(0, 0);
                }
            } else if (currentMenuLocation == MenuLocation.right) {
                // A right menu sits after the content, so a scroll of 0 hides it and menuWidth
                // reveals it.
                if (currentMenuStatus == MenuStatus.close) {
                    scrollTo(0, 0);
                } else if (currentMenuStatus == MenuStatus.open) {
                    scrollTo(menuWidth, 0);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (isCanSideslip) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // Snaps at the halfway point: with menuWidth 300 and a left menu, scrollX 200
                    // (over 150) closes and 100 opens; for a right menu, 200 opens.
                    int scrollX = getScrollX();
                    if (currentMenuLocation == MenuLocation.left) {
                        if (scrollX > menuWidth / 2) {
                            closeMenu();
                        } else {
                            openMenu();
                        }

                        if (callBackListener != null) {
                            callBackListener.onTouchUp(this);
                        }
                    } else if (currentMenuLocation == MenuLocation.right) {
                        if (scrollX > menuWidth / 2) {
                            openMenu();
                        } else {
                            closeMenu();
                        }
                        if (callBackListener != null) {
                            callBackListener.onTouchUp(this);
                        }
                    }

                    // Consuming UP without calling super skips the scroll view's own fling, so
                    // only the snap animation runs.
                    return true;
            }

            // Down and move go to the scroll view, which performs the drag.
            return super.onTouchEvent(ev);
        } else {
            // Swallow move/up so the menu cannot be dragged
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    return true;
            }

            // Down still reaches the scroll view, so events such as focus handling keep working.
            return super.onTouchEvent(ev);
        }
    }

    public void openMenu() {
        Log.info("openMenu");
        // Status changes immediately, so getMenuStatus reports open while the scroll is still
        // animating.
        currentMenuStatus = MenuStatus.open;
        if (currentMenuLocation == MenuLocation.left) {
            smoothScrollTo(0, 0);
        } else if (currentMenuLocation == MenuLocation.right) {
            smoothScrollTo(menuWidth, 0);
        }
    }

    public void closeMenu() {
        Log.info("closeMenu");
        currentMenuStatus = MenuStatus.close;
        if (currentMenuLocation == MenuLocation.left) {
            // Animates to the same offsets that onLayout sets instantly for a closed menu.
            smoothScrollTo(menuWidth, 0);
        } else if (currentMenuLocation == MenuLocation.right) {
            smoothScrollTo(0, 0);
        }
    }

    public MenuStatus getMenuStatus() {
        return currentMenuStatus;
    }

    public void setIsCanSideslip(boolean _isCanSideslip) {
        isCanSideslip = _isCanSideslip;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callBackListener != null) {
            callBackListener.onScrollChanged();
        }
    }
}
