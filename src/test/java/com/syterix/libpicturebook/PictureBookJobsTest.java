/*
 * Robolectric tests that drive the picture-book homework flows through the whole app and check
 * both the screens and the aqua store behind them. Every test starts the same way: it logs in
 * through AppRun with a JSON seed edit, opens course hour H3001 by a deep link, and taps its
 * homework; it then clicks real views and polls conditions with waitFor until the UI or the server
 * agrees. A fresh AppRun is made before each test and closed after it. openFromCourseHour fills
 * host, ugd, store and userWork, so any helper that reads them must run after it. The camera app,
 * the microphone, the media decoders and the recorder are played by the test itself: it writes
 * files at the paths the app names and registers the metadata and frames with Robolectric shadows.
 */
package com.syterix.libpicturebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaObject;
import com.syterix.camera.MyCameraView;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libpicturebook.fragment.BrowsePictureBookPage;
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.libpicturebook.fragment.EditNotesPage;
import com.syterix.libpicturebook.fragment.GraffitiPage;
import com.syterix.libpicturebook.fragment.MarkHomeworkPage;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.libpicturebook.fragment.PreviewPictureFilePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnwserList;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.unionlogin.AppUnionLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Picture-book homework jobs, each from MainActivity's start: the user logs in, a deep link opens
 * the core course's hour H3001, and its homework strip opens the homework (a student's book, or a
 * teacher's marking). The test's seed gives H3001 a two-page photo homework: its container points
 * at a courseware folder holding the two pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBookJobsTest {
	/**
	 * Folder name of the seeded homework under /default/tif/homeworks/; it is also part of
	 * userWork, the logged-in user's work folder.
	 */
	private static final String WORK_ID = "w100";
	/**
	 * Object ID given to the homework container; the course hour's "homeworks" metadata holds this
	 * same value, and that is what ties H3001 to this homework.
	 */
	private static final String WORK_OID = "0000000000000000000000000000W100";
	/**
	 * Put on student01's user object only in handed-in seeds, so the pre-made work folder
	 * (homework folder plus this ID) has the same path that openFromCourseHour builds from the
	 * logged-in user's objectID.
	 */
	private static final String STUDENT_OID = "0000000000000000000000000000S001";
	/**
	 * Base64 content used for both courseware page objects in the seed.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII=";

	/**
	 * Created anew in setUp for each test, so no app, seed or page state carries over between
	 * tests.
	 */
	private AppRun run;
	/**
	 * The MainActivity after login; the tests read started activities from its shadow and deliver
	 * activity results to it.
	 */
	private MainActivity host;
	private UnionGlobalData ugd;
	/**
	 * Aqua handle taken from ugd; every server-side check here (work status, notes, answers,
	 * comments) reads through it.
	 */
	private aqua store;
	/**
	 * The user's work folder, e.g. "/default/tif/homeworks/w100/<user objectID>/"; page 1's
	 * answers are under its "001/" child and the comment thread under "comments/".
	 */
	private String userWork;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// Closes the run created in setUp; it runs even when a test fails.
		run.close();
	}

	/** The homework of H3001 in the seed: the course hour names it, it points at two pages. */
	private static final AppRun.SeedEdit SEED = seed(2, false);

	/**
	 * H3001's homework of the work type (0 voice, 2 photo), its answer shown only after handing in,
	 * page 1 with the teacher's answer; with student01's work already handed in when asked.
	 */
	private static AppRun.SeedEdit seed(final int workType, final boolean handedIn) {
		return new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// The courseware folder that the homework's request URI points at; the book's
				// pages are read from here.
				String courseware = "/default/tif/courseware/cw100/";
				String work = "/default/tif/homeworks/" + WORK_ID + "/";
				JSONArray objects = seed.getJSONArray("objects");
				// The folder's file count of 2 matches the two page objects added next.
				objects.put(new JSONObject().put("path", courseware).put("metadata", new JSONObject().put(Homework.META_COURSE_WARE_NAME, "春天")
						.put(Homework.META_COURSE_WARE_TYPE, 1).put(Homework.META_COURSE_WARE_FILE_COUNT, 2)));
				// Adds p1.png and p2.png with sequences 1 and 2; the book opens at the first of
				// these two, which is why openHomework waits for the tip to read "1/2".
				for (int i = 1; i <= 2; i++) {
					objects.put(new JSONObject().put("path", courseware + "p" + i + ".png").put("mimetype", "image/png").put("base64", PNG)
							.put("metadata", new JSONObject().put(PictureFile.META_COURSE_WARE_FILE_SEQUENCE, i)));
				}
				// Page 1's teacher answer, kept as comment metadata under answer/001/a1/; the
				// teacher-answer test expects this text in the answer dialog.
				objects.put(new JSONObject().put("path", courseware + "answer/001/a1/").put("metadata",
						new JSONObject().put(HomeworkAnswer.META_COMMENT_CONTENT, "一朵花")));
				// The homework object: a GET of the courseware container with read sharing, open
				// answers and comments needed, linked to course C300 and hour H3001; only the work
				// type varies between seeds.
				objects.put(new JSONObject().put("path", work).put("objectID", WORK_OID)
						.put("metadata", new JSONObject().put(Homework.META_WORK_SUBJECT, "画春天").put(Homework.META_WORK_DESC, "每页拍一张照片")
								.put(Homework.META_WORK_TYPE, workType).put(Homework.META_ACCESS_TYPE, "GET")
								.put(Homework.META_CONTENT_TYPE, "application/cdmi-container").put(Homework.META_REQUEST_URI, courseware)
								.put(Homework.META_SHARETYPE, "read").put(Homework.META_WORK_OPENANSWER, true).put(Homework.META_WORK_NEEDCOMMENT, true)
								.put(Homework.META_WORK_COURSEID, "C300").put(Homework.META_WORK_COURSEHOURID, "H3001")));
				// The course hour object; its "homeworks" value equals the homework's objectID,
				// which is the only link from H3001 to the homework in this seed.
				objects.put(new JSONObject().put("path", "/default/tif/courses/C300/H3001/").put("metadata",
						new JSONObject().put("course_id", "C300").put("coursehour_id", "H3001").put("homeworks", WORK_OID)));
				if (handedIn) {
					// student01's user object gets a known ID: his work is filed under it
					for (int i = 0; i < objects.length(); i++) {
						// Any object with student01's path gets the fixed ID; if no object has
						// that path, the objects are left as they were.
						if ("/school/总公司/users/student01".equals(objects.getJSONObject(i).getString("path"))) {
							objects.getJSONObject(i).put("objectID", STUDENT_OID);
						}
					}
					// Built the same way as userWork, so the student's opened book and the
					// teacher's marking list both find this folder.
					String mine = work + STUDENT_OID + "/";
					// A finished work: status "complete", finish-comment "0" and a last-update
					// stamp; the teacher's list shows it as not yet commented.
					objects.put(new JSONObject().put("path", mine).put("metadata", new JSONObject().put(Homework.META_USER_ID, "student01")
							.put(Homework.META_USER_NAME, "Li Lei").put(Homework.META_WORK_SUBJECT, "画春天").put(Homework.META_WORK_DESC, "春天真美")
							.put(Homework.META_WORK_TYPE, workType).put(Homework.META_WORK_STATUS, "complete")
							.put(Homework.META_WORK_FINISHCOMMENT, "0").put(Homework.META_SUBJECT_LASTUPDATE, "20261201000000")));
					// An empty comments container, so the comment thread has a folder to list and
					// write into.
					objects.put(new JSONObject().put("path", mine + "comments/"));
				}
			}
		};
	}

	/** From the start: log in, open H3001 by its deep link, tap the homework in its strip. */
	private void openFromCourseHour(AppRun.SeedEdit edit, String user, String password) throws Exception {
		// Login with the seed edit comes first; every field set below depends on the logged-in
		// session.
		run.loginToHome(edit, user, password);
		host = run.main;
		// Built over AppUnionLogin's static local service, which holds the session that
		// loginToHome just set up.
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		store = ugd.getIecsAqua();
		// Uses the logged-in user's objectID; for student01 in a handed-in seed this is
		// STUDENT_OID, so it equals the seeded work folder.
		userWork = "/default/tif/homeworks/" + WORK_ID + "/" + ugd.getIecsAquaUser().objectID + "/";
		// Delivered as a new intent to the already running activity, carrying the course hour deep
		// link in its "message" extra.
		run.controller.newIntent(new Intent(MainActivity.ACTION_OPEN_PAGE)
				.putExtra("message", "xyzd://coursehourpage?module=mooc&courseid=C300&coursehourid=H3001"));
		View chdp = run.waitForPage(CourseHourDetailPage.class);
		final HorizontalListView strip = (HorizontalListView) chdp.findViewById(com.syterix.libinteractivewatch.R.id.liw_chdp_homeWorkList_hlv);
		// The strip fills asynchronously; clicking needs both adapter items and laid-out children,
		// because performItemClick is passed the child view itself.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return strip.getAdapter() != null && strip.getAdapter().getCount() > 0 && strip.getChildCount() > 0;
			}
		});
		// Position 0 is the seed's only homework in H3001.
		strip.performItemClick(strip.getChildAt(0), 0, 0);
	}

	/**
	 * Delegates to the run, so every wait in this class is polled by AppRun in the same way.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		run.waitFor(condition);
	}

	private <T extends MyFragment> T page(Class<T> page, String frame) throws Exception {
		return run.waitForFragment(page);
	}

	/**
	 * Throws NullPointerException if no view has the id, and ClassCastException if that view is
	 * not a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The student's work object on the server. */
	private JSONObject userWorkMetadata() {
		// Reads the student's work object fresh from the store on each call, asking for its status
		// and description keys; the waits poll it repeatedly.
		return new aquaObject(store, userWork, new String[] { Homework.META_WORK_STATUS, Homework.META_WORK_DESC }, true).metadata;
	}

	private PictureBookPage openHomework() throws Exception {
		return openHomework(SEED);
	}

	/**
	 * Always logs in as the student. The tip reaching "1/2" marks the pages as loaded, with page 1
	 * of the two seeded pages shown.
	 */
	private PictureBookPage openHomework(AppRun.SeedEdit edit) throws Exception {
		openFromCourseHour(edit, "student01", "student01pass");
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
		// Read before anything is answered: a student who has only opened the book has the work at
		// status "edit" on the server.
		assertEquals("edit", userWorkMetadata().getString(Homework.META_WORK_STATUS));
		answerByPhoto(p);

		// submit: page 2 has no answer, so the warning comes first, then the remark is required
		v.findViewById(R.id.optionTabSubmitButton_ll).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// The message names 2 questions in total with question 2 unanswered; the photo on page 1
		// counts as an answer.
		assertEquals("一共2题，还有第2题没有回答，是否提交？", text(tip.getWindow().getDecorView(), R.id.pictureBookTipDialogTip_tv));
		tip.findViewById(R.id.pictureBookTipDialogSubmit_tv).performClick();
		Dialog submit = ShadowDialog.getLatestDialog();
		// First submit with the remark still empty; the dialog staying open shows that a remark is
		// required.
		submit.findViewById(R.id.pictureBookSubmitDialogSubmit_tv).performClick();
		assertTrue(submit.isShowing());
		((EditText) submit.findViewById(R.id.pictureBookSubmitDialogEdit_et)).setText("春天真美");
		submit.findViewById(R.id.pictureBookSubmitDialogSubmit_tv).performClick();
		// Submitting is asynchronous; the server status turns "complete" only after the upload.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "complete".equals(userWorkMetadata().optString(Homework.META_WORK_STATUS));
			}
		});
		// The remark typed in the submit dialog is stored as the work's description.
		assertEquals("春天真美", userWorkMetadata().getString(Homework.META_WORK_DESC));
	}

	@Test
	public void aPhotoAnswersAPageAfterTheCommentsWereOpened() throws Exception {
		final PictureBookPage p = openHomework();
		// Waits until loading ends, so the comment button responds to the tap.
		run.waitForLoaded();
		p.getView().findViewById(R.id.optionTabCommentButton_ll).performClick();
		run.waitForPage(CommentPage.class);
		run.main.onBackPressed();
		// back on the book (shown again from the message loop), its reload (pages hidden until the answers are read) ends
		run.waitForLoaded();
		// The pager is hidden while the page reloads; answering before it shows again would act on
		// a book still reading its answers.
		final View pages = run.waitForPage(PictureBookPage.class).findViewById(R.id.pictureBook_vp);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pages.getVisibility() == View.VISIBLE;
			}
		});
		// Uses the same fragment p as before the comment page was opened, so this also checks that
		// the reused page still takes answers.
		answerByPhoto(p);
	}

	/** Record button → media sheet → "拍照": the photo taken is confirmed, uploaded into page 1's answer folder and listed. */
	private void answerByPhoto(final PictureBookPage p) throws Exception {
		View v = p.getView();
		// For a photo homework the record button opens the media sheet instead of recording.
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.pictureBookVideoSelectOptionRoot_ll).getVisibility());
		assertEquals("拍照", text(v, R.id.pictureBookVideoSelectOption2_tv));
		v.findViewById(R.id.pictureBookVideoSelectOption2_tv).performClick();
		// The capture request goes out as startActivityForResult on the host; the shadow hands it
		// back for the test to answer.
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The app names the output file in EXTRA_OUTPUT; a 64×48 JPEG is written there before the
		// result arrives, so the file exists when the app handles it.
		File shot = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// RESULT_OK with no data intent; the photo is found only through the output path the app
		// chose.
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);

		// the photo is confirmed, uploaded into page 1's answer folder and listed
		assertEquals(View.VISIBLE, v.findViewById(R.id.comment_page_libtopic_dp_confirmPhotoView_cpv1).getVisibility());
		// Confirming the previewed photo starts the upload into page 1's answer folder.
		v.findViewById(com.syterix.cameralibrary.R.id.lib_ctrl_cp_confirmBtn_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page list still holds both pages, page 1 lists one answer, and the server's
				// "001/" folder holds exactly one.
				return p.homeWork.list.getListCount() == 2 && ((PictureFile) p.homeWork.list.getList().get(0)).commentList.size() == 1
						&& answersOnServer(userWork + "001/") == 1;
			}
		});
	}

	@Test
	public void aPageNoteIsWrittenThenDeleted() throws Exception {
		PictureBookPage p = openHomework();
		// Taken before the notes page opens; this same PictureFile object is checked after the
		// delete.
		final PictureFile first = (PictureFile) p.homeWork.list.getList().get(0);
		p.getView().findViewById(R.id.lpb_pbp_notesBtn_iv).performClick();
		View notes = page(EditNotesPage.class, "R.id.mainFrameLayout3").getView();
		((EditText) notes.findViewById(R.id.edit_notes_page_middle_notes_et)).setText("花开了");
		notes.findViewById(R.id.edit_notes_page_action_ib).performClick();
		// The note is stored as metadata on this page's comment root folder, so that folder is
		// read on each poll.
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
		// Called on the page directly rather than through a view.
		p.deleteStudentComment();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject m = new aquaObject(store, folder, new String[] { PictureFile.META_PICTUREFILE_STUDENTCOMMENT }, true).metadata;
				// the page's delete reply clears the note to null, and the pager's reload that follows reads it back as ""
				return m != null && m.optString(PictureFile.META_PICTUREFILE_STUDENTCOMMENT).isEmpty() && android.text.TextUtils.isEmpty(first.studentComment);
			}
		});
	}

	@Test
	public void graffitiDrawsUndoesRedoesClearsAndSavesAnAnswer() throws Exception {
		View v = openHomework().getView();
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		// Option 5 on the sheet opens the graffiti page for the current page.
		v.findViewById(R.id.pictureBookVideoSelectOption5_tv).performClick();
		View g = page(GraffitiPage.class, "R.id.mainFrameLayout3").getView();
		com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting board = (com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting) g
				.findViewById(R.id.lpb_gp_pictureFileImage_sph);
		// The marking toggle shows the brush and rubber toolbar.
		g.findViewById(R.id.lpb_gp_maBianBtn_iv).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.lpb_gp_maAction_hsv).getVisibility());
		// Sizes the board to 400×300, so every stroke below, for example from (50,50) to
		// (150,120), falls inside it.
		board.layout(0, 0, 400, 300);
		// Drawing is switched on again before each series of strokes; here it comes after the
		// toolbar taps.
		board.setMark(true);
		stroke(board, 50, 50, 150, 120);
		stroke(board, 60, 200, 300, 210);
		// Each finished stroke is one undo step: two strokes give 2.
		assertEquals(2, board.getCanUndoStepCount());

		g.findViewById(R.id.lpb_gp_maDeleteBtn_iv).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertNotNull(tips);
		// The tips dialog's second button confirms the clear: no undo steps remain and the board
		// reports no edit.
		tips.findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		assertEquals(0, board.getCanUndoStepCount());
		assertFalse(board.isEdit());

		// the rubber's widest, then back to the brush: undo takes the stroke back, redo brings it again
		g.findViewById(R.id.lpb_gp_maRubberBtn_ll).performClick();
		// Picks the third rubber size and then the second brush size, so switching tools leaves
		// the brush usable.
		g.findViewById(R.id.lpb_gp_maRubberCuXiSelect3_iv).performClick();
		g.findViewById(R.id.lpb_gp_maBrushBtn_ll).performClick();
		g.findViewById(R.id.lpb_gp_maBrushCuXiSelect2_iv).performClick();
		board.setMark(true);
		stroke(board, 80, 80, 200, 160);
		// Undo takes back the one new stroke (1 to 0 steps), and redo restores it (0 to 1).
		g.findViewById(R.id.lpb_gp_maPrevBtn_iv).performClick();
		assertEquals(0, board.getCanUndoStepCount());
		g.findViewById(R.id.lpb_gp_maNextBtn_iv).performClick();
		assertEquals(1, board.getCanUndoStepCount());
		// save: the drawing becomes page 1's answer
		g.findViewById(R.id.lpb_gp_maSaveBtn_iv).performClick();
		// Confirms the save dialog; the drawing is uploaded as page 1's only answer.
		ShadowDialog.getLatestDialog().findViewById(R.id.liw_tipsDlgBodyContentBtn2_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answersOnServer(userWork + "001/") == 1;
			}
		});
	}

	@Test
	public void aVoiceAnswerIsRecordedThenDeleted() throws Exception {
		// Type 0 is a voice homework: here the record button records straight away instead of
		// opening a sheet.
		final PictureBookPage p = openHomework(seed(0, false));
		View v = p.getView();
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		// a stop within the first second is refused, and the next tap records anew
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		// A stop within the first second is refused with this toast, and the recording is not
		// kept.
		assertEquals("说话时间太短,请稍后结束录音", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		// the microphone: what the recorder writes into its file
		java.lang.reflect.Field recording = com.syterix.mylibbase.audio.MyAudioRecord.class.getDeclaredField("mFile");
		recording.setAccessible(true);
		java.nio.file.Files.write(((File) recording.get(null)).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		// Just over one second, so the next tap is a stop that the page accepts.
		Thread.sleep(1100);
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answersOnServer(userWork + "001/") == 1 && ((PictureFile) p.homeWork.list.getList().get(0)).commentList.size() == 1;
			}
		});
		run.waitForLoaded();
		// Found with shown because each pager page repeats the same view ids; only the one on
		// screen counts.
		View delete = shown(v, R.id.libPictureBookVoiceListDeleteRoot_rl);
		delete.performClick();
		// Confirms the delete; the server's answer folder must end up empty.
		v.findViewById(R.id.optionBottomButonDefine_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answersOnServer(userWork + "001/") == 0;
			}
		});
	}

	@Test
	public void answersFetchedAgainReplaceThePageListOnlyOnTheUiThread() throws Exception {
		final PictureBookPage p = openHomework(seed(0, false));
		final PictureFile file = (PictureFile) p.homeWork.list.getList().get(0);
		// a recording placeholder, as the page adds it; the server holds no answer yet
		file.commentList.add(new HomeworkAnswer(null));
		// The fetch runs off the UI thread and is handed this main-looper Handler for its reply.
		file.updateCommentList(new Handler(Looper.getMainLooper()));
		// the page's voice list view reads this list: the pool's answer must not change it meanwhile
		Thread.sleep(2000);
		assertEquals(1, file.commentList.size());
		// Once the posted reply runs, the list is replaced by the server's empty answer list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.commentList.isEmpty();
			}
		});
	}

	@Test
	public void aVideoPickedFromTheAlbumAnswersAPage() throws Exception {
		// Type 1 is a video homework: the sheet's first option records and its second picks from
		// the album.
		final PictureBookPage p = openHomework(seed(1, false));
		final View v = p.getView();
		// record button → video sheet → "从相机中选择": the album is asked for a video
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		assertEquals("拍摄视频", text(v, R.id.pictureBookVideoSelectOption1_tv));
		v.findViewById(R.id.pictureBookVideoSelectOption2_tv).performClick();
		Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		Uri picked = Uri.parse("content://media/external/video/media/7");
		// The shadow content resolver returns these bytes when the app opens the picked Uri and
		// copies it.
		shadowOf(host.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' }));
		// the device's decoder: the page's copy of the picked video lasts 3 s and has a frame
		java.lang.reflect.Field listener = MyUseCamera.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		final MyUseCamera.MyUseCameraResultInterface page = (MyUseCamera.MyUseCameraResultInterface) listener.get(null);
		// The copy's path is only known in this callback, so the duration (3000 ms) and a frame
		// are registered for that path before the page's own listener gets it.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			public void myUseCameraResultPath(String path, int mode) {
				ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
				ShadowMediaMetadataRetriever.addFrame(path, 1, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
				page.myUseCameraResultPath(path, mode);
			}
		});
		// The album's reply carries the picked Uri as its data.
		shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
		videoAnswered(p);
	}

	/** Waits until the video is uploaded into page 1's answer folder, and listed as the page's answer. */
	private void videoAnswered(final PictureBookPage p) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<HomeworkAnswer> answers = ((PictureFile) p.homeWork.list.getList().get(0)).commentList;
				// All of these must hold together: one answer on the server, one listed, not in
				// upload status 1, its first attachment typed "vedio" as the code spells it, and a
				// thumbnail on screen.
				return answersOnServer(userWork + "001/") == 1 && answers.size() == 1 && answers.get(0).uploadStatus != 1
						&& "vedio".equals(answers.get(0).attachmentObjects.get(0).attachmentType) && shown(p.getView(), R.id.lib_pb_videoli_thumb_rl) != null;
			}
		});
	}

	@Test
	public void aVideoRecordedOnThePageAnswersIt() throws Exception {
		// the device's cameras, which the page's own recorder drives (the other camera paths ask the
		// camera app): a back and a front one, and the recorder's 480p profile (mp4, H.264, AAC)
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Faces 0 and 1 are Android's back and front constants; the profile below is added only
		// for camera 0.
		for (int face = 0; face < 2; face++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = face;
			ShadowCamera.addCameraInfo(face, info);
		}
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
		final PictureBookPage p = openHomework(seed(1, false));
		final View v = p.getView();
		v.findViewById(R.id.optionTabRecordingButonIcon_iv).performClick();
		// Option 1 opens the page's own camera view instead of the camera app.
		v.findViewById(R.id.pictureBookVideoSelectOption1_tv).performClick();
		// the recorder shown, the device creates its surface (Robolectric's SurfaceView does not): the camera opens
		final MyCameraView recorder = (MyCameraView) v.findViewById(R.id.libPictureBookAdvanceCameraView_vcrv);
		SurfaceView surface = (SurfaceView) recorder.getChildAt(0);
		// Every callback that the surface holder registered gets surfaceCreated, in registration
		// order.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// previewing: asked for the face it has, the recorder says yes
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recorder.setCameraFace(recorder.getCameraFace(), null);
			}
		});
		v.findViewById(R.id.libPictureBookStartCameraButton_iv).performClick();
		// The stop button appears only once recording has really begun, so the output path read
		// below is already set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.libPictureBookStopCameraButton_iv).getVisibility() == View.VISIBLE;
			}
		});
		// what the device's recorder writes into the file it was given: a clip of 3 s
		java.lang.reflect.Field mediaRecorder = MyCameraView.class.getDeclaredField("mediaRecorder");
		mediaRecorder.setAccessible(true);
		// The shadow of the view's MediaRecorder gives the file path that the recorder was told to
		// write.
		String clip = ((ShadowMediaRecorder) Shadow.extract(mediaRecorder.get(recorder))).getOutputPath();
		java.nio.file.Files.write(new File(clip).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(clip, 1, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
		v.findViewById(R.id.libPictureBookStopCameraButton_iv).performClick();
		// The save button shows once the stopped clip has been checked; saving uploads it as page
		// 1's answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.findViewById(R.id.libPictureBookSaveButton_tv).getVisibility() == View.VISIBLE;
			}
		});
		v.findViewById(R.id.libPictureBookSaveButton_tv).performClick();
		videoAnswered(p);
	}

	@Test
	public void theTeacherAnswerOpensOnceHandedInAndRecallReopensTheWork() throws Exception {
		// Seeded as already handed in, so the student opens a completed work.
		final PictureBookPage p = openHomework(seed(2, true));
		View v = p.getView();
		run.waitForLoaded();
		// The page's model holds the server's "complete" status, which enables the teacher answer
		// button.
		assertEquals("complete", p.homeWork.work_status);
		v.findViewById(R.id.optionTabAnswerButton_ll).performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		// The dialog shows page 1's seeded teacher answer.
		assertTrue(shows(answer.findViewById(R.id.answer_dialog_tv), "一朵花"));
		answer.dismiss();
		// recall: the work is open again, and its answer shut
		v.findViewById(R.id.optionTabSubmitButton_ll).performClick();
		v.findViewById(R.id.optionBottomButonDefine_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "edit".equals(userWorkMetadata().optString(Homework.META_WORK_STATUS));
			}
		});
		run.waitForLoaded();
		// After the recall the work is back to "edit" and the answer button has no click listener
		// left.
		assertFalse(v.findViewById(R.id.optionTabAnswerButton_ll).hasOnClickListeners());
	}

	@Test
	public void theBookIsPreviewedAndAPageShownFullScreen() throws Exception {
		View v = openHomework().getView();
		run.waitForLoaded();
		// The preview button opens the browsing page for the whole book.
		v.findViewById(R.id.optionTabPreviewButton_ll).performClick();
		run.waitForPage(BrowsePictureBookPage.class);
		run.main.onBackPressed();
		final View book = run.waitForPage(PictureBookPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page's photo view comes back after the reload; shown picks the visible one
				// among the pager pages' repeated ids.
				return shown(book, R.id.libPicturBookPhotoTopImage_iv) != null;
			}
		});
		shown(book, R.id.libPicturBookPhotoTopImage_iv).performClick();
		run.waitForPage(PreviewPictureFilePage.class);
	}

	/** As the teacher: H3001's homework opens the marking page; student01's handed-in book is to mark, with the new dot. */
	private View studentBookToMark() throws Exception {
		// The teacher's account opens the marking page from the same strip tap, on a seed where
		// student01 has handed in.
		openFromCourseHour(seed(2, true), "teacher01", "teacher01pass");
		final View mark = run.waitForPage(MarkHomeworkPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(mark, R.id.ptrlv_comment_mark) != null;
			}
		});
		final android.widget.ListView list = ((com.syterix.refreshlibrary.PullToRefreshListView) shown(mark, R.id.ptrlv_comment_mark)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first row after the list headers must exist, and its status dot must show,
				// before the row is read.
				return list.getChildCount() > list.getHeaderViewsCount()
						&& list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_pb_page_statu).getVisibility() == View.VISIBLE;
			}
		});
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("Li Lei", text(row, R.id.tv_pb_page_content));
		// The two tab labels carry the counts 1 and 0: one book waiting to be commented on, none
		// commented yet.
		assertTrue(shows(mark, "待点评(1)") && shows(mark, "已点评(0)"));
		// The position passed counts the headers, as ListView positions do.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		final View browse = run.waitForPage(BrowsePictureBookPage.class);
		// the page is drawn before its answers are read; the comment button is set with them
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return browse.findViewById(R.id.lpb_bpbp_openCommentPageBtn_iv).getVisibility() == View.VISIBLE;
			}
		});
		return browse;
	}

	@Test
	public void theTeacherMarksFromTheToMarkTab() throws Exception {
		View browse = studentBookToMark();
		assertEquals(View.VISIBLE, browse.findViewById(R.id.lpb_bpbp_openCommentPageBtn_iv).getVisibility());
	}

	@Test
	public void theCommentThreadTakesTextAStarScoreACorrectAnswerAndARevokeAndMarksTheBook() throws Exception {
		studentBookToMark().findViewById(R.id.lpb_bpbp_openCommentPageBtn_iv).performClick();
		final CommentPage c = run.waitForFragment(CommentPage.class);
		final View v = c.getView();
		run.waitForLoaded();
		final android.widget.ListView list = ((com.syterix.refreshlibrary.PullToRefreshListView) v.findViewById(R.id.comment_page_dap_commentList_prlv)).getRefreshableView();
		// Counted first, because the thread may already hold items from loading.
		final int before = list.getAdapter().getCount();
		((EditText) v.findViewById(R.id.textInputEditText)).setText("画得真好");
		v.findViewById(R.id.sendTextButton).performClick();
		// Each kind of comment raises the adapter count by exactly one: text, then stars, then a
		// correct answer.
		comments(list, before + 1);
		// a star score: three stars, uploaded as a picture
		v.findViewById(R.id.scoreRelativeLayout).performClick();
		((android.widget.RatingBar) v.findViewById(R.id.lpb_ssdlg_ratingbar_rb)).setRating(3);
		v.findViewById(R.id.lpb_ssdlg_submitBt_tv).performClick();
		comments(list, before + 2);
		// a "correct answer": page 1's teacher answer posted again
		v.findViewById(R.id.correctAnswerRelativeLayout).performClick();
		final android.widget.ListView answers = ((com.syterix.refreshlibrary.PullToRefreshListView) v.findViewById(R.id.lpb_cadlg_answerList_prlv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answers.getChildCount() > answers.getHeaderViewsCount();
			}
		});
		// Picks the first answer after the headers, which in this seed is page 1's single teacher
		// answer.
		answers.performItemClick(answers.getChildAt(answers.getHeaderViewsCount()), answers.getHeaderViewsCount(), 0);
		comments(list, before + 3);
		// revoke my own text comment
		View mine = null;
		// Only laid-out rows are searched; the revoke needs the row's own view to long-click.
		for (int i = 0; i < list.getChildCount() && mine == null; i++) {
			View t = list.getChildAt(i).findViewById(R.id.mpb_cli_selfTxt_tv);
			if (t != null && "画得真好".equals(((TextView) t).getText().toString())) {
				mine = list.getChildAt(i).findViewById(R.id.mpb_cli_selfRoot_rl);
			}
		}
		assertNotNull(mine);
		mine.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cmodlg_ob_revokeBtn_ll).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Revoked means gone both from the adapter's Comment items and from every visible
				// TextView.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof com.syterix.mydatatopicwork.Comment && "画得真好".equals(((com.syterix.mydatatopicwork.Comment) item).content)) {
						return false;
					}
				}
				return !shows(v, "画得真好");
			}
		});
		// the teacher has commented: back on the marking page the book is marked
		run.main.onBackPressed();
		run.waitForPage(BrowsePictureBookPage.class);
		run.main.onBackPressed();
		final View mark = run.waitForPage(MarkHomeworkPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(mark, "待点评(0)") && shows(mark, "已点评(1)");
			}
		});
	}

	/** Whether a shown TextView under root shows the text. */
	private static boolean shows(View root, String text) {
		// A hidden view hides its whole subtree, so text under a hidden parent is never matched.
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Only exact equality counts; a TextView showing "已点评(10)" does not match "已点评(1)".
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aStudentSeesPolledCommentsAndCommentsWithAVideoFromTheCamera() throws Exception {
		View v = openComments();
		final android.widget.ListView list = ((com.syterix.refreshlibrary.PullToRefreshListView) v.findViewById(R.id.comment_page_dap_commentList_prlv)).getRefreshableView();
		// a comment written elsewhere comes in by the thread's polling
		assertTrue(new aquaObject(store).createCDMIObject(userWork + "comments/t1_1/", new JSONObject()
				.put(com.syterix.mydatatopicwork.Comment.META_COMMENT_CONTENT, "再拍一段"), true).isSuccess());
		final View thread = v;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(thread, "再拍一段");
			}
		});
		// Counted after the polled comment shows, so the video comment's +1 is measured from here.
		int before = list.getAdapter().getCount();
		takeVideo(v);
		// "use it?": yes
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		comments(list, before + 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					// The video comment has exactly one attachment, typed "vedio" as the code
					// spells it.
					if (item instanceof com.syterix.mydatatopicwork.Comment && ((com.syterix.mydatatopicwork.Comment) item).attachmentObjects.size() == 1
							&& "vedio".equals(((com.syterix.mydatatopicwork.Comment) item).attachmentObjects.get(0).attachmentType)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void aVideoTakenWhileATextCommentIsSentIsSentToo() throws Exception {
		final View v = openComments();
		final android.widget.ListView list = ((com.syterix.refreshlibrary.PullToRefreshListView) v.findViewById(R.id.comment_page_dap_commentList_prlv)).getRefreshableView();
		int before = list.getAdapter().getCount();
		((EditText) v.findViewById(R.id.textInputEditText)).setText("花开了");
		v.findViewById(R.id.sendTextButton).performClick();
		// while the text goes up, a video is taken; the text's reply comes while "use it?" is asked
		File clip = takeVideo(v);
		final android.app.AlertDialog useIt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof com.syterix.mydatatopicwork.Comment && "花开了".equals(((com.syterix.mydatatopicwork.Comment) item).content)
							&& ((com.syterix.mydatatopicwork.Comment) item).uploadStatus == 2) {
						return true;
					}
				}
				return false;
			}
		});
		run.waitForLoaded();
		// The clip must not have been deleted by the text comment's reply before the user answers
		// the dialog.
		assertTrue("the video taken is kept until it is sent", clip.exists());
		useIt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The text and the video are each one comment.
		comments(list, before + 2);
	}

	@Test
	public void aVideoRefusedWithBackIsNotSentWithTheNextTextComment() throws Exception {
		View v = openComments();
		takeVideo(v);
		// "use it?": left with back
		ShadowDialog.getLatestDialog().onBackPressed();
		// Lets the dialog's dismissal finish before the text is sent.
		run.idle(100);
		com.syterix.mydatatopicwork.Comment sent = sendText(v, "花开了");
		assertNotNull(sent);
		assertEquals("the text comment carries no video", 0, sent.attachmentObjects.size());
	}

	@Test
	public void aPhotoWhosePreviewIsClosedWithBackIsNotSentWithTheNextTextComment() throws Exception {
		View v = openComments();
		v.findViewById(R.id.photoRelativeLayout).performClick();
		// The sheet's first button takes a photo with the camera app.
		ShadowDialog.getLatestDialog().findViewById(R.id.optionOkButton1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		File shot = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// the photo's preview: closed with back
		run.main.onBackPressed();
		assertEquals(CommentPage.class.getName(), run.page());
		com.syterix.mydatatopicwork.Comment sent = sendText(v, "花开了");
		assertNotNull(sent);
		assertEquals("the text comment carries no photo", 0, sent.attachmentObjects.size());
	}

	@Test
	public void aVoiceCommentReleasedJustBeforeLeavingTheThreadDoesNotCrash() throws Exception {
		View v = openComments();
		// hold the voice button, the microphone writes the file, release, and leave with back within the second
		v.findViewById(R.id.toggleImageButton).performClick();
		View voice = v.findViewById(R.id.sendVoiceButton);
		// Down and up are sent straight to the voice button: pressing starts the recording and
		// releasing ends it.
		voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		java.lang.reflect.Field recording = com.syterix.mylibbase.audio.MyAudioRecord.class.getDeclaredField("mFile");
		recording.setAccessible(true);
		// Fills the static recorder file between press and release, as in the voice answer test.
		java.nio.file.Files.write(((File) recording.get(null)).toPath(), "#!AMR\n".getBytes("US-ASCII"));
		voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		// Leaves the thread immediately, before the recording stops a second after the release.
		run.main.onBackPressed();
		run.waitForPage(PictureBookPage.class);
		// the recording stops a second after the release, and is sent from the page left
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				com.syterix.mydatatopicwork.Comment sent = commentOnServer(null);
				// The first comment on the server carries one voice attachment, and no upload is
				// left pending for the comments folder.
				return sent != null && sent.attachmentObjects.size() == 1 && "voice".equals(sent.attachmentObjects.get(0).attachmentType)
						&& com.syterix.aqua.AquaObjectHaveAttachmentService.getUploadAquaObjectHaveAttachment(store, userWork + "comments/").isEmpty();
			}
		});
	}

	/** The thread's video button, the camera on its sheet, and the clip that the camera app writes: the clip's file. */
	private File takeVideo(View v) throws Exception {
		v.findViewById(R.id.videoRelativeLayout).performClick();
		// The sheet's first button records a video with the camera app.
		ShadowDialog.getLatestDialog().findViewById(R.id.optionOkButton1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
		File clip = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The clip's bytes go to the app's output path before the result is delivered, as the
		// camera app would write them.
		java.nio.file.Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
		return clip;
	}

	/** The student's book opened, then its comment thread, both loaded: the thread's view. */
	private View openComments() throws Exception {
		View book = openHomework().getView();
		run.waitForLoaded();
		book.findViewById(R.id.optionTabCommentButton_ll).performClick();
		View v = run.waitForPage(CommentPage.class);
		run.waitForLoaded();
		return v;
	}

	/** Sends this text from the thread, waits until the thread shows it stored: its comment on the server, or null. */
	private com.syterix.mydatatopicwork.Comment sendText(View v, final String text) throws Exception {
		final android.widget.ListView list = ((com.syterix.refreshlibrary.PullToRefreshListView) v.findViewById(R.id.comment_page_dap_commentList_prlv)).getRefreshableView();
		((EditText) v.findViewById(R.id.textInputEditText)).setText(text);
		v.findViewById(R.id.sendTextButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A matching Comment no longer in UPLOAD_STATUS_UPLOADING has finished uploading;
				// only then is the server read.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof com.syterix.mydatatopicwork.Comment && text.equals(((com.syterix.mydatatopicwork.Comment) item).content)
							&& ((com.syterix.mydatatopicwork.Comment) item).uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING) {
						return true;
					}
				}
				return false;
			}
		});
		return commentOnServer(text);
	}

	/** Waits until the thread shows this many comments. */
	private void comments(final android.widget.ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks for exactly this count; if more comments arrive, the wait keeps polling.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	/** The student's comment on the server of this text (null: the first one), or null. */
	private com.syterix.mydatatopicwork.Comment commentOnServer(String content) {
		com.syterix.mydatatopicwork.CommentList list = new com.syterix.mydatatopicwork.CommentList(ugd.getUnionLogin(), store, userWork + "comments/", null, null);
		// A failed fetch gives null, just as no match does.
		if (list.getOnline(true, 1).isSuccess()) {
			for (aquaObject item : list.getList()) {
				com.syterix.mydatatopicwork.Comment c = (com.syterix.mydatatopicwork.Comment) item;
				// A null content matches the first comment in the list's order.
				if (content == null || content.equals(c.content)) {
					return c;
				}
			}
		}
		return null;
	}

	/** The first shown view of this id under root (pager pages repeat their ids). */
	private static View shown(View root, int id) {
		// Hidden subtrees are skipped, so among views with repeated ids in a pager only a visible
		// one is returned.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The root itself counts when its id matches; the search is depth-first, in child order.
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		// One gesture: down, a move to the midpoint, a move to the end, and up, 10 ms apart; for
		// (50,50)→(150,120) the midpoint is (100,85).
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** How many answers the server holds in a page's answer folder. */
	private int answersOnServer(String folder) {
		aquaQuery q = new aquaQuery("application/cdmi-container");
		// Counts the container objects whose parent is the folder; each answer is one container.
		q.setRootCondition(0, "parentURI", "==", folder);
		HomeworkAnwserList list = new HomeworkAnwserList(store, q);
		// A failed fetch gives -1, so a wait for 0 or 1 answers is never met by a fetch that
		// failed.
		return list.getOnline(true, 1).isSuccess() ? list.getList().size() : -1;
	}
}
