/*
 * Shows a full-screen quiz dialog with a question image, up to eight choice buttons labelled with
 * letters, numbers or 是/否, an optional countdown, and a submit button that lights up once any
 * option is selected. The constructor inflates the layout and scales every view for one of two
 * arrangements chosen by closeIconLocation. It also wires all click listeners and starts the
 * countdown when the test is timed. On submit, the selected labels are joined with semicolons and
 * passed to courseHourTest.setAnswer, and totalScore is then read to show a right or wrong image
 * before an automatic close two seconds later. Two MyRunLastHandler callbacks drive the countdown
 * and the auto-close; hide and dismiss cancel both, and dismiss reports the result to the
 * listener.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.CourseHourTest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen answer dialog; everything is built in the constructor, and the dialog is then only
 * shown, hidden or dismissed.
 */
public class AnswerDialog extends Dialog{
	/**
	 * Keys into optionHashMap, one per option type, selecting which label list gives each button
	 * its text.
	 */
	public static final String KEY_ENGLISH_LETTER = "key_english_letter";
	public static final String KEY_NUMBER = "key_number";
	public static final String KEY_BOOLEAN = "key_boolean";
	private static Logger Log = Logger.getLogger(AnswerDialog.class);

	/**
	 * May be null; dismiss then always reports false and never calls submitQuickTest.
	 */
	Points userPoints = null;
	/**
	 * Maps each KEY_ constant to its ordered label list, so that button index i takes label i.
	 */
	private HashMap<String, ArrayList<String>> optionHashMap = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> englishLetterData = new ArrayList<String>();
	private ArrayList<String> numberData = new ArrayList<String>();
	/**
	 * Holds 是 at index 0 and 否 at index 1; the click and submit code relies on this order to find
	 * the paired button and to map the labels to "yes" and "no".
	 */
	private ArrayList<String> booleanData = new ArrayList<String>();
	
	// 根容器
	private RelativeLayout liw_adl_rl_root = null;
	// 答题布局容器
	private LinearLayout liw_adl_ll = null;
	// 题目跟新布局
	private FrameLayout title_fl = null;
	// 右上角叉号关闭按钮
	private ImageView close_icon = null;
	// 横屏时的关闭按钮
	private ImageView close_icon1 = null;
	private ImageView liw_adl_title_bottom_bg = null;
	// 用时区域bg
	private RelativeLayout liw_adl_left_top_bg = null;
	private ImageView liw_adl_left_top_bg_iv = null;
	// 用时背景
	private RelativeLayout liw_adl_second = null;
	// 用时数字
	private TextView liw_adl_tv_second = null;
	// 题目
	private RelativeLayout liw_adl_title = null;
	private TextView liw_adl_title_tv = null;
	// 无用时题目
	private RelativeLayout liw_adl_title1 = null;
	private TextView liw_adl_title_tv1 = null;
	// 运动用时功能区域
	private RelativeLayout liw_adl_rl_second_move = null;
	// 圆形区域内的数字
	private TextView liw_adl_tv_second_move = null;
	// 问题题图
	private RelativeLayout liw_adl_rl_qestion = null;
	private ImageView liw_adl_il_qestion = null;
	// 答案区域
	private LinearLayout liw_adl_ll_answer_root = null;
	private LinearLayout liw_adl_ll_answer_1 = null;
	private LinearLayout liw_adl_ll_answer_2 = null;
	// 提交按钮区域
	private RelativeLayout liw_adl_rl_cancel = null;
	// 提交按钮
	private TextView liw_adl_tv_cancel = null;
	// 正确错误图片
	private ImageView answer_dialog_rigthOrFalse = null;
	private RelativeLayout answer_dialog_rigthOrFalse_rl = null;
	// 小题提示数字
	private TextView smallTitleTip_tv = null;
	private TextView smallTitleTip1_tv = null;

	private Context mContext = null;
	/**
	 * Picks the reference screen height given to DisplayUtil and whether the window is made
	 * full-screen.
	 */
	private boolean haveStatusBar = true;
	/**
	 * Must equal one of the two CLOSE_ICON_LOCATION constants; TOP gives the portrait arrangement
	 * with two answer rows, RIGHT gives the landscape one with a single row.
	 */
	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private OnCallBackListener onCallBackListener = null;
	/**
	 * Remaining seconds of a timed test, set to testTime * 60 and lowered by one on each
	 * runTimehandler tick.
	 */
	private int mTime = 0;
	/**
	 * Recomputed on every option click by scanning both answer rows for a selected button.
	 */
	private boolean submitBtnEnabled = false;
	private CourseHourTest courseHourTest = null;
	private String questionURL = null;
	/**
	 * Tip text shown in both title variants by show(); it is hidden when empty.
	 */
	private String answerNumber;
	public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
	public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";

	/**
	 * Called from dismiss on every close path, with true only when a score of exactly "100" was
	 * recorded and userPoints is non-null.
	 */
	public interface OnCallBackListener {
		public void dialogDismiss(boolean rightOrFalse);
	}

	/**
	 * closeIconLocation must be non-null, because String.compareTo throws on a null argument;
	 * qestionUrl may be empty, in which case no image is loaded.
	 */
	public AnswerDialog(Context context, Points userPoints, boolean haveStatus, String closeIconLocation,
			CourseHourTest courseHourTest, String qestionUrl, String smallTitleTip,
			OnCallBackListener onCallBackListener) {
		// runTimehandler and closehandler are field initialisers, so they already exist once super
		// returns and before any later line of this body runs.
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;
		this.userPoints = userPoints;
		haveStatusBar = haveStatus;
		this.closeIconLocation = closeIconLocation;
		this.courseHourTest = courseHourTest;
		this.questionURL = qestionUrl;
		answerNumber = smallTitleTip;
		this.onCallBackListener = onCallBackListener;
		// Each list holds at most eight labels, which matches the upper bound of eight on
		// choiceCount checked before the buttons are built.
		englishLetterData.add("A");
		englishLetterData.add("B");
		englishLetterData.add("C");
		englishLetterData.add("D");
		englishLetterData.add("E");
		englishLetterData.add("F");
		englishLetterData.add("G");
		englishLetterData.add("H");
		optionHashMap.put(KEY_ENGLISH_LETTER, englishLetterData);
		numberData.add("1");
		numberData.add("2");
		numberData.add("3");
		numberData.add("4");
		numberData.add("5");
		numberData.add("6");
		numberData.add("7");
		numberData.add("8");
		optionHashMap.put(KEY_NUMBER, numberData);
		booleanData.add("是");
		booleanData.add("否");
		optionHashMap.put(KEY_BOOLEAN, booleanData);
		// Stretching the window to MATCH_PARENT and clearing decor padding lets the scaled root
		// layout be positioned inside a full-screen window.
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// A back press cancels the dialog, and a cancel goes through the overridden dismiss, so
		// the listener is still notified.
		this.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mDialogView = inflater.inflate(R.layout.liw_answer_dialog, null);
		// 初始化各个控件的大小
		int W_0 = 0;
		int H_0 = 0;
		int W_1 = 0;
		int H_1 = 0;
		int H_2 = 0;
		int W_3 = 0;
		int H_3 = 0;
		int H_4 = 0;
		int W_5 = 0;
		int H_5 = 0;
		int W_6 = 0;
		int H_6 = 0;
		int W_7 = 0;
		int H_7 = 0;
		int H_8 = 0;
		int H_9 = 0;
		int H_10 = 0;
		int H_11 = 0;
		int W_12 = 0;
		int H_12 = 0;
		// 竖屏
		if (CLOSE_ICON_LOCATION_TOP.compareTo(closeIconLocation) == 0) {
			if (haveStatusBar == true) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Constructed with the reference screen size before any of the static
				// widthpx2px/heightpx2px conversions below; keeping the status bar lowers the
				// reference height from 1280 to 1231.
				new DisplayUtil(mContext, 720, 1231);
			} else {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 720, 1280);
			}
			W_0 = (int) DisplayUtil.widthpx2px(700);
			H_0 = (int) DisplayUtil.heightpx2px(970);
			W_1 = (int) DisplayUtil.widthpx2px(700);
			H_1 = (int) DisplayUtil.heightpx2px(970);
			H_2 = (int) DisplayUtil.heightpx2px(200);
			W_3 = (int) DisplayUtil.widthpx2px(190);
			H_3 = (int) DisplayUtil.heightpx2px(143);
			H_4 = (int) DisplayUtil.heightpx2px(120);
			W_5 = (int) DisplayUtil.widthpx2px(82);
			H_5 = (int) DisplayUtil.heightpx2px(120);
			W_6 = (int) DisplayUtil.widthpx2px(213);
			H_6 = (int) DisplayUtil.heightpx2px(120);
			W_7 = (int) DisplayUtil.widthpx2px(215);
			H_7 = (int) DisplayUtil.heightpx2px(170);
			H_8 = (int) DisplayUtil.heightpx2px(410);
			H_9 = (int) DisplayUtil.heightpx2px(190);
			H_10 = (int) DisplayUtil.heightpx2px(92);
			H_11 = (int) DisplayUtil.heightpx2px(170);
			W_12 = (int) DisplayUtil.widthpx2px(328);
			H_12 = (int) DisplayUtil.heightpx2px(80);
		}
		// 横屏
		else if (CLOSE_ICON_LOCATION_RIGHT.compareTo(closeIconLocation) == 0) {
			if (haveStatusBar == true) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 671);
			} else {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 720);
			}
			// Default landscape widths for up to four options; the branches below widen the root,
			// the inner layout and the title together for five to eight options.
			W_0 = (int) DisplayUtil.widthpx2px(710);
			W_1 = (int) DisplayUtil.widthpx2px(634);
			W_6 = (int) DisplayUtil.widthpx2px(198);
			// Each option beyond four adds 154 reference pixels to all three widths, e.g. W_0 710
			// to 864, 1018 and 1172, but the eighth adds only 98 (1172 to 1270). Counts of four or
			// less, or above eight, keep the defaults.
			if (courseHourTest != null) {
				if (courseHourTest.choiceCount > 4) {
					if (courseHourTest.choiceCount == 5) {
						W_0 = (int) DisplayUtil.widthpx2px(864);
						W_1 = (int) DisplayUtil.widthpx2px(788);
						W_6 = (int) DisplayUtil.widthpx2px(352);
					} else if (courseHourTest.choiceCount == 6) {
						W_0 = (int) DisplayUtil.widthpx2px(1018);
						W_1 = (int) DisplayUtil.widthpx2px(942);
						W_6 = (int) DisplayUtil.widthpx2px(506);
					} else if (courseHourTest.choiceCount == 7) {
						W_0 = (int) DisplayUtil.widthpx2px(1172);
						W_1 = (int) DisplayUtil.widthpx2px(1096);
						W_6 = (int) DisplayUtil.widthpx2px(660);
					} else if (courseHourTest.choiceCount == 8) {
						W_0 = (int) DisplayUtil.widthpx2px(1270);
						W_1 = (int) DisplayUtil.widthpx2px(1194);
						W_6 = (int) DisplayUtil.widthpx2px(758);
					}
				}
			}
			H_0 = (int) DisplayUtil.heightpx2px(700);
			H_1 = (int) DisplayUtil.heightpx2px(700);
			H_2 = (int) DisplayUtil.heightpx2px(152);
			W_3 = (int) DisplayUtil.widthpx2px(170);
			H_3 = (int) DisplayUtil.heightpx2px(128);
			H_4 = (int) DisplayUtil.heightpx2px(110);
			W_5 = (int) DisplayUtil.widthpx2px(74);
			H_5 = (int) DisplayUtil.heightpx2px(110);
			W_7 = (int) DisplayUtil.widthpx2px(192);
			H_6 = (int) DisplayUtil.heightpx2px(110);
			H_7 = (int) DisplayUtil.heightpx2px(152);
			H_8 = (int) DisplayUtil.heightpx2px(373);
			H_9 = (int) DisplayUtil.heightpx2px(88);
			H_10 = (int) DisplayUtil.heightpx2px(82);
			H_11 = (int) DisplayUtil.heightpx2px(87);
			W_12 = (int) DisplayUtil.widthpx2px(330);
			H_12 = (int) DisplayUtil.heightpx2px(80);
		}
		liw_adl_rl_root = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_rl_root);
		liw_adl_rl_root.getLayoutParams().width = W_0;
		liw_adl_rl_root.getLayoutParams().height = H_0;
		liw_adl_ll = (LinearLayout) mDialogView.findViewById(R.id.liw_adl_ll);
		liw_adl_ll.getLayoutParams().width = W_1;
		liw_adl_ll.getLayoutParams().height = H_1;
		title_fl = (FrameLayout) mDialogView.findViewById(R.id.title_fl);
		title_fl.getLayoutParams().height = H_2;
		// close_icon is the portrait close button and close_icon1 the landscape one; both simply
		// dismiss the dialog.
		close_icon = (ImageView) mDialogView.findViewById(R.id.close_icon);
		close_icon.getLayoutParams().width = (int) DisplayUtil.widthpx2px(70);
		close_icon.getLayoutParams().height = (int) DisplayUtil.heightpx2px(70);
		close_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		close_icon1 = (ImageView) mDialogView.findViewById(R.id.close_icon1);
		// The landscape close button is offset 42 reference pixels down and 6 right before its
		// size is set.
		RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) close_icon1.getLayoutParams();
		paras.topMargin = (int) DisplayUtil.heightpx2px(42);
		paras.leftMargin = (int) DisplayUtil.widthpx2px(6);
		close_icon1.setLayoutParams(paras);
		close_icon1.getLayoutParams().width = (int) DisplayUtil.widthpx2px(70);
		close_icon1.getLayoutParams().height = (int) DisplayUtil.heightpx2px(70);
		close_icon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Only one close button is shown for a matched location; an unmatched value leaves both as
		// inflated.
		if (CLOSE_ICON_LOCATION_TOP.compareTo(closeIconLocation) == 0) {
			close_icon.setVisibility(View.VISIBLE);
			close_icon1.setVisibility(View.GONE);
		} else if (CLOSE_ICON_LOCATION_RIGHT.compareTo(closeIconLocation) == 0) {
			close_icon.setVisibility(View.GONE);
			close_icon1.setVisibility(View.VISIBLE);
		}
		liw_adl_left_top_bg = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_left_top_bg);
		liw_adl_left_top_bg.getLayoutParams().width = W_3;
		liw_adl_left_top_bg.getLayoutParams().height = H_3;
		liw_adl_left_top_bg_iv = (ImageView) mDialogView.findViewById(R.id.liw_adl_left_top_bg_iv);
		liw_adl_title_bottom_bg = (ImageView) mDialogView.findViewById(R.id.liw_adl_title_bottom_bg);
		liw_adl_title_bottom_bg.getLayoutParams().height = H_4;
		liw_adl_second = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_second);
		liw_adl_second.getLayoutParams().width = W_5;
		liw_adl_second.getLayoutParams().height = H_5;
		liw_adl_tv_second = (TextView) mDialogView.findViewById(R.id.liw_adl_tv_second);
		liw_adl_tv_second.setTextSize(DisplayUtil.px2sp(26));
		liw_adl_title = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_title);
		liw_adl_title.getLayoutParams().width = W_6;
		liw_adl_title.getLayoutParams().height = H_6;
		liw_adl_title_tv = (TextView) mDialogView.findViewById(R.id.liw_adl_title_tv);
		liw_adl_title_tv.setTextSize(DisplayUtil.px2sp(26));
		smallTitleTip_tv = (TextView) mDialogView.findViewById(R.id.liw_adl_smallTitleTip_tv);
		smallTitleTip_tv.setTextSize(DisplayUtil.px2sp(20));
		liw_adl_title1 = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_title1);
		liw_adl_title1.getLayoutParams().height = H_6;
		liw_adl_title_tv1 = (TextView) mDialogView.findViewById(R.id.liw_adl_title_tv1);
		liw_adl_title_tv1.setTextSize(DisplayUtil.px2sp(26));
		smallTitleTip1_tv = (TextView) mDialogView.findViewById(R.id.liw_adl_smallTitleTip1_tv);
		smallTitleTip1_tv.setTextSize(DisplayUtil.px2sp(20));
		liw_adl_rl_second_move = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_rl_second_move);
		liw_adl_rl_second_move.getLayoutParams().width = W_7;
		liw_adl_rl_second_move.getLayoutParams().height = H_7;
		liw_adl_tv_second_move = (TextView) mDialogView.findViewById(R.id.liw_adl_tv_second_move);
		liw_adl_tv_second_move.setTextSize(DisplayUtil.px2sp(90));
		// testTime 0 hides the timer views and the timed title and shows the untimed title
		// instead. A null courseHourTest takes neither branch, so no countdown starts.
		if (courseHourTest != null) {
			if (courseHourTest.testTime == 0) {
				liw_adl_left_top_bg.setVisibility(View.INVISIBLE);
				liw_adl_second.setVisibility(View.INVISIBLE);
				liw_adl_title.setVisibility(View.INVISIBLE);
				liw_adl_rl_second_move.setVisibility(View.INVISIBLE);
				liw_adl_title1.setVisibility(View.VISIBLE);
			} else {
				// Minutes become seconds, e.g. testTime 2 gives mTime 120; the first tick comes
				// one second later and shows 119.
				mTime = courseHourTest.testTime * 60;
				runTimehandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
		View view = mDialogView.findViewById(R.id.view);
		view.getLayoutParams().height = (int) DisplayUtil.heightpx2px(1);
		liw_adl_rl_qestion = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_rl_qestion);
		liw_adl_rl_qestion.getLayoutParams().height = H_8;
		liw_adl_il_qestion = (ImageView) mDialogView.findViewById(R.id.liw_adl_il_qestion);
		// The question image is loaded only when a URL is given; otherwise the ImageView keeps its
		// layout content.
		if (!TextUtils.isEmpty(this.questionURL)) {
			ImageCache.displayImage(this.questionURL, liw_adl_il_qestion);
		}
		liw_adl_ll_answer_root = (LinearLayout) mDialogView.findViewById(R.id.liw_adl_ll_answer_root);
		liw_adl_ll_answer_root.getLayoutParams().height = H_9;
		liw_adl_ll_answer_1 = (LinearLayout) mDialogView.findViewById(R.id.liw_adl_ll_answer_1);
		liw_adl_ll_answer_2 = (LinearLayout) mDialogView.findViewById(R.id.liw_adl_ll_answer_2);
		liw_adl_rl_cancel = (RelativeLayout) mDialogView.findViewById(R.id.liw_adl_rl_cancel);
		liw_adl_rl_cancel.getLayoutParams().height = H_11;
		liw_adl_tv_cancel = (TextView) mDialogView.findViewById(R.id.liw_adl_tv_cancel);
		liw_adl_tv_cancel.setTextSize(DisplayUtil.px2sp(46));
		liw_adl_tv_cancel.getLayoutParams().width = W_12;
		liw_adl_tv_cancel.getLayoutParams().height = H_12;
		answer_dialog_rigthOrFalse = (ImageView) mDialogView.findViewById(R.id.answer_dialog_rigthOrFalse);
		// The result overlay stays hidden until submit; tapping it closes the dialog right away
		// instead of waiting for closehandler.
		answer_dialog_rigthOrFalse_rl = (RelativeLayout) mDialogView.findViewById(R.id.answer_dialog_rigthOrFalse_rl);
		answer_dialog_rigthOrFalse_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both rows are emptied before buttons are added, so row membership depends only on the
		// loop below.
		liw_adl_ll_answer_1.removeAllViews();
		liw_adl_ll_answer_2.removeAllViews();
		// Buttons are built only for choiceType above 0 and choiceCount from 1 to 8; otherwise the
		// rows stay empty and the submit button never gets a click listener.
		if (courseHourTest != null && courseHourTest.choiceType > 0 && (courseHourTest.choiceCount > 0 && courseHourTest.choiceCount <= 8)) {
			Log.info("choiceCount=" + courseHourTest.choiceCount + "; choiceType=" + courseHourTest.choiceType);
			int forCount = courseHourTest.choiceCount;
			boolean addLastButton = false;
			// 竖排且选项为奇数时补一个隐藏按钮,使两排对齐
			if (CLOSE_ICON_LOCATION_TOP.compareTo(closeIconLocation) == 0) {
				// In portrait, an odd count above two gets one extra button so that both rows hold
				// the same number, e.g. five options give forCount 6, with A, B and C in the first
				// row and D, E and a hidden blank in the second.
				if (courseHourTest.choiceCount > 2 && courseHourTest.choiceCount % 2 == 1) {
					forCount = courseHourTest.choiceCount + 1;
					addLastButton = true;
				}
			}
			for (int i = 0; i < forCount; i++) {
				final AnswerOptionView button = new AnswerOptionView(mContext);
				// Width 0 with weight 1 makes every button in a row share the row width equally,
				// the hidden padding button included.
				LinearLayout.LayoutParams answerbuttonPara = new LinearLayout.LayoutParams(0, H_10, 1);
				answerbuttonPara.gravity = Gravity.CENTER_VERTICAL;
				button.setLayoutParams(answerbuttonPara);
				button.changeSize(courseHourTest.choiceCount);
				button.setSelect(false);
				// The padding button (index equal to choiceCount) gets no label. With choiceType
				// 3, only the first two buttons get 是 and 否; any choiceType other than 1 to 3
				// leaves every label empty.
				if (i < courseHourTest.choiceCount) {
					if (courseHourTest.choiceType == 1) {
						// 设置A B C D E F G H
						button.setButtonTXT(optionHashMap.get(KEY_ENGLISH_LETTER).get(i));
					} else if (courseHourTest.choiceType == 2) {
						// 设置1 2 3 4 5 6 7 8
						button.setButtonTXT(optionHashMap.get(KEY_NUMBER).get(i));
					} else if (courseHourTest.choiceType == 3) {
						// 设置是 否
						if (i < 2) {
							button.setButtonTXT(optionHashMap.get(KEY_BOOLEAN).get(i));
						}
					}
				}
				int padding_left = 0;
				int padding_right = 0;
				int padding_top = 0;
				int padding_bottom = 0;
				// 竖排
				if (CLOSE_ICON_LOCATION_TOP.compareTo(closeIconLocation) == 0) {
					padding_left = (int) DisplayUtil.widthpx2px(6);
					padding_right = (int) DisplayUtil.widthpx2px(6);
					padding_top = (int) DisplayUtil.heightpx2px(6);
					padding_bottom = (int) DisplayUtil.heightpx2px(6);
					// The root padding is reset on each pass with the same values, so the result
					// matches setting it once.
					liw_adl_ll_answer_root.setPadding(padding_left, 0, padding_right, padding_bottom);
					button.setPadding(padding_left, padding_top, padding_right, padding_bottom);
					// The first half of forCount goes to row one and the rest to row two, e.g.
					// forCount 4 puts indices 0 and 1 in row one and 2 and 3 in row two; a count
					// of two leaves only 是 in row one.
					if (i < (forCount) / 2) {
						liw_adl_ll_answer_1.addView(button);
					} else {
						liw_adl_ll_answer_2.addView(button);
					}
					// Only the last button of a padded portrait layout is hidden; INVISIBLE keeps
					// its space so the two rows stay aligned.
					if (addLastButton) {
						if (i == forCount - 1) {
							button.setVisibility(View.INVISIBLE);
						}
					}
				} else if (CLOSE_ICON_LOCATION_RIGHT.compareTo(closeIconLocation) == 0) {// 横排
					padding_left = (int) DisplayUtil.widthpx2px(9);
					padding_right = (int) DisplayUtil.widthpx2px(9);
					padding_top = (int) DisplayUtil.heightpx2px(3);
					padding_bottom = (int) DisplayUtil.heightpx2px(6);
					liw_adl_ll_answer_root.setPadding(padding_left, padding_top, padding_right, padding_bottom);
					button.setPadding((int) DisplayUtil.widthpx2px(3), padding_top, (int) DisplayUtil.widthpx2px(3), padding_top);
					liw_adl_ll_answer_1.addView(button);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking a selected button deselects it; clicking an unselected one
						// selects it, after clearing its 是/否 partner if it has one.
						boolean isSelect = button.getSelect();
						if (isSelect) {
							button.setSelect(false);
						} else {
							// 是否
							AnswerOptionView otherButton = null;
							// Selecting 是 or 否 clears the other one, which is looked up in the
							// first row, or in the second row when the first row holds only 是.
							// Other option types allow several selections at once.
							String buttonTXT = button.getButtonTXT();
							if (!TextUtils.isEmpty(buttonTXT)) {
								if (buttonTXT.compareTo(optionHashMap.get(KEY_BOOLEAN).get(0)) == 0) {
									otherButton = (AnswerOptionView) (liw_adl_ll_answer_1.getChildCount() > 1 ? liw_adl_ll_answer_1.getChildAt(1) : liw_adl_ll_answer_2.getChildAt(0));
								} else if (buttonTXT.compareTo(optionHashMap.get(KEY_BOOLEAN).get(1)) == 0) {
									otherButton = (AnswerOptionView) liw_adl_ll_answer_1.getChildAt(0);
								}
							}
							// For letter and number options otherButton stays null, so several
							// options can be selected together.
							if (otherButton != null) {
								otherButton.setSelect(false);
							}
							button.setSelect(true);
						}
						// Submit is enabled if any button in either row is selected; the second
						// row is scanned only when the first row also has children.
						submitBtnEnabled = false;
						if (courseHourTest != null && liw_adl_ll_answer_1.getChildCount() > 0) {
							for (int i = 0; i < liw_adl_ll_answer_1.getChildCount(); i++) {
								AnswerOptionView answerButton = (AnswerOptionView) liw_adl_ll_answer_1.getChildAt(i);
								if (answerButton != null) {
									if (answerButton.getSelect() == true) {
										submitBtnEnabled = true;
										break;
									}
								}
							}
						}
						if (courseHourTest != null && liw_adl_ll_answer_1.getChildCount() > 0 && liw_adl_ll_answer_2.getChildCount() > 0) {
							for (int i = 0; i < liw_adl_ll_answer_2.getChildCount(); i++) {
								AnswerOptionView answerButton = (AnswerOptionView) liw_adl_ll_answer_2.getChildAt(i);
								if (answerButton != null) {
									if (answerButton.getSelect() == true) {
										submitBtnEnabled = true;
										break;
									}
								}
							}
						}
						// 判断提交按钮是否点亮
						if (!submitBtnEnabled) {
							liw_adl_tv_cancel.setBackgroundResource(R.drawable.liw_answer_commit_bg_n);
							liw_adl_tv_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// 不可提交
									MyToast.show("请选择答案,在提交!!", Toast.LENGTH_SHORT);
								}
							});
							liw_adl_tv_cancel.setTextColor(liw_adl_tv_cancel.getResources().getColor(R.color.liw_adl_answer_commit));
						} else {
							liw_adl_tv_cancel.setBackgroundResource(R.drawable.liw_answer_commit_bg_f);
							liw_adl_tv_cancel.setTextColor(Color.WHITE);
							liw_adl_tv_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Once the result overlay is visible, further taps on submit
									// are ignored, so an answer is submitted only once.
									if (answer_dialog_rigthOrFalse_rl.getVisibility() != View.VISIBLE) {
										// Selected labels are joined in row order with ";", e.g. A
										// and C selected give "A;C", and 是 alone gives "yes".
										// Buttons with empty labels, such as the hidden padding
										// one, add nothing.
										String answer = "";
										if (courseHourTest != null && liw_adl_ll_answer_1.getChildCount() > 0) {
											for (int i = 0; i < liw_adl_ll_answer_1.getChildCount(); i++) {
												AnswerOptionView answerButton = (AnswerOptionView) liw_adl_ll_answer_1.getChildAt(i);
												if (answerButton != null) {
													if (answerButton.getSelect() == true) {
														String answers = answerButton.getButtonTXT();
														if (!TextUtils.isEmpty(answers)) {
															if (answers.compareTo(optionHashMap.get(KEY_BOOLEAN).get(0)) == 0) {
																answers = "yes";
															} else if (answers.compareTo(optionHashMap.get(KEY_BOOLEAN).get(1)) == 0) {
																answers = "no";
															}
															if (answer.length() == 0) {
																answer += answers;
															} else {
																answer += ";" + answers;
															}
														}
													}
												}
											}
										}
										if (courseHourTest != null && liw_adl_ll_answer_1.getChildCount() > 0 && liw_adl_ll_answer_2.getChildCount() > 0) {
											for (int i = 0; i < liw_adl_ll_answer_2.getChildCount(); i++) {
												AnswerOptionView answerButton = (AnswerOptionView) liw_adl_ll_answer_2.getChildAt(i);
												if (answerButton != null) {
													if (answerButton.getSelect() == true) {
														String answers = answerButton.getButtonTXT();
														if (!TextUtils.isEmpty(answers)) {
															if (answers.compareTo(optionHashMap.get(KEY_BOOLEAN).get(0)) == 0) {
																answers = "yes";
															} else if (answers.compareTo(optionHashMap.get(KEY_BOOLEAN).get(1)) == 0) {
																answers = "no";
															}
															if (answer.length() == 0) {
																answer += answers;
															} else {
																answer += ";" + answers;
															}
														}
													}
												}
											}
										}
										// An empty answer can still occur when only unlabelled
										// buttons are selected; nothing is submitted then and the
										// dialog stays open.
										if (answer.length() > 0) {
											// The joined answer is stored at index 0 of the test
											// before totalScore is read on the following lines.
											courseHourTest.setAnswer(0, answer);
											Log.info("answer = " + answer + ";" + courseHourTest.totalScore);
											// 判断是否回答正确
											answer_dialog_rigthOrFalse_rl.setVisibility(View.VISIBLE);
											// The submit area is hidden while the result image
											// shows, and the overlay receives taps that close the
											// dialog.
											liw_adl_rl_cancel.setVisibility(View.INVISIBLE);
											// 100分 判断正确错误
											if (!TextUtils.isEmpty(courseHourTest.totalScore) && courseHourTest.totalScore.compareTo("100") == 0) {
												answer_dialog_rigthOrFalse.setImageResource(R.drawable.answer_dialog_answer_true);
											} else {
												answer_dialog_rigthOrFalse.setImageResource(R.drawable.answer_dialog_answer_false);
											}
											// The dialog closes itself two seconds after the
											// result is shown unless the user taps the overlay or
											// a close button first.
											closehandler.sendEmptyMessageDelayed(0, 2000);
											courseHourTest.requestAnswer(null);
										}
									}
								}
							});
						}
					}
				});
			}
		}
		setContentView(mDialogView);
	}

	/**
	 * Applies the tip text to both the timed and the untimed title just before showing, so each
	 * title variant shows the same text.
	 */
	@Override
	public void show() {
		Log.info("show");
		if (!TextUtils.isEmpty(answerNumber)) {
			this.smallTitleTip_tv.setText(answerNumber);
			this.smallTitleTip1_tv.setText(answerNumber);
			this.smallTitleTip_tv.setVisibility(View.VISIBLE);
			this.smallTitleTip1_tv.setVisibility(View.VISIBLE);
		} else {
			this.smallTitleTip_tv.setVisibility(View.GONE);
			this.smallTitleTip1_tv.setVisibility(View.GONE);
		}
		super.show();
	}

	/**
	 * Stops both pending callbacks without notifying the listener; show does not start them again,
	 * so a hidden timed dialog no longer counts down.
	 */
	@Override
	public void hide() {
		Log.info("hide");
		runTimehandler.cancel();
		closehandler.cancel();
		super.hide();
	}

	/**
	 * Every close path ends here: the close buttons, a tap on the result overlay, the back key,
	 * closehandler and the countdown reaching zero.
	 */
	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
		// Both handlers are cancelled after closing, so neither a pending tick nor the auto-close
		// runs on a dismissed dialog.
		closehandler.cancel();
		runTimehandler.cancel();
		boolean rightOrFalse = false;
		if (userPoints != null && courseHourTest != null && !TextUtils.isEmpty(courseHourTest.totalScore) && courseHourTest.totalScore.compareTo("100") == 0) {
			rightOrFalse = true;
		}
		if (onCallBackListener != null) {
			onCallBackListener.dialogDismiss(rightOrFalse);
		}
		// Unlike the callback result, points are submitted only when interactEntry is not 1, in
		// addition to the same score and null checks.
		if (userPoints != null && courseHourTest != null && courseHourTest.interactEntry != 1 && !TextUtils.isEmpty(courseHourTest.totalScore)
				&& courseHourTest.totalScore.compareTo("100") == 0) {
			this.userPoints.submitQuickTest(courseHourTest.testID, courseHourTest.courseCode, courseHourTest.courseHourID);
		}
	}
	
	/**
	 * Runs once a second for timed tests: each tick lowers mTime and shows it, and schedules the
	 * next tick until the time runs out. E.g. testTime 1 gives 60 ticks, roughly a minute, before
	 * the answer is requested and the dialog dismissed.
	 */
	private MyRunLastHandler runTimehandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (courseHourTest != null) {
				mTime--;
				Log.info("mTime" + mTime);
				liw_adl_tv_second_move.setText(mTime + "");
				if (mTime <= 0) {
					// 时间结束进入判分
					courseHourTest.requestAnswer(null);
					dismiss();
				} else {
					runTimehandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
			return false;
		}
	});
	/**
	 * Fired two seconds after a submit; it hides the result overlay and then closes the dialog
	 * through the overridden dismiss.
	 */
	private MyRunLastHandler closehandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			answer_dialog_rigthOrFalse_rl.setVisibility(View.GONE);
			dismiss();
			return false;
		}
	});
}
