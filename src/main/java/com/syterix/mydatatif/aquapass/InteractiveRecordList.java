/*
 * Fetches the ticket history entries recorded for one ticket and keeps them as InteractiveRecord
 * objects in a private list guarded by its own lock. update performs the request, update(Handler)
 * runs it on the shared pool and posts the result as a message, and getList copies the current
 * entries out.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveRecordList {
	private final static Logger Log = Logger.getLogger(InteractiveRecordList.class);

	private User mUser = null;
	private String ticket_id = null;
	private final ArrayList<InteractiveRecord> list = new ArrayList<InteractiveRecord>();

	/**
	 * Throws when the ticket has no user or an empty ticket_id, so later calls can rely on both
	 * being set.
	 */
	public InteractiveRecordList(Ticket mTicket) throws Exception {
		if (mTicket.mUser == null || TextUtils.isEmpty(mTicket.ticket_id)) {
			throw new Exception("ticket is empty.");
		}
		ticket_id = mTicket.ticket_id;
		mUser = mTicket.mUser;
	}

	public XHResult update() {
		XHResult result = new XHResult(false);
		// When the user is not logged in, nothing is sent, the list keeps its previous contents
		// and the result stays failed.
		if (mUser.getIsLogin()) {
			JSONObject reqestData = new JSONObject();
			try {
				reqestData.put("user_id", mUser.user_id);
				// The query names this user, the USE_TICKET operation and this ticket.
				reqestData.put("operation", "USE_TICKET");
				if (!TextUtils.isEmpty(ticket_id)) {
					reqestData.put("ticket_id", ticket_id);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse res = mUser.getXhrResponse("GET", "/ticket/tickethistorys", reqestData, null, null, true);
			result.setResponse(res);
			synchronized (list) {
				// The list is cleared under the lock before parsing, so a failed or unparsable
				// reply leaves it empty; null array entries are skipped.
				list.clear();
				if (result.isResponseSuccess() && !TextUtils.isEmpty(res.result)) {
					try {
						JSONArray historys = new JSONArray(res.result);
						for (int i = 0; i < historys.length(); i++) {
							if (historys.isNull(i)) continue;
							list.add(new InteractiveRecord(mUser, historys.getJSONObject(i)));
						}
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}

	public void update(final Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(update().toMessage());
			}
		});
	}

	/**
	 * Copies a snapshot under the lock into getTo, clearing and reusing it when given or creating
	 * a new list when null, so callers never hold the internal list.
	 */
	public ArrayList<InteractiveRecord> getList(ArrayList<InteractiveRecord> getTo) {
		if (getTo == null) {
			getTo = new ArrayList<InteractiveRecord>();
		} else {
			getTo.clear();
		}
		synchronized (list) {
			getTo.addAll(list);
		}
		return getTo;
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}

}
