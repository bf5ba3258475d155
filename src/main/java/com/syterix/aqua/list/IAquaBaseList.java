/*
 * Defines a paged list of aquaObject items that is filled in the background and reports to an
 * Android Handler. update starts over (MODE_UPDATE) and more appends (MODE_MORE), and each ends
 * with one of the RESULT_ codes. toJSONObject and setByJSONObject round-trip the list's state,
 * using the three factory methods to rebuild each item.
 */
package com.syterix.aqua.list;

import android.os.Handler;

import com.syterix.aqua.object.aquaCopyObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public interface IAquaBaseList {

	/**
	 * Bit values passed as the mode argument of getOnline.
	 */
	static final public int MODE_UPDATE = 0x01;
	static final public int MODE_MORE = 0x02;

	/**
	 * Values placed in Message.what for a Handler; RESULT_NO_MORE replaces a success code when the
	 * last page has been reached.
	 */
	static final public int RESULT_SUCCEED = 0;
	static final public int RESULT_FAILED = 1;
	static final public int RESULT_NO_MORE = 2;

	boolean getisNoMore();

	int getListCount();

	ArrayList<aquaObject> getList();

	void update(Handler handler);

	/**
	 * inner use 填充对象列表
	 */
	XHResult getOnline(boolean useLocalData, int mode);

	void more(Handler handler);

	boolean clear();

	aquaObject getObjectByJSONObject(JSONObject jsonObject);

	aquaCopyObject getCopyObjectByJSONObject(JSONObject jsonObject);

	aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject jsonObject);

	JSONObject toJSONObject();

	boolean setByJSONObject(JSONObject jobject);
}
