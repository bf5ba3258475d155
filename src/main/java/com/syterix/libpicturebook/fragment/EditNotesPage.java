/*
 * Lets the user edit and upload the student comment of one PictureFile. onCreateView locks the
 * activity to portrait, takes the PictureFile object out of the current page's parameters,
 * inflates the layout and fills the text box with any existing comment. The action button sends
 * the text through updateStudentComment with submitNoteHandler as the reply target. On a success
 * reply the object's comment is updated in place and the page manager goes back. The spinner shown
 * during the upload is hidden by the reply or by onPause.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * 提交笔记
 *
 */
public class EditNotesPage extends MyFragment {
	private static final String TAG = "EditNotesPage     ";
	private static final Logger Log = Logger.getLogger(EditNotesPage.class);

	/**
	 * The opening page must store the PictureFile object itself under this key in the page
	 * parameter JSONObject; onCreateView casts it back rather than parsing JSON.
	 */
	public final static String PARAM_PICTUREFILE = "param_picturefile";

	private SingleActivityPageManager manager = null;

	private Context mContext = null;

	private RelativeLayout edit_notes_page_root_rl = null;
	private ImageButton edit_notes_page_back_ib = null;
	private ImageButton edit_notes_page_action_ib = null;
	private FrameLayout edit_notes_page_middle_notes_fl = null;
	private EditText edit_notes_page_middle_notes_et = null;

	/**
	 * Holds the submitted text until the reply arrives, so the object is updated with exactly what
	 * was sent even if the box is edited meanwhile.
	 */
	private String noteText = null;
	private PictureFile mPictureFile = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info(TAG + "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Takes the context from the container, so this requires a non-null parent view.
		mContext = container.getContext();
		Activity activity = getActivity();
		if (activity != null) {
			// Sets portrait only when another orientation is requested.
			int orientation = activity.getRequestedOrientation();
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// Parameters come from the page manager registered for the library's activity; a missing
		// manager, page, parameter object or key, or a JSON null, leaves mPictureFile null, which
		// submitNote then reports by toast.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if (manager != null) {
			SingleActivityPage current = manager.getCurrentPageLink();
			if (current != null) {
				JSONObject parameter = current.getPageParameter();
				if (parameter != null) {
					try {
						// A value of another type fails the cast; the exception is logged and
						// mPictureFile stays null.
						if (parameter.has(PARAM_PICTUREFILE) && !parameter.isNull(PARAM_PICTUREFILE))
							mPictureFile = (PictureFile) parameter.get(PARAM_PICTUREFILE);
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		View view = inflater.inflate(R.layout.edit_notes_page, container, false);
		init(view);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info(TAG + "onConfigurationChanged");
	}

	private void init(View view) {
		Log.info(TAG + "init");
		edit_notes_page_root_rl = (RelativeLayout) view.findViewById(R.id.edit_notes_page_root_rl);
		// Tapping the empty area of the page dismisses the keyboard.
		edit_notes_page_root_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard(edit_notes_page_middle_notes_et);
			}
		});
		edit_notes_page_back_ib = (ImageButton) view.findViewById(R.id.edit_notes_page_back_ib);
		edit_notes_page_back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard(edit_notes_page_middle_notes_et);
				back();
			}
		});
		edit_notes_page_action_ib = (ImageButton) view.findViewById(R.id.edit_notes_page_action_ib);
		edit_notes_page_action_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNote();
			}
		});
		edit_notes_page_middle_notes_fl = (FrameLayout) view.findViewById(R.id.edit_notes_page_middle_notes_fl);
		// The same 18 is scaled by width for left and right and by height for top and bottom, so
		// the inset follows the screen size in each direction.
		edit_notes_page_middle_notes_fl.setPadding((int) (DisplayUtil.widthpx2px(18)),
				(int) (DisplayUtil.heightpx2px(18)), (int) (DisplayUtil.widthpx2px(18)),
				(int) (DisplayUtil.heightpx2px(18)));
		edit_notes_page_middle_notes_et = (EditText) view.findViewById(R.id.edit_notes_page_middle_notes_et);

		initData();
	}

	private void initData() {
		// Starts editing from the existing comment; a null or empty comment gives an empty box.
		if (mPictureFile != null && !TextUtils.isEmpty(mPictureFile.studentComment)) {
			edit_notes_page_middle_notes_et.setText(mPictureFile.studentComment);
		} else {
			edit_notes_page_middle_notes_et.setText("");
		}
	}

	private void submitNote() {
		noteText = edit_notes_page_middle_notes_et.getText().toString();
		Log.info(TAG + "submitNote noteText=" + noteText + ",mPictureFile=" + mPictureFile);
		if (mPictureFile != null) {
			// TextUtils.isEmpty rejects only null or zero length, so text made of spaces is still
			// uploaded.
			if (!TextUtils.isEmpty(noteText)) {
				hideSoftKeyBoard(edit_notes_page_middle_notes_et);
				InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
				// The result arrives later on submitNoteHandler, which reads noteText, so the
				// field must stay set until then.
				mPictureFile.updateStudentComment(noteText, submitNoteHandler);
			} else {
				MyToast.show("注释不能为空", Toast.LENGTH_SHORT);
				hideSoftKeyBoard(edit_notes_page_middle_notes_et);
			}
		} else {
			MyToast.show("PictureFile为空", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so replies are
	 * handled on that thread.
	 */
	private Handler submitNoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info(TAG + "submitNoteHandler msg.what=" + msg.what);
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			// what 0 counts as success; any other value is a failure, and the page stays open with
			// the text intact for another try.
			if (msg != null && msg.what == 0) {
				MyToast.show("上传注释成功", Toast.LENGTH_SHORT);
				// Writes the comment into the same PictureFile object taken from the page
				// parameters, so anything holding that object sees the new text without reloading.
				mPictureFile.studentComment = noteText;
				back();
				noteText = null;
			} else {
				MyToast.show("上传注释失败", Toast.LENGTH_SHORT);
			}

		}

	};

	private void showSoftKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) InitLibPictureBook.mainInterface
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		InitLibPictureBook.mainInterface.showSoftKeyboard(imm, et);
	}

	private void hideSoftKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) InitLibPictureBook.mainInterface
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		InitLibPictureBook.mainInterface.hideSoftKeyboard(imm, et.getWindowToken());
	}

	/**
	 * 返回
	 */
	public void back() {
		if (manager != null) {
			SingleActivityPage mSingleActivityPage = manager.getCurrentPageLink();
			if (mSingleActivityPage != null) {
				// Sets the current page's back flag to false before asking the manager to go back;
				// with no manager nothing happens.
				mSingleActivityPage.setIsBack(false);
			}
			manager.back();
		}

	}

	@Override
	public void onResume() {
		Log.info(TAG + "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.info(TAG + "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info(TAG + "onPause");
		// Hides a spinner still shown by an unfinished upload when the page is left; the later
		// reply hides it again without harm.
		if (InitLibPictureBook.mainInterface != null && InitLibPictureBook.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info(TAG + "onDestroy");
		super.onDestroy();
	}

}
