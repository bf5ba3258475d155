/*
 * Parses one push message from JSON into public string fields and gives it an int id. Separately,
 * it bumps a named server counter on a pool thread. The constructor reads only keys that are
 * present and not JSON null. A message counts as empty, and keeps id 0, when type, title or
 * message is missing or empty, while body and counter_name are optional.
 */
package com.syterix.notification;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.counter.Counter;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationData {
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_BODY = "body";
    private static final String ATTR_MESSAGE = "message";
    private static final String ATTR_COUNTER_NAME = "counter_name";

    private static final Logger Log = Logger.getLogger(NotificationData.class);

    public String type = null;
    public String title = null;
    public String body = null;
    public String message = null;
    /**
     * Stays 0 for a null or empty message; otherwise the constructor derives it from
     * System.nanoTime.
     */
    public int id;
    public String counter_name = null;

    public boolean isEmpty() {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return true;
        } else {
            return false;
        }
    }

    public NotificationData(JSONObject msg) {
        Log.info("NotificationData");
        if (msg != null) {
            try {
                if (msg.has(ATTR_TYPE) && !msg.isNull(ATTR_TYPE)) {
                    type = msg.getString(ATTR_TYPE);
                }
                if (msg.has(ATTR_TITLE) && !msg.isNull(ATTR_TITLE)) {
                    title = msg.getString(ATTR_TITLE);
                }
                if (msg.has(ATTR_BODY) && !msg.isNull(ATTR_BODY)) {
                    body = msg.getString(ATTR_BODY);
                }
                if (msg.has(ATTR_MESSAGE) && !msg.isNull(ATTR_MESSAGE)) {
                    message = msg.getString(ATTR_MESSAGE);
                }
                if (msg.has(ATTR_COUNTER_NAME) && !msg.isNull(ATTR_COUNTER_NAME)) {
                    counter_name = msg.getString(ATTR_COUNTER_NAME);
                }
            } catch (JSONException e) {
                // A JSONException stops reading the remaining keys, leaving those fields null.
                ConfigureLog4J.printStackTrace(e, Log);
            }
            if (!isEmpty()) {
                long nanoTime = System.nanoTime();
                // Values above Integer.MAX_VALUE are shifted down by it before the cast, e.g. a
                // nanoTime of 3,000,000,000 gives 852,516,353.
                if (nanoTime > Integer.MAX_VALUE) {
                    id = (int) (nanoTime - Integer.MAX_VALUE);
                } else {
                    id = (int) nanoTime;
                }
            }
        }
    }


    public static void updateCounter(User user, String counter_name) {
        // Nothing is scheduled when the name is null or empty or there is no user.
        if (!TextUtils.isEmpty(counter_name) && user != null) {
            Counter counter = new Counter(user, "", counter_name);
            // The counter is handed to MyRunnable and read back as obj inside run, so the update
            // runs on AquaPaas.fixedThreadPool rather than on the caller's thread.
            AquaPaas.fixedThreadPool.execute(new MyRunnable(counter) {
                @Override
                public void run() {
                    Counter counter = (Counter) obj;
                    JSONObject updateVal = new JSONObject();
                    try {
                        // If put fails the exception is logged and update is still called with
                        // whatever updateVal holds.
                        updateVal.put("open", 1);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                    counter.update(updateVal, 1, true);
                }
            });
        }
    }
}
