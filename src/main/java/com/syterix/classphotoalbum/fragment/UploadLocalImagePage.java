/*
 * Lists the media files of one local folder in a four-column grid, lets the user mark items,
 * preview them in a pager and upload the marked ones to the class album. onCreateView reads the
 * folder and login objects from the page parameters and leaves at once if any login object is
 * missing; otherwise initLocalPhotoAlbum fills mediaFiles and init builds both screens, then
 * initData turns mediaFiles into mImageDatas. The grid and the preview pager share the same
 * ImageData objects, so one isSelected flag drives both screens. The preview is an overlay in the
 * same layout, switched by visibility, and back() closes it before leaving the page. A handler
 * that reposts itself every 50 ms refreshes the grid count when isUpdateUI is set, and a second
 * handler uploads the items collected by an upload click.
 */
package com.syterix.classphotoalbum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.UploadLocalImageGridAdapter;
import com.syterix.classphotoalbum.adapter.UploadLocalImageGridAdapter.ImageData;
import com.syterix.classphotoalbum.adapter.UploadLocalImageViewPagerAdapter;
import com.syterix.dataclassphotoalbum.album;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择本地图片/视频并上传到班级相册
 */
public class UploadLocalImagePage extends MyFragment {
	private static final String TAG = "UploadLocalImagePage     ";
	private static final Logger Log = Logger.getLogger(UploadLocalImagePage.class);
	/**
	 * Key in the page-parameter JSON under which the caller passes a LocalMediaDir object itself,
	 * not a JSON value, so it is read back with a cast.
	 */
	public static final String PARAM_LOCAL_MEDIADIR = "param_local_mediadir";
	/**
	 * Public and static. Within this class only hidePreviewImages sets it and only
	 * refreshTimeHandler clears it after redrawing the grid count.
	 */
	public static boolean isUpdateUI = false;
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	
	/**
	 * Stores the last opened folder path under DEFAULT_CAMERA_PATH_KEY so the next visit can
	 * reopen it.
	 */
	private MySysData mySysData = null;
	
	private final String DEFAULT_CAMERA_PATH_KEY = "defaultCameraPath";
	
	/**
	 * 第一屏
	 */
	private ArrayList<ImageData> mImageDatas = new ArrayList<ImageData>();
	/**
	 * Grid of every item in mImageDatas; ulip_upload_num_tv and ulip_preview_tv reflect the
	 * current selection count.
	 */
	private GridView ulip_all_images_gv = null;
	private UploadLocalImageGridAdapter mUploadLocalImageGridAdapter = null;
	private LinearLayout ulip_root_rl = null;
	private TextView ulip_preview_tv = null;
	private TextView ulip_upload_num_tv = null;
	
	/**
	 * Folder to list: the one passed in the page parameters, or the one initLocalPhotoAlbum
	 * chooses when none is passed.
	 */
	private LocalMediaDir curLocalMediaDir = null;
	/**
	 * Files kept from curLocalMediaDir; position i here becomes ImageData.index "i" in initData.
	 */
	private ArrayList<LocalMediaDir.MediaFile> mediaFiles = new ArrayList<LocalMediaDir.MediaFile>();
	/**
	 * Position in mImageDatas of the item on the current preview page; the select icon toggles
	 * this item.
	 */
	private int mImageDatas_index = 0;
	
	/**
	 * 第二屏
	 */
	private ArrayList<ImageData> showImageDatas = new ArrayList<ImageData>();
	/**
	 * Position within showImageDatas, not mImageDatas; -1 means no page is chosen.
	 */
	private int showImageDatas_index = -1;
	private ViewPager ulipp_photo_vp =null;
	private UploadLocalImageViewPagerAdapter mUploadLocalImageViewPagerAdapter = null;
	private FrameLayout ulipp_root_fl = null;
	private ImageView ulipp_select_iv = null;
	private TextView ulipp_title_tv = null;
	private TextView ulipp_upload_num_tv = null;
	
	/**
	 * Holds the items marked at the moment of an upload click; uploadPhotoHandler reads it later.
	 */
	ArrayList<ImageData> uploadData = new ArrayList<>();
	/**
	 * The login and the three objects taken from it must all be non-null before the page builds
	 * its views.
	 */
	UnionLogin unionLogin = null;
	AppOrganization organization = null;
	aqua iecsAqua = null;
	AppUserGroup appUserGroup = null;
	
	
	/**
	 * Order matters here: parameters are read first, the login objects are checked, then the
	 * folder is loaded and only then are the views wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info(TAG + "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// container must be non-null here, or this line throws before anything is set up.
		mContext = container.getContext();
		
		mySysData = new MySysData(mContext, "user_data");
		
		// The new instance is not kept, so it is made only for its effect; the static DisplayUtil
		// sizing calls in init all run after it.
		new DisplayUtil(mContext, 720, 1280);
		
		// Fullscreen is turned on for this page and turned off again in onDestroy.
		InitLibClassPhoto.mainInterface.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Activity mActivity = this.getActivity();
		if (null != mActivity) {
			// Portrait is requested only when the activity does not already request it.
			if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != mActivity.getRequestedOrientation()) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (null != manager) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			if (null != currentPageLink) {
				JSONObject mJSONObject = currentPageLink.getPageParameter();
				if (null != mJSONObject) {
					try {
						if (mJSONObject.has(PARAM_LOCAL_MEDIADIR) && !mJSONObject.isNull(PARAM_LOCAL_MEDIADIR)) {
							// A value of the wrong type throws ClassCastException, which the catch
							// below logs, leaving the field null.
							curLocalMediaDir = (LocalMediaDir) mJSONObject.get(PARAM_LOCAL_MEDIADIR);
						}
						if (mJSONObject.has("unionLogin") && !mJSONObject.isNull("unionLogin")) {
							unionLogin = (UnionLogin) mJSONObject.get("unionLogin");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		// Inflated before the checks so a view is returned even when the page leaves right away.
		View rootView = inflater.inflate(R.layout.upload_local_image_page, container, false);
		if (null != unionLogin) {
			organization = unionLogin.getIecsUserOrganization();
			iecsAqua = unionLogin.getIecsAqua();
			appUserGroup = unionLogin.getClassGroupObject();
			// On an early return init never runs, so ulipp_root_fl stays null; back() then skips
			// the preview branch and goes to manager.back().
			if (organization == null || iecsAqua == null || appUserGroup == null) {
				back();
				return rootView;
			}
		}else {
			back();
			return rootView;
		}
		// initLocalPhotoAlbum must fill mediaFiles before init, because init ends by calling
		// initData.
		initLocalPhotoAlbum();
		init(rootView);
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		Log.info(TAG + "onConfigurationChanged");
	}
	
	/**
	 * Chooses a folder when none was passed: first one whose path contains the saved path, else a
	 * DCIM folder. In the DCIM pass each DCIM match overwrites the choice and only a Camera or
	 * 100MEDIA match stops the loop. Example: [/DCIM/Shots, /DCIM/Camera, /DCIM/Other] stops at
	 * Camera; [/DCIM/A, /DCIM/B] ends with B.
	 */
	private void initLocalPhotoAlbum() {
		mediaFiles.clear();
		if (null == curLocalMediaDir) {
			String defaultCameraPath = null;
			if (null != mySysData) {
				defaultCameraPath = mySysData.getString(DEFAULT_CAMERA_PATH_KEY, null);
			}
			// 默认加载DCIM下面的相册，优先级： Camera 100MEDIA
			LocalMediaDir[] mediaPaths = LocalMediaDir.getMediaPaths(LocalMediaDir.MODE_MEDIA_ALL);
			// With no media paths at all, curLocalMediaDir stays null, mediaFiles stays empty and
			// the grid shows nothing.
			if (null != mediaPaths && mediaPaths.length > 0) {
				boolean savedPathNotFound = true;
				if (!TextUtils.isEmpty(defaultCameraPath)) {
					for (int i = 0; i < mediaPaths.length; i++) {
						// A substring match, so a longer path containing the saved one also
						// qualifies; the first such folder in array order is taken.
						if (mediaPaths[i].dirPath.contains(defaultCameraPath)) {
							curLocalMediaDir = mediaPaths[i];
							savedPathNotFound = false;
							break;
						}
					}
				}
				if (savedPathNotFound) {
					for (int i = 0; i < mediaPaths.length; i++) {
						if (mediaPaths[i].dirPath.contains("DCIM")) {
							curLocalMediaDir = mediaPaths[i];
							if (mediaPaths[i].dirPath.contains("DCIM/Camera") || mediaPaths[i].dirPath.contains("DCIM/100MEDIA")) {
								curLocalMediaDir = mediaPaths[i];
								break;
							}
						}
					}
				}
			}
		}
		// The chosen folder is saved as the default even when it came from the page parameters.
		if (null != curLocalMediaDir) {
			String curLocalMediaDirPath = curLocalMediaDir.dirPath;
			if (null != mySysData) {
				mySysData.putString(DEFAULT_CAMERA_PATH_KEY, curLocalMediaDirPath);
			}
			LocalMediaDir.MediaFile[] mediaFiles_ = curLocalMediaDir.getMediaFiles();
			if (null != mediaFiles_ && mediaFiles_.length > 0) {
				for (int i = 0; i < mediaFiles_.length; i++) {
					// Null entries and entries with an empty path are dropped, so the kept files
					// get consecutive positions.
					if (null != mediaFiles_[i] && !TextUtils.isEmpty(mediaFiles_[i].dirPath)) {
						mediaFiles.add(mediaFiles_[i]);
					}
				}
			}
		}
	}
	
	
	private void init(View rootView) {
		Log.info(TAG + "init");
		ulip_root_rl = (LinearLayout) rootView.findViewById(R.id.ulip_root_rl);
		// A click listener makes the root clickable, so taps on empty space stop here instead of
		// reaching views behind it.
		ulip_root_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		ImageButton ulip_back_ib = (ImageButton) rootView.findViewById(R.id.ulip_back_ib);
		ulip_back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button opens the local album page with the same login instead of
				// calling back().
				CommonLibClassPhoto.openLocalPhotoAlbumPage(unionLogin);
			}
		});
		
		TextView ulip_cancel_tv = (TextView) rootView.findViewById(R.id.ulip_cancel_tv);
		RelativeLayout.LayoutParams ulip_cancel_tv_lp = (RelativeLayout.LayoutParams) ulip_cancel_tv.getLayoutParams();
		// Sizes are given in 720-wide design pixels and converted by DisplayUtil; the same pattern
		// repeats below.
		ulip_cancel_tv_lp.rightMargin = (int) DisplayUtil.widthpx2px(30);
		ulip_cancel_tv.setLayoutParams(ulip_cancel_tv_lp);
		ulip_cancel_tv.setTextSize(DisplayUtil.px2sp(29));
		ulip_cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		TextView ulip_title_tv = (TextView) rootView.findViewById(R.id.ulip_title_tv);
		ulip_title_tv.setTextSize(DisplayUtil.px2sp(29));
		
		ulip_all_images_gv = (GridView) rootView.findViewById(R.id.ulip_all_images_gv);
		ulip_all_images_gv.setNumColumns(4);
		// The adapter is given mImageDatas, which initData fills at the end of init and then
		// notifies.
		mUploadLocalImageGridAdapter = new UploadLocalImageGridAdapter(mContext, mImageDatas);
		ulip_all_images_gv.setAdapter(mUploadLocalImageGridAdapter);
		
		ulip_preview_tv = (TextView) rootView.findViewById(R.id.ulip_preview_tv);
		ulip_preview_tv.setTextSize(DisplayUtil.px2sp(29));
		RelativeLayout.LayoutParams ulip_preview_tv_lp = (RelativeLayout.LayoutParams) ulip_preview_tv.getLayoutParams();
		ulip_preview_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(44);
		ulip_preview_tv.setLayoutParams(ulip_preview_tv_lp);
		ulip_preview_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview from the grid always opens in selected-only mode, and only when at least
				// one item is marked.
				int selectImagesNum = getSelectNum();
				if (selectImagesNum > 0) {
					showPreviewImages(false);
				}
			}
		});
		
		LinearLayout ulip_uploadRoot_ll = (LinearLayout) rootView.findViewById(R.id.ulip_uploadRoot_ll);
		RelativeLayout.LayoutParams ulip_uploadRoot_ll_lp = (RelativeLayout.LayoutParams) ulip_uploadRoot_ll.getLayoutParams();
		ulip_uploadRoot_ll_lp.rightMargin = (int) DisplayUtil.widthpx2px(44);
		ulip_uploadRoot_ll.setLayoutParams(ulip_uploadRoot_ll_lp);
		ulip_uploadRoot_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收集已选中的文件并开始上传
				uploadData.clear();
				// uploadData is rebuilt from the isSelected flags on every click; with nothing
				// marked nothing is sent and the page stays.
				for ( int i = 0; i < mImageDatas.size(); i++ ) {
					ImageData imageData = mImageDatas.get(i);
					if( imageData!=null && imageData.isSelected ) {
						uploadData.add(imageData);
					}
				}
				if (uploadData.size() > 0) {
					// The message is queued, so the upload loop runs after this click returns and
					// after back() has already run.
					uploadPhotoHandler.sendEmptyMessage(0);
					back();
				}
			}
		});
		
		ImageView ulip_upload_num_bg_iv = (ImageView) rootView.findViewById(R.id.ulip_upload_num_bg_iv);
		RelativeLayout.LayoutParams ulip_upload_num_bg_iv_lp = (RelativeLayout.LayoutParams) ulip_upload_num_bg_iv.getLayoutParams();
		ulip_upload_num_bg_iv_lp.width = (int) DisplayUtil.widthpx2px(30);
		ulip_upload_num_bg_iv_lp.height = (int) DisplayUtil.heightpx2px(30);
		ulip_upload_num_bg_iv.setLayoutParams(ulip_upload_num_bg_iv_lp);
		
		ulip_upload_num_tv = (TextView) rootView.findViewById(R.id.ulip_upload_num_tv);
		ulip_upload_num_tv.setTextSize(DisplayUtil.px2sp(24));
		ulip_upload_num_tv.setText(String.valueOf(getSelectNum()));
		
		TextView ulip_upload_tv = (TextView) rootView.findViewById(R.id.ulip_upload_tv);
		LinearLayout.LayoutParams ulip_upload_tv_lp = (LinearLayout.LayoutParams) ulip_upload_tv.getLayoutParams();
		ulip_upload_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(15);
		ulip_upload_tv.setLayoutParams(ulip_upload_tv_lp);
		ulip_upload_tv.setTextSize(DisplayUtil.px2sp(29));
		
		// Root of the preview overlay; its visibility is what back() checks to decide which screen
		// to close.
		ulipp_root_fl = (FrameLayout) rootView.findViewById(R.id.ulipp_root_fl);
		
		ulipp_photo_vp = (ViewPager) rootView.findViewById(R.id.ulipp_photo_vp);
		// The pager pages through showImageDatas, which showPreviewImages fills from mImageDatas.
		mUploadLocalImageViewPagerAdapter = new UploadLocalImageViewPagerAdapter(mContext, showImageDatas);
		ulipp_photo_vp.setAdapter(mUploadLocalImageViewPagerAdapter);
		
		LinearLayout ulipp_root_rl = (LinearLayout) rootView.findViewById(R.id.ulipp_root_rl);
		
		ImageButton ulipp_back_ib = (ImageButton) rootView.findViewById(R.id.ulipp_back_ib);
		ulipp_back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the overlay is visible, back() only hides the preview and returns to the
				// grid.
				back();
			}
		});
		
		ulipp_select_iv = (ImageView) rootView.findViewById(R.id.ulipp_select_iv);
		RelativeLayout.LayoutParams ulipp_select_iv_lp = (RelativeLayout.LayoutParams) ulipp_select_iv.getLayoutParams();
		ulipp_select_iv_lp.rightMargin = (int) DisplayUtil.widthpx2px(15);
		ulipp_select_iv.setLayoutParams(ulipp_select_iv_lp);
		
		ulipp_title_tv = (TextView) rootView.findViewById(R.id.ulipp_title_tv);
		ulipp_title_tv.setTextSize(DisplayUtil.px2sp(29));
		
		LinearLayout ulipp_uploadRoot_ll = (LinearLayout) rootView.findViewById(R.id.ulipp_uploadRoot_ll);
		RelativeLayout.LayoutParams ulipp_uploadRoot_ll_lp = (RelativeLayout.LayoutParams) ulipp_uploadRoot_ll.getLayoutParams();
		ulipp_uploadRoot_ll_lp.rightMargin = (int) DisplayUtil.widthpx2px(44);
		ulipp_uploadRoot_ll.setLayoutParams(ulipp_uploadRoot_ll_lp);
		ulipp_uploadRoot_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 收集已选中的文件并开始上传
				uploadData.clear();
				for ( int i = 0; i < mImageDatas.size(); i++ ) {
					ImageData imageData = mImageDatas.get(i);
					if( imageData!=null && imageData.isSelected ) {
						uploadData.add(imageData);
					}
				}
				if (uploadData.size() > 0) {
					uploadPhotoHandler.sendEmptyMessage(0);
					// The first back() closes the visible preview and the second, now that the
					// overlay is gone, leaves the page through the manager.
					back();
					back();
				}
				
			}
		});
		
		ImageView ulipp_upload_num_bg_iv = (ImageView) rootView.findViewById(R.id.ulipp_upload_num_bg_iv);
		RelativeLayout.LayoutParams ulipp_upload_num_bg_iv_lp = (RelativeLayout.LayoutParams) ulipp_upload_num_bg_iv.getLayoutParams();
		ulipp_upload_num_bg_iv_lp.width = (int) DisplayUtil.widthpx2px(30);
		ulipp_upload_num_bg_iv_lp.height = (int) DisplayUtil.heightpx2px(30);
		ulipp_upload_num_bg_iv.setLayoutParams(ulipp_upload_num_bg_iv_lp);
		
		ulipp_upload_num_tv = (TextView) rootView.findViewById(R.id.ulipp_upload_num_tv);
		ulipp_upload_num_tv.setTextSize(DisplayUtil.px2sp(24));
		ulipp_upload_num_tv.setText(String.valueOf(getSelectNum()));
		
		TextView ulipp_upload_tv = (TextView) rootView.findViewById(R.id.ulipp_upload_tv);
		LinearLayout.LayoutParams ulipp_upload_tv_lp = (LinearLayout.LayoutParams) ulipp_upload_tv.getLayoutParams();
		ulipp_upload_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(15);
		ulipp_upload_tv.setLayoutParams(ulipp_upload_tv_lp);
		ulipp_upload_tv.setTextSize(DisplayUtil.px2sp(29));
		
		ulipp_photo_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 切换到新的页面时调用
				Log.info(TAG + "onPageSelected position=" + position);
				// Maps the pager position back to the grid position through the index string.
				// Example: marked items at grid positions 2 and 5, page 1 gives index "5", so
				// mImageDatas_index is 5 and the title reads "2/2".
				showImageDatas_index = position;
				mImageDatas_index = Integer.parseInt(showImageDatas.get(showImageDatas_index).index);
				int showSum = showImageDatas.size();
				ulipp_title_tv.setText((showImageDatas_index + 1) + "/" + showSum);
				// 设置当前页的选择按钮状态
				if (null != mImageDatas && mImageDatas_index >= 0 && mImageDatas_index < mImageDatas.size()) {
					boolean isSelected = mImageDatas.get(mImageDatas_index).isSelected;
					if (isSelected) {
						ulipp_select_iv.setImageResource(R.drawable.uligi_select);
					} else {
						ulipp_select_iv.setImageResource(R.drawable.uligi_select_bg);
					}
				}
				if (null != mUploadLocalImageGridAdapter) {
					mUploadLocalImageGridAdapter.destory();
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// 此方法是在页面滑动的时候调用,在屏幕滚动过程中不断被调用
				// arg0 :当前页面，及你点击滑动的页面
				// arg1:当前页面偏移的百分比
				// arg2:当前页面偏移的像素位置
				Log.info(TAG + "onPageScrolled");
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 滑动状态改变时调用，arg0：0 空闲，1 正在拖动，2 正在自动滑向最终位置
				Log.info(TAG + "onPageScrollStateChanged  arg0=" + arg0);
			}
		});
		
		ulipp_select_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag on the grid item; showImageDatas holds the same object, so the
				// preview and the grid agree without copying. Unmarking does not remove the page
				// from the pager.
				if (null != mImageDatas && mImageDatas_index >= 0 && mImageDatas_index < mImageDatas.size()) {
					ImageData imageData = mImageDatas.get(mImageDatas_index);
					if (imageData.isSelected) {
						imageData.isSelected = false;
						// Only the preview count changes here; the grid count is refreshed by the
						// polling handler after hidePreviewImages sets isUpdateUI.
						ulipp_upload_num_tv.setText(String.valueOf(getSelectNum()));
					} else {
						imageData.isSelected = true;
						ulipp_upload_num_tv.setText(String.valueOf(getSelectNum()));
					}
					if (null != mUploadLocalImageGridAdapter) {
						mUploadLocalImageGridAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		initData();
		// Starts the 50 ms polling loop with no delay.
		refreshTimeHandler.sendEmptyMessageDelayed(0, 0);
	}
	
	private void initData() {
		mImageDatas.clear();
		for (int i = 0; i < mediaFiles.size(); i++) {
			LocalMediaDir.MediaFile mediaFile = mediaFiles.get(i);
			ImageData mImageData = new ImageData();
			// The position is kept as a decimal string and parsed back with Integer.parseInt when
			// a preview page is selected.
			mImageData.index = String.valueOf(i);
			mImageData.imgURL = mediaFile.dirPath;
			mImageData.type = mediaFile.type;
			mImageDatas.add(mImageData);
		}
		if (null != mUploadLocalImageGridAdapter) {
			mUploadLocalImageGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts marked items by a full pass over mImageDatas each call; an empty list gives 0.
	 */
	private int getSelectNum() {
		int selectNum = 0;
		if (null != mImageDatas) {
			for (int i = 0; i < mImageDatas.size(); i++) {
				if (mImageDatas.get(i).isSelected) {
					selectNum++;
				}
			}
		}
		return selectNum;
	}
	
	/**
	 * With showAll true, the pager shows every item starting at mImageDatas_index. With false, it
	 * shows only the selected items starting at the first of them. If none are selected,
	 * showImageDatas_index stays -1, which is why the caller checks the count first.
	 */
	private void showPreviewImages(boolean showAll) {
		if (null != mUploadLocalImageViewPagerAdapter) {
			mUploadLocalImageViewPagerAdapter.destroy();
		}
		// Both screens live in one layout: the overlay is shown and the grid hidden, never both at
		// once.
		ulipp_root_fl.setVisibility(View.VISIBLE);
		
		ulip_root_rl.setVisibility(View.GONE);
		
		showImageDatas.clear();
		showImageDatas_index = -1;
		
		if (showAll) {
			showImageDatas.addAll(mImageDatas);
			// In show-all mode the two lists line up position for position, so the grid position
			// can be used as the pager position.
			showImageDatas_index = mImageDatas_index;
		} else {
			for (int i = 0; i < mImageDatas.size(); i++) {
				ImageData showImageData = mImageDatas.get(i);
				if (showImageData.isSelected) {
					showImageDatas.add(showImageData);
					if (showImageDatas_index == -1) {
						showImageDatas_index = 0;
						// The first marked item's grid position becomes the current one, matching
						// pager position 0.
						mImageDatas_index = Integer.parseInt(showImageData.index);
					}
				}
			}
		}
		if (null != mUploadLocalImageViewPagerAdapter) {
			mUploadLocalImageViewPagerAdapter.notifyDataSetChanged();
		}
		// Called after notifyDataSetChanged so the pager already knows the new page count.
		ulipp_photo_vp.setCurrentItem(showImageDatas_index);
		// 设置当前页的选择按钮状态
		if (null != mImageDatas && mImageDatas_index >= 0 && mImageDatas_index < mImageDatas.size()) {
			boolean isSelected = mImageDatas.get(mImageDatas_index).isSelected;
			if (isSelected) {
				ulipp_select_iv.setImageResource(R.drawable.uligi_select);
			} else {
				ulipp_select_iv.setImageResource(R.drawable.uligi_select_bg);
			}
		}
		
		int sum = showImageDatas.size();
		// Example: three items marked, first one shown, gives "1/3".
		ulipp_title_tv.setText((showImageDatas_index + 1) + "/" + sum);
		ulipp_upload_num_tv.setText(String.valueOf(getSelectNum()));
	}
	
	/**
	 * Setting isUpdateUI makes the next poll, at most about 50 ms later, redraw the grid count and
	 * the preview text colour.
	 */
	private void hidePreviewImages() {
		ulipp_root_fl.setVisibility(View.GONE);
		ulip_root_rl.setVisibility(View.VISIBLE);
		
		isUpdateUI = true;
		
		showImageDatas.clear();
		showImageDatas_index = -1;
		
		if (null != mUploadLocalImageGridAdapter) {
			mUploadLocalImageGridAdapter.notifyDataSetChanged();
		}
		if (null != mUploadLocalImageViewPagerAdapter) {
			mUploadLocalImageViewPagerAdapter.destroy();
		}
	}
	
	/**
	 * Two levels: an open preview is closed first; only with the preview hidden, or never built,
	 * does the page itself go back.
	 */
	public void back() {
		if (null != ulipp_root_fl && ulipp_root_fl.getVisibility() == View.VISIBLE) {
			hidePreviewImages();
		} else {
			if (null != manager) {
				manager.back();
			}
		}
	}
	
	@Override
	public void onResume() {
		Log.info(TAG + "onResume");
		super.onResume();
	}
	
	@Override
	public void onStart() {
		Log.info(TAG + "onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		Log.info(TAG + "onPause");
		
		// A loading layout still showing when the page pauses is hidden here.
		if (null != InitLibClassPhoto.mainInterface && InitLibClassPhoto.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info(TAG + "onDestroy");
		super.onDestroy();
		// Stops the loop that would otherwise keep reposting every 50 ms after the lists are
		// cleared.
		refreshTimeHandler.cancel();
		mImageDatas.clear();
		showImageDatas.clear();
		mediaFiles.clear();
		if (null != mUploadLocalImageGridAdapter) {
			mUploadLocalImageGridAdapter.destory();
		}
		// Clears the fullscreen flag set in onCreateView.
		InitLibClassPhoto.mainInterface.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Built with the Callback constructor and no Looper, so messages run on the looper of the
	 * thread that creates the fragment. One message runs the whole loop: each file that still
	 * exists is wrapped by type and sent to an album path built from the organization name, group
	 * ID and today's date.
	 */
	private Handler uploadPhotoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadPhotoHandler");
			for ( int i = 0; i < uploadData.size(); i++ ) {
				ImageData localFile = uploadData.get(i);
				// The flag is read again when the message is handled, so an item unmarked between
				// the click and this point is skipped.
				if( localFile!=null && localFile.isSelected) {
					String localPath = localFile.imgURL;
					if(!TextUtils.isEmpty(localPath)) {
						File file = new File(localPath);
						if(file.exists()) {
							attachmentFile attachmentFile = null;
							if(localFile.type == LocalMediaDir.MODE_MEDIA_VIDEO) {
								attachmentFile = new attachmentFile(new File(localFile.imgURL),"vedio");
							} else if(localFile.type == LocalMediaDir.MODE_MEDIA_IMAGE) {
								attachmentFile = new attachmentFile(new File(localFile.imgURL),"image");
							} else {
								// Files of any other type are logged and skipped, because
								// attachmentFile stays null.
								Log.info("上传文件类型不是视频或图片");
							}
							if (null!=attachmentFile) {
								// The date is formatted as yyyy-MM-dd, so files uploaded on the
								// same day share one album path.
								String updateDate = TimeUtil.formatRingingDayTime(AquaPaas.currentTimeMillis(), "yyyy-MM-dd");
								// If any piece is missing the file is skipped with no log.
								if(iecsAqua!=null && organization!=null && !TextUtils.isEmpty(organization.company_name)
											&& appUserGroup!=null && !TextUtils.isEmpty(appUserGroup.objectID) && !TextUtils.isEmpty(updateDate)) {
									String albumPath = album.getAlbumPath(iecsAqua, organization.company_name, appUserGroup.objectID, updateDate);
									photo mPhoto = new photo(iecsAqua);
									boolean result = mPhoto.updatePhoto(albumPath, attachmentFile);
									// The result only goes to the log; nothing is retried or shown
									// to the user.
									if (!result) {
										Log.info("上传文件失败！"+localFile.imgURL);
									} else {
										Log.info("上传文件 localFile.imgURL="+localFile.imgURL);
									}
								}
							}
						} else {
							Log.info("上传文件在本地不存在！"+localFile.imgURL);
						}
					}
				}
			}
			// Returning false lets Handler.handleMessage run as well after this callback.
			return false;
		}
	});
	
	/**
	 * Polls every 50 ms and redraws only when isUpdateUI is set, clearing the flag first so each
	 * request redraws once.
	 */
	private MyRunLastHandler refreshTimeHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if( isUpdateUI ) {
				Log.info( TAG+ "refreshTimeHandler isUpdateUI==true");
				isUpdateUI = false;
				int selectNum = getSelectNum();
				ulip_upload_num_tv.setText(""+selectNum);
				if( selectNum<=0 ) {
					// Colour ulip_preview_text_2 marks the preview text when nothing is selected,
					// ulip_preview_text_1 when at least one item is.
					ulip_preview_tv.setTextColor(mContext.getResources().getColor(R.color.ulip_preview_text_2));
				} else {
					ulip_preview_tv.setTextColor(mContext.getResources().getColor(R.color.ulip_preview_text_1));
				}
				if(mUploadLocalImageGridAdapter!=null) {
					mUploadLocalImageGridAdapter.notifyDataSetChanged();
				}
			}
			// Reposts on every pass, whether or not anything was redrawn, so the loop runs until
			// onDestroy cancels it.
			refreshTimeHandler.sendEmptyMessageDelayed(0, 50);
		};
	};
}
