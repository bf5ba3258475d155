/*
 * Pairs a payload Object with a DataType tag, courseWare or homeWork, so one list can hold both
 * kinds and a reader can check dataType before casting data.
 */
package com.syterix.libinteractivewatch.adapter;

import com.syterix.mylibprintlog.Logger;

public class CourseWareAndHomeWorkData {
	private static Logger Log = Logger.getLogger(CourseWareHListAdapter.class);

	public enum DataType {
		courseWare, homeWork
	}

	public DataType dataType = null;
	public Object data = null;

	public CourseWareAndHomeWorkData(DataType _dataType, Object _data) {
		Log.info("CourseWareAndHomeWorkData _dataType=" + _dataType + "; _data=" + _data);
		dataType = _dataType;
		data = _data;
	}
}
