/*
 * Extends ImageView so that, once editing is switched on, one finger drags the picture and two
 * fingers pinch-zoom it, by rewriting the translation and scale entries of the image matrix. The
 * image-setter overrides record the picture size and onLayout records the view size; both feed
 * _initMaxAndMinScale, which sets the zoom limits. onTouchEvent routes each action to a handler:
 * down and pointer-down snapshot the current matrix into bitmapDx/Dy and bitmapScaleX/Y, move
 * changes that snapshot, checkBoundary clamps the offsets, and the result is written back. A tap
 * that moved nothing past the tolerance goes to the registered click listener.
 */
package com.syterix.libcontrolscreenpoorhandwriting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * 这个控件实现对图片的缩放和拖动 当设置setCanScaleAndDrag的值为true时支持以上功能， 当设置为false时表现为系统ImageView
 * 
 */
public class ScaleAndDragImageView extends ImageView {
	private static Logger Log = Logger.getLogger(ScaleAndDragImageView.class);

	private final static int MODE_NONE = 0x00; // 手指有离开屏幕动作的手势
	private final static int MODE_DRAG = 0x01; // 用于判别是拖动图像的手势
	private final static int MODE_SCALE = 0x02; // 用于判别是缩放图像的手势
	private final static float MAX_SCALE = 20;// 图形放大时最大的缩放倍数
	/**
	 * A drag counts only after it moves more than this many pixels, and a zoom only after the
	 * squared finger spread changes by more than this.
	 */
	protected final static float TOUCH_TOLERANCE = 4;// 容差值

	protected float viewWindowWidth = 0;// 视窗的宽度
	protected float viewWindowHeight = 0;// 视窗的高度
	protected float bitmapWidth;// 图形的宽度
	protected float bitmapHeight;// 图形的高度
	/**
	 * Lower zoom limit: the scale that fits the whole picture in the view, but never above 1.
	 */
	private float minScale = 1;// 最小缩放倍数
	private float maxScale = MAX_SCALE;// 最大缩放倍数
	protected float bitmapDx = 0;// 图形最后X轴的平移量,也就是向右移动的像素，但是不能超过边界否则就回弹到边界
	protected float bitmapDy = 0;// 图形最后Y轴的平移量也就是向下平移的像素，但是不能超过边界否则就回弹到边界
	/**
	 * Read from the matrix when a gesture starts and then updated by zooming; they stay 0 until
	 * the first touch.
	 */
	protected float bitmapScaleX = 0;// 图形X轴最后缩放的倍数
	protected float bitmapScaleY = 0;// 图形Y轴最后缩放的倍数
	private boolean canScaleAndDrag = false;// 标识是否可以进行编辑，默认为不行
	private float prevTouchX = 0;// 上次事件X轴事点
	private float prevTouchY = 0;// 上次事件Y轴事点
	/**
	 * DRAG after the first finger goes down, SCALE after a second finger, NONE when a finger
	 * lifts; onTouchMove acts only in DRAG or SCALE.
	 */
	private int mode = MODE_NONE;
	/**
	 * -1 means no two-finger gesture is under way; otherwise it holds the last accepted squared
	 * spread from getDistance, which is the denominator of the zoom ratio.
	 */
	private float prevDistance = -1; // 上次图片间两个手指间的距离
	private float prevCenterX = 0;// 上次图片两个手指中心点X轴的放置
	private float prevCenterY = 0;// 上次图片两个手指中心点Y轴的放置

	/**
	 * Reset on each first-finger down; any drag or zoom that passes the tolerance sets it, which
	 * suppresses the click on release.
	 */
	private boolean hasChanged = false;// 标识用户有没有对ImageView进行拖动或者缩放操作
	/**
	 * Kept here because in edit mode onTouchEvent never calls the superclass handler, so the click
	 * has to be delivered by hand.
	 */
	private OnClickListener _OnClickListener = null;
	
	public ScaleAndDragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Gives the view a white background only when the layout did not set one.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 设置图形是否可编辑
	 */
	public void setCanScaleAndDrag(boolean _canScaleAndDrag) {
		// Switching either way resets mode to NONE, so move events are ignored until a new
		// first-finger down.
		if (canScaleAndDrag != _canScaleAndDrag) {
			if (_canScaleAndDrag) {
				setImageMatrix(getImageMatrix());
				canScaleAndDrag = true;
				mode = MODE_NONE;
			} else {
				canScaleAndDrag = false;
				mode = MODE_NONE;
			}
		}
	}

	/**
	 * 获取图形的编辑属性
	 * 
	 * @return 是否是可编辑的状态
	 */
	public boolean getCanScaleAndDrag() {
		return canScaleAndDrag;
	}

	public ScaleAndDragImageView(Context context) {
		this(context, null);
	}

	public ScaleAndDragImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on a size change or while the view size is still unknown, and recomputes the limits
		// only when the width or height really differs from the stored values.
		if (changed || viewWindowWidth == 0 || viewWindowHeight == 0) {
			Log.info("onLayout:right=" + right + ";bottom=" + bottom + ";top=" + top + ";left=" + left);
			if (viewWindowHeight != bottom - top || viewWindowWidth != right - left) {
				viewWindowHeight = bottom - top;
				viewWindowWidth = right - left;
				Log.info("onLayout:viewWindowWidth=" + viewWindowWidth + ";viewWindowHeight=" + viewWindowHeight);
				_initMaxAndMinScale();
			}
		}
	}

	@Override
	/** 通过resourceId设置图片 */
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		Resources resources = getResources();
		if (resources != null) {
			try {
				Drawable d = resources.getDrawable(resId);
				if (d != null) {
					// The cast throws for a drawable that is not a BitmapDrawable; the catch logs
					// it and leaves the stored size and limits as they were.
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap bmp = bd.getBitmap();
					if (bmp != null) {
						bitmapWidth = bmp.getWidth();
						bitmapHeight = bmp.getHeight();
						Log.info("setImageResource:bitmapWidth=" + bitmapWidth +";bitmapHeight=" + bitmapHeight);
						_initMaxAndMinScale();
					}
				}
			} catch (Exception e) {
				Log.info("ScreenPoorHandwriting Unable to find resource: " + resId);
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	@Override
	/** 直接将一个drawable设置到ImageView控件中 */
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Drawables without a positive intrinsic size leave the previous size and limits in place.
		if (drawable != null && drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
			bitmapWidth = drawable.getIntrinsicWidth();
			bitmapHeight = drawable.getIntrinsicHeight();
			Log.info("setImageDrawable:bitmapWidth=" + bitmapWidth +";bitmapHeight=" + bitmapHeight);
			_initMaxAndMinScale();
		}
	}

	@Override
	/** 将图形设置到ImageView中 */
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
			Log.info("setImageBitmap:bitmapWidth=" + bitmapWidth +";bitmapHeight=" + bitmapHeight);
			_initMaxAndMinScale();
		}
	}

	/**
	 * 初始化缩放的最大和最小值
	 * 
	 */
	private void _initMaxAndMinScale() {
		// Does nothing until both the view size and the picture size are known, so whichever of
		// onLayout or an image setter runs second produces the limits.
		if (viewWindowWidth > 0 && viewWindowHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0) {

			float scaleX = viewWindowWidth / bitmapWidth;
			float scaleY = viewWindowHeight / bitmapHeight;
			// minScale takes the smaller axis ratio so the whole picture fits; a 1080x720 view and
			// a 2160x720 picture give scaleX 0.5 and scaleY 1, so minScale is 0.5, while a picture
			// smaller than the view on both axes is capped at 1.
			if (scaleX > scaleY) {
				minScale = scaleY;
			} else {
				minScale = scaleX;
			}
			if (minScale > 1) {
				minScale = 1;
			}
			// maxScale stays at 20 unless the picture needs more than 20 on an axis to fill the
			// view; then the larger ratio becomes the ceiling, so a 10x10 picture in a 300x200
			// view gives 30.
			if (scaleX > MAX_SCALE || scaleY > MAX_SCALE) {
				if (scaleX > scaleY) {
					maxScale = scaleX;
				} else {
					maxScale = scaleY;
				}
			} else {
				maxScale = MAX_SCALE;
			}
			Log.info("_initMaxAndMinScale:maxScale=" + maxScale +";minScale=" + minScale);
		}
	}

	/**
	 * 手指按下事件的操作
	 * 
	 * @param event
	 */
	private void onTouchDown(MotionEvent event) {
		prevTouchX = event.getX();
		prevTouchY = event.getY();
		mode = MODE_DRAG;
		Log.info("onTouchDown:prevTouchX=" + prevTouchX + ";prevTouchY=" + prevTouchY);
		if (getImageMatrix() != null) {
			// The gesture starts from the matrix as it is now.
			float v[] = new float[9];
			getImageMatrix().getValues(v);
			bitmapDx = v[Matrix.MTRANS_X];
			bitmapDy = v[Matrix.MTRANS_Y];
			bitmapScaleX = v[Matrix.MSCALE_X];
			bitmapScaleY = v[Matrix.MSCALE_Y];
			Log.info("onTouchDown:bitmapDx=" + bitmapDx + ";bitmapDy=" + bitmapDy + ";bitmapScaleX=" + bitmapScaleX
					+ ";bitmapScaleY=" + bitmapScaleY);
		}
	}

	/**
	 * 手指离起事件的操作
	 * 
	 * @param event
	 */
	private void onTouchUp(MotionEvent event) {
		// 没有进行中的多手指操作时才重置模式
		if (prevDistance == -1) {
			mode = MODE_NONE;
		}
		prevTouchX = event.getX();
		prevTouchY = event.getY();
		Log.info("onTouchUp:prevTouchX=" + prevTouchX + ";prevTouchY=" + prevTouchY);
	}

	/**
	 * 手指放到屏幕上事件的状态
	 * 
	 * @param event
	 */
	private void onPointerDown(MotionEvent event) {
		// A second finger switches to zoom; the spread and midpoint recorded here are the baseline
		// for the first zoom step, and the matrix snapshot gives the scale to multiply.
		mode = MODE_SCALE;
		prevTouchX = event.getX();
		prevTouchY = event.getY();
		prevDistance = getDistance(event);
		prevCenterX = (event.getX(0) + event.getX(1)) / 2f;
		prevCenterY = (event.getY(0) + event.getY(1)) / 2f;
		Log.info("onPointerDown:prevDistance=" + prevDistance + ";prevCenterX=" + prevCenterX + ";prevCenterY="
				+ prevCenterY);
		if (getImageMatrix() != null) {
			float v[] = new float[9];
			getImageMatrix().getValues(v);
			bitmapDx = v[Matrix.MTRANS_X];
			bitmapDy = v[Matrix.MTRANS_Y];
			bitmapScaleX = v[Matrix.MSCALE_X];
			bitmapScaleY = v[Matrix.MSCALE_Y];
			Log.info("onPointerDown:bitmapDx=" + bitmapDx + ";bitmapDy=" + bitmapDy + ";bitmapScaleX=" + bitmapScaleX
					+ ";bitmapScaleY=" + bitmapScaleY);
		}
	}

	/**
	 * 获取多手指操作的触摸点之间距离的平方
	 * 
	 * @param event
	 * @return 触摸点之间像素距离的平方（向下取整）
	 */
	private float getDistance(MotionEvent event) {
		float XDistance = event.getX(0) - event.getX(1);
		float YDistance = event.getY(0) - event.getY(1);
		return (float) Math.floor(XDistance * XDistance + YDistance * YDistance);
	}

	/**
	 * 手指离开屏幕状态
	 * 
	 * @param event
	 */
	private void onPointerUp(MotionEvent event) {
		// Lifting any finger of a pinch ends the gesture: the remaining finger does not drag until
		// a new first-finger down.
		mode = MODE_NONE;
		prevDistance = -1;
		prevTouchX = event.getX();
		prevTouchY = event.getY();
	}

	/**
	 * 手指产生移动状态事件
	 * 
	 * @param event
	 */
	private void onTouchMove(MotionEvent event) {

		// Dragging runs only with one finger (prevDistance -1) after a first-finger down.
		if (prevDistance == -1 && mode == MODE_DRAG) {

			float dx = event.getX() - prevTouchX;
			float dy = event.getY() - prevTouchY;
			// prevTouch moves forward only when a move passes the tolerance, so small moves add up
			// until together they exceed 4 px.
			if (Math.abs(dx) > TOUCH_TOLERANCE || Math.abs(dy) > TOUCH_TOLERANCE) {
				// The image matrix takes effect only in MATRIX scale type, so the first accepted
				// drag switches to it.
				if (getScaleType() != ScaleType.MATRIX) {
					setScaleType(ScaleType.MATRIX);
				}
				hasChanged = true;
				prevTouchX = event.getX();
				prevTouchY = event.getY();
				bitmapDx += dx;
				bitmapDy += dy;
				checkBoundary();
				// Starts from the current matrix values, so entries other than translation stay as
				// they are.
				float v[] = new float[9];
				getImageMatrix().getValues(v);
				v[Matrix.MTRANS_X] = bitmapDx;
				v[Matrix.MTRANS_Y] = bitmapDy;
				Matrix m = new Matrix();
				m.setValues(v);
				setImageMatrix(m);
				invalidate();
			}
		} else if (prevDistance >= 0 && mode == MODE_SCALE) {
			float distance = getDistance(event);
			float centerX = (event.getX(0) + event.getX(1)) / 2f;
			float centerY = (event.getY(0) + event.getY(1)) / 2f;

			// Spread changes within the tolerance are ignored and prevDistance is kept, so a slow
			// pinch builds up until it counts.
			if (Math.abs(distance - prevDistance) > TOUCH_TOLERANCE) {
				hasChanged = true;
				// Scale is multiplied by the ratio of squared spreads; scale 1, prevDistance 10000
				// and distance 22500 give 2.25.
				float tempScaleX = (bitmapScaleX * distance) / prevDistance;
				float tempScaleY = (bitmapScaleY * distance) / prevDistance;
				// The zoom anchor is the midpoint between the previous and the current finger
				// centres.
				float fcenterX = (prevCenterX + centerX) / 2;
				float fcenterY = (prevCenterY + centerY) / 2;
				// When the axes differ, the clamp acts on the smaller one and scales the other by
				// the same factor, keeping the aspect ratio; bitmapScaleX 1, bitmapScaleY 2 and
				// tempScaleX 25 with maxScale 20 give X 20 and Y 40.
				if (tempScaleX < tempScaleY) {
					if (tempScaleX > maxScale) {// X轴大于最大的缩放倍数那么就是X轴赋值为最大的，Y按比例放大
						tempScaleY = bitmapScaleY * maxScale / bitmapScaleX;
						tempScaleX = maxScale;
						// The toast appears only when the clamp leaves a scale different from the
						// one before this move.
						if (tempScaleX != bitmapScaleX)
							Toast.makeText(getContext(), "图片到达最大缩放限制", Toast.LENGTH_SHORT).show();
					} else if (tempScaleX < minScale) {// X轴小于最小的缩放倍数那么就是X轴赋值为最小的，Y按比例缩小
						tempScaleY = bitmapScaleY * minScale / bitmapScaleX;
						tempScaleX = minScale;
						if (tempScaleX != bitmapScaleX)
							Toast.makeText(getContext(), "图片到达最小缩放限制", Toast.LENGTH_SHORT).show();
					}
				} else if (tempScaleX > tempScaleY) {
					if (tempScaleY > maxScale) {// Y轴大于最大的缩放倍数那么就是Y轴赋值为最大的，X按比例放大
						tempScaleX = bitmapScaleX * maxScale / bitmapScaleY;
						tempScaleY = maxScale;
						if (tempScaleY != bitmapScaleY)
							Toast.makeText(getContext(), "图片到达最大缩放限制", Toast.LENGTH_SHORT).show();
					} else if (tempScaleY < minScale) {// Y轴小于最小的缩放倍数那么就是Y轴赋值为最小的，X按比例缩小
						tempScaleX = bitmapScaleX * minScale / bitmapScaleY;
						tempScaleY = minScale;
						if (tempScaleY != bitmapScaleY)
							Toast.makeText(getContext(), "图片到达最小缩放限制", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (tempScaleX > maxScale) {// XY轴同时大于最大的缩放倍数那么就是XY轴都赋值为最大的
						tempScaleY = tempScaleX = maxScale;
						if (tempScaleX != bitmapScaleY)
							Toast.makeText(getContext(), "图片到达最大缩放限制", Toast.LENGTH_SHORT).show();
					} else if (tempScaleX < minScale) {// XY轴同时小于于最小的缩放倍数那么就是XY轴都赋值为最小的
						tempScaleY = tempScaleX = minScale;
						if (tempScaleX != bitmapScaleY)
							Toast.makeText(getContext(), "图片到达最小缩放限制", Toast.LENGTH_SHORT).show();
					}
				}
				if (getScaleType() != ScaleType.MATRIX) {
					setScaleType(ScaleType.MATRIX);
				}
				// Shifts the offset so the image point under the anchor stays there: with anchor
				// 100, offset 0 and scale going from 1 to 2, the offset becomes 100 - 100*2 =
				// -100, and image x 100 still lands at screen 100.
				bitmapDx = fcenterX - (fcenterX - bitmapDx) * tempScaleX / bitmapScaleX;
				bitmapDy = fcenterY - (fcenterY - bitmapDy) * tempScaleY / bitmapScaleY;
				bitmapScaleX = tempScaleX;
				bitmapScaleY = tempScaleY;

				// Clamping comes after the new scale because the allowed offset range depends on
				// the scaled size.
				checkBoundary();
				// Baselines move forward only after an accepted step, so the next step compares
				// against the last applied spread.
				prevDistance = distance;
				prevCenterX = centerX;
				prevCenterY = centerY;

				float v[] = new float[9];
				Matrix m = new Matrix();
				getImageMatrix().getValues(v);
				v[Matrix.MTRANS_X] = bitmapDx;
				v[Matrix.MTRANS_Y] = bitmapDy;
				v[Matrix.MSCALE_X] = bitmapScaleX;
				v[Matrix.MSCALE_Y] = bitmapScaleY;
				m.setValues(v);
				setImageMatrix(m);
				invalidate();
				Log.info("onTouchMove:bitmapDx=" + bitmapDx + ";bitmapDy=" + bitmapDy + ";bitmapScaleX="
						+ bitmapScaleX + ";bitmapScaleY=" + bitmapScaleY);
			}
		}

	}

	/**
	 * 检查图形坐标然后调整四个边，如果调整后的坐标小于0则赋值为0，如果大于边界则赋值为边界
	 */
	private void checkBoundary() {
		// 图片在x轴的坐标
		float width = bitmapWidth * bitmapScaleX;
		// A picture narrower than the view stays wholly inside it, with an offset between 0 and
		// view minus picture; a wider one must cover the view, with an offset between view minus
		// picture and 0, so for view 800 and picture 1000 an offset of 50 becomes 0 and -300
		// becomes -200.
		if (viewWindowWidth > width) {
			if (bitmapDx + width > viewWindowWidth) {
				bitmapDx = viewWindowWidth - width;
			} else if (bitmapDx < 0) {
				bitmapDx = 0;
			}
		} else if (viewWindowWidth < width) {
			if (bitmapDx > 0) {
				bitmapDx = 0;
			} else if (bitmapDx + width < viewWindowWidth) {
				bitmapDx = viewWindowWidth - width;
			}
		} else {
			bitmapDx = 0;
		}
		// 图片在y轴的坐标
		float height = bitmapHeight * bitmapScaleY;
		// The vertical axis follows the same rules using heights.
		if (viewWindowHeight > height) {
			if (bitmapDy + height > viewWindowHeight) {
				bitmapDy = viewWindowHeight - height;
			} else if (bitmapDy < 0) {
				bitmapDy = 0;
			}
		} else if (viewWindowHeight < height) {
			if (bitmapDy > 0) {
				bitmapDy = 0;
			} else if (bitmapDy + height < viewWindowHeight) {
				bitmapDy = viewWindowHeight - height;
			}
		} else {
			bitmapDy = 0;
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Still registered with the superclass, so clicks go through the normal path while editing
		// is off.
		super.setOnClickListener(listener);
		_OnClickListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bReturn = true;
		// Until editing is on and both sizes are known, touches go to the plain ImageView
		// handling.
		if (!canScaleAndDrag || bitmapWidth <= 0 || bitmapHeight <= 0 || viewWindowWidth <= 0 || viewWindowHeight <= 0) {
			return super.onTouchEvent(event);
		}
		// ACTION_MASK strips the pointer-index bits, so pointer-down and pointer-up from any
		// finger match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			bReturn = true;
			hasChanged = false;
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			bReturn = true;
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_UP:
			bReturn = true;
			onTouchUp(event);
			// Only a touch with no accepted drag or zoom counts as a click; it fires after
			// onTouchUp, so mode has already been reset.
			if(!hasChanged){
				if(_OnClickListener!=null){
					_OnClickListener.onClick(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			bReturn = true;
			onPointerUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			bReturn = true;
			onTouchMove(event);
			break;
		}
		// In edit mode every action is consumed, so the rest of the gesture keeps coming to this
		// view.
		return bReturn;
	}
}
