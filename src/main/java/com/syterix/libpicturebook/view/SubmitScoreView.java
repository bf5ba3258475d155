/*
 * Presents a star-rating panel that swallows touches over the views beneath it and turns a
 * submitted rating into a PNG file on storage. The constructor builds the star directory path,
 * sizes the children and starts hidden. Callers register a CallBackListener and call show to reset
 * the rating and reveal the panel; hide, or a tap on the top space, dismisses it. A rating of at
 * least one star hides the panel, writes the matching star image to <score>.png in that directory
 * if it is not there yet, and passes the file to the listener.
 */
package com.syterix.libpicturebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syterix.libpicturebook.R;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SubmitScoreView extends LinearLayout {
	private static Logger Log = Logger.getLogger(SubmitScoreView.class);

	private LinearLayout root_ll = null;
	private RatingBar ratingbar_rb = null;

	private CallBackListener callBackListener = null;
	/**
	 * Directory under the storage root, named by the app package and ending in a separator; it is
	 * built once in the constructor and used by both the submit click and destroy.
	 */
	private String rootPath = null;

	public SubmitScoreView(Context context) {
		this(context, null);
	}

	public SubmitScoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public SubmitScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rootPath = StoragePathHelper.getRootFilePath() + File.separator + context.getPackageName() + File.separator + "star" + File.separator;
		View root_v = LayoutInflater.from(context).inflate(R.layout.lpb_submit_score_dialog, this);
		root_ll = (LinearLayout) root_v.findViewById(R.id.lpb_ssdlg_root_ll);
		// consume all touches so they don't reach the views underneath
		root_ll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		root_v.findViewById(R.id.lpb_ssdlg_topSpace_v).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		ViewUtils.setViewLayoutParams((LinearLayout) root_v.findViewById(R.id.lpb_ssdlg_bodyRoot_ll), LayoutParams.MATCH_PARENT, 610);
		ViewUtils.setViewLayoutParams((ImageView) root_v.findViewById(R.id.lpb_ssdlg_logo_iv), 248, 248);
		TextView tip_tv = (TextView) root_v.findViewById(R.id.lpb_ssdlg_tip_tv);
		ViewUtils.setViewLayoutParams(tip_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, (int) DisplayUtil.heightpx2px(15), 0,
				(int) DisplayUtil.heightpx2px(35) });
		tip_tv.setTextSize(DisplayUtil.px2sp(28));
		ratingbar_rb = (RatingBar) root_v.findViewById(R.id.lpb_ssdlg_ratingbar_rb);
		ViewUtils.setViewLayoutParams(ratingbar_rb, LayoutParams.MATCH_PARENT, 70);
		TextView submitBt_tv = (TextView) root_v.findViewById(R.id.lpb_ssdlg_submitBt_tv);
		ViewUtils.setViewLayoutParams(submitBt_tv, 384, 90, new float[] { 0, (int) DisplayUtil.heightpx2px(35) });
		submitBt_tv.setTextSize(DisplayUtil.px2sp(42));
		submitBt_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getRating returns a float, so the cast drops fractions: 2.5 stars gives score 2,
				// and anything under one star gives 0, so the click does nothing and the panel
				// stays open.
				int score = (int) ratingbar_rb.getRating();
				if(score > 0) {
					hide();
					// The panel is hidden before the listener check, so with no listener a submit
					// only closes it and writes no file.
					if(callBackListener != null) {
						InputStream inputStream = null;
						// Only scores 1 to 5 map to a star drawable, and setNumStars(5) keeps the
						// rating in that range; any other value leaves the stream null and skips
						// the rest.
						switch(score) {
						case 1:
							inputStream = getContext().getResources().openRawResource(R.drawable.lpb_ssdlg_star_1);
							break;
						case 2:
							inputStream = getContext().getResources().openRawResource(R.drawable.lpb_ssdlg_star_2);
							break;
						case 3:
							inputStream = getContext().getResources().openRawResource(R.drawable.lpb_ssdlg_star_3);
							break;
						case 4:
							inputStream = getContext().getResources().openRawResource(R.drawable.lpb_ssdlg_star_4);
							break;
						case 5:
							inputStream = getContext().getResources().openRawResource(R.drawable.lpb_ssdlg_star_5);
							break;
						}
						if(inputStream != null) {
							// This stream constructor is deprecated, which is why the constructor
							// carries the deprecation suppression; it decodes the raw drawable
							// into a bitmap.
							BitmapDrawable bitmapDrawable = new BitmapDrawable(inputStream);
							final Bitmap bitmap = bitmapDrawable.getBitmap();
							if(bitmap != null) {
								// isSuccess is carried across the steps: directory ready, then
								// file created, then PNG compressed, and the listener is called
								// only if it is still true at the end.
								boolean isSuccess = false;
								File fileDir = new File(rootPath);
								if(!fileDir.exists()) {
									isSuccess = fileDir.mkdirs();
								}
								else {
									isSuccess = true;
								}
								if(isSuccess) {
									// the star image is written once and reused afterwards
									File scoreFile = new File(fileDir.getAbsoluteFile() + "/" + score + ".png");
									if(!scoreFile.exists()) {
										try {
											isSuccess = scoreFile.createNewFile();
											if(isSuccess) {
												BufferedOutputStream bufferedOutputStream = null;
												try {
													bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(scoreFile));
													// PNG is lossless, so the quality value 100 has no
													// effect; the return value tells whether encoding
													// and writing succeeded.
													isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
													bufferedOutputStream.flush();
												}
												catch(IOException e1) {
													ConfigureLog4J.printStackTrace(e1, Log);
												}
												finally {
													if(bufferedOutputStream != null) {
														try {
															bufferedOutputStream.close();
														}
														catch(IOException e) {
															ConfigureLog4J.printStackTrace(e, Log);
														}
													}
												}
											}
										}
										catch(IOException e) {
											ConfigureLog4J.printStackTrace(e, Log);
										}
									}
									// When the file already existed, isSuccess is still true from
									// the directory step, so the existing file is handed over
									// unchanged.
									if(isSuccess) {
										callBackListener.submitScore(scoreFile);
									}
								}
							}
						}
					}
				}
			}
		});
		ratingbar_rb.setNumStars(5);
		// The panel starts hidden and appears only after show is called.
		hide();
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	public void show() {
		Log.info("show");
		// Resetting to zero means a submit without a new tap scores 0 and is ignored.
		ratingbar_rb.setRating(0);
		root_ll.setVisibility(View.VISIBLE);
	}

	public void hide() {
		Log.info("hide");
		root_ll.setVisibility(View.GONE);
	}

	public boolean isShow() {
		if(root_ll.getVisibility() == View.VISIBLE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Hides the panel and removes the cached star files and their directory, so later submits
	 * write them again. The path depends only on the package, so every instance in the app shares
	 * it.
	 */
	public void destroy() {
		Log.info("destroy");
		hide();
		if(!TextUtils.isEmpty(rootPath)) {
			File rootFile = new File(rootPath);
			if(rootFile.exists()) {
				File[] files = rootFile.listFiles();
				for(int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				rootFile.delete();
			}
		}
	}

	/**
	 * Receives the PNG file for the chosen score; it is called from the submit click after the
	 * panel is hidden.
	 */
	public interface CallBackListener {
		void submitScore(File scoreFile);
	}
}
