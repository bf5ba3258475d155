/*
 * Runs a homework's diagnose exercises one at a time as a fragment page. onCreateView reads a
 * MyHomework from the current page's JSON parameters and loads its exercise list asynchronously.
 * The list handler fills myExerciseStatusData, then updateExerciseStatus, updateNewPhaseHandler
 * and drawTiByExercise show the entry at myExerciseStatusDataIndex. Submitting sends the answer
 * and the elapsed time; answerExerciseHandler either advances the index and repeats that chain or
 * opens the answer result page after the last exercise. Input switches between the system soft
 * keyboard and the custom MyKeyboardView per edit view, and a failed list or phase load leaves the
 * page through back(true).
 */
package com.syterix.libmyhomework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.libmyhomework.view.EditHomeworkTimingView;
import com.syterix.libmyhomework.view.ExerciseView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditHWZhenDuanPage extends MyFragment {

	private static Logger Log = Logger.getLogger(EditHWZhenDuanPage.class);

	public static final String PARAM_MY_HOMEWORK = "param_my_homework";

	private MyHomework myHomework = null;
	private SingleActivityPageManager manager = null;

	private TextView pageTitle_tv = null;
	private EditHomeworkTimingView timingView_ehtv = null;
	private ExerciseView exerciseView_ev = null;
	private MyKeyboardView myKeyboard_mkv = null;
	private DraftPaperView draftPaperView_dpv = null;

	/**
	 * Filled by MyHomework.getDiagnoseExerciseStatus; myExerciseStatusDataIndex is the zero-based
	 * position of the exercise on screen, and myExerciseStatus holds the entry at that position
	 * once updateExerciseStatus has run.
	 */
	private ArrayList<MyExerciseStatus> myExerciseStatusData = new ArrayList<MyExerciseStatus>();
	private int myExerciseStatusDataIndex = 0;
	private MyExerciseStatus myExerciseStatus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		Context context = container.getContext();
		Activity activity = this.getActivity();
		if (activity != null) {
			// Forces portrait. SOFT_INPUT_ADJUST_PAN below makes the window pan rather than resize
			// when the system keyboard opens.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// The instance is discarded, so the constructor is called only for its effect; it runs
		// before init, which sizes views through ViewUtils and DisplayUtil.px2sp.
		new DisplayUtil(context, 720, 1231);

		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
		if (manager != null) {
			SingleActivityPage activityPage = manager.getCurrentPageLink();
			if (activityPage != null) {
				JSONObject param = activityPage.getPageParameter();
				if (param != null) {
					try {
						if (param.has(PARAM_MY_HOMEWORK)
								&& !param.isNull(PARAM_MY_HOMEWORK)) {
							// param.get returns the stored object as is; if it is not a MyHomework
							// the cast throws, the exception is logged and myHomework stays null,
							// which sends the page back below.
							myHomework = (MyHomework) param
									.get(PARAM_MY_HOMEWORK);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		View view = inflater.inflate(R.layout.modm_mhw_edithw_zhen_duan_page,
				container, false);
		// init must run before anything else here, because the rest of the fragment, including
		// onDestroy, uses the view fields it assigns.
		init(view);

		if (myHomework != null) {
			pageTitle_tv.setText(myHomework.homework_name);
			exerciseView_ev
					.setSubmitBtBgRes(R.drawable.limhw_ehp_blue_btn_bg);
			getMyHomeworkExerciseList();
		} else {
			// No homework means nothing to show; back(true) skips the keyboard check and leaves at
			// once, sleeping 300 ms on this thread first.
			back(true);
		}

		return view;
	}

	private void init(View view) {
		Log.info("init");
		LinearLayout root_ll = (LinearLayout) view
				.findViewById(R.id.limhw_edhwzdp_root_ll);
		// Tapping the page background closes both the system keyboard and the custom keyboard.
		root_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("root_ll onClick");
				hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
				myKeyboard_mkv.hide();
			}
		});
		RelativeLayout pageTitleRoot_rl = (RelativeLayout) view
				.findViewById(R.id.limhw_edhwzdp_pageTitleRoot_rl);
		ViewUtils.setViewLayoutParams(pageTitleRoot_rl,
				ViewGroup.LayoutParams.MATCH_PARENT, 70);
		ImageView backBtn_iv = (ImageView) view
				.findViewById(R.id.limhw_edhwzdp_backBtn_iv);
		ViewUtils.setViewLayoutParams(backBtn_iv, 89,
				ViewGroup.LayoutParams.MATCH_PARENT);
		backBtn_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(false);
			}
		});
		pageTitle_tv = (TextView) view
				.findViewById(R.id.limhw_edhwzdp_pageTitle_tv);
		pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));
		ImageView caoGaoBtn_iv = (ImageView) view
				.findViewById(R.id.limhw_edhwzdp_caoGaoBtn_iv);
		ViewUtils.setViewLayoutParams(caoGaoBtn_iv, 80, 70, new float[] { 0, 0,
				25 });
		caoGaoBtn_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the draft paper. When the custom keyboard is up, the paper gets the root
				// height minus the key area, e.g. 1200 - 400 = 800; otherwise it gets -1.
				if (draftPaperView_dpv.isShow()) {
					draftPaperView_dpv.hide();
				} else {
					// Leave room for the custom keyboard when it is showing
					if (myKeyboard_mkv.isShow()) {
						draftPaperView_dpv.show(root_ll.getHeight()
								- myKeyboard_mkv.getKeysHeight());
					} else {
						draftPaperView_dpv.show(-1);
					}
				}
			}
		});
		draftPaperView_dpv = (DraftPaperView) view
				.findViewById(R.id.limhw_edhwzdp_draftPaperView_dpv);
		timingView_ehtv = (EditHomeworkTimingView) view
				.findViewById(R.id.limhw_edhwzdp_timingView_ehtv);
		exerciseView_ev = (ExerciseView) view
				.findViewById(R.id.limhw_edhwzdp_exerciseView_ev);
		exerciseView_ev.setCallBackListener(new ExerciseView.CallBackListener() {

			@Override
			public void submitBtOnClick(Exercise ex) {
				Log.info("ExerciseView.CallBackListener submitBtOnClick exercise="
						+ ex);
				// Nothing is sent until the homework, the current exercise status and the exercise
				// are all present.
				if ((null == myHomework) || (null == myExerciseStatus)
						|| (null == ex)) {
					return;
				}
				// The loading layout stays up until answerExerciseHandler hides it.
				InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
				myExerciseStatus.answerExercise(ex,
						(int) timingView_ehtv.getTimeLength(),
						answerExerciseHandler);
			}

			@Override
			public boolean onTouchEditView(MyEditView oldFocusEditView,
					MyEditView editView, ArrayList<MyKey> myKeys) {
				Log.info("ExerciseView.CallBackListener onTouchEditView prevEditView="
						+ oldFocusEditView
						+ "; currEditView="
						+ editView
						+ "; currMyKeys="
						+ myKeys);
				boolean isSucc = false;
				if (editView != null) {
					// Edit views that disable the system keyboard get the custom keyboard with
					// this exercise's keys, and the system keyboard is closed on the view that had
					// focus before; other views get the reverse. The result is true only when an
					// edit view was touched.
					if (editView.getDisableShowSoftInput()) {
						hideSoftKeyBoard(oldFocusEditView);
						myKeyboard_mkv.show(myKeys, editView);
					} else {
						myKeyboard_mkv.hide();
						showSoftKeyBoard(editView);
					}
					isSucc = true;
				}
				return isSucc;
			}

			@Override
			public boolean onTouchNoEditView() {
				Log.info("onTouchNoEditView");
				hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
				myKeyboard_mkv.hide();
				return true;
			}
		});
		myKeyboard_mkv = (MyKeyboardView) view
				.findViewById(R.id.limhw_edhwzdp_myKeyboard_mkv);
		myKeyboard_mkv.setRootView(root_ll);
		myKeyboard_mkv.setCallBackListener(new MyKeyboardView.CallBackListener() {

			@Override
			public void nextEmptyClick() {
				Log.info("MyKeyboardView.CallBackListener nextEmptyClick");
				// Moves to the next blank and opens whichever keyboard that blank needs, with the
				// same split as onTouchEditView; if there is no next blank nothing changes.
				MyEditView editView = exerciseView_ev.getNextMyEditView();
				if (editView != null) {
					if (editView.getDisableShowSoftInput()) {
						hideSoftKeyBoard(exerciseView_ev
								.getPrevFocusMyEditView());
						myKeyboard_mkv.show(exerciseView_ev.getCurrMykeys(),
								editView);
					} else {
						myKeyboard_mkv.hide();
						showSoftKeyBoard(exerciseView_ev
								.getCurrFocusMyEditView());
					}
				}
			}
		});
	}

	private void getMyHomeworkExerciseList() {
		Log.info("getMyHomeworkExerciseList");
		if (myHomework != null) {
			InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
			myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
		}
	}

	/**
	 * Built when the fragment is constructed, so Handler(Callback) binds to that thread's Looper
	 * and messages are handled there. Returning false lets Handler.handleMessage run too.
	 */
	private Handler getMyHomeworkExerciseListHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Log.info("getMyHomeworkExerciseListHandler msg.what="
							+ msg.what);
					InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
					// what == 0 is the success case here and in the other two handlers.
					if (msg.what == 0) {
						// Cleared before refilling so a repeated load does not duplicate entries.
						myExerciseStatusData.clear();
						myHomework
								.getDiagnoseExerciseStatus(myExerciseStatusData);
						updateExerciseStatus();
					} else {
						Log.info("getMyHomeworkExerciseList 失败");
						back(true);
					}
					return false;
				}
			});

	private void updateExerciseStatus() {
		Log.info("updateExerciseStatus");
		// With an empty list or an index out of range nothing is requested and no exercise is ever
		// drawn.
		if (myHomework != null && myExerciseStatusDataIndex >= 0
				&& myExerciseStatusDataIndex < myExerciseStatusData.size()) {
			myExerciseStatus = myExerciseStatusData
					.get(myExerciseStatusDataIndex);
			if (myExerciseStatus != null) {
				InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
				// The exercise is drawn only after this request reports success to
				// updateNewPhaseHandler.
				myExerciseStatus.updateNewPhase(updateNewPhaseHandler);
			}
		}
	}

	private Handler updateNewPhaseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateNewPhaseHandler msg.what=" + msg.what);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				drawTiByExercise();
			} else {
				Log.info("updateNewPhase 失败");
				back(true);
			}
			return false;
		}
	});

	private void drawTiByExercise() {
		Log.info("drawTiByExercise");
		if (myHomework != null && myExerciseStatusDataIndex >= 0
				&& myExerciseStatusDataIndex < myExerciseStatusData.size()) {
			// Page numbers are one-based. With five exercises, index 2 shows page 3 of 5 and the
			// button reads next question; index 4 gives 5, which is not below 5, so the button
			// reads submit.
			int nextQuestionIndex = myExerciseStatusDataIndex + 1;
			timingView_ehtv.setData(EditHomeworkTimingView.Mode.timeAndPageNumber, 0,
					nextQuestionIndex, myExerciseStatusData.size());
			if (nextQuestionIndex < myExerciseStatusData.size()) {
				exerciseView_ev.setSubmitBtTxt("下一题");
			} else {
				exerciseView_ev.setSubmitBtTxt("提交");
			}
			if (myExerciseStatus != null) {
				exerciseView_ev.setData(myExerciseStatus.exercise, true, true);
			}
		}
	}

	private void showSoftKeyBoard(EditText editText) {
		Log.info("showSoftKeyBoard editText=" + editText);
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			InitLibMyHomework.mainInterface.showSoftKeyboard(imm, editText);
		}
	}

	private void hideSoftKeyBoard(EditText editText) {
		Log.info("hideSoftKeyBoard editText=" + editText);
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			InitLibMyHomework.mainInterface.hideSoftKeyboard(imm, editText
					.getWindowToken());
		}
	}

	private Handler answerExerciseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("answerExerciseHandler msg.what=" + msg.what);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				if (myHomework != null && myExerciseStatus != null
						&& myExerciseStatus.exercise != null) {
					// The last index is size - 1: with five exercises, index 4 opens the result
					// page and index 3 moves on to 4. A non-zero what only hides the loading
					// layout, so the same exercise stays on screen.
					if (myExerciseStatusDataIndex < 0
							|| myExerciseStatusDataIndex >= myExerciseStatusData
									.size() - 1) {
						CommonLibMyHomework.openAnswerResultPage(myHomework,
								false);
					} else {
						myExerciseStatusDataIndex++;
						updateExerciseStatus();
					}
				}
			}
			return false;
		}
	});

	/**
	 * Synchronized so overlapping calls run one after another. Leaving waits 300 ms on the calling
	 * thread, often the UI thread, before manager.back; with no manager nothing happens.
	 */
	public synchronized void back(boolean _isBack) {
		Log.info("back _isBack=" + _isBack);
		// With _isBack false, an open custom keyboard is closed first and the page stays; only a
		// second back, or _isBack true, leaves the page. Failure paths pass true so they always
		// leave.
		if (_isBack || !myKeyboard_mkv.isShow()) {
			if (manager != null) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				manager.back();
			}
		} else {
			// The draft paper, if open, is given -1 again, the same value used when it opens
			// without the custom keyboard.
			hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
			myKeyboard_mkv.hide();
			if (draftPaperView_dpv.isShow()) {
				draftPaperView_dpv.changeRootHeight(-1);
			}
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the loading layout on pause, since otherwise only a request handler's reply would
		// hide it.
		InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Closes both keyboards and releases the timer, custom keyboard and draft paper; all of
		// these fields are set by init, which onCreateView always calls.
		hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
		myKeyboard_mkv.hide();
		timingView_ehtv.destory();
		myKeyboard_mkv.destory();
		draftPaperView_dpv.hide();
		super.onDestroy();
	}
}
