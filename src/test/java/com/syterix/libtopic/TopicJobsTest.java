/*
 * Runs the lecture forum's topic features end to end through AppRun, which starts the app, logs a
 * seeded user in and waits on pages. Tests seed the store with put, navigate by clicking views,
 * and read list contents from the adapters of PullToRefreshListViews. Rows are located by item
 * class and title with at, and waitForRow polls until asynchronous loads land. The helpers build
 * on one another: forumList seeds a topic and opens a list, detail opens that topic, and thread
 * opens its first subject, where a test then posts, revokes, pulls or records. Course discussion
 * tests take a separate route through student01's courses.
 */
package com.syterix.libtopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.aqua.object.aquaObject;
import com.syterix.campusdirectmy.MyPage;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.fragment.LectrueForumPage;
import com.syterix.liblivelecture.fragment.MyCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mydatatopicwork.menber;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The lecture forum's topic jobs, each from MainActivity's launch: teacher01 logs in, the home
 * page's forum tile opens LectrueForumPage and its buttons the topic lists; a topic open to the
 * teacher's class group is put in the store first. The course discussion area is reached as
 * student01 from the forum tab of an owned live course.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicJobsTest {
	/**
	 * Owns the running app and its server for one test; a new one is made before each test.
	 */
	private AppRun run;
	/**
	 * Global data of whoever logged in: forumList and the favourites test take it from
	 * mOtherGlobalData, and courseDiscussion takes it from mLocalGlobalData. All store calls go
	 * through it.
	 */
	private UnionGlobalData ugd;
	/**
	 * Folder of the seeded topic, set by forumList. Its subject lives in x_1/ below it, and
	 * postAsStudent writes comments there, so postAsStudent needs forumList to have run first.
	 */
	private String topicPath;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed or not.
		run.close();
	}

	private void put(aqua store, String path, JSONObject metadata) {
		// Asserting the create makes a broken seed fail at once, instead of showing up later as a
		// row that never appears.
		assertTrue(new aquaObject(store).createCDMIObject(path, metadata, true).isSuccess());
	}

	/** Logs teacher01 in, puts the topic "读书会" with subject "第一章", opens the forum and one of its list buttons. */
	private View forumList(int button) throws Exception {
		run.loginToHome("teacher01", "teacher01pass");
		ugd = AppGlobalData.mOtherGlobalData;
		aqua store = ugd.getIecsAqua();
		// The topic is opened only to the teacher's first group; the members test expects exactly
		// this group in its first row.
		String group = ugd.getUserGroupObjects()[0].objectID;
		// The topic folder reading/ sits under the user's topic root in the iecs store.
		topicPath = LibTopicDefaultValue.getTopicRootFolderPath(store, ugd.getIecsAquaUser()) + "reading/";
		// A range-type topic with a last-update entry; the first test expects this topic's row to
		// show the new badge.
		put(store, topicPath, new JSONObject().put(Topic.META_TOPIC_TITLE, "读书会").put(Topic.META_TOPIC_TYPE, Topic.TYPE_RANGE)
				.put(Topic.META_TOPIC_PUBLISHER, "Wang Fang").put(Topic.META_TOPIC_SUBJECT, "每周一本书")
				.put(Topic.META_TOPIC_PUBLICRANGE_GROUP, "," + group + ",")
				.put(Topic.META_TOPIC_LASTUPDATE, "[{\"o\":\"S1\",\"t\":\"2030-01-01T00:00:00.000000Z\"}]"));
		// One subject, 第一章, at x_1/ below the topic; detail waits for it and thread opens it.
		put(store, topicPath + "x_1/", new JSONObject().put(Subject.META_SUBJECT_TITLE, "第一章").put(Subject.META_SUBJECT_CREATOR, "Wang Fang"));
		View list = forumOpen(button);
		run.waitForLoaded();
		return list;
	}

	/** The forum's topic list, then the detail page of "读书会". */
	private View detail() throws Exception {
		// Button 3 on the forum page opens the topic list titled ke_ti_zuo_ye, as the first test
		// checks.
		View list = forumList(com.syterix.campusstraightcn.R.id.wodeHomeButton3_rl);
		waitForRow(list, R.id.topicList_prlv, Topic.class, "读书会");
		click(list, R.id.topicList_prlv, at(list, R.id.topicList_prlv, Topic.class, "读书会"));
		View detail = run.waitForPage(TopicDetailListPage.class);
		waitForRow(detail, R.id.topicDetailList_prlv, Subject.class, "第一章");
		return detail;
	}

	private static ListView list(View page, int id) {
		// The pull-to-refresh widget wraps the real ListView, whose items hold the Topic, Subject,
		// Comment or LiveCourse objects the helpers match.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	private static String title(Object o) {
		// Maps each item class to the text the tests match on: a topic's title, a subject's title,
		// a comment's content or a course's id. Any other item gives null and never matches a
		// given title.
		return o instanceof Topic ? ((Topic) o).mTitle : o instanceof Subject ? ((Subject) o).title
				: o instanceof Comment ? ((Comment) o).content : o instanceof LiveCourse ? ((LiveCourse) o).courseid : null;
	}

	/** The position of the row holding an item of the class with this title (null: any), or -1. */
	private static int at(View page, int listId, Class<?> type, String title) {
		ListView l = list(page, listId);
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			// The first match wins. A null title accepts any item of the class, so at(...,
			// Comment.class, null) < 0 means the list holds no comment at all.
			if (type.isInstance(o) && (title == null || title.equals(title(o)))) {
				return i;
			}
		}
		return -1;
	}

	private void waitForRow(final View page, final int listId, final Class<?> type, final String title) throws Exception {
		// Loads arrive asynchronously, so the search is repeated through run.waitFor until the row
		// exists.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(page, listId, type, title) >= 0;
			}
		});
	}

	private static View row(View page, int listId, int position) {
		ListView l = list(page, listId);
		// Binds a new row for the position with no view to reuse, so the result reflects the item
		// as the adapter sees it now.
		return l.getAdapter().getView(position, null, l);
	}

	private static void click(View page, int listId, int position) {
		list(page, listId).performItemClick(null, position, 0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps one entry of the detail page's "more" menu. */
	private void more(View detail, int option) {
		detail.findViewById(R.id.more_ib).performClick();
		// The more button shows a PopupWindow; the latest one the app opened is that menu.
		PopupWindow menu = shadowOf(run.app).getLatestPopupWindow();
		menu.getContentView().findViewById(option).performClick();
	}

	private static void send(View input, String text) {
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText(text);
		// Fills the input bar's text field and presses send, as a user would.
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
	}

	@Test
	public void topicListShowsTheNewBadgeRefreshesOnPullAndOpensTheSubjects() throws Exception {
		final View list = forumList(com.syterix.campusstraightcn.R.id.wodeHomeButton3_rl);
		assertEquals(run.app.getString(com.syterix.campusstraightcn.R.string.ke_ti_zuo_ye), text(list, R.id.title_tv));
		waitForRow(list, R.id.topicList_prlv, Topic.class, "读书会");
		// Each poll binds a fresh row, so a badge that depends on data arriving later is seen once
		// that data arrives.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = row(list, R.id.topicList_prlv, at(list, R.id.topicList_prlv, Topic.class, "读书会"));
				return row.findViewById(R.id.topicListItemNewIcon_iv).getVisibility() == View.VISIBLE;
			}
		});
		View row = row(list, R.id.topicList_prlv, at(list, R.id.topicList_prlv, Topic.class, "读书会"));
		assertEquals("创建者: Wang Fang", text(row, R.id.topicListItemCreateName_tv));

		// a topic put in the store shows after a pull down
		put(ugd.getIecsAqua(), topicPath.replace("reading/", "garden2/"), new JSONObject().put(Topic.META_TOPIC_TITLE, "植物角")
				.put(Topic.META_TOPIC_TYPE, "all").put(Topic.META_TOPIC_PUBLISHER, "Wang Fang"));
		// The sibling folder garden2/ comes from replacing every reading/ in topicPath. The new
		// topic must be absent before the pull, so the wait that follows proves the pull loaded
		// it.
		assertEquals(-1, at(list, R.id.topicList_prlv, Topic.class, "植物角"));
		pullDown(list, R.id.topicList_prlv);
		waitForRow(list, R.id.topicList_prlv, Topic.class, "植物角");

		click(list, R.id.topicList_prlv, at(list, R.id.topicList_prlv, Topic.class, "读书会"));
		View detail = run.waitForPage(TopicDetailListPage.class);
		waitForRow(detail, R.id.topicDetailList_prlv, Subject.class, "第一章");
		// Back from the detail page returns to the topic list.
		run.main.onBackPressed();
		run.waitForPage(TopicListPage.class);
	}

	@SuppressWarnings("unchecked")
	private static void pullDown(View page, int id) throws Exception {
		// The refresh listener is private, so reflection reads it and calls its pull-down handler
		// directly instead of simulating a drag, passing a null refresh view. A renamed field
		// throws NoSuchFieldException, and a list without a listener fails on the null.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(page.findViewById(id))).onPullDownToRefresh(null);
	}

	@Test
	public void courseTopicListShowsTheFavouredCourseTopic() throws Exception {
		run.loginToHome("teacher01", "teacher01pass");
		ugd = AppGlobalData.mOtherGlobalData;
		// teacher01 favours the course topic of C100 (the seed's)
		Topic course = new Topic(ugd.getUnionLogin(), ugd.getTifAqua(), MyDataTifDefaultValue.topicworkFolderPath + "course_C100/", true);
		// Favouring goes straight to the PaaS API as teacher01, keyed by the course topic's
		// objectID; HTTP 201 means the favourite was created.
		assertEquals(201, ugd.getPasSUser().getXhrResponse("POST", "/favorite/topicwork/" + ugd.getPasSUser().user_name, null,
				new JSONObject().put("metadata", new JSONObject().put("topicworkoid", course.objectID)), null, true).code);
		// Button 2 opens the topic list titled mu_ke, where the favoured course topic must show.
		View list = forumOpen(com.syterix.campusstraightcn.R.id.wodeHomeButton2_rl);
		assertEquals(run.app.getString(com.syterix.campusstraightcn.R.string.mu_ke), text(list, R.id.title_tv));
		waitForRow(list, R.id.topicList_prlv, Topic.class, "Spoken English: talk about your day");
	}

	private View forumOpen(int button) throws Exception {
		// Tile 4 on the home page opens the forum. The list button is pressed after 300 ms of
		// looper time, and the TopicListPage's view is returned.
		run.openTile(com.syterix.campusstraightcn.R.id.homeOptionButton4_rl);
		View forum = run.waitForPage(LectrueForumPage.class);
		run.idle(300);
		AppRun.click(forum, button);
		return run.waitForPage(TopicListPage.class);
	}

	@Test
	public void aTeacherCreatesASubjectFromTheMoreMenuThenRenamesIt() throws Exception {
		View detail = detail();
		// Option 1 of the more menu opens TopicCreatePage for a new subject; OK there returns to
		// the detail page.
		more(detail, R.id.topicDetailMoreOpt1_tv);
		View create = run.waitForPage(TopicCreatePage.class);
		((EditText) create.findViewById(R.id.lt_tcp_topicName_et)).setText("第二章");
		create.findViewById(R.id.lt_tcp_queDing_ib).performClick();
		detail = run.waitForPage(TopicDetailListPage.class);
		waitForRow(detail, R.id.topicDetailList_prlv, Subject.class, "第二章");

		// the creator's own subject: its discussion offers the rename
		click(detail, R.id.topicDetailList_prlv, at(detail, R.id.topicDetailList_prlv, Subject.class, "第二章"));
		View thread = run.waitForPage(DiscussionAreaPage.class);
		// action_ib shows only on one's own subject. Here teacher01 created 第二章, while the
		// discussion test finds it invisible on another user's subject.
		assertEquals(View.VISIBLE, thread.findViewById(R.id.action_ib).getVisibility());
		thread.findViewById(R.id.action_ib).performClick();
		View rename = run.waitForPage(TopicCreatePage.class);
		EditText name = (EditText) rename.findViewById(R.id.lt_tcp_topicName_et);
		// The rename page opens filled with the current title.
		assertEquals("第二章", name.getText().toString());
		name.setText("第二章 改");
		rename.findViewById(R.id.lt_tcp_queDing_ib).performClick();
		// Waits until OK has closed the rename page, leaving the discussion on top for the back
		// press that follows.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return run.fragment(TopicCreatePage.class) == null;
			}
		});
		// the detail page loads its subjects again when it is back on top
		run.main.onBackPressed();
		View again = run.waitForPage(TopicDetailListPage.class);
		waitForRow(again, R.id.topicDetailList_prlv, Subject.class, "第二章 改");
		// The old title is gone, so the rename changed the subject rather than adding one.
		assertEquals(-1, at(again, R.id.topicDetailList_prlv, Subject.class, "第二章"));
	}

	@Test
	public void membersPageFromTheMoreMenuListsTheTopicsRange() throws Exception {
		// Option 2 of the more menu opens UserAndGroupListPage.
		more(detail(), R.id.topicDetailMoreOpt2_tv);
		View members = run.waitForPage(UserAndGroupListPage.class);
		waitForRow(members, R.id.userAndGroupList_prlv, menber.class, null);
		View first = row(members, R.id.userAndGroupList_prlv, at(members, R.id.userAndGroupList_prlv, menber.class, null));
		// The first row is numbered 1 and named after the class group the topic was opened to.
		assertEquals("1", text(first, R.id.number_tv));
		assertEquals("Class 1, Grade 1", text(first, R.id.name_tv));
	}

	/** The discussion of "第一章", opened from the detail page. */
	private View thread(View detail) throws Exception {
		click(detail, R.id.topicDetailList_prlv, at(detail, R.id.topicDetailList_prlv, Subject.class, "第一章"));
		return run.waitForPage(DiscussionAreaPage.class);
	}

	@Test
	public void discussionPostsATextCommentAndRevokesIt() throws Exception {
		final View thread = thread(detail());
		assertEquals("第一章", text(thread, R.id.title_tv));
		// someone else's subject: no rename button
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.action_ib).getVisibility());

		send(thread.findViewById(R.id.sendMessage_iicv), "大家好");
		// Waits until the comment is listed, its uploadStatus is no longer 1, and its row shows
		// the self layout that takes the long press below.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int pos = at(thread, R.id.dap_commentList_prlv, Comment.class, "大家好");
				return pos >= 0 && ((Comment) list(thread, R.id.dap_commentList_prlv).getItemAtPosition(pos)).uploadStatus != 1
						&& row(thread, R.id.dap_commentList_prlv, pos).findViewById(R.id.topic_dap_lit_selfRoot_rl).getVisibility() == View.VISIBLE;
			}
		});
		// a long press on one's own comment offers to revoke it (once the server clock has passed
		// the comment's time, which has whole seconds)
		final View row = row(thread, R.id.dap_commentList_prlv, at(thread, R.id.dap_commentList_prlv, Comment.class, "大家好"));
		// Each poll long-presses anew and checks the latest dialog, until one that is showing
		// carries the revoke button.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				row.findViewById(R.id.topic_dap_lit_selfRoot_rl).performLongClick();
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll).performClick();
		// Once revoked, no comment of any text may remain in the list.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(thread, R.id.dap_commentList_prlv, Comment.class, null) < 0;
			}
		});
		// gone from the store too: the thread opened again is empty
		run.main.onBackPressed();
		View reopened = thread(run.waitForPage(TopicDetailListPage.class));
		// Waiting for the reopened thread to load keeps the empty check from passing on a list
		// that has not loaded yet.
		run.waitForLoaded();
		assertEquals(-1, at(reopened, R.id.dap_commentList_prlv, Comment.class, null));
	}

	@Test
	public void aLongPressOnAPlainCommentInARowThatShowedALinkRevokesThatComment() throws Exception {
		final View thread = thread(detail());
		// Two comments, the first with a link, so its row is laid out for a link.
		send(thread.findViewById(R.id.sendMessage_iicv), "看 http://example.com/a");
		send(thread.findViewById(R.id.sendMessage_iicv), "大家好");
		final String[] posted = { "看 http://example.com/a", "大家好" };
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String t : posted) {
					int pos = at(thread, R.id.dap_commentList_prlv, Comment.class, t);
					// Both must be listed with an uploadStatus other than 1 before the row is
					// reused.
					if (pos < 0 || ((Comment) list(thread, R.id.dap_commentList_prlv).getItemAtPosition(pos)).uploadStatus == 1) {
						return false;
					}
				}
				return true;
			}
		});
		// the list hands the link comment's row to the plain comment, as when scrolling
		ListView l = list(thread, R.id.dap_commentList_prlv);
		View linkRow = row(thread, R.id.dap_commentList_prlv, at(thread, R.id.dap_commentList_prlv, Comment.class, posted[0]));
		final View row = l.getAdapter().getView(at(thread, R.id.dap_commentList_prlv, Comment.class, posted[1]), linkRow, l);
		// The reused row now shows the plain comment's text in its self text view.
		assertEquals(posted[1], text(row, R.id.topic_dap_lit_selfTxt_tv));
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The long press lands on the rebound text view, so the revoke must target the
				// plain comment.
				row.findViewById(R.id.topic_dap_lit_selfTxt_tv).performLongClick();
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll).performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(thread, R.id.dap_commentList_prlv, Comment.class, posted[1]) < 0;
			}
		});
		// The link comment whose row was reused is still listed, so the revoke hit only the
		// comment now bound to that row.
		assertTrue(at(thread, R.id.dap_commentList_prlv, Comment.class, posted[0]) >= 0);
	}

	/** student01's store (another device), for comments posted meanwhile. */
	private aqua other;

	/** student01 comments on "第一章" from another device, through the client classes. */
	private void postAsStudent(String text) throws Exception {
		aqua store = ugd.getIecsAqua();
		// Logged in once per test; JUnit builds a new instance for each test, so every test starts
		// with none.
		if (other == null) {
			// A second aqua client on the same address and domain as the app's store, acting as
			// student01's own device.
			other = new aqua(run.app, store.mIPAddress, store.mDomainURI);
			assertTrue(other.login("student01", "student01pass"));
		}
		JSONObject m = new JSONObject().put(Comment.META_COMMENT_CONTENT, text).put(Comment.META_COMMENT_COMMENTER, "student01")
				.put(Comment.META_COMMENT_COMMENTER_NAME, "Li Ming").put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
		// System.nanoTime makes each comment folder name distinct, so repeated posts within one
		// test never collide.
		assertTrue(new Comment(null, other).createInThread(topicPath + "x_1/comments/student01_" + System.nanoTime() + "/", m,
				new ArrayList<attachmentFile>(), null).isSuccess());
	}

	@Test
	public void discussionShowsOlderCommentsOnPullAndPollsForOnePostedMeanwhile() throws Exception {
		View detail = detail();
		// Eleven comments, one more than the first load takes.
		for (int i = 1; i <= 11; i++) {
			postAsStudent("评论" + i);
		}
		View thread = thread(detail);
		// the first load holds the newest ten; a pull down brings the older ones
		waitForRow(thread, R.id.dap_commentList_prlv, Comment.class, "评论11");
		// The oldest comment stays outside the first load until the pull.
		assertEquals(-1, at(thread, R.id.dap_commentList_prlv, Comment.class, "评论1"));
		pullDown(thread, R.id.dap_commentList_prlv);
		waitForRow(thread, R.id.dap_commentList_prlv, Comment.class, "评论1");

		// one posted meanwhile shows with the next poll (every 15 s)
		postAsStudent("新评论");
		run.idle(1000);
		// One second of looper time does not bring the comment in, so the later wait shows it
		// arrives with a poll rather than with the post.
		assertEquals(-1, at(thread, R.id.dap_commentList_prlv, Comment.class, "新评论"));
		waitForRow(thread, R.id.dap_commentList_prlv, Comment.class, "新评论");
	}

	/**
	 * Takes a photo or video from the input bar's "more" panel: the camera writes the file it was
	 * asked for (a video's frame is what the device's decoder gives for it).
	 */
	private File shoot(View thread, int button, boolean video) throws Exception {
		View input = thread.findViewById(R.id.sendMessage_iicv);
		// The input bar's more panel holds the photo and video buttons; optionOkButton1 in the
		// dialog that follows goes on to the camera.
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.moreImageButton).performClick();
		input.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.syterix.library_interactive_input_controls.R.id.optionOkButton1).performClick();
		// The page calls the camera through startActivityForResult with EXTRA_OUTPUT, and the test
		// acts as the camera by writing that file itself.
		Intent asked = shadowOf(run.main).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream w = new FileOutputStream(out);
		if (video) {
			// The video file gets 2000 zero bytes, and a 64 by 48 frame is registered for its path
			// at time 1, so a frame can be read from it.
			w.write(new byte[2000]);
			ShadowMediaMetadataRetriever.addFrame(out.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		} else {
			// A real 64 by 48 JPEG at quality 90, so the photo decodes.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, w);
		}
		w.close();
		// RESULT_OK with no data intent, so the page must find the picture at the URI it asked
		// for.
		shadowOf(run.main).receiveResult(asked, Activity.RESULT_OK, null);
		// The file is returned so callers can check whether the page later deletes it.
		return out;
	}

	/** Whether the thread shows a stored comment of one's own whose attachment has this type. */
	private static boolean posted(View thread, String type) {
		ListView l = list(thread, R.id.dap_commentList_prlv);
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			// Only stored comments (uploadStatus 0) with an attachment of this type count, and
			// only the first such comment is checked; it counts when its row shows the self video
			// root.
			if (o instanceof Comment && ((Comment) o).uploadStatus == 0 && !((Comment) o).attachmentObjects.isEmpty()
					&& type.equals(((Comment) o).attachmentObjects.get(0).attachmentType)) {
				return row(thread, R.id.dap_commentList_prlv, i).findViewById(R.id.topic_dap_lit_selfVideoRoot_rl).getVisibility() == View.VISIBLE;
			}
		}
		// The result is also false while the upload is still running.
		return false;
	}

	@Test
	public void discussionPostsAPhotoAndAVideoTakenWithTheCamera() throws Exception {
		final View thread = thread(detail());
		run.waitForLoaded();
		// the photo is confirmed in the preview, the video in a dialog
		shoot(thread, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, false);
		thread.findViewById(R.id.libtopic_dp_confirmPhotoView_cpv).findViewById(R.id.lib_ctrl_cp_confirmBtn_iv).performClick();
		shoot(thread, com.syterix.library_interactive_input_controls.R.id.videoRelativeLayout, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Attachment types are matched as spelled, vedio included.
				return posted(thread, "image") && posted(thread, "vedio");
			}
		});
	}

	@Test
	public void discussionKeepsAPhotoTakenWhileTheLastOneUploadsAndSendsIt() throws Exception {
		final View thread = thread(detail());
		run.waitForLoaded();
		View confirm = thread.findViewById(R.id.libtopic_dp_confirmPhotoView_cpv).findViewById(R.id.lib_ctrl_cp_confirmBtn_iv);
		// Holding uploads keeps the first photo's upload running while the second photo is taken.
		run.server.holdUploads = true;
		File first = shoot(thread, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, false);
		confirm.performClick();
		// Taken while the first upload is still held.
		File second = shoot(thread, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, false);
		// Released, so the first upload can now finish.
		run.server.holdUploads = false;
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posted(thread, "image");
			}
		});
		// the sent photo is cleaned up, the one taken meanwhile is kept and sends
		assertTrue(second.exists());
		assertFalse(first.exists());
		// Confirming again sends the second photo, kept from before.
		confirm.performClick();
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list(thread, R.id.dap_commentList_prlv);
				int photos = 0;
				for (int i = 0; i < l.getCount(); i++) {
					Object o = l.getItemAtPosition(i);
					photos += o instanceof Comment && ((Comment) o).uploadStatus == 0 && !((Comment) o).attachmentObjects.isEmpty() ? 1 : 0;
				}
				// Exactly two stored comments with an attachment, so both photos were sent and
				// neither was dropped or doubled.
				return photos == 2;
			}
		});
	}

	/** A photo closed with the back key in its preview is not sent with the next text comment. */
	@Test
	public void discussionDropsAPhotoClosedWithBackFromTheNextComment() throws Exception {
		final View thread = thread(detail());
		run.waitForLoaded();
		shoot(thread, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, false);
		// Back closes the photo preview without leaving the discussion, as the next line checks.
		run.main.onBackPressed();
		assertEquals(DiscussionAreaPage.class.getName(), run.page());
		send(thread.findViewById(R.id.sendMessage_iicv), "只有文字");
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int pos = at(thread, R.id.dap_commentList_prlv, Comment.class, "只有文字");
				// Waits for the stored comment with uploadStatus 0, so its attachments are final.
				return pos >= 0 && ((Comment) list(thread, R.id.dap_commentList_prlv).getItemAtPosition(pos)).uploadStatus == 0;
			}
		});
		Comment sent = (Comment) list(thread, R.id.dap_commentList_prlv).getItemAtPosition(at(thread, R.id.dap_commentList_prlv, Comment.class, "只有文字"));
		assertTrue("the text comment carries the photo closed with back", sent.attachmentObjects.isEmpty());
	}

	/**
	 * Presses and releases the voice button of an input bar (the microphone having recorded
	 * something), leaves the page with back at once and waits out the second after the release: the
	 * recording is stopped and its result handled on the main looper.
	 */
	private void talkAndLeave(View input) throws Exception {
		View talk = input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendVoiceButton);
		// After ACTION_DOWN, the recording file is known through MyAudioRecord's private static
		// mFile, which is read by reflection.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Field recording = MyAudioRecord.class.getDeclaredField("mFile");
		recording.setAccessible(true);
		// Writes an AMR header into the recording file, so it holds something when the release
		// comes.
		Files.write(((File) recording.get(null)).toPath(), "#!AMR\n".getBytes(StandardCharsets.UTF_8));
		// Release, then back at once, so the page is gone before the recording's result is
		// handled.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		run.main.onBackPressed();
		// A null startTime shows the recording was stopped.
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyAudioRecord.startTime == null;
			}
		});
		// Gives other threads real time, then runs looper time for anything they posted to the
		// main looper.
		Thread.sleep(100);
		run.idle(100);
	}

	@Test
	public void discussionLeftWithinTheSecondAfterAVoiceCommentIsReleased() throws Exception {
		View thread = thread(detail());
		run.waitForLoaded();
		talkAndLeave(thread.findViewById(R.id.sendMessage_iicv));
		// Still on the detail page, so handling the late result neither reopened the discussion
		// nor failed.
		assertEquals(TopicDetailListPage.class.getName(), run.page());
	}

	/**
	 * student01, holding a ticket for live course C100, whose course topic has a subject of student01's
	 * own: My → 我的课程 → C100 → 论坛 tab → the subject's row opens the course discussion area.
	 */
	private View courseDiscussion(String subject) throws Exception {
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				// Adds a ticket for live course C100 to the seed's PaaS data, so the course lists
				// under 我的课程 for student01; the time fields use the seed's placeholders.
				seed.getJSONObject("paas").getJSONArray("tickets").put(new JSONObject().put("ticket_id", "TT100").put("type", "normal")
						.put("title", "C100").put("asset_type", "livecourse").put("asset_id", "C100").put("user_id", "PU1001")
						.put("order_id", "").put("create_time", "${utc-1d}").put("effective_time", "${zone-1d}")
						.put("expire_time", "${zone+365d}").put("metadata", new JSONObject()));
			}
		}, "student01", "student01pass");
		ugd = AppGlobalData.mLocalGlobalData;
		String path = MyDataTifDefaultValue.topicworkFolderPath + "course_C100/s_1/";
		// The subject's creator is the logged-in user's name, which makes it student01's own and
		// shows the delete button.
		put(ugd.getTifAqua(), path, new JSONObject().put(Subject.META_SUBJECT_TITLE, subject).put(Subject.META_SUBJECT_CREATOR, ugd.getIecsAquaUser().name));
		// a teacher's comment and another student's
		put(ugd.getTifAqua(), path + "comments/W2002_1/", new JSONObject().put(Comment.META_COMMENT_CONTENT, "老师说")
				.put(Comment.META_COMMENT_COMMENTER, "teacher01").put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1"));
		// One teacher comment and one from student02, so the filter has something to drop.
		put(ugd.getTifAqua(), path + "comments/S2_2/", new JSONObject().put(Comment.META_COMMENT_CONTENT, "同学说")
				.put(Comment.META_COMMENT_COMMENTER, "student02").put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0"));
		run.openTile(R.id.homeOptionButton2_rl);
		AppRun.click(run.waitForPage(MyPage.class), R.id.app_mp_myCourse_rl);
		View courses = run.waitForPage(MyCourseListPage.class);
		waitForRow(courses, R.id.lv_mc, LiveCourse.class, "C100");
		click(courses, R.id.lv_mc, at(courses, R.id.lv_mc, LiveCourse.class, "C100"));
		View course = run.waitForPage(MyCourseSpecificPage.class);
		// tv_inc_favourite switches the course page to its forum tab, which lists the course
		// topic's subjects.
		AppRun.click(course, R.id.tv_inc_favourite);
		waitForRow(course, R.id.ll_specific_forum_prlv, Subject.class, subject);
		click(course, R.id.ll_specific_forum_prlv, at(course, R.id.ll_specific_forum_prlv, Subject.class, subject));
		return run.waitForPage(CourseDiscussionAreaPage.class);
	}

	@Test
	public void courseDiscussionFiltersMeAndTeacherAndDeletesOnesOwnSubject() throws Exception {
		final View area = courseDiscussion("我的话题");
		assertEquals("我的话题", text(area, R.id.cdap_posttitle_title_tv));
		waitForRow(area, R.id.cdap_dap_commentList_prlv, Comment.class, "老师说");
		waitForRow(area, R.id.cdap_dap_commentList_prlv, Comment.class, "同学说");
		// only me and the teachers
		View filter = area.findViewById(R.id.cdap_filterComment_ll);
		assertFalse(filter.isSelected());
		// The filter toggles its selected state, then hides other students' comments while keeping
		// the teacher's.
		filter.performClick();
		assertTrue(filter.isSelected());
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(area, R.id.cdap_dap_commentList_prlv, Comment.class, "同学说") < 0
						&& at(area, R.id.cdap_dap_commentList_prlv, Comment.class, "老师说") >= 0;
			}
		});

		View delete = area.findViewById(R.id.cdap_action_ib);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Confirming in the delete dialog removes the subject and returns to the course page.
		ShadowDialog.getLatestDialog().findViewById(R.id.lt_cdap_dsd_okBtn_tv).performClick();
		// back on the course's forum tab, which loads the subjects again
		run.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The adapter must be set before the empty check, or a list that has not loaded
				// yet would pass as empty.
				View after = run.waitForPage(MyCourseSpecificPage.class);
				return list(after, R.id.ll_specific_forum_prlv).getAdapter() != null
						&& at(after, R.id.ll_specific_forum_prlv, Subject.class, null) < 0;
			}
		});
		// The subject folder is gone from the store, not just from the list.
		assertFalse(new aquaObject(ugd.getTifAqua()).get(MyDataTifDefaultValue.topicworkFolderPath + "course_C100/s_1/", true).isSuccess());
	}

	@Test
	public void courseDiscussionLeftWithinTheSecondAfterAVoiceCommentIsReleased() throws Exception {
		View area = courseDiscussion("我的话题");
		waitForRow(area, R.id.cdap_dap_commentList_prlv, Comment.class, "老师说");
		talkAndLeave(area.findViewById(R.id.cdap_sendMessage_iicv));
		// Back from the course discussion returns to the course page, which is still on top after
		// the recording's result is handled.
		assertEquals(MyCourseSpecificPage.class.getName(), run.page());
	}
}
