/*
 * Renders a WebView with a separately rounded radius on each corner. Each frame, draw paints the
 * WebView into an offscreen bitmap, erases the four corner areas, and copies the bitmap onto the
 * real canvas at the scroll offset. onMeasure supplies the size used for both the bitmap and the
 * corner shapes; it stays at 100x100 until a nonzero measurement arrives. The corner helpers read
 * x, y, width and height, so they give correct shapes only after draw has set the scroll offset.
 */
package com.syterix.mylibbase.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.syterix.mylibprintlog.Logger;

public class CusWebView extends WebView{
	private static Logger Log = Logger.getLogger(MyWebChromeClient.class);
	private float leftTopRadius = 0;
	private float rightTopRadius = 0;
	private float rightBottomRadius = 0;
	private float leftBottomRadius = 0;
	private Paint paint;
	private int width = 100;
	private int height = 100;
	private int x;
	private int y;
	private Bitmap bitmap;

	public CusWebView(Context context) {
		super(context);
		init(context);
	}

	public CusWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CusWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// DST_OUT clears the destination wherever the filled shape is opaque, so each corner path
		// cuts pixels out of the bitmap instead of painting over them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/**
	 * Radii are in pixels; a radius of 0, the default, gives an empty path and leaves that corner
	 * square. No redraw is requested here, so new radii appear on the next draw.
	 */
	public void setRadius(float leftTopRadius, float rightTopRadius,
			float rightBottomRadius, float leftBottomRadius) {
		this.leftTopRadius = leftTopRadius;
		this.rightTopRadius = rightTopRadius;
		this.rightBottomRadius = rightBottomRadius;
		this.leftBottomRadius = leftBottomRadius;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// A zero measurement keeps the previous size, because Bitmap.createBitmap throws on a zero
		// width or height.
		if (measuredWidth != 0) {
			width = getMeasuredWidth();
		}
		if (measuredHeight != 0) {
			height = getMeasuredHeight();
		}
	}

	@Override
	public void draw(Canvas c) {

		Log.info("--draw()-width ="+width);
		Log.info("--draw()-height ="+height);
		// Content is drawn at scroll-offset coordinates, so the corners are placed relative to the
		// scroll position and the view-sized bitmap is translated by it.
		x = getScrollX();
		y = getScrollY();
		// A view-sized ARGB bitmap is kept and cleared between draws; it is recreated on resize.
		if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} else {
			bitmap.eraseColor(0);
		}
		Canvas canvas = new Canvas(bitmap);
		// Content is drawn at scroll coordinates, so shifting by the offset brings the visible
		// part into the bitmap; with scrollY 300, content at y 300 lands on bitmap row 0.
		canvas.translate(-x, -y);
		super.draw(canvas);

		// draw leftUp round corner
		drawLeftUp(canvas);
		// draw rightUp round corner
		drawRightUp(canvas);
		// draw leftDown round corner
		drawLeftDown(canvas);
		// draw rightDown round corner
		drawRightDown(canvas);
		// The view canvas itself uses scroll coordinates, so drawing at (x, y) puts the bitmap
		// exactly over the visible area.
		c.drawBitmap(bitmap, x, y, null);
	}

	/**
	 * Builds the region between the square corner and the rounded edge. With radius 20 and no
	 * scroll, it goes from (0,20) up to (0,0) and across to (20,0), then follows a quarter circle
	 * counterclockwise from top (-90 degrees) to left back toward (0,20).
	 */
	private void drawLeftUp(Canvas canvas) {
		Path path = new Path();
		path.moveTo(x, y + leftTopRadius);
		path.lineTo(x, y);
		path.lineTo(x + leftTopRadius, y);
		path.arcTo(new RectF(x, y, x + leftTopRadius * 2, y + leftTopRadius * 2),-90, -90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Mirrors the top-left shape at the bottom edge; the arc sweeps from bottom (90 degrees) to
	 * left (180 degrees).
	 */
	private void drawLeftDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(x, y + height - leftBottomRadius);
		path.lineTo(x, y + height);
		path.lineTo(x + leftBottomRadius, y + height);
		path.arcTo(new RectF(x, y + height - leftBottomRadius * 2, x
				+ leftBottomRadius * 2, y + height), 90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Uses the bottom-right corner; the arc runs from the right side (0 degrees) to the bottom (90
	 * degrees) of a circle placed in the corner's 2r box.
	 */
	private void drawRightDown(Canvas canvas) {
		Path path = new Path();
		path.moveTo(x + width - rightBottomRadius, y + height);
		path.lineTo(x + width, y + height);
		path.lineTo(x + width, y + height - rightBottomRadius);
		path.arcTo(new RectF(x + width - rightBottomRadius * 2, y + height
				- rightBottomRadius * 2, x + width, y + height), 0, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Uses the top-right corner; the arc starts at top (-90 degrees) and sweeps clockwise back to
	 * the right edge.
	 */
	private void drawRightUp(Canvas canvas) {
		Path path = new Path();
		path.moveTo(x + width, y + rightTopRadius);
		path.lineTo(x + width, y);
		path.lineTo(x + width - rightTopRadius, y);
		path.arcTo(new RectF(x + width - rightTopRadius * 2, y,
				x + width, y + rightTopRadius * 2), -90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}


}
