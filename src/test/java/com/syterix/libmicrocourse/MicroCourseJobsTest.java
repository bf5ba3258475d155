package com.syterix.libmicrocourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.aqua.object.aquaObject;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshGridView;
import com.syterix.refreshlibrary.PullToRefreshListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * The micro-lesson jobs, each from MainActivity's launch: teacher01 logs in and the home page's
 * 精品微课 tile opens the grid. To page (12 a page) the stand-in starts on a seed whose
 * micro-lesson search holds 13 lesson documents instead of the seed's; grades, discussion rooms
 * and comments go into the object store through the client. The lesson H2200 (course MC1) has
 * four coursewares in the seed: pictures, a text attachment, a PPT with its page images and a
 * Word attachment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroCourseJobsTest {
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnvkfK2IYWhIAo1xywQnsJsYAAAAASUVORK5CYII=";
	private static final String WARES = "/default/tif/courseware/";

	private AppRun run;
	private UnionGlobalData ugd;
	private aqua tif;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject s) throws Exception {
				JSONArray docs = new JSONArray();
				for (int i = 1; i <= 12; i++) {
					docs.put(lesson("H2" + (100 + i), "分数的加法 " + i, "三年级", "数学", "分数"));
				}
				docs.put(lesson("H2200", "古诗朗读", "四年级", "语文", "古诗").put(MicroCoursehour.ATTR_URL, "http://[Aqua]/vod/H2200"));
				s.getJSONObject("paas").getJSONObject("search").put("microcourse", docs);
				// two more grades of the organization (the login reads its grades), each with its subjects
				s.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/schedules/ORG01/ORG01/grade3")
						.put("metadata", new JSONObject().put("grade_type", "1").put("grade_name", "三年级").put("grade_courses", "[{\"name\":\"数学\"}]")));
				s.getJSONArray("objects").put(new JSONObject().put("path", "/default/tif/schedules/ORG01/ORG01/grade4")
						.put("metadata", new JSONObject().put("grade_type", "1").put("grade_name", "四年级").put("grade_courses", "[{\"name\":\"语文\"}]")));
				coursewares(s.getJSONArray("objects"));
			}
		}, "teacher01", "teacher01pass");
		ugd = AppGlobalData.mOtherGlobalData;
		tif = ugd.getTifAqua();
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** The grid page, opened from the home page's tile. */
	private View grid() throws Exception {
		run.openTile(com.syterix.campusstraightcn.R.id.homeOptionButton1_rl);
		return run.waitForPage(MicroCourseGridPage.class);
	}

	private static JSONObject lesson(String id, String name, String grade, String course, String keyword) throws Exception {
		return new JSONObject().put("doc_id", id).put("doc_type", "microcourse").put("id", id)
				.put(MicroCoursehour.ATTR_COURSEHOUR_ID, id).put(MicroCoursehour.ATTR_COURSE_ID, "MC1")
				.put(MicroCoursehour.ATTR_COURSEHOUR_NAME, name).put(MicroCoursehour.ATTR_TEACHER_NAME, "Wang Fang")
				.put(MicroCoursehour.ATTR_GRADE, grade).put(MicroCoursehour.ATTR_COURSE, course)
				.put(MicroCoursehour.ATTR_KEYWORD, new JSONArray().put(keyword)).put(MicroCoursehour.ATTR_ACCESS_ORG, "ALL");
	}

	/**
	 * H2200's coursewares (a container each) and the share references in its course-hour folder
	 * that the courseware list reads (the stand-in signs them).
	 */
	private static void coursewares(JSONArray objects) throws Exception {
		String[][] wares = {{"mcw1/", "1 课堂图片", "1", "view"}, {"mcw2/", "2 阅读材料", "3", "download"}, {"mcw3/", "3 分数课件", "4", "download"},
				{"mcw4/", "4 参考资料", "3", "download"}};
		for (int i = 0; i < wares.length; i++) {
			objects.put(new JSONObject().put("path", WARES + wares[i][0]).put("metadata", new JSONObject()
					.put(CourseWare.META_COURSE_WARE_NAME, wares[i][1]).put(CourseWare.META_COURSE_WARE_TYPE, Integer.parseInt(wares[i][2]))));
			objects.put(new JSONObject().put("path", MyDataTifDefaultValue.getCourseWareRootFolderPath("MC1", "H2200") + "cw" + i)
					.put("metadata", new JSONObject().put("access_type", "GET").put("content_type", "application/cdmi-container")
							.put("request_uri", WARES + wares[i][0]).put("share_type", wares[i][3])));
		}
		String[] files = {"mcw1/1.png", "mcw1/2.png", "mcw3/coursewarethumbnails/1.JPEG", "mcw3/coursewarethumbnails/2.JPEG"};
		for (int i = 0; i < files.length; i++) {
			objects.put(new JSONObject().put("path", WARES + files[i]).put("mimetype", "image/png").put("base64", PNG)
					.put("metadata", new JSONObject().put(CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE, i % 2 + 1)));
		}
		objects.put(new JSONObject().put("path", WARES + "mcw2/notes.txt").put("mimetype", "text/plain").put("value", "读书笔记")
				.put("metadata", new JSONObject().put(CourseWareFile.META_COURSE_WARE_FILE_NAME, "notes.txt")));
		objects.put(new JSONObject().put("path", WARES + "mcw4/data.doc").put("mimetype", "application/msword").put("value", "doc")
				.put("metadata", new JSONObject().put(CourseWareFile.META_COURSE_WARE_FILE_NAME, "data.doc")));
		objects.put(new JSONObject().put("path", WARES + "mcw3/lesson.ppt").put("mimetype", "application/vnd.ms-powerpoint").put("value", "ppt"));
	}

	private void put(String path, JSONObject metadata) {
		assertTrue(path, new aquaObject(tif).createCDMIObject(path, metadata, true).isSuccess());
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		run.waitFor(condition);
	}

	private View page(Class<? extends MyFragment> page) throws Exception {
		return run.waitForPage(page);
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

	/** Searches the grid for the one lesson of this name and opens it from its cell. */
	private View lesson(String name) throws Exception {
		final View grid = grid();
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
		g.performItemClick(null, 0, 0);
		return page(MicroCourseDetailPage.class);
	}

	@Test
	public void gridPagesOnPullAndSearchesByTextGradeAndSubject() throws Exception {
		final View grid = grid();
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
		final View detail = lesson("古诗");
		assertEquals("古诗朗读", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

		// the lesson has a video: play opens the full-screen player on its HLS address
		View play = detail.findViewById(R.id.microCourseDetailVideoPromptIcon_iv);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent started = shadowOf(run.main).getNextStartedActivity();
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
		final MicroCourseDetailPage page = run.fragment(MicroCourseDetailPage.class);
		final Comment mine = (Comment) list.getItemAtPosition(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				page.revokeComment(mine);
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof com.syterix.commentmoreoptionview.CommentMoreOptionView && d.isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(com.syterix.commentmoreoptionview.R.id.cmodlg_ob_revokeBtn_ll).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
	}

	/** An entry of the lesson page's more popup (it lists its entries once the discussion rooms are read). */
	private View morePopupItem(final String text) throws Exception {
		final MicroCourseDetailPage page = run.fragment(MicroCourseDetailPage.class);
		final View[] item = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				android.widget.PopupWindow popup = (android.widget.PopupWindow) field(page, MicroCourseDetailPage.class, "popupWindow");
				item[0] = popup == null ? null : withText(popup.getContentView(), text);
				return item[0] != null;
			}
		});
		return item[0];
	}

	/** The lesson's discussion room 课堂讨论, opened from the more popup. */
	private View room() throws Exception {
		put(MyDataTifDefaultValue.getCommentRootFolderPath("H2200") + "comments2/",
				new JSONObject().put(Comments.META_COMMENTS_TITLE, "课堂讨论"));
		lesson("古诗");
		assertNotNull(morePopupItem("查看课件"));
		morePopupItem("课堂讨论").performClick();
		View room = page(DiscussionAreaPage.class);
		assertEquals("课堂讨论", ((TextView) room.findViewById(R.id.title_tv)).getText().toString());
		return room;
	}

	/** Posts a text in the room; returns its row once it is stored. */
	private View post(View room, final String text) throws Exception {
		View input = room.findViewById(R.id.mdlp_sendMessage_iicv);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText(text);
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		final ListView list = ((PullToRefreshListView) room.findViewById(R.id.mdlp_messageDetailList_prl)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2 && ((Comment) list.getItemAtPosition(1)).uploadStatus != 1
						&& text.equals(((Comment) list.getItemAtPosition(1)).content);
			}
		});
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void discussionRoomFromTheMorePopupPostsAndLinksCourseHours() throws Exception {
		// a post with a course-hour link shows as the link icon with no text
		View row = post(room(), "#wk#");
		// a teacher's post is drawn on the right
		assertEquals(View.VISIBLE, row.findViewById(R.id.mmc_rl_dis_item_self).getVisibility());
		TextView word = (TextView) row.findViewById(R.id.mmc_tv_dis_item_word_self);
		assertEquals("", word.getText().toString());
		assertNotNull(word.getCompoundDrawables()[0]);
		// a link without an id opens nothing
		word.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DiscussionAreaPage.class.getName(), run.page());
	}

	@Test
	public void discussionRoomCourseHourLinkOpensTheCourseHourPage() throws Exception {
		View row = post(room(), "#wkH1001#");
		row.findViewById(R.id.mmc_tv_dis_item_word_self).performClick();
		run.waitForFragment(CourseHourDetailPage.class);
		CourseHour hour = (CourseHour) run.top().getPageParameter().get("param_course_hour");
		assertEquals("H1001", hour.courseHourID);
		assertEquals("Greetings", hour.courseHourName);
	}

	@Test
	public void discussionRoomLinkToAMissingCourseHourSaysSo() throws Exception {
		View row = post(room(), "#wkH9999#");
		row.findViewById(R.id.mmc_tv_dis_item_word_self).performClick();
		run.waitForToast("此课时不存在!");
		assertEquals(DiscussionAreaPage.class.getName(), run.page());
	}

	/** The names of the coursewares a list shows, in order. */
	private static String wares(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CourseWare) {
				b.append(b.length() > 0 ? "|" : "").append(((CourseWare) list.getItemAtPosition(i)).coursewareName);
			}
		}
		return b.toString();
	}

	/** Opens the courseware of this name from the lesson's courseware page (opened first if it is not on top). */
	private View courseware(String name) throws Exception {
		if (!CourseWarePage.class.getName().equals(run.page())) {
			lesson("古诗");
			morePopupItem("查看课件").performClick();
		}
		final ListView list = ((PullToRefreshListView) page(CourseWarePage.class).findViewById(R.id.courseWareList_prlv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wares(list).equals("1 课堂图片|2 阅读材料|3 分数课件|4 参考资料");
			}
		});
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof CourseWare && name.equals(((CourseWare) list.getItemAtPosition(i)).coursewareName)) {
				list.performItemClick(null, i, 0);
			}
		}
		View file = page(CourseWareFilePage.class);
		assertEquals(name, ((TextView) file.findViewById(R.id.title_tv)).getText().toString());
		return file;
	}

	private static DownloadManager.Request lastDownload() {
		ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
		for (long id = dm.getRequestCount() + 1; id >= 0; id--) {
			if (dm.getRequest(id) != null) {
				return dm.getRequest(id);
			}
		}
		return null;
	}

	/** What the server answers at this address. */
	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static String read(String url) throws Exception {
		return new String(bytes(url), StandardCharsets.UTF_8);
	}

	@Test
	public void coursewareListOpensAPictureCoursewareInItsPager() throws Exception {
		View file = courseware("1 课堂图片");
		final TextView counter = (TextView) file.findViewById(R.id.micCourseWareFileNumber_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return counter.getText().toString().equals("1/2");
			}
		});
		// pictures have no open or download buttons
		assertEquals(View.GONE, file.findViewById(R.id.optRoot_ll).getVisibility());
		ViewPager pager = (ViewPager) file.findViewById(R.id.micCourseWareFile_vp);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2/2", counter.getText().toString());
	}

	@Test
	public void coursewareAttachmentOpensAndDownloadsAndThePptDownloads() throws Exception {
		final View attachment = courseware("2 阅读材料");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return attachment.findViewById(R.id.optRoot_ll).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, attachment.findViewById(R.id.micCourseWareFile_vp).getVisibility());
		// open: a text file is handed to a viewer by its address
		attachment.findViewById(R.id.openButton_ll).performClick();
		Intent view = shadowOf(run.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals("读书笔记", read(view.getData().toString()));
		// download: to Download/<its name>, from an address the server answers
		attachment.findViewById(R.id.downLoadButton_ll).performClick();
		DownloadManager.Request request = lastDownload();
		assertEquals("读书笔记", read(shadowOf(request).getUri().toString()));
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/notes.txt"));

		// the PPT: its page images in the pager, download only; the download is the .ppt itself
		attachment.findViewById(R.id.back_ib).performClick();
		final View ppt = courseware("3 分数课件");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ppt.findViewById(R.id.downLoadButton_ll).getVisibility() == View.VISIBLE
						&& ((TextView) ppt.findViewById(R.id.micCourseWareFileNumber_tv)).getText().toString().equals("1/2");
			}
		});
		assertEquals(View.GONE, ppt.findViewById(R.id.openButton_ll).getVisibility());
		ppt.findViewById(R.id.downLoadButton_ll).performClick();
		request = lastDownload();
		assertEquals("ppt", read(shadowOf(request).getUri().toString()));
		assertTrue(shadowOf(request).getDestination().getPath().matches(".*/Download/ppt/\\d+\\.ppt"));
	}

	@Test
	public void attachmentOfAnotherTypeOpensAsTextOnceDownloaded() throws Exception {
		final View file = courseware("4 参考资料");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return file.findViewById(R.id.optRoot_ll).getVisibility() == View.VISIBLE;
			}
		});
		// no viewer is known for a .doc: the "open as" panel; text downloads it to Download/view/ first
		file.findViewById(R.id.openButton_ll).performClick();
		assertEquals(View.VISIBLE, file.findViewById(R.id.fujianopentype_rl).getVisibility());
		file.findViewById(R.id.tv_fujian_text).performClick();
		assertEquals(View.GONE, file.findViewById(R.id.fujianopentype_rl).getVisibility());
		DownloadManager.Request request = lastDownload();
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/view/data.doc"));
		assertTrue(run.main.isShowRotatingLoadingLayout());
		// once it is downloaded the local file opens as text
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		run.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(run.main).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
		assertTrue(!run.main.isShowRotatingLoadingLayout());
	}

	/** The comment composer of the lesson page. */
	private View composer(View detail) {
		return detail.findViewById(R.id.nd_control);
	}

	/** The lesson page once its (empty) comment list has loaded: a new comment is then drawn at once. */
	private View lessonToComment() throws Exception {
		View detail = lesson("古诗");
		final TextView comments = (TextView) detail.findViewById(R.id.tv_nd_comment);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getText().toString().equals("0评论");
			}
		});
		return detail;
	}

	/** Waits for a comment of the lesson, stored with its attachment of this type; returns it. */
	private Comment storedComment(View detail, final String type) throws Exception {
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		final Comment[] found = new Comment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object c = list.getItemAtPosition(i);
					if (c instanceof Comment && ((Comment) c).uploadStatus != 1 && ((Comment) c).uploadStatus != 3
							&& ((Comment) c).attachmentObjects.size() == 1 && ((Comment) c).attachmentObjects.get(0).objectID != null
							&& type.equals(((Comment) c).attachmentObjects.get(0).attachmentType)) {
						found[0] = (Comment) c;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Types this text in the lesson's composer and sends it; returns its comment once it is stored. */
	private Comment textComment(View detail, final String text) throws Exception {
		View input = composer(detail);
		((EditText) input.findViewById(com.syterix.library_interactive_input_controls.R.id.textInputEditText)).setText(text);
		input.findViewById(com.syterix.library_interactive_input_controls.R.id.sendTextButton).performClick();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		final Comment[] sent = new Comment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					Object c = list.getItemAtPosition(i);
					if (c instanceof Comment && text.equals(((Comment) c).content) && ((Comment) c).uploadStatus != 1) {
						sent[0] = (Comment) c;
						return true;
					}
				}
				return false;
			}
		});
		return sent[0];
	}

	/** The row drawn for a comment of the lesson page's list. */
	private static View row(View detail, Comment comment) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == comment) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** Takes a photo (type 1) or video (type 2) from the composer's camera option; the camera writes these bytes. */
	private File shoot(View detail, int layoutId, byte[] bytes) throws Exception {
		composer(detail).findViewById(layoutId).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.syterix.library_interactive_input_controls.R.id.optionOkButton1).performClick();
		Intent camera = shadowOf(run.main).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), bytes);
		shadowOf(run.main).receiveResult(camera, Activity.RESULT_OK, null);
		return new File(output.getPath());
	}

	@Test
	public void commentsWithVoice() throws Exception {
		View detail = lessonToComment();
		View talk = composer(detail).findViewById(com.syterix.library_interactive_input_controls.R.id.sendVoiceButton);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the recorder's output: the test writes it, as the microphone would
		File recording = (File) field(null, MyAudioRecord.class, "mFile");
		Files.write(recording.toPath(), "#!AMR\n".getBytes(StandardCharsets.UTF_8));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View row = row(detail, storedComment(detail, "voice"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_nca_voice).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.tv_nca_voice)).getText().toString().matches("[1-9]\\d*\""));
	}

	/** Presses and releases the voice button of a composer, the microphone having recorded something. */
	private void talk(View composer) throws Exception {
		View talk = composer.findViewById(com.syterix.library_interactive_input_controls.R.id.sendVoiceButton);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File recording = (File) field(null, MyAudioRecord.class, "mFile");
		Files.write(recording.toPath(), "#!AMR\n".getBytes(StandardCharsets.UTF_8));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Waits out the second after a release: the recording is stopped and its result handled on the main looper. */
	private void recordingHandled() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyAudioRecord.startTime == null;
			}
		});
		Thread.sleep(100);
		run.idle(100);
	}

	@Test
	public void lessonLeftWithinTheSecondAfterAVoiceCommentIsReleased() throws Exception {
		talk(composer(lessonToComment()));
		run.main.onBackPressed();
		page(MicroCourseGridPage.class);
		recordingHandled();
		assertEquals(MicroCourseGridPage.class.getName(), run.page());
	}

	@Test
	public void discussionRoomLeftWithinTheSecondAfterAVoiceCommentIsReleased() throws Exception {
		talk(room().findViewById(R.id.mdlp_sendMessage_iicv));
		run.main.onBackPressed();
		page(MicroCourseDetailPage.class);
		recordingHandled();
		assertEquals(MicroCourseDetailPage.class.getName(), run.page());
	}

	/** A video whose prompt is closed with the back key is not sent with the next text comment. */
	@Test
	public void commentsDropAVideoWhosePromptIsClosedWithBack() throws Exception {
		final View detail = lessonToComment();
		shoot(detail, com.syterix.library_interactive_input_controls.R.id.videoRelativeLayout, "video".getBytes(StandardCharsets.UTF_8));
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the text comment carries the video closed with back", textComment(detail, "只有文字").attachmentObjects.isEmpty());
	}

	@Test
	public void commentsWithPhotoAfterARetryAndWithVideo() throws Exception {
		final View detail = lessonToComment();
		// the photo's upload fails: its row offers the retry
		StubServer.get().failUploads = true;
		File file = shoot(detail, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, Base64.getDecoder().decode(PNG));
		// confirmed in the photo view (which saves it as JPEG)
		detail.findViewById(com.syterix.cameralibrary.R.id.lib_ctrl_cp_confirmBtn_iv).performClick();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		final int[] at = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					if (list.getItemAtPosition(i) instanceof Comment && ((Comment) list.getItemAtPosition(i)).uploadStatus == 3) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		View failed = list.getAdapter().getView(at[0], null, list).findViewById(R.id.imv_nca_failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		StubServer.get().failUploads = false;
		failed.performClick();
		Comment photo = storedComment(detail, "image");
		assertEquals(View.VISIBLE, row(detail, photo).findViewById(R.id.imv_nca_picthumb).getVisibility());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(file.toPath()), bytes(photo.attachmentObjects.get(0).getURL())));

		// a video (its first frame is its thumbnail), confirmed in the prompt
		File video = shoot(detail, com.syterix.library_interactive_input_controls.R.id.videoRelativeLayout, "video".getBytes(StandardCharsets.UTF_8));
		for (long t = -1; t <= 1; t++) {
			ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), t, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(View.VISIBLE, row(detail, storedComment(detail, "vedio")).findViewById(R.id.imv_nca_videoplay).getVisibility());
	}

	@Test
	public void commentsKeepAPhotoTakenWhileTheLastOneUploadsAndSendIt() throws Exception {
		final View detail = lessonToComment();
		View confirm = detail.findViewById(com.syterix.cameralibrary.R.id.lib_ctrl_cp_confirmBtn_iv);
		// the first photo's upload is slow; a second photo is taken before it has answered
		StubServer.get().holdUploads = true;
		final File first = shoot(detail, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, Base64.getDecoder().decode(PNG));
		confirm.performClick();
		File second = shoot(detail, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, Base64.getDecoder().decode(PNG));
		StubServer.get().holdUploads = false;
		storedComment(detail, "image");
		// the sent photo is cleaned up (once its upload has answered), the one taken meanwhile is kept and sends
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !first.exists();
			}
		});
		assertTrue(second.exists());
		confirm.performClick();
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ls_nd_comment)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int photos = 0;
				for (int i = 0; i < list.getCount(); i++) {
					Object c = list.getItemAtPosition(i);
					if (c instanceof Comment && ((Comment) c).uploadStatus != 1 && ((Comment) c).uploadStatus != 3
							&& ((Comment) c).attachmentObjects.size() == 1 && ((Comment) c).attachmentObjects.get(0).objectID != null
							&& "image".equals(((Comment) c).attachmentObjects.get(0).attachmentType)) {
						photos++;
					}
				}
				return photos == 2;
			}
		});
	}

	/** The lesson page with another client's comment of an empty file (the server sends it chunked, without a length). */
	private View emptyFileComment() throws Exception {
		return fileComment(File.createTempFile("notes", ".txt"));
	}

	/** The lesson page with another client's comment of this file. */
	private View fileComment(File file) throws Exception {
		ArrayList<attachmentFile> files = new ArrayList<attachmentFile>();
		files.add(new attachmentFile(file, "file"));
		JSONObject m = new JSONObject().put(Comment.META_COMMENT_COMMENTER, "student01").put(Comment.META_COMMENT_COMMENTER_NAME, "Li Ming");
		assertTrue(new Comment(ugd, tif).createInThread(MyDataTifDefaultValue.getCommentRootFolderPath("H2200") + "comments/student01_1/", m,
				files, null).isSuccess());
		return lesson("古诗");
	}

	@Test
	public void commentFileThatDoesNotDownloadSaysSo() throws Exception {
		// the server is gone when the file is opened, so no file is kept
		View detail = emptyFileComment();
		View thumb = row(detail, storedComment(detail, "file")).findViewById(R.id.imv_nca_picthumb);
		StubServer.stop();
		thumb.performClick();
		ShadowDialog.getLatestDialog().findViewById(com.syterix.openattachmentdownload.R.id.oad_somd_txtMode_tv).performClick();
		final TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(title.getText().toString());
			}
		});
	}

	@Test
	public void commentFileDownloadLeftWithBackOpensNoViewer() throws Exception {
		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "读书笔记".getBytes(StandardCharsets.UTF_8));
		View detail = fileComment(notes);
		row(detail, storedComment(detail, "file")).findViewById(R.id.imv_nca_picthumb).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.syterix.openattachmentdownload.R.id.oad_somd_txtMode_tv).performClick();
		// Back on the progress dialog: once the download has ended no viewer opens
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getClass().getName().endsWith("$downloadApkThread")) {
						return false;
					}
				}
				return true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(run.main).getNextStartedActivity());
	}

	@Test
	public void emptyCommentFileSentWithoutALengthDownloadsAndOpens() throws Exception {
		View detail = emptyFileComment();
		row(detail, storedComment(detail, "file")).findViewById(R.id.imv_nca_picthumb).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.syterix.openattachmentdownload.R.id.oad_somd_txtMode_tv).performClick();
		final Intent[] view = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(run.main).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					view[0] = i;
				}
				return view[0] != null;
			}
		});
		File file = new File(view[0].getData().getPath());
		assertTrue(file.isFile());
		assertEquals(0, file.length());
	}

	/** A photo whose preview is closed with the back key is not sent with the next text comment. */
	@Test
	public void commentsDropAPhotoWhosePreviewIsClosedWithBack() throws Exception {
		final View detail = lessonToComment();
		shoot(detail, com.syterix.library_interactive_input_controls.R.id.photoRelativeLayout, Base64.getDecoder().decode(PNG));
		run.main.onBackPressed();
		assertEquals(MicroCourseDetailPage.class.getName(), run.page());
		assertTrue("the text comment carries the photo closed with back", textComment(detail, "只有文字").attachmentObjects.isEmpty());
	}
}
