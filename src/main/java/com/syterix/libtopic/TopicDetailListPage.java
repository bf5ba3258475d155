/*
 * Shows one topic's detail page: a header with the topic's poster, title, creator and
 * introduction, then a list of its subjects loaded asynchronously. onCreateView reads the current
 * page's parameters from the InitTopics page manager, builds the Topic from its JSON, then sets up
 * the title bar, the optional "more" popup and the list before calling getData. getData starts two
 * requests on the Topic, and their results return through the two Handler fields, which toggle the
 * new-icon and fill the shared listData the adapter reads. Before another page opens, the list's
 * scroll position is written back into the page parameters so a later onCreateView can restore it.
 */
package com.syterix.libtopic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libtopic.adapter.TopicDetailListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详细页面
 */
public class TopicDetailListPage extends MyFragment {
	private static Logger Log = Logger.getLogger(TopicDetailListPage.class);
	public static String PARAM_TOPIC = "param_topic";
	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public static final String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	private Context mContext = null;
	
	private PopupWindow popupWindow = null;
	
	private TextView emptyView = null;
	private PullToRefreshListView topicDetailList_prlv = null;
	private TopicDetailListAdapter mTopicDetailListAdapter = null;

    /**
     * Owned by this fragment and handed to the adapter by reference; the subject-list handler
     * refills this same instance, so it must be cleared and refilled, never reassigned.
     */
    private ArrayList<Subject> listData = new ArrayList<Subject>();
	
    private Topic param_topic = null;
	private ImageView topicListItemNewIcon_iv = null;
	private String paramTitle = null;
	
	private SingleActivityPageManager manager = null;
	
	private ListView listView = null;
	
	/**
	 * Saved scroll position restored after the subject list loads; both stay 0 (top of list) when
	 * the page parameters carry no saved values.
	 */
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;
	
	private JSONObject param_topic_json = null;
	UnionGlobalData unionGlobalData = null;
	aqua iecsAqua = null;
	UnionLogin unionLogin = null;
	AppUser appUser = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Assumes a non-null container; the context is reused later for inflating the popup and
		// header and for reading string resources.
		mContext = container.getContext();
		Activity activity = getActivity();
		if(null!=activity){
			//设置竖屏
			if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		// The page parameters live on the current page link of the manager registered under
		// InitTopics.activityName; without a manager or link, all parameters keep their defaults.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
		JSONObject pageParameter = null;
		if (manager != null) {
	    	SingleActivityPage link = manager.getCurrentPageLink();
	    	if (link != null) {
	    		pageParameter = link.getPageParameter();
	    	}
		}
		if (pageParameter != null) {
			try {
				if(pageParameter.has(PARAM_TOPIC)&&!pageParameter.isNull(PARAM_TOPIC)){
					param_topic_json = pageParameter.getJSONObject(PARAM_TOPIC);
				}
				if(pageParameter.has(PARAM_TITLE)&&!pageParameter.isNull(PARAM_TITLE)){
					paramTitle = pageParameter.getString(PARAM_TITLE);
				}
				if(pageParameter.has(PARAM_SELECTION_FROM_TOP_POSITION)&&!pageParameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION)){
					selectionFromTopPosition = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
				}
				if(pageParameter.has(PARAM_SELECTION_FROM_TOP_Y)&&!pageParameter.isNull(PARAM_SELECTION_FROM_TOP_Y)){
					selectionFromTopY = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_Y);
				}
				
				if(pageParameter.has("unionGlobalData")&&!pageParameter.isNull("unionGlobalData")){
					// The parameter object carries the shared UnionGlobalData instance itself
					// under this key, so it is cast back rather than parsed from JSON.
					unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
				}
			} catch (JSONException e) {
			    ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		
		View rootView = inflater.inflate(R.layout.topic_detail_page, container, false);
		
		// Building the views and loading data need both the shared data and its aqua instance; if
		// either is missing the page backs out, yet the inflated view is still returned.
		if(null != unionGlobalData){
			iecsAqua = unionGlobalData.getIecsAqua();
			unionLogin = unionGlobalData.getUnionLogin();
			appUser = unionGlobalData.getIecsAquaUser();
			if (null != iecsAqua) {
				if (null != param_topic_json) {
					param_topic = new Topic(unionLogin, iecsAqua, param_topic_json);
				}
				initTitleView(rootView);
				initPopupWindow();
				initListView(rootView);
				getData();
			} else {
				manager.back();						
			}
		}else{
			if(manager != null){
				manager.back();
			}
		}

		return rootView;
	}
	
	private void initTitleView(View rootView){
		TextView title_tv = (TextView)rootView.findViewById(R.id.title_tv);
		if((paramTitle != null) && (paramTitle.length() > 0)){
			title_tv.setText(paramTitle);
		}
		ImageButton back_ib = (ImageButton)rootView.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back button is made unclickable while back() runs and re-enabled right
				// after.
				v.setClickable(false);
				back();
				v.setClickable(true);
			}
        });
		ImageButton more_ib = (ImageButton)rootView.findViewById(R.id.more_ib);
		more_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup exists only when initPopupWindow found at least one visible option, so
				// with no options this button does nothing.
				if ((popupWindow != null) && popupWindow.isShowing()) {
            		popupWindow.dismiss();
            	} else if(popupWindow != null){
					// 显示弹出菜单
					popupWindow.showAsDropDown(v, 0, -20);
            	}
			}
		});
	}
	
	/**
	 * Records the first visible position and the first child's top offset into the current page's
	 * parameter object. Example: with item 5 first visible and its top 40 pixels above the list,
	 * it stores 5 and -40, and setSelectionFromTop(5, -40) later puts the list back at that spot.
	 * Positions include the header view at 0, matching how setSelectionFromTop counts.
	 */
	public void setSelectionFromTopToMyPageParam(){
		if (manager != null){
			SingleActivityPage link = manager.getCurrentPageLink();
	    	if (link != null) {
	    		JSONObject pageParameter = link.getPageParameter();
	    		if (pageParameter == null) {
	    			pageParameter = new JSONObject();
	    		}
	    		try {
		    		int top_position=listView.getFirstVisiblePosition();
		    		pageParameter.put(PARAM_SELECTION_FROM_TOP_POSITION, top_position);
		    		int top = 0;
					final View firstChild = listView.getChildAt(0);
					// With no child laid out, the offset stays 0.
					if(firstChild!=null) top = firstChild.getTop();
		    		pageParameter.put(PARAM_SELECTION_FROM_TOP_Y, top);
	    		} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
	    	}
		}
	}
	
	private void initPopupWindow(){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.topic_detail_more_view, null);
        
        TextView topicDetailMoreOpt1 = (TextView) contentView.findViewById(R.id.topicDetailMoreOpt1_tv);
        // 设置按钮的点击事件
        topicDetailMoreOpt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(param_topic != null){
		        	setSelectionFromTopToMyPageParam();
					//打开新建主题页面  
					CommonTopic.openTopicCreatePage(unionGlobalData, param_topic, null, false);
            	}
            }
        });
        TextView topicDetailMoreOpt2 = (TextView) contentView.findViewById(R.id.topicDetailMoreOpt2_tv);
        topicDetailMoreOpt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(param_topic != null){
		        	setSelectionFromTopToMyPageParam();
					CommonTopic.openUserAndGroupListPage(unionGlobalData, param_topic);
            	}
            }
        });
        // Option 2 stays visible only for a topic whose mType is non-empty and not "all"; a null
        // topic, an empty mType or "all" hides it.
        if((param_topic != null) && (param_topic.mType != null) && (param_topic.mType.length() > 0) && (param_topic.mType.compareTo("all") == 0) ||
        		param_topic == null || (param_topic != null && TextUtils.isEmpty(param_topic.mType))) {
        	topicDetailMoreOpt2.setVisibility(View.GONE);
        }
        
        // Option 1 is shown only when the user's role text contains "老师".
        if(!TextUtils.isEmpty(appUser.role) && appUser.role.contains("老师")){
        	topicDetailMoreOpt1.setVisibility(View.VISIBLE);
        }else{
        	topicDetailMoreOpt1.setVisibility(View.GONE);
        }
        
        if((topicDetailMoreOpt1.getVisibility() == View.VISIBLE) || (topicDetailMoreOpt2.getVisibility() == View.VISIBLE)){
        	// 创建一个PopuWidow对象
        	popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        	popupWindow.setFocusable(false);
        	popupWindow.setOutsideTouchable(true);
        	popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
	}
	
	private void initListView(View rootView){
		ListView listView_lv;
		// The topic's summary is added as a list header instead of a separate view, so it scrolls
		// with the subjects; its empty-state text stays hidden until a load result arrives.
		View titleListHeadView = LayoutInflater.from(mContext).inflate(R.layout.topic_detail_list_head, null);
		emptyView = (TextView)titleListHeadView.findViewById(R.id.topicDetailListHeadEmptyView);
		emptyView.setVisibility(View.GONE);
		
		ImageView topicListItemPoster_iv = (ImageView)titleListHeadView.findViewById(R.id.topicListItemPoster_iv);
		TextView topicListItemCreateName_tv = (TextView)titleListHeadView.findViewById(R.id.topicListItemCreateName_tv);
		TextView topicListItemTitle_tv = (TextView)titleListHeadView.findViewById(R.id.topicListItemTitle_tv);
		TextView topicListItemIntroduction_tv = (TextView)titleListHeadView.findViewById(R.id.topicListItemIntroduction_tv);
		RelativeLayout enterKeTiTaoLun_rl = (RelativeLayout)titleListHeadView.findViewById(R.id.enterKeTiTaoLun_rl);
		enterKeTiTaoLun_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(param_topic != null){
		        	CommonTopic.openDiscussionAreaPage(unionGlobalData, param_topic, null);
            	}
            }
        });
		topicListItemNewIcon_iv = (ImageView)titleListHeadView.findViewById(R.id.topicListItemNewIcon_iv);
		topicListItemNewIcon_iv.setVisibility(View.GONE);
		
		if(param_topic != null){
			ImageCache.displayImage(param_topic.getPictureURL(), topicListItemPoster_iv, R.drawable.topic_list_item_poster_default);
			if((param_topic.mTitle != null) && (param_topic.mTitle.length() > 0)){
				topicListItemTitle_tv.setText(param_topic.mTitle);
			}
			if((param_topic.mPublisher != null) && (param_topic.mPublisher.length() > 0)){
				// Joins the created_by string, ": " and the publisher name.
				topicListItemCreateName_tv.setText(mContext.getResources().getString(R.string.created_by) + ": " + param_topic.mPublisher);
			}
			if((param_topic.mSubject != null) && (param_topic.mSubject.length() > 0)){
				topicListItemIntroduction_tv.setText(param_topic.mSubject);
			}
		}
		
		topicDetailList_prlv = (PullToRefreshListView)rootView.findViewById(R.id.topicDetailList_prlv);
		// Pull gestures are disabled; the widget is used for its list, and onRefreshComplete in
		// the handler only resets its state.
		topicDetailList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		topicDetailList_prlv.setScrollingWhileRefreshingEnabled(true);
		// 获取ListView
		listView_lv = topicDetailList_prlv.getRefreshableView();
		listView = listView_lv;
		// Added as a non-selectable header with null data, so clicking it reaches the item
		// listener at position 0, where getItemAtPosition returns null and nothing opens.
		listView_lv.addHeaderView(titleListHeadView, null, false);
	    mTopicDetailListAdapter = new TopicDetailListAdapter(mContext, listData);
	    topicDetailList_prlv.setAdapter(mTopicDetailListAdapter);
	    topicDetailList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					if(parent != null){
						Subject item = (Subject) parent.getItemAtPosition(position);
						if(item != null){
							setSelectionFromTopToMyPageParam();
			            	CommonTopic.openDiscussionAreaPage(unionGlobalData, null, item);
						}
					}
			}
		});
	}
	
	private void getData(){
		if(param_topic != null){
	    	// The loading spinner shown here is hidden by the subject-list handler or by onPause;
	    	// the hasNew result does not hide it.
	    	InitTopics.mainInterface.showRotatingLoadingLayout();
	    	param_topic.getHasNew(getHasNewhandler);
			// The Topic passes "cdmi_mtime" through to its subject request; results come back as a
			// Message to getSubjectListHandler.
			param_topic.getSubjectList("cdmi_mtime", getSubjectListHandler);
		}
	}
	
    /**
     * Created with the no-argument constructor, so it posts on the looper of the thread that
     * builds the fragment; its message content is ignored and only the Topic's hasNew flag, where
     * 1 means new, is read.
     */
    private Handler getHasNewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(param_topic != null){
				if(param_topic.hasNew == 1){
					topicListItemNewIcon_iv.setVisibility(View.VISIBLE);
				}else{
					topicListItemNewIcon_iv.setVisibility(View.GONE);
				}
			}else{
				topicListItemNewIcon_iv.setVisibility(View.GONE);
			}
		}
    };
    
    private Handler getSubjectListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Clearing first means a failed or empty result leaves the list empty rather than
			// showing stale subjects.
			listData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<Subject> subjects = (ArrayList<Subject>) msg.obj;
				if(subjects != null && subjects.size() > 0){
					listData.addAll(subjects);
				}
			}
			if(mTopicDetailListAdapter != null){
				mTopicDetailListAdapter.notifyDataSetChanged();
			}
			if(topicDetailList_prlv != null){
				topicDetailList_prlv.onRefreshComplete();
			}
            // This reduces to msg being non-null with what other than 1, which shows the
            // no_content_update text; a null message or what equal to 1 shows load_data_shi_bai
            // instead. Either text is visible only when the list ends up empty.
            if ((msg != null) && ((msg == null) || (msg.what != 1))) {
				if((emptyView != null) && (mContext != null)){
					emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
				}
			} else {
				if((emptyView != null) && (mContext != null)){
					emptyView.setText(mContext.getResources().getString(R.string.load_data_shi_bai));
				}
            }
            if(emptyView != null){
		        if((listData != null) && (listData.size() > 0)){
		        	emptyView.setVisibility(View.GONE);
		        }else{
		        	emptyView.setVisibility(View.VISIBLE);
		        }
            }
            if(listView != null){
            	// Restores the scroll position saved before the last navigation, now that the
            	// items exist; with no saved values this scrolls to the top.
            	listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
            }
            if(InitTopics.mainInterface != null){
		    	InitTopics.mainInterface.hiddenRotatingLoadingLayout();
		    }
        }
    };
	
	public void back(){
		if (manager != null) {
			manager.back();
		}
	}
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the spinner in case the page is left before the subject list returns.
		if(InitTopics.mainInterface != null){
	    	InitTopics.mainInterface.hiddenRotatingLoadingLayout();
	    }
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Clears the adapter's list and dismisses the popup so its window is not left showing
		// after the fragment is destroyed.
		listData.clear();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroy();
	}
}
