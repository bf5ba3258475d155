/*
 * Feeds a list of Notice objects into an Android list view, building one row per notice and wiring
 * up its clicks. getView inflates a row or reuses a recycled one, keeps the row's child views in a
 * NoticeListViewItem holder, clears every field, and then fills in the notice's data. When
 * comments are enabled it also shows the praise/comment bar and marks the praise icon if the
 * current app user is among the feedbacks. Row clicks open the detail page, but only when the
 * user's module right has bit 2 set. Praise clicks create or change a feedback object, and the
 * shared handler refreshes NoticeListPage on message 0; every page action first checks that
 * NoticeListPage is the current page of the manager named by InitNotices.activityName.
 */
package com.syterix.noticelibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.object.aquaObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.noticelibrary.InitNotices;
import com.syterix.noticelibrary.NoticeDetailPage;
import com.syterix.noticelibrary.NoticeListPage;
import com.syterix.noticelibrary.R;
import com.syterix.noticelibrary.data.FeedBack;
import com.syterix.noticelibrary.data.Notice;
import com.syterix.noticelibrary.view.MyImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "SetJavaScriptEnabled", "HandlerLeak", "InflateParams" })
public class NoticeListViewAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(NoticeListViewAdapter.class);
	// The constructor stores the caller's list by reference, so later edits the caller makes to
	// that list are what getCount and getItem read.
	private ArrayList<Notice> mData = new ArrayList<Notice>();
	private Context mContext = null;

	public NoticeListViewAdapter(Context _context, ArrayList<Notice> _hotFolderInfos) {
		mContext = _context;
		mData = _hotFolderInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0, so the list view shows no rows rather than failing.
		int ret = 0;
		if (mData != null && mData.size() > 0) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public Notice getItem(int position) {
		Notice ret = null;
		// A null entry gives null, and getView then leaves the row cleared. The position must lie
		// within the list, because get is called with it directly.
		if (mData != null && mData.size() > 0 && mData.get(position) != null) {
			ret = mData.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeListViewItem itemView = null;
		// A new row gets its child views looked up once and stored as the view's tag; a recycled
		// row gets its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notice_list_item, null);
			itemView = new NoticeListViewItem();
			itemView.addComment_rl = (RelativeLayout) convertView.findViewById(R.id.rl_btn_nli_comment);
			itemView.pandc_rl = (RelativeLayout)convertView.findViewById(R.id.rl_nli_pandc);
			itemView.rl_content = (RelativeLayout)convertView.findViewById(R.id.rl_nli_content);
			itemView.rl_tag = (RelativeLayout) convertView.findViewById(R.id.rl_nli_tagpublisher);
			itemView.tv_tag = (TextView) convertView.findViewById(R.id.tv_nli_tag);
			itemView.tv_publisher = (TextView) convertView.findViewById(R.id.tv_nli_publisher);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_nli_title);
			itemView.tv_content = (TextView) convertView.findViewById(R.id.tv_nli_content);
			itemView.itemPostTime_TV = (TextView)convertView.findViewById(R.id.itemPostTime_TV);
			itemView.praiseName_tv = (TextView)convertView.findViewById(R.id.tv_nli_praisename);
			itemView.commentNum_tv = (TextView)convertView.findViewById(R.id.tv_nli_commentnum);
			itemView.praise_imv = (ImageView)convertView.findViewById(R.id.imv_nli_praise);
			itemView.imv_content = (MyImageView)convertView.findViewById(R.id.imv_nli_content);
			convertView.setTag(itemView);
		} else {
			itemView = (NoticeListViewItem) convertView.getTag();
		}
		// A recycled row still shows the previous notice's picture, texts, bar and praise state,
		// so all of them are reset before binding.
		itemView.imv_content.setVisibility(View.GONE);
		itemView.pandc_rl.setVisibility(View.GONE);
		itemView.praise_imv.setSelected(false);
		itemView.tv_tag.setText(null);
		itemView.itemPostTime_TV.setText(null);
		itemView.tv_publisher.setText(null);
		itemView.tv_title.setText(null);
		itemView.tv_content.setText(null);
		// This placeholder text stays unless feedback names are found further down.
		itemView.praiseName_tv.setText("暂无点赞");
		Notice itemData = getItem(position);
		if (itemData != null) {
			String tagStr = "";
			if(itemData.mTag != null && itemData.mTag.length()>0){
				tagStr += itemData.mTag;
			}
			// tagStr holds mTag only when mTag is non-empty, so a null or empty tag leaves the
			// field cleared.
			if (tagStr != null && tagStr.length() > 0) {
				itemView.tv_tag.setText(itemData.mTag);
			}
			if(itemData.mPublisherTime != null&& itemData.mPublisherTime.length()>0){
				itemView.itemPostTime_TV.setText(itemData.mPublisherTime);
			}
			if (itemData.mPublisher != null) {
				itemView.tv_publisher
						.setText(itemData.mPublisher);
			}
			if (itemData.mxkTitle != null) {
				itemView.tv_title.setText(itemData.mxkTitle);
			}
			// The picture view is shown only for a non-empty URL; otherwise it stays GONE from the
			// reset above.
			String mxkpicurl = itemData.getXKPicURL();
			if(mxkpicurl!=null&&mxkpicurl.length()>0){
				itemView.imv_content.setVisibility(View.VISIBLE);
				ImageCache.displayImage(mxkpicurl, itemView.imv_content, 0);
			}
			if (itemData.mxkSubject!=null) {
				itemView.tv_content.setText(itemData.mxkSubject);
			}
			// The praise/comment bar and its listeners apply only when mEnableComment is exactly
			// "1".
			if(itemData.mEnableComment!=null && itemData.mEnableComment.compareTo("1")==0){
				FeedBack curr_feedback_tmp = null;
				if(itemData.comments != null){
					// The count text comes from comments, while the praise names and icon state
					// come from feedbacks.
					itemView.commentNum_tv.setText(itemData.comments.getListCount()+"评论");
					ArrayList<aquaObject> tmps = itemData.feedbacks.getList();
					if(tmps != null&&tmps.size()>0){
						StringBuffer sb_name = new StringBuffer();
						for(int i =0;i<tmps.size();i++){
							FeedBack feeback_tmp = (FeedBack)tmps.get(i);
							// A feedback whose userId matches the current user marks the icon as
							// praised and is kept, so that a second tap changes it instead of
							// creating another. If several match, the last one is kept.
							if(feeback_tmp.userId != null && feeback_tmp.userId.compareTo(InitNotices.mAppUser.Id)==0){
								itemView.praise_imv.setSelected(true);
								curr_feedback_tmp = feeback_tmp;
							}
							sb_name.append(feeback_tmp.userName+",");
						}
						if(sb_name != null){
							// This drops the trailing comma. For example, users A and B build
							// "A,B,", and cutting at the last comma leaves "A,B".
							String praise_names = sb_name.substring(0,sb_name.lastIndexOf(","));
							itemView.praiseName_tv.setText(praise_names);
						}
					}else{
						itemView.praise_imv.setSelected(false);
						itemView.praiseName_tv.setText("暂无点赞");
					}
				}
				itemView.pandc_rl.setVisibility(View.VISIBLE);
				// Listeners are set again on every bind because a recycled row may belong to a
				// different notice. Each new listener captures this row's notice.
				itemView.addComment_rl.setOnClickListener(new AddCommentClickListerner(itemData));
				// curr_feedback_tmp is null when the current user has no matching feedback.
				itemView.praise_imv.setOnClickListener(new OnPraiseClickListener(itemData,curr_feedback_tmp));
			}
			// Both the content area and the tag/publisher area open the same detail page.
			itemView.rl_content.setOnClickListener(getItemWebViewOnTouchListener(itemData));
			itemView.rl_tag.setOnClickListener(getItemWebViewOnTouchListener(itemData));
		}
		return convertView;
	}

	class NoticeListViewItem {
		public RelativeLayout addComment_rl = null;
		public RelativeLayout pandc_rl = null;
		public RelativeLayout rl_content = null;
		public RelativeLayout rl_tag = null;
		public TextView tv_tag = null;
		public TextView itemPostTime_TV = null;
		public TextView tv_publisher = null;
		public TextView tv_title = null;
		public TextView tv_content = null;
		public TextView praiseName_tv = null;
		public TextView commentNum_tv = null;
		public ImageView praise_imv =null;
		public MyImageView imv_content = null;
	}
	
	// The listener keeps the notice it was built for, so a click acts on that notice even after
	// the row is reused.
	private OnClickListener getItemWebViewOnTouchListener(final Notice _itemData){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_itemData != null){
					openNoticeDetailPage(_itemData);
				}
			}
		};
	}
	private void openNoticeDetailPage(Notice _itemData){
		// The permission value must be positive with bit 2 set. For example, 6 (binary 110) passes
		// and 5 (binary 101) shows the toast instead.
		if(InitNotices.mAppUser != null && InitNotices.mAppUser.getModuleRight("com.syterix.noticelibrary.permission") >0&& ((InitNotices.mAppUser.getModuleRight("com.syterix.noticelibrary.permission")&2)==2)){
			// ret stays empty unless the current page is NoticeListPage, yet the detail page below
			// is opened either way.
			JSONObject ret = new JSONObject();
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitNotices.activityName);
			if (manager != null) {
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				if (currMyPage != null && currMyPage.getPageName() != null) {
					String pageName = currMyPage.getPageName();
					if (pageName.compareTo(NoticeListPage.class.getName()) == 0) {
						NoticeListPage curFragment = (NoticeListPage) currMyPage.getFragment(NoticeListPage.class.getName(),"R.id.mainFrameLayout");
						// The list page saves its state for this notice before moving to the
						// detail page.
						curFragment.saveCurrPageParam(_itemData);
						try {
							ret.put("notice", _itemData.toJSONObject());
							ret.put("param_page_title", curFragment.pageTitle);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						} 
					}
				}
			}
			// The detail page goes into mainFrameLayout2, and the two flags mark it as neither a
			// back step nor the home page.
			SingleActivityPage myPage = new SingleActivityPage(InitNotices.activityName, NoticeDetailPage.class.getName());
			myPage.setFragment(NoticeDetailPage.class.getName(), "R.id.mainFrameLayout2");
			myPage.setIsBack(false);
			myPage.setIsHomePage(false);
			myPage.setPageParameter(ret);
			myPage.open();
		}else{
			MyToast.show("权限限制", Toast.LENGTH_LONG);
		}
	}
	// Holds the row's notice and, when one exists, the current user's existing feedback on it.
	private class OnPraiseClickListener implements OnClickListener{
		private Notice notice = null;
		private FeedBack feedback = null;
		public OnPraiseClickListener(Notice _notice,FeedBack _feedback){
			this.notice = _notice;
			this.feedback = _feedback;
		}
		@Override
		public void onClick(View v) {
			//点赞
			if(!v.isSelected()){
				FeedBack feedBack = new FeedBack(InitNotices.mAqua);
				try {
					JSONObject ret = new JSONObject();
					ret.put("feedback_ownerID",InitNotices.mAppUser.Id);
					ret.put("feedback_ownerName",InitNotices.mAppUser.name);
					ret.put("result1","1");
					// Both requests report back through createPraiseHandler, which refreshes the
					// list when it gets message 0.
					feedBack.createCDMIObject(notice.parentURI+notice.objectName+"feedbacks/"+InitNotices.mAppUser.Id, ret, null, createPraiseHandler);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}else if(v.isSelected()){
				try{
					JSONObject ret = new JSONObject();
					ret.put("result1","0");
					// When no matching feedback was found while binding, the un-praise tap sends
					// nothing.
					if(feedback != null){
						feedback.modifyCDMIMetadata(null, ret, null, createPraiseHandler);
					}
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
// Forwards a comment request to NoticeListPage.addNoticeComment, and only while that page is the
// current one.
private class AddCommentClickListerner implements OnClickListener{
		private Notice notice = null;
		public AddCommentClickListerner(Notice _notice){
			this.notice = _notice;
		}
		@Override
		public void onClick(View v) {
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitNotices.activityName);
			if (manager != null) {
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				if (currMyPage != null && currMyPage.getPageName() != null) {
					String pageName = currMyPage.getPageName();
					if (pageName.compareTo(NoticeListPage.class.getName()) == 0) {
						NoticeListPage curFragment = (NoticeListPage) currMyPage.getFragment(NoticeListPage.class.getName(),"R.id.mainFrameLayout");
						curFragment.addNoticeComment(notice);
					}
				}
			}
		}
		
	}
	
	// A no-argument Handler binds to the looper of the thread that builds the adapter. Only what
	// == 0 leads to a list refresh; every other message is ignored.
	private Handler createPraiseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case 0:
					SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitNotices.activityName);
					if (manager != null) {
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						if (currMyPage != null && currMyPage.getPageName() != null) {
							String pageName = currMyPage.getPageName();
							if (pageName.compareTo(NoticeListPage.class.getName()) == 0) {
								NoticeListPage curFragment = (NoticeListPage) currMyPage.getFragment(NoticeListPage.class.getName(),"R.id.mainFrameLayout");
								curFragment.updateNoticeList();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
