/*
 * Per-user data item of type "lvt", whose value is a JSON array of `LastRecord` entries, each
 * pairing an object id with a ctime. `get` loads the value and parses it into `list`, noting in
 * `topicWorkRecord` the entry whose id equals the item's key. `update` reads first, then replaces
 * or appends one record, serializes `list` back into `value` and saves it with `set`.
 */
package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.userdata.UserDataItem;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommentLastRead extends UserDataItem {
    private static Logger Log = Logger.getLogger(CommentLastRead.class);

    public ArrayList<LastRecord> list = new ArrayList<>();
    public LastRecord topicWorkRecord = null;

    public CommentLastRead(User u, String datakey) {
        super(u, "lvt", datakey);
    }

    /**
     * Reading first keeps records stored by other callers; the read result is not checked, so on
     * failure the current in-memory list is what gets saved. A matching id has only its ctime
     * replaced; otherwise the record is appended.
     */
    public XHResult update(LastRecord record, boolean inThread) {
        get(inThread);
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mObjectID.compareTo(record.mObjectID) == 0) {
                list.get(i).cdmi_ctime = record.cdmi_ctime;
                result = true;
                break;
            }
        }
        if (!result) {
            list.add(record);
        }
        value = toJSONArray().toString();
        return set(inThread);
    }

    public boolean setByJSONArray(JSONArray arr) {
        boolean result = false;
        // A null or empty array leaves `list` and `topicWorkRecord` untouched and returns false;
        // otherwise both are rebuilt.
        if (arr != null && arr.length() > 0) {
            list.clear();
            topicWorkRecord = null;
            try {
                for (int i = 0; i < arr.length(); i++) {
                    LastRecord record = new LastRecord(arr.getJSONObject(i));
                    // Records lacking an id or a ctime are dropped.
                    if (record.mObjectID != null && record.cdmi_ctime != null) {
                        if (record.mObjectID.compareTo(key) == 0) {
                            topicWorkRecord = record;
                        }
                        list.add(record);
                    }
                }
            } catch (JSONException e) {
                // A parse error keeps the records read so far, and `result` is still set to true.
                ConfigureLog4J.printStackTrace(e, Log);
            }
            result = true;
        }
        return result;
    }

    public JSONArray toJSONArray() {
        JSONArray re = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            re.put(list.get(i).toJSONObject());
        }
        return re;
    }

    @Override
    public XHResult get(boolean inThread) {
        XHResult result = super.get(inThread);
        // Success is reset so it depends only on the parse: an empty value or a failed response
        // reports false even if the request itself succeeded.
        result.setIsSuccess(false);
        if (result.isResponseSuccess() && !TextUtils.isEmpty(value)) {
            try {
                result.setIsSuccess(setByJSONArray(new JSONArray(value)));
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return result;
    }

    /**
     * Runs the read on the shared thread pool and posts its result to `wHandler` as a message.
     */
    public void get(Handler wHandler) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
            public void run() {
                wHandler.sendMessage(CommentLastRead.this.get(true).toMessage());
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        list.clear();
        super.finalize();
    }
}
