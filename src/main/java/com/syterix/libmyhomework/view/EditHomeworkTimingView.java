/*
 * A FrameLayout that shows one of two timing bars: an elapsed-time clock with a page label, or a
 * countdown with a progress bar. setData sets the mode first, then makes the matching bar visible
 * through show, fills the page label, restarts the elapsed clock from zero and, in progress mode,
 * starts the countdown. Each timer is a Runnable that re-posts itself on its own Handler every
 * second, and a stop flag plus removeCallbacks halts it. When the countdown reaches zero it stops
 * and calls the listener's countdownEnds; destory stops both timers and clears the state.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**编辑作业计时类*/
public class EditHomeworkTimingView extends FrameLayout{
	private static Logger Log =Logger.getLogger(EditHomeworkTimingView.class);
	
	/**
	 * show and isShow read and set the visibility of this container to decide whether anything is
	 * displayed.
	 */
	private FrameLayout root_fl = null;
	
	private RelativeLayout ehwTimeAndPageNumber_rl = null;
	private TextView ehwTime_tv = null;
	private TextView pageNumber_tv = null;
	
	private RelativeLayout jzTimeAndProgressbar_rl = null;
	private TextView jzTime_tv = null;
	private ProgressBar jzProgressBar_pb = null;
	
	/**模式*/
	private Mode mode = Mode.none;
	/**时间长度（秒）*/
	private long timeLength = 0;
	/**倒计时长度（秒）*/
	private long daoJiShiTimeLength = 0;
	/**当前页码*/
	private int pageNumber = 0;
	/**总页数*/
	private int totalPage = 0;
	/**计时器*/
	private long intervalTime = 1000;//1秒钟
	/**
	 * Checked at the start of each tick, so a tick that is already queued does nothing once pause
	 * has run.
	 */
	private boolean isStopTimeRunnable = false;
	private Handler timeHandler = new Handler();
	/**
	 * Shows the value before adding one, so the first tick after renewTiming shows "00:00" and
	 * leaves timeLength at 1. The label is written only in timeAndPageNumber mode, but the count
	 * keeps growing in any non-null mode, and getTimeLength returns it.
	 */
	private Runnable timeRunnable = new Runnable(){
		public void run(){
			if(!isStopTimeRunnable){
				if(mode != null){
					if(timeLength >= 0){
						if(mode == Mode.timeAndPageNumber){
							String time_tvText = formatSecondsToStr(timeLength);
							ehwTime_tv.setText(time_tvText);
						}
						timeLength++;
						timeHandler.postDelayed(timeRunnable, intervalTime);
					}else{
						pause();
					}
				}
			}
		}
	};
	
	/**倒计时计时器*/
	private boolean isStopDaoJiShiTimeRunnable = false;
	private Handler daoJiShiTimeHandler = new Handler();
	/**
	 * Shows the remaining seconds and sets the progress to the same number, so the bar falls from
	 * its max toward zero. With a length of 3, it shows 00:03, 00:02, 00:01 and then 00:00 about
	 * three seconds after the start. At zero it stops and notifies the listener once.
	 */
	private Runnable daoJiShiTimeRunnable = new Runnable(){
		public void run(){
			if(!isStopDaoJiShiTimeRunnable){
				if(mode != null){
					if(mode == Mode.timeAndProgressbar){
						if(daoJiShiTimeLength >= 0){
							String time_tvText = formatSecondsToStr(daoJiShiTimeLength);
							jzTime_tv.setText(time_tvText);
							// Uses the same int cast that setDaoJiShiTimeLength applies to the
							// bar's max, so the first tick fills the bar completely.
							jzProgressBar_pb.setProgress((int)daoJiShiTimeLength);
							if(daoJiShiTimeLength > 0){
								daoJiShiTimeLength--;
								daoJiShiTimeHandler.postDelayed(daoJiShiTimeRunnable, intervalTime);
							}else{
								daoJiShiPause();
								if(callBackListener != null){
									callBackListener.countdownEnds();
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Chooses which bar show makes visible and which labels the timers write.
	 */
	public enum Mode{
		/**没有显示*/
		none,
		/**计时，页数方式，普通方式*/
		timeAndPageNumber,
		/**计时，进度条方式，限时方式*/
		timeAndProgressbar
	};
	
	public EditHomeworkTimingView(Context context){
		this(context, null);
	}
	
	public EditHomeworkTimingView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * The layout is inflated with this view as its parent, so the returned view is this view and
	 * its children can be found through it. The child sizes and paddings below are passed through
	 * the DisplayUtil and ViewUtils helpers instead of being used as plain pixels.
	 */
	public EditHomeworkTimingView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.modm_mhw_timing_view, this);
		root_fl = (FrameLayout)view.findViewById(R.id.limhw_ehtv_root_fl);
		
		ehwTimeAndPageNumber_rl = (RelativeLayout)view.findViewById(R.id.limhw_ehtv_ehwTimeAndPageNumber_rl);
		ViewUtils.setViewLayoutParams(ehwTimeAndPageNumber_rl, LayoutParams.MATCH_PARENT, 72, new float[]{0,0,0,11});
		ehwTimeAndPageNumber_rl.setPadding((int)DisplayUtil.widthpx2px(28), 0, (int)DisplayUtil.widthpx2px(28), 0);
		LinearLayout ehwTime_ll = (LinearLayout)view.findViewById(R.id.limhw_ehtv_ehwTime_ll);
		ehwTime_ll.setPadding((int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(11), (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(11));
		ImageView ehwTimeIcon_iv = (ImageView)view.findViewById(R.id.limhw_ehtv_ehwTimeIcon_iv);
		ViewUtils.setViewLayoutParams(ehwTimeIcon_iv, 28, 28, new float[]{0,0,10});
		ehwTime_tv = (TextView)view.findViewById(R.id.limhw_ehtv_ehwTime_tv);
		ehwTime_tv.setTextSize(DisplayUtil.px2sp(30));
		pageNumber_tv = (TextView)view.findViewById(R.id.limhw_ehtv_pageNumber_tv);
		pageNumber_tv.setTextSize(DisplayUtil.px2sp(30));
		
		jzTimeAndProgressbar_rl = (RelativeLayout)view.findViewById(R.id.limhw_ehtv_jzTimeAndProgressbar_rl);
		ViewUtils.setViewLayoutParams(jzTimeAndProgressbar_rl, LayoutParams.MATCH_PARENT, 72, new float[]{0,0,0,11});
		jzTimeAndProgressbar_rl.setPadding((int)DisplayUtil.widthpx2px(10), 0, (int)DisplayUtil.widthpx2px(10), 0);
		LinearLayout jzTimeAndProgressbar_ll = (LinearLayout)view.findViewById(R.id.limhw_ehtv_jzTimeAndProgressbar_ll);
		ViewUtils.setViewLayoutParams(jzTimeAndProgressbar_ll, LayoutParams.MATCH_PARENT, 60);
		jzTimeAndProgressbar_ll.setPadding((int)DisplayUtil.widthpx2px(15), 0, (int)DisplayUtil.widthpx2px(15), 0);
		ImageView jzTimeIcon_iv = (ImageView)view.findViewById(R.id.limhw_ehtv_jzTimeIcon_iv);
		ViewUtils.setViewLayoutParams(jzTimeIcon_iv, 28, 28, new float[]{0,0,10});
		jzTime_tv = (TextView)view.findViewById(R.id.limhw_ehtv_jzTime_tv);
		jzTime_tv.setTextSize(DisplayUtil.px2sp(30));
		ImageView jzTimeLine_iv = (ImageView)view.findViewById(R.id.limhw_ehtv_jzTimeLine_iv);
		ViewUtils.setViewLayoutParams(jzTimeLine_iv, 2, 43, new float[]{15,0,15});
		FrameLayout jzProgressBarRoot_fl = (FrameLayout)view.findViewById(R.id.limhw_ehtv_jzProgressBarRoot_fl);
		ViewUtils.setViewLayoutParams(jzProgressBarRoot_fl, LayoutParams.MATCH_PARENT, 37);
		jzProgressBarRoot_fl.setPadding((int)DisplayUtil.widthpx2px(11), 0, (int)DisplayUtil.widthpx2px(11), 0);
		jzProgressBar_pb = (ProgressBar)view.findViewById(R.id.limhw_ehtv_jzProgressBar_pb);
		ViewUtils.setViewLayoutParams(jzProgressBar_pb, LayoutParams.MATCH_PARENT, 18);
	}
	
	/**
	 * mode must be set first because show, setPageNumber and both timers read it. The elapsed
	 * clock restarts for any non-null mode, even none. show changes nothing while the root is
	 * already visible, so a new mode on a visible view keeps the old bar until hide is called.
	 */
	public void setData(Mode _mode, long _daoJiShiTimeLength, int _pageNumber, int _totalPage){
		Log.info("setData _mode=" + _mode + "; _daoJiShiTimeLength=" + _daoJiShiTimeLength + "; _pageNumber=" + _pageNumber + "; _totalPage=" + _totalPage);
		
		mode = _mode;
		show();
		setPageNumber(_pageNumber, _totalPage);
		if(mode != null){
			renewTiming();
			if(mode == Mode.timeAndProgressbar){
				/**开始倒计时*/
				setDaoJiShiTimeLength(_daoJiShiTimeLength);
			}
		}
	}
	
	/**设置页码和总页码*/
	private void setPageNumber(int _pageNumber, int _totalPage){
		Log.info("setPageNumber _pageNumber=" + _pageNumber + "; _totalPage=" + _totalPage);
		
		// Outside timeAndPageNumber mode the stored page values and the label stay as they were.
		// With 3 and 10 the label reads "3/10".
		if((mode != null)&&(mode == Mode.timeAndPageNumber)){
			pageNumber = _pageNumber;
			totalPage = _totalPage;
			pageNumber_tv.setText(pageNumber+"/"+totalPage);
		}
	}
	
	/**获取计时的时间长度，单位秒*/
	public long getTimeLength(){
		return timeLength;
	}
	
	/**重置计时*/
	public void renewTiming(){
		Log.info("renewTiming");
		// Resetting before play makes the next tick show 00:00.
		timeLength = 0;
		play();
	}
	
	/**
	 * 设置倒计时长，单位秒
	 * @param _timeLength 时间长度（秒）
	 */
	private void setDaoJiShiTimeLength(long _timeLength){
		Log.info("setDaoJiShiTimeLength _timeLength=" + _timeLength);
		daoJiShiTimeLength = _timeLength;
		// With zero or a negative length the countdown is not started, the bar's max is left as it
		// was, and countdownEnds is never called.
		if(daoJiShiTimeLength > 0){
			jzProgressBar_pb.setMax((int)daoJiShiTimeLength);
			daoJiShiPlay(); //开始倒计时
		}
	}
	
	/**
	 * 获取倒计时长，单位秒
	 */
	public long getDaoJiShiTimeLength(){
		return daoJiShiTimeLength;
	}
	
	/**
	 * 开始
	 */
	private void play(){
		Log.info("play isStopTimeRunnable=" + isStopTimeRunnable);
		isStopTimeRunnable = false;
		if(timeHandler != null){
			if(timeRunnable != null){
				// Removing a pending tick first stops repeated calls from starting two chains that
				// would each add one per second.
				timeHandler.removeCallbacks(timeRunnable);
				// A delay of 0 queues the first tick on the handler's thread; the tick does not
				// run inside this call.
				timeHandler.postDelayed(timeRunnable, 0);
			}
		}
	}
	
	/**
	 * 暂停
	 */
	private void pause(){
		Log.info("pause isStopTimeRunnable=" + isStopTimeRunnable);
		// The flag covers a tick that is already running, and removeCallbacks drops the next one
		// that is queued.
		isStopTimeRunnable = true;
		if(timeHandler != null){
			if(timeRunnable != null){
				timeHandler.removeCallbacks(timeRunnable);
			}
		}
	}
	
	/**
	 * 是否暂停
	 * @return true：暂停；false：播放
	 */
	private boolean isPause(){
		return isStopTimeRunnable;
	}
	
	/**
	 * 倒计时开始
	 */
	private void daoJiShiPlay(){
		Log.info("daoJiShiPlay isStopDaoJiShiTimeRunnable=" + isStopDaoJiShiTimeRunnable);
		isStopDaoJiShiTimeRunnable = false;
		if(daoJiShiTimeHandler != null){
			if(daoJiShiTimeRunnable != null){
				// For the same reason as in play, a restart replaces the pending countdown tick
				// instead of adding a second one.
				daoJiShiTimeHandler.removeCallbacks(daoJiShiTimeRunnable);
				daoJiShiTimeHandler.postDelayed(daoJiShiTimeRunnable, 0);
			}
		}
	}
	
	/**
	 * 倒计时暂停
	 */
	private void daoJiShiPause(){
		Log.info("daoJiShiPause isStopDaoJiShiTimeRunnable=" + isStopDaoJiShiTimeRunnable);
		// Called from inside the countdown tick at zero, so no further tick is posted after the
		// final 00:00.
		isStopDaoJiShiTimeRunnable = true;
		if(daoJiShiTimeHandler != null){
			if(daoJiShiTimeRunnable != null){
				daoJiShiTimeHandler.removeCallbacks(daoJiShiTimeRunnable);
			}
		}
	}
	
	/**
	 * 是否暂停
	 * @return true：暂停；false：播放
	 */
	private boolean isDaoJiShiPause(){
		return isStopDaoJiShiTimeRunnable;
	}
	
	/**
	 * 将秒数格式化为时间字符串
	 * @param _time 秒数
	 * @return 时间字符串
	 */
	private String formatSecondsToStr(long _time){
		// Example: 3725 gives hour 1, minute 2, second 5, which prints "01:02:05". 125 has no hour
		// and prints "02:05". Hours above 99 print all their digits.
		int hour = (int)(_time/3600);
		int minute = (int)((_time-hour*3600)/60);
		int second = (int)(_time-hour*3600-minute*60);
		if(hour > 0){
			return (hour > 9 ? hour : "0"+hour)+":"+(minute > 9 ? minute : "0"+minute)+":"+(second > 9 ? second : "0"+second);
		}else{
			return (minute > 9 ? minute : "0"+minute)+":"+(second > 9 ? second : "0"+second);
		}
	}
	
	private void show(){
		Log.info("show");
		
		// Only acts while the root is hidden; mode none hides the root, and a null mode leaves it
		// as it is.
		if(!isShow()){
			if(mode != null){
				if(mode == Mode.timeAndPageNumber){
					root_fl.setVisibility(View.VISIBLE);
					ehwTimeAndPageNumber_rl.setVisibility(View.VISIBLE);
					jzTimeAndProgressbar_rl.setVisibility(View.GONE);
				}else if(mode == Mode.timeAndProgressbar){
					root_fl.setVisibility(View.VISIBLE);
					ehwTimeAndPageNumber_rl.setVisibility(View.GONE);
					jzTimeAndProgressbar_rl.setVisibility(View.VISIBLE);
				}else if(mode == Mode.none){
					root_fl.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private boolean isShow(){
		return root_fl.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Only the display is hidden; both timers keep counting.
	 */
	public void hide(){
		Log.info("hide");
		root_fl.setVisibility(View.GONE);
	}
	
	CallBackListener callBackListener = null;
	/**
	 * The listener is called only when a started countdown reaches zero, and destory clears it.
	 */
	public void setCallBackListener(CallBackListener _callBackListener){
		callBackListener = _callBackListener;
	}
	
	/**
	 * Clearing mode makes later ticks and show do nothing until setData sets a new mode. Nulling
	 * the listener stops countdownEnds from firing after this.
	 */
	public void destory(){
		Log.info("destory");
		pause(); //暂停计时
		daoJiShiPause(); //暂停倒计时
		
		callBackListener = null;
		mode = null;
		timeLength = 0;
		daoJiShiTimeLength = 0;
		pageNumber = 0;
		totalPage = 0;
	}
	
	public interface CallBackListener{
		/**
		 * Called on the handler's thread once the countdown has shown 00:00 and stopped.
		 */
		void countdownEnds(); //倒计时结束
	}
}
