/*
 * TextView that paints its own background as a shape whose left edge slants from the bottom-left
 * corner up to triangleWidth along the top, then draws the text over it. init() widens the left
 * padding by the same width so the text clears the slant.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syterix.mylibbase.fontsize.DisplayUtil;

/**
 * @ClassName: TriangleTextView
 * @Description: 左侧带有三角缺口背景的TextView
 */
public class TriangleTextView extends TextView {

    float triangleWidth = DisplayUtil.widthpx2px(28);
    int color = Color.parseColor("#ff3c61");
    Paint paint;

    public TriangleTextView(Context context) {
        super(context);
        init();
    }

    public TriangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TriangleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // This runs once per construction, so the padding grows by triangleWidth only once; a
        // later setPadding call replaces it entirely.
        this.setPadding((int) (this.getPaddingLeft() + triangleWidth), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        Path path = new Path();
        path.moveTo(triangleWidth, 0);
        path.lineTo(this.getWidth(), 0);
        path.lineTo(this.getWidth(), this.getHeight());
        path.lineTo(0, this.getHeight());
        path.close();
        canvas.drawPath(path, paint);
        canvas.save();

        // The text is drawn after the shape so it stays in front.
        super.onDraw(canvas);
    }

    /***
     * 设置背景颜色
     */
    public void setBGColor(int _color) {
        this.color = _color;
        postInvalidate();
    }
}
