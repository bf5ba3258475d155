package com.syterix.libmicrocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshGridView;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.AppUnionLogin;

import org.json.JSONArray;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The micro-lesson jobs through InitMicroCourse and CommonMicroCourse into a host activity, logged
 * in as teacher01 against the stand-in servers. To page (12 a page) the test starts the stand-in on
 * a copy of the seed whose micro-lesson search holds 13 lesson documents instead of the seed's;
 * grades, discussion rooms and comments go into the object store through the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MicroCourseJobsTest {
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

	private File seed;
	private Host host;
	private SingleActivityPageManager manager;
	private UnionGlobalData ugd;
	private aqua tif;

	@Before
	public void setUp() throws Exception {
		JSONObject s = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
		JSONArray docs = new JSONArray();
		for (int i = 1; i <= 12; i++) {
			docs.put(lesson("H2" + (100 + i), "分数的加法 " + i, "三年级", "数学", "分数"));
		}
		docs.put(lesson("H2200", "古诗朗读", "四年级", "语文", "古诗").put(MicroCoursehour.ATTR_URL, "http://[Aqua]/vod/H2200"));
		s.getJSONObject("paas").getJSONObject("search").put("microcourse", docs);
		seed = File.createTempFile("micro-seed", ".json");
		Files.write(seed.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty(StubServer.SETTING_SEED, seed.getAbsolutePath());
		StubServer server = StubServer.start(0);

		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login("teacher01", "teacher01pass", false).isSuccess());
		ugd = new UnionGlobalData(AppUnionLogin.mLocalService);
		tif = ugd.getTifAqua();
		// the organization's grades, each with its subjects
		String grades = MyDataTifDefaultValue.gradeRootFolderPath + ugd.getIecsDomian().topOrganizationCode + "/"
				+ ugd.getIecsUserOrganization().company_tifOrgCode + "/";
		put(grades + "grade3", new JSONObject().put("grade_name", "三年级").put("grade_courses", "[{\"name\":\"数学\"}]"));
		put(grades + "grade4", new JSONObject().put("grade_name", "四年级").put("grade_courses", "[{\"name\":\"语文\"}]"));

		host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitMicroCourse(host, R.id.mainFrameLayout, HOST);
	}

	@After
	public void tearDown() {
		StubServer.stop();
		System.clearProperty(StubServer.SETTING_SEED);
		seed.delete();
	}

	private static JSONObject lesson(String id, String name, String grade, String course, String keyword) throws Exception {
		return new JSONObject().put("doc_id", id).put("doc_type", "microcourse").put("id", id)
				.put(MicroCoursehour.ATTR_COURSEHOUR_ID, id).put(MicroCoursehour.ATTR_COURSE_ID, "MC1")
				.put(MicroCoursehour.ATTR_COURSEHOUR_NAME, name).put(MicroCoursehour.ATTR_TEACHER_NAME, "Wang Fang")
				.put(MicroCoursehour.ATTR_GRADE, grade).put(MicroCoursehour.ATTR_COURSE, course)
				.put(MicroCoursehour.ATTR_KEYWORD, new JSONArray().put(keyword)).put(MicroCoursehour.ATTR_ACCESS_ORG, "ALL");
	}

	private void put(String path, JSONObject metadata) {
		assertTrue(path, new aquaObject(tif).createCDMIObject(path, metadata, true).isSuccess());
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

	/** The view of the page once it is the current one and drawn. */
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

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The names of the lessons the grid holds, in order; "" while a search is reloading the list
	 * under the grid (it empties the adapter's list before the grid is told).
	 */
	private static String names(View grid) {
		AdapterView<?> g = ((PullToRefreshGridView) grid.findViewById(R.id.microCourse_prgv)).getRefreshableView();
		StringBuilder b = new StringBuilder();
		try {
			for (int i = 0; i < g.getCount(); i++) {
				MicroCoursehour hour = (MicroCoursehour) g.getItemAtPosition(i);
				if (hour == null) {
					return "";
				}
				b.append(i > 0 ? "|" : "").append(hour.coursehour_name);
			}
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
		return b.toString();
	}

	private static View withText(View v, String text) {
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

	private MicroCoursehour hour(String name) throws Exception {
		CommonMicroCourse.openMicroCourseGridPage(ugd);
		final View grid = page(MicroCourseGridPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(grid).length() > 0;
			}
		});
		EditText search = (EditText) grid.findViewById(R.id.search_et);
		search.setText(name);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final AdapterView<?> g = ((PullToRefreshGridView) grid.findViewById(R.id.microCourse_prgv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getCount() == 1;
			}
		});
		return (MicroCoursehour) g.getItemAtPosition(0);
	}

	@Test
	public void gridPagesOnPullAndSearchesByTextGradeAndSubject() throws Exception {
		CommonMicroCourse.openMicroCourseGridPage(ugd);
		final View grid = page(MicroCourseGridPage.class);
		final PullToRefreshGridView prgv = (PullToRefreshGridView) grid.findViewById(R.id.microCourse_prgv);
		// 13 lessons, 12 a page: the first page, and more to pull up
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return names(grid).startsWith("分数的加法 1|") && names(grid).split("\\|").length == 12
						&& field(prgv, PullToRefreshBase.class, "mMode") == PullToRefreshBase.Mode.BOTH;
			}
		});
		// the filter offers 全部 and each grade and subject
		ViewGroup grades = (ViewGroup) grid.findViewById(R.id.gradeFilter_ll);
		assertNotNull(withText(grades, "全部"));
		assertNotNull(withText(grid.findViewById(R.id.subjectFilter_ll), "语文"));

		// pulling up brings the second page, and no more pulling up
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<android.widget.GridView> pull = (PullToRefreshBase.OnRefreshListener2<android.widget.GridView>) field(prgv,
				PullToRefreshBase.class, "mOnRefreshListener2");
		pull.onPullUpToRefresh(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return names(grid).equals("古诗朗读")
						&& field(prgv, PullToRefreshBase.class, "mMode") == PullToRefreshBase.Mode.PULL_FROM_START;
			}
		});

		// the search key searches the keywords
		EditText search = (EditText) grid.findViewById(R.id.search_et);
		search.setText("分数");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(grid).split("\\|").length == 12 && !names(grid).contains("古诗");
			}
		});

		// the filter: grade 四年级 alone, confirmed, with an empty search text
		search.setText("");
		grid.findViewById(R.id.filter_ib).performClick();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.filterRoot_ll).getVisibility());
		withText(grades, "四年级").performClick();
		assertTrue(withText(grades, "四年级").isSelected());
		assertTrue(!withText(grades, "全部").isSelected());
		grid.findViewById(R.id.filterDefineButton_tv).performClick();
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.filterRoot_ll).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(grid).equals("古诗朗读");
			}
		});
	}

	@Test
	public void lessonPlaysLikesUnlikesCommentsAndRevokes() throws Exception {
		CommonMicroCourse.openMicroCourseDetailPage(ugd, hour("古诗"));
		final View detail = page(MicroCourseDetailPage.class);
		assertEquals("古诗朗读", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

		// the lesson has a video: play opens the full-screen player on its HLS address
		View play = detail.findViewById(R.id.microCourseDetailVideoPromptIcon_iv);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(FullScreenMediaPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL)
				.startsWith("http://" + tif.mIPAddress + "/vod/H2200/index.m3u8?"));

		// like, then unlike
		final View praise = detail.findViewById(R.id.imv_nd_praise);
		final TextView praised = (TextView) detail.findViewById(R.id.tv_nd_praise);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return praised.getText().toString().equals("0赞");
			}
		});
		praise.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return praised.getText().toString().equals("1赞") && praise.isSelected() && praise.getVisibility() == View.VISIBLE;
			}
		});
		praise.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return praised.getText().toString().equals("0赞") && !praise.isSelected() && praise.getVisibility() == View.VISIBLE;
			}
		});

		// a text comment shows in the list and in the count
		View input = detail.findViewById(R.id.nd_control);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText("读得真好");
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		final TextView comments = (TextView) detail.findViewById(R.id.tv_nd_comment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 3 && comments.getText().toString().equals("1评论")
						&& ((Comment) list.getItemAtPosition(2)).uploadStatus != 1;
			}
		});
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("读得真好", ((TextView) row.findViewById(R.id.tv_nca_content)).getText().toString());

		// one's own comment is revoked from its long-press dialog
		final MicroCourseDetailPage page = (MicroCourseDetailPage) manager.getCurrentPageLink()
				.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout");
		final Comment mine = (Comment) list.getItemAtPosition(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				page.revokeComment(mine);
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
	}

	@Test
	public void discussionRoomFromTheMorePopupPostsAndLinksCourseHours() throws Exception {
		MicroCoursehour hour = hour("古诗");
		put(MyDataTifDefaultValue.getCommentRootFolderPath(hour.coursehour_ID) + "comments2/",
				new JSONObject().put(Comments.META_COMMENTS_TITLE, "课堂讨论"));
		CommonMicroCourse.openMicroCourseDetailPage(ugd, hour);
		final View detail = page(MicroCourseDetailPage.class);
		final PopupWindowHolder popup = new PopupWindowHolder();
		final MicroCourseDetailPage page = (MicroCourseDetailPage) manager.getCurrentPageLink()
				.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout");
		// the more popup lists the courseware entry and each discussion room
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				popup.window = (android.widget.PopupWindow) field(page, MicroCourseDetailPage.class, "popupWindow");
				return popup.window != null && withText(popup.window.getContentView(), "课堂讨论") != null;
			}
		});
		assertNotNull(withText(popup.window.getContentView(), "查看课件"));
		withText(popup.window.getContentView(), "课堂讨论").performClick();
		final View room = page(DiscussionAreaPage.class);
		assertEquals("课堂讨论", ((TextView) room.findViewById(R.id.title_tv)).getText().toString());

		// a post with a course-hour link shows as the link icon with no text
		View input = room.findViewById(R.id.mdlp_sendMessage_iicv);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText("#wk#");
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		final ListView list = ((PullToRefreshListView) room.findViewById(R.id.mdlp_messageDetailList_prl)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2 && ((Comment) list.getItemAtPosition(1)).uploadStatus != 1
						&& "#wk#".equals(((Comment) list.getItemAtPosition(1)).content);
			}
		});
		View row = list.getAdapter().getView(1, null, list);
		// a teacher's post is drawn on the right
		assertEquals(View.VISIBLE, row.findViewById(R.id.mmc_rl_dis_item_self).getVisibility());
		TextView word = (TextView) row.findViewById(R.id.mmc_tv_dis_item_word_self);
		assertEquals("", word.getText().toString());
		assertNotNull(word.getCompoundDrawables()[0]);
		// a link without an id opens nothing
		word.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DiscussionAreaPage.class.getName(), manager.getCurrentPageLink().getPageName());
	}

	private static class PopupWindowHolder {
		android.widget.PopupWindow window;
	}
}
