/*
 * Style data for one weekday header cell; WeekView reads slot 0 to 3 of each array according to
 * its current status.
 */
package com.syterix.calendar.data;

/**
 * 周对象
 */

public class MyWeek {
    public int[] rootBgRes = {0, 0, 0, 0};//根布局背景资源(普通状态，获得焦点状态，选中状态，禁用状态)（最顶层）
    public int[] statusBgRes = {0, 0, 0, 0};//用户显示获得焦点状态和选中状态的背景资源(普通状态，获得焦点状态，选中状态，禁用状态)
    public int[] weekNumberColorRes = {0, 0, 0, 0};//周数字颜色资源(普通状态，获得焦点状态，选中状态，禁用状态)
    public int[] weekNumberTextSize = {0, 0, 0, 0};//周数字文字大小(普通状态，获得焦点状态，选中状态，禁用状态)（单位像素）
}
