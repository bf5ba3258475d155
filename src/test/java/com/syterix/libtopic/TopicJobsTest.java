package com.syterix.libtopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mydatatopicwork.menber;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The lecture forum's topic jobs, each through InitTopics and CommonTopic into a host activity,
 * logged in as teacher01 against the stand-in servers, with a topic put in the store first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicJobsTest {
	private static final String HOST = Host.class.getName();

	/** A host like MainActivity: the page frame, no loading overlay. */
	public static class Host extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.mainFrameLayout);
			setContentView(frame);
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

	private StubServer server;
	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;
	private aqua store;
	private String topicPath;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("teacher01", "teacher01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		store = ugd.getIecsAqua();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitTopics(host, R.id.mainFrameLayout, HOST);

		// A topic open to the teacher's class group, updated after anything the teacher read.
		String group = AppUnionLogin.mLocalService.getUserGroupObjects()[0].objectID;
		topicPath = LibTopicDefaultValue.getTopicRootFolderPath(store, ugd.getIecsAquaUser()) + "reading/";
		put(topicPath, new JSONObject().put(Topic.META_TOPIC_TITLE, "读书会").put(Topic.META_TOPIC_TYPE, Topic.TYPE_RANGE)
				.put(Topic.META_TOPIC_PUBLISHER, "Wang Fang").put(Topic.META_TOPIC_SUBJECT, "每周一本书")
				.put(Topic.META_TOPIC_PUBLICRANGE_GROUP, "," + group + ",")
				.put(Topic.META_TOPIC_LASTUPDATE, "[{\"o\":\"S1\",\"t\":\"2030-01-01T00:00:00.000000Z\"}]"));
		put(topicPath + "x_1/", new JSONObject().put(Subject.META_SUBJECT_TITLE, "第一章")
				.put(Subject.META_SUBJECT_CREATOR, "Wang Fang"));
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private void put(String path, JSONObject metadata) {
		assertTrue(new aquaObject(store).createCDMIObject(path, metadata, true).isSuccess());
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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

	/** The view of the page when it is the current one and drawn. */
	private View page(final Class<? extends MyFragment> page) throws Exception {
		final View[] v = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage top = manager.getCurrentPageLink();
				if (top == null || !page.getName().equals(top.getPageName())) {
					return false;
				}
				MyFragment f = top.getFragment(page.getName(), "R.id.mainFrameLayout");
				v[0] = f == null ? null : f.getView();
				return v[0] != null;
			}
		});
		return v[0];
	}

	/** The rows of a page's list that hold items of the given class. */
	private static <T> ArrayList<Integer> rows(View page, int listId, Class<T> type) {
		ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++) {
			if (type.isInstance(list.getItemAtPosition(i))) {
				ret.add(i);
			}
		}
		return ret;
	}

	private static void waitForRows(final View page, final int listId, final Class<?> type, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page, listId, type).size() == n;
			}
		});
	}

	/** The list position of the topic with this title (the seed holds topics of its own), or -1. */
	private static int topicAt(View page, String title) {
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.topicList_prlv)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Topic && title.equals(((Topic) o).mTitle)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(View page, int listId, int position) {
		ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(View page, int listId, int position) {
		ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		list.performItemClick(null, position, 0);
	}

	private Topic topic() {
		return new Topic(AppUnionLogin.mLocalService, store, topicPath, true);
	}

	private ArrayList<String> subjectTitles() throws Exception {
		final ArrayList<String> titles = new ArrayList<String>();
		final boolean[] done = new boolean[1];
		topic().getSubjectList("cdmi_mtime", new android.os.Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				for (Subject s : (ArrayList<Subject>) msg.obj) {
					titles.add(s.title);
				}
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return titles;
	}

	@Test
	public void topicListShowsTheTopicWithItsNewBadgeAndOpensItsSubjects() throws Exception {
		CommonTopic.openTopicListPage(ugd, "课题讨论", TopicListPage.TYPE_TOPIC_LIST);
		final View list = page(TopicListPage.class);
		assertEquals("课题讨论", ((TextView) list.findViewById(R.id.title_tv)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return topicAt(list, "读书会") >= 0;
			}
		});
		final int pos = topicAt(list, "读书会");
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				row[0] = row(page(TopicListPage.class), R.id.topicList_prlv, pos);
				return row[0].findViewById(R.id.topicListItemNewIcon_iv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("读书会", ((TextView) row[0].findViewById(R.id.topicListItemTitle_tv)).getText().toString());
		assertEquals("创建者: Wang Fang", ((TextView) row[0].findViewById(R.id.topicListItemCreateName_tv)).getText().toString());

		click(list, R.id.topicList_prlv, pos);
		View detail = page(TopicDetailListPage.class);
		waitForRows(detail, R.id.topicDetailList_prlv, Subject.class, 1);
		View subjectRow = row(detail, R.id.topicDetailList_prlv, rows(detail, R.id.topicDetailList_prlv, Subject.class).get(0));
		assertEquals("第一章", ((TextView) subjectRow.findViewById(R.id.topicDetailListItemTitle_tv)).getText().toString());

		manager.back();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return topicAt(page(TopicListPage.class), "读书会") >= 0;
			}
		});
	}

	@Test
	public void aSubjectIsCreatedThenRenamed() throws Exception {
		CommonTopic.openTopicCreatePage(ugd, topic(), null, false);
		View create = page(TopicCreatePage.class);
		((EditText) create.findViewById(R.id.lt_tcp_topicName_et)).setText("第二章");
		create.findViewById(R.id.lt_tcp_queDing_ib).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return subjectTitles().contains("第二章");
			}
		});

		Subject made = null;
		for (int i = 0; made == null || !"第二章".equals(made.title); i++) {
			made = subjectAt(i);
		}
		assertEquals("Wang Fang", made.creator);
		CommonTopic.openTopicCreatePage(ugd, null, made, true);
		View rename = page(TopicCreatePage.class);
		EditText name = (EditText) rename.findViewById(R.id.lt_tcp_topicName_et);
		assertEquals("第二章", name.getText().toString());
		name.setText("第二章 改");
		rename.findViewById(R.id.lt_tcp_queDing_ib).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ArrayList<String> t = subjectTitles();
				return t.contains("第二章 改") && !t.contains("第二章") && t.contains("第一章");
			}
		});
	}

	private Subject subjectAt(final int i) throws Exception {
		final Subject[] s = new Subject[1];
		final boolean[] done = new boolean[1];
		topic().getSubjectList("cdmi_mtime", new android.os.Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				ArrayList<Subject> list = (ArrayList<Subject>) msg.obj;
				s[0] = list.get(i);
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return s[0];
	}

	@Test
	public void membersPageListsTheTopicsRange() throws Exception {
		CommonTopic.openUserAndGroupListPage(ugd, topic());
		View members = page(UserAndGroupListPage.class);
		waitForRows(members, R.id.userAndGroupList_prlv, menber.class, 1);
		View first = row(members, R.id.userAndGroupList_prlv, rows(members, R.id.userAndGroupList_prlv, menber.class).get(0));
		assertEquals("1", ((TextView) first.findViewById(R.id.number_tv)).getText().toString());
		assertEquals("Class 1, Grade 1", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
	}

	@Test
	public void discussionPostsATextCommentAndRevokesIt() throws Exception {
		Subject subject = subjectAt(0);
		CommonTopic.openDiscussionAreaPage(ugd, null, subject);
		View thread = page(DiscussionAreaPage.class);
		assertEquals("第一章", ((TextView) thread.findViewById(R.id.title_tv)).getText().toString());
		// someone else's subject: no rename button
		assertEquals(View.INVISIBLE, thread.findViewById(R.id.action_ib).getVisibility());

		View input = thread.findViewById(R.id.sendMessage_iicv);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText("大家好");
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		waitForRows(thread, R.id.dap_commentList_prlv, Comment.class, 1);
		final int pos = rows(thread, R.id.dap_commentList_prlv, Comment.class).get(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				View row = row(page(DiscussionAreaPage.class), R.id.dap_commentList_prlv, pos);
				return "大家好".equals(((TextView) row.findViewById(R.id.topic_dap_lit_selfTxt_tv)).getText().toString())
						&& row.findViewById(R.id.topic_dap_lit_selfRoot_rl).getVisibility() == View.VISIBLE;
			}
		});

		// a long press on one's own comment offers to revoke it (once the server clock has passed
		// the comment's time, which has whole seconds)
		final View row = row(thread, R.id.dap_commentList_prlv, pos);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				row.findViewById(R.id.topic_dap_lit_selfRoot_rl).performLongClick();
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll).performClick();
		waitForRows(thread, R.id.dap_commentList_prlv, Comment.class, 0);
		Subject again = subjectAt(0);
		final boolean[] none = new boolean[1];
		again.getCommentList(new android.os.Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				none[0] = msg.obj == null || ((ArrayList<?>) msg.obj).isEmpty();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none[0];
			}
		});
	}

	@Test
	public void courseDiscussionFiltersMeAndTeacherAndDeletesOnesOwnSubject() throws Exception {
		put(topicPath + "x_2/", new JSONObject().put(Subject.META_SUBJECT_TITLE, "我的话题")
				.put(Subject.META_SUBJECT_CREATOR, ugd.getIecsAquaUser().name));
		Subject mine = null;
		for (int i = 0; mine == null || !"我的话题".equals(mine.title); i++) {
			mine = subjectAt(i);
		}
		CommonTopic.openCourseDiscussionAreapage(ugd, null, mine, true);
		View area = page(CourseDiscussionAreaPage.class);
		assertEquals("我的话题", ((TextView) area.findViewById(R.id.cdap_posttitle_title_tv)).getText().toString());
		View filter = area.findViewById(R.id.cdap_filterComment_ll);
		assertFalse(filter.isSelected());
		filter.performClick();
		assertTrue(filter.isSelected());

		View delete = area.findViewById(R.id.cdap_action_ib);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		tips.findViewById(R.id.lt_cdap_dsd_okBtn_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ArrayList<String> t = subjectTitles();
				return !t.contains("我的话题") && t.contains("第一章");
			}
		});
	}
}
