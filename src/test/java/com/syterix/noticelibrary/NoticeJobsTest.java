/*
 * Tests the notice pages end to end inside the app under Robolectric, with native graphics,
 * through AppRun, which logs in, drives the main activity, idles the looper and polls conditions.
 * setUp clears the static permission and role lists, logs in with an edited seed, stores two
 * notices under the user's notice root and builds InitNotices for the running activity. The
 * helpers find the page on top in a named frame, the bound row of a notice by its title, the count
 * of list items of a type, and a view by its text. Each test opens the list or the detail page,
 * taps, types or records, then polls with waitFor until the expected change shows.
 */
package com.syterix.noticelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.noticelibrary.data.Comment;
import com.syterix.noticelibrary.data.CommentList;
import com.syterix.noticelibrary.data.Notice;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The notice jobs through the module's own calls (nothing in the program opens them): student01
 * logs in from MainActivity's launch, with the school's student role granted the notice module
 * (list and detail) by a seed edit and two notices put in the store; InitNotices is then called
 * on the running MainActivity and its frames, and CommonNotices.openNoticesListPage opens the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeJobsTest {
	/**
	 * One app session per test: created in setUp and closed in tearDown.
	 */
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// lists read at an earlier login of this test run keep the first entry of each id
		AppUser.permissionList.clear();
		AppUser.roleList.clear();
		// The edit finds each object whose path ends in /permissions/perm_student and sets its
		// permission_right to a JSON string granting course 1 and the notice permission 3; other
		// objects stay as they are.
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					if (objects.getJSONObject(i).getString("path").endsWith("/permissions/perm_student")) {
						objects.getJSONObject(i).getJSONObject("metadata").put("permission_right",
								"{\"course\":1,\"" + InitNotices.NOTICE_PERMISSION_NAME + "\":3}");
					}
				}
			}
		}, "student01", "student01pass");
		UnionLogin login = AppGlobalData.mOtherGlobalData.getUnionLogin();
		aqua store = login.getIecsAqua();
		AppUser user = login.getIecsAquaUser();
		ArrayList<String> groups = new ArrayList<String>();
		// The ids of the user's groups, passed to InitNotices together with the organization id.
		for (AppUserGroup g : login.getUserGroupObjects()) {
			groups.add(g.objectID);
		}
		// Both notices go under the user's notice root as n1/ and n2/; the detail test later
		// expects the web page at publicnotices/n1/dk.html.
		String root = NoticeLibDefaultValue.getNoticeRootFolderPath(store, user);
		put(store, root + "n1/", notice("开学通知", "政策动向", "2024-02-20 08:00:00"));
		// The second notice carries a different tag, so filtering by that tag leaves exactly one
		// row.
		put(store, root + "n2/", notice("家长问卷", "调查问卷", "2024-03-01 08:00:00"));
		// InitNotices gets the running main activity and both frame ids; the list page is drawn in
		// the first frame and the detail page in the second, and page() looks them up by those
		// names.
		new InitNotices(store, user, groups, login.getIecsUserOrganization().objectID, run.main, R.id.mainFrameLayout,
				R.id.mainFrameLayout2, AppRun.MAIN);
	}

	@After
	public void tearDown() {
		run.close();
	}

	private static JSONObject notice(String title, String tag, String time) throws Exception {
		// Each notice is public to all, targets both mobile and TV, and has comments enabled with
		// "1".
		return new JSONObject().put(Notice.META_NOTICE_TITLE, title).put(Notice.META_NOTICE_TAG, tag)
				.put(Notice.META_NOTICE_PUBLIC_TYPE, Notice.NOTICE_PUBLIC_TYPE_ALL)
				.put(Notice.META_NOTICE_TARGET, Notice.NOTICE_TARGET_MOBILE_AND_TV)
				.put(Notice.META_NOTICE_PUBLISHER, "教务处").put(Notice.META_NOTICE_PUBLISHER_TIME, time)
				.put(Notice.META_NOTICE_ENABLE_COMMENT, "1");
	}

	private static void put(aqua store, String path, JSONObject metadata) {
		// Asserting success makes a failed write stop setUp at once, before any page is opened.
		assertTrue(new aquaObject(store).createCDMIObject(path, metadata, true).isSuccess());
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Delegates to AppRun, which keeps checking the condition until it returns true.
		run.waitFor(condition);
	}

	/** The page of this class on top, drawn in the given frame (the detail page takes the second). */
	private View page(final Class<? extends MyFragment> page, final String frame) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = run.top();
				// A page counts only when its class name matches the top page's name and its
				// fragment in that frame already has a view; until then the poll returns false.
				MyFragment f = top == null || !page.getName().equals(top.getPageName()) ? null : top.getFragment(page.getName(), frame);
				v[0] = f == null ? null : f.getView();
				return v[0] != null;
			}
		});
		return v[0];
	}

	private static ListView list(View page, int id) {
		// The id names a pull-to-refresh wrapper; the rows live in the ListView inside it.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** The bound row of the notice with this title, or null. */
	private static View noticeRow(View page, String title) {
		ListView l = list(page, R.id.noticeInformationListView);
		for (int i = 0; i < l.getCount(); i++) {
			// Items of any other type are skipped by the instanceof check.
			Object o = l.getItemAtPosition(i);
			if (o instanceof Notice && title.equals(((Notice) o).mxkTitle)) {
				// The adapter builds the row anew with no view to reuse, so each call gives a
				// fresh view bound to the current item.
				return l.getAdapter().getView(i, null, l);
			}
		}
		return null;
	}

	private static int count(View page, int listId, Class<?> type) {
		ListView l = list(page, listId);
		int n = 0;
		for (int i = 0; i < l.getCount(); i++) {
			n += type.isInstance(l.getItemAtPosition(i)) ? 1 : 0;
		}
		return n;
	}

	private static View withText(View v, String text) {
		// A depth-first search that returns the first TextView whose whole text equals text, or
		// null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's head row (the notice page, praise and praisers). */
	private static View head(ListView l) {
		for (int i = 0; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// The head row is found by the detail web view it contains, not by its position.
			if (v.findViewById(R.id.detailWebView) != null) {
				return v;
			}
		}
		return null;
	}

	/** Opens the notice list and returns it once the row of 开学通知 shows. */
	private View openNoticeList() throws Exception {
		// The argument is the text shown as the list title, which the list test checks.
		CommonNotices.openNoticesListPage("公告资讯");
		final View list = page(NoticeListPage.class, "R.id.mainFrameLayout");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return noticeRow(list, "开学通知") != null;
			}
		});
		return list;
	}

	/** Taps the row of 开学通知 on this list and returns the detail page it opens. */
	private View openNoticeDetail(View list) throws Exception {
		noticeRow(list, "开学通知").findViewById(R.id.rl_nli_content).performClick();
		return page(NoticeDetailPage.class, "R.id.mainFrameLayout2");
	}

	/** Presses and at once releases the talk button of this page, then taps its Back. */
	private static void shortVoiceThenBack(View page) {
		View talk = page.findViewById(com.syterix.library_interactive_input_controls.R.id.sendVoiceButton);
		// DOWN and UP both carry time 0, so the press lasts no time and the recording is as short
		// as it can be.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		page.findViewById(R.id.pageTitleViewLeft_ib).performClick();
	}

	/** Takes the camera option of this input's video button and writes a video where the camera is asked to; returns its intent. */
	private Intent videoFromTheCamera(View input) throws Exception {
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.videoRelativeLayout).performClick();
		// The first option button of the dialog is the camera choice; clicking it starts the
		// camera activity for a result.
		ShadowDialog.getLatestDialog().findViewById(com.syterix.library_interactive_input_controls.R.id.optionOkButton1).performClick();
		Intent camera = shadowOf(run.main).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs here, so the file that the app asked the camera to fill is written by
		// hand.
		Files.write(new File(output.getPath()).toPath(), "video".getBytes(StandardCharsets.UTF_8));
		return camera;
	}

	@Test
	public void listShowsTheNoticesFiltersByTagAndPraises() throws Exception {
		CommonNotices.openNoticesListPage("公告资讯");
		final View list = page(NoticeListPage.class, "R.id.mainFrameLayout");
		assertEquals("公告资讯", ((TextView) list.findViewById(R.id.tv_noticelist_title)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(list, R.id.noticeInformationListView, Notice.class) == 2;
			}
		});

		// The right title button opens the tag popup; the tag picked by its text becomes the list
		// title.
		list.findViewById(R.id.pageTitleViewRight_ib).performClick();
		PopupWindow tags = shadowOf(run.app).getLatestPopupWindow();
		withText(tags.getContentView(), "调查问卷").performClick();
		assertEquals("调查问卷", ((TextView) list.findViewById(R.id.tv_noticelist_title)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(list, R.id.noticeInformationListView, Notice.class) == 1
						&& noticeRow(list, "家长问卷") != null;
			}
		});

		// The button becomes selected and the praiser's name shows on the row; both are polled
		// because the change arrives asynchronously.
		noticeRow(list, "家长问卷").findViewById(R.id.imv_nli_praise).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = noticeRow(list, "家长问卷");
				return row != null && row.findViewById(R.id.imv_nli_praise).isSelected()
						&& "Li Lei".equals(((TextView) row.findViewById(R.id.tv_nli_praisename)).getText().toString());
			}
		});
	}

	@Test
	public void detailShowsThePageAndTakesAPraiseAndAComment() throws Exception {
		final View detail = openNoticeDetail(openNoticeList());
		assertEquals("政策动向", ((TextView) detail.findViewById(R.id.tv_noticelist_title)).getText().toString());
		final View head = head(list(detail, R.id.ls_nd_comment));
		final WebView web = (WebView) head.findViewById(R.id.detailWebView);
		// The URL points into the first notice's folder; a path segment before publicnotices is
		// percent-encoded, so the check compares the raw encoded text.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("/school/%E6%80%BB%E5%85%AC%E5%8F%B8/publicnotices/n1/dk.html"));

		// One praise must add exactly one praiser to the grid and select the button.
		head.findViewById(R.id.imv_nd_praise).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridLayout) head.findViewById(R.id.gl_ndch_users)).getChildCount() == 1
						&& head.findViewById(R.id.imv_nd_praise).isSelected();
			}
		});

		View input = detail.findViewById(R.id.nd_control);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText("收到");
		// The poll looks at the first Comment item only and holds until its content view reads the
		// typed text.
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list(detail, R.id.ls_nd_comment);
				for (int i = 0; i < l.getCount(); i++) {
					if (l.getItemAtPosition(i) instanceof Comment) {
						View row = l.getAdapter().getView(i, null, l);
						return "收到".equals(((TextView) row.findViewById(R.id.tv_nca_content)).getText().toString());
					}
				}
				return false;
			}
		});
	}

	@Test
	public void voicePromptShowsTheImageOfTheLatestCall() throws Exception {
		CommonNotices.openNoticesListPage("公告资讯");
		View list = page(NoticeListPage.class, "R.id.mainFrameLayout");
		InteractivInputControlsView input = (InteractivInputControlsView) list.findViewById(R.id.interactivinputcontrolsview_nl);
		// Two show calls with a hide between them: the dialog must carry the second call's image,
		// compared by constant state because the drawables are distinct objects.
		input.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
		input.hideVoicePromptDialog();
		input.showVoicePromptDialog(R.drawable.cdap_intearactive_voice_prompt_bg_self);
		ImageView iv = (ImageView) ShadowDialog.getLatestDialog()
				.findViewById(com.syterix.library_interactive_input_controls.R.id.iicv_voice_prompt_iv);
		assertEquals(run.app.getDrawable(R.drawable.cdap_intearactive_voice_prompt_bg_self).getConstantState(),
				iv.getDrawable().getConstantState());
	}

	@Test
	public void aSecondTapOnARowOpensAnEmptyDetail() throws Exception {
		View list = openNoticeList();
		View row = noticeRow(list, "开学通知").findViewById(R.id.rl_nli_content);
		row.performClick();
		// the list stays under the detail frame: a second tap opens the detail without a notice
		row.performClick();

		View detail = page(NoticeDetailPage.class, "R.id.mainFrameLayout2");
		// Without a notice, the detail keeps the list's title and hides its input control.
		assertEquals("公告资讯", ((TextView) detail.findViewById(R.id.tv_noticelist_title)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.nd_control).getVisibility());
	}

	private static ArrayList<Thread> timerThreads() {
		ArrayList<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer threads are named Timer- followed by a number by default; only live
			// ones are counted.
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	@Test
	public void closingTheDetailEndsItsTimer() throws Exception {
		View list = openNoticeList();
		ArrayList<Thread> before = timerThreads();
		View detail = openNoticeDetail(list);
		final ArrayList<Thread> opened = timerThreads();
		// Taking away the threads that existed before leaves those the detail page started;
		// exactly one is expected, and Back must end it.
		opened.removeAll(before);
		assertEquals(1, opened.size());
		detail.findViewById(R.id.pageTitleViewLeft_ib).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !opened.get(0).isAlive();
			}
		});
	}

	@Test
	public void leavingTheDetailRightAfterAShortVoiceStillSaysItIsTooShort() throws Exception {
		View detail = openNoticeDetail(openNoticeList());
		// back within the second the recorder runs on after the release
		shortVoiceThenBack(detail);
		// The toast must still show although the page is gone by the time the recorder stops.
		run.waitForToast("说话时间太短");
	}

	@Test
	public void aVideoDroppedWithBackIsNotSentWithTheNextComment() throws Exception {
		final View detail = openNoticeDetail(openNoticeList());
		View input = detail.findViewById(R.id.nd_control);
		// a video from the camera, then Back on the prompt that asks to use it
		Intent camera = videoFromTheCamera(input);
		// Delivers the camera result as a success; the app then asks whether to use the video.
		shadowOf(run.main).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowDialog.getLatestDialog().cancel();
		// the dialog tells its cancel listener through the main looper
		run.idle(50);

		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText("收到");
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		final Comment[] sent = new Comment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list(detail, R.id.ls_nd_comment);
				for (int i = 0; i < l.getCount(); i++) {
					Object o = l.getItemAtPosition(i);
					// A comment counts as sent only once its upload status leaves UPLOADING, so
					// its attachment list is read after the send has finished.
					if (o instanceof Comment && "收到".equals(((Comment) o).content)
							&& ((Comment) o).uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING) {
						sent[0] = (Comment) o;
					}
				}
				return sent[0] != null;
			}
		});
		assertEquals(0, sent[0].attachmentObjects.size());
	}

	@Test
	public void aTooShortVoiceReleasedJustBeforeLeavingTheListIsToldWithoutACrash() throws Exception {
		View list = openNoticeList();
		noticeRow(list, "开学通知").findViewById(R.id.rl_btn_nli_comment).performClick();
		// the page is left within the second the recording takes to stop
		shortVoiceThenBack(list);
		run.waitForToast(run.app.getString(R.string.talk_time_is_too_short));
	}

	@Test
	public void aVideoLeftWithBackIsNotSentWithTheNextComment() throws Exception {
		View list = openNoticeList();
		ListView rows = list(list, R.id.noticeInformationListView);
		Notice notice = null;
		for (int i = 0; i < rows.getCount(); i++) {
			notice = rows.getItemAtPosition(i) instanceof Notice && "开学通知".equals(((Notice) rows.getItemAtPosition(i)).mxkTitle) ? (Notice) rows.getItemAtPosition(i) : notice;
		}
		// The comments folder is the notice's parent URI, then its object name, then comments/;
		// the stored comments are read there directly rather than from the page.
		final String comments = notice.parentURI + notice.objectName + "comments/";
		noticeRow(list, "开学通知").findViewById(R.id.rl_btn_nli_comment).performClick();
		// a video from the camera, its prompt left with back
		Intent camera = videoFromTheCamera(list);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Registers a frame at times -1, 0 and 1 so that the metadata retriever has a thumbnail
		// for any of them.
		for (long t = -1; t <= 1; t++) {
			ShadowMediaMetadataRetriever.addFrame(output.getPath(), t, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}
		shadowOf(run.main).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		run.idle(100);
		// then a plain text comment: stored with no attachment
		AppRun.type(list, com.syterix.library_interactive_input_controls.R.id.textInputEditText, "收到");
		AppRun.click(list, com.syterix.library_interactive_input_controls.R.id.sendTextButton);
		final Comment[] sent = new Comment[1];
		waitFor(() -> {
			// Each poll builds a new CommentList and fetches it online, so the check sees what was
			// stored; only a comment with uploadStatus 0 and the typed text is taken.
			CommentList stored = new CommentList(InitNotices.mAqua, comments);
			stored.getOnline(true, IAquaBaseList.MODE_MORE);
			for (aquaObject o : stored.getList()) {
				sent[0] = o.uploadStatus == 0 && "收到".equals(((Comment) o).content) ? (Comment) o : sent[0];
			}
			return sent[0] != null;
		});
		assertEquals(0, sent[0].attachmentObjects.size());
	}
}
