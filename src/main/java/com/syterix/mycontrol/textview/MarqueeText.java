/*
 * Scrolls one or more text items horizontally across a strip, with a background image behind them.
 * play builds one long string by repeating the items, each followed by spaces, until it is wider
 * than the inner width. It sets that string on two identical TextViews and posts a runnable that
 * moves the content left by step pixels every intervalTime milliseconds. As one copy runs off the
 * left edge, the other slides in from the right, so the text loops without a gap. Each item that
 * passes the left edge is reported to a CallBackListener, and a finite scrollCount ends with clear
 * and onScrollComplete. Setters that change the text's look reset the scroll through clear or flag
 * the next layout pass, and onLayout restarts play once it sees a new width.
 */
package com.syterix.mycontrol.textview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MarqueeText
		extends FrameLayout {
	private static Logger Log = Logger
			.getLogger(MarqueeText.class);
	/**
	 * Children, back to front: imageView holds the background, and tvFrameLayout holds
	 * tvLinearLayout1 and tvLinearLayout2, each wrapping one TextView. A layout's scrollX places
	 * its copy: -controlWidth parks it just past the right edge, and 0 lines it up with the left
	 * edge. Each TextView's own scrollX moves the text inside it.
	 */
	private ImageView imageView = null;
	private FrameLayout tvFrameLayout = null;
	private LinearLayout tvLinearLayout1 = null;
	private TextView textView1 = null;
	private LinearLayout tvLinearLayout2 = null;
	private TextView textView2 = null;
	
	/**
	 * Items as given by setText; play and reDraw read them, and isCanScroll needs at least one.
	 */
	private String[] txtValue = null;
	/**
	 * Each item plus its trailing spaces, in the order they appear in the text built by play; the
	 * runnable sums a prefix of these to find where an item ends.
	 */
	private ArrayList<String> scrollTxtValue = new ArrayList<String>();
	/**
	 * The view's width minus left and right padding, set in onLayout; 0 means not yet measured,
	 * and play refuses to start until it is positive.
	 */
	private int controlWidth = 0;
	//文字与文字之间空格的个数
	private int spaceNumber = 5;
	//每次移动的毫秒间隔
	private long intervalTime = 40;
	//每次移动多少个像素点
	private int step = 2;
	//滚动次数，-1表示无限滚动
	private int scrollCount = -1;
	/**
	 * -1 when scrollCount is -1, otherwise the number of item completions since play; reaching
	 * scrollCount ends the scroll.
	 */
	private int currentScrollNumber = 0;
	//开始显示的txtValue数组的下标
	private int playItemIndex = 0;
	//目前显示的txtValue数组的下标
	private int scrollItemIndex1 = 0;
	/**
	 * Position in scrollTxtValue of the next item expected to complete in textView2; each index is
	 * reset to 0 while the other copy is the one being tracked.
	 */
	private int scrollItemIndex2 = 0;
	//每次滚动完成后多间隔的毫秒
	private long scroolIntervalTime = 0;
	
	/**
	 * Stays -1 until setBackgroundAlpha accepts a value in 0..255.
	 */
	private int bgAlpha = -1;
	private CallBackListener callBackListener = null;
	/**
	 * none: idle or reset by clear; play: set by play before the first tick; playing: set by each
	 * tick; pause: set by pause and resumed by play.
	 */
	private enum Status {
		none, play, playing, pause
	};
	private Status status = Status.none;
	public enum ScrollMode {
		fromLeftToRight
	};
	private ScrollMode scrollMode = ScrollMode.fromLeftToRight;
	/**
	 * textOutsideTheWindow: the first copy still has to slide in from the right edge;
	 * textInTheWindow: the copy is in place and its text scrolls.
	 */
	private enum TextMode {
		textInTheWindow, textOutsideTheWindow
	};
	private TextMode textMode = TextMode.textOutsideTheWindow;
	/**
	 * Chooses the starting TextMode in play: AD starts outside the window, normal starts inside
	 * it.
	 */
	public enum Mode {
		AD, normal
	};
	private Mode mode = Mode.AD;
	
	//Text宽度小于控件宽度是否允许滚动
	private boolean allowScroll = true;
	//控件的内边距，通过setPadding方法设置
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	
	/**
	 * Asks the next onLayout pass to (re)start play, either because the width changed or because
	 * play was refused for lack of width.
	 */
	private boolean onLayoutChangeIsPlay = false;
	/**
	 * Forces the next onLayout to re-check the width even when the frame did not change; it starts
	 * true so the first layout is handled.
	 */
	private boolean isOnLayoutChange = true;
	/**
	 * Checked at the top of each tick so that a tick already queued does nothing after pause or
	 * clear.
	 */
	private boolean isStopScrollText1Runnable = false;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the view, so ticks run on
	 * that thread, where the child views may be touched.
	 */
	private Handler scrollText1Handler = new Handler();
	/**
	 * One animation tick. It reposts itself after intervalTime, or after scroolIntervalTime at the
	 * hand-over from sliding in to scrolling and, with a listener set and a single item, after
	 * each item completion. It stops only on the stop flag, on a status other than play or
	 * playing, or when scrollCount is reached.
	 */
	private Runnable scrollText1Runnable = new Runnable() {
		@Override
		public void run() {
			if (isStopScrollText1Runnable || (status != Status.play && status != Status.playing)) {
				return;
			}
			status = Status.playing;
			if (scrollMode == ScrollMode.fromLeftToRight) {
				if (textMode == TextMode.textOutsideTheWindow) {
					int tvLinearLayout1Left = tvLinearLayout1.getScrollX();
					// Slides the first copy in until its scrollX is 0. Example with controlWidth
					// 300 and step 2: -300, -298 … -2, 0; the next tick sees 0 and takes the else
					// branch.
					if (tvLinearLayout1Left != 0 && tvLinearLayout1Left + step <= 0) {
						tvLinearLayout1.scrollTo(tvLinearLayout1Left + step,0);
						scrollText1Handler.postDelayed(scrollText1Runnable,intervalTime);
					} else {
						// An overshoot such as -1 + 2 = 1 is clamped to exactly 0, because item
						// tracking below requires the layout's scrollX to be 0.
						if(tvLinearLayout1Left + step > 0){
							tvLinearLayout1.scrollTo(0,0);
						}
						setTextMode(TextMode.textInTheWindow);
						scrollText1Handler.postDelayed(scrollText1Runnable,scroolIntervalTime);
					}
				} else if (textMode == TextMode.textInTheWindow) {
					int textView1Left = textView1.getScrollX();
					int textView2Left = textView2.getScrollX();
					int tvLinearLayout1Left = tvLinearLayout1.getScrollX();
					int tvLinearLayout2Left = tvLinearLayout2.getScrollX();
					int textView1Width = getTextWidth(textView1,textView1.getText().toString());
					int textView2Width = getTextWidth(textView2,textView2.getText().toString());
					boolean isRePostText1Runnable = false;
					// Runs while scrolling is endless or fewer completions than scrollCount have
					// occurred; once they are equal, the else-if at the end stops everything.
					if (scrollCount == -1 || (scrollCount > 0 && currentScrollNumber < scrollCount)) {
						// The first copy has fully left the left edge, so its text offset is reset
						// and its layout is parked past the right edge, hidden, while the second
						// copy keeps moving.
						if (textView1Left >= textView1Width) {
							textView1.scrollTo(0,0);
							tvLinearLayout1.scrollTo(0 - controlWidth,0);
							tvLinearLayout1.setVisibility(View.INVISIBLE);
							textView2.scrollTo(textView2Left + step,0);
						} else if (textView2Left >= textView2Width) {
							textView2.scrollTo(0,0);
							tvLinearLayout2.scrollTo(0 - controlWidth,0);
							tvLinearLayout2.setVisibility(View.INVISIBLE);
							textView1.scrollTo(textView1Left + step,0);
						} else if (textView1Left >= textView1Width - controlWidth && tvLinearLayout2Left < 0) {
							tvLinearLayout2.scrollTo(tvLinearLayout2Left + step,0);
							tvLinearLayout2.setVisibility(View.VISIBLE);
							textView1.scrollTo(textView1Left + step,0);
						} else if (textView2Left >= textView2Width - controlWidth && tvLinearLayout1Left < 0) {
							tvLinearLayout1.scrollTo(tvLinearLayout1Left + step,0);
							tvLinearLayout1.setVisibility(View.VISIBLE);
							textView2.scrollTo(textView2Left + step,0);
						} else {
							// Clamps any slide-in overshoot back to 0, then advances whichever
							// copies are visible.
							if(tvLinearLayout1Left > 0){
								tvLinearLayout1.scrollTo(0,0);
							}
							if(tvLinearLayout2Left > 0){
								tvLinearLayout2.scrollTo(0,0);
							}
							if(tvLinearLayout1.getVisibility() == View.VISIBLE){
								textView1.scrollTo(textView1Left + step,0); 
							}
							if(tvLinearLayout2.getVisibility() == View.VISIBLE){
								textView2.scrollTo(textView2Left + step,0); 
							}
						}
						//判断textView1或者textView2滚动刚好完一个txtValue[scrollItem]
						String tempText = "";
						// Tracks only the copy whose layout sits at 0 and whose text has moved;
						// the width of entries 0..scrollItemIndex1 is the offset at which that
						// item has fully passed the left edge.
						if (textView1Left > 0
								&& tvLinearLayout1Left == 0) {
							scrollItemIndex2 = 0;
							for (int i = 0; i < scrollTxtValue.size(); i++) {
								if(i > scrollItemIndex1){
									continue;
								}
								tempText += scrollTxtValue.get(i);
								if(i == scrollItemIndex1){
									break;
								}
							}
						
							int tempTextWidth = getTextWidth(textView1, tempText);
							// The offset grows by step, so it may skip the exact boundary; landing
							// less than step past it also counts, which fires once per item.
							if (textView1Left == tempTextWidth || (textView1Left > tempTextWidth && textView1Left - tempTextWidth < step)) {
								if (callBackListener != null) {
									Log.info("callBackListener onItemScrollComplete scrollItemIndex1="
											+ scrollItemIndex1);
									// The index passed on is the position in scrollTxtValue.
									callBackListener
											.onItemScrollComplete(
													currentScrollNumber,
													scrollItemIndex1);
									// With a single item, the next tick waits scroolIntervalTime,
									// giving a pause between repetitions.
									if(txtValue != null && txtValue.length == 1){
										isRePostText1Runnable = true;
									}else{
										isRePostText1Runnable = false;
									}									
								}
								if (scrollItemIndex1 < scrollTxtValue.size() - 1) {
									scrollItemIndex1 = scrollItemIndex1 + 1;
								} else {
									scrollItemIndex1 = 0;
								}
								// Only finite counts are incremented, so with -1 the listener
								// keeps receiving -1.
								if (scrollCount > 0
										&& currentScrollNumber < scrollCount) {
									currentScrollNumber = currentScrollNumber + 1;
								}
							}
						} else if (textView2Left > 0 && tvLinearLayout2Left == 0) {
							scrollItemIndex1 = 0;
							for (int i = 0; i < scrollTxtValue.size(); i++) {
								if(i > scrollItemIndex2){
									continue;
								}
								tempText += scrollTxtValue.get(i);
								if(i == scrollItemIndex2){
									break;
								}
							}			
							int tempTextWidth = getTextWidth(textView2, tempText);
							if (textView2Left == tempTextWidth || (textView2Left > tempTextWidth && textView2Left - tempTextWidth < step)) {
								if (callBackListener != null) {
									Log.info("callBackListener onItemScrollComplete scrollItemIndex2="
											+ scrollItemIndex2);
									callBackListener
											.onItemScrollComplete(
													currentScrollNumber,
													scrollItemIndex2);
									if(txtValue != null && txtValue.length == 1){
										isRePostText1Runnable = true;
									}else{
										isRePostText1Runnable = false;
									}									
								}
								if (scrollItemIndex2 < scrollTxtValue.size() - 1) {
									scrollItemIndex2 = scrollItemIndex2 + 1;
								} else {
									scrollItemIndex2 = 0;
								}
								if (scrollCount > 0
										&& currentScrollNumber < scrollCount) {
									currentScrollNumber = currentScrollNumber + 1;
								}
							}
						}
						if (isRePostText1Runnable) {
							scrollText1Handler.postDelayed(scrollText1Runnable,scroolIntervalTime);
						} else {
							scrollText1Handler.postDelayed(scrollText1Runnable,intervalTime);
						}
					} else if (currentScrollNumber == scrollCount) {
						clear();
						if (callBackListener != null) {
							Log.info("callBackListener onScrollComplete");
							callBackListener.onScrollComplete();
						}
					}
				}
			}
		}
	};


	/**
	 * May be null, and then no events are sent.
	 */
	public void setCallBackListener(CallBackListener callBackListener){
		this.callBackListener = callBackListener;
	}

	/**
	 * A null mode is ignored.
	 */
	private void setTextMode(TextMode _textMode){
		Log.info("setTextMode _textMode=" + _textMode);
		if(_textMode != null){
			textMode = _textMode;
		}
	}

	public void setMode(Mode _mode){
		Log.info("setMode _mode=" + _mode);
		if(_mode != null){
			mode = _mode;
		}
	}


	/**
	 * Callbacks run inside a tick, on the handler's thread.
	 */
	public static interface CallBackListener {
		/**
		 * @param scrollNumber
		 *            第几次滚动(如果参数scrollCount=-1：那么参数scrollNumber=-1；否则scrollNumber>=0)
		 * @param scrollItem
		 *            txtValue数组的下标
		 */
		public void onItemScrollComplete(int scrollNumber, int scrollItem);
		/**
		 * 滚动指定次数完成
		 */
		public void onScrollComplete();
	}

	public MarqueeText(Context context) {
		this(context, null);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the child tree once: imageView first so it is drawn behind the text, then
	 * tvFrameLayout stretched to full width and centred vertically. Both copies start hidden.
	 * Single-line text with no ellipsis keeps each text on one unclipped line that scrolling can
	 * reveal.
	 */
	@SuppressWarnings("deprecation")
	public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Clears the view's own background; backgrounds are shown by imageView instead.
		super.setBackgroundDrawable(null);
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView,new LayoutParams(1, 1));
		tvFrameLayout = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = android.view.Gravity.CENTER_VERTICAL;
		addView(tvFrameLayout,lp);
	
		tvLinearLayout1 = new LinearLayout(getContext());
		tvLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		tvLinearLayout1.setVisibility(View.INVISIBLE);
		tvFrameLayout.addView(tvLinearLayout1,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView1 = new TextView(getContext());
		textView1.setSingleLine(true);
		textView1.setEllipsize(null);
		tvLinearLayout1.addView(textView1,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	
		tvLinearLayout2 = new LinearLayout(getContext());
		tvLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		tvLinearLayout2.setVisibility(View.INVISIBLE);
		tvFrameLayout.addView(tvLinearLayout2,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView2 = new TextView(getContext());
		textView2.setSingleLine(true);
		textView2.setEllipsize(null);
		tvLinearLayout2.addView(textView2,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}

	public void setVisibility(int visibility) {
		Log.info("setVisibility visibility=" + visibility);
		super.setVisibility(visibility);
	}

	
	/**
	 * Loads the image into imageView through ImageCache; null or empty URLs are ignored.
	 */
	public void setBackgroundURL(String bgURL) {
		Log.info("setBackgroundURL url=" + bgURL);
		if (!TextUtils.isEmpty(bgURL)){
			ImageCache.displayImage(bgURL,imageView,0,null,true,0);
		}
	}

	/**
	 * Keeps the view's own background empty and shows the drawable in imageView; the null check
	 * covers calls made before the constructor creates imageView.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		Log.info("setBackgroundDrawable background=" + background);
		super.setBackgroundDrawable(null);
		if (imageView != null) {
			imageView.setImageDrawable(background);
		}
	}

	/**
	 * Accepts only 0..255 and applies it to the drawable imageView shows now; out-of-range values
	 * change nothing.
	 */
	public void setBackgroundAlpha(int _alpha) {
		Log.info("setBackgroundAlpha _alpha=" + _alpha);
		if(_alpha >=0 && _alpha <= 255){
			bgAlpha = _alpha;
			final Drawable background = imageView.getDrawable();
			if(background != null){
				background.setAlpha(bgAlpha);
			}
		}

	}

	/**
	 * Ignores null or empty text. A running or paused scroll is reset through clear; an idle one
	 * flags the next onLayout to re-check.
	 */
	public void setText(String text) {
		Log.info("setText text=" + text);
		if (!TextUtils.isEmpty(text)){
		    txtValue = new String[]{text};
			if (status != Status.none) {
				clear();
			} else {
				isOnLayoutChange = true;
			}
		}
	}
	
	/**
	 * The array reference is stored as given, without a copy.
	 */
	public void setText(String[] texts) {
		Log.info("setText texts=" + texts);
		if (texts != null && texts.length > 0) {
			txtValue = texts;
			if (status != Status.none) {
				clear();
			} else {
				isOnLayoutChange = true;
			}
		}
	}

	public void setTextColor(int txtColor) {
		Log.info("setTextColor color=" + txtColor);
		textView1.setTextColor(txtColor);
		textView2.setTextColor(txtColor);
	}


	/**
	 * Converts the new size from sp to pixels and compares it with textView1's current pixel size,
	 * so an unchanged size causes no reset.
	 */
	public void setTextSize(float textSize) {
		Log.info("setTextSize size=" + textSize);
		if(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()) != textView1.getTextSize()){
			textView1.setTextSize(textSize);
			textView2.setTextSize(textSize);
			if (status != Status.none) {
				clear();
			} else {
				isOnLayoutChange = true;
			}
		}
	}

	public Typeface getTypeface() {
		return textView1.getTypeface();
	}

	public void setTypeface(Typeface typeface) {
		Log.info("setTypeface typeface=" + typeface);
			if(typeface != textView1.getTypeface()){
				textView1.setTypeface(typeface);
				textView2.setTypeface(typeface);
				if (status != Status.none) {
					clear();
				} else {
					isOnLayoutChange = true;
				}
			}
	}

	/**
	 * The count sets the gap between items in play's text and in reDraw's joined text, and a
	 * change resets like setText.
	 */
	public void setSpaceNumber(int number) {
		Log.info("setSpaceNumber _spaceNumber=" + number);
		if (spaceNumber > 0) {
			if (spaceNumber != number) {
				spaceNumber = number;
				if (status != Status.none) {
					clear();
				} else {
					isOnLayoutChange = true;
				}
			}
		}
	}
	
	
	/**
	 * Overrides View padding: the values are stored, applied to tvFrameLayout rather than this
	 * view, and subtracted from the width in onLayout. Zeroing controlWidth makes the next layout
	 * see a width change and restart play. Negative values are ignored.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		Log.info("setPadding left=" + left + "; top=; right="
		+ right + "; bottom=" + bottom);
		if(left >= 0 && top >= 0 && right >= 0 && bottom >= 0){
			if(paddingLeft != left || paddingTop != top || paddingRight != right || paddingBottom != bottom){
				paddingLeft = left;
				paddingTop = top;
				paddingRight = right;
				paddingBottom = bottom;
				controlWidth = 0;
				clear();
				isOnLayoutChange = true;
				tvFrameLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
		}
	}
		
	/**
	 * Read only by isCanScroll.
	 */
	public void setTextWidthLessViewWidthAllowScroll(boolean _allowScroll) {
		Log.info("setTextWidthLessViewWidthAllowScroll _allowScroll="
				+ _allowScroll);
		if (allowScroll != _allowScroll) {
			allowScroll = _allowScroll;
		}
	}

	public void setIntervalTime(long _intervalTime) {
		Log.info("setIntervalTime _intervalTime=" + _intervalTime);
		if (_intervalTime >= 0 && intervalTime != _intervalTime) {
			intervalTime = _intervalTime;
		}
	}

	public void setStep(int _step) {
		Log.info("setStep _step=" + _step);
		if (_step >= 0 && step != _step) {
			step = _step;
		}
	}

	public void setScrollMode(ScrollMode _scrollMode) {
		Log.info("setScrollMode _scrollMode=" + _scrollMode);
		if (_scrollMode != null && scrollMode != _scrollMode) {
			scrollMode = _scrollMode;
		}
	}
	
	/**
	 * @param _scrollCount
	 * >=1:滚动指定次数 
	 * ==-1:无限滚动
	 */
	public void setScrollCount(int _scrollCount){
		// Any negative value means endless; 0 is stored but makes isCanScroll refuse play.
		Log.info("setScrollCount _scrollCount=" + _scrollCount);
		if(_scrollCount < 0){
			scrollCount = -1;
		}else{
			scrollCount = _scrollCount;
		}
	}

	/**
	 * Pause in milliseconds, used at the hand-over to in-window scrolling and between repetitions
	 * of a single item.
	 */
	public void setScrollIntervalTime(long _scroolIntervalTime) {
		Log.info("setScrollIntervalTime _scroolIntervalTime=" + _scroolIntervalTime);
		if(_scroolIntervalTime >= 0){
			scroolIntervalTime = _scroolIntervalTime;
		}
	}

	/**
	 * Sums each character's width rounded up, so the result can exceed the real width: two 7.2px
	 * glyphs give 16, not 14.4. Play and the runnable both measure this way, so their offsets
	 * agree. A null view falls back to textView1, and null or empty text gives 0.
	 */
	private int getTextWidth(TextView _textView, String _text) {
		int ret = 0;
		TextView textView = _textView;
		if(textView == null){
			textView  = textView1;
		}
		Paint pt = textView.getPaint();
		if (_text != null && _text.length() > 0) {
			int len = _text.length();
			float[] widths = new float[len];
			pt.getTextWidths(_text, widths);
			for (int j = 0; j < len; j++) {
				ret += (int) Math.ceil(widths[j]);
			}
		}
		return ret;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Stops scrolling and shows static text in textView1 at the left edge. A negative index joins
	 * all items with spaceNumber spaces, a valid index shows that item, and an index past the end
	 * shows the first. The setLayoutParams calls with unchanged params request a new layout.
	 */
	public void reDraw(int _itemIndex, TextUtils.TruncateAt _truncateAt) {
		Log.info("reDraw _index=" + _itemIndex + "; truncateAt=" + _truncateAt);
		// Status is none afterwards, so a later layout pass that finds a new width restarts play
		// from item 0.
		clear();
		setTextMode(TextMode.textInTheWindow);
		String txt = null;
		if(_itemIndex < 0){
			if(txtValue != null && txtValue.length > 0){
				txt = TextUtils.join(formatSpaceNumberToString(spaceNumber), txtValue);
			}
		}else{
			if(txtValue != null && txtValue.length > 0){
				if(_itemIndex < txtValue.length){
					txt = txtValue[_itemIndex];
				}else{
					txt = txtValue[0];
				}
			}
		}
		imageView.setLayoutParams(imageView.getLayoutParams());
		textView1.setEllipsize(_truncateAt);
		textView1.setText(txt);
		textView1.setLayoutParams(textView1.getLayoutParams());
		tvLinearLayout1.setLayoutParams(tvLinearLayout1.getLayoutParams());
		textView1.scrollTo(0,0);
		tvLinearLayout1.scrollTo(0,0);
		tvLinearLayout1.setVisibility(View.VISIBLE);
		textView2.setLayoutParams(textView2.getLayoutParams());
		tvLinearLayout2.setLayoutParams(tvLinearLayout2.getLayoutParams());
		textView2.scrollTo(0,0);
		tvLinearLayout2.scrollTo(0 - controlWidth,0);
		tvLinearLayout2.setVisibility(View.INVISIBLE);
		super.setLayoutParams(super.getLayoutParams());
	}

	/**
	 * Recomputes the inner width when flagged or when the frame changed. A new width, or a play
	 * refused for lack of width, resets status to none and calls play(playItemIndex), which
	 * rebuilds the text for that width.
	 */
	@Override
	protected void onLayout(boolean _changed, int left, int top, int right, int bottom) {
		super.onLayout(_changed, left, top, right, bottom);
		if (isOnLayoutChange || _changed) {
			isOnLayoutChange = false;
			int newConWidth = (right - left) - paddingLeft - paddingRight;
			if(newConWidth != controlWidth){
				onLayoutChangeIsPlay = true;
				controlWidth = newConWidth;
			}
			Log.info("onLayout controlWidth=" + controlWidth + "; status="
					+ status  + "; onLayoutChangeIsPlay="
					+ onLayoutChangeIsPlay + "; changed=" + _changed);
			if (onLayoutChangeIsPlay) {
				onLayoutChangeIsPlay = false;
				status = Status.none;
				play(playItemIndex);
			}
		}
	}
	
	/**
	 * True only if the width is known, there is text, and scrolling is allowed: always with
	 * allowScroll, otherwise only for a single item wider than controlWidth. scrollCount must also
	 * be -1 or positive.
	 */
	private boolean isCanScroll(){
		boolean ret = true;
		Log.info("isCanScroll allowScroll="
				+ allowScroll + "; controlWidth=" + controlWidth + "; scrollCount=" + scrollCount);
		if(controlWidth > 0 && txtValue != null && txtValue.length > 0){
			if(allowScroll || (!allowScroll && txtValue != null && txtValue.length == 1 && getTextWidth(null,txtValue[0]) > controlWidth)){
				if(scrollCount == -1 || scrollCount > 0){
					ret = true;
				}else{
					ret = false;
				}
			}else{
				ret = false;
			}
		}else{
			ret = false;
		}
		return ret;
	}

	/**
	 * Starts or resumes scrolling and returns whether it did. From none it rebuilds everything,
	 * from pause it reposts the tick, and while already playing it returns false. _itemIndex is
	 * used only when status is none; an out-of-range index falls back to 0.
	 */
	public boolean play(int _itemIndex) {
		Log.info("play _itemIndex=" + _itemIndex + "; status="
				+ status);
		if(status == Status.none){
			if (txtValue != null && txtValue.length > 0) {
				if(_itemIndex >= 0 && _itemIndex < txtValue.length){
					playItemIndex = _itemIndex;
				}else{
					playItemIndex = 0;
				}
			}
		}
		boolean ret = true;
		if(isCanScroll()){
			if (status == Status.none) {
				if (scrollMode == ScrollMode.fromLeftToRight) {
					status = Status.play;
					if(mode == Mode.AD){
						setTextMode(TextMode.textOutsideTheWindow);
					}else if(mode == Mode.normal){
						setTextMode(TextMode.textInTheWindow);
					}
					if(scrollCount == -1){
						currentScrollNumber = -1;
					}else if(scrollCount > 0){
						currentScrollNumber = 0;
					}
					scrollItemIndex1 = 0;
					scrollItemIndex2 = 0;
					isStopScrollText1Runnable = false;
					scrollText1Handler.removeCallbacks(scrollText1Runnable);
					textView1.setEllipsize(null);
			
					// Appends whole rounds of the items, starting at playItemIndex and wrapping,
					// until the text is wider than controlWidth. Example: controlWidth 300 and one
					// item measuring 60 with its spaces; 5 rounds give 300, which is not wider, so
					// a 6th gives 360 and stops.
					scrollTxtValue.clear();
					//重复拼接文字，直到总宽度超过控件宽度
					String scrollText = "";
					String itemText = "";
					int itemIndex = 0;
					while (getTextWidth(textView1, scrollText) <= controlWidth) {
						int lastWidth = getTextWidth(textView1, scrollText);
						itemIndex = playItemIndex;
						for(int i = 0;i < txtValue.length;i++){
							itemText = txtValue[itemIndex] + formatSpaceNumberToString(spaceNumber);
							scrollText += itemText;
							scrollTxtValue.add(itemText);
							if (itemIndex < txtValue.length - 1) {
								itemIndex = itemIndex + 1;
							} else {
								itemIndex = 0;
							}
						}
						// A round that adds no width (empty items and no spaces) would loop
						// forever, so it ends the build.
						if (getTextWidth(textView1, scrollText) == lastWidth) {
							break;
						}
					}
					
					textView1.setText(scrollText);
					textView2.setText(scrollText);
					
					// AD mode parks the first copy past the right edge to slide in, and normal
					// mode places it at the left edge; the second copy always waits hidden past
					// the right edge.
					if(textMode == TextMode.textOutsideTheWindow){
						textView1.scrollTo(0,0);
						tvLinearLayout1.scrollTo(0 - controlWidth,0);
						tvLinearLayout1.setVisibility(View.VISIBLE);
						textView2.scrollTo(0,0);
						tvLinearLayout2.scrollTo(0 - controlWidth,0);
						tvLinearLayout2.setVisibility(View.INVISIBLE);
					}else if(textMode == TextMode.textInTheWindow){
						textView1.scrollTo(0,0);
						tvLinearLayout1.scrollTo(0,0);
						tvLinearLayout1.setVisibility(View.VISIBLE);
						textView2.scrollTo(0,0);
						tvLinearLayout2.scrollTo(0 - controlWidth,0);
						tvLinearLayout2.setVisibility(View.INVISIBLE);
					}
					scrollText1Handler.postDelayed(scrollText1Runnable, 0);
				} else {
					ret = false;
				}
			} else if (status == Status.pause) {
				status = Status.play;
				isStopScrollText1Runnable = false;
				scrollText1Handler.postDelayed(scrollText1Runnable, 0);
			} else {
				ret = false;
			}
		}else{
			ret = false;
			// With no width yet, the next onLayout is asked to retry play.
			if(controlWidth <= 0){
				onLayoutChangeIsPlay = true;
			}
		}
		return ret;
	}

	/**
	 * Stops ticking but keeps offsets, indices and counters, so play resumes where it stopped;
	 * returns false unless it was playing.
	 */
	public boolean pause() {
		Log.info("pause status=" + status);
		boolean ret = true;
		if (status == Status.play || status == Status.playing) {
			status = Status.pause;
			isStopScrollText1Runnable = true;
			if (scrollText1Handler != null && scrollText1Runnable != null) {
				scrollText1Handler.removeCallbacks(scrollText1Runnable);
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns number spaces; 0 or negative gives an empty string.
	 */
	private String formatSpaceNumberToString(int number) {
		String ret = "";
		if (number >= 0) {
			for (int i = 0; i < number; i++) {
				ret += " ";
			}
		}
		Log.info("formatSpaceNumberToString ret=" + ret);
		return ret;
	}

	/**
	 * Stops ticks and returns to idle with counters and indices at 0, playItemIndex included; view
	 * positions and textMode are left as they are.
	 */
	private void clear() {
		Log.info("clear");
		isStopScrollText1Runnable = true;
		if (scrollText1Handler != null && scrollText1Runnable != null) {
			scrollText1Handler.removeCallbacks(scrollText1Runnable);
		}
		status = Status.none;
		currentScrollNumber = 0;
		playItemIndex = 0;
		scrollItemIndex1 = 0;
		scrollItemIndex2 = 0;
	}

	/**
	 * Zeroing controlWidth makes the first layout after reattaching see a width change and start
	 * play again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Log.info("onDetachedFromWindow");
		clear();
		controlWidth = 0;
		super.onDetachedFromWindow();
	}

	@Override
	protected void finalize() throws Throwable {
		Log.info("finalize");
		clear();
		controlWidth = 0;
		super.finalize();
	}
}
