/*
 * Models a comment stored as a CDMI container, whose metadata carries the subject, content,
 * commenter id and name, and a teacher flag; `toJSONObject` and `setByJSONObject` map between
 * these fields and the metadata keys. After a successful upload, `uploadInThread` gets a count
 * from `DiscussionCounter` and reads the topic's `topic_lastupdate` JSON array. It inserts or
 * updates the entry for the topic or subject in that array, then writes it back together with
 * `paas_totalcount` on either the topic or the subject. After a successful delete,
 * `deleteCDMIObject` recounts through `DiscussionCounter.delete` and writes `paas_totalcount` to
 * the same target. These follow-up requests run only when `topicObjectID` is set, and they then
 * call `mUnionLogin`, so a `UnionLogin` must be supplied through a constructor or `setUnionLogin`
 * first.
 */
package com.syterix.mydatatopicwork;

import android.text.TextUtils;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment {
    private static Logger Log = Logger.getLogger(Comment.class);
    private UnionLogin mUnionLogin = null;
    public static String META_COMMENT_SUBJECT = "comment_subject";
    public static String META_COMMENT_CONTENT = "comment_content";
    public static String META_COMMENT_COMMENTER = "comment_commenter";
    public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
    public static String META_COMMENT_COMMENTER_ISTEACHER = "comment_isteacher";

    /**
     * Handed to `setNeedMetadatas` by each constructor and to the query's
     * `setMetadataNeedAllFields` in `CommentList`, so all five keys are requested together.
     */
    public static final String[] needFields = new String[]{META_COMMENT_SUBJECT, META_COMMENT_CONTENT, META_COMMENT_COMMENTER, META_COMMENT_COMMENTER_NAME, META_COMMENT_COMMENTER_ISTEACHER};

    public String subject = null;
    public String content = null;
    public String commenter = null;
    public String commenterName = null;
    /**
     * Neither ID is stored in metadata; a constructor or `CommentList` sets them, and they decide
     * which container receives the last-update time and the comment count.
     */
    public String topicObjectID = null;
    public String subjectObjectID = null;
    /**
     * Written to metadata as a string such as "1" and read back with `getInt`, which accepts that
     * numeric string.
     */
    public int isTeacher = 0;//1为老师，否则为0

    /**
     * Leaves `mUnionLogin` null, so `setUnionLogin` must be called before the avatar lookup or an
     * upload or delete with a `topicObjectID`.
     */
    public Comment(aqua Aqua, JSONObject obj) {
        super(Aqua);
        setNeedMetadatas(needFields);
        setByJSONObject(obj);
    }

    public Comment(UnionLogin unionLogin, aqua Aqua) {
        super(Aqua);
        mUnionLogin = unionLogin;
        setNeedMetadatas(needFields);
    }

    /**
     * Used for a new comment about to be uploaded, so `uploadInThread` knows which topic and
     * subject to update afterwards.
     */
    public Comment(UnionLogin unionLogin, aqua Aqua, String topicID, String subjectID) {
        super(Aqua);
        mUnionLogin = unionLogin;
        topicObjectID = topicID;
        subjectObjectID = subjectID;
        setNeedMetadatas(needFields);
    }

    public Comment(UnionLogin unionLogin, aqua Aqua, JSONObject obj) {
        super(Aqua);
        mUnionLogin = unionLogin;
        setNeedMetadatas(needFields);
        setByJSONObject(obj);
    }

    public void setUnionLogin(UnionLogin unionLogin) {
        mUnionLogin = unionLogin;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        // The fields are merged only when the base object produced a "metadata" object; otherwise
        // the base JSON is returned unchanged and no "type" is added.
        if (obj != null) {
            try {
                if (obj.has("metadata")) {
                    obj.put("type", this.getClass().getName());
                    JSONObject metadataObj = obj.getJSONObject("metadata");
                    // Null fields are omitted rather than written as JSON null.
                    if (subject != null) {
                        metadataObj.put(META_COMMENT_SUBJECT, subject);
                    }
                    if (content != null) {
                        metadataObj.put(META_COMMENT_CONTENT, content);
                    }
                    if (commenter != null) {
                        metadataObj.put(META_COMMENT_COMMENTER, commenter);
                    }
                    if (commenterName != null) {
                        metadataObj.put(META_COMMENT_COMMENTER_NAME, commenterName);
                    }
                    // Always written, even when left at the default 0, so it becomes "0".
                    metadataObj.put(META_COMMENT_COMMENTER_ISTEACHER, "" + isTeacher);
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return obj;
    }

    @Override
    public boolean setByJSONObject(JSONObject obj) {
        // Fields are filled only when the base parse succeeds, and a key that is absent or JSON
        // null keeps the field's previous value.
        boolean re = super.setByJSONObject(obj);
        if (re) {
            try {
                if (metadata != null) {
                    if (metadata.has(META_COMMENT_SUBJECT) && !metadata.isNull(META_COMMENT_SUBJECT)) {
                        subject = metadata.getString(META_COMMENT_SUBJECT);
                    }
                    if (metadata.has(META_COMMENT_CONTENT) && !metadata.isNull(META_COMMENT_CONTENT)) {
                        content = metadata.getString(META_COMMENT_CONTENT);
                    }
                    if (metadata.has(META_COMMENT_COMMENTER) && !metadata.isNull(META_COMMENT_COMMENTER)) {
                        commenter = metadata.getString(META_COMMENT_COMMENTER);
                    }
                    if (metadata.has(META_COMMENT_COMMENTER_NAME) && !metadata.isNull(META_COMMENT_COMMENTER_NAME)) {
                        commenterName = metadata.getString(META_COMMENT_COMMENTER_NAME);
                    }
                    if (metadata.has(META_COMMENT_COMMENTER_ISTEACHER) && !metadata.isNull(META_COMMENT_COMMENTER_ISTEACHER)) {
                        isTeacher = metadata.getInt(META_COMMENT_COMMENTER_ISTEACHER);
                    }
                }
            } catch (JSONException e) {
                // A `JSONException` stops the remaining fields from being read, but the base
                // result `re` is still returned.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return re;
    }

    /**
     * Returns null when there is no commenter id; otherwise it delegates to `mUnionLogin`.
     */
    public String getCommenterAvatarURL() {
        if (commenter != null) {
            return mUnionLogin.getAvatarURL(commenter);
        }
        return null;
    }

    @Override
    public synchronized XHResult uploadInThread(int timeout, String aclString,
                                                JSONObject aclObj, aquaObject parentObj,
                                                ProgressCallBack<aquaObject> progressCallBack, long longtime) {
        // The base upload runs first; the topic and subject bookkeeping below runs only on success
        // and only when the server assigned `cdmi_ctime`, which becomes the last-update timestamp.
        XHResult xhResult = super.uploadInThread(timeout, aclString, aclObj, parentObj,
                progressCallBack, longtime);
        if (xhResult.isSuccess() && cdmi_ctime != null) {
            try {
                if (topicObjectID != null) {
                    ClassUser classUser = mUnionLogin.getPasSUser();
                    // The key used for counting and for the last-update entry is the subject when
                    // one is set, so topic T with subject S uses S, and topic T alone uses T.
                    String forUrlPath = topicObjectID;
                    if (subjectObjectID != null) {//如果是话题下的评论，则以话题ID统计
                        forUrlPath = subjectObjectID;
                    }
                    //讨论评论统计
                    int totalCount = 0;
                    // Without a class user, `totalCount` stays 0 and that 0 is still written
                    // below.
                    if (classUser != null) {
                        totalCount = new DiscussionCounter(classUser, topicObjectID).get(forUrlPath, true);
                    }
                    //先获取原数据
                    boolean existTopic = false;
                    JSONArray metadataArr = null;
                    // Fetches only the topic container's `topic_lastupdate` metadata field.
                    xhr.xhrResponse response = xhr.requestToServer(mAqua.getRequestParameter("GET",
                            "/cdmi_objectid/" + topicObjectID, "metadata:topic_lastupdate", null, "application/cdmi-container", false));
                    if (response != null && response.code == 200 && response.result != null && response.result.length() > 0) {
                        JSONObject resultObj = new JSONObject(response.result);
                        if (resultObj.has("metadata")) {
                            JSONObject metadataObj = resultObj.getJSONObject("metadata");
                            // `topic_lastupdate` holds a JSON array serialized as a string, so it
                            // is parsed a second time.
                            if (metadataObj != null && metadataObj.has("topic_lastupdate") && !TextUtils.isEmpty(metadataObj.getString("topic_lastupdate"))) {
                                metadataArr = new JSONArray(metadataObj.getString("topic_lastupdate"));
                            }
                        }
                    }
                    // A failed GET, a missing field or an empty value all start a fresh, empty
                    // array.
                    if (metadataArr == null) {
                        metadataArr = new JSONArray();
                    }
                    // Upsert by "o": the first entry whose id matches gets its "t" replaced. For
                    // example, [{"o":"S1","t":"a"}] with key S2 gains {"o":"S2","t":ctime}
                    // instead.
                    for (int i = 0; i < metadataArr.length(); i++) {
                        JSONObject item = metadataArr.getJSONObject(i);
                        if (item.has("o") && !item.isNull("o")) {
                            if (item.getString("o").compareTo(forUrlPath) == 0) {
                                existTopic = true;
                                item.put("t", cdmi_ctime);
                                break;
                            }
                        }
                    }
                    if (!existTopic) {
                        JSONObject item = new JSONObject();
                        item.put("o", forUrlPath);
                        item.put("t", cdmi_ctime);
                        metadataArr.put(item);
                    }
                    // The PUT body carries only the changed metadata, and `updateField` lists
                    // those fields separated by ";" so other metadata on the container is not
                    // included in the request.
                    JSONObject paramObj = new JSONObject();
                    JSONObject metadataObj = new JSONObject();
                    paramObj.put("metadata", metadataObj);

                    //最新更新时间
                    metadataObj.put("topic_lastupdate", metadataArr.toString());
                    String updateField = "metadata:topic_lastupdate";
                    if (subjectObjectID == null) {//不是话题下的评论时，将评论总数存入总话题的元数据内
                        //更新评论总数
                        metadataObj.put("paas_totalcount", totalCount);
                        updateField += ";metadata:paas_totalcount";
                    }
                    // The returned `xhResult` reflects only the upload, not this or the following
                    // PUT.
                    xhr.requestToServer(mAqua.getRequestParameter("PUT",
                            "/cdmi_objectid/" + topicObjectID, updateField, paramObj, "application/cdmi-container", false));
                    // With a subject, the topic receives only the last-update list, while the
                    // subject receives its own timestamp and the count.
                    if (subjectObjectID != null) {//话题下的评论，更新话题的更新时间及评论总数
                        JSONObject subjectParamObj = new JSONObject();
                        JSONObject subjectMetadataObj = new JSONObject();
                        subjectParamObj.put("metadata", subjectMetadataObj);
                        subjectMetadataObj.put("subject_lastupdate", cdmi_ctime);
                        subjectMetadataObj.put("paas_totalcount", totalCount);
                        xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + subjectObjectID,
                                "metadata:subject_lastupdate;metadata:paas_totalcount", subjectParamObj, "application/cdmi-container", false));
                    }
                }
            } catch (JSONException e) {
                // JSON errors here are logged and the successful upload result is still returned.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return xhResult;
    }

    @Override
    public synchronized XHResult deleteCDMIObject(String dataType, boolean inThread) {
        // The count is refreshed only after the base delete succeeds.
        XHResult xhResult = super.deleteCDMIObject(dataType, inThread);
        if (xhResult.isSuccess()) {
            try {
                if (topicObjectID != null) {//更新评论总数
                    String forUrlPath = topicObjectID;
                    if (subjectObjectID != null) {//如果是话题下的评论，则以话题ID统计
                        forUrlPath = subjectObjectID;
                    }
                    int totalCount = 0;
                    ClassUser classUser = mUnionLogin.getPasSUser();
                    if (classUser != null) {
                        // `DiscussionCounter.delete` supplies the count that is written; without a
                        // class user, 0 is written.
                        totalCount = new DiscussionCounter(classUser, topicObjectID).delete(forUrlPath, true);
                    }
                    JSONObject paramObj = new JSONObject();
                    JSONObject metadataObj = new JSONObject();
                    paramObj.put("metadata", metadataObj);
                    //更新评论总数
                    metadataObj.put("paas_totalcount", totalCount);
                    // The count goes to the topic when there is no subject, and otherwise to the
                    // subject, matching where `uploadInThread` stores it.
                    if (subjectObjectID == null) {//不是话题下的评论时，将评论总数存入总话题的元数据内
                        xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + topicObjectID,
                                "metadata:paas_totalcount", paramObj, "application/cdmi-container", false));
                    } else {
                        xhr.requestToServer(mAqua.getRequestParameter("PUT", "/cdmi_objectid/" + subjectObjectID,
                                "metadata:paas_totalcount", paramObj, "application/cdmi-container", false));
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return xhResult;
    }
}
