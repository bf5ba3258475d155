/*
 * Shows an image inside a FrameLayout and, when animation is on, treats it as a horizontal strip
 * of equal-width pages played as a frame animation. The bitmap comes either from ImageCache
 * through xhrHandler on the main looper or from a drawable resource. It is cut into pages on one
 * shared background thread and handed to drawHandler, which swaps in the new pages, shows the
 * first one and may start playback. Playback chains delayed posts on the ImageView through
 * runStep, and most state changes hold the lock on the animated flag. setAnimation must come
 * before the image is set, because slicing reads the page count it stores.
 */
package com.syterix.mycontrol.driftview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 动画图片显示控件
 */
public class AnimationImage extends FrameLayout {
    /**
     * Doubles as the lock guarding pages, bitmaps, animationStep and stepChain; its value decides
     * whether an image is sliced into pages or kept whole.
     */
    private final AtomicBoolean animated = new AtomicBoolean(false);
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int pages = 0;
    private int fps = 0;
    private int interval = 0;
    private String url = null;
    private Bitmap[] bitmaps = null;
    private ImageView imageView = null;
    /**
     * Index of the next page runStep will show; -1 means stopped, and pending steps then do
     * nothing.
     */
    private int animationStep = -1;
    private boolean loop = true;
    /**
     * Whether playback may run; set from autoPlay and cleared when a non-looping run reaches its
     * last page.
     */
    private boolean animationPlay = true;

    private IAnimationListener mAnimationListener = null;

    public interface IAnimationListener {
        public void onDrawPage(int page);

        public void onComplete();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean getLoop() {
        return loop;
    }

    /**
     * Swaps under the old listener's lock, so the swap waits while runStep is inside a callback
     * holding that same lock.
     */
    public void setOnAnimationListenner(IAnimationListener el) {
        if (mAnimationListener == null) {
            mAnimationListener = el;
        } else {
            synchronized (mAnimationListener) {
                mAnimationListener = el;
            }
        }
    }

    @SuppressWarnings("unused")
    public AnimationImage(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public AnimationImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stops playback and discards the current pages and view; the size is kept from before unless
     * both new dimensions are positive.
     */
    public void setAnimation(boolean isAnimated, int imageWidth, int imageHeight, int pages, int fps, int interval) {
        stopAnimation();
        synchronized (animated) {
            clearBitmaps();
            this.animated.set(isAnimated);
            if (imageWidth > 0 && imageHeight > 0) {
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
            }
            this.pages = pages;
            this.fps = fps;
            this.interval = interval;
        }
    }

    public void setImageUrl(String url) {
        setImageUrl(url, true);
    }


    public void setImageUrl(String url, boolean autoPlay) {
        stopAnimation();
        // An empty url is ignored, but playback has already been stopped above and the current
        // pages stay.
        if (!TextUtils.isEmpty(url)) {
            synchronized (animated) {
                clearBitmaps();
                this.animationPlay = autoPlay;
                this.url = url;
                ImageCache.getBitmapFromURL(url, xhrHandler);
            }
        }
    }

    public void setImageSourceID(int sourceID) {
        setImageSourceID(sourceID, true);
    }

    public void setImageSourceID(int sourceID, boolean autoPlay) {
        stopAnimation();
        if (sourceID > 0) {
            synchronized (animated) {
                clearBitmaps();
                this.animationPlay = autoPlay;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(sourceID);
                if (bitmapDrawable != null) {
                    Bitmap b = bitmapDrawable.getBitmap();
                    if (b != null && !b.isRecycled()) {
                        // The resource bitmap is not this view's to recycle, so excBitmap copies
                        // it when it would be kept as the single page.
                        needRecycleBitmap = false;
                        excBitmap(b);
                    }
                }
            }
        }
    }

    /**
     * Whether the bitmap passed to excBitmap may be recycled after slicing: true for cache
     * downloads, false for resources.
     */
    private boolean needRecycleBitmap = true;
    /**
     * 子线程执行器
     */
    private static final ExecutorService threadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("AnimationImage"));
    /**
     * Incremented on each start; a delayed step continues only if its captured value still
     * matches, which cancels chains from earlier starts.
     */
    private int stepChain = 0;

    private void excBitmap(Bitmap b) {
        if (b != null) {
            // Captured now because another image may change the field before the worker runs.
            final boolean recycleSource = needRecycleBitmap;
            threadPool.execute(new MyRunnable(b, drawHandler) {
                @Override
                public void run() {
                    Bitmap b = (Bitmap) obj;
                    Bitmap[] slices = null;
                    synchronized (animated) {
                        if (!animated.get()) { //不播放动画
                            slices = new Bitmap[1];
                            slices[0] = recycleSource ? b : b.copy(b.getConfig(), false);
                        } else {
                            // With animation on but no positive page count, slices stay null and
                            // the handler shows nothing.
                            if (pages > 0) {
                                slices = new Bitmap[pages];
                                int x = 0;//clipX
                                int y = 0;//clipY
                                // Each page gets an equal share of the width; e.g. 300 px and 4
                                // pages give w=75 at x=0, 75, 150, 225, and remainder pixels on
                                // the right are dropped.
                                int w = b.getWidth() / pages;//clipW
                                int h = b.getHeight();//clipH
                                for (int i = 0; i < pages; i++) {
                                    x = i * w;
                                    slices[i] = Bitmap.createBitmap(b, x, y, w, h, null, false);
                                }
                            }
                        }
                    }
                    // The source is recycled only when owned and not itself kept as the first
                    // page, as on the non-animated path.
                    if(b!=null&&!b.isRecycled()&& recycleSource && (slices == null || slices[0] != b)){
                        b.recycle();
                    }
                    drawHandler.sendMessage(drawHandler.obtainMessage(0, slices));
                }
            });
        }
    }

    private MyRunLastHandler drawHandler = new MyRunLastHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            synchronized (animated) {
                clearBitmaps();
                // The old pages are recycled before being replaced, so only one set stays alive
                // even if images arrive out of order.
                bitmaps = (Bitmap[]) msg.obj;
                if (bitmaps != null && bitmaps.length > 0) {
                    newImageView(bitmaps[0]);
                }
            }
            // Uses the autoPlay value given with the image; startAnimation further requires
            // animation on and more than one page.
            if (animationPlay) {
                startAnimation();
            }
            return false;
        }
    });

    public void startAnimation() {
        synchronized (animated) {
            if (animated.get()) {
                if (bitmaps != null && bitmaps.length > 1) {
                    animationPlay = true;
                    // Restarting from page 0 and bumping the chain drops any delayed step still
                    // pending from an earlier run.
                    animationStep = 0;
                    stepChain++;
                    runStep();
                }
            }
        }
    }

    public void stopAnimation() {
        synchronized (animated) {
            // Pending delayed steps still fire, but runStep ignores them while the step is
            // negative; startAnimation resumes from page 0.
            animationStep = -1;
        }
    }

    public void drawPage(int page) {
        synchronized (animated) {
            if (page >= 0 && bitmaps != null && bitmaps.length > page) {
                newImageView(bitmaps[page]);
                // While playing, the next delayed step continues from this page, so it stays on
                // screen for one more frame before moving on.
                if (animationStep >= 0) {
                    animationStep = page;
                }
            }
        }
    }

    private void runStep() {
        if (!animationPlay) {
            return;
        }
        if (!animated.get()) {
            return;
        }
        if (bitmaps != null && bitmaps.length > 1) {
            if (animationStep >= 0) {
                // Each frame lasts 1000/fps ms; e.g. fps 10 gives 100 ms, and with loop on and
                // interval 500 the last page stays 600 ms before page 0.
                int delay = 1000 / fps;
                if (animationStep >= (bitmaps.length - 1)) {
                    if (loop) {
                        delay += interval;
                    } else {
                        // Without loop the last page is shown once, and the zero-delay post that
                        // follows returns at the first check because animationPlay is now false.
                        animationPlay = false;
                        delay = 0;
                    }
                    animationStep = bitmaps.length - 1;
                }
                final int chain = stepChain;
                // The listener hears about the page before it is set on the view.
                if (mAnimationListener != null) {
                    synchronized (mAnimationListener) {
                        if (mAnimationListener != null) {
                            mAnimationListener.onDrawPage(animationStep);
                        }
                    }
                }
                // The view showing the page also carries the next step, tagged with the chain
                // value of the run it belongs to.
                newImageView(bitmaps[animationStep]).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (animated) {
                            if (chain == stepChain) {
                                runStep();
                            }
                        }
                    }
                }, delay);
                // onComplete fires as the last page is shown, after its step is posted, and the
                // index wraps to 0 even when loop is off.
                if (animationStep >= (bitmaps.length - 1)) {
                    if (mAnimationListener != null) {
                        synchronized (mAnimationListener) {
                            if (mAnimationListener != null) {
                                mAnimationListener.onComplete();
                            }
                        }
                    }
                    animationStep = 0;
                } else {
                    animationStep++;
                }
            }
        }
    }

    /**
     * Removes the ImageView and recycles every page; every caller except finalize holds the
     * animated lock.
     */
    private void clearBitmaps() {
        if (imageView != null) {
            removeView(imageView);
            imageView = null;
        }
        if (bitmaps != null && bitmaps.length > 0) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                }
                bitmaps[i] = null;
            }
            bitmaps = null;
        }
    }

    /**
     * Runs on the main looper; message 0 with a live Bitmap is the downloaded image, marked for
     * recycling once sliced.
     */
    private MyRunLastHandler xhrHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    if (msg.obj != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            needRecycleBitmap = true;
                            excBitmap(bitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Builds the ImageView on first use, centred and filling the parent unless a positive image
     * size was set, which DisplayUtil converts; later calls only swap the bitmap, and a null
     * bitmap keeps the current one.
     */
    private ImageView newImageView(Bitmap bitmap) {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            FrameLayout.LayoutParams iLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT,
                    Gravity.CENTER);
            if (imageWidth > 0 && imageHeight > 0) {
                iLayoutParams.width = (int) DisplayUtil.widthpx2px(imageWidth);
                iLayoutParams.height = (int) DisplayUtil.heightpx2px(imageHeight);
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            addView(imageView, iLayoutParams);
        } else {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        return imageView;
    }

    @Override
    protected void finalize() throws Throwable {
        // Recycles the pages if the view is collected while still holding them.
        clearBitmaps();
        super.finalize();
    }
}
