/*
 * Loads and presents the comments stored in one comment folder, whose path is the space's comment
 * root plus a folder ID. The constructor queries containers with that parentURI, and each result
 * is wrapped as a Comment that shares this list's UnionGlobalData. getList merges the loaded
 * comments with those still uploading under the same path, in the order chosen by UIlistDesc.
 * deleteComment removes a comment from the in-memory list, and setWedoCurrent posts the folder URI
 * and a title to a forum endpoint on a background thread.
 */
package com.syterix.mydatatif.aquatif;

import android.text.TextUtils;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends aquaObjectCtimeList {

    private static Logger Log = Logger.getLogger(CommentList.class);

    private UnionGlobalData mUnionGlobalData = null;

    public final static String ROOT_COMMENTS1_PATH = "comments/";

    /**
     * Folder path used for the query, for finding upload-queue entries in getList and as
     * commentsURI in setWedoCurrent. It stays null when the list is built from JSON.
     */
    public String _parentURI = null;

    /**
     * When false, getList reverses the loaded order and appends uploads at the end; when true, it
     * keeps the loaded order and puts uploads at the front.
     */
    private boolean UIlistDesc = false;//false逆序

    /**
     * Runs on the AquaPaas thread pool and returns at once, reporting nothing back. A request is
     * sent only when the wedo address, user ID, weid and at least one open ID are all present.
     */
    public void setWedoCurrent(final String title) {
        AquaPaas.fixedThreadPool.execute(new MyRunnable(title) {
            @Override
            public void run() {
                String inTitle = (String) obj;
                User user = mUnionGlobalData.getPasSUser();
                String weid = mUnionGlobalData.getWeid();
                AquaPaas aquaPaas = mUnionGlobalData.getAquaPaas();
                if (null != aquaPaas && !TextUtils.isEmpty(aquaPaas.wedoIPAddress) && null != user && !TextUtils.isEmpty(user.user_id) && null != user.open_ids && user.open_ids.size() > 0 && !TextUtils.isEmpty(weid)) {
                    int openIDIndex = -1;
                    try {
                        for (int i = 0; i < user.open_ids.size(); i++) {
                            // The first open ID whose provider is weixin is used; if there is
                            // none, no request is made.
                            if (user.open_ids.get(i).provider.equals("weixin")) {
                                openIDIndex = i;
                                break;
                            }
                        }
                        if (openIDIndex >= 0) {
                            xhr.xhrParameter xParameter = new xhr.xhrParameter();
                            xParameter.method = "POST";
                            // With address A, weid W, user U and open ID O, the URL is
                            // A/wedo/rest/W/forum/set_current?user_id=U&open_id=O.
                            xParameter.url = aquaPaas.wedoIPAddress + "/wedo/rest/" + weid + "/forum/set_current?user_id=" + user.user_id + "&open_id=" + user.open_ids.get(openIDIndex).open_id;
                            xParameter.putData = new JSONObject();
                            xParameter.putData.put("title", inTitle);
                            // The posted body carries the given title and this list's folder path.
                            xParameter.putData.put("commentsURI", _parentURI);
                            xhr.requestToServer(xParameter);
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        });
    }

    /**
     * For space S and folder F, the query matches containers whose parentURI is S's comment root
     * path followed by F. isDesc on the base list is always true here, while UIlistDesc affects
     * only the order getList returns.
     */
    public CommentList(UnionGlobalData unionGlobalData, aqua Aqua, String spaceID, String folderID, boolean listDesc) {
        super(Aqua);
        mUnionGlobalData = unionGlobalData;
        String parentURI = MyDataTifDefaultValue.getCommentRootFolderPath(spaceID) + folderID;
        objectHasAttachment = true;
        isDesc = true;
        UIlistDesc = listDesc;
        aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
        _parentURI = parentURI;
        mAquaQuery.setRootCondition(0, "parentURI", "== ", parentURI);
        mAquaQuery.setMetadataNeedAllFields(Comment.needFields);
        setAquaQuery(mAquaQuery);
    }

    /**
     * Leaves mUnionGlobalData and _parentURI null and UIlistDesc false.
     */
    public CommentList(aqua Aqua, JSONObject paramJsonObject) {
        super(Aqua, paramJsonObject);
        objectHasAttachment = true;
    }

    @Override
    public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject jObject) {
        return new Comment(mUnionGlobalData, mAqua, jObject);
    }

    /**
     * Matches by objectID and removes only the first match. It then sets listCount to the list
     * size even when nothing matched, all under the _objectList lock that getList also takes.
     */
    public void deleteComment(Comment mComment) {
        synchronized (_objectList) {
            if (_objectList.size() > 0) {
                for (int i = 0; i < _objectList.size(); i++) {
                    if (_objectList.get(i).objectID.equals(mComment.objectID)) {
                        _objectList.remove(i);
                        break;
                    }
                }
            }
            listCount = _objectList.size();
        }
    }

    @Override
    public synchronized ArrayList<aquaObject> getList() {
        ArrayList<aquaObject> list = new ArrayList<aquaObject>();
        if (!listIsLocked) {
            synchronized (_objectList) {
                if (!UIlistDesc) {
                    for (int i = _objectList.size() - 1; i >= 0; i--)
                        list.add(_objectList.get(i));
                } else {
                    list.addAll(_objectList);
                }
            }

        }
        // comments still being uploaded are appended to the loaded ones
        ArrayList<aquaObjectHaveAttachment> uploadComments = AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(mAqua, _parentURI);
        if (null != uploadComments && uploadComments.size() > 0) {
            for (int i = 0; i < uploadComments.size(); i++) {
                ((Comment) uploadComments.get(i)).setUnionGlobalData(mUnionGlobalData);
                if (!UIlistDesc) {
                    list.add(uploadComments.get(i));
                } else {
                    list.add(0, uploadComments.get(i));
                }
            }
            uploadComments.clear();
        }
        return list;
    }

}
