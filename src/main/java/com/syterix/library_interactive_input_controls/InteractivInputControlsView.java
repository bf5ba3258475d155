/*
 * Builds a two-row input bar from an inflated layout. The upper row switches between a text field
 * with a send button and a press-to-talk voice button. The lower row, opened by the more button,
 * holds photo, video, score and correct-answer tiles. User actions leave the view only through the
 * four listener interfaces; photo and video choices go either straight out or through a bottom
 * option dialog that turns the pending moreAction into an option string. The fields
 * currToggleStatus, moreAction and softKeyboardIsDisplay carry state between handlers, and only
 * the two-argument constructor inflates the layout and runs _init, which must find every view
 * before it sets the first mode and builds the dialog.
 */
package com.syterix.library_interactive_input_controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InteractivInputControlsView extends LinearLayout{
	/**
	 * Tag for the Log call in dispatchKeyEventPreIme.
	 */
	private final String logTag = InteractivInputControlsView.class.getName();

	/**
	 * Mode tokens held in currToggleStatus. The toggle code compares them with ==, so a mode
	 * matches only when it is this very String object, not an equal copy.
	 */
	public static String inputStatus = "inputStatus";
	public static String voiceStatus = "voiceStatus";

	
	/**
	 * Upper row holding the toggle, more, voice, text field and send views.
	 */
	private LinearLayout interactiveInputUpRootLinearLayout = null;

	private ImageButton toggleImageButton = null;
	private ImageButton moreImageButton = null;
	private Button sendVoiceButton = null;
	private EditText textInputEditText = null;
	private Button sendTextButton = null;

	
	/**
	 * Lower row of action tiles. The more button toggles it between GONE and VISIBLE; touching the
	 * text field or switching mode hides it.
	 */
	private LinearLayout interactiveInputDownRootLinearLayout = null;
	
	private RelativeLayout photoRelativeLayout = null;
	private ImageView photoImageView = null;
	private TextView photoTextView = null;
	
	
	private RelativeLayout videoRelativeLayout = null;
	private ImageView videoImageView = null;
	private TextView videoTextView = null;
	
	//投屏
	private  RelativeLayout scoreRelativeLayout=null;
	private  ImageView scoreImageView=null;
	private TextView scoreTextView=null;

//	正确答案
	private  RelativeLayout correctAnswerRelativeLayout=null;
	private  ImageView  correctAnswerImageView=null;
	private  TextView correctAnswerTextView=null;
	

	private Dialog voicePromptDialog = null;
	private Dialog optionDialog = null;
	private LinearLayout optionDialogRootLinearLayout = null;
	private Button optionOkButton1 = null;
	private Button optionOkButton2 = null;
	private Button optionCancelButton = null;
	private InputMethodManager imm = null;
	
	/**
	 * Holds the mode the next toggle will display, not the one on screen.
	 * showVoiceLayoutOrInputLayout shows the mode named here and then flips it.
	 */
	private String currToggleStatus = null; //保存当前切换的状态

	/**
	 * -1 means unset; setToggleStatusResId replaces -1 with the library's default icons.
	 */
	private int inputStatusResId = -1; //输入模式状态切换图标ID
	private int voiceStatusResId = -1; //语音模式状态切换图标ID

	//选项对话框(option dialog)
	private String moreAction = null;
	private String moreAction_zhaoPian = "moreAction_zhaoPian";
	private String moreAction_shipin = "moreAction_shipin";
	/**
	 * Last option string chosen in the dialog. It keeps its old value if moreAction matches
	 * neither token.
	 */
	private String option = null;
	/**
	 * Strings handed to OnOptionDlgButtonClickListener. Receivers tell options apart by comparing
	 * with these public fields of the same instance.
	 */
	public String option_paiZhaoPian = "option_paiZhaoPian";
	public String option_xuanZheZhaoPian = "option_xuanZheZhaoPian";
	public String option_paiShiPin = "option_paiShiPin";
	public String option_xuanZheShiPin = "option_xuanZheShiPin";
	public String option_score = "option_score";//设备投屏
	public String option_correct_answer="option_correct_answer";//正确答案判断

	/**
	 * When true, the photo tile opens the option dialog; when false it reports
	 * option_xuanZheZhaoPian directly. isChoiceVideo does the same for the video tile with
	 * option_xuanZheShiPin.
	 */
	private boolean isChoicePic = true;
	private boolean isChoiceVideo = true;
	/**
	 * Gates every place in this class that makes the more button visible again after text is
	 * cleared or the mode switches.
	 */
	private boolean isShowMoreButton = true;

	private OnSendVoiceTouchListener mOnSendVoiceTouchListener = null;
	private OnSendTextClickListener mOnSendTextClickListener = null;
	private OnOptionDlgButtonClickListener mOnOptionDlgButtonClickListener = null;
	
	private OnEditTextClickListener mOnEditTextClickListener = null;
	
	/**
	 * Set only by showSoftKeyboard and hideSoftKeyboard, so it records this view's own requests,
	 * not whether the keyboard is actually on screen.
	 */
	private boolean softKeyboardIsDisplay = false; //软键盘是否在显示
	
	/**
	 * Inflates nothing and skips _init, so every view field stays null after this constructor.
	 */
	public InteractivInputControlsView(Context context) {
		super(context);
	}
	
	/**
	 * Inflates the layout with this view as parent, so findViewById in _init finds the children.
	 */
	public InteractivInputControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.interactiv_input_controls_view, this);
		
		_init();
	}
	
	
	/**
	 * Receives every touch event of the voice button; the boolean it returns is ignored.
	 */
	public interface OnSendVoiceTouchListener{
		public boolean onSendVoiceTouch(View view, MotionEvent event);
	}
	
	public void setOnSendVoiceTouchListener(OnSendVoiceTouchListener onSendVoiceTouchListener){
		mOnSendVoiceTouchListener = onSendVoiceTouchListener;
	}
	
	public interface OnSendTextClickListener{
		public void onSendTextClick(View view);
	}
	
	public void setOnSendTextClickListener(OnSendTextClickListener onSendTextClickListener){
		mOnSendTextClickListener = onSendTextClickListener;
	}
	
	
	/**
	 * The option argument is one of this instance's public option_ strings.
	 */
	public interface OnOptionDlgButtonClickListener{
		public void onOptionDlgButtonClick(View view, String option);
	}
	
	public void setOnOptionDlgButtonClickListener(OnOptionDlgButtonClickListener onOptionDlgButtonClickListener){
		mOnOptionDlgButtonClickListener = onOptionDlgButtonClickListener;
	}
	
	
	
	/**************edittext被点击监听器  BEGIN**************/
	public interface OnEditTextClickListener{
		public void onEditTextClick(View view);
	}
	
	public void setOnEditTextClickListener(OnEditTextClickListener onEditTextClickListener){
		mOnEditTextClickListener = onEditTextClickListener;
	}
	/**************edittext被点击监听器  END**************/
	
	
	private void _init(){
		// Later keyboard calls skip their work if this lookup yields null.
		imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	//获取输入法管理对象

		interactiveInputUpRootLinearLayout = (LinearLayout)findViewById(R.id.interactiveInputUpRootLinearLayout);

		toggleImageButton = (ImageButton)findViewById(R.id.toggleImageButton);
		toggleImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The icon is set before the layout switch because showVoiceLayoutOrInputLayout
				// flips currToggleStatus at its end. Swapping the two calls would show the icon of
				// the other mode.
				setToggleImageButtonImageResource();
				showVoiceLayoutOrInputLayout();
			}
		});
		
		moreImageButton = (ImageButton)findViewById(R.id.moreImageButton);
		moreImageButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				// The keyboard is hidden before the lower row opens, so this path never leaves
				// both on screen.
				hideSoftKeyboard();

				// Only GONE and VISIBLE are handled; if the row were INVISIBLE, a tap would do
				// nothing.
				if(interactiveInputDownRootLinearLayout.getVisibility() == View.GONE)
					showOrHideMoreActionLayout(View.VISIBLE);
				else if(interactiveInputDownRootLinearLayout.getVisibility() == View.VISIBLE)
					showOrHideMoreActionLayout(View.GONE);
			}
		});

		sendVoiceButton = (Button)findViewById(R.id.sendVoiceButton);
		setSendVoiceButtonEnabled(true);
		sendVoiceButton.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(mOnSendVoiceTouchListener != null)
					mOnSendVoiceTouchListener.onSendVoiceTouch(view, event);
				// Returns false whatever the listener does, so the button still runs its own touch
				// handling, such as its pressed state.
				return false;
			}
			
		});

		textInputEditText = (EditText)findViewById(R.id.textInputEditText);
		textInputEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable text) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimming makes whitespace-only text count as empty. Typing three spaces keeps
				// the send button hidden and the more button shown if isShowMoreButton allows.
				// sendTextButton is assigned later in _init, which works because this runs only on
				// a text change.
				if(s != null && s.length() > 0 && s.toString().trim().length() > 0){
					sendTextButton.setVisibility(View.VISIBLE);
					moreImageButton.setVisibility(View.GONE);
				}
				else{
					sendTextButton.setVisibility(View.GONE);
					
					if(isShowMoreButton)
						moreImageButton.setVisibility(View.VISIBLE);
				}
			}
        });
		
		textInputEditText.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is acted on, so one tap runs this block once rather than for
				// each move or up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					//已经打开了more action layout
					if(interactiveInputDownRootLinearLayout.getVisibility() == View.VISIBLE)
						interactiveInputDownRootLinearLayout.setVisibility(View.GONE);
					
					showSoftKeyboard();	//显示软键盘						
					
					if(mOnEditTextClickListener != null){
						// The listener runs 300 ms after the press, on the main thread and after
						// the keyboard request, not within this touch event.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								mOnEditTextClickListener.onEditTextClick(textInputEditText);
							}
						}, 300);
					}
				}
				// Returning false lets the EditText still take focus and place the cursor.
				return false;
			}
		});

		sendTextButton = (Button)findViewById(R.id.sendTextButton);
		setSendTextButtonEnabled(true);
		sendTextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the listener runs. The text stays in the field;
				// clearing it is up to the caller, for example with
				// setTextInputEditTextValue(null).
				hideSoftKeyboard();
				if(mOnSendTextClickListener != null)
					mOnSendTextClickListener.onSendTextClick(v);
			}
		});


		interactiveInputDownRootLinearLayout = (LinearLayout)findViewById(R.id.interactiveInputDownRootLinearLayout);

		photoRelativeLayout = (RelativeLayout)findViewById(R.id.photoRelativeLayout);
		photoImageView = (ImageView)findViewById(R.id.photoImageView);
		photoTextView = (TextView)findViewById(R.id.photoTextView);
		photoRelativeLayout.setClickable(true);
		photoRelativeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clickable is turned off and back on within this same handler, so both changes
				// happen before the click returns.
				photoRelativeLayout.setClickable(false);

				// moreAction and the first button's label are set before the dialog shows, because
				// the dialog buttons read moreAction when pressed.
				if(isChoicePic){
					moreAction = moreAction_zhaoPian;
					setOptionOkButton1Text(R.string.take_pictures);

					showOptionDialog();
				}
				else{
					if(mOnOptionDlgButtonClickListener != null)
						mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v, option_xuanZheZhaoPian);
				}

				photoRelativeLayout.setClickable(true);
			}
		});

		videoRelativeLayout = (RelativeLayout)findViewById(R.id.videoRelativeLayout);
		videoImageView = (ImageView)findViewById(R.id.videoImageView);
		videoTextView = (TextView)findViewById(R.id.videoTextView);
		videoRelativeLayout.setClickable(true);
		videoRelativeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				videoRelativeLayout.setClickable(false);
				
				// Mirrors the photo tile: set moreAction and relabel the first dialog button
				// before showing, or report option_xuanZheShiPin directly.
				if(isChoiceVideo){
					moreAction = moreAction_shipin;
					setOptionOkButton1Text(R.string.shooting_video);

					showOptionDialog();
				}
				else{
					if(mOnOptionDlgButtonClickListener != null)
						mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v, option_xuanZheShiPin);
				}

				videoRelativeLayout.setClickable(true);
			}
		});
		//投屏按钮
		scoreRelativeLayout=(RelativeLayout)findViewById(R.id.scoreRelativeLayout);
		scoreImageView=(ImageView)findViewById(R.id.scoreImageView);
		scoreTextView=(TextView)findViewById(R.id.scoreTextView);
		scoreRelativeLayout.setClickable(true);
		// The score and correct-answer tiles never open the dialog; they report their option
		// string straight to the listener.
		scoreRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			scoreRelativeLayout.setClickable(false);
				if(mOnOptionDlgButtonClickListener != null){
					mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v, option_score);
				}
				scoreRelativeLayout.setClickable(true);
			}
		});
		//正确答案按钮
		correctAnswerRelativeLayout=(RelativeLayout) findViewById(R.id.correctAnswerRelativeLayout);
		correctAnswerImageView=(ImageView)findViewById(R.id.correctAnswerImageView);
		correctAnswerTextView=(TextView)findViewById(R.id.correctAnswerTextView);
		correctAnswerRelativeLayout.setClickable(true);
		correctAnswerRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				correctAnswerRelativeLayout.setClickable(false);
				if(mOnOptionDlgButtonClickListener !=null){
					mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v,option_correct_answer);
				}
				correctAnswerRelativeLayout.setClickable(true);
			}
		});
		// Runs after every view is found because setToggleStatusResId touches the send, more and
		// lower-row views. Starting from inputStatus, the call shows the input icon and text
		// layout and leaves currToggleStatus at voiceStatus.
		currToggleStatus = inputStatus; //默认是输入模式
		setToggleStatusResId(-1, -1);

		createOptionDialog();
	}

	//设置当前状态是语音还是输入
	public void setCurrToggleStatus(String toggleStatus){
		// Only changes the stored token; nothing is redrawn until the next toggle tap or
		// setToggleStatusResId, which then shows the mode passed here. Pass inputStatus or
		// voiceStatus themselves, since the checks compare references.
		this.currToggleStatus = toggleStatus;
	}
	
	//获取当前状态是语音还是输入
	public String getCurrToggleStatus(){
		return this.currToggleStatus;
	}

	//设置上面输入区域的背景
	public void setInteractiveInputUpRootLinearLayoutBackground(int resid){
		interactiveInputUpRootLinearLayout.setBackgroundResource(resid);
	}

	//设置切换状态按钮的图标
	public void setToggleStatusResId(int inputStatusResId, int voiceStatusResId){
		// Passing -1 for either id picks the default icon. Each call also runs a full toggle:
		// right after construction the text layout is shown, and one call switches to the voice
		// layout and sets currToggleStatus back to inputStatus.
		if(inputStatusResId != -1)
			this.inputStatusResId = inputStatusResId;
		else
			this.inputStatusResId = R.drawable.input_status_icon;

		if(voiceStatusResId != -1)
			this.voiceStatusResId = voiceStatusResId;
		else
			this.voiceStatusResId = R.drawable.voice_status_icon;

		setToggleImageButtonImageResource();
		showVoiceLayoutOrInputLayout();
	}

	//设置更多按钮的图标
	public void setMoreImageButtonResId(int resid){
		moreImageButton.setImageResource(resid);
	}

	//设置发送语音按钮的背景
	public void setSendVoiceButtonResId(int resid){
		sendVoiceButton.setBackgroundResource(resid);
	}
	
	//设置发送语音按钮是否可用
	public void setSendVoiceButtonEnabled(boolean enabled){
		sendVoiceButton.setEnabled(enabled);
	}
	
	//设置发送语音按钮的自定义权重
	public void setSendVoiceButtonWeight(int weight){
		// Width 0 with a weight makes the horizontal LinearLayout share spare width by weight.
		// With weights 3 and 1 on two siblings, this one gets three quarters. The new params
		// replace those from the layout file, margins included.
		LayoutParams lp = new LayoutParams(0,LayoutParams.WRAP_CONTENT,weight);
		sendVoiceButton.setLayoutParams(lp);
	}
	
	//设置发送语音按钮的字体颜色
	public void setSendVoiceButtonTextColor(int color){
		sendVoiceButton.setTextColor(color);
	}

	//设置输入框的背景
	public void setTextInputEditTextResId(int resid){
		textInputEditText.setBackgroundResource(resid);
	}
	
	//设置输入框的自定义权重
	public void setTextInputEditWeight(int weight){
		LayoutParams lp = new LayoutParams(0,LayoutParams.WRAP_CONTENT,weight);
		textInputEditText.setLayoutParams(lp);
	}
	
	//设置输入框的字体大小 unit=sp
	public void setTextInputEditTextSize(float size){
		textInputEditText.setTextSize(size);
	}
	
	//获取输入框的值
	public String getTextInputEditTextValue(){
		// Returns the trimmed text, or null when empty or whitespace-only: "  hi " gives "hi", and
		// "   " gives null.
		if(textInputEditText != null && textInputEditText.getText() != null && textInputEditText.getText().toString().trim().length() > 0)
			return textInputEditText.getText().toString().trim();
		else
			return null;
	}
	
	//设置输入框的值
	public void setTextInputEditTextValue(String value){
		// A non-blank value is stored untrimmed with the cursor after its last character; blank or
		// null clears the field. Either way the TextWatcher runs and updates the send and more
		// buttons.
		if(value != null && value.trim().length() > 0){
			textInputEditText.setText(value);
			
			textInputEditText.setSelection(value.length());
			
		}
		else
			textInputEditText.setText(null);
	}
	
	//设置发送文字按钮的背景
	public void setSendTextButtonResId(int resid){
		sendTextButton.setBackgroundResource(resid);
	}
	
	//设置发送文字按钮的自定义权重
	public void setSendTextButtonWeight(int weight){
		LayoutParams lp = new LayoutParams(0,LayoutParams.WRAP_CONTENT,weight);
		// Layout margins are in pixels, so this 10-pixel gap does not scale with screen density.
		lp.leftMargin = 10;
		sendTextButton.setLayoutParams(lp);
	}
	
	//设置发送文字按钮的字体颜色
	public void setSendTextButtonTextColor(int color){
		sendTextButton.setTextColor(color);
	}
	
	//设置发送文字按钮的字体
	public void setSendTextButtonTXT(String txt){
		sendTextButton.setText(txt);
	}
	
	//设置下面的选项区域背景
	public void setInteractiveInputDownRootLinearLayoutResId(int resid){
		interactiveInputDownRootLinearLayout.setBackgroundResource(resid);
	}

	public void setPhotoImageViewResId(int resid){
		photoImageView.setImageResource(resid);
	}
	
	//设置Photo图标是否可用
	public void setPhotoImageViewEnabled(boolean enabled){
		// Enables or disables the tile container, which holds the click listener, rather than the
		// image inside it.
		photoRelativeLayout.setEnabled(enabled);
	}
	
	public void setPhotoTextViewText(int resid){
		photoTextView.setText(resid);
	}
	
	public void setPhotoTextViewTextColor(int color){
		photoTextView.setTextColor(color);
	}
	
	public void setPhotoTextViewGone(){
		photoTextView.setVisibility(View.GONE);
	}
	
	public void setVideoImageViewResId(int resid){
		videoImageView.setImageResource(resid);
	}
	
	//设置Video图标是否可用
	public void setVideoImageViewEnabled(boolean enabled){
		videoRelativeLayout.setEnabled(enabled);
	}
	
	//显示或隐藏摄像头
	public void setVideoImageViewDisplay(int visibility){
		videoRelativeLayout.setVisibility(visibility);
	}
	
	public void setVideoTextViewText(int resid){
		videoTextView.setText(resid);
	}
	
	public void setVideoTextViewTextColor(int color){
		videoTextView.setTextColor(color);
	}
	
	//设置发送文字按钮是否可用
	public void setSendTextButtonEnabled(boolean enabled){
		sendTextButton.setEnabled(enabled);
	}
	
	public void setVideoTextViewTextGone(){
		videoTextView.setVisibility(View.GONE);
	}
	//投屏的设置
	public void setScoreBtVisibility(int visibility){
		scoreRelativeLayout.setVisibility(visibility);
	}
	public void setScoreBtImageResource(int  resid){
		scoreImageView.setImageResource(resid);
	}
	public void setScoreBtTextColor(int  color){
		scoreTextView.setTextColor(color);
	}
	//	正确答案的设置
	public void setCorrectAnswerBtVisibility(int visibility){
		correctAnswerRelativeLayout.setVisibility(visibility);
	}
	public void setCorrectAnswerBtImageResource(int  resid){
		correctAnswerImageView.setImageResource(resid);
	}
	public void setCorrectAnswerBtTextColor(int  color){
		correctAnswerTextView.setTextColor(color);
	}
	//显示录音提示对话框
	public void showVoicePromptDialog(int resid){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.interactiv_input_controls_voice_prompt_dialog, null);
		
		ImageView iv = (ImageView)view.findViewById(R.id.iicv_voice_prompt_iv);
		// Ids of 0 or below keep the image from the layout file.
		if(resid > 0)
			iv.setImageResource(resid);
		
		// One dialog is created and reused for all calls. setCancelable(false) means the back key
		// does not close it, so hideVoicePromptDialog is needed to remove it.
		if(voicePromptDialog == null){
			voicePromptDialog = new Dialog(getContext(), R.style.voicePromptDialogStyle);
			voicePromptDialog.setCancelable(false);	//点击取消键，不能取消
		}
		// The view inflated above, with this call's image, replaces the one shown before.
		voicePromptDialog.setContentView(view);
		
		voicePromptDialog.show();
	}
	
	//隐藏录音示对话框
	public void hideVoicePromptDialog(){
		// Does nothing when no prompt dialog was ever created.
		if(voicePromptDialog != null)
			voicePromptDialog.dismiss();
	}
	
	
	private void createOptionDialog(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.interactiv_input_controls_option_dialog, null);
		
		// Called once from _init while optionDialog is still null, so the inflated view becomes
		// the dialog content and the button fields point at views inside it.
		if(optionDialog == null){
			optionDialog = new Dialog(getContext(), R.style.optionDialogStyle);
			optionDialog.setCancelable(true);		//点击取消键，能取消
			optionDialog.setContentView(view);
		}
		
		optionDialogRootLinearLayout = (LinearLayout)view.findViewById(R.id.optionDialogRootLinearLayout);
		
		optionOkButton1 = (Button)view.findViewById(R.id.optionOkButton1);
		optionOkButton1.setClickable(true);
		optionOkButton1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// moreAction is set by the photo or video tile just before showOptionDialog, the
				// only place the dialog is shown, so it is non-null here. The first button maps it
				// to option_paiZhaoPian or option_paiShiPin.
				if(moreAction.equals(moreAction_zhaoPian))
					option = option_paiZhaoPian;
				else if(moreAction.equals(moreAction_shipin))
					option = option_paiShiPin;

				if(mOnOptionDlgButtonClickListener != null && option != null)
					mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v, option);

				if(optionDialog != null)
					optionDialog.dismiss();
			}
		});
		
		optionOkButton2 = (Button)view.findViewById(R.id.optionOkButton2);
		optionOkButton2.setClickable(true);
		optionOkButton2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The second button maps the same moreAction to option_xuanZheZhaoPian or
				// option_xuanZheShiPin.
				if(moreAction.equals(moreAction_zhaoPian))
					option = option_xuanZheZhaoPian;
				else if(moreAction.equals(moreAction_shipin))
					option = option_xuanZheShiPin;

				if(mOnOptionDlgButtonClickListener != null && option != null)
					mOnOptionDlgButtonClickListener.onOptionDlgButtonClick(v, option);

				if(optionDialog != null)
					optionDialog.dismiss();
			}
		});
		
		optionCancelButton = (Button)view.findViewById(R.id.optionCancelButton);
		optionCancelButton.setClickable(true);
		optionCancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(optionDialog != null)
					optionDialog.dismiss();
			}
		});
		
		// Docks the dialog window at the bottom of the screen.
		if(optionDialog != null)
			optionDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	
	public void setOptionDialogRootLinearLayoutResId(int resid){
		if(optionDialogRootLinearLayout != null)
			optionDialogRootLinearLayout.setBackgroundResource(resid);
	}
	
	
	//设置optionDialog的optionOkButton1是否可用
	public void setOptionOkButton1Clickable(boolean clickable){
		// Uses setClickable, so the button keeps its enabled look; optionOkButton2 and the cancel
		// button use setEnabled instead.
		if(optionOkButton1 != null)
			optionOkButton1.setClickable(clickable);
	}
	
	public void setOptionOkButton1ResId(int resid){
		if(optionOkButton1 != null)
			optionOkButton1.setBackgroundResource(resid);
	}
	
	/**
	 * The photo and video tiles call this each time before showing, so the label matches the tile
	 * that opened the dialog.
	 */
	private void setOptionOkButton1Text(int resid){
		if(optionOkButton1 != null)
			optionOkButton1.setText(resid);
	}
	
	
	//设置optionDialog的optionOkButton2是否可用
	public void setOptionOkButton2Clickable(boolean clickable){
		if(optionOkButton2 != null)
			optionOkButton2.setEnabled(clickable);
	}
	
	public void setOptionOkButton2ResId(int resid){
		if(optionOkButton2 != null)
			optionOkButton2.setBackgroundResource(resid);
	}
	
	//设置optionDialog的optionCancelButton是否可用
	public void setOptionCancelButtonClickable(boolean enabled){
		if(optionCancelButton != null)
			optionCancelButton.setEnabled(enabled);
	}
	
	public void setOptionCancelButtonResId(int resid){
		if(optionCancelButton != null)
			optionCancelButton.setBackgroundResource(resid);
	}


	//显示选项对话框
	private void showOptionDialog(){
		if(optionDialog != null)
			optionDialog.show();
	}
	
	//设置切换输入模式和语音消息模式的图标
	public void setToggleImageButtonImageResource(){
		// Compares references, so any other String leaves the icon unchanged.
		if(currToggleStatus == inputStatus)
			toggleImageButton.setImageResource(inputStatusResId);
		else if(currToggleStatus == voiceStatus)
			toggleImageButton.setImageResource(voiceStatusResId);
	}

	/*
	 * 处理切换语音和输入模式的布局
	 * 注:先切换，后显示
	 * */
	public void showVoiceLayoutOrInputLayout(){
		// Reads the status, shows that layout, then flips it. inputStatus shows the text field and
		// sets voiceStatus; voiceStatus shows the voice button and sets inputStatus. In the text
		// branch, the send and more buttons follow the trimmed text as the TextWatcher does.
		if(currToggleStatus == inputStatus){
			sendVoiceButton.setVisibility(View.GONE);
			textInputEditText.setVisibility(View.VISIBLE);
			
			String inputText = textInputEditText.getText().toString().trim();
			if(inputText != null && inputText.length() > 0){
				sendTextButton.setVisibility(View.VISIBLE);
				moreImageButton.setVisibility(View.GONE);
			}
			else{
				sendTextButton.setVisibility(View.GONE);
				
				if(isShowMoreButton)
					moreImageButton.setVisibility(View.VISIBLE);
			}
			
			// The lower row closes on every switch.
			showOrHideMoreActionLayout(View.GONE);
			
			//切换状态
			currToggleStatus = voiceStatus;
 		}
		else if(currToggleStatus == voiceStatus){
			textInputEditText.setVisibility(View.GONE);
			sendTextButton.setVisibility(View.GONE);
			sendVoiceButton.setVisibility(View.VISIBLE);
			
			if(isShowMoreButton)
				moreImageButton.setVisibility(View.VISIBLE);
			
			// The keyboard is hidden because the text field has just become GONE.
			hideSoftKeyboard();

			showOrHideMoreActionLayout(View.GONE);
			
			//切换状态
			currToggleStatus = inputStatus;
		}
		
	}
	
	public void setToggleImageButtonVisibility(int visibility){
		if(toggleImageButton != null)
			toggleImageButton.setVisibility(visibility);
	}
	
	public void setMoreImageButtoVisibility(int visibility){
		// Later text changes and toggles may show the more button again while isShowMoreButton is
		// true.
		if(moreImageButton != null)
			moreImageButton.setVisibility(visibility);
	}
	
	//是否选择图片
	public boolean isChoicePic() {
		return isChoicePic;
	}

	//设置选择图片
	public void setChoicePic(boolean isChoicePic) {
		this.isChoicePic = isChoicePic;
	}

	//是否选择视频
	public boolean isChoiceVideo() {
		return isChoiceVideo;
	}

	//设置是否选择视频
	public void setChoiceVideo(boolean isChoiceVideo) {
		this.isChoiceVideo = isChoiceVideo;
	}
	
	public void showSoftKeyboard(){
		if(imm != null && textInputEditText != null){
			// The flag is set before the request, whether or not the keyboard appears. SHOW_FORCED
			// asks the input method to show the keyboard even without an explicit user request.
			softKeyboardIsDisplay = true;
			imm.showSoftInput(textInputEditText, InputMethodManager.SHOW_FORCED);
			textInputEditText.setCursorVisible(true);
		}
	}
	
	public void hideSoftKeyboard(){
		if(imm != null && textInputEditText != null){
			IBinder binder = textInputEditText.getWindowToken();
			// The window token is null while the view is not attached to a window. In that case
			// nothing changes and the flag keeps its value.
			if(binder != null){
				softKeyboardIsDisplay = false;
				imm.hideSoftInputFromWindow(binder, 0); 
				textInputEditText.setCursorVisible(false);
			}
		}
	}
	
	//获取软键盘是否在显示
	public boolean getSoftKeyboardIsDisplay(){
		return softKeyboardIsDisplay;
	}
	
	
	//按键监听
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		
		// Logs every key event routed here, down and up alike.
		Log.i(logTag, "dispatchKeyEventPreIme event.getAction()=" + event.getAction() + "; event.getKeyCode()=" + event.getKeyCode());
		
		// Children and the superclass handle the event first; their result is returned unless this
		// view handles back.
		boolean ret = super.dispatchKeyEventPreIme(event);
		//判断是否是按下键，并且是否和KeyEvent.KEYCODE_BACK一样
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			
			// Back pressed while this view's flag says the keyboard is up: the keyboard is hidden,
			// and returning true consumes the event before the input method and the rest of key
			// dispatch see it. With the flag false, the event passes on unchanged.
			if(getSoftKeyboardIsDisplay()){
				hideSoftKeyboard();
				ret = true;
			}
		}
		
		return ret;
	}
	
	public void showOrHideMoreActionLayout(int visibility){
		// Accepts View.VISIBLE, INVISIBLE or GONE, though the more button's click only recognizes
		// GONE and VISIBLE.
		if(interactiveInputDownRootLinearLayout != null)
			interactiveInputDownRootLinearLayout.setVisibility(visibility);
	}
	
	public void setIsShowMoreButton(boolean isShow){
		// Takes effect at the next text change or mode switch; the button's current visibility is
		// left as it is.
		this.isShowMoreButton = isShow;
	}
}
