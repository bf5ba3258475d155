/*
 * Abstract base Activity. Subclasses must provide a loading overlay and keyboard hiding. It offers
 * null-guarded helpers that hide or show the soft keyboard through a given InputMethodManager.
 * When destroyed, it removes itself from both ActivityPageManager registries before the framework
 * teardown.
 */
package com.syterix.mylibpagemanager;

import android.app.Activity;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class MyActivity extends Activity {

	public MyActivity() {
		super();
	}

	abstract public boolean isShowRotatingLoadingLayout();

	abstract public void showRotatingLoadingLayout();

	abstract public void hiddenRotatingLoadingLayout();

	abstract public void hideSoftKeyboard();

	/**
	 * 隐藏软键盘
	 *
	 * @param inputMethodManager
	 * @param inputMethodToken
	 */
	public void hideSoftKeyboard(InputMethodManager inputMethodManager, IBinder inputMethodToken) {
		// Either argument being null makes the call do nothing, with no error.
		if (inputMethodManager != null && inputMethodToken != null) {
			inputMethodManager.hideSoftInputFromWindow(inputMethodToken, InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

	/**
	 * 显示软件盘
	 *
	 * @param inputMethodManager
	 * @param editText
	 */
	public void showSoftKeyboard(InputMethodManager inputMethodManager, EditText editText) {
		if (inputMethodManager != null && editText != null) {
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	protected void onDestroy() {
		// Both removals run before super.onDestroy, so the activity is out of both registries
		// before the framework finishes tearing it down.
		ActivityPageManager.removeMainPageManager(this);
		ActivityPageManager.removeOnlyResponseKeyEventPageManager(this);
		super.onDestroy();
	}

}
