/*
 * Represents a comment folder as a container object whose metadata carries a comments_title. One
 * constructor fetches the folder at the space's comment root plus a folder ID on the aqua thread
 * pool and reports the outcome through a Handler. The other builds the object from JSON already
 * loaded, such as a CommentsList result. setByJSONObject and toJSONObject copy the title between
 * the field and the metadata after the base class handles the rest.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends aquaObject {

    private static Logger Log = Logger.getLogger(Comments.class);

    public static String META_COMMENTS_TITLE = "comments_title";

    public final static String[] needFields = {

            META_COMMENTS_TITLE};

    public String title = null;

    /**
     * Returns before the fetch ends; the Handler then receives an empty message with what set to 0
     * on success or 1 on failure.
     */
    public Comments(aqua Aqua, String spaceID, String folderID, Handler h) {
        super(Aqua);
        objectType = "application/cdmi-container";
        String path = MyDataTifDefaultValue.getCommentRootFolderPath(spaceID) + folderID;
        setNeedMetadatas(needFields);
        aqua.fixedThreadPool.execute(new MyRunnable(path, h) {

            @Override
            public void run() {
                String inPath = (String) obj;
                if (Comments.this.get(inPath, true).isSuccess()) {
                    wHandler.sendEmptyMessage(0);
                } else {
                    wHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    public Comments(aqua Aqua, JSONObject jsonObject) {
        super(Aqua);
        setNeedMetadatas(needFields);
        setByJSONObject(jsonObject);
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean flag = super.setByJSONObject(jsonObject);
        if (flag) {
            try {
                // title is read only when the key exists.
                if (null != metadata && metadata.has(META_COMMENTS_TITLE)) {
                    title = metadata.getString(META_COMMENTS_TITLE);
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return flag;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        if (null != jsonObject) {
            try {
                if (jsonObject.has("metadata")) {
                    JSONObject meta = jsonObject.getJSONObject("metadata");
                    // A null title is not written.
                    if (null != meta && null != title) {
                        meta.put(META_COMMENTS_TITLE, title);
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return jsonObject;
    }

}
