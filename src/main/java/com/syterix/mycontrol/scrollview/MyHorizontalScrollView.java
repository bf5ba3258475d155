/*
 * Horizontal scroll view that can be switched between normal touch scrolling and ignoring touches,
 * and that logs each scroll-position change before passing it to one optional listener. The flag
 * is read on every touch event, so calling setCanScroll takes effect from the next event.
 */
package com.syterix.mycontrol.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.syterix.mylibprintlog.Logger;

/**
 * 新建一个scrollview继承HorizontalScrollView，并实现其监听
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private static Logger Log = Logger.getLogger(MyHorizontalScrollView.class);
    /**
     * Read on every onTouchEvent; true by default, so the view behaves like a plain
     * HorizontalScrollView until it is turned off.
     */
    private boolean canScroll = true;
    private CallBackListener callBackListener = null;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface CallBackListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * 这里是监听其滚动状态
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        Log.info("onScrollChanged l=" + l + "; t=" + t + "; oldl=" + oldl + "; oldt=" + oldt);
        // The base class runs first, then the listener receives the same new and old offsets; with
        // no listener set, only the log line is written.
        super.onScrollChanged(l, t, oldl, oldt);
        if (callBackListener != null) {
            callBackListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.info("aaaaaaaaa MyHorizontalScrollView onTouchEvent");
        if (canScroll) {  // 如果设置可以滑动，那就给用户滑动，否则禁止滑动
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
