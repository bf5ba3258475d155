/*
 * Lists the comments stored under one parent URI and turns each JSON entry into a Comment. getList
 * puts comments still waiting on their upload ahead of the fetched ones.
 */
package com.syterix.noticelibrary.data;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaObjectHaveAttachment;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentList extends aquaObjectCtimeList{

	public final static String ROOT_COMMENTS_PATH = "comments/";
	public String _parentURI 	= null;
	
	/**
	 * 实例化CommentList类。
	 * 
	 * @param _aqua
	 *            aqua中间件类
	 * @param parentURI
	 */
	public CommentList(aqua _aqua, String parentURI) {
		super(_aqua);
		// Set in both constructors, because entries here are Comment objects, which carry
		// attachments.
		objectHasAttachment = true;
		_parentURI	= parentURI;
		aquaQuery _query	= new aquaQuery("application/cdmi-container");
		// With a null parentURI no parent condition is added, so the query is not limited to one
		// notice's folder.
		if(parentURI != null){
			_query.setRootCondition(0, "parentURI", "== ", parentURI);
		}
		_query.setMetadataNeedAllFields(Comment.needFields);
		setAquaQuery(_query);
	}
	
	/**
	 * 实例化CommentList类。
	 * 
	 * @param _aqua
	 *            aqua对象
	 * @param obj
	 *            JSONObject数组
	 */
	public CommentList(aqua _aqua, JSONObject obj) {
		super(_aqua, obj);
		objectHasAttachment = true;
	}

	/**
	 * 解析JSONObject构造对象
	 * 创建aquaObjectHaveAttachment对象，要重写
	 * 
	 * @param obj
	 *            JSONObject对象
	 * @return aquaObjectHaveAttachment对象
	 */
	@Override
	public aquaObjectHaveAttachment getObjectHaveAttachmentByJSONObject(
			JSONObject obj) {
		return new Comment(mAqua, obj);
	}
	
	/**
	 * 获得评论列表，指在添加附件，没有上传成功的。
	 */
	@Override
	public synchronized ArrayList<aquaObject> getList() {
		// Pending uploads come from the service for the same _parentURI. Each is inserted at index
		// 0, so pending [A, B] ends up as [B, A, fetched...], and the service's list is then
		// cleared.
		ArrayList<aquaObjectHaveAttachment> comments = AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(mAqua, _parentURI);
		ArrayList<aquaObject> ret = super.getList();
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				ret.add(0, comments.get(i));
			}
			comments.clear();
		}
		return ret;
	}
	
}
