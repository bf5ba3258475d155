/*
 * A fragment page that reads a MyHomework object from the current page's parameters and loads its
 * exercise list asynchronously. It then shows the fix-phase exercises one at a time in an
 * ExerciseView. Each submitted answer is sent with the elapsed time, and the result is shown as a
 * right or wrong image for two seconds before the page moves to the next exercise or navigates
 * back. Tapping fields switches between the custom MyKeyboardView and the system soft keyboard,
 * and a toggleable draft paper overlay is sized around the custom keys. The two Handlers share
 * exerciseData, exerciseDataIndex and exercise with the view callbacks.
 */
package com.syterix.libmyhomework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.dialog.ImageDialog;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.libmyhomework.view.EditHomeworkTimingView;
import com.syterix.libmyhomework.view.ExerciseView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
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

/**
 * 巩固练习
 */
public class EditHWGongGuPage extends MyFragment {
	private static Logger Log = Logger.getLogger(EditHWGongGuPage.class);

	/**
	 * Key in the page parameter JSON. Its value is cast straight to MyHomework, so it must hold a
	 * MyHomework object, not JSON data.
	 */
	public final static String PARAM_MY_HOMEWORK = "param_my_homework";

	/**
	 * Stays null when the parameter is absent or has the wrong type; onCreateView then leaves the
	 * page at once.
	 */
	private MyHomework myHomework = null;
	private SingleActivityPageManager manager = null;
	private EditHomeworkTimingView timingView_ehtv = null;
	private ExerciseView exerciseView_ev = null;
	private MyKeyboardView myKeyboard_mkv = null;
	/**
	 * Filled by getFixPhaseExercises after a successful list load; exerciseDataIndex is the
	 * position of the exercise on screen and only moves forward.
	 */
	private ArrayList<Exercise> exerciseData = new ArrayList<Exercise>();
	private int exerciseDataIndex = 0;
	/**
	 * The last exercise submitted; answerFixExerciseHandler reads its studentIsCorrectAnswer to
	 * choose the dialog image.
	 */
	private Exercise exercise = null;
	/**
	 * Kept as a field so the delayed runnable and onDestroy can dismiss it.
	 */
	private ImageDialog imageDialog = null;
	private DraftPaperView draftPaperView_dpv = null;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(_inflater, _container, savedInstanceState);
		Activity activity = null;
		View v = null;
		SingleActivityPage page = null;
		JSONObject paramterObj = null;

		// The context comes from _container, so this method expects a non-null container.
		Context context = _container.getContext();
		activity = getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		new DisplayUtil(context, 720, 1231);
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
		if (manager != null) {
			page = manager.getCurrentPageLink();
			if (page != null) {
				paramterObj = page.getPageParameter();
				if (paramterObj != null) {
					try {
						// Both has and isNull are checked, so a JSON null leaves myHomework null;
						// a value of another type throws ClassCastException, which is caught and
						// logged here.
						if (paramterObj.has(PARAM_MY_HOMEWORK)
								&& !paramterObj.isNull(PARAM_MY_HOMEWORK)) {
							myHomework = (MyHomework) paramterObj
									.get(PARAM_MY_HOMEWORK);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		v = _inflater.inflate(R.layout.modm_mhw_edithw_gong_gu_page,
				_container, false);
		// init must run before the calls below because it assigns exerciseView_ev and the other
		// view fields.
		init(v);
		if (myHomework != null) {
			exerciseView_ev
					.setSubmitBtBgRes(R.drawable.limhw_ehp_gonggu_btn_bg);
			exerciseView_ev.setSubmitBtTxt("提交");
			getMyHomeworkExerciseList();
		} else {
			// With no homework the page is popped right away; the inflated view is still returned.
			back(true);
		}
		return v;
	}

	private void init(View root) {
		Log.info("init");
		// Final because the listeners capture it; a tap on the background closes both the system
		// and the custom keyboard.
		final LinearLayout root_ll = (LinearLayout) root
				.findViewById(R.id.limhw_edhwggp_root_ll);
		root_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("root_ll onClick");
				hideSoftKeyBoard(exerciseView_ev
						.getCurrFocusMyEditView());
				myKeyboard_mkv.hide();
			}
		});
		RelativeLayout pageTitleRoot_rl = (RelativeLayout) root
				.findViewById(R.id.limhw_edhwggp_pageTitleRoot_rl);
		ViewUtils.setViewLayoutParams(pageTitleRoot_rl, -1, 70);
		ImageView backBtn_iv = (ImageView) root
				.findViewById(R.id.limhw_edhwggp_backBtn_iv);
		ViewUtils.setViewLayoutParams(backBtn_iv, 89, -1);
		backBtn_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back(false);
			}
		});
		TextView pageTitle_tv = (TextView) root
				.findViewById(R.id.limhw_edhwggp_pageTitle_tv);
		pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));
		ImageView caoGaoBtn_iv = (ImageView) root
				.findViewById(R.id.limhw_edhwggp_caoGaoBtn_iv);
		ViewUtils.setViewLayoutParams(caoGaoBtn_iv, 80, 70, new float[] {
				0, 0, 25 });
		caoGaoBtn_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener reads draftPaperView_dpv and myKeyboard_mkv, which are assigned
				// further down in init; this works because clicks only arrive after init has
				// returned.
				if (draftPaperView_dpv.isShow()) {
					draftPaperView_dpv.hide();
				} else {
					if (myKeyboard_mkv.isShow()) {
						// While the custom keyboard is up, the draft paper gets the root height
						// minus the key height, so it ends above the keys. For example, a root of
						// 1200 and keys of 400 give show(800). Otherwise -1 is passed.
						draftPaperView_dpv.show(root_ll.getHeight()
								- myKeyboard_mkv.getKeysHeight());
					} else {
						draftPaperView_dpv.show(-1);
					}
				}
			}
		});
		draftPaperView_dpv = (DraftPaperView) root
				.findViewById(R.id.limhw_edhwggp_draftPaperView_dpv);
		timingView_ehtv = (EditHomeworkTimingView) root
				.findViewById(R.id.limhw_edhwggp_timingView_ehtv);
		exerciseView_ev = (ExerciseView) root
				.findViewById(R.id.limhw_edhwggp_exerciseView_ev);
		exerciseView_ev
				.setCallBackListener(new ExerciseView.CallBackListener() {

					@Override
					public void submitBtOnClick(Exercise _exercise) {
						Log.info("ExerciseView.CallBackListener submitBtOnClick _exercise="
								+ _exercise);
						// Records the exercise for the result handler, shows the loader and sends
						// the answer with the timer value cast to int; the reply arrives in
						// answerFixExerciseHandler.
						if (myHomework != null && _exercise != null) {
							exercise = _exercise;
							InitLibMyHomework.mainInterface
									.showRotatingLoadingLayout();
							myHomework.answerFixExercise(exercise,
									(int) timingView_ehtv
											.getTimeLength(),
									answerFixExerciseHandler);
						}
					}

					@Override
					public boolean onTouchNoEditView() {
						Log.info("onTouchNoEditView");
						hideSoftKeyBoard(exerciseView_ev
								.getCurrFocusMyEditView());
						myKeyboard_mkv.hide();
						return true;
					}

					@Override
					public boolean onTouchEditView(
							MyEditView _prevEditView,
							MyEditView _currEditView,
							ArrayList<MyKey> _currMyKeys) {
						Log.info("ExerciseView.CallBackListener onTouchEditView prevEditView="
								+ _prevEditView
								+ "; currEditView="
								+ _currEditView
								+ "; currMyKeys=" + _currMyKeys);
						// Returns true only when an edit view was touched. If that view disables
						// the system input, the system keyboard of the previous view is hidden and
						// the custom keys for the current view are shown; otherwise the custom
						// keyboard is hidden and the system keyboard opens.
						boolean isEditViewTouched = false;
						if (_currEditView != null) {
							if (_currEditView
									.getDisableShowSoftInput()) {
								hideSoftKeyBoard(_prevEditView);
								myKeyboard_mkv.show(_currMyKeys,
										_currEditView);
							} else {
								myKeyboard_mkv.hide();
								showSoftKeyBoard(_currEditView);
							}
							isEditViewTouched = true;
						}
						return isEditViewTouched;
					}
				});
		myKeyboard_mkv = (MyKeyboardView) root
				.findViewById(R.id.limhw_edhwggp_myKeyboard_mkv);
		myKeyboard_mkv.setRootView(root_ll);
		myKeyboard_mkv
				.setCallBackListener(new MyKeyboardView.CallBackListener() {

					@Override
					public void nextEmptyClick() {
						Log.info("MyKeyboardView.CallBackListener nextEmptyClick");
						// Runs only when exerciseView_ev returns a next edit view; with none,
						// nothing changes. In the system-keyboard branch the keyboard opens for
						// the view reported as currently focused.
						MyEditView nextEditView = exerciseView_ev
								.getNextMyEditView();
						if (nextEditView != null) {
							if (nextEditView
									.getDisableShowSoftInput()) {
								hideSoftKeyBoard(exerciseView_ev
										.getPrevFocusMyEditView());
								myKeyboard_mkv.show(
										exerciseView_ev
												.getCurrMykeys(),
										nextEditView);
							} else {
								myKeyboard_mkv.hide();
								showSoftKeyBoard(exerciseView_ev
										.getCurrFocusMyEditView());
							}
						}
					}
				});
	}

	/**
	 * Shows the loader; the result comes back to getMyHomeworkExerciseListHandler, which hides it
	 * again.
	 */
	private void getMyHomeworkExerciseList() {
		Log.info("getMyHomeworkExerciseList");
		if (myHomework != null) {
			InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
			myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
		}
	}

	/**
	 * what 0 means success. The list is cleared, the index is reset to 0, the list is refilled
	 * with the fix-phase exercises and the first one is drawn. Any other value leaves the page.
	 * Returning false lets normal message handling continue.
	 */
	private Handler getMyHomeworkExerciseListHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Log.info("getMyHomeworkExerciseListHandler msg.what="
							+ msg.what);
					InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
					if (msg.what == 0) {
						exerciseData.clear();
						exerciseDataIndex = 0;
						myHomework.getFixPhaseExercises(exerciseData);
						drawTiByExercise();
					} else {
						Log.info("getMyHomeworkExerciseList 失败");
						back(true);
					}
					return false;
				}
			});

	/**
	 * The bounds check means an empty list draws nothing. For each exercise drawn, the timer is
	 * reset with mode none and zero values before the exercise is set.
	 */
	private void drawTiByExercise() {
		Log.info("drawTiByExercise exerciseDataIndex=" + exerciseDataIndex
				+ "; exerciseData.size=" + exerciseData.size());
		if (myHomework != null && exerciseDataIndex >= 0
				&& exerciseDataIndex < exerciseData.size()) {
			Exercise exercise = exerciseData.get(exerciseDataIndex);
			if (exercise != null) {
				timingView_ehtv.setData(EditHomeworkTimingView.Mode.none, 0, 0, 0);
				exerciseView_ev.setData(exercise, true, true);
			}
		}
	}

	/**
	 * A null field is ignored; the InputMethodManager is fetched from mainInterface on each call.
	 */
	private void showSoftKeyBoard(EditText _editText) {
		Log.info("showSoftKeyBoard editText=" + _editText);
		if (_editText != null) {
			final InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			InitLibMyHomework.mainInterface.showSoftKeyboard(imm, _editText);
		}
	}

	/**
	 * Hides the keyboard through the field's window token; a null field is ignored.
	 */
	private void hideSoftKeyBoard(EditText _editText) {
		Log.info("hideSoftKeyBoard editText=" + _editText);
		if (_editText != null) {
			final InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			InitLibMyHomework.mainInterface.hideSoftKeyboard(imm,
					_editText.getWindowToken());
		}
	}

	/**
	 * On what 0 with a recorded exercise, the handler shows IMG_RIGHT or IMG_ERROR and advances
	 * after 2000 ms. On any other result only the loader is hidden, so the same exercise stays on
	 * screen for another try.
	 */
	private Handler answerFixExerciseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int imageResId = 0;
			Log.info("answerFixExerciseHandler msg.what=" + msg.what);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				if (exercise != null) {
					imageResId = ImageDialog.IMG_ERROR;
					if (exercise.studentIsCorrectAnswer) {
						imageResId = ImageDialog.IMG_RIGHT;
					}
					imageDialog = new ImageDialog(InitLibMyHomework.mActivity,
							imageResId);
					imageDialog.show();
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							imageDialog.dismiss();
							if (exerciseDataIndex >= 0) {
								// With 3 exercises, index 1 moves to 2 and draws it. At index 2,
								// the last one, the page goes back instead, first marking a
								// previous ProblemChosePage with setIsBack(false).
								if (exerciseDataIndex < exerciseData.size() - 1) {
									exerciseDataIndex++;
									drawTiByExercise();
								} else {
									if (manager != null) {
										SingleActivityPage prevPageLink = null;
										prevPageLink = manager
												.getPrevPageLink();
										if (prevPageLink != null) {
											String name = prevPageLink
													.getPageName();
											if (!TextUtils.isEmpty(name)
													&& name.contentEquals(ProblemChosePage.class
															.getName())) {
												prevPageLink.setIsBack(false);
											}
										}
										back(true);
									}
								}
							}
						}
					}, 2000);
				}
			}
			return false;
		}
	});

	/**
	 * Called with false from the back button: if the custom keyboard is showing, it only closes
	 * the keyboards and resets the draft height to -1, and the page stays. Otherwise it waits 300
	 * ms on the calling thread and then pops the page through manager.
	 */
	public synchronized void back(boolean _isBack) {
		Log.info("back _isBack=" + _isBack);
		if (!_isBack && myKeyboard_mkv.isShow()) {
			hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
			myKeyboard_mkv.hide();
			if (draftPaperView_dpv.isShow()) {
				draftPaperView_dpv.changeRootHeight(-1);
			}
		} else {
			if (manager != null) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				manager.back();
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
		// Hides the loader so it does not stay visible after the page is left mid-request.
		InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Dismisses the result dialog if it is open, then closes both keyboards and releases the
		// timer and keyboard views before the superclass teardown.
		if (imageDialog != null) {
			if (imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
		}
		hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
		myKeyboard_mkv.hide();
		timingView_ehtv.destory();
		myKeyboard_mkv.destory();
		draftPaperView_dpv.hide();
		super.onDestroy();
	}
}
