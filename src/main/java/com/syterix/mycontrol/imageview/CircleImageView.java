/*
 * Draws the drawable as a disc. onDraw turns it into a bitmap through getBitmap, scales and moves
 * a BitmapShader so the bitmap covers the largest circle in the padded content area, fills that
 * circle, then strokes the ring just inside its edge. Border width and colour are read once in the
 * constructor into mBorderPaint. Without a usable bitmap, ImageView draws as usual.
 */
package com.syterix.mycontrol.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syterix.mycontrol.R;

/**
 * 圆形图片控件: draws its image cropped to the largest centred circle, with an optional ring
 * (attributes border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw; setScale in onDraw replaces the whole matrix before postTranslate, so
	 * no earlier transform carries over.
	 */
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth = 0;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		// Opaque black when the layout gives no border_color.
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFF000000));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on its path, which is why onDraw insets the ring by half the width.
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		float radius = Math.min(contentW, contentH) / 2f;
		// Padding at least as large as the view leaves nothing to draw, not even ImageView's own
		// drawing.
		if (radius <= 0) {
			return;
		}
		// Centre-crop the bitmap onto the circle.
		float diameter = radius * 2;
		// The larger factor makes the bitmap cover the circle on both axes. Example: radius 50
		// gives diameter 100; a 200x100 bitmap gets max(0.5, 1.0) = 1.0, so it stays 200x100, is
		// shifted left by 100 from cx, and its sides fall outside the circle.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		if (mBorderWidth > 0) {
			// Example: radius 50 and border 4 draw the ring on radius 48, so the stroke covers 46
			// to 50 and stays inside the image circle.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/** The drawable as a bitmap: a BitmapDrawable's own, any other drawn into a new one; null when empty. */
	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no intrinsic size report -1, so they get no bitmap and fall back to
		// ImageView's drawing.
		if (w <= 0 || h <= 0) {
			return null;
		}
		// Non-bitmap drawables are drawn into a new bitmap at their intrinsic size on every
		// onDraw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
