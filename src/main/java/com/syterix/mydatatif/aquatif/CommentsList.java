/*
 * Lists the comment folders under a space's comment root and builds Comments from each JSON
 * result. The constructor adds one root condition per entry of ROOT_COMMENTS_PATH, each pairing
 * parentURI equality with an objectName that contains that entry minus its trailing slash.
 */
package com.syterix.mydatatif.aquatif;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;

import org.json.JSONObject;

public class CommentsList extends aquaObjectCtimeList {

    public final static String[] ROOT_COMMENTS_PATH = {"comments2/", "comments3/", "comments4/"};

    public CommentsList(aqua Aqua, String selectSpaceID) {
        super(Aqua);
        String parentURI = MyDataTifDefaultValue.getCommentRootFolderPath(selectSpaceID);
        aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
        // With a null root path no conditions are added, so the query restricts only type and
        // fields.
        if (null != parentURI) {
            for (int i = 0; i < ROOT_COMMENTS_PATH.length; i++) {
                mAquaQuery.setRootCondition(i, "parentURI", "==", parentURI);
                // For example, comments3/ becomes the test objectName contains comments3.
                mAquaQuery.setRootCondition(i, "objectName", "contains", ROOT_COMMENTS_PATH[i].substring(0, ROOT_COMMENTS_PATH[i].length() - 1));
            }
        }
        mAquaQuery.setMetadataNeedAllFields(Comments.needFields);
        setEachNumber(0);
        setAquaQuery(mAquaQuery);
    }

    public CommentsList(aqua Aqua, JSONObject jsonObject) {
        super(Aqua, jsonObject);
    }

    @Override
    public aquaObject getObjectByJSONObject(JSONObject jObject) {
        return new Comments(mAqua, jObject);
    }

}
