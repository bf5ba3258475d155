/*
 * A ticket history record that also stores how much quota this entry used, and can carry the live
 * course that UseProductHistroyList links to it.
 */
package com.syterix.mydatatif.aquapass;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.TicketHistory;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class UseProductHistroy extends TicketHistory {

	private static Logger Log = Logger.getLogger(UseProductHistroy.class);

	public int expenditure = 0;
	public LiveCourse liveCourse = null;

	/**
	 * 构造函数；
	 *
	 * @param user
	 *            用户对象；
	 * @param json
	 *            1、一个用于初始化类各字段的初始化json数据；
	 */
	public UseProductHistroy(User user, JSONObject json) {
		super(user, json);
		if (ticket0 != null) {
			// Used quota minus ticket0's used quota, so 5 and 3 give 2; expenditure stays 0 when
			// ticket0 is null.
			expenditure = product_used_quota - ticket0.product_used_quota;
		}
	}
}
