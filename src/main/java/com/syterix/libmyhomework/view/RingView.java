/*
 * Draws a circular percentage ring: a light grey full circle with a coloured arc on top that
 * starts at twelve o'clock and grows clockwise in proportion to percentage. The value and colour
 * come from XML attributes or setters. Each new value is animated from 0 over one second, and
 * onAnimationUpdate overwrites percentage on every frame, so that field holds the value currently
 * drawn rather than the target. onMeasure forces a square size and builds the oval rectangle that
 * onDraw needs.
 */
package com.syterix.libmyhomework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;

/**
 * @ClassName: RingView
 * @Description: 带动画的圆环百分比进度
 */
public class RingView extends View implements ValueAnimator.AnimatorUpdateListener {

    Paint mPaint = null;
    RectF mRectF = null;
    int mRingLineWidth = (int) DisplayUtil.widthpx2px(12);    // 圆环宽度
    int percentage = 0; //0-100
    int color = Color.parseColor("#3cc2ff"); // 进度颜色

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null && context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingView);
            percentage = typedArray.getInt(R.styleable.RingView_percentage, 0);
            color = typedArray.getColor(R.styleable.RingView_color, Color.parseColor("#3cc2ff"));
        }

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingLineWidth);
        mPaint.setColor(Color.parseColor("#e5e9f2"));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);

        // The animator takes the target now; until it finishes, percentage follows the animated
        // value, starting at 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, percentage).setDuration(1000);
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mMinHeight = getSuggestedMinimumHeight();
        int mMinWidth = getSuggestedMinimumWidth();
        int mHeight = getDefaultSize(mMinHeight, heightMeasureSpec);
        int mWidth = getDefaultSize(mMinWidth, widthMeasureSpec);
        int mSize = Math.min(mWidth, mHeight);
        setMeasuredDimension(mSize, mSize);
        // The oval is inset by the ring width on every side so the stroke, centred on the oval's
        // outline, stays inside the view; for a 200-pixel square and width 12 the rect spans 12 to
        // 188.
        mRectF = new RectF(mRingLineWidth, mRingLineWidth, mSize - mRingLineWidth, mSize - mRingLineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景圆环
        mPaint.setColor(Color.parseColor("#e5e9f2"));
        canvas.drawArc(mRectF, 0, 360, false, mPaint);

        // 从顶部开始绘制进度
        mPaint.setColor(color);
        // Start angle -90 is the top, and the sweep uses integer division, so 37 percent gives 37
        // * 360 / 100 = 133 degrees.
        canvas.drawArc(mRectF, -90, percentage * 360 / 100, false, mPaint);
    }

    /**
     * 设置圆环宽度
     *
     * @param viewRingLineWidth
     */
    public void setRingLineWidth(int viewRingLineWidth) {
        mRingLineWidth = viewRingLineWidth;
        mPaint.setStrokeWidth(mRingLineWidth);
        // Layout is requested because the oval rectangle is rebuilt only in onMeasure and must be
        // re-inset for the new width.
        requestLayout();
        invalidate();
    }

    /**
     * 设置百分比，限制在 0-100 之间
     *
     * @param _percentage
     */
    public void setPercentage(int _percentage) {
        if (_percentage < 0) _percentage = 0;
        if (_percentage > 100) _percentage = 100;
        this.percentage = _percentage;
        // Each call restarts the animation from 0, even when the new value is above the one
        // already shown.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, percentage).setDuration(1000);
        valueAnimator.addUpdateListener(this);
        valueAnimator.start();
    }

    /**
     * 设置进度颜色
     *
     * @param _color
     */
    public void setColor(int _color) {
        this.color = _color;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.percentage = (int) animation.getAnimatedValue();
        postInvalidate();
    }
}
