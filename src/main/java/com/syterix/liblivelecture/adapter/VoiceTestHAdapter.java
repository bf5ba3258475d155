/*
 * Shows a swipeable list of voice-test items, one page per MyVoiceTest, each with a video or
 * picture, a text, a rating row and three buttons: play the teacher's voice, record, and play back
 * the user's recording. Each page's views and handlers are held in a MyItemView wrapper, kept in
 * myItemViewList and found by page position. Audio goes through the static AudioPlayer, whose
 * single callback and every button handler act on the page at currOpenIndex. The host should keep
 * setCurrOpenIndex in step with the visible page, and call destroy() when the pager goes away so
 * recording, audio and players stop.
 */
package com.syterix.liblivelecture.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.data.MyVoiceTest;
import com.syterix.liblivelecture.data.MyVoiceTest.PlayerStatus;
import com.syterix.liblivelecture.data.MyVoiceTest.VoiceBtnStatus;
import com.syterix.mycontrol.layout.BoLangView;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.playerview.PlayerView;
import com.syterix.playerview.PlayerView.PlayViewCallBack;
import com.syterix.playerview.PlayerView.VideoType;

import java.util.ArrayList;

/**
 * Pager adapter that creates a fresh page view for each position and tracks that page's state in a
 * MyItemView wrapper.
 */
public class VoiceTestHAdapter extends PagerAdapter {
	private static Logger Log = Logger.getLogger(VoiceTestHAdapter.class);
	private ArrayList<MyVoiceTest> data;
	private Context context;
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
	/**
	 * Index of the page that audio callbacks, player callbacks and button handlers act on; it
	 * starts at 0 and changes only through setCurrOpenIndex.
	 */
	private int currOpenIndex = 0;
	/**
	 * Minimum text height shared by all pages; 0 means not yet measured, and once a page has been
	 * laid out the value is reused for every later page.
	 */
	private int textMinHeight = 0;
	private CallBackListener callBackListener = null;

	/**
	 * Registers this adapter's callback with the static AudioPlayer, so audio events from any page
	 * arrive in iPlayCallBack.
	 */
	public VoiceTestHAdapter(Context context, ArrayList<MyVoiceTest> data) {
		this.context = context;
		this.data = data;
		AudioPlayer.setContext(this.context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	public void setCurrOpenIndex(int currOpenIndex) {
		this.currOpenIndex = currOpenIndex;
	}

	/**
	 * Audio flow: a click handler calls AudioPlayer.setDataSource, playPrepared then starts
	 * playback, and playFinish or playError put the current page's buttons back to idle.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer mediaPlayerInstance) {
			Log.debug("playPrepared");
			// Playback starts only once the source reports it is prepared, not at the moment
			// setDataSource is called.
			AudioPlayer.play();// 播放音频
		}

		@Override
		public void playFinish(MediaPlayer mediaPlayerInstance) {
			Log.debug("playFinish");
			AudioPlayer.stop();
			// Finish is applied to the page at currOpenIndex, because the callback itself does not
			// say which page started the audio.
			MyItemView myItemView = getMyItemView(currOpenIndex);
			if (myItemView != null) {
				if (myItemView.myVoiceTest != null) {
					if (myItemView.myVoiceTest.getTeacherVoiceBtnStatus() != VoiceBtnStatus.stop) {
						myItemView.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
					}
					if (myItemView.myVoiceTest.getMyVoiceBtnStatus() != VoiceBtnStatus.stop) {
						myItemView.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
					}
					myItemView.changeVoiceBtnAnimByStatus();
					myItemView.playVideo();
				}
			}
		}

		@Override
		public void playError(MediaPlayer mediaPlayerInstance, int Code, int Reason, String Description) {
			Log.debug("playError");
			// An error is handled the same way as a normal finish: audio is stopped and both
			// playback buttons on the current page return to stop.
			AudioPlayer.stop();
			MyItemView myItemView = getMyItemView(currOpenIndex);
			if (myItemView != null) {
				if (myItemView.myVoiceTest != null) {
					if (myItemView.myVoiceTest.getTeacherVoiceBtnStatus() != VoiceBtnStatus.stop) {
						myItemView.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
					}
					if (myItemView.myVoiceTest.getMyVoiceBtnStatus() != VoiceBtnStatus.stop) {
						myItemView.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
					}
					myItemView.changeVoiceBtnAnimByStatus();
					myItemView.playVideo();
				}
			}
		}
	};

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.info("instantiateItem position=" + position);
		// The view is inflated without attaching it to the container, then added by hand below, as
		// a PagerAdapter must do.
		View view = LayoutInflater.from(context).inflate(R.layout.lll_vtlp_hlist_item, container, false);
		// A wrapper already registered for this position is reused; otherwise a new one is built
		// from the freshly inflated view and added to the list.
		MyItemView myItemView = getMyItemView(position);
		if (myItemView == null) {
			myItemView = new MyItemView(view);
			myItemViewList.add(myItemView);
		}
		myItemView.setData(getItemData(position), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position);
		// With no container or page object there is nothing to remove, so the wrapper list is left
		// unchanged.
		if (container == null || object == null) {
			return;
		}
		MyItemView myItemView = null;
		// Only the first wrapper whose position matches is destroyed and removed; the loop stops
		// right after the removal, so the shifted index does no harm.
		for (int i = 0; i < myItemViewList.size(); i++) {
			myItemView = myItemViewList.get(i);
			if (myItemView != null && myItemView.position == position) {
				myItemView.destroy();
				myItemViewList.remove(i);
				break;
			}
		}
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager destroy and re-create every page on
		// notifyDataSetChanged instead of keeping old pages.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the inflated view returned by instantiateItem, so plain equality
		// identifies it.
		return view.equals(object);
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero pages.
		return (data != null && data.size() > 0) ? data.size() : 0;
	}

	/**
	 * Returns null for a null or empty list or an index outside 0..size-1, for example position 3
	 * with 3 items.
	 */
	private MyVoiceTest getItemData(int position) {
		return (data != null && data.size() > 0 && position >= 0 && position < data.size()) ? data.get(position)
				: null;
	}

	/**
	 * Linear search by page position; returns the first match, or null when that page has not been
	 * created or was already destroyed.
	 */
	public MyItemView getMyItemView(int position) {
		MyItemView myItemView = null;
		for (int i = 0; i < myItemViewList.size(); i++) {
			if (position == myItemViewList.get(i).position) {
				myItemView = myItemViewList.get(i);
				break;
			}
		}
		return myItemView;
	}

	/**
	 * Stops and releases every page, then empties the list; the page views stay in their
	 * container.
	 */
	public void destroy() {
		Log.info("destroy");
		MyItemView myItemView = null;
		for (int i = 0; i < myItemViewList.size(); i++) {
			myItemView = myItemViewList.get(i);
			if (myItemView != null) {
				myItemView.destroy();
			}
		}
		myItemViewList.clear();
	}

	/**
	 * Holds one page's views, its MyVoiceTest and the handlers that link its buttons, recorder and
	 * video player.
	 */
	public class MyItemView {
		MyVoiceTest myVoiceTest = null;
		ScrollView root_sv;
		FrameLayout topViewRoot_fl;
		FrameLayout ratingAndWaveLineRoot_fl;
		LinearLayout btnsRoot_ll;
		FrameLayout bottomRoot_fl;
		PlayerView player_pv;
		ImageView poster_iv;

		TextView text_tv;
		BoLangView waveLine_blv;
		LinearLayout ratingRoot_ll;
		TextView fluency_tv;
		TextView score_tv;
		TextView quality_tv;

		ImageView orgVoiceBtn_iv;
		ImageView recordVoiceBtn_iv;
		ImageView myVoiceBtn_iv;
		TextView ratingContrast_tv;// 评分对比
		TextView pageNumber_tv; // 页码 5/10

		AnimationDrawable teacherVoiceAnim = null;
		AnimationDrawable myVoiceAnim = null;
		/**
		 * Set by setData; -1 means no data has been bound yet.
		 */
		int position = -1;

		MyItemView(View view) {
			ViewUtils.autoFit(view);
			root_sv = (ScrollView) view.findViewById(R.id.lll_vthlpli_root_sv);
			topViewRoot_fl = (FrameLayout) view.findViewById(R.id.lll_vthlpli_topViewRoot_fl);
			// The top area is 750 design pixels wide and 16:9 in height; for example if
			// widthpx2px(750) returns 1080, the height is 1080 * 9 / 16 = 607 after integer
			// division.
			int topViewRoot_fl_width = (int) DisplayUtil.widthpx2px(750);
			int topViewRoot_fl_height = topViewRoot_fl_width * 9 / 16;
			// The cast expects the top frame's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams topViewRoot_flParams = (LinearLayout.LayoutParams) topViewRoot_fl.getLayoutParams();
			topViewRoot_flParams.width = topViewRoot_fl_width;
			topViewRoot_flParams.height = topViewRoot_fl_height;
			topViewRoot_fl.setLayoutParams(topViewRoot_flParams);
			ratingAndWaveLineRoot_fl = (FrameLayout) view.findViewById(R.id.lll_vthlpli_ratingAndWaveLineRoot_fl);
			btnsRoot_ll = (LinearLayout) view.findViewById(R.id.lll_vthlpli_btnsRoot_ll);
			bottomRoot_fl = (FrameLayout) view.findViewById(R.id.lll_vthlpli_bottomRoot_fl);
			player_pv = (PlayerView) view.findViewById(R.id.lll_vthlpli_player_pv);
			player_pv.setPlayViewCallBack(new PlayViewCallBack() {

				@Override
				public void videoVolumeBarsVisibility(boolean visible) {
					Log.info("MyItemView videoVolumeBarsVisibility");
				}

				@Override
				public void onPrepared(MyMediaPlayer mp) {
					Log.info("MyItemView onPrepared");
				}

				@Override
				public void onPlayResponse(MyMediaPlayer mp, boolean isOK, int CSeq) {
					Log.info("MyItemView onPlayResponse isOK=" + isOK + "; CSeq=" + CSeq);
					// After a successful play, on a movie page, any active teacher voice, playback
					// or recording is stopped so voice and video never run together; the condition
					// reads this page's own test, while the reset is applied to the page at
					// currOpenIndex.
					if (isOK) {
						MyItemView myItemView = getMyItemView(currOpenIndex);
						if (myItemView != null) {
							if (myItemView.myVoiceTest != null) {
								VoiceTestSubject subData = (VoiceTestSubject) myItemView.myVoiceTest.getData();
								if (subData != null && subData.type == VoiceTestSubject.TYPE_MOVIE
										&& (myVoiceTest.getTeacherVoiceBtnStatus() != VoiceBtnStatus.stop
												|| myVoiceTest.getMyVoiceBtnStatus() != VoiceBtnStatus.stop
												|| myVoiceTest.getRecordVoiceBtnStatus() != VoiceBtnStatus.stop)) {
									// The wave flag is raised before stopRecord so volume messages
									// that come in late are ignored.
									myItemView.stopWaveLineHandler = true;
									subData.stopRecord();
									AudioPlayer.stop();
									if (myItemView.myVoiceTest.getTeacherVoiceBtnStatus() != VoiceBtnStatus.stop) {
										myItemView.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
									}
									if (myItemView.myVoiceTest.getMyVoiceBtnStatus() != VoiceBtnStatus.stop) {
										myItemView.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
									}
									if (myItemView.myVoiceTest.getRecordVoiceBtnStatus() != VoiceBtnStatus.stop) {
										myItemView.myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
									}
									myItemView.changeVoiceBtnAnimByStatus();
								}
							}
						}
					}
				}

				@Override
				public void onPauseResponse(MyMediaPlayer mp, boolean isOK, int CSeq) {
					Log.info("onPauseResponse isOK=" + isOK + "; CSeq=" + CSeq);
					// Only a failed pause is reported to the user; a successful pause is just
					// logged.
					if (!isOK) {
						MyToast.show("Warning:" + CSeq + " 操作异常", Toast.LENGTH_LONG);
					}
				}

				@Override
				public boolean onInfo(MyMediaPlayer mp, int what, String extra) {
					Log.info("onInfo code=" + what + "; message=" + extra);
					// Returning false reports the info event as not consumed here.
					return false;
				}

				@Override
				public void onError(MyMediaPlayer mp, int what, String extra) {
					Log.info("onError code=" + what + "; message=" + extra);
					MyToast.show("5225:" + what + "\n网络繁忙，请稍后再试！", Toast.LENGTH_LONG);
				}

				@Override
				public void onCompletion(MyMediaPlayer mp) {
					Log.info("onCompletion");
					MyToast.show("已播放至尾！", Toast.LENGTH_LONG);
				}
			});
			poster_iv = (ImageView) view.findViewById(R.id.lll_vthlpli_poster_iv);
			text_tv = (TextView) view.findViewById(R.id.lll_vthlpli_text_tv);
			waveLine_blv = (BoLangView) view.findViewById(R.id.lll_vthlpli_waveLine_blv);
			ratingRoot_ll = (LinearLayout) view.findViewById(R.id.lll_vthlpli_ratingRoot_ll);
			fluency_tv = (TextView) view.findViewById(R.id.lll_vthlpli_fluency_tv);
			score_tv = (TextView) view.findViewById(R.id.lll_vthlpli_score_tv);
			quality_tv = (TextView) view.findViewById(R.id.lll_vthlpli_quality_tv);

			orgVoiceBtn_iv = (ImageView) view.findViewById(R.id.lll_vthlpli_orgVoiceBtn_iv);
			recordVoiceBtn_iv = (ImageView) view.findViewById(R.id.lll_vthlpli_recordVoiceBtn_iv);
			myVoiceBtn_iv = (ImageView) view.findViewById(R.id.lll_vthlpli_playRecordVoiceBtn_iv);

			ratingContrast_tv = (TextView) view.findViewById(R.id.lll_vthlpli_ratingContrast_tv);
			SpannableString ss = new SpannableString("评分对比");
			// The underline covers characters 0 to 4, that is all four characters of the label.
			ss.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ratingContrast_tv.setText(ss);
			pageNumber_tv = (TextView) view.findViewById(R.id.lll_vthlpli_pageNumber_tv);
			// Until a height has been measured, each new page registers a layout listener; after
			// that the saved height is used at once.
			if (textMinHeight <= 0) {
				root_sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int rootSvHeight = root_sv.getHeight();
						// Layouts that report a height of 0 are skipped, and the listener stays
						// registered until a real height arrives.
						if (rootSvHeight > 0) {
							// The listener is removed after the first useful layout so the sum
							// below runs once; removeGlobalOnLayoutListener is the older API name
							// for devices before Jelly Bean.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								root_sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								root_sv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							// The text gets whatever height the other four sections leave free;
							// for example 1800 - 607 - 200 - 300 - 100 = 593 pixels.
							textMinHeight = rootSvHeight - topViewRoot_fl.getHeight()
									- ratingAndWaveLineRoot_fl.getHeight() - btnsRoot_ll.getHeight()
									- bottomRoot_fl.getHeight();
							text_tv.setMinHeight(textMinHeight);
						}
					}
				});
			} else {
				text_tv.setMinHeight(textMinHeight);
			}
		}

		/**
		 * Binds one test item to this page: media, text, teacher link, button images, ratings and
		 * click listeners; it must run before any handler that reads myVoiceTest.
		 */
		void setData(MyVoiceTest myVoiceTest, int position) {
			this.myVoiceTest = myVoiceTest;
			this.position = position;
			if (this.myVoiceTest != null) {
				// Page numbers are shown 1-based, so position 4 in a list of 10 reads "5/10".
				pageNumber_tv.setText((this.position + 1) + "/" + data.size());
				Object subData = this.myVoiceTest.getData();
				// Only VoiceTestSubject data is handled; any other data leaves the page as it was
				// apart from the page number.
				if (subData != null && subData instanceof VoiceTestSubject) {
					VoiceTestSubject subject = (VoiceTestSubject) subData;
					// The player is stopped and the poster hidden first, so the branches below
					// start from a blank media area.
					player_pv.stop(true);
					poster_iv.setVisibility(View.GONE);
					// Picture items hide the player and show the poster only when the topic has a
					// non-empty URL.
					if (subject.type == VoiceTestSubject.TYPE_PICTURE) {
						player_pv.setVisibility(false);
						if (subject.topic != null) {
							String posterUrl = subject.topic.getURL();
							Log.info("MyItemView posterUrl=" + posterUrl);
							if (!TextUtils.isEmpty(posterUrl)) {
								poster_iv.setVisibility(View.VISIBLE);
								ImageCache.displayImage(posterUrl, poster_iv, 0);
							}
						}
					} else if (subject.type == VoiceTestSubject.TYPE_MOVIE) {
						if (subject.topic != null) {
							String playUrl = subject.topic.getURL();
							Log.info("MyItemView playUrl=" + playUrl);
							if (!TextUtils.isEmpty(playUrl)) {
								player_pv.setVisibility(true);
								// The video source is loaded only when the stored player status is
								// stop, which destroy() sets when a page is released.
								if (this.myVoiceTest.getPlayerStatus() == PlayerStatus.stop) {
									player_pv.setData(new String[1], "player_window_size_small", -1, -1L, -1L,
											VideoType.normal, false, 0);
									player_pv.setPlayerSource(playUrl, null);
								}
							}
						}
					}
					if (subject.def != null) {
						text_tv.setText(subject.def.text);
					} else {
						text_tv.setText(null);
					}
					// The rating-contrast link is shown only when the subject reports isTeacher().
					if (subject.isTeacher()) {
						ratingContrast_tv.setVisibility(View.VISIBLE);
					} else {
						ratingContrast_tv.setVisibility(View.GONE);
					}
					// Button images and ratings are refreshed from the stored statuses, so a
					// re-created page shows the state its item was left in.
					changeVoiceBtnAnimByStatus();
					setRating(this.position);
					// Listeners are set again on every bind, so each one reads the page state
					// current at click time.
					ratingContrast_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (callBackListener != null) {
								callBackListener.onRatingContrastClick();
							}
						}
					});
					// The teacher-voice button toggles: from stop it halts recording, other audio
					// and video and then loads the teacher audio; from play it stops the audio and
					// marks the video to resume.
					orgVoiceBtn_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.info("orgVoiceBtn_iv onClick");
							MyItemView myItemView = getMyItemView(currOpenIndex);
							if (myItemView != null) {
								if (myItemView.myVoiceTest != null) {
									VoiceTestSubject subData = (VoiceTestSubject) myItemView.myVoiceTest.getData();
									if (subData != null && subData.teachervoice != null) {
										String sUrl = subData.teachervoice.getURL();
										Log.info("orgVoiceBtn_iv onClick url=" + sUrl);
										if (!TextUtils.isEmpty(sUrl)) {
											VoiceBtnStatus teacherVoiceBtnStatus = myItemView.myVoiceTest
													.getTeacherVoiceBtnStatus();
											// The statuses are set before setDataSource, so when
											// playPrepared or playFinish arrives the animation
											// already matches.
											if (teacherVoiceBtnStatus == VoiceBtnStatus.stop) {
												myItemView.stopWaveLineHandler = true;
												subData.stopRecord();
												AudioPlayer.stop();
												myItemView.pauseVideo();
												MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.pause);
												MyItemView.this.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
												MyItemView.this.myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
												MyItemView.this.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.play);
												myItemView.changeVoiceBtnAnimByStatus();
												AudioPlayer.setDataSource(sUrl, false);
											} else if (teacherVoiceBtnStatus == VoiceBtnStatus.play) {
												AudioPlayer.stop();
												MyItemView.this.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
												MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.play);
												myItemView.changeVoiceBtnAnimByStatus();
												myItemView.playVideo();
											}
										}
									}
								}
							}
						}
					});
					// The playback button uses the same toggle for the user's own recording and
					// resets the teacher and record statuses.
					myVoiceBtn_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.info("myVoiceBtn_iv onClick");
							MyItemView myItemView = getMyItemView(currOpenIndex);
							if (myItemView != null) {
								if (myItemView.myVoiceTest != null) {
									VoiceTestSubject subData = (VoiceTestSubject) myItemView.myVoiceTest.getData();
									if (subData != null && subData.myvoice != null) {
										String sUrl = subData.myvoice.getURL();
										Log.info("myVoiceBtn_iv onClick url=" + sUrl);
										// With an empty recording URL the click does nothing,
										// whatever the button status.
										if (!TextUtils.isEmpty(sUrl)) {
											VoiceBtnStatus myVoiceBtnStatus = myItemView.myVoiceTest
													.getMyVoiceBtnStatus();
											if (myVoiceBtnStatus == VoiceBtnStatus.stop) {
												myItemView.stopWaveLineHandler = true;
												subData.stopRecord();
												AudioPlayer.stop();
												myItemView.pauseVideo();
												MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.pause);
												MyItemView.this.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.play);
												MyItemView.this.myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
												MyItemView.this.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
												myItemView.changeVoiceBtnAnimByStatus();
												AudioPlayer.setDataSource(sUrl, false);
											} else if (myVoiceBtnStatus == VoiceBtnStatus.play) {
												AudioPlayer.stop();
												MyItemView.this.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
												MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.play);
												myItemView.changeVoiceBtnAnimByStatus();
												myItemView.playVideo();
											}
										}
									}
								}
							}
						}
					});
					// The record button toggles: from stop it halts all playback, resets the
					// volume to 0 and starts recording; from play it stops recording and marks the
					// video to resume.
					recordVoiceBtn_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.info("recordVoiceBtn_iv onClick");
							MyItemView myItemView = getMyItemView(currOpenIndex);
							if (myItemView != null) {
								if (myItemView.myVoiceTest != null) {
									VoiceTestSubject subData = (VoiceTestSubject) myItemView.myVoiceTest.getData();
									if (subData != null) {
										VoiceBtnStatus recordVoiceBtnStatus = myItemView.myVoiceTest
												.getRecordVoiceBtnStatus();
										if (recordVoiceBtnStatus == VoiceBtnStatus.stop) {
											subData.stopRecord();
											AudioPlayer.stop();
											myItemView.pauseVideo();
											MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.pause);
											MyItemView.this.myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
											MyItemView.this.myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
											MyItemView.this.myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.play);
											MyItemView.this.myVoiceTest.setVol(0);
											myItemView.changeVoiceBtnAnimByStatus();
											// The wave flag is cleared just before recording
											// starts, so volume messages from the new recording
											// are drawn.
											myItemView.stopWaveLineHandler = false;
											// Upload results come back through
											// uploadMyVoiceHandler and live volume levels through
											// waveLineHandler.
											subData.startRecord(context, uploadMyVoiceHandler, waveLineHandler);
										} else if (recordVoiceBtnStatus == VoiceBtnStatus.play) {
											// The flag is raised before stopRecord so a volume
											// message still in the queue cannot restart the wave.
											myItemView.stopWaveLineHandler = true;
											subData.stopRecord();
											AudioPlayer.stop();
											MyItemView.this.myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
											MyItemView.this.myVoiceTest.setPlayerStatus(PlayerStatus.play);
											myItemView.changeVoiceBtnAnimByStatus();
											myItemView.playVideo();
										}
									}
								}
							}
						}
					});
				}
			}
		}

		/**
		 * Brings the three button images and the wave view in line with the stored statuses; each
		 * action calls it after changing a status.
		 */
		private void changeVoiceBtnAnimByStatus() {
			Log.info("changeVoiceBtnAnimByStatus");
			if (myVoiceTest != null) {
				if (myVoiceTest.getTeacherVoiceBtnStatus() == VoiceBtnStatus.play) {
					// A running animation is left alone, so repeated calls do not restart it.
					if (teacherVoiceAnim == null || !teacherVoiceAnim.isRunning()) {
						orgVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_org_voice_btn_bg_playing);
						// The playing background must be an animation drawable, since it is cast
						// and started right after it is set.
						teacherVoiceAnim = (AnimationDrawable) orgVoiceBtn_iv.getBackground();
						teacherVoiceAnim.start();
					}
				} else {
					if (teacherVoiceAnim != null && teacherVoiceAnim.isRunning()) {
						teacherVoiceAnim.stop();
						teacherVoiceAnim = null;
					}
					orgVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_org_voice_btn_bg_n);
				}
				if (myVoiceTest.getMyVoiceBtnStatus() == VoiceBtnStatus.play) {
					if (myVoiceAnim == null || !myVoiceAnim.isRunning()) {
						myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_playing);
						myVoiceAnim = (AnimationDrawable) myVoiceBtn_iv.getBackground();
						myVoiceAnim.start();
					}
				} else {
					if (myVoiceAnim != null && myVoiceAnim.isRunning()) {
						myVoiceAnim.stop();
						myVoiceAnim = null;
					}
					// The playback button looks active only when a recording exists, is ready and
					// no recording is running; otherwise it gets the disabled image.
					VoiceTestSubject subData = (VoiceTestSubject) myVoiceTest.getData();
					if (subData.myvoice != null && subData.myvoiceReady
							&& myVoiceTest.getRecordVoiceBtnStatus() != VoiceBtnStatus.play) {
						myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_n);
					} else {
						myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_d);
					}
				}
				// While recording, the rating row is hidden and the wave view is shown and driven
				// by the last stored volume.
				if (myVoiceTest.getRecordVoiceBtnStatus() == VoiceBtnStatus.play) {
					recordVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_record_voice_btn_bg_ing);
					if (waveLine_blv.getVisibility() != View.VISIBLE) {
						ratingRoot_ll.setVisibility(View.INVISIBLE);
						waveLine_blv.setVisibility(View.VISIBLE);
					}
					waveLine_blv.setVol(myVoiceTest.getVol());
					waveLine_blv.startAnimatior();
				} else {
					// When not recording, the wave is stopped and hidden; the rating row is shown
					// again only by setRatingByMyItemView.
					waveLine_blv.stopAnimatior();
					recordVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_record_voice_btn_bg_n);
					if (waveLine_blv.getVisibility() == View.VISIBLE) {
						waveLine_blv.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		/**
		 * Pauses only movie pages; for example state 3 calls pause(), state 2 calls playerPause(),
		 * and states 1 or 6 do nothing.
		 */
		private void pauseVideo() {
			Log.info("pauseVideo");
			if (myVoiceTest != null) {
				VoiceTestSubject subData = (VoiceTestSubject) myVoiceTest.getData();
				if (subData != null && subData.type == VoiceTestSubject.TYPE_MOVIE) {
					int state = player_pv.getState();
					Log.info("pauseVideo state=" + state);
					if (state != 6 && state > 1) {
						if (state > 2) {
							player_pv.pause();
						} else {
							player_pv.playerPause();
						}
					}
				}
			}
		}

		private void playVideo() {
		}

		/**
		 * Reopens the video at the saved position only when the library's activity is in front,
		 * then clears breakPoint so the resume happens once.
		 */
		public void onResume() {
			Log.info("onResume breakPoint=" + breakPoint);
			if (CommonLibLiveLecture.checkIsFrontActivity(InitLibLiveLecture.mActivity)) {
				if (player_pv != null && breakPoint >= 0) {
					player_pv.setSeekNpt(breakPoint);
					player_pv.playerOpen(true);
					breakPoint = -1;
				}
			}
		}

		/**
		 * Video position saved by onPause; -1 means nothing is waiting to resume.
		 */
		int breakPoint = -1;

		public void onPause() {
			Log.info("onPause");
			// The position is saved only when the player has gone past STATE_SET_DATA, so a player
			// that never opened leaves breakPoint at -1.
			if (player_pv != null && player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
				breakPoint = player_pv.getPosition();
				player_pv.stop(true);
			}
		}

		/**
		 * A position of 0 or more refreshes that page, found by its position in the list; a
		 * negative value refreshes every page in the list.
		 */
		public void setRating(int position) {
			Log.info("setRating flag=" + position);
			if (position >= 0) {
				MyItemView _myItemView = getMyItemView(position);
				setRatingByMyItemView(_myItemView);
			} else {
				MyItemView _myItemView = null;
				for (int i = 0; i < myItemViewList.size(); i++) {
					_myItemView = myItemViewList.get(i);
					setRatingByMyItemView(_myItemView);
				}
			}
		}

		private void setRatingByMyItemView(MyItemView _myItemView) {
			Log.info("setRatingByMyItemView _myItemView=" + _myItemView);
			if (_myItemView != null && _myItemView.myVoiceTest != null) {
				VoiceTestSubject subData = (VoiceTestSubject) _myItemView.myVoiceTest.getData();
				if (subData != null) {
					// The playback button image follows whether a finished recording exists.
					if (subData.myvoice != null && subData.myvoiceReady) {
						_myItemView.myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_n);
					} else {
						_myItemView.myVoiceBtn_iv.setBackgroundResource(R.drawable.mll_lcapli_play_record_voice_btn_bg_d);
					}
					int fluency = subData.getFluency();
					int score = subData.getTotalScore();
					int quality = subData.getVoiceQuality();
					// Scores are shown only when no recording is running and at least one of the
					// three is 0 or more; if all are negative the row keeps its old state.
					if (_myItemView.myVoiceTest.getRecordVoiceBtnStatus() == VoiceBtnStatus.stop
							&& (fluency >= 0 || score >= 0 || quality >= 0)) {
						_myItemView.ratingRoot_ll.setVisibility(View.VISIBLE);
						_myItemView.fluency_tv.setText(fluency + "");
						_myItemView.score_tv.setText(score + "");
						_myItemView.quality_tv.setText(quality + "");
					}
				}
			}
		}

		/**
		 * When true, waveLineHandler ignores incoming volume messages; it is set before each
		 * stopRecord and cleared only when recording starts.
		 */
		boolean stopWaveLineHandler = false;

		@SuppressLint("HandlerLeak")
		private Handler uploadMyVoiceHandler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("uploadMyVoiceHandler msg.what=" + msg.what);
				if (msg.what == 1) {
					if (msg.obj != null) {
						String infoStr = (String) msg.obj;
						if (!TextUtils.isEmpty(infoStr)) {
							MyToast.show(infoStr, Toast.LENGTH_LONG);
						}
					}
				}
				setRating(-1);
				return false;
			}
		});

		@SuppressLint("HandlerLeak")
		private Handler waveLineHandler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!stopWaveLineHandler) {
					MyItemView _myItemView = getMyItemView(currOpenIndex);
					if (_myItemView != null && _myItemView.myVoiceTest != null) {
						VoiceTestSubject subData = (VoiceTestSubject) _myItemView.myVoiceTest.getData();
						if (subData != null) {
							if (_myItemView.myVoiceTest.getRecordVoiceBtnStatus() == VoiceBtnStatus.play) {
								// The volume comes as a string: an empty or null value counts as
								// 0, and text that is not a number makes Float.parseFloat throw.
								String vol = (String) msg.obj;
								Log.info("waveLineHandler notifyItemRangeChanged Vol=" + vol);
								if (!TextUtils.isEmpty(vol)) {
									_myItemView.myVoiceTest.setVol(Float.parseFloat(vol));
								} else {
									_myItemView.myVoiceTest.setVol(0);
								}
								_myItemView.waveLine_blv.setVol(_myItemView.myVoiceTest.getVol());
								_myItemView.waveLine_blv.startAnimatior();
							}
						}
					}
				}
				return false;
			}
		});

		/**
		 * Stops recording, audio and video and sets every status to stop, keeping the player pause
		 * status so the video source stays loaded.
		 */
		public void stopAll() {
			Log.info("stopAll");
			if (myVoiceTest != null) {
				VoiceTestSubject subData = (VoiceTestSubject) myVoiceTest.getData();
				if (subData != null) {
					stopWaveLineHandler = true;
					waveLine_blv.stopAnimatior();
					subData.stopRecord();
					AudioPlayer.stop();
					pauseVideo();
					myVoiceTest.setPlayerStatus(PlayerStatus.pause);
					myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
					myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
					myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
					changeVoiceBtnAnimByStatus();
				}
			}
		}

		/**
		 * Like stopAll, but it destroys the player and sets the player status to stop, so the next
		 * setData for this item loads the video source again.
		 */
		private void destroy() {
			Log.info("MyItemView destroy");
			if (myVoiceTest != null) {
				VoiceTestSubject subData = (VoiceTestSubject) myVoiceTest.getData();
				if (subData != null) {
					stopWaveLineHandler = true;
					waveLine_blv.stopAnimatior();
					subData.stopRecord();
					AudioPlayer.stop();
					player_pv.destroy();
					myVoiceTest.setPlayerStatus(PlayerStatus.stop);
					myVoiceTest.setMyVoiceBtnStatus(VoiceBtnStatus.stop);
					myVoiceTest.setTeacherVoiceBtnStatus(VoiceBtnStatus.stop);
					myVoiceTest.setRecordVoiceBtnStatus(VoiceBtnStatus.stop);
					changeVoiceBtnAnimByStatus();
				}
			}
		}
	}

	/**
	 * Lets the host react when the rating-contrast link on a page is tapped.
	 */
	public interface CallBackListener {
		public void onRatingContrastClick();
	}

}
