/*
 * Draws four stacked quadratic-curve waves across the middle of the view. Their height follows a
 * volume level, and the waves scroll right continuously. mPoints holds boCount*3 evenly spaced
 * points on the centre line, rebuilt when the size changes. onDraw joins neighbouring points with
 * curves whose control points alternate above and below the line. An endless ObjectAnimator,
 * created at the first measure, drives setMoveX. setVol calibrates a baseline and turns volume
 * into boHeight. stopAnimatior freezes both and resets calibration until startAnimatior runs.
 */
package com.syterix.mycontrol.layout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.util.ArrayList;

public class BoLangView extends View{
	//圆点集合
	ArrayList<Point> mPoints = new ArrayList<Point>();
	//画笔对象
	Paint mPaint;
	ValueAnimator mValueAnimatior;
	ValueAnimator valueAnimator;
	float boHeight = 0;//波浪高度
	//view的高宽
	int width,height;
	int lineWidth = (int) DisplayUtil.widthpx2px(5);//线宽
	int boCount = 3;//波浪数量
	int lineColor = Color.parseColor("#25eec1");//波浪颜色
	/**
	 * Added to every x in onDraw to scroll the whole wave right.
	 */
	float moveX = 0;//X轴动画偏移值
	boolean isStop = false;
	public BoLangView(Context _context) {
		super(_context);
		init();
	}
	public BoLangView(Context _context,AttributeSet attrs) {
		super(_context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量view的高宽
		width = getMeasureDefaultSize(200, widthMeasureSpec);
		height = getMeasureDefaultSize(200, heightMeasureSpec);
		setMeasuredDimension(width, height);

		//如果mPoints是空的且已经知道view的高宽了，就初始化点集合
		if(mPoints.size()==0){
			for(int i = 0;i<boCount*3;i++){
				// With width 300 and boCount 3, x runs 300, 200, 100, 0, -100 down to -500. The
				// points extend past the left edge, so shifting right by up to 1.5 widths (450)
				// still covers the view.
				mPoints.add(new Point(width/boCount*(boCount-i), height/2));
			}
		}

		//画动画
		if(mValueAnimatior==null){
			// ObjectAnimator drives setMoveX by its property name, so the setter's name must stay
			// "moveX". The range is reset from the new width in onSizeChanged.
			mValueAnimatior = ObjectAnimator.ofFloat(this,"moveX",0,1.5f*width);
			mValueAnimatior.setDuration(1000);
			mValueAnimatior.setInterpolator(new LinearInterpolator());
			mValueAnimatior.setRepeatCount(ValueAnimator.INFINITE);
			startAnimatior();

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPoints.clear();
		for(int i = 0;i<boCount*3;i++){
			mPoints.add(new Point(w/boCount*(boCount-i), h/2));
		}
		if(mValueAnimatior!=null)
			mValueAnimatior.setFloatValues(0,1.5f*w);
	}

	/** 从测量模式及尺寸中获取宽/高
	 */
	public int getMeasureDefaultSize(int defaultSize, int measureSpec) {
		// UNSPECIFIED falls back to defaultSize (200 px at both call sites). AT_MOST and EXACTLY
		// both take the spec size, so wrap_content fills the space offered.
		int result = defaultSize;
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		switch (mode) {
			case View.MeasureSpec.UNSPECIFIED: {
				result = defaultSize;
				break;
			}
			case View.MeasureSpec.AT_MOST: {
				result = size;
				break;
			}
			case View.MeasureSpec.EXACTLY: {
				result = size;
				break;
			}
		}
		return result;
	}
	public void init(){
		mPaint = new Paint();
		mPaint.setColor(lineColor);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(lineWidth);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Four passes draw the same curve shape with a shrinking amplitude.
		for(int j = 0;j<4;j++){
			Path path = new Path();
			for(int i = 0;i<mPoints.size();i++){
				Point centerPoint = mPoints.get(i);
				if(i!=mPoints.size()-1){
					Point nextPoint = mPoints.get(i+1);
					Point controlPoint =new Point();
					//将两个点之间的点连接起来形成线
					controlPoint.x =(centerPoint.x+nextPoint.x)/2;
					int y = 0;
					// Each line drops 0.05 of the view height per index. For example, boHeight 0.3
					// on height 200 gives 60, 50, 40 and 30 px.
					y=(int)(height*(boHeight-j*0.05f));
					// At zero volume every line is flat on the centre line.
					if(boHeight==0){
						y=0;
					}
					// Alternating the sign puts the control points above and then below the line,
					// forming crests and troughs.
					if(i%2==0){
						y=-y;
					}
					controlPoint.y = centerPoint.y-y;
					if(i==0)
						path.moveTo(centerPoint.x+moveX,centerPoint.y);
					path.quadTo(controlPoint.x+moveX,controlPoint.y,nextPoint.x+moveX,nextPoint.y);
				}
			}
			if(j==0){
				mPaint.setStrokeWidth(lineWidth);
			}else{
				mPaint.setStrokeWidth(1f);
			}
			canvas.drawPath(path,mPaint);
		}
	}
	/**
	 * Caps the value at 1 and eases from the current height to it over 100 ms. Removing the old
	 * animator's listeners leaves only the newest one writing boHeight. The redraw comes from
	 * setMoveX frames, not from here.
	 */
	public void setBoHeight(float value){
		if(value>1){
			value=1;
		}
		if(valueAnimator!=null)
			valueAnimator.removeAllUpdateListeners();
		valueAnimator = ValueAnimator.ofFloat(this.boHeight,value).setDuration(100);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if(!isStop) {
					boHeight = (Float) animation.getAnimatedValue();
				}
			}
		});
		valueAnimator.start();
	}
	/**
	 * Re-enables moveX and height updates, and restarts the scroll only if it is not already
	 * running.
	 */
	public void startAnimatior(){
		isStop = false;
		if(mValueAnimatior!=null&&!mValueAnimatior.isRunning())
			mValueAnimatior.start();
	}
	public void stopAnimatior(){
		System.out.println(">>>>>>stopAnimatior");
		// isStop blocks moveX and height updates until startAnimatior. Clearing samples and baseline
		// restarts calibration.
		isStop = true;
		if(mValueAnimatior!=null&&mValueAnimatior.isRunning())
			mValueAnimatior.cancel();
		boHeight=0;
		samples.clear();
		baseline=-1;
		invalidate();
	}
	public void setMoveX(float value){
		if(!isStop) {
			this.moveX = value;
			invalidate();
		}
	}
	/**
	 * Takes effect only when mPoints is rebuilt, at the first measure or the next size change.
	 */
	public void setBoCount(int boCount){
		this.boCount = boCount;
	}
	public void setLineColor(int lineColor){
		this.lineColor = lineColor;
		mPaint.setColor(lineColor);
		invalidate();
	}
	float baseline = -1;
	ArrayList<Float> samples = new ArrayList<Float>();
	/**
	 * The first 10 calls calibrate: samples 2 to 10 are averaged into baseline, skipping the
	 * first. An all-zero sum discards them and calibration restarts. After that, height is |vol -
	 * baseline| / baseline: baseline 40 and vol 60 give 0.5.
	 */
	public void setVol(float vol){
		if(samples.size()<10){
			samples.add(vol);
			if(samples.size()==10){
				float sum = 0;
				for(int i = 1;i<samples.size();i++){
					sum+=samples.get(i);
				}
				if(sum==0){
					samples.clear();
				}else{
					baseline = sum/(samples.size()-1);
				}
			}
		}
		if(baseline!=-1){
			setBoHeight(Math.abs(vol-baseline)/baseline);
		}
	}
}
