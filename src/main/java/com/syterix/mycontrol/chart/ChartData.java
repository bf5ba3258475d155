/*
 * One pie slice, holding its value and its fill color.
 */
package com.syterix.mycontrol.chart;

import android.graphics.Color;

public class ChartData {
	public double number = 0;//数值
	public int color = Color.parseColor("#eeeeee");//颜色
}
