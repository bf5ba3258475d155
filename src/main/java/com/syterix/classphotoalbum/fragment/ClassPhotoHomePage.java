/*
 * Runs a class photo album screen as a fragment. onCreateView reads a UnionLogin from the current
 * page's JSON parameters and derives the class group, organization, aqua handle and user from it,
 * then builds the views and starts loading. Photo lists arrive asynchronously through
 * MyRunLastHandler callbacks, which rebuild photoList and bigPhotoList, refresh the list adapter
 * and recreate the ViewPager adapter. A second pair of handlers polls the upload queue, redraws a
 * progress strip every second while an upload runs, and reloads the photos once the queue empties.
 * Teachers get a sliding menu of classes and students a plain back button; deletion sends the
 * selected photos one at a time through deleteHandler.
 */
package com.syterix.classphotoalbum.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ShootView;
import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.ClassPhotoHomeListAdapter;
import com.syterix.classphotoalbum.adapter.ClassPhotoHomeViewPagerAdapter;
import com.syterix.classphotoalbum.adapter.ClassPhotoMenuListAdapter;
import com.syterix.classphotoalbum.view.TipsDialog;
import com.syterix.classphotoalbum.view.TipsToast;
import com.syterix.dataclassphotoalbum.AllPhotoList;
import com.syterix.dataclassphotoalbum.album;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.dataclassphotoalbum.uploadPhotoList;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mycontrol.layout.SideslipMenu;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级相册首页
 */
public class ClassPhotoHomePage extends MyFragment {
	private static final Logger Log = Logger.getLogger(ClassPhotoHomePage.class);
	/**
	 * Looked up by activity name in onCreateView; it supplies the page parameters and is where
	 * back() ends up when no overlay is open. It stays null if no manager is registered under that
	 * name, and then back() from the base screen does nothing.
	 */
	private SingleActivityPageManager manager = null;
	/**
	 * Taken from the container in onCreateView before init runs, because DisplayUtil, both
	 * adapters, the dialogs and the delete toast are all built with it.
	 */
	private Context mContext = null;
	/**
	 * 照相机
	 */
	private ShootView shootView_sv = null;
	/**
	 * false 浏览模式 true 编辑模式
	 */
	private boolean isEdit = false;
	/**
	 * 是否在加载后 定位到最后
	 */
	private boolean isLocateLast = false;
	/**
	 * 当前被选中进入viewpager的photo 0开始
	 */
	private int currentVPPhotoIndex = 0;
	
	/**
	 * Sliding class menu. Its horizontal scroll drives the title cross-fade in
	 * SlidingMenuCallback, and every completed photo load with a result closes it.
	 */
	private SideslipMenu mMenu;
	/**
	 * Every other piece of login state is read from this object in onCreateView. If it is missing,
	 * the layout is still inflated and returned, but init never runs and no data loads.
	 */
	UnionLogin unionLogin = null;
	/**
	 * Class currently on screen. A teacher's menu pick replaces it, and it feeds the title, the
	 * menu highlight and the album path used for uploads.
	 */
	AppUserGroup classGroup = null;
	/**
	 * Every class the login can see. Each entry becomes one MyAppUserGroup row in the teacher
	 * menu, and getMenuListFouse searches it for classGroup.
	 */
	AppUserGroup[] allClassGroup = null;
	aqua iecsAqua = null;
	AppUser iecsAppUser = null;
	AppOrganization organization = null;
	/**
	 * Upload confirmation for recorded video. It is non-null only while built and not yet
	 * answered, and back() and onDestroy dismiss it.
	 */
	private AlertDialog uploadTipDialog = null;

	/**
	 * Pull-to-refresh photo list. Pulling down calls more() on mAllPhotoList and pulling up calls
	 * update(); both results go to upLoadallPhotoListHandler.
	 */
	private PullToRefreshListView cpa_lv_photo;
	private ListView mListView;
	/**
	 * Built over the photoList object itself, so clearing and refilling photoList and then calling
	 * changeStatusNotifyDataSetChanged is how the list updates.
	 */
	private ClassPhotoHomeListAdapter mClassPhotoHomeAdapter;
	/**
	 * 底部栏目菜单布局 上传、拍照、管理、幻灯片
	 */
	private LinearLayout cpa_ll_more;
	/**
	 * Opens and closes cpa_ll_more. It is hidden whenever no photo qualifies for bigPhotoList, and
	 * the empty-state bar shows instead.
	 */
	private ImageView cpa_iv_more;

	/**
	 * 标题 班级名称
	 */
	private TextView cpa_tv_title;
	/**
	 * 返回箭头图标 带文字"返回"
	 */
	private ImageView cpa_iv_back;
	/**
	 * 返回箭头图标 不带"返回"
	 */
	private ImageView cpa_iv_back1;
	/**
	 * 返回箭头图标旁边的"返回"
	 */
	private ImageView cpa_iv_back10;
	/**
	 * 装载cpa_iv_back 的四周范围加大点击区域
	 */
	private RelativeLayout cpa_iv_back_root;
	/**
	 * 装载cpa_iv_back1 的四周范围加大点击区域
	 */
	private RelativeLayout cpa_iv_back1_root;
	/**
	 * A third back target whose height is set to the 94-unit title height; a click calls back().
	 */
	private RelativeLayout cpa_iv_back1_root0;
	/**
	 * 标题图标
	 */
	private ImageView mCpaiv_title;
	/**
	 * 学生 标题位置 带 返回文字的图标
	 */
	private ImageView cpaiv_title1;
	private TextView cpa_tv_zhu;

	/**
	 * Overlay that is visible only while the menu scroll offset is 0. Its empty click listener
	 * makes it take taps in that state.
	 */
	private RelativeLayout rl_root_cpa;

	/**
	 * 标题栏
	 */
	private RelativeLayout cpa_rl_title;
	/**
	 * Second title bar, sized to 104 design units in init while the first is 94.
	 */
	private RelativeLayout mCpa_rl_title1;



	/**
	 * 图片上传进度布局
	 */
	private RelativeLayout cpa_rl_upload;
	/**
	 * 图片上传进度布局中 图片
	 */
	private ImageView cpa_iv_upload_small;
	/**
	 * 图片上传进度布局中 进度txt
	 */
	private TextView cpa_tv_upload_txt;
	/**
	 * 图片上传进度布局中 上传错误图标
	 */
	private ImageView uploadErrorIcon_iv;
	/**
	 * 图片上传进度布局中 进度条
	 */
	private ProgressBar cpa_pb_upload_percent;
	/**
	 * 底部管理布局
	 */
	private LinearLayout cpa_ll_bottom_menu;
	/**
	 * 底部管理布局图标 返回
	 */
	private ImageView cpa_iv_bottom_back;
	/**
	 * 底部管理布局图标 标签
	 */
	private ImageView cpa_iv_bottom_lable;
	/**
	 * 底部管理布局图标 删除
	 */
	private ImageView cpa_iv_bottom_delete;

	/**
	 * ListView 默认 （没有照片 底部布局）
	 */
	private LinearLayout cpa_rl_bottom_menu_def;

	/**
	 * ViewPager 布局
	 */
	private RelativeLayout cpa_rl_bigImg;
	/**
	 * 照片浏览 ViewPager
	 */
	private MyViewPager cpa_vp_bigImg;
	/**
	 * ViewPager 顶部导航布局
	 */
	private RelativeLayout cpa_rl_bigImg_title;
	/**
	 * ViewPager 顶部导航布局"返回"按钮
	 */
	private ImageView cpa_iv_bigImg_title;

	/**
	 * 当前登录的是老师时 第一层菜单
	 */
	private ArrayList<MyAppUserGroup> myAppUserGroupData = new ArrayList<ClassPhotoHomePage.MyAppUserGroup>();
	/**
	 * Teacher class menu. It is only looked up and given an adapter when allClassGroup is
	 * non-null, so it stays null for students.
	 */
	private ListView listview;
	/**
	 * Holds myAppUserGroupData. getAllPhotoListHandler calls notifyDataSetChanged on it after each
	 * thumbnail lookup so new thumbnails appear.
	 */
	private ClassPhotoMenuListAdapter mClassPhotoMenuListAdapter;

	/**
	 * Built again each time bigPhotoList is rebuilt. It stays null until the first load that finds
	 * at least one viewable photo, which is why the audio callbacks and the page listener check it
	 * for null.
	 */
	private ClassPhotoHomeViewPagerAdapter mClassPhotoHomeViewPagerAdapter;

	/**
	 * 滑动menu状态监听 因为是统一的views 控件所以要背景透明渐变程度
	 * 
	 * 教师和学生的 布局不同
	 * 
	 */
	private SideslipMenu.CallBackListener SlidingMenuCallback = new SideslipMenu.CallBackListener() {

		@Override
		public void onTouchUp(SideslipMenu mSideslipMenu) {

		}

		// Runs on every menu scroll. An offset of exactly 0 is treated as open and shows the
		// overlay; any other offset cross-fades the two title sets and hides the overlay.
		@Override
		public void onScrollChanged() {
			if (mMenu.getScrollX() == 0) {// 打开
				rl_root_cpa.setVisibility(View.VISIBLE);
				// A fresh empty listener on each call lets the overlay take clicks without acting
				// on them.
				rl_root_cpa.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				/**
				 * 拖动中
				 */
				float scrollX = (float) mMenu.getScrollX() / DisplayUtil.widthpx2px(490);
				// mCpaiv_title and cpa_iv_back1 become more opaque as the offset grows, while
				// cpaiv_title1 and cpa_iv_back take the complementary alpha, so one set fades in
				// as the other fades out.
				mCpaiv_title.setAlpha(scrollX);
				cpa_iv_back1.setAlpha(scrollX);
				cpaiv_title1.setAlpha(1 - scrollX);
				cpa_iv_back.setAlpha(1 - scrollX);
				rl_root_cpa.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 第一层菜单对象模型
	 */
	public class MyAppUserGroup {
		/**
		 * One teacher-menu row: the class group, plus the thumbnail URL of the first attachment of
		 * that class's first photo. The URL is filled later by getAllPhotoListHandler and stays
		 * null when the class has no such attachment.
		 */
		public AppUserGroup appUserGroup = null;
		public String thumbnailURL = null;
		public void setAppUserGroup(AppUserGroup mAppUserGroup){
			this.appUserGroup=mAppUserGroup;
		}
		public void setThumbnailURL(String mThumbnailURL){
			this.thumbnailURL=mThumbnailURL;
			Log.info("setThumbnailURL thumbnailURL="+thumbnailURL);
		}
	}

	/**
	 * 获取第一层菜单选中项
	 * 
	 * @return
	 */
	private int getMenuListFouse() {
		// Walks the whole array without stopping early, so the last group whose objectID equals
		// classGroup's wins. It returns 0 when nothing matches or the array is null or empty; for
		// groups [A, B, C] with B current it returns 1.
		if (allClassGroup != null && allClassGroup.length > 0) {
			int len = allClassGroup.length;
			int j = 0;
			for (int i = 0; i < len; i++) {
				if (!TextUtils.isEmpty(allClassGroup[i].objectID) && !TextUtils.isEmpty(classGroup.objectID)) {
					if (allClassGroup[i].objectID.compareTo(classGroup.objectID) == 0) {
						j = i;
					}
				}
			}
			return j;
		}
		return 0;
	}
	
	/**
	 * Title is the grade followed by the display order, and empty parts are skipped. For grade "3"
	 * and order "2" the text becomes "32", and with both empty it is blank. A null class shows a
	 * fixed default title instead.
	 */
	private void setTitleClass(AppUserGroup mClass){
		if(mClass!=null){
			String title = "";
			if(!TextUtils.isEmpty(mClass.group_class_grade)){
				title += mClass.group_class_grade;
			}
			if(!TextUtils.isEmpty(mClass.group_class_displayorder)){
				title += mClass.group_class_displayorder;
			}
			cpa_tv_title.setText(title);
		}else{
			cpa_tv_title.setText("班级相册");
		}
	}
	
	/**
	 * Index of the menu row whose thumbnail is being fetched. getAllPhotoList sets it before the
	 * request, and the handler reads it to find which row the result belongs to.
	 */
	private int getAllPhotoListIndex = 0; 
	/**
	 * When true, the thumbnail chain stops after the current result instead of requesting the next
	 * class.
	 */
	private boolean isExecuteAllPhotoListHandler = false;
	/**
	 * Takes one class's photo list at a time and requests the next one itself, so the menu
	 * thumbnails fill in order, one class after another.
	 */
	private MyRunLastHandler getAllPhotoListHandler = new
			MyRunLastHandler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					Log.info("getAllPhotoListHandler "+"getAllPhotoListIndex="+getAllPhotoListIndex+"; msg.what=" + msg.what);
					// The result must be non-null and the index must still be inside the row list.
					// Only the first attachment of the first photo is checked, and an empty URL
					// leaves the row as it was. The menu is refreshed in every case.
					if(msg.obj != null&&myAppUserGroupData.size()>getAllPhotoListIndex){
						MyAppUserGroup _myAppUserGroup = myAppUserGroupData.get(getAllPhotoListIndex); 
						ArrayList<photo> tmpList = (ArrayList<photo>) msg.obj;
								if(tmpList!=null&&tmpList.size()>0){
									photo mPhoto = tmpList.get(0);
									if(mPhoto.attachmentObjects!=null&&mPhoto.attachmentObjects.size()>0){
										aquaAttachmentObject mAttachmentObject = mPhoto.attachmentObjects.get(0);
										if(mAttachmentObject!=null&&!TextUtils.isEmpty(mAttachmentObject.getThumbnailURL())){
											_myAppUserGroup.setThumbnailURL(mAttachmentObject.getThumbnailURL());
										}
									}
								}
					}
					mClassPhotoMenuListAdapter.notifyDataSetChanged();
					// Goes on while rows remain after the current index. With 3 classes, the
					// results for index 0 and 1 request index 1 and 2, and the result for index 2
					// cancels the handler.
					if(myAppUserGroupData.size()-1>getAllPhotoListIndex){
						if(isExecuteAllPhotoListHandler){
							getAllPhotoListHandler.cancel();
						}else{
							getAllPhotoList(getAllPhotoListIndex+1);
						}
					}else{
						getAllPhotoListHandler.cancel();
					}
						return false;
				}
			});
	/**
	 * 获取菜单中指定下标班级的照片，用于菜单缩略图
	 */
	private void getAllPhotoList(int index){
		// Stores the index even when it is out of range; in that case no request is made, so the
		// chain ends quietly. The AllPhotoList here is built with 1 as its second argument, while
		// getPhotoData passes 4.
		Log.info("getAllPhotoList " + "index=" + index);
		getAllPhotoListIndex = index;
		if(myAppUserGroupData.size()>0&&getAllPhotoListIndex>=0&&getAllPhotoListIndex<myAppUserGroupData.size()){
			AllPhotoList mAllPhotoList = new AllPhotoList(iecsAqua, 1, organization.company_name,
					myAppUserGroupData.get(getAllPhotoListIndex).appUserGroup.objectID);
			mAllPhotoList.update(getAllPhotoListHandler);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
	}

	/**
	 * Loading starts only when the login supplies a class, organization, aqua handle and user.
	 * Otherwise the plain inflated layout is returned, with no listeners attached.
	 */
	@Override
	public View onCreateView(LayoutInflater  inflater, ViewGroup  container , Bundle savedInstanceState){
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		// Sets the 720x1280 design size that every DisplayUtil conversion in init measures
		// against, so this must come before init.
		new DisplayUtil(mContext, 720, 1280);

		Activity activity = getActivity();
		if (activity != null) {
			// Locks the host activity to portrait, and only calls the setter when it isn't
			// portrait already.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (manager != null) {
			SingleActivityPage mSingleActivityPage = manager.getCurrentPageLink();
			if (mSingleActivityPage != null) {
				JSONObject pageParameter = mSingleActivityPage.getPageParameter();
				if(pageParameter != null){
					try {
						if (pageParameter.has("unionLogin") && !pageParameter.isNull("unionLogin")) {
							// The parameter value is cast directly. A value of another type throws
							// ClassCastException, the catch logs it, and unionLogin stays null, so
							// the page shows no data.
							unionLogin = (UnionLogin) pageParameter.get("unionLogin");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.class_photo_home_page,container, false);
		if(unionLogin != null){
			classGroup = unionLogin.getClassGroupObject();
			allClassGroup = unionLogin.getAllClassGroupObjects();
			iecsAqua = unionLogin.getIecsAqua();
			iecsAppUser = unionLogin.getIecsAquaUser();
			organization = unionLogin.getIecsUserOrganization();
			if(classGroup != null && organization != null
					&& iecsAqua != null && iecsAppUser != null){
				// init must run before getPhotoData, because the load callback works on list,
				// pager and menu views that init assigns.
				init(mView);
				getPhotoData(classGroup.objectID);
				// Starts the upload-queue poll, so an upload already in progress shows its strip
				// as soon as the page opens.
				getUploadingPhotoDataHandler.sendEmptyMessage(0);
				// Rows are added after init has handed this same list object to the menu adapter,
				// so the adapter sees them without being given a new list.
				myAppUserGroupData.clear();
				if(allClassGroup!=null&&allClassGroup.length>0){
					for(int i=0;i<allClassGroup.length;i++){
						MyAppUserGroup tempMyAppUserGroup = new MyAppUserGroup();
						tempMyAppUserGroup.setAppUserGroup(allClassGroup[i]);
						myAppUserGroupData.add(tempMyAppUserGroup);
					}
				}
			}
		}
		return mView;
	}

	/**
	 * 初始化页面
	 * @param mView
	 */
	private void init(View mView){
		// Assigns the view fields, sizes them from design units through DisplayUtil and wires
		// their listeners. The teacher and student paths differ only in the menu, the back button
		// shown and whether the menu can be swiped.
		Log.info("init");
		cpa_rl_title = (RelativeLayout) mView.findViewById(R.id.cpa_rl_title);
		ViewGroup.LayoutParams layoutParams = cpa_rl_title.getLayoutParams();
		// Title heights are in 1280-high design units, so the bars keep the same share of the
		// screen on any device.
		layoutParams.height = (int) DisplayUtil.heightpx2px(94);
		mCpa_rl_title1 = (RelativeLayout) mView.findViewById(R.id.cpa_rl_title1);
		ViewGroup.LayoutParams layoutParams2 = mCpa_rl_title1.getLayoutParams();
		layoutParams2.height = (int) DisplayUtil.heightpx2px(104);
				
		/**
		 * 侧滑栏
		 */
		mMenu = (SideslipMenu) mView.findViewById(R.id.id_menu);
		// The menu is 489 design units wide, sits on the left and starts closed; the second
		// argument is passed as -1.
		mMenu.setAttr(489, -1, SideslipMenu.MenuStatus.close, SideslipMenu.MenuLocation.left);// 设置菜单宽度
		
		/**
		 * 老师 菜单按钮
		 */
		cpa_iv_back_root = (RelativeLayout) mView.findViewById(R.id.cpa_iv_back_root);
		// Left margin of 36 design units, applied the same way to both back-button roots and to
		// cpa_iv_back10.
		RelativeLayout.LayoutParams layoutParams3 =  (RelativeLayout.LayoutParams) cpa_iv_back_root.getLayoutParams();
		layoutParams3.leftMargin = (int)DisplayUtil.widthpx2px(36);
		cpa_iv_back_root.setLayoutParams(layoutParams3);
		
		cpa_iv_back = (ImageView) mView.findViewById(R.id.cpa_iv_back);
		// The teacher button toggles the menu according to its current status rather than tracking
		// a state of its own.
		cpa_iv_back_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mMenu.getMenuStatus() == SideslipMenu.MenuStatus.close) {
					mMenu.openMenu();
				} else {
					mMenu.closeMenu();
				}
			}
		});

		rl_root_cpa = (RelativeLayout) mView.findViewById(R.id.rl_root_cpa);
		cpa_iv_back1_root = (RelativeLayout) mView.findViewById(R.id.cpa_iv_back1_root);
		RelativeLayout.LayoutParams layoutParams4 =  (RelativeLayout.LayoutParams) cpa_iv_back1_root.getLayoutParams();
		layoutParams4.leftMargin = (int)DisplayUtil.widthpx2px(36);
		cpa_iv_back1_root.setLayoutParams(layoutParams4);
		
		cpa_iv_back1_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		cpa_iv_back1_root0 = (RelativeLayout) mView.findViewById(R.id.cpa_iv_back1_root0);
		ViewGroup.LayoutParams layoutParams5 = cpa_iv_back1_root0.getLayoutParams();
		layoutParams5.height = (int)DisplayUtil.heightpx2px(94);
		
		cpa_iv_back1_root0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		cpa_tv_title = (TextView) mView.findViewById(R.id.cpa_tv_title);
		// Only teachers get the class menu and the menu toggle button; students get a back button
		// and a menu that takes every touch.
		if (iecsAppUser.checkIsTeacher()) {
			/**
			 * 老师 title是班级 有menu
			 * 
			 * 老师 显示第一层menu
			 */
			if(allClassGroup!=null){
				listview = (ListView) mView.findViewById(R.id.listview);
				mClassPhotoMenuListAdapter = new ClassPhotoMenuListAdapter(getActivity(), myAppUserGroupData);
				listview.setAdapter(mClassPhotoMenuListAdapter);
				// Scrolls to and highlights the current class. getMenuListFouse runs twice and
				// gives the same index both times.
				listview.setSelection(getMenuListFouse());
				mClassPhotoMenuListAdapter.changeSelected(getMenuListFouse());
				/**
				 * 标题显示当前班级
				 */
				setTitleClass(classGroup);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// On a pick, the login object is updated first and classGroup is switched. A
					// loading spinner then shows, and photos, upload state and title reload for
					// the new class. The highlight moves even when the row has no group.
					MyAppUserGroup mMyAppUserGroup = (MyAppUserGroup) parent.getItemAtPosition(position);
					if(mMyAppUserGroup != null && mMyAppUserGroup.appUserGroup != null){
						unionLogin.setTeacherClassGroup(mMyAppUserGroup.appUserGroup);
						classGroup = mMyAppUserGroup.appUserGroup;
						InitLibClassPhoto.mainInterface.showRotatingLoadingLayout();
							getPhotoData(mMyAppUserGroup.appUserGroup.objectID);
							getUploadingPhotoDataHandler.sendEmptyMessage(0);
							setTitleClass(mMyAppUserGroup.appUserGroup);
					}
							mClassPhotoMenuListAdapter.changeSelected(position);
						}
					});
				// Keyboard or trackball selection moves the highlight only; it doesn't switch
				// classes.
				listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							mClassPhotoMenuListAdapter.changeSelected(position);
						}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
						}
					});
								
			}
			cpa_iv_back_root.setVisibility(View.VISIBLE);// 老师是菜单控制
			cpa_iv_back1_root.setVisibility(View.GONE);
		} else {
			/**
			 * 学生 无menu
			 */
			cpa_iv_back1_root.setVisibility(View.VISIBLE);
			// The student branch shows only the plain back button.
			cpa_iv_back_root.setVisibility(View.GONE);// 学生直接返回
			// Returning true takes every touch on the menu layout, so students can't drag the menu
			// open.
			mMenu.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					return true;
				}
			});
		}
		mCpaiv_title = (ImageView) mView.findViewById(R.id.cpaiv_title);
		cpaiv_title1 = (ImageView) mView.findViewById(R.id.cpaiv_title1);
		cpa_iv_back1 = (ImageView) mView.findViewById(R.id.cpa_iv_back1);
				
		// Registered after both title images are found, because the callback sets their alpha.
		mMenu.setCallBackListener(SlidingMenuCallback);

		cpa_iv_back10 = (ImageView) mView.findViewById(R.id.cpa_iv_back10);
		RelativeLayout.LayoutParams layoutParams6 =  (RelativeLayout.LayoutParams) cpa_iv_back10.getLayoutParams();
		layoutParams6.leftMargin = (int)DisplayUtil.widthpx2px(36);
		cpa_iv_back10.setLayoutParams(layoutParams6);
		
		cpa_tv_zhu = (TextView) mView.findViewById(R.id.cpa_tv_zhu);
		// Text sizes are given in design pixels and converted to sp, so type scales with the
		// screen the same way the layouts do.
		cpa_tv_zhu.setTextSize(DisplayUtil.px2sp(30));
		cpa_iv_more = (ImageView) mView.findViewById(R.id.cpa_iv_more);
		// The more button is 137x93 design units, the same size as the pager's back button.
		cpa_iv_more.getLayoutParams().width = (int) DisplayUtil.widthpx2px(137);
		cpa_iv_more.getLayoutParams().height = (int)DisplayUtil.heightpx2px(93);
		cpa_ll_more = (LinearLayout) mView.findViewById(R.id.cpa_ll_more);
		FrameLayout.LayoutParams layoutParams7 =   (FrameLayout.LayoutParams) cpa_ll_more.getLayoutParams();
		// The popup panel starts 94 design units down, just below the title bar.
		layoutParams7.topMargin = (int)DisplayUtil.heightpx2px(94);
		cpa_ll_more.setLayoutParams(layoutParams7);
		// Tapping the open panel's own background closes it, so a tap outside its items dismisses
		// it.
		cpa_ll_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cpa_ll_more.getVisibility() == View.VISIBLE) {
					cpa_ll_more.setVisibility(View.GONE);
				}
			}
		});
		cpa_tv_title.setTextSize(DisplayUtil.px2sp(30));
				
		// Toggles the panel by its current visibility.
		cpa_iv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cpa_ll_more.getVisibility() == View.VISIBLE) {
					cpa_ll_more.setVisibility(View.GONE);
				} else {
					cpa_ll_more.setVisibility(View.VISIBLE);
				}
			}
		});

		RelativeLayout.LayoutParams lp = null;
		ViewGroup.LayoutParams mLayoutParams = null;
		
		LinearLayout cpa_bottom_up_button_ll = (LinearLayout) mView.findViewById(R.id.cpa_bottom_up_button_ll);
		lp = (RelativeLayout.LayoutParams) cpa_bottom_up_button_ll.getLayoutParams();
		lp.leftMargin = (int) DisplayUtil.widthpx2px(14);
		lp.bottomMargin = (int) DisplayUtil.heightpx2px(16);
		cpa_bottom_up_button_ll.setLayoutParams(lp);
		RelativeLayout cpa_bottom_up_button_rl = (RelativeLayout) mView.findViewById(R.id.cpa_bottom_up_button_rl);
		mLayoutParams = cpa_bottom_up_button_rl.getLayoutParams();
		mLayoutParams.height = (int) DisplayUtil.heightpx2px(69);
		mLayoutParams.width = (int) DisplayUtil.widthpx2px(69);

		// Second upload entry point, next to the menu; it opens the same local upload page as the
		// panel and the empty-state bar.
		cpa_bottom_up_button_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
				// 打开本地上传页面
						CommonLibClassPhoto.openUploadLocalImagePage(unionLogin, null);
					}

				});
		RelativeLayout cpa_bottom_up_button_rl1 = (RelativeLayout) mView.findViewById(R.id.cpa_bottom_up_button_rl1);
		mLayoutParams = cpa_bottom_up_button_rl1.getLayoutParams();
		mLayoutParams.height = (int) DisplayUtil.heightpx2px(69);
		mLayoutParams.width = (int) DisplayUtil.widthpx2px(69);

		// Closes the menu without checking its status.
		cpa_bottom_up_button_rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMenu.closeMenu();
			}
		});
		/**
		 * 右侧照片集合
		 */
		// 列表集合
		cpa_lv_photo = (PullToRefreshListView) mView.findViewById(R.id.cpa_lv_photo);
		// Both ends can be pulled at first; the load callback narrows this to PULL_FROM_END when a
		// result comes back with what == 2.
		cpa_lv_photo.setMode(PullToRefreshBase.Mode.BOTH);
		cpa_lv_photo.setScrollingWhileRefreshingEnabled(true);

		// The pull-down labels use the getmore strings and the pull-up labels use the refresh
		// strings, which matches the listener below, where pulling down calls more().
		cpa_lv_photo.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
		cpa_lv_photo.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
		cpa_lv_photo.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
		cpa_lv_photo.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
		cpa_lv_photo.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
		cpa_lv_photo.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
		// listview添加footerview，底部留出空白
		mListView = cpa_lv_photo.getRefreshableView();
		// The adapter holds photoList itself, so the load callback's clear and addAll reach it
		// without a new adapter.
		mClassPhotoHomeAdapter = new ClassPhotoHomeListAdapter(mContext, iecsAppUser, photoList);
			// Footer 100 design units tall leaves empty space under the last row of the list.
			RelativeLayout empty = new RelativeLayout(mContext);
			RelativeLayout mRL = new RelativeLayout(mContext);
			mRL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)DisplayUtil.heightpx2px(100)));
			empty.addView(mRL);
			mListView.addFooterView(empty);
			cpa_lv_photo.setAdapter(mClassPhotoHomeAdapter);
		// mAllPhotoList is the instance built by getPhotoData, which onCreateView calls right
		// after init, so it is set before a pull can happen.
		cpa_lv_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing isLocateLast keeps the scroll position after a manual refresh; only
				// getPhotoData asks to jump to the end.
				isLocateLast = false;
				mAllPhotoList.more(upLoadallPhotoListHandler);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLocateLast = false;
				mAllPhotoList.update(upLoadallPhotoListHandler);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0,int arg1, int arg2, int arg3) {
				// Any scroll turns on thumbnail loading in the adapter, and it is never turned
				// back off here.
				mClassPhotoHomeAdapter.setIsLoadThumb(true);
			}
		});
		/**
		 * 底部菜单 上传拍照管理幻灯片
		 */
		TextView cpa_tv_uploadPhoto = (TextView) mView.findViewById(R.id.cpa_tv_uploadPhoto);
		cpa_tv_uploadPhoto.setTextSize(DisplayUtil.px2sp(30));
		
		TextView cpa_tv_takePhoto = (TextView) mView.findViewById(R.id.cpa_tv_takePhoto);
		cpa_tv_takePhoto.setTextSize(DisplayUtil.px2sp(30));
		TextView cpa_tv_managePhoto = (TextView) mView.findViewById(R.id.cpa_tv_managePhoto);
		cpa_tv_managePhoto.setTextSize(DisplayUtil.px2sp(30));
		TextView cpa_tv_slideView = (TextView) mView.findViewById(R.id.cpa_tv_slideView);
		cpa_tv_slideView.setTextSize(DisplayUtil.px2sp(30));
		TextView cpa_iv_slideView1 = (TextView) mView.findViewById(R.id.cpa_iv_slideView1);
		cpa_iv_slideView1.setTextSize(DisplayUtil.px2sp(30));
		
		LinearLayout cpa_ll_uploadPhoto = (LinearLayout) mView.findViewById(R.id.cpa_ll_uploadPhoto);
		// Every panel action also hides the panel after starting its work.
		cpa_ll_uploadPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 打开本地上传页面
				CommonLibClassPhoto.openUploadLocalImagePage(unionLogin,null);
				cpa_ll_more.setVisibility(View.GONE);
			}
		});

		LinearLayout cpa_ll_takePhoto = (LinearLayout) mView.findViewById(R.id.cpa_ll_takePhoto);
		cpa_ll_takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cpa_ll_more.setVisibility(View.GONE);
				// shootView_sv is assigned at the end of init; the check guards the shoot call.
				if (shootView_sv != null) {
					shootView_sv.show(ShootView.ShootMode.photo);
				}
			}
		});
		LinearLayout cpa_ll_managePhoto = (LinearLayout) mView.findViewById(R.id.cpa_ll_managePhoto);
		cpa_ll_managePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Enters edit mode only once; a second tap while editing just closes the panel.
				if (!isEdit) {
					isEdit = true;
					mClassPhotoHomeAdapter.changeStatusNotifyDataSetChanged(isEdit,false);
					cpa_ll_bottom_menu.setVisibility(View.VISIBLE);
				}
				cpa_ll_more.setVisibility(View.GONE);
			}
		});
		ImageView cpa_iv_takePhoto = (ImageView) mView.findViewById(R.id.cpa_iv_takePhoto);
		LinearLayout.LayoutParams takePhotoLp = (LinearLayout.LayoutParams)cpa_iv_takePhoto.getLayoutParams();
		// Adds 80 design units of left margin to the take-photo icon.
		takePhotoLp.leftMargin = (int)DisplayUtil.widthpx2px(80);
		
		
		LinearLayout cpa_ll_slideView = (LinearLayout) mView.findViewById(R.id.cpa_ll_slideView);
		cpa_ll_slideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slideshow gets bigPhotoList, so it holds only photos that have an image or
				// vedio attachment with a thumbnail.
				CommonLibClassPhoto.openSlideshowPage(bigPhotoList);
				cpa_ll_more.setVisibility(View.GONE);
			}
		});
		/**
		 * 进度条
		 */
		cpa_rl_upload = (RelativeLayout) mView.findViewById(R.id.cpa_rl_upload);
		// Tapping the progress strip opens the upload list page for this login.
		cpa_rl_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonLibClassPhoto.openUploadPhotoListPage(unionLogin);
			}
		});
		cpa_iv_upload_small = (ImageView) mView.findViewById(R.id.cpa_iv_upload_small);
		 // The thumbnail is 46x46 design units. rightMargin is set twice, and the height-based
		 // value of 10 is the one that stays.
		 lp = (RelativeLayout.LayoutParams)cpa_iv_upload_small.getLayoutParams();
		 lp.width=(int) DisplayUtil.widthpx2px(46);
		 lp.height=(int) DisplayUtil.heightpx2px(46);
		 lp.leftMargin = (int)DisplayUtil.widthpx2px(5);
		 lp.rightMargin = (int)DisplayUtil.widthpx2px(5);
		 lp.topMargin = (int)DisplayUtil.heightpx2px(5);
		 lp.rightMargin = (int)DisplayUtil.heightpx2px(10);
		 cpa_iv_upload_small.setLayoutParams(lp);
		cpa_tv_upload_txt = (TextView) mView.findViewById(R.id.cpa_tv_upload_txt);
		cpa_tv_upload_txt.setTextSize(DisplayUtil.px2sp(24));
		uploadErrorIcon_iv = (ImageView) mView.findViewById(R.id.cpa_iv_uploadErrorIcon_iv);
		lp = (RelativeLayout.LayoutParams)uploadErrorIcon_iv.getLayoutParams();
		lp.width=(int) DisplayUtil.widthpx2px(46);
		lp.height=(int) DisplayUtil.heightpx2px(46);
		lp.leftMargin = (int)DisplayUtil.widthpx2px(5);
		lp.rightMargin = (int)DisplayUtil.widthpx2px(5);
		lp.topMargin = (int)DisplayUtil.heightpx2px(5);
		lp.rightMargin = (int)DisplayUtil.heightpx2px(5);
		uploadErrorIcon_iv.setLayoutParams(lp);
		cpa_pb_upload_percent = (ProgressBar) mView.findViewById(R.id.cpa_pb_upload_percent);
		// The progress bar runs from 0 to 100, the same scale as uploadProgress, which the
		// progress handler treats as finished at 100.
		cpa_pb_upload_percent.setMax(100);

		/**
		 * 管理底栏
		 */

		cpa_ll_bottom_menu = (LinearLayout) mView.findViewById(R.id.cpa_ll_bottom_menu);
		// Edit bar 100 design units tall, matching the list footer.
		cpa_ll_bottom_menu.getLayoutParams().height = (int) DisplayUtil.heightpx2px(100);
		cpa_iv_bottom_back = (ImageView) mView.findViewById(R.id.cpa_iv_bottom_back);
		cpa_iv_bottom_back.getLayoutParams().height = (int) DisplayUtil.heightpx2px(53);
		cpa_iv_bottom_back.getLayoutParams().width = (int) DisplayUtil.widthpx2px(74);
		cpa_iv_bottom_lable = (ImageView) mView.findViewById(R.id.cpa_iv_bottom_lable);
		cpa_iv_bottom_lable.getLayoutParams().height = (int) DisplayUtil.heightpx2px(44);
		cpa_iv_bottom_lable.getLayoutParams().width = (int) DisplayUtil.widthpx2px(45);
		cpa_iv_bottom_delete = (ImageView) mView.findViewById(R.id.cpa_iv_bottom_delete);
		cpa_iv_bottom_delete.getLayoutParams().height = (int) DisplayUtil.heightpx2px(49);
		cpa_iv_bottom_delete.getLayoutParams().width = (int) DisplayUtil.widthpx2px(38);
		// Leaving edit mode clears the selection before the adapter redraws, so no ticks carry
		// over to the next edit.
		cpa_iv_bottom_back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isEdit) {
							isEdit = false;
							mClassPhotoHomeAdapter.clearSelectIDs();
							mClassPhotoHomeAdapter.changeStatusNotifyDataSetChanged(isEdit,false);
							cpa_ll_bottom_menu.setVisibility(View.GONE);
						}
					}
				});
		cpa_iv_bottom_lable.setOnClickListener(new View.OnClickListener() {
					
					@Override
			public void onClick(View v) {
				// The selection comes from the adapter; an empty selection shows a short toast
				// instead of opening the remark page.
				ArrayList<photo> selectePhoto = mClassPhotoHomeAdapter.getSelecePhotos();
				if (selectePhoto.size() > 0 && selectePhoto != null) {
							CommonLibClassPhoto.openAddRemarkPage(unionLogin, selectePhoto);
				} else {
					MyToast.show("您尚未选择，无法添加注释", Toast.LENGTH_SHORT);
						}
					}
				});
		cpa_iv_bottom_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<photo> selectePhoto = mClassPhotoHomeAdapter.getSelecePhotos();
				if (selectePhoto.size() > 0 && selectePhoto != null) {
					// The dialog copies the selection and resets the deletion counters; deletion
					// starts only from its confirm button.
					showTipsDialog("是否确定删除？", "取消", "确定", selectePhoto);
				} else {
					MyToast.show("您尚未选择，无法删除", Toast.LENGTH_SHORT);
				}
			}
		});
		/**
		 * 无照片显示视图底部管理布局
		 */
		cpa_rl_bottom_menu_def = (LinearLayout) mView.findViewById(R.id.cpa_rl_bottom_menu_def);
		TextView cpa_tv1_bottom_menu_def = (TextView) mView.findViewById(R.id.cpa_tv1_bottom_menu_def);
		// The empty-state texts use 26 design pixels, truncated to an int before conversion.
		cpa_tv1_bottom_menu_def.setTextSize((int) DisplayUtil.px2sp(26));

		TextView cpa_tv2_bottom_menu = (TextView) mView.findViewById(R.id.cpa_tv2_bottom_menu_def);
		cpa_tv2_bottom_menu.setTextSize((int) DisplayUtil.px2sp(26));
		lp = (RelativeLayout.LayoutParams) cpa_tv2_bottom_menu.getLayoutParams();
		lp.leftMargin = (int) DisplayUtil.widthpx2px(3);
		lp.rightMargin = (int) DisplayUtil.widthpx2px(3);
		cpa_tv2_bottom_menu.setLayoutParams(lp);
		View cpa_tv2_bottom_menu_view1 = mView.findViewById(R.id.cpa_tv2_bottom_menu_view1);
		// Two thin 73x2 dividers on either side of the empty-state label.
		cpa_tv2_bottom_menu_view1.getLayoutParams().width =  (int) DisplayUtil.widthpx2px(73);
		cpa_tv2_bottom_menu_view1.getLayoutParams().height = (int) DisplayUtil.heightpx2px(2);
		View cpa_tv2_bottom_menu_view2 = mView.findViewById(R.id.cpa_tv2_bottom_menu_view2);
		cpa_tv2_bottom_menu_view2.getLayoutParams().width =  (int) DisplayUtil.widthpx2px(73);
		cpa_tv2_bottom_menu_view2.getLayoutParams().height = (int) DisplayUtil.heightpx2px(2);
		TextView cpa_tv_menu_def_bottom = (TextView) mView.findViewById(R.id.cpa_tv_menu_def_bottom);
		cpa_tv_menu_def_bottom.setTextSize((int) DisplayUtil.px2sp(26));
		LinearLayout cpa_ll_menu_def_bottom_up = (LinearLayout) mView.findViewById(R.id.cpa_ll_menu_def_bottom_up);
		// Empty-state upload button, used when there are no viewable photos.
		cpa_ll_menu_def_bottom_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 打开本地上传页面
				CommonLibClassPhoto.openUploadLocalImagePage(unionLogin,null);
			}
		});
		LinearLayout cpa_ll_menu_def_bottom_takePhoto = (LinearLayout) mView.findViewById(R.id.cpa_ll_menu_def_bottom_takePhoto);
		LinearLayout.LayoutParams takePhotoDefLp = (LinearLayout.LayoutParams) cpa_ll_menu_def_bottom_takePhoto.getLayoutParams();
		takePhotoDefLp.leftMargin = (int) DisplayUtil.widthpx2px(10);
		cpa_ll_menu_def_bottom_takePhoto.setLayoutParams(takePhotoDefLp);
		// Empty-state camera button; it shows the camera directly without a panel to close.
		cpa_ll_menu_def_bottom_takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 启动照相机
				if (shootView_sv != null) {
					shootView_sv.show(ShootView.ShootMode.photo);
				}
			}
		});
		/**
		 * 点击照片进入viewpager
		 */
		cpa_rl_bigImg = (RelativeLayout) mView.findViewById(R.id.cpa_rl_bigImg);
		// Pager for full-size viewing. It is empty until a load finds viewable photos, and
		// showBigImage opens it.
		cpa_vp_bigImg = (MyViewPager) mView.findViewById(R.id.cpa_vp_bigImg);
		cpa_rl_bigImg_title = (RelativeLayout) mView.findViewById(R.id.cpa_rl_bigImg_title);
		cpa_iv_bigImg_title = (ImageView) mView.findViewById(R.id.cpa_iv_bigImg_title);
		cpa_iv_bigImg_title.getLayoutParams().height = (int) DisplayUtil.heightpx2px(93);
		cpa_iv_bigImg_title.getLayoutParams().width = (int) DisplayUtil.widthpx2px(137);
		// The pager's back button goes through back(), which hides the pager because dialogs and
		// camera are checked first.
		cpa_iv_bigImg_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		cpa_vp_bigImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// 切换页面时关掉正在播放的音频 并刷新播放状态
				if (mClassPhotoHomeViewPagerAdapter != null) {
					// Stops audio only when it is actually playing, then redraws the pages so
					// their play icons reset; the page index is recorded either way.
					if (AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
					}
				}
				// Keeps the index in step with swipes; showBigImage sets it when the pager opens.
				currentVPPhotoIndex = arg0;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// AudioPlayer is used through static calls. Registering iPlayCallBack here lets playback
		// state changes redraw the pager.
		AudioPlayer.setContext(mContext);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
		/**
		 * 拍照页面
		 */
		shootView_sv = (ShootView) mView.findViewById(R.id.cphp_shootView_sv);
		// The camera view needs the activity, and its results come back through
		// shootViewCallBackListener.
		shootView_sv.setActivity(getActivity());
		shootView_sv.setCallBackListener(shootViewCallBackListener);
	}

	



	/**
	 * 拍照\拍视频 回调
	 */
	private ShootView.CallBackListener shootViewCallBackListener = new ShootView.CallBackListener() {
		// Success needs state 0 plus a non-empty folder and file name, and the file must exist.
		// The camera is then hidden and the user confirms in a dialog before anything uploads.
		@Override
		public void stopRecordVCR(int _state, String _fileFolderPath, String _fileName) {
			Log.info("confirmPhoto what=" + _state + "; filePath=" + _fileFolderPath + "; fileName=" + _fileName);
			if (_state == 0 && !TextUtils.isEmpty(_fileFolderPath) && !TextUtils.isEmpty(_fileName)) {
				File file = null;
				file = new File(_fileFolderPath, _fileName);
				if (file != null && file.exists() && !TextUtils.isEmpty(file.getAbsolutePath())) {
					shootView_sv.hide();
					showUploadTipDialog(file, "vedio");
				} else {
					MyToast.show("停止录制视频失败", Toast.LENGTH_LONG);
				}
			} else {
				MyToast.show("停止录制视频失败", Toast.LENGTH_LONG);
			}
		}

		@Override
		public void setRecorderMode(boolean _isRecorderMode, String _error) {
			Log.info("setRecorderMode isSuccess=" + _isRecorderMode + "; errorMsg=" + _error);
		}

		@Override
		public void close() {
			Log.info("close");
		}

		// Photos upload right away as type image, with no confirm dialog.
		@Override
		public void confirmPhoto(File file) {
			Log.info("confirmPhoto file=" + file);
			uploadPhoto(file, "image");
		}

		@Override
		public void takePhoto(int what, String filePath, String fileName) {
			Log.info("takePhoto what=" + what + "; filePath=" + filePath + "; fileName=" + fileName);
		}

		@Override
		public void startRecordVCR(int what) {
			Log.info("confirmPhoto what=" + what);
		}
	};
	/**
	 * 播放音频的回调
	 * 
	 * 播放时的图标管理部分交给这里
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		// Playback starts once the media is prepared, and the pages redraw so the icon shows the
		// playing state.
		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.debug("playPrepared");
			AudioPlayer.play();
			if (mClassPhotoHomeViewPagerAdapter != null) {
				mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
			}
		}

		// Finishing stops the player and redraws, so the icon returns to idle.
		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			if (mClassPhotoHomeViewPagerAdapter != null) {
				mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
			}
		}

		// Errors are handled like a finish: stop and redraw.
		@Override
		public void playError(MediaPlayer mp, int what, int extra, String msgError) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			if (mClassPhotoHomeViewPagerAdapter != null) {
				mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 正在上传的图片操作
	 * 
	 * 显示最新一个上传项及其进度，上传结束后重新加载照片列表
	 */
	private boolean isRefreshPhotoList = false;
	private MyRunLastHandler getUploadingPhotoDataHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Drops pending messages first, so several quick triggers lead to one queue read.
			getUploadingPhotoDataHandler.cancel();
			photo _uploadPhoto = null;
			photo _uploadJumpPhoto = null;
			if (null != iecsAqua && null != iecsAppUser) {
				uploadPhotoList _uploadPhotoList = new uploadPhotoList(iecsAqua, iecsAppUser);
				ArrayList<photo> tmpList = _uploadPhotoList.getPhotos();
				Log.info("getUploadingPhotoDataHandler tmpList.size()=" + tmpList.size());
				// Only the last queued entry is checked. For example, with three queued items the
				// one at index 2 alone decides whether the strip shows progress, a stop or a
				// failure.
				if (null != tmpList && tmpList.size() > 0) {
					photo tmpPhoto = tmpList.get(tmpList.size() - 1);
					if (null != tmpPhoto) {
						// An uploading entry goes to the progress loop; any other status is shown
						// as stopped or failed.
						if (tmpPhoto.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							_uploadJumpPhoto = null;
							_uploadPhoto = tmpPhoto;
						} else {
							_uploadPhoto = null;
							_uploadJumpPhoto = tmpPhoto;
						}
					}
				}
			}
			if (null != _uploadPhoto) {
				// Remembers that an upload was seen. When a later read finds the queue empty, the
				// current class reloads once and the flag is cleared.
				isRefreshPhotoList = true;
				// 显示上传布局
				cpa_rl_upload.setVisibility(View.VISIBLE);
				cpa_tv_upload_txt.setText("上传中...");
				cpa_tv_upload_txt.setVisibility(View.VISIBLE);
				uploadErrorIcon_iv.setVisibility(View.GONE);
				// 显示上传图片
				if (null != _uploadPhoto.uploadAquaAttachmentObjects && _uploadPhoto.uploadAquaAttachmentObjects.size() > 0) {
					// The preview comes from the local file of the first upload attachment. Image
					// and vedio use the same call, and other types show no preview.
					aquaAttachmentObject tmpAttachmentObj = _uploadPhoto.uploadAquaAttachmentObjects.get(0);
					if (null != tmpAttachmentObj && null != tmpAttachmentObj._uploadAttachmentFile && null != tmpAttachmentObj._uploadAttachmentFile.file
							&& tmpAttachmentObj._uploadAttachmentFile.file.exists()) {
						if (tmpAttachmentObj.attachmentType.compareTo("image") == 0) {
							ImageCache.displayImage(tmpAttachmentObj._uploadAttachmentFile.file.getAbsolutePath(), cpa_iv_upload_small, R.drawable.cpa_home_empty_photo);
						} else if (tmpAttachmentObj.attachmentType.compareTo("vedio") == 0) {
							 ImageCache.displayImage(tmpAttachmentObj._uploadAttachmentFile.file.getAbsolutePath(), cpa_iv_upload_small,R.drawable.cpa_home_empty_photo);
						}
					}
				}
				// 更新上传进度
				Message _msg = new Message();
				_msg.what = 0;
				_msg.obj = _uploadPhoto;
				// Hands the photo to the progress loop, which keeps checking its uploadProgress
				// until it leaves the uploading state.
				drawUploadingPhotoProgressHandler.sendMessage(_msg);
			} else if (null != _uploadJumpPhoto) {
				// 显示上传布局

				cpa_rl_upload.setVisibility(View.VISIBLE);
				// A failed entry shows the error icon in place of text; any other non-uploading
				// status shows a stopped label.
				if (_uploadJumpPhoto.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					cpa_tv_upload_txt.setVisibility(View.GONE);
					uploadErrorIcon_iv.setVisibility(View.VISIBLE);
					
				} else {
					cpa_tv_upload_txt.setText("已停止");
					cpa_tv_upload_txt.setVisibility(View.VISIBLE);
					uploadErrorIcon_iv.setVisibility(View.GONE);
				}
				// The bar is reset because no progress runs for a stopped or failed entry.
				cpa_pb_upload_percent.setProgress(0);
				if (null != _uploadJumpPhoto.uploadAquaAttachmentObjects && _uploadJumpPhoto.uploadAquaAttachmentObjects.size() > 0) {
					aquaAttachmentObject tmpAttachmentObj = _uploadJumpPhoto.uploadAquaAttachmentObjects.get(0);
					if (null != tmpAttachmentObj && null != tmpAttachmentObj._uploadAttachmentFile && null != tmpAttachmentObj._uploadAttachmentFile.file
							&& tmpAttachmentObj._uploadAttachmentFile.file.exists()) {
						if (tmpAttachmentObj.attachmentType.compareTo("image") == 0) {
							ImageCache.displayImage(tmpAttachmentObj._uploadAttachmentFile.file.getAbsolutePath(), cpa_iv_upload_small, R.drawable.cpa_home_empty_photo);
						} else if (tmpAttachmentObj.attachmentType.compareTo("vedio") == 0) {
							 ImageCache.displayImage(tmpAttachmentObj._uploadAttachmentFile.file.getAbsolutePath(), cpa_iv_upload_small,R.drawable.cpa_home_empty_photo);
						}
					}
				}
			} else {
				// An empty queue hides the strip and clears its image and progress.
				cpa_rl_upload.setVisibility(View.GONE);
				cpa_iv_upload_small.setImageBitmap(null);
				cpa_pb_upload_percent.setProgress(0);
				// Reloads the class shown when the upload finished, through groupObjectId.
				if (isRefreshPhotoList) {
					isRefreshPhotoList = false;
					getPhotoData(groupObjectId);
				}
			}
			return false;
		}
	});

	/**
	 * Checks one photo once a second. For example, at uploadProgress 40 the bar shows 40 and the
	 * next check is 1000 ms later; at 100, or once the status changes, control returns to
	 * getUploadingPhotoDataHandler to read the queue again.
	 */
	private MyRunLastHandler drawUploadingPhotoProgressHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Cancelling first keeps only one timed check pending.
			drawUploadingPhotoProgressHandler.cancel();
			photo _uploadPhoto = null;
			if (msg.obj != null) {
				_uploadPhoto = (photo) msg.obj;
			}
			Log.info("drawUploadingPhotoProgressHandler _uploadPhoto=" + _uploadPhoto);
			if (null != _uploadPhoto && _uploadPhoto.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING && _uploadPhoto.uploadProgress < 100) {
				Log.info("drawUploadingPhotoProgressHandler mUploadPhoto.uploadProgress=" + _uploadPhoto.uploadProgress);
				// 更新上传进度
				cpa_pb_upload_percent.setProgress(_uploadPhoto.uploadProgress);
				Message _msg = new Message();
				_msg.what = 0;
				_msg.obj = _uploadPhoto;
				drawUploadingPhotoProgressHandler.sendMessageDelayed(_msg, 1000);
			} else {
				getUploadingPhotoDataHandler.sendEmptyMessage(0);
			}
			return false;
		}
	});
	/**
	 * 当前班级的照片列表 和 可进入大图浏览的照片列表
	 */
	private ArrayList<photo> photoList = new ArrayList<photo>();
	/**
	 * photoList holds every loaded photo and is the list adapter's data. bigPhotoList is the
	 * subset with a viewable attachment and feeds the pager and the slideshow.
	 */
	private ArrayList<photo> bigPhotoList = new ArrayList<photo>();

	/**
	 * 照片列表加载完成的回调
	 */
	private MyRunLastHandler upLoadallPhotoListHandler = new MyRunLastHandler(new Handler.Callback() {
				
			@Override
			public boolean handleMessage(Message msg) {
				// Both lists are cleared before msg.obj is checked, so a load with a null result
				// empties the page.
				Log.info("upLoadallPhotoListHandler " + "msg.what=" + msg.what);
				InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
				photoList.clear();
				bigPhotoList.clear();
				if (msg.obj != null) {
					// The menu closes only when a result arrives, so after a teacher picks a class
					// the menu slides away once its photos load.
					mMenu.closeMenu();
					ArrayList<photo> mPhotos = (ArrayList<photo>) msg.obj;
					if (mPhotos != null && mPhotos.size() > 0) {	
						/**
						 * 列表 photos
						 */
						
						photoList.addAll(mPhotos);
						/**
						 * 筛选出带缩略图的视频和图片，加入viewpager集合
						 */
						for (int i = 0; i < mPhotos.size(); i++) {
							// A photo joins bigPhotoList once, at its first attachment of type
							// vedio or image that has a thumbnail URL; the break stops further
							// attachments from adding it again.
							photo mPhoto = mPhotos.get(i);
							if (mPhoto != null && mPhoto.attachmentObjects != null && mPhoto.attachmentObjects.size() > 0) {
								for (int j = 0; j < mPhoto.attachmentObjects.size(); j++) {
									aquaAttachmentObject mAttachmentObject = mPhoto.attachmentObjects.get(j);
									if (mAttachmentObject != null && !TextUtils.isEmpty(mAttachmentObject.attachmentType)
											&& (mAttachmentObject.attachmentType.compareTo("vedio") == 0 || mAttachmentObject.attachmentType.compareTo("image") == 0)
											&&!TextUtils.isEmpty(mAttachmentObject.getThumbnailURL())) {
										bigPhotoList.add(mPhoto);
										break;
									}
								}

							}
						}
					}
				}
				// The pager adapter is built again over the new bigPhotoList, and the empty-state
				// bar replaces the more button when no photo qualifies.
				if (bigPhotoList.size() > 0) {
					mClassPhotoHomeViewPagerAdapter = new ClassPhotoHomeViewPagerAdapter(mContext,unionLogin, iecsAppUser, bigPhotoList,isEdit);
					cpa_vp_bigImg.setAdapter(mClassPhotoHomeViewPagerAdapter);
					// 有照片 隐藏默认底部布局
					cpa_rl_bottom_menu_def.setVisibility(View.GONE);
					cpa_iv_more.setVisibility(View.VISIBLE);
				} else {
					// 没有照片 显示默认底部布局
					cpa_rl_bottom_menu_def.setVisibility(View.VISIBLE);
					cpa_iv_more.setVisibility(View.GONE);
				}
					// Called whether or not photos arrived, so the list also redraws empty.
					mClassPhotoHomeAdapter.changeStatusNotifyDataSetChanged(isEdit, true);
					cpa_lv_photo.onRefreshComplete();
					// what 2 limits later pulls to the end of the list; any other value allows
					// both directions again.
					if(msg.what == 2){
						cpa_lv_photo.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}else{
						cpa_lv_photo.setMode(PullToRefreshBase.Mode.BOTH);
					}
					if(isLocateLast && mListView != null && photoList.size() > 0){
						// Divides the photo count by 4 to pick the last position: with 20 photos,
						// position 4 is selected.
						mListView.setSelection(photoList.size() / 4 - 1);
					}
					Log.info("upLoadallPhotoListHandler photoList.size=" + photoList.size() + "; bigPhotoList.size=" + bigPhotoList.size());
					// what 1 is reported to the user as an update failure.
					if (msg.what == 1) {
						MyToast.show("更新失败", Toast.LENGTH_SHORT);
					}
				return false;
			}
		});
	/**
	 * 加载班级照片数据
	 */
	private String groupObjectId = null;
	/**
	 * groupObjectId names the class this list loads; the upload handler also uses it to reload
	 * after uploads finish.
	 */
	private AllPhotoList mAllPhotoList = null;

	/**
	 * Keeps the current AllPhotoList only when the same class is asked for and photos are already
	 * loaded; otherwise it builds a new one. For example, switching from class A to class B always
	 * builds a new list. Each call asks for a scroll to the end and shows the spinner.
	 */
	private void getPhotoData(String _groupObjectID) {
		Log.info("getPhotoData _groupObjectID=" + _groupObjectID);
		if (TextUtils.isEmpty(groupObjectId) || (!TextUtils.isEmpty(groupObjectId) && groupObjectId.compareTo(_groupObjectID) != 0) || photoList.size() == 0) {
			groupObjectId = _groupObjectID;
			mAllPhotoList =new AllPhotoList(iecsAqua, 4, organization.company_name, groupObjectId);
		}
		isLocateLast = true;
		InitLibClassPhoto.mainInterface.showRotatingLoadingLayout();
		// Drops any pending result from an earlier load before the new update is sent.
		upLoadallPhotoListHandler.cancel();
		mAllPhotoList.update(upLoadallPhotoListHandler);
	}
	private ArrayList<photo> list = new ArrayList<photo>();

	/**
	 * 显示大图
	 * 
	 * @param _photo
	 */
	public void showBigImage(photo _photo) {
		// Does nothing when bigPhotoList is empty. Otherwise it opens on the photo with the same
		// objectID, or on page 0 when the photo isn't found or has no ID; for example, a match at
		// index 3 opens page 3.
		Log.info("showBigImage _photo=" + _photo);
		if (bigPhotoList.size() > 0) {
			currentVPPhotoIndex = 0;
			if (_photo != null && !TextUtils.isEmpty(_photo.objectID)) {
				int len = bigPhotoList.size();
				for (int i = 0; i < len; i++) {
					photo _bigPhoto = bigPhotoList.get(i);
					if (_bigPhoto != null && !TextUtils.isEmpty(_bigPhoto.objectID)) {
						if (_bigPhoto.objectID.compareTo(_photo.objectID) == 0) {
							currentVPPhotoIndex = i;
							break;
						}
					}
				}
			}
			cpa_rl_bigImg.setVisibility(View.VISIBLE);
			cpa_rl_bigImg_title.setVisibility(View.VISIBLE);
			// The pager adapter is told the current edit mode before the page is set, so its pages
			// draw in that mode.
			mClassPhotoHomeViewPagerAdapter.changeEditStatus(isEdit);
			cpa_vp_bigImg.setCurrentItem(currentVPPhotoIndex);
			mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏大图
	 */
	private void hideBigImage() {
		Log.info("hideBigImage");
		cpa_rl_bigImg.setVisibility(View.GONE);
		// Stops audio so a clip doesn't keep playing while the pager is hidden.
		AudioPlayer.stop();

	}

	/**
	 * 删除提示框
	 * 
	 * 进入编辑模式 勾选好了 点删除按钮
	 */
	private TipsDialog tipsDialog = null;

	/**
	 * Needs content, at least one button label and a non-empty photo list; otherwise nothing is
	 * shown and no deletion state changes.
	 */
	public void showTipsDialog(String _content, String _cancelText, String _confirmText, ArrayList<photo> _photos) {
		Log.info("showTipsDialog _content=" + _content);
		if (!TextUtils.isEmpty(_content) && (!TextUtils.isEmpty(_cancelText) || !TextUtils.isEmpty(_confirmText))) {
			if(_photos!=null&&_photos.size()>0){
				// Any dialog already showing is hidden before a new one replaces it.
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.hide();
				}
				tipsDialog = null;
				tipsDialog = null;
				// Copies the photos into deletePhotos and resets the index, the ID string and both
				// counters for a new run.
				deletePhotos.clear();
				deletePhotos.addAll(_photos);
				deletePhotoIndex = 0;
				deletePhotoIDs = "";
				failedCount = 0;
				successCount = 0;
				String[] buttons={"aaa"};
				tipsDialog = new TipsDialog(mContext,false, "close_icon_location_top", _content, _cancelText, _confirmText,buttons, new TipsDialog.OnClickListener() {
					
					@Override
					public void closeIconClick() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}
					
					@Override
					public void button1Click() {
						tipsDialog.dismiss();
						tipsDialog = null;
					}
					
					@Override
					public void button2Click() {
						// Confirm dismisses the dialog and starts the deletions, beginning at
						// index 0.
						tipsDialog.dismiss();
						deletePhotos();
					}
				});
				tipsDialog.show();
			}
		}
	}

	/**
	 * Position in deletePhotos of the photo being deleted. Deletes run one at a time, and each new
	 * one starts from the previous delete's callback.
	 */
	private int deletePhotoIndex = 0;
	private int failedCount = 0;
	private int successCount = 0;
	/**
	 * Each ID of a successful delete is wrapped in commas; two successes, a and b, give ",a,,b,".
	 * The string goes to mAllPhotoList.deletePhotos.
	 */
	private String deletePhotoIDs = "";
	private ArrayList<photo> deletePhotos = new ArrayList<photo>();
	/**
	 * Set just before each request, so deleteHandler knows which ID the result is for.
	 */
	private String currentDeletePhotoID = null;
	/**
	 * Sends the delete for the photo at deletePhotoIndex and shows its position counting from 1;
	 * for example, index 0 shows as the first item. Its result goes to deleteHandler.
	 */
	private void deletePhotos() {
		Log.info("deletePhotos deletePhotos.size()=" + deletePhotos.size() + "; deletePhotoIndex=" + deletePhotoIndex);
		if (deletePhotos.size() > 0) {
			if (deletePhotoIndex < deletePhotos.size()) {
				photo _photo = deletePhotos.get(deletePhotoIndex);
				if (_photo != null && !TextUtils.isEmpty(_photo.objectID)) {
					currentDeletePhotoID = _photo.objectID;
					showDeletePhotoTip("正在删除第" + (deletePhotoIndex + 1) + "个,请稍等！");
					_photo.deleteCDMIObject(null, deleteHandler);
				}
			}
		}
	}

	/**
	 * 每删除一个photo都会回调一次
	 */
	private Handler deleteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 0 counts as success and records the ID; any other value counts as a failure.
			Log.info("deleteHandler msg.what=" + msg.what);
			if (msg != null && msg.what == 0) {
				successCount++;
				if (!TextUtils.isEmpty(currentDeletePhotoID)) {
					deletePhotoIDs += "," + currentDeletePhotoID + ",";
				}
			} else {
				failedCount++;
			}
			// Moves on while items remain. With 3 photos, results at index 0 and 1 start the next
			// delete, and the result at index 2 ends the run with a summary.
			if (deletePhotoIndex >= 0 && deletePhotos.size() - 1 > deletePhotoIndex) {
				deletePhotoIndex++;
				deletePhotos();
			} else {
				// The summary toast shows the success and failure counts; for example, 2 and 1 for
				// three photos with one failure.
				String content = "删除完毕！\n成功" + successCount + "个\n失败" + failedCount + "个";
				showDeletePhotoTip(content);
				deletePhotos.clear();
				deletePhotoIndex = 0;
				failedCount = 0;
				successCount = 0;
				Log.info("deleteHandler deletePhotoIDs=" + deletePhotoIDs);
				if (!TextUtils.isEmpty(deletePhotoIDs)) {
					// The page lists are rebuilt from the objects returned here, without calling
					// update on mAllPhotoList.
					ArrayList<aquaObject> mObjs = mAllPhotoList.deletePhotos(deletePhotoIDs);
					deletePhotoIDs = "";

					photoList.clear();
					bigPhotoList.clear();
					if (mObjs != null && mObjs.size() > 0) {
						int len = mObjs.size();
						for(int i=0;i<len;i++){
							photo _photo = (photo) mObjs.get(i);
							photoList.add(_photo);
						}
						/**
						 * 筛选出带缩略图的视频和图片，加入viewpager集合
						 */
						for (int i = 0; i < photoList.size(); i++) {
							// Same filter as the load callback: the first vedio or image
							// attachment with a thumbnail puts the photo in bigPhotoList.
							photo mPhoto = photoList.get(i);
							if (mPhoto != null && mPhoto.attachmentObjects != null && mPhoto.attachmentObjects.size() > 0) {
								for (int j = 0; j < mPhoto.attachmentObjects.size(); j++) {
									aquaAttachmentObject mAttachmentObject = mPhoto.attachmentObjects.get(j);
									if (mAttachmentObject != null && !TextUtils.isEmpty(mAttachmentObject.attachmentType)
											&& (mAttachmentObject.attachmentType.compareTo("vedio") == 0 || mAttachmentObject.attachmentType.compareTo("image") == 0)
											&&!TextUtils.isEmpty(mAttachmentObject.getThumbnailURL())) {
										bigPhotoList.add(mPhoto);
										break;
									}
								}

							}
						}
					}
					if (bigPhotoList.size() > 0) {
						mClassPhotoHomeViewPagerAdapter = new ClassPhotoHomeViewPagerAdapter(mContext,unionLogin,iecsAppUser, bigPhotoList, isEdit);
						cpa_vp_bigImg.setAdapter(mClassPhotoHomeViewPagerAdapter);
						// 有照片 隐藏默认底部布局
						cpa_rl_bottom_menu_def.setVisibility(View.GONE);
						cpa_iv_more.setVisibility(View.VISIBLE);
						// The pager is only redrawn when it is on screen; otherwise the new
						// adapter draws when the pager next opens.
						if(cpa_rl_bigImg.getVisibility() == View.VISIBLE){
							mClassPhotoHomeViewPagerAdapter.notifyDataSetChanged();
						}
						mClassPhotoHomeAdapter.clearSelectIDs();
						mClassPhotoHomeAdapter.changeStatusNotifyDataSetChanged(isEdit, true);
						cpa_lv_photo.onRefreshComplete();
					} else {
						// No viewable photo left, so edit mode and the pager close and the
						// empty-state bar shows.
						isEdit = false;
						cpa_ll_bottom_menu.setVisibility(View.GONE);
						hideBigImage();
						mClassPhotoHomeAdapter.clearSelectIDs();
						mClassPhotoHomeAdapter.changeStatusNotifyDataSetChanged(isEdit, true);
						// 没有照片 显示默认底部布局
						cpa_rl_bottom_menu_def.setVisibility(View.VISIBLE);
						cpa_iv_more.setVisibility(View.GONE);
					}
				}

			}

			return false;
		}
	});

	/**
	 * 删除中的toast 显示删除进度等基本信息
	 */
	private TipsToast tipsToast = null;

	/**
	 * If the toast is still showing, only its text changes, so progress messages replace one
	 * another; otherwise a new toast is built and shown.
	 */
	private void showDeletePhotoTip(String _tip) {
		Log.info("showDeletePhotoTip _tip=" + _tip);
		if (tipsToast != null && tipsToast.isShowing()) {
			tipsToast.setTip(_tip);
		} else {
			tipsToast = new TipsToast(mContext,false, _tip, new TipsToast.OnClickListener() {

				@Override
				public void closeClick() {
					tipsToast.dismiss();
				}
			});
			tipsToast.show();
		}
	}

	/**
	 * Wraps the file as a vedio or image attachment; any other type string leaves it null, and
	 * then nothing uploads.
	 */
	private void uploadPhoto(File _attachmentFile, String _attachmentType) {
		Log.info("uploadPhoto file=" + _attachmentFile + "; type=" + _attachmentType);
		if (null != _attachmentFile && _attachmentFile.isFile() && !TextUtils.isEmpty(_attachmentFile.getAbsolutePath()) && !TextUtils.isEmpty(_attachmentType)) {
			attachmentFile _aqtattachmentFile = null;
			if (_attachmentType.compareTo("vedio") == 0) {
				_aqtattachmentFile = new attachmentFile(_attachmentFile, "vedio");
			} else if (_attachmentType.compareTo("image") == 0) {
				_aqtattachmentFile = new attachmentFile(_attachmentFile, "image");
			}

			// The date, as yyyy-MM-dd from AquaPaas time, is one input to the album path, along
			// with the organization name and the class ID.
			String currentDate = TimeUtil.formatRingingDayTime(AquaPaas.currentTimeMillis(), "yyyy-MM-dd");
			// Everything the album path needs must be present, or the upload is skipped without a
			// message.
			if(_aqtattachmentFile!=null&&iecsAqua!=null&&organization!=null&&!TextUtils.isEmpty(organization.company_name)&&classGroup!=null&&!TextUtils.isEmpty(classGroup.objectID)&&!TextUtils.isEmpty(currentDate)){
				String uploadPath = album.getAlbumPath(iecsAqua, organization.company_name, classGroup.objectID, currentDate);
				photo mPhoto = new photo(iecsAqua);
				if(!mPhoto.updatePhoto(uploadPath, _aqtattachmentFile)){
					Log.info("上传文件失败！uploadPath=" + uploadPath);
				}
				// Starts the queue poll so the progress strip appears. This runs even when
				// updatePhoto returns false.
				getUploadingPhotoDataHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 显示上传视频的提示
	 */
	private void showUploadTipDialog(final File _file, final String _fileType) {
		// The dialog is built only when none exists. If one is already showing, the isShowing
		// check stops it from being shown a second time.
		Log.info("showUploadTipDialog file=" + _file + "; type=" + _fileType);
		if (_file != null && _file.exists() && !TextUtils.isEmpty(_file.getAbsolutePath()) && !TextUtils.isEmpty(_fileType)) {
			if (uploadTipDialog == null) {
				uploadTipDialog = new AlertDialog.Builder(mContext).setTitle("请确认是否上传？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadTipDialog.dismiss();
						uploadTipDialog = null;
						// Uploads with type "vedio" whatever type string opened the dialog;
						// _fileType only decides whether the dialog opens.
						uploadPhoto(_file, "vedio");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadTipDialog.dismiss();
						uploadTipDialog = null;
					}
				}).create();
			}
			if (null != uploadTipDialog && !uploadTipDialog.isShowing()) {
				// Touching outside doesn't cancel it, so only the two buttons or back() close it.
				uploadTipDialog.setCanceledOnTouchOutside(false);
				uploadTipDialog.show();
			}
		}
	}

	/**
	 * 返回
	 */
	public void back() {
		// Closes the topmost layer first: the upload dialog, then the camera, then the pager. Only
		// when none of them is open does the page manager go back.
		Log.info("back");
		if (uploadTipDialog != null && uploadTipDialog.isShowing()) {
			uploadTipDialog.dismiss();
			uploadTipDialog = null;
		} else if (shootView_sv.isShow()) {
			shootView_sv.hide();
		} else if (cpa_rl_bigImg.getVisibility() == View.VISIBLE) {
			hideBigImage();
		} else {
			if (manager != null) {
				manager.back();
			}
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
		// Full screen while the page is visible; onStop clears the same flag.
		InitLibClassPhoto.mainInterface.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();

	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the loading spinner, so it doesn't stay on screen while the page is paused.
		InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.info("onStop");
		InitLibClassPhoto.mainInterface.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		// Dismisses the upload dialog, hides the camera and cancels the load, queue and progress
		// handlers before the fragment is torn down.
		Log.info("onDestroy");
		if (uploadTipDialog != null) {
			uploadTipDialog.dismiss();
		}
		uploadTipDialog = null;
		if (shootView_sv != null) {
			shootView_sv.hide();
		}
		upLoadallPhotoListHandler.cancel();
		drawUploadingPhotoProgressHandler.cancel();
		getUploadingPhotoDataHandler.cancel();
		super.onDestroy();
	}
}
