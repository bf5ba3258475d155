/*
 * Binds a list of HomeworkAnswer recordings to list rows, each showing its number, a status line,
 * the recording time and delete and retry controls. getView picks one of four looks for a row:
 * recording, uploading, upload failed, or normal. It chooses from the item's status and
 * uploadStatus, the adapter's work_status, and whether the shared AudioPlayer is playing the row
 * at playIndex. Click listeners built for each row reach the current PictureBookPage through the
 * page manager, to play a voice, retry a failed upload with updateCommentHandler as the callback,
 * or open the page's bottom option view for deletion. One shared textView, text and shownLength
 * set drives the dot animation through settextHandler, so only the latest setText target animates.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 学生作业_音频list的适配器
 */
public class PictureBookVoiceListAdapter extends BaseAdapter{
	private static Logger Log = Logger.getLogger(PictureBookVoiceListAdapter.class);
	/**
	 * Found by the library's activity name in the constructor; getView's normal branch and every
	 * listener use it to find whether PictureBookPage is the current page.
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	/**
	 * Held by reference as passed in; a null or empty list makes the adapter report zero rows.
	 */
	private ArrayList<HomeworkAnswer> mData = null;

	/**
	 * Position of the row last started by playVoiceOnClick, or -1 before any play; a row shows as
	 * playing only while this matches and AudioPlayer reports STATUS_STARTED.
	 */
	private int playIndex = -1;
	/**
	 * "complete" greys the delete text in normal rows; deleting is allowed only when this is null,
	 * empty or "edit".
	 */
	private String work_status = null;
	
	/**
	 * 构造方法
	 */
	public PictureBookVoiceListAdapter(Context context,ArrayList<HomeworkAnswer> data,String work_status){
		this.mContext = context;
		this.mData = data;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		this.work_status = work_status;
	}
	
	/**
	 * Nothing is refreshed here, so rows already bound keep their delete colour until next bound,
	 * while the delete listener reads the new value at click time.
	 */
	public void setWorkStatus(String work_status){
		this.work_status = work_status;
	}
	@Override
	public int getCount() {
		if (mData!=null&&mData.size()>0){
			return mData.size();
		}
		return 0;
	}

	@Override
	public HomeworkAnswer getItem(int position) {
		// Out-of-range positions give null, and getView then returns the row without rebinding it.
		if (mData!=null&&mData.size()>0&&position>=0&&position<mData.size()){
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyItemView holder;
		// New rows find their views once, fix their text sizes through DisplayUtil and keep them
		// in a holder tag; recycled rows reuse that holder.
		if (convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_book_voice_list_item,null);
			holder = new MyItemView();
			
			holder.libPictureBookVoiceListNumber_tv = (TextView)convertView.findViewById(R.id.libPictureBookVoiceListNumber_tv);
			holder.libPictureBookVoiceListNumber_tv.setTextSize(DisplayUtil.px2sp(20));
			holder.libPictureBookVoiceListDeleteRoot_rl = (RelativeLayout)convertView.findViewById(R.id.libPictureBookVoiceListDeleteRoot_rl);
			holder.libPictureBookVoiceListDelete_tv = (TextView)convertView.findViewById(R.id.libPictureBookVoiceListDelete_tv);
			holder.libPictureBookVoiceListDelete_tv.setTextSize(DisplayUtil.px2sp(30));
			holder.libPictureBookVoiceListButton_ll =(LinearLayout)convertView.findViewById(R.id.libPictureBookVoiceListButton_ll);
			holder.libPictureBookVoiceListButtonTip_tv = (TextView)convertView.findViewById(R.id.libPictureBookVoiceListButtonTip_tv);
			holder.libPictureBookVoiceListButtonTip_tv.setTextSize(DisplayUtil.px2sp(30));
			holder.libPictureBookVoiceListButtonTip_ptv = (TextView)convertView.findViewById(R.id.libPictureBookVoiceListButtonTip_ptv);
			holder.libPictureBookVoiceListButtonTip_ptv.setTextSize(DisplayUtil.px2sp(30));
			holder.libPictureBookVoiceListButtonIcon_iv = (ImageView)convertView.findViewById(R.id.libPictureBookVoiceListButtonIcon_iv);
			holder.libPictureBookVoiceListButtonIcon_iv.setPadding(0, 0, (int)DisplayUtil.widthpx2px(2), 0);
			holder.libPictureBookVoiceListFailedButton_iv = (ImageView)convertView.findViewById(R.id.libPictureBookVoiceListFailedButton_iv);
			holder.libPictureBookVoiceListButtonTime_tv = (TextView)convertView.findViewById(R.id.libPictureBookVoiceListButtonTime_tv);
			holder.libPictureBookVoiceListButtonTime_tv.setTextSize(DisplayUtil.px2sp(20));
			holder.libPictureBookVoiceListProgressBarRoot_rl=(RelativeLayout)convertView.findViewById(R.id.libPictureBookVoiceListProgressBarRoot_rl);
			
			convertView.setTag(holder);
		}else{
			holder = (MyItemView)convertView.getTag();
		}
		Log.info("getView getCount="+getCount()+"; position="+position);
		final HomeworkAnswer _item = getItem(position);
		if (_item!=null){
			// Shown 1-based, so position 0 is labelled "1".
			holder.libPictureBookVoiceListNumber_tv.setText(""+(position+1));
			//赋予属性
			aquaAttachmentObject _attachmentObject = null;
			// The recording state is tested before uploadStatus, so a recording item always gets
			// this look whatever its upload state.
			if(_item.status!=null&&_item.status.length()>0&&_item.status.compareTo("status_recording")==0){
				Log.info("录音中");
				holder.libPictureBookVoiceListProgressBarRoot_rl.setVisibility(View.GONE);
				holder.libPictureBookVoiceListDelete_tv.setTextColor(0xffCECECE);
				holder.libPictureBookVoiceListButtonTip_tv.setText(mContext.getResources().getString(R.string.recordering));
				setText(holder.libPictureBookVoiceListButtonTip_ptv,"...");
				holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(R.drawable.pbp_voice_play_bg);
				// The cast relies on pbp_voice_play_bg being an animation drawable; starting it
				// animates the icon while recording.
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.libPictureBookVoiceListButtonIcon_iv.getDrawable();
				animationDrawable.start();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				holder.libPictureBookVoiceListButtonTime_tv.setText("录制于"+sdf.format(_item.ctime));
				holder.libPictureBookVoiceListFailedButton_iv.setVisibility(View.GONE);
			}else{
				if(_item.uploadStatus==aquaObject.UPLOAD_STATUS_UPLOADING){
					Log.info("上传中");
					holder.libPictureBookVoiceListProgressBarRoot_rl.setVisibility(View.VISIBLE);
					holder.libPictureBookVoiceListDelete_tv.setTextColor(0xffCECECE);
					holder.libPictureBookVoiceListButtonTip_tv.setText(mContext.getResources().getString(R.string.uploading));
					setText(holder.libPictureBookVoiceListButtonTip_ptv,null);
					holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(R.drawable.lib_picture_book_voice_play_botton_recordering_bg);
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					holder.libPictureBookVoiceListButtonTime_tv.setText("录制于"+sdf.format(_item.ctime));
					holder.libPictureBookVoiceListFailedButton_iv.setVisibility(View.GONE);
				}else if(_item.uploadStatus==aquaObject.UPLOAD_STATUS_FAILED){
					Log.info("上传失败");
					holder.libPictureBookVoiceListProgressBarRoot_rl.setVisibility(View.GONE);
					holder.libPictureBookVoiceListDelete_tv.setTextColor(0xffF49F11);
					holder.libPictureBookVoiceListButtonTip_tv.setText(mContext.getResources().getString(R.string.uploading_failed));
					setText(holder.libPictureBookVoiceListButtonTip_ptv,null);
					holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(R.drawable.lib_picture_book_voice_play_botton_recordering_bg);
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
					holder.libPictureBookVoiceListButtonTime_tv.setText("录制于"+sdf.format(_item.ctime));
					holder.libPictureBookVoiceListFailedButton_iv.setVisibility(View.VISIBLE);
				}else{
					Log.info("正常");
					holder.libPictureBookVoiceListProgressBarRoot_rl.setVisibility(View.GONE);
					// Grey delete text for a completed work, orange otherwise; any other status
					// value also shows orange, though the delete listener then ignores clicks.
					if(work_status!=null
							&&work_status.length()>0
							&&work_status.compareTo("complete")==0){
						holder.libPictureBookVoiceListDelete_tv.setTextColor(0xffCECECE);
					}else{
						holder.libPictureBookVoiceListDelete_tv.setTextColor(0xffF49F11);
					}
					// Only the first attachment is used, both for the label and for the play
					// listener; in the other three states it stays null, so a play click there
					// does nothing.
					if (_item.attachmentObjects!=null&&_item.attachmentObjects.size()>0){
						_attachmentObject = _item.attachmentObjects.get(0);
					}
					// AudioPlayer is shared with the page's top voice, so when the view pager
					// adapter holds a playingTopVoiceView, a started player belongs to that voice
					// and no row is drawn as playing.
					boolean isTopPlayingVoice = false;
					SingleActivityPage fragmentPageLink = manager.getCurrentPageLink();
					if (fragmentPageLink!=null&&fragmentPageLink.getPageName()!=null
							&&fragmentPageLink.getPageName().compareTo(PictureBookPage.class.getName())==0){
						PictureBookPage page = (PictureBookPage)fragmentPageLink.getFragment(PictureBookPage.class.getName(),"R.id.mainFrameLayout2");
						if (page!=null&&page.pictureBookViewPagerAdapter!=null&&page.pictureBookViewPagerAdapter.playingTopVoiceView!=null){
							isTopPlayingVoice = true;
						}
					}
					final TextView tv = holder.libPictureBookVoiceListButtonTip_ptv;
					// For example, with playIndex 2, position 2, player started and no top voice,
					// row 3 reads "正在播放" with an animated icon; any other row falls through to its
					// length label.
					if(playIndex>=0&&playIndex==position&&AudioPlayer.mMediaPlayer!=null&&AudioPlayer.mediaPlayerStatus==AudioPlayer.STATUS_STARTED&&!isTopPlayingVoice){
						holder.libPictureBookVoiceListButtonTip_tv.setText("正在播放");
						Handler handler = new Handler();
						Runnable r=new Runnable() {
						    public void run() {
						    	setText(tv,"...");
						    }
						};
						// After 200 ms the dots start on this row's tip view; since setText
						// repoints the shared target, this later call takes the animation from any
						// row bound in between.
						handler.postDelayed(r, 200);
						holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(R.drawable.pbp_voice_play_bg);
						AnimationDrawable animationDrawable = (AnimationDrawable) holder.libPictureBookVoiceListButtonIcon_iv.getDrawable();
						animationDrawable.start();
					}else if (_attachmentObject!=null&&!TextUtils.isEmpty(_attachmentObject.attachmentType)&&_attachmentObject.attachmentType.equals("voice")){
						// With attachmentPlayLength 12 the label reads 12"  语音  .
						holder.libPictureBookVoiceListButtonTip_tv.setText(_attachmentObject.attachmentPlayLength+"\"  语音  ");
						setText(holder.libPictureBookVoiceListButtonTip_ptv,null);
						holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(R.drawable.lib_picture_book_voice_play_botton_normal_bg);
					}else{
						holder.libPictureBookVoiceListButtonTip_tv.setText(null);
						setText(holder.libPictureBookVoiceListButtonTip_ptv,null);
						// Resource 0 clears the icon for rows without a voice attachment.
						holder.libPictureBookVoiceListButtonIcon_iv.setImageResource(0);
					}
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					holder.libPictureBookVoiceListButtonTime_tv.setText("录制于"+sdf.format(_item.ctime));
					holder.libPictureBookVoiceListFailedButton_iv.setVisibility(View.GONE);
				}
			}
			// Listeners are rebound on every bind because rows are recycled; each one captures
			// this row's position, attachment and item.
			holder.libPictureBookVoiceListButton_ll.setOnClickListener(playVoiceOnClick(position,_attachmentObject));
			holder.libPictureBookVoiceListFailedButton_iv.setOnClickListener(upLoadCommentOnClick(_item));
			holder.libPictureBookVoiceListDeleteRoot_rl.setOnClickListener(deleteCommentOnClick(_item));
		}
		return convertView;
	}
	/**
	 * Shared target, text and reveal length for the dot animation; each setText call overwrites
	 * them, so only one TextView animates at a time.
	 */
	TextView textView=null;
	String text = null;
	private int shownLength = 1;
	
	/**
	 * Each tick shows the next prefix of text on the shared textView and schedules the next tick.
	 */
	private MyRunLastHandler settextHandler=new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("settextHandler");
			// Text is revealed one character per tick as shownLength cycles 1,2,3,0, so "..." shows ".",
			// "..", "..." then "" every 600 ms. Any text shorter than three characters would make
			// substring run past its end.
			textView.setText(text.substring(0,shownLength));
			shownLength++;
			shownLength = shownLength % 4;
			// The loop ends once the view is no longer attached to a window.
			if (textView.getWindowToken()==null){
				return false;
			}
			// Ticks repeat every 600 ms until setText cancels them or the view leaves its window.
			settextHandler.sendEmptyMessageDelayed(0, 600);
			return false;
		}
	});
	/**
	 * Cancelling first stops ticks meant for the previous target, which keeps the last prefix it
	 * showed. Null or empty text clears the view at once; otherwise the first tick is sent right
	 * away. shownLength is not reset, so a new animation starts wherever the cycle stood, for
	 * example an empty prefix when it is 0.
	 */
	public void setText(TextView textView, String text){
		this.textView=textView;
		this.text=text;
		settextHandler.cancel();
		if(text==null||text.isEmpty()){
			
			textView.setText("");
		}else{
			
			settextHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Called back from the retry's create call: it refreshes the page's list, re-enables the page
	 * swiping the retry click turned off, and clears isRefreshListView.
	 */
	private Handler updateCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadCommentHandler");
			if (manager!=null){
				SingleActivityPage fragmentPageLink = manager.getCurrentPageLink();
				if (fragmentPageLink!=null&&fragmentPageLink.getPageName()!=null
						&&fragmentPageLink.getPageName().compareTo(PictureBookPage.class.getName())==0){
					PictureBookPage page = (PictureBookPage)fragmentPageLink.getFragment(PictureBookPage.class.getName(),"R.id.mainFrameLayout2");
					if (page!=null){
						page.updateCommentList();
						//页翻动
						page.pictureBook_vp.setIsCanSlidingPageTurning(true);
						page.isRefreshListView = false;
					}
				}
			}
			return false;
		}
	});
	/**
	 * Acts only if the item is still marked failed at click time and PictureBookPage is current.
	 * Paging is locked and isRefreshListView set before the upload starts; the list is refreshed
	 * right away and again when updateCommentHandler runs.
	 */
	private View.OnClickListener upLoadCommentOnClick(final HomeworkAnswer _comment){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (manager!=null&&_comment!=null&&_comment.uploadStatus==aquaObject.UPLOAD_STATUS_FAILED){
					SingleActivityPage fragmentPageLink = manager.getCurrentPageLink();
					if (fragmentPageLink!=null&&fragmentPageLink.getPageName()!=null
							&&fragmentPageLink.getPageName().compareTo(PictureBookPage.class.getName())==0){
						PictureBookPage page = (PictureBookPage)fragmentPageLink.getFragment(PictureBookPage.class.getName(),"R.id.mainFrameLayout2");
						if (page!=null){
							page.pictureBook_vp.setIsCanSlidingPageTurning(false);
							page.isRefreshListView = true;
							_comment.create(null, null, null, null, updateCommentHandler);
							page.updateCommentList();
						}
					}
				}
			}
		};
	}
	/**
	 * Deletion needs all of these at click time: the item not uploading or paused, work_status
	 * null, empty or "edit", and a first attachment with a play length above zero. The item is
	 * then handed to the page's bottom option view under "deleteComment".
	 */
	private View.OnClickListener deleteCommentOnClick(final HomeworkAnswer _comment){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (manager!=null&&_comment!=null&&_comment.uploadStatus!=aquaObject.UPLOAD_STATUS_UPLOADING&&_comment.uploadStatus!=aquaObject.UPLOAD_STATUS_PAUSE
						&&((work_status!=null&&work_status.length()>0&&work_status.compareTo("edit")==0)||work_status==null||(work_status!=null&&work_status.length()==0))
						&&_comment.attachmentObjects!=null&&_comment.attachmentObjects.size()>0){
					aquaAttachmentObject _attachmentObject = _comment.attachmentObjects.get(0);
					if (_attachmentObject!=null&&_attachmentObject.attachmentPlayLength>0){
						SingleActivityPage fragmentPageLink = manager.getCurrentPageLink();
						if (fragmentPageLink!=null&&fragmentPageLink.getPageName()!=null
								&&fragmentPageLink.getPageName().compareTo(PictureBookPage.class.getName())==0){
							//调用底部提示框的对话框
							PictureBookPage page = (PictureBookPage)fragmentPageLink.getFragment(PictureBookPage.class.getName(),"R.id.mainFrameLayout2");
							if (page!=null){
								page.showOptionBottomView("deleteComment",_comment);
							}
						}
					}
				}
			}
		};
	}
	/**
	 * A null attachment ignores the click. Otherwise the player and the page's top voice animation
	 * are stopped before choosing what to do.
	 */
	private View.OnClickListener playVoiceOnClick(final int _index,final aquaAttachmentObject  _attach){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach!=null){
					AudioPlayer.stop();
					SingleActivityPage fragmentPageLink = manager.getCurrentPageLink();
					if (fragmentPageLink!=null&&fragmentPageLink.getPageName()!=null
							&&fragmentPageLink.getPageName().compareTo(PictureBookPage.class.getName())==0){
						PictureBookPage page = (PictureBookPage)fragmentPageLink.getFragment(PictureBookPage.class.getName(),"R.id.mainFrameLayout2");
						if (page!=null&&page.pictureBookViewPagerAdapter!=null){
							page.pictureBookViewPagerAdapter.stopTopVoiceAnimation();
						}
					}
					// This test reads AudioPlayer's status after the stop call above. When it
					// still reports this row as started, the list is only redrawn; otherwise the
					// row becomes playIndex and its URL is loaded, with no redraw here, so the
					// playing look appears when rows are next bound.
					if(playIndex>=0&&playIndex==_index&&AudioPlayer.mMediaPlayer!=null&&AudioPlayer.mediaPlayerStatus==AudioPlayer.STATUS_STARTED){
						notifyDataSetChanged();
					}else{
						playIndex = _index;
						AudioPlayer.setDataSource(_attach.getURL(),false);
					}
				}
			}
		};
	}
	
	/**
	 * Per-row view holder kept in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class MyItemView{
		//序号
		public TextView libPictureBookVoiceListNumber_tv = null;
		//删除
		public RelativeLayout libPictureBookVoiceListDeleteRoot_rl = null;
		public TextView libPictureBookVoiceListDelete_tv = null;
		public LinearLayout libPictureBookVoiceListButton_ll = null;
		public TextView libPictureBookVoiceListButtonTip_tv = null;
		public TextView libPictureBookVoiceListButtonTip_ptv = null;
		public ImageView libPictureBookVoiceListButtonIcon_iv = null;
		public ImageView libPictureBookVoiceListFailedButton_iv = null;
		public TextView libPictureBookVoiceListButtonTime_tv = null;
		public RelativeLayout libPictureBookVoiceListProgressBarRoot_rl=null;
	}
}
