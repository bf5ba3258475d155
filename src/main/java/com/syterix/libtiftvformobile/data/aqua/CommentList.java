/*
 * Lists the comments held in one container of a course hour's comment folder. The constructor
 * builds a query for CDMI containers whose parentURI is the folder path plus the container name
 * and asks for Comment's metadata fields. Each result is turned into a Comment, and getList puts
 * comments still being uploaded to that parent ahead of the fetched ones.
 */
package com.syterix.libtiftvformobile.data.aqua;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.libtiftvformobile.TifDefaultValue;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentList extends aquaObjectCtimeList {

	public static final String ROOT_COMMENTS1_PATH = "comments/";

	public String _parentURI = null;

	public CommentList(aqua _aqua, String coursehour_ID,
			String commentsContainer) {
		super(_aqua);
		// For example, container "comments2/" is appended to the course hour's comment root path;
		// the same string is kept in _parentURI to find pending uploads.
		String uri = TifDefaultValue.getCommentRootFolderPath(coursehour_ID)
				+ commentsContainer;
		objectHasAttachment = true;
		aquaQuery _query = new aquaQuery("application/cdmi-container");
		_parentURI = uri;
		if (uri != null) {
			_query.setRootCondition(0, "parentURI", "== ",
					uri);
		}
		_query.setMetadataNeedAllFields(Comment.needFields);
		setAquaQuery(_query);
	}

	/**
	 * Built from JSON, so no query is set here.
	 */
	public CommentList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
		objectHasAttachment = true;
	}

	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(
			JSONObject obj) {
		return new Comment(mAqua, obj);
	}

	/**
	 * Each pending comment is inserted at index 0 in turn, so the last one ends first: pending [A,
	 * B] and fetched [X] give [B, A, X]. The list returned by the service is cleared afterwards.
	 */
	@Override
	public synchronized ArrayList<aquaObject> getList() {
		// comments still being uploaded are put in front of the fetched list
		ArrayList<aquaObjectHaveAttachment> comments = com.syterix.aqua.AquaObjectHaveAttachmentService
				.getUploadAquaObjectHaveAttachment(mAqua, _parentURI);
		ArrayList<aquaObject> ret = super.getList();
		if (comments == null || comments.size() <= 0) {
			return ret;
		}
		for (int i = 0; i < comments.size(); i++) {
			ret.add(0, comments.get(i));
		}
		comments.clear();
		return ret;
	}
}
