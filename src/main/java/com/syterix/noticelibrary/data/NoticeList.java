/*
 * Builds the notice query for the current app user and turns each result into a Notice with its
 * own comment and feedback lists. The constructor writes numbered condition sets, each limited to
 * the notice root folder, mobile targets, publish times already reached, and optionally one tag.
 * There is one set for notices open to all, one for the user's person ID, one for the organisation
 * and one per group, and static state in InitNotices decides which sets exist. update stores a
 * sub-handler that each notice's child lists report to.
 */
package com.syterix.noticelibrary.data;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectCtimeList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.noticelibrary.InitNotices;
import com.syterix.noticelibrary.NoticeLibDefaultValue;

import org.json.JSONObject;

public class NoticeList extends aquaObjectCtimeList{

	
	/**
	 * Wraps the handler passed to each notice's comment and feedback lists. The constructor always
	 * creates it, so getObjectByJSONObject never sees it null and update takes its else branch.
	 */
	private WeakHandler subHandler = null;
		@SuppressLint("SimpleDateFormat")
		public NoticeList(aqua _aqua,String tag){
			super(_aqua);
			// A placeholder that aquaQuery.formatString replaces with the current server-synchronised
			// time before the query is sent.
			String nowDate="[nowTime|yyyy-MM-dd HH:mm:ss]";
			int n=0;
			aquaQuery _query	= new aquaQuery("application/cdmi-container");
			_query.setRootCondition(n, "parentURI", "== ", NoticeLibDefaultValue.getNoticeRootFolderPath(mAqua, InitNotices.mAppUser));
			_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLIC_TYPE , "==", Notice.NOTICE_PUBLIC_TYPE_ALL);
			_query.setMetadataCondition(n, Notice.META_NOTICE_TARGET , "contains", Notice.NOTICE_TARGET_MOBILE);
			_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLISHER_TIME , "<=", nowDate);
			if(tag!=null){
				_query.setMetadataCondition(n, Notice.META_NOTICE_TAG , "==", tag);
			}
			// n is the next free set index. The person and organisation sets take a slot only when
			// their ID exists, so the group sets start wherever n stopped.
			n++;
			if(InitNotices.mAppUser!=null){
				if(InitNotices.mAppUser.objectID!=null){
					_query.setRootCondition(n, "parentURI", "== ", NoticeLibDefaultValue.getNoticeRootFolderPath(mAqua, InitNotices.mAppUser));
					// Wrapping the ID in commas makes contains match a whole list entry: ",12," is
					// found in ",5,12," but not in ",112,".
					_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLICRANGE_PERSON, "contains", "," + InitNotices.mAppUser.objectID + ",");
					_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLIC_TYPE, "==", Notice.NOTICE_PUBLIC_TYPE_RANGE);
					_query.setMetadataCondition(n, Notice.META_NOTICE_TARGET , "contains", Notice.NOTICE_TARGET_MOBILE);
					_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLISHER_TIME , "<=", nowDate);
					if(tag!=null){
						_query.setMetadataCondition(n, Notice.META_NOTICE_TAG , "==", tag);
					}
					n++;
				}
			}
			if(InitNotices.mUserOrgnizationObjectID!=null && InitNotices.mUserOrgnizationObjectID.length()>0){
				_query.setRootCondition(n, "parentURI", "== ", NoticeLibDefaultValue.getNoticeRootFolderPath(mAqua, InitNotices.mAppUser));
				_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLICRANGE_ORGNIZATIONS , "contains", "," + InitNotices.mUserOrgnizationObjectID + ",");			
				_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLIC_TYPE , "==", Notice.NOTICE_PUBLIC_TYPE_RANGE);
				_query.setMetadataCondition(n, Notice.META_NOTICE_TARGET , "contains", Notice.NOTICE_TARGET_MOBILE);	
				_query.setMetadataCondition(n, Notice.META_NOTICE_PUBLISHER_TIME , "<=", nowDate);	
				if(tag!=null){
					_query.setMetadataCondition(n, Notice.META_NOTICE_TAG , "==", tag);
				}
				n++;
			}
			if(InitNotices.mUserGroupObjectIds!=null && InitNotices.mUserGroupObjectIds.size()>0){
				for (int i = 0; i < InitNotices.mUserGroupObjectIds.size(); i++) {
					// Example: with both a user ID and an organisation ID present, n is 3, so two
					// groups use indices 3 and 4; with neither present they use 1 and 2.
					_query.setRootCondition(i + n, "parentURI", "== ", NoticeLibDefaultValue.getNoticeRootFolderPath(mAqua, InitNotices.mAppUser));
					_query.setMetadataCondition(i + n, Notice.META_NOTICE_PUBLICRANGE_GROUP, "contains" , "," + InitNotices.mUserGroupObjectIds.get(i) + ",");
					_query.setMetadataCondition(i + n, Notice.META_NOTICE_PUBLIC_TYPE, "==", Notice.NOTICE_PUBLIC_TYPE_RANGE);
					_query.setMetadataCondition(i + n, Notice.META_NOTICE_TARGET, "contains", Notice.NOTICE_TARGET_MOBILE);
					_query.setMetadataCondition(i + n, Notice.META_NOTICE_PUBLISHER_TIME, "<=", nowDate);
					if(tag!=null){
						_query.setMetadataCondition(i + n, Notice.META_NOTICE_TAG , "==", tag);
					}
				}
			}
			_query.setMetadataNeedAllFields(Notice.needFields);
			this.setEachNumber(5);
			setAquaQuery(_query);
			subHandler = new WeakHandler();
	}

	public void update(Handler handler, Handler _subHandler){
		if(subHandler==null){
			subHandler = new WeakHandler(_subHandler);
		}else{
			// Set before super.update, so notices built afterwards start their child lists with
			// _subHandler's handler.
			subHandler.setHandler(_subHandler);
		}
		super.update(handler);
	}
	@Override
	public aquaObject getObjectByJSONObject(JSONObject obj) {
		Notice notice	= new Notice(mAqua, obj);
		// Child paths are the notice path plus the folder constant: "/notices/n1/" gives
		// "/notices/n1/comments/" and "/notices/n1/feedbacks/".
		notice.comments	= new CommentList(mAqua,notice.parentURI + notice.objectName + CommentList.ROOT_COMMENTS_PATH);
		// The comment list uses setEachNumber(1) and is updated right away, as is the feedback
		// list, so building one notice starts two further list updates.
		notice.comments.setEachNumber(1);
		notice.comments.update(subHandler.getHander());
		notice.feedbacks	= new FeedBackList(mAqua,notice.parentURI + notice.objectName + FeedBackList.ROOT_FEEDBACKS_PATH);
		notice.feedbacks.update(subHandler.getHander());
		return notice;
	}
}
