/*
 * A square view that draws an arc gauge. A background arc spans totalAngle degrees from
 * startAngle, a coloured arc sweeps progress/max of that span, and centred text shows a label
 * above the whole-number progress and a percent sign. setProgress stores progress and sweep, and
 * can start a BarAnimation that grows both from zero. While that animation is flagged as running,
 * onDraw reads its current values instead of the stored ones. onMeasure sets the arc rectangle,
 * inset by the thicker stroke, so stroke widths changed after measuring affect the inset only at
 * the next measure.
 */
package com.syterix.mycontrol.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.syterix.mylibbase.fontsize.DisplayUtil;

public class ArcProgressBar extends View {	
	private static final int ANIM_DURATION = 1000;

	private Paint arcBgLinePaint;
	private Paint arcProgressLinePaint;
	private Paint desTextPaint;
	private Paint progressTextPaint;
	private Paint percentSignTextPaint;
	
	private float arcBgLineWidth;
	private float arcProgressLineWidth;
	
	private String desText = "正确率";
	/**
	 * Angles are in degrees, clockwise from the positive x axis as Canvas.drawArc takes them. -200
	 * with a 220 span starts 20° below the left horizontal, passes over the top and ends 20° below
	 * the right.
	 */
	private int startAngle = -200;
	private int totalAngle = 220;
	
	/**
	 * Extra gap added between the label row and the number row when placing the text.
	 */
	private int spacing;

	
	private int max = 100;
	private float progress = 0;
	/**
	 * Derived in setProgress as progress / max * totalAngle. For example, 50 of 100 over 220 gives
	 * 110 degrees. It is not recomputed when max or totalAngle change later.
	 */
	private float sweepAngle = 0;
	
	/**
	 * Filled in onMeasure. The inset by the thicker stroke keeps the rounded caps inside the view.
	 */
	private RectF rootRectF = new RectF();
		
	private BarAnimation anim;
	
	public ArcProgressBar(Context context) {
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Each paint is created before its setters run because those setters call methods on it.
		// setSpacing only stores a scaled number, so it can run first.
		setSpacing(70);

		// init paint
		
		arcBgLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcBgLinePaint.setStyle(Paint.Style.STROKE);
		arcBgLinePaint.setStrokeCap(Paint.Cap.ROUND);
		setArcBgLineColor(0xffe5e5e5);
		setArcBgLineWidth(4);
		
		arcProgressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcProgressLinePaint.setStyle(Paint.Style.STROKE);
		arcProgressLinePaint.setStrokeCap(Paint.Cap.ROUND);
		setArcProgressLineColor(0xff3cc2ff);
		setArcProgressLineWidth(10);
		
		desTextPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		desTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		desTextPaint.setTextAlign(Paint.Align.LEFT);
		setDesTextColor(0xff6da5be);
		setDesTextSize(28);
		
		progressTextPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		progressTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		progressTextPaint.setTextAlign(Paint.Align.LEFT);
		setProgressTextColor(0xff3cc2ff);
		setProgressTextSize(83);
		
		percentSignTextPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		percentSignTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		percentSignTextPaint.setTextAlign(Paint.Align.LEFT);
		setPercentSignTextColor(0xff3cc2ff);
		setPercentSignTextSize(56);
		
	
	}
	
	/**
	 * Non-positive widths are ignored. The value is scaled by DisplayUtil.widthpx2px, and the arc
	 * rectangle picks it up only at the next onMeasure.
	 */
	public void setArcBgLineWidth(int arcBgLineWidth) {
		if(arcBgLineWidth > 0){
			this.arcBgLineWidth = DisplayUtil.widthpx2px(arcBgLineWidth);
			arcBgLinePaint.setStrokeWidth(this.arcBgLineWidth);
		}		
	}
	
	public void setArcProgressLineWidth(int arcProgressLineWidth) {
		if(arcProgressLineWidth > 0){
			this.arcProgressLineWidth = DisplayUtil.widthpx2px(arcProgressLineWidth);
			arcProgressLinePaint.setStrokeWidth(this.arcProgressLineWidth);
		}		
	}
	
	public void setArcBgLineColor(int color) {
		arcBgLinePaint.setColor(color);
	}
	
	public void setArcProgressLineColor(int color) {
		arcProgressLinePaint.setColor(color);
	}
	
	/**
	 * Text sizes are applied as given, without the DisplayUtil scaling used for strokes and
	 * spacing. Non-positive sizes are ignored.
	 */
	public void setDesTextSize(int desTextSize) {
		if(desTextSize > 0){
			desTextPaint.setTextSize(desTextSize);
		}		
	}
	
	public void setProgressTextSize(int progressTextSize) {
		if(progressTextSize > 0){
			progressTextPaint.setTextSize(progressTextSize);
		}		
	}
	
	public void setPercentSignTextSize(int percentSignTextSize) {
		if(percentSignTextSize > 0){
			percentSignTextPaint.setTextSize(percentSignTextSize);
		}		
	}
	
	public void setDesTextColor(int color) {
		desTextPaint.setColor(color);
	}
	
	public void setProgressTextColor(int color) {
		progressTextPaint.setColor(color);
	}
	
	public void setPercentSignTextColor(int color) {
		percentSignTextPaint.setColor(color);
	}

	public void setSpacing(int spacing) {
		this.spacing = (int)DisplayUtil.heightpx2px(spacing);
	}

	public void setDesText(String desText) {
		this.desText = desText;
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	public void setTotalAngle(int totalAngle) {
		this.totalAngle = totalAngle;
	}
	
	/**
	 * Changing max or totalAngle does not update sweepAngle. A following setProgress call
	 * recomputes it.
	 */
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setProgress(float progress, boolean animate) {
		// Values outside 0..max are ignored, and the previous progress stays.
		if (progress >= 0 && progress <= max) {
			this.progress = progress;
			this.sweepAngle = (progress / max) * totalAngle;

			// Stopping zeroes the running animation's values and cancels it, so only the newest
			// call animates.
			if (anim != null && anim.isAniming) {
				anim.stop();
			}
			
			if (animate) {
				// Each animation grows from zero up to the new targets, not from the previously
				// shown progress.
				anim = new BarAnimation(sweepAngle, this.progress);
				anim.setDuration(ANIM_DURATION);
				startAnimation(anim);
			} else {
				// postInvalidate lets this path redraw even when called off the UI thread.
				postInvalidate();
			}
		}
	}
		
	@Override
	protected void onDraw(Canvas canvas) {

		//draw background line
		
		canvas.drawArc(rootRectF, startAngle, totalAngle, false, arcBgLinePaint);
		
		//draw progress
		
		if (anim != null && anim.isAniming){
			canvas.drawArc(rootRectF, startAngle, anim.sweepAngle, false, arcProgressLinePaint);
		} else {
			canvas.drawArc(rootRectF, startAngle, sweepAngle, false, arcProgressLinePaint);
		}
		
		//draw text
		
		Rect desTextBouds = new Rect();
		desTextPaint.getTextBounds(desText, 0, desText.length(), desTextBouds); // get desText rect

		Rect progressTextBounds = new Rect();
		// Progress is truncated for display, so 99.9 shows as 99.
		String progressText = "" + (int)progress;
		if (anim != null && anim.isAniming) {
			progressText = "" + (int)anim.number;
		}
		progressTextPaint.getTextBounds(progressText, 0, progressText.length(), progressTextBounds);
		
		Rect percentSignTextBounds = new Rect();
		String percentSignText = " %";
		percentSignTextPaint.getTextBounds(percentSignText, 0, percentSignText.length(), percentSignTextBounds);
		
		// draw text
		
		float desY = rootRectF.height() / 2 - (desTextBouds.height() + progressTextBounds.height() + spacing) / 2.0f + arcProgressLineWidth * 2;
		if (arcProgressLineWidth < arcBgLineWidth) {
			desY = (rootRectF.height() / 2 - (desTextBouds.height() + progressTextBounds.height() + spacing) / 2.0f) + arcBgLineWidth * 2;
		}
		
		// The number row's baseline sits one label height plus spacing below the label's baseline.
		float progressY = desY + desTextBouds.height() + spacing;
				
		// draw desText, horizontally centered
		
		canvas.drawText(desText,
				rootRectF.centerX() - desTextPaint.measureText(desText) / 2,
				desY, desTextPaint);
		
		// draw progressText
		
		canvas.drawText(progressText,
				rootRectF.centerX() - progressTextPaint.measureText(progressText) / 2 - percentSignTextPaint.measureText(percentSignText ) / 2,
				progressY, progressTextPaint);
		
		// draw percentSignText
		
		canvas.drawText(percentSignText,  
				rootRectF.centerX() - percentSignTextPaint.measureText(percentSignText) / 2 + progressTextPaint.measureText(progressText) / 2, 
				progressY, percentSignTextPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);

		// Both sides take the smaller default size, so the view is square and the arc is a circle.
		height = width = Math.min(height, width);
		setMeasuredDimension(width, height);
		
		//set rootRectF
		if (arcProgressLineWidth < arcBgLineWidth) {
			rootRectF.set(arcBgLineWidth, arcBgLineWidth, width - arcBgLineWidth, height - arcBgLineWidth);
		} else {
			rootRectF.set(arcProgressLineWidth, arcProgressLineWidth, width - arcProgressLineWidth, height - arcProgressLineWidth);
		}
		
	}

	/**
	 * After this, isAniming is false and onDraw falls back to the stored sweepAngle and progress.
	 */
	public void destroy() {
		if (anim != null) {
			this.anim.stop();
		}
	}
    
    /**
     * The m-prefixed fields hold the target values. sweepAngle and number hold the current frame's
     * values, which onDraw reads while isAniming is true.
     */
    private class BarAnimation extends Animation {

		private float mSweepAngle = 0;
		private float mNumber = 0;	
		
    	private float sweepAngle = 0;
    	private float number = 0;	
    	
		private boolean isAniming = false;
		
		BarAnimation(float sweepAngle, float number){
			this.mSweepAngle = sweepAngle;
			this.mNumber = number;
			
			this.setAnimationListener(new AnimationListener() {
	            @Override
	            public void onAnimationStart(Animation animation) {
	            	isAniming = true;	            	
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            } 
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	isAniming = false;
	            }
	        });
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime,	Transformation transformation) {	
			super.applyTransformation(interpolatedTime, transformation);
			
			// Scales the targets by interpolatedTime, which already includes the Animation's
			// interpolator. At 0.5 a 110-degree target shows 55. At 1 the exact targets are used.
			if(interpolatedTime < 1.0f){			
				sweepAngle= mSweepAngle * interpolatedTime;
				number =  mNumber * interpolatedTime;
			} else {				
				sweepAngle = mSweepAngle;
				number =  mNumber;
			}
			// The Animation transforms nothing itself. This redraw is what makes the arc and
			// number move.
			postInvalidate();
		}
		
		/**
		 * Clears the flag and every value before cancelling, so onDraw no longer reads this
		 * object.
		 */
		void stop(){		
			isAniming = false;	
			
			mSweepAngle = 0;
			mNumber = 0;	
			
	    	sweepAngle = 0;
	    	number = 0;	

			cancel();
		}
	}

}
