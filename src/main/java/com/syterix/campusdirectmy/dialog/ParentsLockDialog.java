/*
 * Full-screen, non-cancelable dialog that asks for a four-digit parent lock code and checks it
 * through the User object. The embedded NumberKeyboardView reports each key as an action plus the
 * current digit list. The dialog mirrors that list into four single-character slots. Once a number
 * press brings the list to four, the joined code is sent to user.checkParentLock with
 * checkParentLockHandler as the reply target. On reply code 0 the handler reports the code through
 * checkPasswordSuccess and dismisses; any other code keeps the dialog open and shows a toast.
 */
package com.syterix.campusdirectmy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.campusdirectmy.view.NumberKeyboardView;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class ParentsLockDialog extends Dialog {
	private static Logger Log = Logger.getLogger(ParentsLockDialog.class);
	private Context mContext = null;
	/**
	 * Picks the window's fullscreen flag, the DisplayUtil base size and the spacer height used
	 * while the keyboard is hidden.
	 */
	private boolean haveStatusBar = true;
	private User user = null;
	private ParentsLockDialog.OnClickListener onClickListener = null;
	private boolean isGreenSkin = false;

	TextView number1_tv = null, number2_tv = null, number3_tv = null, number4_tv = null;
	private NumberKeyboardView numberKeyboardView = null;
	private ProgressBar progressBar_pb = null;

	private View topSpaceView_v = null;
	/**
	 * Last code sent for checking; the handler reads it on success, so it must be set before
	 * checkParentLock is called.
	 */
	private String checkPassword = null;
	/**
	 * Top spacer height for when the keyboard is hidden: 339 with the status bar, 363 without.
	 */
	private int cenectSpaceHeight = 0;

	public ParentsLockDialog(Context context, boolean _haveStatusBar, User _user, boolean _isGreenSkin,
			ParentsLockDialog.OnClickListener l) {
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;
		haveStatusBar = _haveStatusBar;
		user = _user;
		isGreenSkin = _isGreenSkin;
		onClickListener = l;
		Window window = this.getWindow();

		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// Back key and outside touches do not close the dialog; only the close icon, a successful
		// check or the caller's own dismiss or hide do.
		setCancelable(false);
		if (haveStatusBar) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new DisplayUtil(mContext, 720, 1231);
			cenectSpaceHeight = 339;
		} else {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new DisplayUtil(mContext, 720, 1280);
			cenectSpaceHeight = 363;
		}

		// 加载视图
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.cdm_parents_lock_dialog, null);
		// 设置控件
		// 顶部空白区
		topSpaceView_v = v.findViewById(R.id.cdm_pldlg_topSpaceView_v);
		ViewUtils.setViewLayoutParams(topSpaceView_v, -1, 15);
		LinearLayout bodyRoot_ll = (LinearLayout) v.findViewById(R.id.cdm_pldlg_bodyRoot_ll);
		ViewUtils.setViewLayoutParams(bodyRoot_ll, 695, 553);
		// 关闭按钮
		ImageView closeIcon_iv = (ImageView) v.findViewById(R.id.cdm_pldlg_closeIcon_iv);
		// The listener is optional; the dialog still closes when none was given.
		ViewUtils.setViewLayoutParams(closeIcon_iv, 68, 68, new float[]{0, 0, 0, 10});
		closeIcon_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.closeIconClick();
				}
				ParentsLockDialog.this.dismiss();
			}
		});
		// 标题
		RelativeLayout bodyTitleRoot_rl = (RelativeLayout) v.findViewById(R.id.cdm_pldlg_bodyTitleRoot_rl);
		ViewUtils.setViewLayoutParams(bodyTitleRoot_rl, -1, 118);
		ImageView bodyTitleIcon_iv = (ImageView) v.findViewById(R.id.cdm_pldlg_bodyTitleIcon_iv);
		ViewUtils.setViewLayoutParams(bodyTitleIcon_iv, 20, 54, new float[]{0, 0, 14});
		TextView bodyTitleTXT_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyTitleTXT_tv);
		bodyTitleTXT_tv.setTextSize(DisplayUtil.px2sp(36f));
		// 内容区
		LinearLayout bodyContentRoot_ll = (LinearLayout) v.findViewById(R.id.cdm_pldlg_bodyContentRoot_ll);
		ViewUtils.setViewLayoutParams(bodyContentRoot_ll, -1, 357);
		TextView bodyContentTip_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyContentTip_tv);
		bodyContentTip_tv.setTextSize(DisplayUtil.px2sp(30f));
		ViewUtils.setViewLayoutParams(bodyContentTip_tv, -1, -1, new float[]{0, 0, 0, 70});
		// 数字区
		LinearLayout bodyNumberRoot_ll = (LinearLayout) v.findViewById(R.id.cdm_pldlg_bodyNumberRoot_ll);
		bodyNumberRoot_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the digit row shrinks the top spacer back to 15 and brings the keyboard
				// back after a cancel hid it.
				ViewUtils.setViewLayoutParams(topSpaceView_v, -1, 15);
				numberKeyboardView.setVisibility(true);
			}
		});
		number1_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyNumber1_tv);
		number1_tv.setText(" ");
		View bodyNumberSpace1_v = v.findViewById(R.id.cdm_pldlg_bodyNumberSpace1_v);
		number1_tv.setTextSize(DisplayUtil.px2sp(30f));
		ViewUtils.setViewLayoutParams(bodyNumberSpace1_v, 45, 5);
		number2_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyNumber2_tv);
		number2_tv.setText(" ");
		View bodyNumberSpace2_v = v.findViewById(R.id.cdm_pldlg_bodyNumberSpace2_v);
		number2_tv.setTextSize(DisplayUtil.px2sp(30f));
		ViewUtils.setViewLayoutParams(bodyNumberSpace2_v, 45, 5);
		number3_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyNumber3_tv);
		number3_tv.setText(" ");
		View bodyNumberSpace3_v = v.findViewById(R.id.cdm_pldlg_bodyNumberSpace3_v);
		number3_tv.setTextSize(DisplayUtil.px2sp(30f));
		ViewUtils.setViewLayoutParams(bodyNumberSpace3_v, 45, 5);
		number4_tv = (TextView) v.findViewById(R.id.cdm_pldlg_bodyNumber4_tv);
		number4_tv.setText(" ");
		number4_tv.setTextSize(DisplayUtil.px2sp(30f));
		// 底部空白区
		View bottomSpaceView_v = v.findViewById(R.id.cdm_pldlg_bottomSpaceView_v);
		ViewUtils.setViewLayoutParams(bottomSpaceView_v, -1, 38);
		// 数字键盘
		numberKeyboardView = (NumberKeyboardView) v.findViewById(R.id.cdm_pldlg_numberKeyboardView_nkbv);
		numberKeyboardView.setOnCallBackListener(new NumberKeyboardView.OnCallBackListener() {
			@Override
			public void itemClick(String action, ArrayList<String> passwordArray) {
				Log.info("itemClick action=" + action + "; passwordArray.size=" + (passwordArray == null ? 0 : passwordArray.size()));
				// A null or empty action is ignored, so nothing is redrawn.
				if (!TextUtils.isEmpty(action)) {
					if (action.compareTo("action_number") == 0 || action.compareTo("action_delete") == 0) {
						// Slots are filled from the list in order and the rest are set to a space.
						// For example, ["7","2"] shows 7 and 2 in the first two slots and blanks
						// the last two.
						if (passwordArray.size() == 4) {
							number1_tv.setText(passwordArray.get(0));
							number2_tv.setText(passwordArray.get(1));
							number3_tv.setText(passwordArray.get(2));
							number4_tv.setText(passwordArray.get(3));
							// Only a number press that brings the list to four sends the check. A
							// delete action only redraws. Without a user the digits show but
							// nothing is checked.
							if (user != null && action.compareTo("action_number") == 0) {
								progressBar_pb.setVisibility(View.VISIBLE);
								// For example, ["1","2","3","4"] becomes "1234".
								checkPassword = passwordArray.get(0) + passwordArray.get(1) + passwordArray.get(2) + passwordArray.get(3);
								user.checkParentLock(checkPassword, checkParentLockHandler);
							}
						} else if (passwordArray.size() == 3) {
							number1_tv.setText(passwordArray.get(0));
							number2_tv.setText(passwordArray.get(1));
							number3_tv.setText(passwordArray.get(2));
							number4_tv.setText(" ");
						} else if (passwordArray.size() == 2) {
							number1_tv.setText(passwordArray.get(0));
							number2_tv.setText(passwordArray.get(1));
							number3_tv.setText(" ");
							number4_tv.setText(" ");
						} else if (passwordArray.size() == 1) {
							number1_tv.setText(passwordArray.get(0));
							number2_tv.setText(" ");
							number3_tv.setText(" ");
							number4_tv.setText(" ");
						} else {
							// Covers an empty list and any size above four by blanking every slot.
							number1_tv.setText(" ");
							number2_tv.setText(" ");
							number3_tv.setText(" ");
							number4_tv.setText(" ");
						}
					} else if (action.compareTo("action_cancel") == 0) {
						// Hiding the keyboard grows the top spacer. With a status bar it becomes
						// 339 − 49 = 290; without one it becomes 363.
						if (haveStatusBar) {
							ViewUtils.setViewLayoutParams(topSpaceView_v, -1, cenectSpaceHeight - 49);
						} else {
							ViewUtils.setViewLayoutParams(topSpaceView_v, -1, cenectSpaceHeight);
						}
						numberKeyboardView.setVisibility(false);
					}
				}
			}
		});
		// This lookup comes after the keyboard listener is registered. The listener reads this
		// field only when a key event arrives.
		progressBar_pb = (ProgressBar) v.findViewById(R.id.cdm_pldlg_progressBar_pb);
		if (isGreenSkin) {
			//标题背景
			bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
			bodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_gre);
			//内容区域
			bodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
			//关闭按钮
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
		} else {
			//标题背景
			bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
			bodyTitleIcon_iv.setImageResource(R.drawable.liw_tips_dlg_title_icon_org);
			//内容区域
			bodyContentRoot_ll.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
			//关闭按钮
			closeIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
		}
		// The skin branch above only swaps drawables; sizes and listeners are the same for both
		// skins.
		setContentView(v);
	}

	@Override
	public void show() {
		Log.info("show");
		super.show();
	}

	@Override
	public void hide() {
		Log.info("hide");
		// Hide also dismisses, so a hidden dialog is torn down rather than kept for a later show.
		super.hide();
		dismiss();
	}

	@Override
	public void dismiss() {
		Log.info("dismiss");
		super.dismiss();
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before any key
	 * can send a check. With no Looper argument, it is bound to the Looper of the thread that
	 * builds the dialog.
	 */
	private Handler checkParentLockHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkParentLockHandler msg.what=" + msg.what);
			// The spinner is hidden on every reply, success or not.
			progressBar_pb.setVisibility(View.GONE);
			if (msg.what == 0) {
				if (onClickListener != null) {
					onClickListener.checkPasswordSuccess(checkPassword);
				}
				dismiss();
			} else {
				// The entered digits stay in the slots; the user must delete them to try again.
				MyToast.show("请检查输入的密码是否正确", Toast.LENGTH_LONG);
			}
			// Returning false lets Handler.handleMessage run as well; for this plain Handler that
			// does nothing more.
			return false;
		}
	});

	/**
	 * Callbacks to the creator: one when the close icon is pressed, one with the verified code
	 * before the dialog dismisses itself.
	 */
	public interface OnClickListener {
		void closeIconClick();

		void checkPasswordSuccess(String _password);
	}
}
