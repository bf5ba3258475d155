/*
 * Lets the user hand-draw marks over the picture of a scale-and-drag image view. The marks live in
 * a separate transparent overlay bitmap the size of the picture. Switching marking on reads the
 * view's image matrix and builds the pen and overlay; touches are then mapped back from view to
 * image coordinates and stroked onto the overlay, and each finished stroke is pushed onto an undo
 * list. Undo wipes the overlay and replays the remaining strokes, while redo draws one stroke
 * back. Marking and scale/drag exclude each other, a new image resets everything, and saving
 * combines picture and overlay into a PNG.
 */
package com.syterix.libcontrolscreenpoorhandwriting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syterix.mylibbase.bitmap.MyRGBColor;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("SdCardPath")
public class ScreenPoorHandwriting extends ScaleAndDragImageView {

    private static Logger Log = Logger.getLogger(ScreenPoorHandwriting.class);

    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    private static final int DEFAULT_PAINT_COLOR = Color.BLACK;
    /**
     * Pen width restored by _initMark; until the first image is set, the initial values of
     * paintColor and paintStrokeWidth below apply instead.
     */
    private static final int DEFAULT_PAINT_WIDTH = 4;

    /**
     * Overlay holding only the marks, transparent elsewhere, sized bitmapWidth by bitmapHeight;
     * mCanvas draws into it, and both stay null until _openMark can size it.
     */
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    /**
     * Stroke in progress, created on ACTION_DOWN and set to null on ACTION_UP; mX and mY hold the
     * last accepted touch point in image coordinates.
     */
    private Path mPath = null;
    private Paint mPaint = null;
    private float mX = 0, mY = 0;
    /**
     * savePath holds finished strokes oldest first and works as the undo stack; redoPath holds
     * undone strokes with the most recently undone last.
     */
    private ArrayList<DrawPath> savePath = null;
    private ArrayList<DrawPath> redoPath = null;
    /**
     * Record for the stroke in progress; its paint is a copy of mPaint taken at touch-down, so
     * later pen changes don't alter recorded strokes.
     */
    private DrawPath dp = null;
    /**
     * Pen colour kept apart from mPaint so removeRubber can restore it after the eraser setup has
     * reset the paint.
     */
    private MyRGBColor paintColor = new MyRGBColor(Color.RED);
    private int paintStrokeWidth = 5;
    /**
     * True while mPaint erases with DST_OUT instead of drawing colour.
     */
    private boolean useRubber = false;

    /*
     * 是否为 批阅状态
     */
    private boolean isMark = false;

    public ScreenPoorHandwriting(Context context) {
        super(context);
        initView();
    }

    public ScreenPoorHandwriting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ScreenPoorHandwriting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Starts with empty stroke stacks and scale/drag off, so the view is ready for marking once an
     * image is set.
     */
    private void initView() {
        savePath = new ArrayList<DrawPath>();
        redoPath = new ArrayList<DrawPath>();
        setCanScaleAndDrag(false);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the overlay's pixels are released; the stroke lists are just emptied.
        if (savePath != null) {
            savePath.clear();
        }
        if (redoPath != null) {
            redoPath.clear();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        super.finalize();
    }

    public void setMark(boolean mark) {
        // Only a change of state acts. Turning on switches scale/drag off first, since the modes
        // exclude each other, then captures the matrix and builds pen and overlay. Turning off
        // keeps overlay and strokes, and onDraw then shows them only while scale/drag is on.
        if (isMark != mark) {
            if (mark) {
                setCanScaleAndDrag(false);
                isMark = mark;
                _openMark();
            } else {
                isMark = mark;
            }
        }
    }

    public boolean getMark() {
        return isMark;
    }

    /*
     * 是否已编辑
     */
    public boolean isEdit() {
        // True while at least one stroke is on the undo list; undoing every stroke makes it false
        // even though redo is still possible.
        if (null == savePath || 0 == savePath.size()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setCanScaleAndDrag(boolean scale) {
        super.setCanScaleAndDrag(scale);
        // Reads back the state the parent kept; enabling scale/drag turns marking off so only one
        // mode takes touches.
        if (getCanScaleAndDrag()) {
            setMark(false);
        }
    }

    /*
     * /** 与undo()对应,可以撤销的步数
     */
    public int getCanUndoStepCount() {
        if (null != savePath) {
            return savePath.size();
        }
        return 0;
    }

    /*
     * /** 与redo()对应,可以重做的步数
     */
    public int getCanRedoStepCount() {
        if (null != redoPath) {
            return redoPath.size();
        }
        return 0;
    }

    /*
     * resId 应当是一个drawable.(non-Javadoc)
     *
     * @see android.widget.ImageView#setImageResource(int)
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Resources resources = this.getResources();
        if (null != resources) {
            try {
                // The drawable is looked up again only to see that the id resolves; a failed
                // lookup is logged, not thrown, and the marks are then left in place.
                Drawable drawable = resources.getDrawable(resId);
                if (null != drawable) {
                    // 重制标记
                    _initMark();
                }
            } catch (Exception e) {
                Log.info("ScreenPoorHandwriting Unable to find resource: " + resId);
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable clears the picture but keeps the overlay and strokes.
        if (null != drawable) {
            // 重制标记
            _initMark();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (null != bm) {
            // 重制标记
            _initMark();
        }
    }

    /**
     * Any new non-null image drops the overlay, the undo and the redo strokes and resets the pen to black at
     * width 4. Marking must then be opened again.
     */
    private void _initMark() {
        if (null != mPaint) {
            mPaint.reset();
        }
        mPaint = null;
        // The overlay size depends on the old image, so it is dropped here and rebuilt at the next
        // opening.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mCanvas = null;

        // isMark is cleared directly rather than through setMark, so the scale/drag state is left
        // as it was.
        isMark = false;
        useRubber = false;
        paintColor = new MyRGBColor(DEFAULT_PAINT_COLOR);
        paintStrokeWidth = DEFAULT_PAINT_WIDTH;
        if (null != savePath) {
            savePath.clear();
        }
        if (null != redoPath) {
            redoPath.clear();
        }
    }

    private void _openMark() {
        // 获取 imageview 图片矩阵的偏移与缩放
        if (null != getImageMatrix()) {
            // The matrix maps image pixels to view pixels, and onTouchEvent inverts it with these
            // values. With scale 2 and offset 10, a touch at view x 50 becomes image x (50 - 10) /
            // 2 = 20.
            float[] data = new float[9];
            getImageMatrix().getValues(data);
            bitmapDx = data[Matrix.MTRANS_X];
            bitmapDy = data[Matrix.MTRANS_Y];
            Log.info("_openMark:bitmapDx=" + bitmapDx + ";bitmapDy=" + bitmapDy);
            bitmapScaleX = data[Matrix.MSCALE_X];
            bitmapScaleY = data[Matrix.MSCALE_Y];
            Log.info("_openMark:bitmapScaleX=" + bitmapScaleX + ";bitmapScaleY=" + bitmapScaleY);
        }

        // 设置标记内容
        if (null == mPaint) {
            mPaint = new Paint();
            mPaint.setARGB(paintColor.alpha, paintColor.red, paintColor.green, paintColor.blue);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeWidth(paintStrokeWidth);
        }

        // Without known image dimensions the overlay takes the view's size instead.
        if (0 >= bitmapWidth || 0 >= bitmapHeight) {
            bitmapWidth = viewWindowWidth;
            bitmapHeight = viewWindowHeight;
            Log.info("_openMark:bitmapWidth=" + bitmapWidth + ";bitmapHeight=" + bitmapHeight);
        }

        // 初始化 mBitmap
        if (0 < bitmapWidth && 0 < bitmapHeight && null == mBitmap) {
            // Fractional sizes are truncated by the cast; ARGB_4444 stores each channel in 4 bits.
            mBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_4444);
            mCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Retries overlay creation when marking was switched on before the view had been measured.
        if ((0 == bitmapWidth || 0 == bitmapHeight) && 0 < viewWindowWidth && 0 < viewWindowHeight) {
            if (isMark && null == mBitmap) {
                // 修正 mBitmap
                _openMark();
            }
        }
    }

    public void setPaintColor(int color) {
        // The whole paint is rebuilt because reset() is what drops an eraser's transfer mode;
        // strokes already drawn keep their own paint copies.
        if (null != mPaint) {
            useRubber = false;
            paintColor = new MyRGBColor(color);
            mPaint.reset();
            mPaint.setARGB(paintColor.alpha, paintColor.red, paintColor.green, paintColor.blue);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeWidth(paintStrokeWidth);
        }
    }

    public void useRubber() {
        // DST_OUT removes overlay alpha under the stroke, and a reset paint's default colour is
        // opaque black, so covered marks are cleared fully while the picture below is untouched.
        if (!useRubber && null != mPaint) {
            useRubber = true;
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeWidth(paintStrokeWidth);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
    }

    public void removeRubber() {
        // Restores the saved colour pen; does nothing when the eraser is not on.
        if (useRubber && null != mPaint) {
            useRubber = false;
            mPaint.reset();
            mPaint.setARGB(paintColor.alpha, paintColor.red, paintColor.green, paintColor.blue);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeWidth(paintStrokeWidth);
        }
    }

    /*
     * 标记时画笔大小
     */
    public void setPaintStrokeWidth(int size) {
        // Applies to strokes started later and survives colour and eraser switches, since those
        // rebuild the pen from paintStrokeWidth.
        if (null != mPaint) {
            paintStrokeWidth = size;
            mPaint.setStrokeWidth(size);
        }
    }

    public boolean getRubberStatus() {
        return useRubber;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn with the same image matrix as the picture, so marks stay aligned
        // when scale/drag moves the image.
        if (null != mBitmap && (isMark || getCanScaleAndDrag())) {
            canvas.drawBitmap(mBitmap, this.getImageMatrix(), null);
        }
    }

    /**
     * One recorded stroke: its geometry and the paint copied at touch-down, replayed by undo and
     * redo.
     */
    private class DrawPath {
        public Path path;
        public Paint paint;
    }

    private void touch_start(float x, float y) {
        if (null != mBitmap && isMark) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }
    }

    private void touch_move(float x, float y) {
        if (null != mBitmap && isMark) {
            // Moves shorter than TOUCH_TOLERANCE on both axes are dropped. The curve then runs to
            // the midpoint with the last point as control. With last point (10,10), a touch at
            // (20,14) and a tolerance of 4, dx is 10, so quadTo gets control (10,10) and end
            // (15,12).
            float dx = Math.abs(x - mX);
            float dy = Math.abs(mY - y);

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                // The whole path so far is drawn onto the overlay again at each accepted move.
                mCanvas.drawPath(mPath, mPaint);
            }
        }
    }

    private void touch_up() {
        if (null != mBitmap && isMark) {
            // Ends the curve at the last accepted point, which the midpoint segments never reach.
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
            savePath.add(dp);// 保存下掉线之前的路径
            // A new stroke discards the undone strokes, so redo only follows undo directly.
            redoPath.clear();
            mPath = null;
        }
    }

    /*
     * /** 撤销的核心思想就是将画布清空， 将保存下来的Path路径最后一个移除掉， 重新将路径画在画布上面。
     */
    public void undo() {
        // DST_OUT over the full overlay wipes it transparent. The last stroke then moves to
        // redoPath and the rest are replayed in order, so eraser strokes erase again what they
        // covered.
        if (null != savePath && savePath.size() > 0 && null != redoPath && null != mBitmap) {
            // 重新绘制
            Paint clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setStrokeJoin(Paint.Join.ROUND);
            clearPaint.setStrokeCap(Paint.Cap.SQUARE);
            clearPaint.setStrokeWidth(paintStrokeWidth);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, clearPaint);

            redoPath.add(savePath.get(savePath.size() - 1));
            savePath.remove(savePath.size() - 1);

            for (int i = 0; i < savePath.size(); i++) {
                DrawPath dp = savePath.get(i);
                mCanvas.drawPath(dp.path, dp.paint);
            }
            invalidate();// 刷新
        }
    }

    /*
     * redo的核心思想就是将最后一个移除重做path栈，并将其加入到保存路径的栈中，重新绘制路径
     */
    public void redo() {
        if (null != redoPath && redoPath.size() > 0 && null != savePath && null != mBitmap) {
            // Drawing only the restored stroke on top is enough because it was the last stroke
            // when undone, so the overlay returns to how it was before that undo.
            DrawPath dp = redoPath.get(redoPath.size() - 1);
            redoPath.remove(redoPath.size() - 1);
            savePath.add(dp);
            mCanvas.drawPath(dp.path, dp.paint);
            invalidate();// 刷新
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // While marking, every event is consumed even without an overlay; otherwise the parent
        // handles scaling and dragging. The scale checks also avoid dividing by zero before
        // _openMark has read the matrix.
        if (isMark && 0 < bitmapScaleX && 0 < bitmapScaleY) {
            float x = (event.getX() - bitmapDx) / bitmapScaleX;
            float y = (event.getY() - bitmapDy) / bitmapScaleY;

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke gets its own Path and a copy of the current pen, so undo can replay
                // it with the settings it had.
                if (null != mBitmap) {
                    mPath = new Path();
                    dp = new DrawPath();
                    dp.path = mPath;
                    dp.paint = new Paint(mPaint);
                    ScreenPoorHandwriting.this.touch_start(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != mBitmap) {
                    ScreenPoorHandwriting.this.touch_move(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != mBitmap) {
                    ScreenPoorHandwriting.this.touch_up();
                    invalidate();
                }
                break;
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /*
     * @param path 图片保存地址
     *
     * @return 保存的文件路径，失败时为 null
     */
    public String saveMarkEdit(String path) {
        // Returns null when there is no overlay, the default folder can't be created, or writing
        // fails.
        String result = null;
        if (null != mBitmap) {
            String tmpStrPath = null;

            if (null != path && 0 < path.length()) {
                // 批阅结果存文件
                tmpStrPath = new String(path);
            } else {
                // Default location is a pic folder named after the app package, with
                // System.nanoTime() used for the file name.
                String absolutePath = StoragePathHelper.getRootFilePath() + File.separator + getContext().getApplicationContext().getPackageName() + File.separator + "pic"
                        + File.separator;
                File file = new File(absolutePath);
                if (file.exists() || file.mkdirs()) {
                    tmpStrPath = absolutePath + System.nanoTime() + ".png";
                }
            }

            if (null != tmpStrPath) {
                Bitmap saveBitmap = null;
                FileOutputStream fOut = null;
                try {
                    // 原文件
                    Drawable savedrawable = ScreenPoorHandwriting.this.getDrawable();
                    // With a sized drawable, the picture is stretched to the overlay size and the
                    // marks are drawn over it; otherwise the marks go on a white background.
                    if (null != savedrawable && 0 < savedrawable.getIntrinsicWidth() && 0 < savedrawable.getIntrinsicHeight()) {
                        saveBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(saveBitmap);
                        savedrawable.setBounds(0, 0, (int) bitmapWidth, (int) bitmapHeight);
                        savedrawable.draw(canvas);
                        // Erased areas are transparent in the overlay, so the picture shows
                        // through there.
                        canvas.drawBitmap(mBitmap, 0, 0, null);// 镂空
                        canvas.save(Canvas.ALL_SAVE_FLAG);
                        canvas.restore();
                    }
                    // 生成新图片
                    if (null == saveBitmap) {
                        saveBitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(saveBitmap);
                        canvas.drawColor(DEFAULT_BACKGROUND_COLOR);
                        canvas.drawBitmap(mBitmap, 0, 0, null);// 镂空
                        canvas.save(Canvas.ALL_SAVE_FLAG);
                        canvas.restore();
                    }
                    // 保存 批阅结果
                    fOut = new FileOutputStream(new File(tmpStrPath));
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    result = tmpStrPath;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // saveBitmap is a temporary composite released here; the overlay stays for
                    // further marking.
                    if (null != saveBitmap && saveBitmap != mBitmap && !saveBitmap.isRecycled()) {
                        saveBitmap.recycle();
                    }
                    saveBitmap = null;
                }
            }
        }
        return result;
    }
}
