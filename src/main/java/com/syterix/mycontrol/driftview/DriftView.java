/*
 * Drifts a single AnimationImage child across the view by scrolling this container's content a few
 * pixels on each Handler tick, looping either a set number of times or forever. Callers give the
 * image size through setAnimation and the timing through setSingleDriftCompleteTime and,
 * optionally, setTotalDriftCompleteTime, along with a direction and a cross-axis position, and
 * then call play(). _onLayoutChanged is fed by the layout passes of both the container and the
 * image; it turns those settings into a step size and a loop count, and it retries a play()
 * request that arrived before the sizes were known. The status field, the stop flag and the shared
 * Handler coordinate play, pause, resume and clear. clear() also zeroes the stored sizes, so they
 * must be supplied again before the next play().
 */
package com.syterix.mycontrol.driftview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Moves the image by changing this layout's scroll offset rather than the child's position, so the
 * child's layout params only set its offset across the drift axis.
 */
public class DriftView extends FrameLayout {
	
	private static Logger Log = Logger.getLogger(DriftView.class);
	
	/**
	 * This is the only child. It is created in the constructor and never reassigned, so methods
	 * use it without a null check.
	 */
	private AnimationImage animationImage = null;
	
	/**
	 * play also marks a start request still waiting for sizes, because play() sets it before
	 * checking them and _onLayoutChanged retries while it stays set. The first tick changes play
	 * to playing.
	 */
	public enum Status {//播放动画状态属性
		/**
		 * none:无动画； play：播放； playing：正在播放；pause：暂停
		 */
		none,play,playing,pause
	};
	
	public enum DriftDirection {//漂移方向属性
		/**
		 * fromRightToLeft:自右往左；fromLeftToRight：自左往右；fromBottomToTop：自下往上；fromTopToBottom：自上往下
		 */
		fromRightToLeft,fromLeftToRight,fromBottomToTop,fromTopToBottom
	};
	
	
    private int singleDriftCompleteTime = 0;//漂移一次所需要的时间.以秒为单位.
    /**
     * Total running time in seconds. When it is at least singleDriftCompleteTime, _onLayoutChanged
     * replaces driftCount with their integer quotient, e.g. 25 / 10 gives 2 passes.
     */
    private int totalDriftCompleteTime = 0;
    private long intervalTime = 40;//每步间隔时间。单位毫秒。
    private int step = 2;//每步跨度。即每次移动多少像素
    private int driftCount = -1;//循环漂移总数。0：不漂移，-1：无限循环。
    private int currentDriftCount = 1;//当前执行次数
    /**
     * Image size in pixels after conversion in setAnimation, zeroed by clear(). Together with the
     * parent size it bounds every scroll range.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Refreshed on every onLayout and zeroed by clear().
     */
    private int parentWidth = 0;//显示区域宽度
    private int parentHeight = 0;//显示区域高度
    
    private CallBackListener callBackListener = null;
    
    private Status status = Status.none;//动画状态属性
    
    private DriftDirection driftDirection = DriftDirection.fromRightToLeft;//漂移方向属性
    
    /**
     * "N%" centres the image at N percent across the drift axis, and "Npx" sets its edge offset.
     * An empty value makes a random percentage at first use.
     */
    private String screenposition = "50%";//水平或垂直方向位置。百分百或像素
	
	
	/**
	 * Set by pause() and clear() so that a tick which still runs after removeCallbacks neither
	 * moves the image nor reposts itself. play() resets it.
	 */
	private boolean isStopPlayingRunnable = false;
	
	/**
	 * Built with the no-argument constructor, so ticks run on the looper of the thread that
	 * created the view.
	 */
	private Handler playingHandler = new Handler();
	
	/**
	 * Each tick moves the content by step pixels and reposts itself after intervalTime until the
	 * image has fully left through the far edge. It then either jumps back to the start offset for
	 * another pass, or calls clear() and, for a finite count, reports driftCompletion. With
	 * driftCount 3, currentDriftCount goes 1, 2, 3, and the end of the third pass stops the loop.
	 */
	private Runnable playingRunnable = new Runnable() {
		
		@Override
		public void run() {
			// A paused or cleared view falls through without reposting, which ends the loop.
			if(!isStopPlayingRunnable && (status == Status.play || status == Status.playing)){
				status = Status.playing;
				if(driftDirection == DriftDirection.fromRightToLeft){
					int scrollX = getScrollX();
					// The offset rises from -parentWidth, where the image sits just beyond the
					// right edge, to imageWidth, where it has passed the left edge.
					if(scrollX >= imageWidth){
						// -1 loops forever. A positive count restarts only while currentDriftCount
						// is below it.
						if((driftCount > 0 && driftCount > currentDriftCount) || driftCount == -1){
							if(driftCount > 0){//有限次循环
								++currentDriftCount;
							}
							scrollTo(-parentWidth, 0);
							playingHandler.postDelayed(playingRunnable, intervalTime);
						}else{
							// clear() runs before the callback, so the listener sees status none
							// and zeroed sizes.
							clear();
							if(driftCount > 0 && callBackListener != null){
								callBackListener.driftCompletion();
							}
						}
					}else{
						scrollTo(scrollX + step, 0);
						playingHandler.postDelayed(playingRunnable, intervalTime);
					}
				}else if(driftDirection == DriftDirection.fromLeftToRight){
					int scrollX = getScrollX();
					// Mirror of the right-to-left case: the offset starts at imageWidth, just past
					// the left edge, and falls to -parentWidth, where the image has left through
					// the right edge.
					if(scrollX <= 0 && scrollX <= -parentWidth){
						if((driftCount > 0 && driftCount > currentDriftCount) || driftCount == -1){
							if(driftCount > 0){//有限次循环
								++currentDriftCount;
							}
							scrollTo(imageWidth, 0);
							playingHandler.postDelayed(playingRunnable, intervalTime);
						}else{
							clear();
							if(driftCount > 0 && callBackListener != null){
								callBackListener.driftCompletion();
							}
						}
					}else{
						scrollTo(scrollX - step, 0);
						playingHandler.postDelayed(playingRunnable, intervalTime);
					}
				}else if(driftDirection == DriftDirection.fromBottomToTop){
					int scrollY = getScrollY();
					// Vertical analogue: the offset rises from -parentHeight, below the bottom
					// edge, to imageHeight, above the top edge.
					if(scrollY >= imageHeight){
						if((driftCount > 0  && driftCount > currentDriftCount) || driftCount == -1){
							if(driftCount > 0){//有限次循环
								++currentDriftCount;
							}
							scrollTo(0, -parentHeight);
							playingHandler.postDelayed(playingRunnable, intervalTime);
						}else{
							clear();
							if(driftCount > 0 && callBackListener != null){
								callBackListener.driftCompletion();
							}
						}
					}else{
						scrollTo(0, scrollY + step);
						playingHandler.postDelayed(playingRunnable, intervalTime);
					}
				}else if(driftDirection == DriftDirection.fromTopToBottom){
					int scrollY = getScrollY();
					// The offset falls from imageHeight, above the top edge, to -parentHeight,
					// where the image has left through the bottom edge.
					if(scrollY <= 0 && scrollY <= -parentHeight){
						if((driftCount > 0  && driftCount > currentDriftCount) || driftCount == -1){
							if(driftCount > 0){//有限次循环
								++currentDriftCount;
							}
							scrollTo(0, imageHeight);
							playingHandler.postDelayed(playingRunnable, intervalTime);
						}else{
							clear();
							if(driftCount > 0 && callBackListener != null){
								callBackListener.driftCompletion();
							}
						}
					}else{
						scrollTo(0, scrollY - step);
						playingHandler.postDelayed(playingRunnable, intervalTime);
					}
				}
			}
		}
	};
	
	/**
	 * driftCompletion is called from a tick after clear(), and animationImageClick from the click
	 * listener before clear().
	 */
	public interface CallBackListener{
		/**
		 * 漂移完成
		 */
		void driftCompletion();
		
		/**
		 * 图片点击事件
		 */
		void animationImageClick();
	}
	
	public void setCallBackListener(CallBackListener callBackListener){
		this.callBackListener = callBackListener;
	}
	
	public DriftView(Context context) {
		this(context, null, 0);
	}
	
	public DriftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Every constructor ends here. The image is added with zero margins, and
	 * changeLocationByScreenposition sets its cross-axis margin later.
	 */
	public DriftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		animationImage = new AnimationImage(getContext());
		FrameLayout.LayoutParams animationImageLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
				);
		animationImageLayoutParams.topMargin = 0;
		animationImageLayoutParams.bottomMargin = 0;
		animationImageLayoutParams.leftMargin = 0;
		animationImageLayoutParams.rightMargin = 0;
		addView(animationImage, animationImageLayoutParams);
		
		// A tap reports to the listener first and then clears, which hides the image and stops the
		// drift.
		animationImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBackListener != null){
					callBackListener.animationImageClick();
				}
				clear();
			}
		});
		// The image's own layout passes, such as after changeLocationByScreenposition updates its
		// margins, also feed _onLayoutChanged so that a pending play() can start.
		animationImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				_onLayoutChanged(true);
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The parent size is taken on every layout pass because clear() zeroes it.
		parentWidth = right - left;
		parentHeight = bottom - top;
		_onLayoutChanged(changed);
		// Repositions the image across the drift axis only while a drift is requested, running or
		// paused.
		if(changed && status != Status.none){
			changeLocationByScreenposition();
		}
	}
	
	/**
	 * Recomputes the count and step from the current sizes, then retries a pending start. With
	 * changed false, it only retries.
	 */
	protected void _onLayoutChanged(boolean changed){
		Log.info("_onLayoutChanged changed=" + changed + "; imageWidth="
				+ imageWidth + "; imageHeight=" + imageHeight + "; parentWidth="
				+ parentWidth + "; parentHeight=" + parentHeight
				+ "; singleDriftCompleteTime=" + singleDriftCompleteTime+ "; totalDriftCompleteTime=" + totalDriftCompleteTime);
		if(changed && imageWidth > 0 && imageHeight > 0 && parentWidth > 0 && parentHeight > 0 ){
			if(singleDriftCompleteTime > 0){
				if(totalDriftCompleteTime > 0 && singleDriftCompleteTime <= totalDriftCompleteTime){
					// Integer division drops the remainder, so a total of 35 and a single pass of
					// 10 give 3 passes.
					int count = totalDriftCompleteTime / singleDriftCompleteTime;
					setDriftCount(count);
				}
				if(driftDirection == DriftDirection.fromRightToLeft || driftDirection == DriftDirection.fromLeftToRight){
					// At the fixed 40 ms interval there are 25 ticks per second, so one pass over
					// parentWidth plus imageWidth takes about singleDriftCompleteTime seconds. For
					// example, (1080 + 200) / (10 * 25) = 5 pixels per tick, which is 256 ticks,
					// or about 10.2 seconds.
					int step = (parentWidth + (imageWidth)) / (singleDriftCompleteTime * 25);
					setStep(step);
				}else if(driftDirection == DriftDirection.fromTopToBottom || driftDirection == DriftDirection.fromBottomToTop){
					int step = (parentHeight + (imageHeight)) / (singleDriftCompleteTime * 25);
					setStep(step);
				}
				// Forced back to 40 ms so that the 25 ticks per second assumed above hold.
				setIntervalTime(40);
			}
		}
		// A play() that could not start left status at play. Resetting it to none lets play() take
		// its fresh-start branch again.
		if(status == Status.play){
			status = Status.none;
			play();
		}
	}
	
	/**
	 * 调用前必须先调用 setSingleDriftCompleteTime 和 setAnimation
	 * @return 是否开启漂移
	 */
	public boolean play(){
		// From none, status becomes play before the checks, so a start blocked by unknown sizes, a
		// zero time or a zero count is remembered and retried by _onLayoutChanged, while this call
		// returns false.
		if(status == Status.none){
			status = Status.play;
			if(imageWidth > 0 && imageHeight > 0 && parentWidth > 0 && parentHeight > 0 && singleDriftCompleteTime > 0){
				if(driftCount > 0 || driftCount == -1){
					if(animationImage.getVisibility() != View.VISIBLE){
						animationImage.setVisibility(View.VISIBLE);
					}
					// Sets the cross-axis margin before moving to the start offset.
					changeLocationByScreenposition();
					if(driftDirection == DriftDirection.fromRightToLeft){
						currentDriftCount = 1;
						isStopPlayingRunnable = false;
						// Drops any tick still queued so that two loops never run at once, then
						// places the image just off the entry edge and ticks immediately.
						playingHandler.removeCallbacks(playingRunnable);
						scrollTo(-parentWidth, 0);
						playingHandler.postDelayed(playingRunnable, 0);
						return true;
					}else if(driftDirection == DriftDirection.fromLeftToRight){
						currentDriftCount = 1;
						isStopPlayingRunnable = false;
						playingHandler.removeCallbacks(playingRunnable);
						scrollTo(imageWidth, 0);
						playingHandler.postDelayed(playingRunnable, 0);
						return true;
					}else if(driftDirection == DriftDirection.fromBottomToTop){
						currentDriftCount = 1;
						isStopPlayingRunnable = false;
						playingHandler.removeCallbacks(playingRunnable);
						scrollTo(0, -parentHeight);
						playingHandler.postDelayed(playingRunnable, 0);
						return true;
					}else if(driftDirection == DriftDirection.fromTopToBottom){
						currentDriftCount = 1;
						isStopPlayingRunnable = false;
						playingHandler.removeCallbacks(playingRunnable);
						scrollTo(0, imageHeight);
						playingHandler.postDelayed(playingRunnable, 0);
						return true;
					}
				}
			}
		}else if(status == Status.pause){
			status = Status.play;
			if(animationImage.getVisibility() != View.VISIBLE){
				animationImage.setVisibility(View.VISIBLE);
			}
			isStopPlayingRunnable = false;
			playingHandler.postDelayed(playingRunnable, 0);
			return true;
		} 
		return false;
	}
	
	/**
	 * Stops ticking but keeps the offset and pass count so that play() resumes from there. Returns
	 * false when nothing is running or pending.
	 */
	public boolean pause(){
		Log.info("pause status=" + status);
		if(status == Status.play || status == Status.playing){
			status = Status.pause;
			isStopPlayingRunnable = true;
			if(playingHandler != null && playingRunnable != null){
				playingHandler.removeCallbacks(playingRunnable);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Negative values are ignored. Only _onLayoutChanged calls this, always with 40.
	 */
	private void setIntervalTime(long _intervalTime) {
		Log.info("setIntervalTime _intervalTime=" + _intervalTime);
		if(_intervalTime >= 0 && intervalTime != _intervalTime){
			intervalTime = _intervalTime;
		}
	}

	private void setStep(int _step) {
		Log.info("setStep _step=" + _step);
		// Negative values are ignored and 0 becomes 1, so a pass still moves in a small view: (300
		// + 100) / (20 * 25) = 0 gives a step of 1.
		if(_step >= 0 && step != Math.max(_step, 1)){
			step = Math.max(_step, 1);
		}
	}
	
	/**
	 * Sets the image's margin across the drift axis. A percentage centres the image at that
	 * fraction and clamps it inside the view, e.g. 50% of 600 with a 100-pixel image gives 300 -
	 * 50 = 250. A pixel value is the edge offset, clamped the same way. Values that are not whole
	 * digits, such as 12.5%, leave the margins untouched.
	 */
	private void changeLocationByScreenposition(){
		Log.info("changeLocationByScreenposition screenposition=" + screenposition);
		if(TextUtils.isEmpty(screenposition)){
			Random rand = new Random();

			// nextInt(100) gives 0 to 99, so the random position is 1% to 100%. It is stored and
			// reused on later calls.
			screenposition = (rand.nextInt(100) % 100 + 1) + "%";
		}
		if(!TextUtils.isEmpty(screenposition)){
			FrameLayout.LayoutParams animationImageLayoutParams = ((FrameLayout.LayoutParams)animationImage.getLayoutParams());
			int positon = 0;
			// Percent is checked first, so a value containing both % and px is read as a
			// percentage.
			if(screenposition.lastIndexOf("%") >= 0){
				String positonStr = screenposition.substring(0, screenposition.indexOf("%"));
				if(isNumeric(positonStr)){
					float positonF = new Float(positonStr) / 100;
					if(driftDirection == DriftDirection.fromLeftToRight || driftDirection == DriftDirection.fromRightToLeft){
						if(parentHeight > 0 && imageHeight > 0){
							positon = (int)(parentHeight * positonF) - (imageHeight / 2);
							if(positon < 0){
								positon = 0;
							}else if(positon > (parentHeight - imageHeight)){
								positon = parentHeight - imageHeight;
							}
							animationImageLayoutParams.topMargin = positon;
							animationImageLayoutParams.bottomMargin = 0;
							animationImageLayoutParams.leftMargin = 0;
							animationImageLayoutParams.rightMargin = 0;
							animationImage.setLayoutParams(animationImageLayoutParams);
						}
					}else if(driftDirection == DriftDirection.fromTopToBottom || driftDirection == DriftDirection.fromBottomToTop){
						if(parentWidth > 0 && imageWidth > 0){
							positon = (int)(parentWidth * positonF) - (imageWidth / 2);
							if(positon < 0){
								positon = 0;
							}else if(positon > (parentWidth - imageWidth)){
								positon = parentWidth - imageWidth;
							}
							animationImageLayoutParams.topMargin = 0;
							animationImageLayoutParams.bottomMargin = 0;
							animationImageLayoutParams.leftMargin = positon;
							animationImageLayoutParams.rightMargin = 0;
							animationImage.setLayoutParams(animationImageLayoutParams);
						}
					}
				}
			}else if(screenposition.lastIndexOf("px") >= 0){
				String positonStr = screenposition.substring(0, screenposition.indexOf("px"));
				if(isNumeric(positonStr)){
					positon = Integer.valueOf(positonStr);
					if(driftDirection == DriftDirection.fromLeftToRight || driftDirection == DriftDirection.fromRightToLeft){
						if(parentHeight > 0 && imageHeight > 0){
							if(positon < 0){
								positon = 0;
							}else if(positon > (parentHeight - imageHeight)){
								positon = parentHeight - imageHeight;
							}
							animationImageLayoutParams.topMargin = positon;
							animationImageLayoutParams.bottomMargin = 0;
							animationImageLayoutParams.leftMargin = 0;
							animationImageLayoutParams.rightMargin = 0;
							animationImage.setLayoutParams(animationImageLayoutParams);
						}
					}else if(driftDirection == DriftDirection.fromTopToBottom || driftDirection == DriftDirection.fromBottomToTop){
						if(parentWidth > 0 && imageWidth > 0){
							if(positon < 0){
								positon = 0;
							}else if(positon > (parentWidth - imageWidth)){
								positon = parentWidth - imageWidth;
							}
							animationImageLayoutParams.topMargin = 0;
							animationImageLayoutParams.bottomMargin = 0;
							animationImageLayoutParams.leftMargin = positon;
							animationImageLayoutParams.rightMargin = 0;
							animationImage.setLayoutParams(animationImageLayoutParams);
						}
					}
				}
			}
			Log.info("changeLocationByScreenposition positon=" + positon);
		}
	}
	
	/**
	 * Only one or more ASCII digits match, so signs, decimals and spaces fail. Null or empty input
	 * returns false.
	 */
	public static boolean isNumeric(String _string) {
		if (!TextUtils.isEmpty(_string)) {
        	Pattern pattern = Pattern.compile("[0-9]*"); 
        	Matcher matcher = pattern.matcher(_string); 
        	return matcher.matches();
		}else{
			return false;
		}
	}
	
	/**
	 * Seconds per pass. Values of 0 or below are ignored, and play() will not start until a
	 * positive value is set. The step is derived at the next _onLayoutChanged.
	 */
	public void setSingleDriftCompleteTime(int _singleDriftCompleteTime){
		Log.info("setSingleDriftCompleteTime _singleDriftCompleteTime=" + _singleDriftCompleteTime);
		if(_singleDriftCompleteTime > 0){
			singleDriftCompleteTime = _singleDriftCompleteTime;
		}
	}
	
	/**
	 * Ignored unless positive. It takes effect at the next _onLayoutChanged with changed true.
	 */
	public void setTotalDriftCompleteTime(int _totalDriftCompleteTime){
		Log.info("setTotalDriftCompleteTime _totalDriftCompleteTime=" + _totalDriftCompleteTime);
		if(_totalDriftCompleteTime > 0){
			totalDriftCompleteTime = _totalDriftCompleteTime;
		}
	}
	
	/**
	 * Negative values are ignored, so the default -1 for endless looping cannot be set again
	 * through this method.
	 */
	public void setDriftCount(int _driftCount){
		Log.info("setDriftCount _driftCount=" + _driftCount);
		if(_driftCount >= 0){
			driftCount = _driftCount;
		}
	}
	
	/**
	 * Null is ignored. The start offset for the new direction is applied by the next play().
	 */
	public void setDriftDirection(DriftDirection _driftDirection){
		Log.info("setDriftDirection _driftDirection=" + _driftDirection);
		if(_driftDirection != null && driftDirection != _driftDirection){
			driftDirection = _driftDirection;
		}
	}
	
	/**
	 * Lower-cases the value so that PX also matches, then reruns _onLayoutChanged to retry a
	 * pending start. The new position is applied at play() or at the next changed layout.
	 */
	public void setScreenposition(String _screenposition){
		Log.info("setScreenposition _screenposition=" + _screenposition);
		if(_screenposition != null){
			_screenposition = _screenposition.toLowerCase();
			if(screenposition != _screenposition){
				screenposition = _screenposition;
				_onLayoutChanged(true);
			}
		}
	}

	/**
	 * Applies the visibility to the image child rather than to this container, and retries a
	 * pending start when the image becomes visible.
	 */
	@Override
	public void setVisibility(int visibility) {
		if(visibility != animationImage.getVisibility()){
			animationImage.setVisibility(visibility);
			if(animationImage.getVisibility() == View.VISIBLE && status == Status.play){
				_onLayoutChanged(true);
			}
		}
	}

	/**
	 * Stores the converted image size only when both sizes are positive. After clear(), play()
	 * therefore stays blocked until a positive size is given here.
	 */
	public void setAnimation(boolean _isAnimated, int _width, int _height, int _pages, int _fps, int _interval) {
		animationImage.setAnimation(_isAnimated, _width, _height, _pages,
				_fps, _interval);
		if(_width > 0 && _height > 0){
			imageWidth = (int) DisplayUtil.widthpx2px(_width);
			imageHeight = (int) DisplayUtil.heightpx2px(_height);
			_onLayoutChanged(true);
		}
	}
	
	/**
	 * Loads the image and retries a pending start. An empty URL is ignored.
	 */
	public void setImageURL(String _url, int _likeHeight) {
		Log.info("setImageURL imageUrl=" + _url);
		if(!TextUtils.isEmpty(_url)){
			animationImage.setImageUrl(_url);
			_onLayoutChanged(true);
		}
	}
	
	public Status getStatus(){
		return status;
	}
	
	/**
	 * Stops ticking, returns the content to the start offset of the current direction, hides the
	 * image and resets state. The sizes are zeroed, so the next play() needs setAnimation again
	 * and a new layout pass to refill the parent size.
	 */
	public void clear(){
		Log.info("clear");
		isStopPlayingRunnable = true;
		if(playingHandler != null && playingRunnable != null){
			playingHandler.removeCallbacks(playingRunnable);
		}
		// Resets the scroll only when a drift was requested, running or paused.
		if(status != Status.none){
			if(driftDirection == DriftDirection.fromRightToLeft){
				scrollTo(-parentWidth, 0);
			}else if(driftDirection == DriftDirection.fromLeftToRight){
				scrollTo(imageWidth, 0);
			}else if(driftDirection == DriftDirection.fromBottomToTop){
				scrollTo(0, -parentHeight);
			}else if(driftDirection == DriftDirection.fromTopToBottom){
				scrollTo(0, imageHeight);
			}
		}
		animationImage.setVisibility(View.GONE);
		status = Status.none;
		currentDriftCount = 1;
		imageWidth = 0;
		imageHeight = 0;
		parentWidth = 0;
		parentHeight = 0;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Clearing on detach removes queued ticks, so the Handler stops reposting once the view
		// leaves the window.
		Log.info("onDetachedFromWindow");
		clear();
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		// Repeats the same cleanup when the object is collected.
		Log.info("finalize");
		clear();
		super.finalize();
	}
}
