/*
 * Extends a ticket history entry with the course id, course hour id and name read from its
 * metadata, using the keys defined here.
 */
package com.syterix.mydatatif.aquapass;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.TicketHistory;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class InteractiveRecord extends TicketHistory {
	private final static Logger Log = Logger.getLogger(InteractiveRecord.class);
	public static final String META_NAME = "name";
	public static final String META_COURSEID = "courseID";
	public static final String META_COURSEHOURID = "coursehourID";

	public String courseID = null;
	public String coursehourID = null;
	public String name = null;

	public InteractiveRecord(User mUser, JSONObject itemData) {
		super(mUser, itemData);
		// metadata is filled by the base constructor; when it is null the three fields stay null.
		if (metadata != null) {
			courseID = JSONUtils.getString(metadata, META_COURSEID);
			coursehourID = JSONUtils.getString(metadata, META_COURSEHOURID);
			name = JSONUtils.getString(metadata, META_NAME);
		}
	}

}
