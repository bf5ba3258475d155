/*
 * Draws a pie chart centered in the view: a filled background circle, then one wedge per added
 * ChartData entry, then an optional outline ring. Callers fill the data list with addData or
 * addAllData and may set a total. On each pass, onDraw recomputes the center and radius from the
 * current size, then calls drawArc, which reads those same fields. The style setters only store
 * values, and onDraw copies them into the paints at draw time.
 */
package com.syterix.mycontrol.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieChartView extends View {

	private final ArrayList<ChartData> data = new ArrayList<ChartData>();
	/**
	 * Optional denominator for slice angles, used only when it is positive and larger than the sum
	 * of the values; the rest of the circle then shows the background.
	 */
	private double dataTotle = 0;
	private int centerX;
	private int centerY = 0;
	private float radius = 0;

	private Paint bgPaint = null;
	private Paint arcPaint = null;
	private Paint sideLinePaint = null;

	private int circleBGColor = Color.WHITE; //圆形的背景色
	private int sideLineWidth = 1; //边线的宽度
	private int sideLineColor = Color.BLACK;//边线颜色

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChartView(Context context) {
		super(context);
		init();
	}

	private void init() {
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(circleBGColor);
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		sideLinePaint = new Paint();
		sideLinePaint.setAntiAlias(true);
		sideLinePaint.setColor(sideLineColor);
		sideLinePaint.setStyle(Paint.Style.STROKE);
		sideLinePaint.setStrokeWidth(sideLineWidth);
	}

	public void clearData() {
		data.clear();
	}

	public void addData(double number, int color) {
		ChartData d = new ChartData();
		d.number = number;
		d.color = color;
		data.add(d);
	}

	public void addData(ChartData d) {
		data.add(d);
	}

	public void addAllData(ArrayList<ChartData> d) {
		data.addAll(d);
	}

	public void setDataTotle(double numberTotle) {
		this.dataTotle = numberTotle;
	}

	public void setCircleBGColor(int circleBGColor) {
		this.circleBGColor = circleBGColor;
	}

	public void setSideLineWidth(int sideLineWidth) {
		this.sideLineWidth = sideLineWidth;
	}

	public void setSideLineColor(int sideLineColor) {
		this.sideLineColor = sideLineColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.drawColor(getResources().getColor(android.R.color.transparent)); //首先清除背景
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// The radius is half the shorter side, so a 300x200 view gets center (150,100) and radius
		// 100.
		radius = Math.min(centerY, centerX);

		//绘制饼状图的背景
		bgPaint.setColor(circleBGColor);
		bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(centerX, centerY, radius, bgPaint);

		//绘制扇形
		drawArc(canvas);

		// 绘制圆圈
		if (sideLineWidth > 0) {
			sideLinePaint.setColor(sideLineColor);
			sideLinePaint.setStrokeWidth(sideLineWidth);
			canvas.drawCircle(centerX, centerY, radius - 1, sideLinePaint);
		}

		canvas.restore();
	}

	public void drawArc(Canvas canvas) {
		RectF rect = new RectF();
		rect.left = centerX - radius;
		rect.top = centerY - radius;
		rect.right = centerX + radius;
		rect.bottom = centerY + radius;

		double total = 0;
		for (int i = 0; i < data.size(); i++) {
			total += data.get(i).number;
		}

		// Example: values 30 and 20 with a total of 100 give sweeps of 108 and 72 degrees, leaving
		// 180 degrees of background.
		if (dataTotle > 0) {
			if (dataTotle > total) {
				total = dataTotle;
			}
		}

		// Nothing is drawn when no data was added or the values sum to zero, which also avoids
		// dividing by zero.
		if (total > 0 && data.size() > 0) {
			// Wedges start at -90 degrees, the 12 o'clock position, and run clockwise, each one
			// starting where the previous one ended.
			float start = -90;
			float sweep;
			for (int i = 0; i < data.size(); i++) {
				ChartData current = data.get(i);
				sweep = (float) (current.number * 360 / total);
				arcPaint.setColor(current.color);
				canvas.drawArc(rect, start, sweep, true, arcPaint);
				start += sweep;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		data.clear();
		super.finalize();
	}
}
