/*
 * Pairs a month's Calendar with the ordered list of MyDay cells shown for that month.
 */
package com.syterix.calendar.data;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月对象
 */

public class MyMonth {
    public Calendar monthCalendar = null;//月日期的Calendar值
    /**
     * 月历数据
     * 被显示在界面上的一个月的每天的数据（排序为从左到右从上到下，一般情况上该数组的大小都是7的倍数）
     */
    public ArrayList<MyDay> dayData = new ArrayList<MyDay>();
}
