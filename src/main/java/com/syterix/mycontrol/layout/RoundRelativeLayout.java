/*
 * Clips a RelativeLayout's drawing to a rounded rectangle. onDraw renders the layout into an
 * off-screen ARGB_8888 buffer, draws the alpha mask from getBitmap over it with DST_IN so that
 * pixels outside the rounded rect become transparent, and then draws the result. The buffer is
 * cached behind a weak reference and the mask is kept in a field. invalidate, which size changes
 * and reDraw both reach, drops both, so the next draw rebuilds them at the current size and
 * radius.
 */
package com.syterix.mycontrol.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.syterix.mycontrol.R;
import com.syterix.mylibprintlog.Logger;

import java.lang.ref.WeakReference;

public class RoundRelativeLayout extends RelativeLayout {
    private static Logger Log = Logger.getLogger(RoundRelativeLayout.class);
    /**
     * Cached masked result; weak so the system may reclaim it, in which case onDraw rebuilds it.
     */
    private WeakReference<Bitmap> mWeakBitmap;
    /**
     * Corner radius in pixels, used as both the x and y radius of the mask.
     */
    private int mBorderRadius;
    private Paint mPaint;
    /**
     * DST_IN keeps destination pixels scaled by the source alpha, so the opaque interior of the
     * mask survives and its transparent corners erase.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private static final int BODER_RADIUS_DEFAULT = 10;
    private Bitmap mMaskBitmap;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this the rounding would never run.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mctrl_RoundRelativeLayoutStyle);
        // The 10 dp default is converted to pixels by density, e.g. 30 px at density 3.
        mBorderRadius = a.getDimensionPixelSize(R.styleable.mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BODER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
        a.recycle();
    }

    public void reDraw(int _borderRadius) {
        Log.info("reDraw _borderRadius=" + _borderRadius);
        // Takes pixels, not dp; invalidate then discards the old mask so the new radius is used.
        mBorderRadius = _borderRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.info("onDraw");
        Bitmap bitmap = mWeakBitmap == null ? null : mWeakBitmap.get();
        // Rebuilds only when no live cached buffer exists and a background is set.
        if ((bitmap == null || bitmap.isRecycled()) && getBackground() != null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bufferCanvas = new Canvas(bitmap);
            super.onDraw(bufferCanvas);

            if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
                mMaskBitmap = getBitmap();
            }

            mPaint.reset();
            mPaint.setFilterBitmap(false);
            mPaint.setXfermode(mXfermode);

            bufferCanvas.drawBitmap(mMaskBitmap, getMatrix(), mPaint);

            mPaint.setXfermode(null);
            canvas.drawBitmap(bitmap, getMatrix(), null);

            mWeakBitmap = new WeakReference<>(bitmap);
        }

        if (bitmap != null) {
            mPaint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        }
    }

    public Bitmap getBitmap() {
        Log.info("getBitmap mBorderRadius=" + mBorderRadius);
        // DST_IN reads only alpha, so the black color has no visible effect and the 4444 format is
        // enough.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, paint);
        return bitmap;
    }

    @Override
    public void invalidate() {
        // Every invalidate drops the cached buffer and recycles the mask, so any redraw request
        // rebuilds both.
        mWeakBitmap = null;
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Mask and buffer were sized to the old bounds, so they must be rebuilt.
        invalidate();
    }
}
