/*
 * Builds the pages of a ViewPager that steps through a list of PictureFile items, one page per
 * item, each with a top image, an optional audio button, a description joined from the item's
 * multipleTexts, and a ListView of comments with a NoteView footer. workType picks one of three
 * layouts (voice, video, photo) and the matching group of fields in MyItemView, which holds one
 * page's views and stays in myItemViewList, keyed by position, from instantiateItem until
 * destroyItem. Each page asks its PictureFile to refresh its comments and gets the result through
 * that holder's main-thread Handler, which redraws the footer and the list. Audio goes through the
 * static AudioPlayer, and playingTopVoiceView records which button shows the playing state.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.libpicturebook.view.NoteView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookViewPagerAdapter extends PagerAdapter {
	private static Logger Log = Logger.getLogger( PictureBookViewPagerAdapter.class );
	/**
	 * Found by the activity name from InitLibPictureBook and may be null; each use below checks it
	 * before asking for the current page.
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	/**
	 * Stored by reference, so getCount and instantiateItem see later changes made to the caller's
	 * list.
	 */
	private ArrayList<PictureFile> mData = null;
	/**
	 * 0, 1 and 2 select the voice, video and photo layouts; the same value is checked again in
	 * playTopVoice and in updateCommentListHandler to pick the matching views and list adapter.
	 */
	private int workType = 0;
	private Homework homework = null;
	private ArrayList<MyItemView> myItemViewList = new ArrayList<PictureBookViewPagerAdapter.MyItemView>();
	/**
	 * Holder of the page being built; formatMultipleTextsToString reads its pictureFile, so this
	 * must be assigned before that method is called.
	 */
	private MyItemView myItemView = null;
	UnionGlobalData unionGlobalData;
	/**
	 * Passed to each page's comment list adapter and to its NoteView footer.
	 */
	private String work_status = null;

	public PictureBookViewPagerAdapter(Context context, UnionGlobalData unionGlobalData, ArrayList<PictureFile> data, int _workType, String _work_status, Homework _homework) {
		super();
		Log.info("PictureBookViewPagerAdapter _workType=" + _workType);
		this.unionGlobalData = unionGlobalData;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		this.mContext = context;
		this.mData = data;
		this.workType = _workType;
		work_status = _work_status;
		homework = _homework;
	}
	
	/**
	 * Only stores the value. An open page gets it when instantiateItem runs for it again (the
	 * setWorkStatus call on an existing adapter) or when its comment handler next fires.
	 */
	public void setWorkStatus( String _work_status ){
		work_status = _work_status;
	}

	@Override
	public int getCount() {
		// Null and empty data both give 0 pages.
		int ret = 0;
		if (mData != null && mData.size() > 0) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.info("instantiateItem position=" + position + "; workType=" + workType );
		View curItem = null;
		// Reuses the holder already registered for this position if there is one; its non-null
		// view fields then skip their setup blocks below.
		if( ( myItemView = getMyItemView( position ) ) == null ){
			myItemView = new MyItemView();
		}
		myItemView.position = position;
		// position must lie in 0..getCount()-1, which ViewPager keeps as long as mData does not
		// shrink without a data change notice.
		myItemView.pictureFile = mData.get( position );

		// The three branches share one structure and differ only in view ids and in the comment
		// list's top padding (30 for voice, 20 for the others).
		if (workType == 0) {
			curItem = LayoutInflater.from(mContext).inflate(
					R.layout.picture_book_voice_viewpager_item, container, false);
			if (myItemView.libPicturBookVoiceTopImage_iv == null) {
				myItemView.libPicturBookVoiceTopImage_iv = (ImageView) curItem.findViewById(R.id.libPicturBookVoiceTopImage_iv);
				ViewGroup.LayoutParams layoutParams = myItemView.libPicturBookVoiceTopImage_iv.getLayoutParams();
				// Fixes the top image height at 360 px scaled by heightpx2px for the screen, so
				// the image keeps the same share of screen height.
				layoutParams.height = (int) DisplayUtil.heightpx2px(360);
				myItemView.libPicturBookVoiceTopImage_iv.setLayoutParams(layoutParams);
				myItemView.libPicturBookVoiceTopImage_iv.setOnClickListener(topImageOnClick(position));
			}
			if (myItemView.libPicturBookVoiceTopVoice_iv == null) {
				myItemView.libPicturBookVoiceTopVoice_iv = (ImageView) curItem.findViewById(R.id.libPicturBookVoiceTopVoice_iv);
				// Sizes the audio button to 83 by 83 with the given margin values, using the same
				// scaling helpers as the rest of the layout.
				ViewUtils.setViewLayoutParams(myItemView.libPicturBookVoiceTopVoice_iv, 83, 83, new float[] { 0, 0, 23, 19 });
				myItemView.libPicturBookVoiceTopVoice_iv.setOnClickListener(topVoiceOnClick(myItemView));
			}
			if (myItemView.libPicturBookVoiceDes_tv == null) {
				myItemView.libPicturBookVoiceDes_tv = (TextView) curItem.findViewById(R.id.libPicturBookVoiceDes_tv);
				// Text size 30 px is converted to sp; the scrolling movement method lets a long
				// description scroll inside its fixed area.
				myItemView.libPicturBookVoiceDes_tv.setTextSize(DisplayUtil.px2sp(30));
				myItemView.libPicturBookVoiceDes_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
			// Hidden first and shown only for non-empty text, so an empty description leaves no
			// blank gap.
			myItemView.libPicturBookVoiceDes_tv.setVisibility(View.GONE);
			if (myItemView.pictureFile != null) {
				ImageCache.displayImage(myItemView.pictureFile.getURL(), myItemView.libPicturBookVoiceTopImage_iv, 0);
				// 获取多个图片描述
				String content = formatMultipleTextsToString();
				myItemView.libPicturBookVoiceDes_tv.setText(content);
				if (content != null && content.length() > 0) {
					myItemView.libPicturBookVoiceDes_tv.setVisibility(View.VISIBLE);
				}

				// The audio button appears only when the picture has an audio file; playTopVoice
				// also requires that file.
				if (myItemView.pictureFile.audioFile != null) {
					Log.info("instantiateItem myItemView.pictureFile.audioFile != null position=" + position);
					myItemView.libPicturBookVoiceTopVoice_iv.setVisibility(View.VISIBLE);
				} else {
					myItemView.libPicturBookVoiceTopVoice_iv.setVisibility(View.GONE);
				}
			}
			if (myItemView.libPictureBookVoiceListRoot_ll == null) {
				myItemView.libPictureBookVoiceListRoot_ll = (LinearLayout) curItem.findViewById(R.id.libPictureBookVoiceListRoot_ll);
				// Top padding of 30 px, scaled by heightpx2px, between the top part and the
				// comment list.
				myItemView.libPictureBookVoiceListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(30), 0, 0);
			}
			// One adapter per holder, built over the picture's commentList; a reused holder keeps
			// its adapter and only gets the current work status.
			if( myItemView.pictureBookVoiceListAdapter == null ){
				myItemView.pictureBookVoiceListAdapter = new PictureBookVoiceListAdapter(mContext, myItemView.pictureFile.commentList, work_status );
			} else {
				myItemView.pictureBookVoiceListAdapter.setWorkStatus( work_status );
			}
			if (myItemView.libPictureBookVoiceList_prlv == null) {
				myItemView.libPictureBookVoiceList_prlv = (ListView) curItem.findViewById(R.id.libPictureBookVoiceList_prlv);
				myItemView.noteView = new NoteView( mContext );
				// The footer is added before setAdapter because older Android ListView versions
				// reject addFooterView once an adapter is set.
				myItemView.libPictureBookVoiceList_prlv.addFooterView( myItemView.noteView );
				myItemView.libPictureBookVoiceList_prlv.setAdapter( myItemView.pictureBookVoiceListAdapter );
			}

		} else if (workType == 1) {
			curItem = LayoutInflater.from(mContext).inflate(
					R.layout.picture_book_video_viewpager_item, container, false);
			if (myItemView.libPicturBookVideoTopImage_iv == null) {
				myItemView.libPicturBookVideoTopImage_iv = (ImageView) curItem.findViewById(R.id.libPicturBookVideoTopImage_iv);
				ViewGroup.LayoutParams layoutParams = myItemView.libPicturBookVideoTopImage_iv.getLayoutParams();
				layoutParams.height = (int) DisplayUtil.heightpx2px(360);
				myItemView.libPicturBookVideoTopImage_iv.setLayoutParams(layoutParams);
				myItemView.libPicturBookVideoTopImage_iv.setOnClickListener(topImageOnClick(position));
			}
			if (myItemView.libPicturBookVideoTopVoice_iv == null) {
				myItemView.libPicturBookVideoTopVoice_iv = (ImageView) curItem.findViewById(R.id.libPicturBookVideoTopVoice_iv);
				ViewUtils.setViewLayoutParams(myItemView.libPicturBookVideoTopVoice_iv, 83, 83, new float[] { 0, 0, 23, 19 });
				myItemView.libPicturBookVideoTopVoice_iv.setOnClickListener(topVoiceOnClick(myItemView));
			}
			if (myItemView.libPicturBookVideoDes_tv == null) {
				myItemView.libPicturBookVideoDes_tv = (TextView) curItem.findViewById(R.id.libPicturBookVideoDes_tv);
				myItemView.libPicturBookVideoDes_tv.setTextSize(DisplayUtil.px2sp(30));
				myItemView.libPicturBookVideoDes_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
			myItemView.libPicturBookVideoDes_tv.setVisibility(View.GONE);
			if (myItemView.pictureFile != null) {
				ImageCache.displayImage(myItemView.pictureFile.getURL(), myItemView.libPicturBookVideoTopImage_iv, 0);
				// 获取多个图片描述
				String content = formatMultipleTextsToString();
				myItemView.libPicturBookVideoDes_tv.setText(content);
				if (content != null && content.length() > 0) {
					myItemView.libPicturBookVideoDes_tv.setVisibility(View.VISIBLE);
				}

				if (myItemView.pictureFile.audioFile != null) {
					myItemView.libPicturBookVideoTopVoice_iv.setVisibility(View.VISIBLE);
				} else {
					myItemView.libPicturBookVideoTopVoice_iv.setVisibility(View.GONE);
				}
			}
			if (myItemView.libPictureBookVideoListRoot_ll == null) {
				myItemView.libPictureBookVideoListRoot_ll = (LinearLayout) curItem.findViewById(R.id.libPictureBookVideoListRoot_ll);
				// The video layout uses 20 px of scaled top padding instead of the voice layout's
				// 30.
				myItemView.libPictureBookVideoListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(20), 0, 0);
			}
			if( myItemView.pictureBookVideoListAdapter == null ){
				myItemView.pictureBookVideoListAdapter = new PictureBookVideoListAdapter(mContext, myItemView.pictureFile.commentList, work_status );
			} else {
				myItemView.pictureBookVideoListAdapter.setWorkStatus( work_status );
			}
			if (myItemView.libPictureBookVideoList_prlv == null) {
				myItemView.libPictureBookVideoList_prlv = (ListView) curItem.findViewById(R.id.libPictureBookVideoList_prlv);
				myItemView.noteView = new NoteView( mContext );
				myItemView.libPictureBookVideoList_prlv.addFooterView( myItemView.noteView );
				myItemView.libPictureBookVideoList_prlv.setAdapter( myItemView.pictureBookVideoListAdapter );
			}
		} else if (workType == 2) {
			curItem = LayoutInflater.from(mContext).inflate(
					R.layout.picture_book_photo_viewpager_item, container, false);
			if (myItemView.libPicturBookPhotoTopImage_iv == null) {
				myItemView.libPicturBookPhotoTopImage_iv = (ImageView) curItem.findViewById(R.id.libPicturBookPhotoTopImage_iv);
				ViewGroup.LayoutParams layoutParams = myItemView.libPicturBookPhotoTopImage_iv.getLayoutParams();
				layoutParams.height = (int) DisplayUtil.heightpx2px(360);
				myItemView.libPicturBookPhotoTopImage_iv.setLayoutParams(layoutParams);
				myItemView.libPicturBookPhotoTopImage_iv.setOnClickListener(topImageOnClick(position));
			}
			if (myItemView.libPicturBookPhotoTopVoice_iv == null) {
				myItemView.libPicturBookPhotoTopVoice_iv = (ImageView) curItem.findViewById(R.id.libPicturBookPhotoTopVoice_iv);
				ViewUtils.setViewLayoutParams(myItemView.libPicturBookPhotoTopVoice_iv, 83, 83, new float[] { 0, 0, 23, 19 });
				myItemView.libPicturBookPhotoTopVoice_iv.setOnClickListener(topVoiceOnClick(myItemView));
			}
			if (myItemView.libPicturBookPhotoDes_tv == null) {
				myItemView.libPicturBookPhotoDes_tv = (TextView) curItem.findViewById(R.id.libPicturBookPhotoDes_tv);
				myItemView.libPicturBookPhotoDes_tv.setTextSize(DisplayUtil.px2sp(30));
				myItemView.libPicturBookPhotoDes_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
			myItemView.libPicturBookPhotoDes_tv.setVisibility(View.GONE);
			if (myItemView.pictureFile != null) {
				ImageCache.displayImage(myItemView.pictureFile.getURL(), myItemView.libPicturBookPhotoTopImage_iv, 0);
				// 获取多个图片描述
				String content = formatMultipleTextsToString();
				myItemView.libPicturBookPhotoDes_tv.setText(content);
				if (content != null && content.length() > 0) {
					myItemView.libPicturBookPhotoDes_tv.setVisibility(View.VISIBLE);
				}

				if (myItemView.pictureFile.audioFile != null) {
					myItemView.libPicturBookPhotoTopVoice_iv.setVisibility(View.VISIBLE);
				} else {
					myItemView.libPicturBookPhotoTopVoice_iv.setVisibility(View.GONE);
				}
			}
			if (myItemView.libPictureBookPhotoListRoot_ll == null) {
				myItemView.libPictureBookPhotoListRoot_ll = (LinearLayout) curItem.findViewById(R.id.libPictureBookPhotoListRoot_ll);
				// The photo layout uses the same 20 px of scaled top padding as the video layout.
				myItemView.libPictureBookPhotoListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(20), 0, 0);
			}
			if( myItemView.pictureBookPhotoListAdapter == null ){
				myItemView.pictureBookPhotoListAdapter = new PictureBookPhotoListAdapter(mContext, myItemView.pictureFile.commentList, work_status );
			} else {
				myItemView.pictureBookPhotoListAdapter.setWorkStatus( work_status );
			}
			if (myItemView.libPictureBookPhotoList_prlv == null) {
				myItemView.libPictureBookPhotoList_prlv = (ListView) curItem.findViewById(R.id.libPictureBookPhotoList_prlv);
				myItemView.noteView = new NoteView( mContext );
				myItemView.libPictureBookPhotoList_prlv.addFooterView( myItemView.noteView );
				myItemView.libPictureBookPhotoList_prlv.setAdapter( myItemView.pictureBookPhotoListAdapter );
			}

		}
		
		// Starts the comment refresh; the result comes back through this holder's
		// updateCommentListHandler, which needs noteView and the list adapter set up above.
		if( myItemView.pictureFile != null ){
			myItemView.pictureFile.updateCommentList( myItemView.updateCommentListHandler );
		}
		// Registered so getMyItemView and destroyItem can find this page by position.
		myItemViewList.add(myItemView);

		((ViewPager) container).addView(curItem);

		// The inflated view itself is the page key, which is why isViewFromObject compares the
		// view with the object.
		return curItem;
	}

	/**
	 * 点击顶部图片，打开图片预览页
	 * @param position
	 */
	private View.OnClickListener topImageOnClick(final int position) {
		// Before opening the preview, saves the state of the current PictureBookPage if it is the
		// page in front, so that page can be restored later.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( manager != null ){
					SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
					if( singleActivityPage != null && singleActivityPage.getPageName() != null && singleActivityPage.getPageName().compareTo( PictureBookPage.class.getName() ) == 0 ){
						PictureBookPage pictureBookPage = (PictureBookPage) singleActivityPage.getFragment( PictureBookPage.class.getName(), "R.id.mainFrameLayout2" );
						if( pictureBookPage != null ){
							pictureBookPage.saveCurrentPageParam();
						}
					}
				}
				// Runs even when manager is null or another page is in front, and passes the
				// current audio position so the preview gets where playback is.
				CommonLibPictureBook.openPreviewPictureFilePage(unionGlobalData, homework, position, AudioPlayer.getCurrentPosition() );
			}
		};
	}

	private View.OnClickListener topVoiceOnClick(final MyItemView myItemView) {
		// One button click either toggles playback that is already set up or starts this page's
		// audio from the beginning.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("topVoiceOnClick myItemView=" + myItemView );
				// A non-null playingTopVoiceView means playTopVoice has already loaded audio; the
				// toggle then acts on that recorded view, whichever page's button was clicked.
				if (playingTopVoiceView != null) {
					// 3: playing
					if (AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						// The icon changes only when the player call reports success, so a failed
						// pause or resume leaves the icon as it was.
						if (AudioPlayer.pause()) {
							playingTopVoiceView
									.setImageResource(R.drawable.pbvp_voice_pause_bg);
						}
					} else {
						if (AudioPlayer.play()) {
							startTopVoiceAnimation();
						}
					}
				} else {
					// Nothing has been loaded, so audio starts at position 0.
					playTopVoice( myItemView, 0);
				}
			}
		};
	}
	
	/**
	 * Loads the picture's audio into AudioPlayer from playPosition and records the audio button of
	 * the current workType; the animation is started separately through startTopVoiceAnimation.
	 */
	public void playTopVoice( MyItemView myItemView, int playPosition ){
		Log.info("playTopVoice myItemView=" + myItemView );
		// Cleared first so that a page without playable audio leaves no view recorded, and the
		// next click calls playTopVoice again.
		playingTopVoiceView = null;
		if (myItemView != null && myItemView.pictureFile != null && myItemView.pictureFile.audioFile != null) {
			String audioPath = myItemView.pictureFile.audioFile.getURL();
			if (!TextUtils.isEmpty(audioPath)) {
				// Any current playback is stopped before the new source is set.
				AudioPlayer.stop();
				if (workType == 0) {
					playingTopVoiceView = myItemView.libPicturBookVoiceTopVoice_iv;
				} else if (workType == 1) {
					playingTopVoiceView = myItemView.libPicturBookVideoTopVoice_iv;
				} else if (workType == 2) {
					playingTopVoiceView = myItemView.libPicturBookPhotoTopVoice_iv;
				}
				AudioPlayer.setDataSource(audioPath, false, playPosition);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position );
		if( container != null && object != null ){
			if( myItemViewList != null && myItemViewList.size() > 0 ){
				for( int i = 0; i < myItemViewList.size(); i++ ){
					MyItemView myItemView = myItemViewList.get( i );
					// Removes only the first holder with this position, then detaches the view
					// that instantiateItem returned.
					if( myItemView != null && myItemView.position == position ){
						myItemViewList.remove( i );
						break;
					}
				}
			}
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Log.info("isViewFromObject");
		// Works because instantiateItem returns the page view itself as the key object.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		Log.info("getItemPosition");
		// POSITION_NONE makes ViewPager treat every page as changed on a data change, so all pages
		// are destroyed and built again through instantiateItem.
		return PagerAdapter.POSITION_NONE;
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info("restoreState");
	}

	@Override
	public Parcelable saveState() {
		Log.info("saveState");
		// No state is saved, and restoreState only logs, so pages are always rebuilt from mData.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		Log.info("startUpdate");
	}

	@Override
	public void finishUpdate(View container) {
		Log.info("finishUpdate");
	}
	
	/**
	 * Linear scan that returns the first holder with a matching position, or null when none is
	 * registered.
	 */
	public MyItemView getMyItemView( int position ){
		if( myItemViewList == null || myItemViewList.size() == 0 ){
			return null;
		}
		for( int i = 0; i < myItemViewList.size(); i++ ){
			if( position == myItemViewList.get( i ).position ){
				return myItemViewList.get( i );
			}
		}
		return null;
	}

	/**
	 * Shared by the click handlers, playTopVoice and the two animation methods; null means no
	 * audio has been set up by this adapter.
	 */
	public ImageView playingTopVoiceView = null;

	/**
	 * Relies on pbvp_voice_play_bg being an animation drawable, because the drawable is cast to
	 * AnimationDrawable and started.
	 */
	public void startTopVoiceAnimation() {
		Log.info("startTopVoiceAnimation playingTopVoiceView=" + playingTopVoiceView );
		if (playingTopVoiceView != null) {
			playingTopVoiceView.setImageResource(R.drawable.pbvp_voice_play_bg);
			AnimationDrawable ad = (AnimationDrawable) playingTopVoiceView
					.getDrawable();
			ad.start();
		}
	}

	/**
	 * Shows the stopped icon and clears the recorded view, so the next click on an audio button
	 * loads audio from the start.
	 */
	public void stopTopVoiceAnimation() {
		Log.info("stopTopVoiceAnimation playingTopVoiceView=" + playingTopVoiceView );
		if (playingTopVoiceView != null) {
			playingTopVoiceView
					.setImageResource(R.drawable.pbvp_voice_play_bg3);
		}
		playingTopVoiceView = null;
	}
	
	/**
	 * Holds one page's views and adapters; only the group for the adapter's workType is filled,
	 * the other two stay null.
	 */
	public class MyItemView{
		public ImageView libPicturBookVoiceTopImage_iv = null;
		public ImageView libPicturBookVoiceTopVoice_iv = null;
		public TextView libPicturBookVoiceDes_tv = null;
		public LinearLayout libPictureBookVoiceListRoot_ll = null;
		public ListView libPictureBookVoiceList_prlv = null;
		public PictureBookVoiceListAdapter pictureBookVoiceListAdapter = null;
		
		public ImageView libPicturBookVideoTopImage_iv = null;
		public ImageView libPicturBookVideoTopVoice_iv = null;
		public TextView libPicturBookVideoDes_tv = null;
		public LinearLayout libPictureBookVideoListRoot_ll = null;
		public ListView libPictureBookVideoList_prlv = null;
		public PictureBookVideoListAdapter pictureBookVideoListAdapter = null;
		
		public ImageView libPicturBookPhotoTopImage_iv = null;
		public ImageView libPicturBookPhotoTopVoice_iv = null;
		public TextView libPicturBookPhotoDes_tv = null;
		public LinearLayout libPictureBookPhotoListRoot_ll = null;
		public ListView libPictureBookPhotoList_prlv = null;
		public PictureBookPhotoListAdapter pictureBookPhotoListAdapter = null;
		
		/**
		 * Page index used as the lookup key in myItemViewList.
		 */
		public int position = 0;
		public PictureFile pictureFile = null;
		/**
		 * Set only when the comment ListView is first found; the handler below calls it without a
		 * null check.
		 */
		public NoteView noteView = null;
		
		/**
		 * Bound to the main looper, so the view updates below run on the UI thread wherever the
		 * refresh result is sent from.
		 */
		public Handler updateCommentListHandler = new Handler( Looper.getMainLooper(), new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				Log.info("updateCommentListHandler position=" + position );
				
				if( pictureFile != null ){
					// Passes the picture's student comment and the current work status to the
					// footer.
					noteView.setData( pictureFile.studentComment, work_status );
				}
				
				
				// Refreshes whichever comment list adapter belongs to the current workType; other
				// values refresh none.
				if (workType == 0) {
					pictureBookVoiceListAdapter.notifyDataSetChanged();
				} else if (workType == 1) {
					pictureBookVideoListAdapter.notifyDataSetChanged();
				} else if (workType == 2) {
					pictureBookPhotoListAdapter.notifyDataSetChanged();
				}
				
				// When PictureBookPage is the page in front, it is told to update its note style
				// after the comment data changes.
				if( manager != null ){
					SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
					if( singleActivityPage != null && singleActivityPage.getPageName() != null && singleActivityPage.getPageName().compareTo( PictureBookPage.class.getName() ) == 0 ){
						PictureBookPage pictureBookPage = (PictureBookPage) singleActivityPage.getFragment( PictureBookPage.class.getName(), "R.id.mainFrameLayout2" );
						if( pictureBookPage != null ){
							pictureBookPage.changeNoteStyle();
						}
					}
				}
				// Returning false means the message is not consumed here, so Handler also runs its
				// own handleMessage.
				return false;
			}
			
		});
	}

	/**
	 * One description entry: "i" is used as the sort key and "t" as the text.
	 */
	class MultipleText {
		String sortKey = null;
		String content = null;

		/**
		 * A missing or JSON-null key leaves its field null; a JSONException is logged and any
		 * field read before it is kept.
		 */
		MultipleText(JSONObject obj) {
			try {
				if (obj != null) {
					if (obj.has("i")
							&& !obj.isNull("i")) {
						sortKey = obj
								.getString("i");
					}
					if (obj.has("t")
							&& !obj.isNull("t")) {
						content = obj
								.getString("t");
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	// 获取多个文字描述
	private String formatMultipleTextsToString() {
		// Builds the page description from the current holder's pictureFile.multipleTexts; returns
		// "" when that array is null or empty.
		Log.info("formatMultipleTextsToString");
		String content = "";
		if (myItemView.pictureFile.multipleTexts != null
				&& myItemView.pictureFile.multipleTexts.length() > 0) {
			final ArrayList<MultipleText> mutipleTextList = new ArrayList<MultipleText>();
			for (int i = 0; i < myItemView.pictureFile.multipleTexts.length(); i++) {
				try {
					mutipleTextList.add(new MultipleText(myItemView.pictureFile.multipleTexts
							.getJSONObject(i)));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			
			// Sorts by sortKey as a string, with null keys treated as "" and so placed first;
			// string order means keys "1", "10", "2" stay in that order.
			Collections.sort(mutipleTextList, new Comparator<MultipleText>() {

				@Override
				public int compare(MultipleText mt1, MultipleText mt2) {
					String sortKey1 = "";
					String sortKey2 = "";
					if (mt1 != null && mt1.sortKey != null) {
						sortKey1 = mt1.sortKey;
					}
					if (mt2 != null && mt2.sortKey != null) {
						sortKey2 = mt2.sortKey;
					}
					return sortKey1.compareTo(sortKey2);
				}
			});
			
			// Joins the texts with a newline between them and none at the end; entries keyed
			// "2"/"b" and "1"/"a" give "a\nb".
			if (mutipleTextList.size() > 0) {
				for (int i = 0; i < mutipleTextList.size(); i++) {
					MultipleText mutipleText = mutipleTextList.get(i);
					if (i < mutipleTextList.size() - 1) {
						content += mutipleText.content + "\n";
					} else {
						content += mutipleText.content;
					}
				}
			}
		}
		
		return content;
	}
}
