/*
 * Shows one image full screen with pinch and drag, taken either from a path or from an attachment
 * described as JSON, both carried in the intent's "bundle" extra. onCreate inflates the layout,
 * finds the views and shows the progress bar, then getIntentDataAndShowView picks the source and
 * passes it to ImageCache.displayImage along with myImageLoaderHandler. When that handler gets
 * message 0, it hides the progress bar and turns on scaling and dragging one second later.
 */
package com.syterix.picorvideofullscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.syterix.aqua.object.attachmentFile;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScaleAndDragImageView;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

import org.json.JSONObject;

public class FullScreenPicActivity extends Activity{

	private static Logger Log = Logger.getLogger(FullScreenPicActivity.class);
	private ScaleAndDragImageView  fullScreenPicOrVideoView_picture_iv;
	private ProgressBar fullScreenPicOrVideoView_progressbar_pb;
	private String Image_path = null;
	private attachmentFile uploadFile = null;
	private View mView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 关闭activity的默认动画
		super.onCreate(savedInstanceState);
		// The layout is set twice; the inflated copy in mView is the one left on screen and the
		// one whose views are looked up.
		setContentView(R.layout.full_screen_pic_page);
		mView = LayoutInflater.from(FullScreenPicActivity.this).inflate(R.layout.full_screen_pic_page, null);
		setContentView(mView);
		initViewImageAndVideo(mView);
		getIntentDataAndShowView();
	}
    private void getIntentDataAndShowView() {
		try {
			Intent i = getIntent();
			if (i != null) {
				Bundle bd = i.getBundleExtra("bundle");
				if(bd!=null){
					if(bd.containsKey("Image_path")){
						Image_path = bd.getString("Image_path");
					}
					if(bd.containsKey("uploadFile")){
						// A blank string leaves uploadFile null, and bad JSON throws into the
						// catch below, which also leaves it null.
						String uploadFileStr = bd.getString("uploadFile");
						if(uploadFileStr!=null&&uploadFileStr.length()>0){
							JSONObject uploadFileJSON = new JSONObject(uploadFileStr);
							uploadFile = new attachmentFile(uploadFileJSON);
						}
					}
				}
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

		// Exactly one source must be present: with both or neither, nothing is loaded and the
		// progress bar set visible in initViewImageAndVideo stays on.
		if (Image_path != null && uploadFile==null) {
			showPicture(Image_path);
		}else if(Image_path==null && uploadFile!=null){
			showLocalPicture(uploadFile.file);
		}
	}
    View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.ib_pt_back){
				finish();
			}
		}};
	private void initViewImageAndVideo(View mViewVideoAndImage){
		ImageButton ib_pt_back = (ImageButton) mViewVideoAndImage.findViewById(R.id.ib_pt_back);
		ib_pt_back.setOnClickListener(onClickListener);
		fullScreenPicOrVideoView_picture_iv  = (ScaleAndDragImageView) mViewVideoAndImage.findViewById(R.id.fullScreenPicOrVideoView_picture_iv);
		fullScreenPicOrVideoView_progressbar_pb = (ProgressBar) mViewVideoAndImage.findViewById(R.id.fullScreenPic_progressbar_pb);
		fullScreenPicOrVideoView_progressbar_pb.setVisibility(View.VISIBLE);
	}
	public void showLocalPicture(File _file){
		Log.info("showLocalPicture _file = "+_file);
		// A null, missing or empty file (length 0) is skipped, so the progress bar keeps spinning.
		if(_file!=null && _file.length()>0){
			fullScreenPicOrVideoView_progressbar_pb.setVisibility(View.VISIBLE);
			ImageCache.displayImage(_file.getAbsolutePath(), fullScreenPicOrVideoView_picture_iv, 0, myImageLoaderHandler);
		}
	}
	public void showPicture(String path){
		Log.info("showPicture path = "+path);
		if(path!=null && path.length()>0){
			fullScreenPicOrVideoView_progressbar_pb.setVisibility(View.VISIBLE);
			ImageCache.displayImage(path, fullScreenPicOrVideoView_picture_iv, 0, myImageLoaderHandler);
		}
	}
	private Handler myImageLoaderHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	if(msg!=null){
	        		// Only message 0 is acted on; any other code leaves the bar shown and the
	        		// image locked against scaling.
	        		switch(msg.what){
	        		case 0:
	        			fullScreenPicOrVideoView_progressbar_pb.setVisibility(View.GONE);
	        			//图片加载完成后，延迟一秒再允许缩放和拖动
	        			fullScreenPicOrVideoView_picture_iv.postDelayed(new Runnable() {
							@Override
							public void run() {
								fullScreenPicOrVideoView_picture_iv.setCanScaleAndDrag(true);
							}
						}, 1000);
	        			break;
	        		default:
	        			break;
	        		}
	        	}
            }
	    };

	public void finish(){
	   super.finish();
	   // The transition is set after super.finish so the page closes with a fade instead of the
	   // default animation.
	   overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 关闭activity的默认动画
	}

}
