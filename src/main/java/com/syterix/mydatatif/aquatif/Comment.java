/*
 * Models one comment as a stored object with attachments, whose own fields live in its metadata
 * JSON. setByJSONObject lets the base class parse the JSON first and then copies each known
 * metadata key into a public field. toJSONObject does the reverse, writing the fields into the
 * metadata of the base class's output. The UnionGlobalData reference comes from two of the
 * constructors or from setUnionGlobalData, and it is used only to build the commenter's avatar
 * URL.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends aquaObjectHaveAttachment {

    private static Logger Log = Logger.getLogger(Comment.class);

    /**
     * Metadata keys for each field, shared by reading, writing and needFields.
     */
    public static String META_COMMENT_SUBJECT = "comment_subject";
    public static String META_COMMENT_CONTENT = "comment_content";
    public static String META_COMMENT_COMMENTER = "comment_commenter";
    public static String META_COMMENT_COMMENTER_NAME = "comment_commenter_name";
    public static String META_COMMENT_COMMENTER_OBJECT = "comment_commenter_object";
    public static String META_COMMENT_PARENTOBJECTID = "comment_parentObjectID";
    public static String META_COMMENT_COMMENTER_IECS_USER_ID = "comment_commenter_iecs_user_id";
    public static String META_COMMENT_COMMENTER_ISTEACHER = "comment_isteacher";

    /**
     * Passed to setNeedMetadatas by every constructor and used by CommentList as the query's
     * metadata fields. It holds every key above except the commenter object key.
     */
    public final static String[] needFields = {

            META_COMMENT_SUBJECT, META_COMMENT_CONTENT, META_COMMENT_COMMENTER, META_COMMENT_COMMENTER_NAME, META_COMMENT_PARENTOBJECTID, META_COMMENT_COMMENTER_IECS_USER_ID, META_COMMENT_COMMENTER_ISTEACHER};

    public String subject = null;
    public String content = null;
    public String commenter = null;
    public String commenterName = null;
    public AppUser commenterObject = null;
    public String parentObjectID = null;
    public String iecsUserId = null;
    /**
     * Unlike the other fields, isTeacher is always written to metadata, as 0 if never set.
     */
    public int isTeacher = 0;

    private UnionGlobalData mUnionGlobalData = null;

    /**
     * Leaves mUnionGlobalData null, so setUnionGlobalData must be called before
     * getCommenterAvatarURL when iecsUserId is non-empty.
     */
    public Comment(aqua Aqua, JSONObject json) {
        super(Aqua);
        setNeedMetadatas(needFields);
        setByJSONObject(json);
    }

    public Comment(UnionGlobalData unionGlobalData, aqua Aqua, JSONObject json) {
        super(Aqua);
        mUnionGlobalData = unionGlobalData;
        setNeedMetadatas(needFields);
        setByJSONObject(json);
    }

    /**
     * Creates an empty comment, to be filled field by field before toJSONObject.
     */
    public Comment(UnionGlobalData unionGlobalData, aqua Aqua) {
        super(Aqua);
        mUnionGlobalData = unionGlobalData;
        setNeedMetadatas(needFields);
    }

    /**
     * CommentList uses this for comments from the upload queue, which arrive without the
     * reference.
     */
    public void setUnionGlobalData(UnionGlobalData unionGlobalData) {
        mUnionGlobalData = unionGlobalData;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        // If the base returns null or has no metadata object, no fields are written and the base
        // result is returned as is.
        if (null != jsonObject) {
            try {
                if (jsonObject.has("metadata")) {
                    JSONObject metadata = jsonObject.getJSONObject("metadata");
                    // Null fields are left out of the metadata rather than written.
                    if (null != subject)
                        metadata.put(META_COMMENT_SUBJECT, subject);
                    if (null != content)
                        metadata.put(META_COMMENT_CONTENT, content);
                    if (null != commenter)
                        metadata.put(META_COMMENT_COMMENTER, commenter);
                    if (null != commenterName)
                        metadata.put(META_COMMENT_COMMENTER_NAME, commenterName);
                    if (null != commenterObject)
                        metadata.put(META_COMMENT_COMMENTER_OBJECT, commenterObject.toJSONObject());
                    if (null != parentObjectID)
                        metadata.put(META_COMMENT_PARENTOBJECTID, parentObjectID);
                    if (null != iecsUserId)
                        metadata.put(META_COMMENT_COMMENTER_IECS_USER_ID, iecsUserId);
                    metadata.put(META_COMMENT_COMMENTER_ISTEACHER, isTeacher);
                }
            } catch (JSONException e) {
                // A JSONException stops the remaining puts, but keys already written stay in the
                // returned object.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return jsonObject;
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean flag = super.setByJSONObject(jsonObject);
        // Fields are filled only when the base parse reports success, and that same flag is
        // returned.
        if (flag) {
            try {
                if (null != metadata) {
                    // Each key is read only if present and not JSON null, so a missing key leaves
                    // the field as it was (null or 0 on a fresh object).
                    if (metadata.has(META_COMMENT_SUBJECT) && !metadata.isNull(META_COMMENT_SUBJECT))
                        subject = metadata.getString(META_COMMENT_SUBJECT);
                    if (metadata.has(META_COMMENT_CONTENT) && !metadata.isNull(META_COMMENT_CONTENT))
                        content = metadata.getString(META_COMMENT_CONTENT);
                    if (metadata.has(META_COMMENT_COMMENTER) && !metadata.isNull(META_COMMENT_COMMENTER))
                        commenter = metadata.getString(META_COMMENT_COMMENTER);
                    if (metadata.has(META_COMMENT_COMMENTER_NAME) && !metadata.isNull(META_COMMENT_COMMENTER_NAME))
                        commenterName = metadata.getString(META_COMMENT_COMMENTER_NAME);
                    // The commenter is rebuilt as an AppUser with this comment's aqua instance.
                    if (metadata.has(META_COMMENT_COMMENTER_OBJECT) && !metadata.isNull(META_COMMENT_COMMENTER_OBJECT))
                        commenterObject = new AppUser(mAqua, metadata.getJSONObject(META_COMMENT_COMMENTER_OBJECT));
                    if (metadata.has(META_COMMENT_PARENTOBJECTID) && !metadata.isNull(META_COMMENT_PARENTOBJECTID))
                        parentObjectID = metadata.getString(META_COMMENT_PARENTOBJECTID);
                    if (metadata.has(META_COMMENT_COMMENTER_IECS_USER_ID) && !metadata.isNull(META_COMMENT_COMMENTER_IECS_USER_ID))
                        iecsUserId = metadata.getString(META_COMMENT_COMMENTER_IECS_USER_ID);
                    if (metadata.has(META_COMMENT_COMMENTER_ISTEACHER) && !metadata.isNull(META_COMMENT_COMMENTER_ISTEACHER))
                        isTeacher = metadata.getInt(META_COMMENT_COMMENTER_ISTEACHER);
                }
            } catch (JSONException e) {
                // A JSONException leaves the failing key and every key after it unread, yet the
                // method still returns true.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return flag;
    }

    public String getCommenterAvatarURL() {
        // Returns null for a null or empty iecsUserId; otherwise mUnionGlobalData must already be
        // set.
        if (!TextUtils.isEmpty(iecsUserId)) {
            return mUnionGlobalData.getAvatarURL(iecsUserId);
        } else {
            return null;
        }
    }
}
