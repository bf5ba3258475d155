package com.syterix.libpicturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libpicturebook.fragment.EditNotesPage;
import com.syterix.libpicturebook.fragment.GraffitiPage;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnwserList;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.unionlogin.AppUnionLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Picture-book homework jobs, each opened through InitLibPictureBook and CommonLibPictureBook into a
 * host activity, logged in as student01 against the stand-in servers. A two-page photo homework is
 * put in the store first: its container points at a courseware folder holding the two pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureBookJobsTest {
	private static final String HOST = Host.class.getName();
	private static final String WORK_ID = "w100";

	/** A host like MainActivity: frames 2 and 3, no loading overlay, results passed to MyUseCamera. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			FrameLayout frame2 = new FrameLayout(this);
			frame2.setId(R.id.mainFrameLayout2);
			FrameLayout frame3 = new FrameLayout(this);
			frame3.setId(R.id.mainFrameLayout3);
			root.addView(frame2);
			root.addView(frame3);
			setContentView(root);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			MyUseCamera.onActivityResult(requestCode, resultCode, data);
		}

		public boolean isShowRotatingLoadingLayout() {
			return false;
		}

		public void showRotatingLoadingLayout() {
		}

		public void hiddenRotatingLoadingLayout() {
		}

		public void hideSoftKeyboard() {
		}
	}

	private Host host;
	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;
	private aqua store;
	private String userWork;

	@Before
	public void setUp() throws Exception {
		StubServer server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("student01", "student01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		store = ugd.getIecsAqua();
		host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibPictureBook(R.id.mainFrameLayout2, R.id.mainFrameLayout3, host, HOST);

		String courseware = "/default/tif/courseware/cw100/";
		put(courseware, new JSONObject().put(Homework.META_COURSE_WARE_NAME, "春天").put(Homework.META_COURSE_WARE_TYPE, 1)
				.put(Homework.META_COURSE_WARE_FILE_COUNT, 2));
		put(courseware + "p1.png", new JSONObject().put(PictureFile.META_COURSE_WARE_FILE_SEQUENCE, 1));
		put(courseware + "p2.png", new JSONObject().put(PictureFile.META_COURSE_WARE_FILE_SEQUENCE, 2));
		put(TopicworkDefaultValue.HomeWorksRootFolder + WORK_ID + "/", new JSONObject().put(Homework.META_WORK_SUBJECT, "画春天")
				.put(Homework.META_WORK_DESC, "每页拍一张照片").put(Homework.META_WORK_TYPE, 2)
				.put(Homework.META_ACCESS_TYPE, "GET").put(Homework.META_CONTENT_TYPE, "application/cdmi-container")
				.put(Homework.META_REQUEST_URI, courseware).put(Homework.META_SHARETYPE, "read"));
		userWork = TopicworkDefaultValue.HomeWorksRootFolder + WORK_ID + "/" + ugd.getIecsAquaUser().objectID + "/";
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private void put(String path, JSONObject metadata) {
		assertTrue(new aquaObject(store).createCDMIObject(path, metadata, true).isSuccess());
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The page when it is the current one and drawn. */
	@SuppressWarnings("unchecked")
	private <T extends MyFragment> T page(final Class<T> page, final String frame) throws Exception {
		final MyFragment[] f = new MyFragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				if (top == null || !page.getName().equals(top.getPageName())) {
					return false;
				}
				f[0] = top.getFragment(page.getName(), frame);
				return f[0] != null && f[0].getView() != null;
			}
		});
		return (T) f[0];
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The student's work object on the server. */
	private JSONObject userWorkMetadata() {
		return new aquaObject(store, userWork, new String[] { Homework.META_WORK_STATUS, Homework.META_WORK_DESC }, true).metadata;
	}

	private PictureBookPage openHomework() throws Exception {
		CommonLibPictureBook.openPictureBookPage(ugd, null, WORK_ID, ugd.getIecsAquaUser().objectID, null, null);
		final PictureBookPage p = page(PictureBookPage.class, "R.id.mainFrameLayout2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1/2".equals(text(p.getView(), R.id.libPicturBookNumberTip_tv));
			}
		});
		return p;
	}

	@Test
	public void doHomeworkAnswersAPageByPhotoAndSubmitsAfterTheUnansweredWarning() throws Exception {
		final PictureBookPage p = openHomework();
		final View v = p.getView();
		assertEquals("edit", userWorkMetadata().getString(Homework.META_WORK_STATUS));

		// record button → media sheet → "拍照": the camera is asked for a photo
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.pictureBookVideoSelectOptionRoot_ll).getVisibility());
		assertEquals("拍照", text(v, R.id.pictureBookVideoSelectOption2_tv));
		v.findViewById(R.id.pictureBookVideoSelectOption2_tv).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		File shot = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);

		// the photo is confirmed, uploaded into page 1's answer folder and listed
		v.findViewById(com.syterix.cameralibrary.R.id.lib_ctrl_cp_confirmBtn_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.homeWork.list.getListCount() == 2 && ((PictureFile) p.homeWork.list.getList().get(0)).commentList.size() == 1
						&& answersOnServer(userWork + "001/") == 1;
			}
		});

		// submit: page 2 has no answer, so the warning comes first, then the remark is required
		v.findViewById(R.id.optionTabSubmitButton_ll).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("一共2题，还有第2题没有回答，是否提交？", text(tip.getWindow().getDecorView(), R.id.pictureBookTipDialogTip_tv));
		tip.findViewById(R.id.pictureBookTipDialogSubmit_tv).performClick();
		Dialog submit = ShadowDialog.getLatestDialog();
		submit.findViewById(R.id.pictureBookSubmitDialogSubmit_tv).performClick();
		assertTrue(submit.isShowing());
		((EditText) submit.findViewById(R.id.pictureBookSubmitDialogEdit_et)).setText("春天真美");
		submit.findViewById(R.id.pictureBookSubmitDialogSubmit_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "complete".equals(userWorkMetadata().optString(Homework.META_WORK_STATUS));
			}
		});
		assertEquals("春天真美", userWorkMetadata().getString(Homework.META_WORK_DESC));
	}

	@Test
	public void aPageNoteIsWrittenThenDeleted() throws Exception {
		PictureBookPage p = openHomework();
		final PictureFile first = (PictureFile) p.homeWork.list.getList().get(0);
		p.getView().findViewById(R.id.lpb_pbp_notesBtn_iv).performClick();
		View notes = page(EditNotesPage.class, "R.id.mainFrameLayout3").getView();
		((EditText) notes.findViewById(R.id.edit_notes_page_middle_notes_et)).setText("花开了");
		notes.findViewById(R.id.edit_notes_page_action_ib).performClick();
		final String folder = first.getCommentRootFolder();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject m = new aquaObject(store, folder, new String[] { PictureFile.META_PICTUREFILE_STUDENTCOMMENT }, true).metadata;
				return m != null && "花开了".equals(m.optString(PictureFile.META_PICTUREFILE_STUDENTCOMMENT));
			}
		});

		// back on the page, its reload (pages hidden until the answers and the note are read) ends
		p = page(PictureBookPage.class, "R.id.mainFrameLayout2");
		final View pages = p.getView().findViewById(R.id.pictureBook_vp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pages.getVisibility() == View.VISIBLE;
			}
		});
		p.deleteStudentComment();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject m = new aquaObject(store, folder, new String[] { PictureFile.META_PICTUREFILE_STUDENTCOMMENT }, true).metadata;
				return m != null && m.optString(PictureFile.META_PICTUREFILE_STUDENTCOMMENT).isEmpty() && first.studentComment == null;
			}
		});
	}

	@Test
	public void graffitiDeleteAsksThenClearsTheStrokes() throws Exception {
		PictureBookPage p = openHomework();
		PictureFile first = (PictureFile) p.homeWork.list.getList().get(0);
		CommonLibPictureBook.openGraffitiPage(ugd, "skin_green", first, GraffitiPage.ScreenPoorHandwritingMode.blankPage, 0);
		View g = page(GraffitiPage.class, "R.id.mainFrameLayout3").getView();
		com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting board = (com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting) g
				.findViewById(R.id.lpb_gp_pictureFileImage_sph);
		g.findViewById(R.id.lpb_gp_maBianBtn_iv).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.lpb_gp_maAction_hsv).getVisibility());
		board.layout(0, 0, 400, 300);
		board.setMark(true);
		stroke(board, 50, 50, 150, 120);
		stroke(board, 60, 200, 300, 210);
		assertEquals(2, board.getCanUndoStepCount());

		g.findViewById(R.id.lpb_gp_maDeleteBtn_iv).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertNotNull(tips);
		tips.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		assertEquals(0, board.getCanUndoStepCount());
		assertFalse(board.isEdit());
	}

	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** How many answers the server holds in a page's answer folder. */
	private int answersOnServer(String folder) {
		aquaQuery q = new aquaQuery("application/cdmi-container");
		q.setRootCondition(0, "parentURI", "==", folder);
		HomeworkAnwserList list = new HomeworkAnwserList(store, q);
		return list.getOnline(true, 1).isSuccess() ? list.getList().size() : -1;
	}
}
