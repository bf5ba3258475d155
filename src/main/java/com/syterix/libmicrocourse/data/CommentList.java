/*
 * Lists, oldest to newest by ctime, the Comment objects held in one named comments container under
 * a course hour. The query constructor matches container objects whose parentURI is the course
 * hour's comment root path plus the container name. getObjectHaveAttachmentByJSONObject turns each
 * item into a Comment. getList puts pending uploads for the same parent URI in front of the items
 * from the superclass.
 */
package com.syterix.libmicrocourse.data;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentList extends aquaObjectCtimeList{
	
	/**
	 * 评论根路径
	 */
	public static final String ROOT_COMMENTS1_PATH = "comments/";

	/**
	 * Parent path used by getList to look up pending uploads; it stays null when the list is built
	 * from JSON.
	 */
	public String _parentURI = null;
	
	
	/**
	 * 评论列表
	 * 
	 * @param _aqua
	 * @param coursehour_ID
	 * @param commentsContainer
	 */
	public CommentList(aqua _aqua, String coursehour_ID, String commentsContainer) {
		super(_aqua);
		// For example, the course hour's comment root path followed by "comments2/".
		String uri = MicroCourseDefaultValue.getCommentRootFolderPath(coursehour_ID) + commentsContainer;
		objectHasAttachment = true;
		aquaQuery _query = new aquaQuery("application/cdmi-container");
		this._parentURI = uri;
		if (uri != null) {
			_query.setRootCondition(0, "parentURI", "== ", uri);
		}
		_query.setMetadataNeedAllFields(Comment.needFields);
		setAquaQuery(_query);
	}

	public CommentList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
		objectHasAttachment = true;
	}
	
	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(JSONObject obj) {
		return new Comment(mAqua, obj);
	}
	
	@Override
	public synchronized ArrayList<aquaObject> getList(){
		ArrayList<aquaObjectHaveAttachment> comments = AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(mAqua, _parentURI);
		ArrayList<aquaObject> ret = super.getList();
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				// Each upload is inserted at index 0, which reverses their order: uploads [a, b]
				// give [b, a, existing items…].
				ret.add(0, comments.get(i));
			}
			comments.clear();
		}
		return ret;
	}
}
