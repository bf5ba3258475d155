package com.syterix.mylibaquapaas.assignment;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The student's homework of one type, sorted, one page at a time.
 */
public class MyHomeworkQuery extends PageList {
	private static Logger Log = Logger.getLogger(MyHomeworkQuery.class);

	private String homework_type = null;
	private String sort_by = null;
	private String order = null;
	private final ArrayList<MyHomework> list = new ArrayList<MyHomework>();

	/**
	 * @param homeworkType e.g. "diagnose"
	 * @param sortBy a homework field, e.g. "publish_time"
	 * @param order "asc" or "desc"
	 */
	public MyHomeworkQuery(User user, String homeworkType, String sortBy, String order) {
		super(user);
		pageSize = 10;
		homework_type = homeworkType;
		sort_by = sortBy;
		this.order = order;
	}

	/**
	 * GET /assignment/myhomework?homework_type&sort_by&order&start&end; page n > 0 is that page of
	 * pageSize, page 0 everything the range allows. The list is replaced by the answer; a failure
	 * leaves it empty.
	 */
	public XHResult getList(int page) {
		XHResult xhResult = new XHResult(false);
		xhr.xhrResponse response = null;
		if (mUser != null && mUser.getIsLogin()) {
			JSONObject params = new JSONObject();
			try {
				if (!TextUtils.isEmpty(homework_type)) {
					params.put("homework_type", homework_type);
				}
				if (!TextUtils.isEmpty(sort_by)) {
					params.put("sort_by", sort_by);
				}
				if (!TextUtils.isEmpty(order)) {
					params.put("order", order);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			response = getList(page, "GET", "/assignment/myhomework", params, null, null, true);
			xhResult.setResponse(response);
		}
		synchronized (list) {
			list.clear();
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONArray array = new JSONArray(response.result);
					for (int i = 0; i < array.length(); i++) {
						if (!array.isNull(i)) {
							list.add(new MyHomework(mUser, array.getJSONObject(i)));
						}
					}
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	public void getList(final int page, Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(getList(page).toMessage());
			}
		});
	}

	/**
	 * Fills getTo (cleared first) or a new list with the homework last fetched.
	 */
	public ArrayList<MyHomework> getList(ArrayList<MyHomework> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<MyHomework>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}
}
