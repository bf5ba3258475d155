/*
 * Wraps a video SurfaceView in a layout that can be shown fullscreen, as a small expanded window,
 * as a small collapsed button or hidden, with a size-toggle button and a camera-switch button on
 * top. changeWindowSize is the single place that applies a mode: it resizes the root layout, sizes
 * or hides the surface, picks the toggle icon and records the previous mode. The toggle button
 * flips only between the two small modes and then reports the new mode through
 * MySurfaceViewCallBack. setSkin should run before changeWindowSize, because the stored course
 * category decides which colour of toggle icon is chosen.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.confplayer.MySurface;
import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class MySurfaceView extends RelativeLayout {
	
	/**
	 * Window modes are compared by string equality; changeWindowSize lays out only these four
	 * values, and the toggle button acts only on the two small ones.
	 */
	public final static String CHANGE_WINDOW_SIZE_NONE = "change_window_size_none";
	public final static String CHANGE_WINDOW_SIZE_FULLSCREEN = "change_window_size_fullscreen";
	public final static String CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS = "change_window_size_small_expansion_status";
	public final static String CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS = "change_window_size_small_collapse_status";
	
	private static Logger Log = Logger.getLogger(MySurfaceView.class);
	private Context mContext = null;
	
	private RelativeLayout root_rl = null;
	
	private SurfaceView surfaceView_sv = null;
	
	private ImageView defaultBg_iv = null;
	private ImageView changeSize_iv = null;
	private ImageView switchCamera_iv = null;
	
	/**
	 * Non-null selects the green skin and null the orange one; changeWindowSize reads it again
	 * when it picks the toggle icon.
	 */
	private String[] courseCategory = null;
	
	/**
	 * Both stay null until the first non-empty changeWindowSize call; on each such call
	 * prevWindowSize takes the old current value, even when the new mode equals it.
	 */
	private String currentWindowSize = null;
	private String prevWindowSize = null;
	
	public MySurfaceView(Context context) {
		this(context, null);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		View view = LayoutInflater.from(context).inflate(R.layout.liw_vcp_surface_view, this);

		root_rl = (RelativeLayout) view.findViewById(R.id.liw_vcp_sv_root_rl);
		surfaceView_sv = (SurfaceView) view.findViewById(R.id.liw_vcp_sv_surfaceView_sv);
		surfaceView_sv.setTag(MySurface.VIEW_CONTAINER_TAG_SURFACE);
		defaultBg_iv = (ImageView) view.findViewById(R.id.liw_vcp_sv_defaultBg_iv);
		defaultBg_iv.setTag(MySurface.VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND);
		
		changeSize_iv = (ImageView) view.findViewById(R.id.liw_vcp_sv_changeSize_iv);
		// The mode is applied through changeWindowSize before the callback runs, so the callback
		// sees a layout that already matches the new mode. In fullscreen or none mode, or before
		// any mode is set, a tap changes nothing and the callback is not called. Example: in
		// expansion mode a tap switches to collapse, the root shrinks to the scaled 80 by 80
		// square, and then changeWidowSize receives the collapse constant.
		changeSize_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.info("changeSize_iv onClick currentWindowSize=" + currentWindowSize);
				if(!TextUtils.isEmpty(currentWindowSize)){
					if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS) == 0){
						currentWindowSize = CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS;
						changeWindowSize(currentWindowSize);
					}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS) == 0){
						currentWindowSize = CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS;
						changeWindowSize(currentWindowSize);
					}
					if((currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS) == 0 ||
							currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS) == 0) &&
							mySurfaceViewCallBack != null){
						mySurfaceViewCallBack.changeWidowSize(currentWindowSize);
					}
				}
			}
		});
		
		switchCamera_iv = (ImageView) view.findViewById(R.id.liw_vcp_sv_switchCamera_iv);
		// Flips the global ConfPlayer camera facing: front becomes back, and any other value, back
		// included, becomes front. The window mode is not touched.
		switchCamera_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.info("switchCamera_iv onClick currentWindowSize=" + currentWindowSize);
				//切换摄像头
				if(ConfPlayer.getCameraFacing() == CameraInfo.CAMERA_FACING_FRONT){
					ConfPlayer.setCameraFacing(CameraInfo.CAMERA_FACING_BACK);
				}else{
					ConfPlayer.setCameraFacing(CameraInfo.CAMERA_FACING_FRONT);
				}
			}
		});
		
		// Needs the views looked up above, because it reads and replaces their layout params.
		initUISize();		
	}
	
	private MySurfaceViewCallBack mySurfaceViewCallBack = null;
	public void setMySurfaceViewCallBack(MySurfaceViewCallBack mySurfaceViewCallBack) {
		this.mySurfaceViewCallBack = mySurfaceViewCallBack;
	}
	
	/**
	 * Resets the root to fill the parent at the top-right corner and sizes the two buttons from
	 * design pixels through DisplayUtil, for example the toggle at 80 by 80. It leaves the mode
	 * fields alone, so getCurrentWindowSize still reports the last mode even though the root now
	 * fills the parent.
	 */
	public void initUISize() {
		Log.info("initUISize");
		LayoutParams roorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		roorLayoutParams.topMargin = 0;
		roorLayoutParams.rightMargin = 0;
		root_rl.setLayoutParams(roorLayoutParams);
		
		LayoutParams changeSizeLayoutParams = (LayoutParams) changeSize_iv.getLayoutParams();
		changeSizeLayoutParams.width = (int) DisplayUtil.widthpx2px(80);
		changeSizeLayoutParams.height = (int) DisplayUtil.heightpx2px(80);
		changeSize_iv.setLayoutParams(changeSizeLayoutParams);
		
		LayoutParams switchCameraLayoutParams = (LayoutParams) switchCamera_iv.getLayoutParams();
		switchCameraLayoutParams.width = (int) DisplayUtil.widthpx2px(74);
		switchCameraLayoutParams.height = (int) DisplayUtil.heightpx2px(76);
		switchCameraLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(129);
		switchCamera_iv.setLayoutParams(switchCameraLayoutParams);
	}
	
	/**
	 * Only the camera button image changes here; the toggle icon keeps its colour until the next
	 * changeWindowSize call.
	 */
	public void setSkin(String[] _courseCategory) {
		Log.info("setSkin _courseCategory=" + _courseCategory);
		courseCategory = _courseCategory;
		if(_courseCategory != null){//交互课
			switchCamera_iv.setImageResource(R.drawable.liw_vcp_sv_switch_camera_btn_bg_gre);
		}else{//ppt
			switchCamera_iv.setImageResource(R.drawable.liw_vcp_sv_switch_camera_btn_bg_org);
		}
	}
	
	public void setZOrderMediaOverlay(boolean _zOrder){
		Log.info("setZOrderMediaOverlay _zOrder=" + _zOrder);
		surfaceView_sv.setZOrderMediaOverlay(_zOrder);
	}
	
	public void setCameraSwitchVisibility(boolean _isShow){
		Log.info("setCameraSwitchVisibility _isShow=" + _isShow);
		if(_isShow){
			switchCamera_iv.setVisibility(View.VISIBLE);
		}else{
			switchCamera_iv.setVisibility(View.GONE);
		}
	}
	
	public void setZoomImageVisibility(boolean _isShow){
		Log.info("setZoomImageVisibility _isShow=" + _isShow);
		if(_isShow){
			changeSize_iv.setVisibility(View.VISIBLE);
		}else{
			changeSize_iv.setVisibility(View.GONE);
		}
	}
	
	public interface MySurfaceViewCallBack{
		public void changeWidowSize(String _updateSize);
	}
	
	/**
	 * A null or empty size is ignored and leaves both mode fields as they were.
	 */
	public void changeWindowSize(String _size){
		Log.info("changeWindowSize _size=" + _size);
		if(!TextUtils.isEmpty(_size)){
			prevWindowSize = currentWindowSize;
			
			currentWindowSize = _size;
			LayoutParams roorLayoutParams = null;
			if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_FULLSCREEN) == 0){//全屏
				roorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				roorLayoutParams.topMargin = 0;
				roorLayoutParams.rightMargin = 0;
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS) == 0){//小屏 展开状态
				roorLayoutParams = new LayoutParams((int) DisplayUtil.widthpx2px(366), (int) DisplayUtil.heightpx2px(205));
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				roorLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
				roorLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(9);
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS) == 0){//小屏 收缩状态
				roorLayoutParams = new LayoutParams((int) DisplayUtil.widthpx2px(80), (int) DisplayUtil.heightpx2px(80));
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				roorLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
				roorLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(9);
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_NONE) == 0){
				// None mode keeps the root as a one-pixel square instead of removing it, and the
				// surface below is set GONE.
				roorLayoutParams = new LayoutParams(1, 1);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				roorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				roorLayoutParams.topMargin = 0;
				roorLayoutParams.rightMargin = 0;
			}
			root_rl.setLayoutParams(roorLayoutParams);
			
			if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_NONE) == 0){
				if(surfaceView_sv.getVisibility() == View.VISIBLE){
					surfaceView_sv.setVisibility(View.GONE);
				}
			}else{
				// Every mode other than none makes the surface visible again.
				if(surfaceView_sv.getVisibility() != View.VISIBLE)
				surfaceView_sv.setVisibility(View.VISIBLE);
			}
			
			LayoutParams surfaceLayoutParams = (LayoutParams) surfaceView_sv.getLayoutParams();
			// In collapse mode the surface stays visible but shrinks to 1 by 1, so only the toggle
			// shows inside the 80 by 80 root; expansion and fullscreen restore MATCH_PARENT.
			if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS) == 0){
				surfaceLayoutParams.width = 1;
				surfaceLayoutParams.height = 1;
			}else{
				surfaceLayoutParams.width = LayoutParams.MATCH_PARENT;
				surfaceLayoutParams.height = LayoutParams.MATCH_PARENT;
			}
			surfaceView_sv.setLayoutParams(surfaceLayoutParams);
			
			if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_FULLSCREEN) == 0){//全屏
				// Background 0 clears the toggle icon, as in none mode below.
				changeSize_iv.setBackgroundResource(0);
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_EXPANSION_STATUS) == 0){//小屏 展开状态
				// Only expansion mode sets the root border background.
				root_rl.setBackgroundResource(R.drawable.liw_vcp_sv_root_border_bg_org);
				//展开时 是收缩图标
				if(courseCategory != null){//互动课
					changeSize_iv.setBackgroundResource(R.drawable.liw_vcp_sv_change_sv_size_btn_bg_shou_gre);
				}else{//ppt课
					changeSize_iv.setBackgroundResource(R.drawable.liw_vcp_sv_change_sv_size_btn_bg_shou_org);
				}
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_SMALL_COLLAPSE_STATUS) == 0){//小屏 收缩状态
				//收缩时 是展开图标
				if(courseCategory != null){//互动课
					changeSize_iv.setBackgroundResource(R.drawable.liw_vcp_sv_change_sv_size_btn_bg_kai_gre);
				}else{//ppt课
					changeSize_iv.setBackgroundResource(R.drawable.liw_vcp_sv_change_sv_size_btn_bg_kai_org);
				}
			}else if(currentWindowSize.compareTo(CHANGE_WINDOW_SIZE_NONE) == 0){
				changeSize_iv.setBackgroundResource(0);
			}
		}
	}
	
	public String getPrevWindowSize(){
		return prevWindowSize;
	}
	
	public String getCurrentWindowSize(){
		return currentWindowSize;
	}
	
	/**
	 * Clears the callback first, so a click during teardown reports nothing, then removes every
	 * child view, which detaches the surface and both buttons.
	 */
	public void destroy() {
		Log.info("destroy");
		mySurfaceViewCallBack = null;
		this.removeAllViews();
		removeAllViewsInLayout();
	}

}
