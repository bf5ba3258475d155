/*
 * Shows a list of PictureFile items as full-screen ViewPager pages, each with an image loaded
 * through ImageCache and a voice button that is visible only when the file has an audio file.
 * instantiateItem inflates a page and records its position, picture and two views in a MyItemView
 * entry. destroyItem drops the entry for that position and removes the page. The voice button's
 * listener drives the static AudioPlayer: when nothing is recorded as playing, a tap calls
 * playTopVoice, which stops current audio, stores the button in playingTopVoiceView and sets the
 * new source. Later taps pause or resume that audio, and startTopVoiceAnimation and
 * stopTopVoiceAnimation swap the stored button's drawable.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.R;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class FullScreenPlayImageViewPagerAdapter extends PagerAdapter {
	private Context context = null;
	private ArrayList<PictureFile> pictureFiles = null;
	/**
	 * Holds the entry last built by instantiateItem; listeners get their own entry as a captured
	 * parameter, so this field only serves the current call.
	 */
	private MyItemView myItemView = null;
	/**
	 * Entries for pages currently instantiated, looked up by position; getMyItemView returns the
	 * first match, so a position is reused rather than added twice.
	 */
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
	/**
	 * Voice button of the page whose audio was last started through playTopVoice, or null; while
	 * it is non-null, any tap pauses or resumes instead of starting a new source.
	 */
	public ImageView playingTopVoiceView = null;
	/**
	 * 内部logger工具，请将参数设置为本类类名
	 */
	private static Logger Log = Logger.getLogger(FullScreenPlayImageViewPagerAdapter.class);

	public FullScreenPlayImageViewPagerAdapter(Context context, ArrayList<PictureFile> pictureFiles) {
		this.context = context;
		this.pictureFiles = pictureFiles;
	}

	@Override
	public int getCount() {
		if (pictureFiles != null && pictureFiles.size() > 0) {
			return pictureFiles.size();
		} else {
			return 0;
		}
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter keeps no saved state, so pages are rebuilt from
		// pictureFiles after a restore.
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 返回值
		View view = null;
		// An entry already kept for this position is reused, otherwise a new one is made. It is
		// kept once in myItemViewList, and destroyItem trims that list.
		myItemView = getMyItemView(position);
		if (myItemView == null) {
			myItemView = new MyItemView();
		} else {
			// A reused entry is bound to the views of the newly inflated page.
			myItemView.iv_play_homework = null;
			myItemView.problemVoiceBtn_iv = null;
		}
		myItemView.position = position;
		// pictureFiles.get throws for a position outside the list, so the pager may only ask for
		// positions below getCount.
		myItemView.pictureFile = pictureFiles.get(position);

		view = LayoutInflater.from(context).inflate(R.layout.full_screen_play_image_adapter, container, false);
		if (myItemView.iv_play_homework == null) {
			myItemView.iv_play_homework = (ImageView) view.findViewById(R.id.iv_play_homework);
		}
		if (myItemView.problemVoiceBtn_iv == null) {
			myItemView.problemVoiceBtn_iv = (ImageView) view.findViewById(R.id.mpb_fspid_problemVoiceBtn_iv);
			ViewUtils.setViewLayoutParams(myItemView.problemVoiceBtn_iv, 83, 83, new float[] { 0, 0, 30, 27 });
			// The listener captures this entry, so a tap plays the audio of whatever picture the
			// entry holds at tap time.
			myItemView.problemVoiceBtn_iv.setOnClickListener(topVoiceOnClick(myItemView));
		}
		if (myItemView.pictureFile != null) {
			if (myItemView.pictureFile.getURL() != null) {
				ImageCache.displayImage(myItemView.pictureFile.getURL(), myItemView.iv_play_homework);
			}
			if (myItemView.pictureFile.audioFile != null) {
				myItemView.problemVoiceBtn_iv.setVisibility(View.VISIBLE);
			} else {
				myItemView.problemVoiceBtn_iv.setVisibility(View.GONE);
			}
		}
		if (!myItemViewList.contains(myItemView)) {
			myItemViewList.add(myItemView);
		}
		((ViewPager) container).addView(view);
		return view;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container != null && object != null) {
			if (myItemViewList != null && myItemViewList.size() > 0) {
				for (int i = 0; i < myItemViewList.size(); i++) {
					MyItemView view = myItemViewList.get(i);
					// Only the first entry with a matching position is removed, the same entry
					// getMyItemView would return.
					if (view != null && view.position == position) {
						myItemViewList.remove(i);
						break;
					}
				}
			}
			container.removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
		// so all bindings are rebuilt.
		return POSITION_NONE;
	}

	public MyItemView getMyItemView(int position) {
		if (myItemViewList != null && myItemViewList.size() > 0) {
			for (int i = 0; i < myItemViewList.size(); i++) {
				if (position == myItemViewList.get(i).position) {
					return myItemViewList.get(i);
				}
			}
		}
		return null;
	}

	public void startTopVoiceAnimation() {

		Log.info("startTopVoiceAnimation playingTopVoiceView=" + playingTopVoiceView);
		if (playingTopVoiceView != null) {
			// The cast below works only if pbvp_voice_play_bg is an animation drawable; setting it
			// first gives the view a fresh drawable to start.
			playingTopVoiceView.setImageResource(R.drawable.pbvp_voice_play_bg);
			// 正在播放的情况:开启动画
			((AnimationDrawable) playingTopVoiceView.getDrawable()).start();
		}
	}

	public void stopTopVoiceAnimation() {

		Log.info("stopTopVoiceAnimation playingTopVoiceView=" + playingTopVoiceView);
		if (playingTopVoiceView != null) {
			playingTopVoiceView.setImageResource(R.drawable.pbvp_voice_play_bg3);
		}
		// Clearing the reference makes the next tap on any voice button start its own audio
		// through playTopVoice.
		playingTopVoiceView = null;

	}

	private View.OnClickListener topVoiceOnClick(final MyItemView myItemView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("topVoiceOnClick myItemView=" + myItemView);
				// 正在播放的情况
				if (playingTopVoiceView != null) {
					// 播放中：暂停播放
					if (AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						if (AudioPlayer.pause()) {
							// 暂停播放:停止动画
							playingTopVoiceView.setImageResource(R.drawable.pbvp_voice_pause_bg);
						}
					}
					// 未播放或暂停中：开始播放
					else {
						if (AudioPlayer.play()) {
							startTopVoiceAnimation();
						}
					}
				} else {
					playTopVoice(myItemView, 0);
				}
			}
		};
	}

	public void playTopVoice(MyItemView myItemView, int seekTo) {
		Log.info("playTopVoice myItemView=" + myItemView);
		// Cleared first so it stays null when the entry has no audio or the audio URL is empty.
		playingTopVoiceView = null;

		if (myItemView == null || myItemView.pictureFile == null || myItemView.pictureFile.audioFile == null) {
			return;
		}
		String play_path = myItemView.pictureFile.audioFile.getURL();
		if (!TextUtils.isEmpty(play_path)) {
			// Current audio stops before the button is recorded and the new source set; seekTo is
			// passed on unchanged, and the animation is not started here.
			AudioPlayer.stop();

			playingTopVoiceView = myItemView.problemVoiceBtn_iv;

			AudioPlayer.setDataSource(play_path, false, seekTo);
		}
	}

	public class MyItemView {
		public int position = 0;
		public ImageView iv_play_homework = null;
		public ImageView problemVoiceBtn_iv = null;
		public PictureFile pictureFile = null;

		public MyItemView() {

		}
	}
}
