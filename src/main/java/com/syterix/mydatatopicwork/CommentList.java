/*
 * Paged list of comment containers sorted by ctime ascending, limited to one `parentURI` and
 * optionally to teacher comments, the user's own comments and comments mentioning the user. Each
 * server object is wrapped as a `Comment` carrying this list's topic and subject IDs, so its
 * upload and delete bookkeeping targets the same containers. The list can be edited locally by
 * removing comments or flipping a `finishComment` flag inside the content, all under the
 * `_objectList` lock. `listProcessing` records the last-read time in `CommentLastRead`, and
 * `getList` appends comments still waiting to upload under the same parent.
 */
package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentList extends aquaObjectCtimeList {
    public static final String ROOT_COMMENTS_PATH = "comments/";
    public String topicObjectID = null;
    public String subjectObjectID = null;
    public String parentURI = null;
    public String updateCTime = null;
    private UnionLogin mUnionLogin = null;
    public boolean isOnlyMeAndTeacherComments = false;

    public CommentList(UnionLogin unionLogin, aqua Aqua, String path, String topicID, String subjectID) {
        this(unionLogin, Aqua, path, topicID, subjectID, false);
    }

    public CommentList(UnionLogin unionLogin, aqua Aqua, String path, String topicID, String subjectID, boolean iskindergarten) {
        super(Aqua);
        //用于判断只看我和老师的评论
        isOnlyMeAndTeacherComments = iskindergarten;
        mUnionLogin = unionLogin;
        objectHasAttachment = true;
        // Ascending order means the newest comment is the last element, which is what
        // `listProcessing` reads.
        isDesc = false;
        topicObjectID = topicID;
        subjectObjectID = subjectID;
        parentURI = path;
        aquaQuery Query = new aquaQuery("application/cdmi-container");
        // Conditions set under the same index form one group; each new group repeats the parentURI
        // condition so it stays limited to the same parent. Teacher, own id and name give groups
        // 0, 1 and 2.
        int orIndex = 0;
        if (!TextUtils.isEmpty(parentURI)) {
            Query.setRootCondition(orIndex, "parentURI", "== ", parentURI);
        }

        if (isOnlyMeAndTeacherComments) {//过滤评论时，只显示自己和老师的评论
            //老师的评论
            Query.setMetadataCondition(orIndex, Comment.META_COMMENT_COMMENTER_ISTEACHER, "==", "1");
            if (mUnionLogin != null) {//自己的评论
                AppUser iecsUser = mUnionLogin.getIecsAquaUser();
                if (iecsUser != null && !TextUtils.isEmpty(iecsUser.Id)) {
                    orIndex++;
                    if (!TextUtils.isEmpty(parentURI)) {
                        Query.setRootCondition(orIndex, "parentURI", "== ", parentURI);
                    }
                    Query.setMetadataCondition(orIndex, Comment.META_COMMENT_COMMENTER, "==", iecsUser.Id);
                }
                if (iecsUser != null && !TextUtils.isEmpty(iecsUser.name)) {
                    orIndex++;
                    //提及自己的评论
                    if (!TextUtils.isEmpty(parentURI)) {
                        Query.setRootCondition(orIndex, "parentURI", "== ", parentURI);
                    }
                    // Matches comments whose content contains "@" followed by the user's name.
                    Query.setMetadataCondition(orIndex, Comment.META_COMMENT_CONTENT, "contains", "@" + iecsUser.name);
                }
            }
        }
        Query.setMetadataNeedAllFields(Comment.needFields);
        // First page holds 10 comments; `more` raises this to 30.
        setEachNumber(10);
        setAquaQuery(Query);
    }

    @Override
    public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject obj) {
        // Carries over the list's topic and subject IDs, which a parsed comment does not get from
        // its metadata.
        Comment mComment = new Comment(mUnionLogin, mAqua, obj);
        mComment.topicObjectID = topicObjectID;
        mComment.subjectObjectID = subjectObjectID;
        return mComment;
    }

    public void deleteComment(Comment mComment) {
        synchronized (_objectList) {
            if (_objectList.size() > 0) {
                for (int i = 0; i < _objectList.size(); ) {
                    // An entry is kept only if its objectID is non-empty, it is not the same
                    // object, and its objectID differs from the comment's. Entries with an empty
                    // objectID are therefore removed too, and `i` is not advanced after a removal.
                    if (!TextUtils.isEmpty(_objectList.get(i).objectID) && _objectList.get(i) != mComment && (TextUtils.isEmpty(mComment.objectID) || !_objectList.get(i).objectID.equals(mComment.objectID))) {
                        i++;
                    } else {
                        _objectList.remove(i);
                        // `listCount` drops by one for each removed entry.
                        listCount--;
                    }
                }
            }
        }
    }

    /**
     * Updates only the first comment with this objectID, editing its content as plain text rather
     * than parsing it.
     */
    public void updateComment_FinishComment(String objectID){
        if (TextUtils.isEmpty(objectID)) {
            return;
        }
        synchronized (_objectList) {
            if (_objectList.size() > 0) {
                for (int i = 0; i < _objectList.size(); i++) {
                    if (!TextUtils.isEmpty(_objectList.get(i).objectID) && _objectList.get(i).objectID.equals(objectID)) {
                        Comment mComment = (Comment) _objectList.get(i);
                        if(!TextUtils.isEmpty(mComment.content)){
                            // Both the quoted and the bare numeric forms are replaced, e.g.
                            // "finishComment":"0" becomes "finishComment":"1" and
                            // "finishComment":0 becomes "finishComment":1.
                            mComment.content = mComment.content.replace("\"finishComment\":\"0\"", "\"finishComment\":\"1\"");
                            mComment.content = mComment.content.replace("\"finishComment\":0", "\"finishComment\":1");
                        }
                        break;
                    }
                }
            }
        }
    }

    public void deleteComment(String objectID) {
        if (TextUtils.isEmpty(objectID)) {
            return;
        }
        synchronized (_objectList) {
            if (_objectList.size() > 0) {
                for (int i = 0; i < _objectList.size(); ) {
                    // Entries with an empty objectID are removed along with every entry matching
                    // the id.
                    if (!TextUtils.isEmpty(_objectList.get(i).objectID) && !_objectList.get(i).objectID.equals(objectID)) {
                        i++;
                    } else {
                        _objectList.remove(i);
                        listCount--;
                    }
                }
            }
        }
    }

    @Override
    public void listProcessing() {
        super.listProcessing();
        // Runs only when `lastMode` is 1 and a topic or subject ID is present.
        if (lastMode == 1) {
            if (!TextUtils.isEmpty(topicObjectID) || !TextUtils.isEmpty(subjectObjectID)) {
                // Starts at the current time and switches to the newest comment's ctime only if
                // that string sorts later.
                String lastUpdate = AquaPaas.LongTimeToAquaTime(AquaPaas.currentTimeMillis());
                if (_objectList != null && _objectList.size() > 0) {
                    aquaObject mObject = null;
                    if (isDesc) {
                        mObject = _objectList.get(0);
                    } else {
                        mObject = _objectList.get(_objectList.size() - 1);
                    }
                    if (mObject.cdmi_ctime.compareTo(lastUpdate) > 0) {
                        lastUpdate = mObject.cdmi_ctime;
                    }
                }
                ClassUser classUser = mUnionLogin.getPasSUser();
                if (classUser != null) {
                    // Stored under the topic ID, with the record keyed by subject when one is set,
                    // the same key `Comment` uses for `topic_lastupdate`.
                    CommentLastRead commentLastRead = new CommentLastRead(classUser, topicObjectID);
                    String forUrlPath = topicObjectID;
                    if (subjectObjectID != null) {//话题下的评论以话题ID记录
                        forUrlPath = subjectObjectID;
                    }
                    commentLastRead.update(new LastRecord(forUrlPath, lastUpdate), true);
                }
            }
        }
    }

    @Override
    public synchronized ArrayList<aquaObject> getList() {
        ArrayList<aquaObject> result = new ArrayList<aquaObject>();
        // A locked list contributes none of the loaded comments, but pending uploads are still
        // appended.
        if (!listIsLocked) {
            synchronized (_objectList) {
                result.addAll(_objectList);
            }
        }
        // Pending uploads under this `parentURI` are cast to `Comment` and given this list's
        // `UnionLogin` so they can resolve avatars and run upload bookkeeping.
        ArrayList<aquaObjectHaveAttachment> list = AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(mAqua, parentURI);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ((Comment) list.get(i)).setUnionLogin(mUnionLogin);
                result.add(list.get(i));
            }
            // The service's returned list is cleared after its items are copied into `result`.
            list.clear();
        }
        return result;
    }

    @Override
    public void more(Handler wHandler) {
        // Every later page loads 30 comments, and `eachNumber` stays at 30 after the first call.
        setEachNumber(30);
        super.more(wHandler);
    }
}
