/*
 * An ImageView that draws its image clipped to a rounded rectangle, with eight corner radii read
 * from XML attributes. Every way of setting an image stores a Bitmap in mBitmap and calls setup,
 * which builds a paint around a BitmapShader. Size changes also call setup, so the shader matrix
 * follows the current view size. onDraw then fills a rounded-rect path with that paint and never
 * calls the ImageView drawing, so the shader matrix, not ImageView's own scaling or padding,
 * decides where the image lands.
 */
package com.syterix.mycontrol.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syterix.mycontrol.R;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class RoundedImageView extends ImageView {
	private Logger Log = Logger.getLogger(RoundedImageView.class);
	
	private static final int COLORDRAWABLE_DIMENSION = 1;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	private Bitmap mBitmap;
	private Paint mBitmapPaint;
	private BitmapShader mBitmapShader;
	private int viewWidth;
	private int viewHeight;
	private final float defaultRadius = 10.0f;
	/**
	 * Holds an x and a y radius for each corner, in the order Path.addRoundRect reads them:
	 * top-left, top-right, bottom-right, bottom-left. Any attribute left unset keeps 10, and the
	 * one-argument constructor keeps all eight defaults.
	 */
	private float[] rids = { defaultRadius, defaultRadius, defaultRadius,
			defaultRadius, defaultRadius, defaultRadius, defaultRadius,
			defaultRadius };
	
	/**
	 * Keeps every radius at its default and skips the layer-type change made by the attribute
	 * constructor.
	 */
	public RoundedImageView(Context context) {
		super(context);
	}
	
	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Below API 18 the view draws on a software layer. From 18 on, the default layer type is
		// kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Each radius is read as a float with the default as fallback. The TypedArray is recycled
		// once all eight reads are done.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView, defStyle, 0);
		rids[0] = ta.getFloat(R.styleable.RoundedImageView_leftTopX,
				defaultRadius);
		rids[1] = ta.getFloat(R.styleable.RoundedImageView_leftTopY,
				defaultRadius);
		rids[2] = ta.getFloat(R.styleable.RoundedImageView_rightTopX,
				defaultRadius);
		rids[3] = ta.getFloat(R.styleable.RoundedImageView_rightTopY,
				defaultRadius);
		rids[4] = ta.getFloat(R.styleable.RoundedImageView_rightBottomX,
				defaultRadius);
		rids[5] = ta.getFloat(R.styleable.RoundedImageView_rightBottomY,
				defaultRadius);
		rids[6] = ta.getFloat(R.styleable.RoundedImageView_leftBottomX,
				defaultRadius);
		rids[7] = ta.getFloat(R.styleable.RoundedImageView_leftBottomY,
				defaultRadius);
		ta.recycle();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The stored size feeds updateShaderMatrix. Calling setup here fits a bitmap that was set
		// before layout, when both sizes were still 0.
		viewWidth = w;
		viewHeight = h;
		
		setup();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		
		setup();
	}

	@Override
	public void setImageDrawable(Drawable ddw) {
		super.setImageDrawable(ddw);
		mBitmap = getBitmapFromDrawable(ddw);
		
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// getDrawable returns what the superclass just resolved from resId, so mBitmap matches the
		// drawable ImageView holds.
		mBitmap = getBitmapFromDrawable(getDrawable());
		
		setup();
	}
	
	/**
	 * A BitmapDrawable gives back its own bitmap. Other drawables are rendered into a new
	 * ARGB_8888 bitmap at their intrinsic size, and a ColorDrawable into 1x1. Returns null for a
	 * null drawable, a drawable without a usable size, or when allocation runs out of memory.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		
		try {
			Bitmap bitmap;
		
			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
			} else {
				// An intrinsic size of -1 or 0 makes createBitmap throw IllegalArgumentException,
				// which the catch below turns into null.
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}
			
			Canvas canvas = new Canvas(bitmap);
			// The bounds cover the whole new bitmap, so the drawable is drawn scaled to fill it.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			
			return bitmap;
		}catch (OutOfMemoryError e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return null;
		}catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Rebuilds the paint and shader after every bitmap or size change. With no bitmap it clears
	 * them, and onDraw paints nothing while mBitmapPaint is null.
	 */
	private void setup() {
		if (mBitmap != null) {
			mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mBitmapPaint.setStyle(Paint.Style.FILL);

			mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
			mBitmapPaint.setShader(mBitmapShader);
			
			// Before the first size change, viewWidth and viewHeight are 0 and the matrix is left
			// unset. The later onSizeChanged call to setup fills it in.
			updateShaderMatrix();
			invalidate();
		} else {
			mBitmapPaint = null;
			mBitmapShader = null;
			invalidate();
		}
	}
	
	/**
	 * Maps the bitmap onto the view. FIT_XY stretches it to fill exactly, and every other scale
	 * type is handled as a centred crop. Here the RectF named drawable holds the view bounds and
	 * the one named view holds the bitmap bounds.
	 */
	private void updateShaderMatrix() {
		if (mBitmap != null && viewWidth > 0 && viewHeight > 0) {
			float dx = 0, dy = 0;
			float scale;
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			RectF drawable = new RectF(0, 0, viewWidth, viewHeight);
			RectF view = new RectF(0, 0, width, height);
			Matrix shaderMatrix = new Matrix();
			if (getScaleType() == ScaleType.FIT_XY) {
				shaderMatrix.setRectToRect(view, drawable, Matrix.ScaleToFit.FILL);
			} else {
				// Compares the aspect ratios and scales by the larger ratio so the bitmap covers
				// the view. Example: a view of 200x100 with a bitmap of 100x100 gives 10000 >
				// 20000, which is false. So scale = 200/100 = 2 and dy = (100 - 200) * 0.5 = -50:
				// the bitmap is 200x200, shifted up 50 and cropped top and bottom.
				if (drawable.height() * view.width() > drawable.width()
						* view.height()) {
					scale = drawable.height() / view.height();
					dx = (drawable.width() - view.width() * scale) * 0.5f;
				} else {
					scale = drawable.width() / view.width();
					dy = (drawable.height() - view.height() * scale) * 0.5f;
				}

				shaderMatrix.setScale(scale, scale);
				// The translation is applied after the scale, so dx and dy are in view pixels.
				// Each is rounded by adding 0.5 and truncating.
				shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
			}

			mBitmapShader.setLocalMatrix(shaderMatrix);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With no bitmap, nothing is drawn at all, not even a background from ImageView.
		if (mBitmapPaint != null) {
			canvas.save();

			Path path = new Path();
			RectF rect = new RectF(0, 0, getWidth(), getHeight());
			// Filling this path with the shader paint draws only the bitmap pixels inside the
			// rounded rectangle. The rectangle spans the full view, ignoring padding.
			path.addRoundRect(rect, rids, Path.Direction.CW);
			canvas.drawPath(path, mBitmapPaint);

			canvas.restore();
		}
	}
}
