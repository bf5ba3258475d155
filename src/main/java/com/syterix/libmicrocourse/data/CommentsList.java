/*
 * Lists the comments containers of a course hour, each returned as a Comments object. For each
 * name in ROOT_COMMENTS_PATH, the constructor fills one root-condition slot with two tests: the
 * same parent path, and an objectName "contains" test on that name. The JSON constructor restores
 * a list without building a query.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;

import org.json.JSONObject;

public class CommentsList extends aquaObjectCtimeList{
	
	/**
	 * 评论容器名称
	 */
	public static final String[] ROOT_COMMENTS_PATH = { "comments2/", "comments3/", "comments4/" };
	
	public CommentsList(aqua _aqua, String coursehour_ID) {
		super(_aqua);
		String uri = MicroCourseDefaultValue.getCommentRootFolderPath(coursehour_ID);
		aquaQuery _query = new aquaQuery("application/cdmi-container");
		if (uri != null) {
			// Slot i matches the i-th container name, so there are three slots, 0 to 2.
			for (int i = 0; i < ROOT_COMMENTS_PATH.length; i++) {
				_query.setRootCondition(i, "parentURI", "==", uri);
				// The trailing slash is removed before matching, so "comments2/" is tested as
				// "comments2".
				_query.setRootCondition(i, "objectName", "contains", ROOT_COMMENTS_PATH[i].substring(0, ROOT_COMMENTS_PATH[i].length() - 1));
			}
		}
		_query.setMetadataNeedAllFields(Comments.needFields);
		setEachNumber(0);
		setAquaQuery(_query);
	}

	public CommentsList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		return new Comments(mAqua, obj);
	}
}
