/*
 * Drives the class photo album through the running program: each test logs in with start, which
 * keeps the login's store, organization name and a cleared upload queue, then seeds photos through
 * photo.updatePhoto and works the album's pages found by AppRun.waitForPage. Seeded and displayed
 * photos are checked against what stored reads back from today's album path of a class. MediaIndex
 * answers the device's "media" queries from two static path lists, which setUp clears and
 * re-registers before any test body runs. start must come before upload, stored, openAlbum and the
 * other helpers, because they read store, org and login, which stay null until then. tearDown
 * closes the AppRun after every test.
 */
package com.syterix.classphotoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.MyCameraInfo;
import com.syterix.camera.MyCameraView;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.camera.greenskin.ShootView;
import com.syterix.classphotoalbum.fragment.AddRemarkPage;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.classphotoalbum.fragment.LocalPhotoAlbumPage;
import com.syterix.classphotoalbum.fragment.SlideshowPage;
import com.syterix.classphotoalbum.fragment.UploadLocalImagePage;
import com.syterix.classphotoalbum.fragment.UploadPhotoListPage;
import com.syterix.dataclassphotoalbum.album;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.dataclassphotoalbum.photolist;
import com.syterix.dataclassphotoalbum.uploadPhotoList;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.UnionLogin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubs.StubServer;

/**
 * The class photo album's jobs, each from MainActivity's launch through the home page's 班级相册 tile
 * (the seed organization sets no homework), logged in against the stand-in servers; photos and
 * videos are files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassPhotoAlbumJobsTest {
	/**
	 * Object IDs of the two class groups; CLASS0102 only exists once SECOND_CLASS adds it to the
	 * seed, and it is also used to read back that class's album.
	 */
	private static final String CLASS0101 = "0000C1A55000000000000000000C0101";
	private static final String CLASS0102 = "0000C1A55000000000000000000C0102";

	/** The device's media index (MediaStore): the files the test put into it. */
	public static class MediaIndex extends ContentProvider {
		/**
		 * Static so a test can fill them before start launches the program; the provider instance
		 * the resolver holds reads the same lists, and setUp empties them so files of one test
		 * never show in the next.
		 */
		static final ArrayList<String> images = new ArrayList<String>();
		static final ArrayList<String> videos = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort: the URI path picks the list (any path containing
		 * "video" reads videos, every other path reads images) and the first selection argument,
		 * with its "%" wildcards removed, becomes a path prefix. For example an argument
		 * "/sdcard/DCIM/Camera/%" gives the prefix "/sdcard/DCIM/Camera/", which p1.jpg matches.
		 * With no arguments the prefix is empty and every path of the list is returned, one row
		 * per path in the single "_data" column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			String prefix = args != null && args.length > 0 ? args[0].replace("%", "") : "";
			for (String path : uri.getPath().contains("video") ? videos : images) {
				if (path.startsWith(prefix)) {
					c.addRow(new Object[] { path });
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not kept: insert returns no URI and delete and update report zero rows, so
		 * only what a test adds to the lists is ever visible.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Holds the program run for the whole test; tearDown closes it.
	 */
	private AppRun run;
	/**
	 * The logged-in service, its aqua store and the user's company name, all set by start and
	 * needed by upload, stored and the queue checks.
	 */
	private UnionLogin login;
	private aqua store;
	private String org;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// Cleared before registering, since the lists outlive each test instance.
		MediaIndex.images.clear();
		MediaIndex.videos.clear();
		// Registered under the "media" authority so the program's MediaStore queries reach
		// MediaIndex instead of an empty resolver.
		ShadowContentResolver.registerProviderInternal("media", new MediaIndex());
		// every sound plays for two seconds
		AppRun.mediaLasts(2000);
	}

	@After
	public void tearDown() {
		run.close();
	}

	/** Launches the program, logs in (with the seed change) and keeps the login's store; the album is not open yet. */
	private void start(AppRun.SeedEdit edit, String user, String password) throws Exception {
		// A null edit logs in against the unchanged seed; the other tests pass a SeedEdit that
		// changes the seed's JSON before login.
		run.loginToHome(edit, user, password);
		// Read from the static service of AppUnionLogin, so it is the same login object the
		// program itself uses.
		login = AppUnionLogin.mLocalService;
		store = login.getIecsAqua();
		// The company name is part of every album path built by upload and stored.
		org = login.getIecsUserOrganization().company_name;
		// pending uploads of an earlier test of this class (the list is process-wide)
		for (photo p : new uploadPhotoList(store, login.getIecsAquaUser()).getPhotos()) {
			// Without this, a queue test would count photos left pending by an earlier test.
			AquaObjectHaveAttachmentService.delAquaObjectHaveAttachment(store.mUserName, p);
		}
	}

	/** The home page's 班级相册 tile. */
	private View openAlbum() throws Exception {
		run.openTile(R.id.homeOptionButton7_rl);
		// Returns the album home page's view once it is the current page.
		return page(ClassPhotoHomePage.class);
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		run.waitFor(condition);
	}

	private View page(Class<? extends MyFragment> page) throws Exception {
		return run.waitForPage(page);
	}

	/**
	 * Writes a 64x48 JPEG filled with one colour; each test passes a different rgb (for example
	 * 0xff8800) so the files differ in content, not only in name. Missing folders are created
	 * first.
	 */
	private static File jpeg(File dir, String name, int rgb) throws Exception {
		dir.mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		File f = new File(dir, name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** A video file; its frame is what the device's decoder gives for it. */
	private static File video(File dir, String name) throws Exception {
		// The file holds 2000 zero bytes; registering a 64x48 frame at time 1 for its absolute
		// path gives the program a thumbnail when it extracts frames through
		// MediaMetadataRetriever.
		File f = bytes(dir, name, 2000);
		ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		return f;
	}

	/**
	 * Writes size zero bytes, creating the folder first; used for videos and voice remarks whose
	 * content is never decoded here.
	 */
	private static File bytes(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	private String today() {
		// Uses AquaPaas.currentTimeMillis, the same clock for every upload and read-back here, so
		// upload and stored address the same day's album path.
		return TimeUtil.formatRingingDayTime(AquaPaas.currentTimeMillis(), "yyyy-MM-dd");
	}

	/** Uploads a file into today's album of the class as the program does, and waits for it. */
	private photo upload(String classGroup, File file, String type) throws Exception {
		final photo p = new photo(store);
		// updatePhoto must accept the file at once; the upload itself then runs on and is polled
		// below.
		assertTrue(p.updatePhoto(album.getAlbumPath(store, org, classGroup, today()), new attachmentFile(file, type)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 2 is the uploadStatus this class waits on after every upload before reading the
				// album back.
				return p.uploadStatus == 2;
			}
		});
		return p;
	}

	/** The finished photos of today's album of the class, newest first. */
	private ArrayList<photo> stored(String classGroup) {
		// Reads today's album of the class with a page size of 50 and fails the test if the fetch
		// reports no success; each entry is cast to photo.
		photolist list = new photolist(store, album.getAlbumPath(store, org, classGroup, today()), 50);
		assertTrue(list.get(true, IAquaBaseList.MODE_MORE).isSuccess());
		ArrayList<photo> ret = new ArrayList<photo>();
		for (aquaObject o : list.getList()) {
			ret.add((photo) o);
		}
		return ret;
	}

	private static ListView list(View page, int id) {
		// The pull-to-refresh wrapper holds the real ListView whose adapter and positions the
		// tests use.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** The module's own adapter of a pull-to-refresh list (without the pull header and footers). */
	private static BaseAdapter rows(View page, int id) {
		// When the list has a header or footer its adapter is a HeaderViewListAdapter; unwrapping
		// gives counts and indexes over the module's rows only.
		ListAdapter a = list(page, id).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (BaseAdapter) a;
	}

	/** The photo cell (its ImageView) at index i of the home page's timeline. */
	private static View cell(View page, int i) {
		// Each timeline row holds four cells in one line, so index i is row i / 4, cell i % 4: for
		// i = 5 that is row 1, second cell. The row is asked from the adapter with no recycled
		// view, so a click goes to the listeners that row's view carries.
		View row = rows(page, R.id.cpa_lv_photo).getView(i / 4, null, list(page, R.id.cpa_lv_photo));
		ViewGroup line = (ViewGroup) row.findViewById(R.id.cpa_ll_list_oneLine_1);
		return ((ViewGroup) line.getChildAt(i % 4)).getChildAt(0);
	}

	private void waitForRows(final View page, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts adapter rows, not photos: all photos uploaded today share one row when
				// there are at most four of them.
				return rows(page, R.id.cpa_lv_photo).getCount() == rows;
			}
		});
	}

	private static void touch(View view, int action, float y) {
		// Down and event time are both now, x is fixed at 100 and only y varies; the event is
		// recycled once dispatched.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void timelineRefreshesByPullAndOpensPhotoVideoAndVoiceRemarkInThePager() throws Exception {
		// Picture a is uploaded and given a text and voice remark before the album opens, then the
		// video b follows.
		start(null, "student01", "student01pass");
		photo picture = upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "a.jpg", 0xff8800), "image");
		File voice = bytes(new File(Environment.getExternalStorageDirectory(), "t"), "remark.amr", 600);
		final boolean[] remarked = new boolean[1];
		// held here till it answers: the client holds it weakly
		android.os.Handler answer = new android.os.Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				// Only a message with what 0 sets the flag; any other reply leaves the wait below
				// running until it gives up.
				remarked[0] = msg.what == 0;
			}
		};
		picture.addDescription(null, "sports day", new attachmentFile(voice, "voice", 2), null, answer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remarked[0];
			}
		});
		// Drops anything still queued for the handler once the remark has answered.
		answer.removeCallbacksAndMessages(null);
		// "vedio" is the attachment type the program uses for videos; the same string is checked
		// in the local upload test.
		upload(CLASS0101, video(new File(Environment.getExternalStorageDirectory(), "t"), "b.mp4"), "vedio");

		View home = openAlbum();
		waitForRows(home, 1);
		View row = rows(home, R.id.cpa_lv_photo).getView(0, null, list(home, R.id.cpa_lv_photo));
		// The single row is titled with the program's word for today, as all three files are
		// uploaded today.
		assertEquals("今天", ((TextView) row.findViewById(R.id.tmc_tv_list_title)).getText().toString());

		// A photo added elsewhere shows after pulling up at the end of the list.
		upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "c.jpg", 0x0088ff), "image");
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.cpa_lv_photo);
		// Down at y 400, ten moves of 40 pixels each up to y 0 (400 - 40 * 10), then up: an upward
		// drag at the list's end, which loads the photo c uploaded after the list was shown.
		touch(ptr, MotionEvent.ACTION_DOWN, 400);
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, 400 - 40 * i);
		}
		touch(ptr, MotionEvent.ACTION_UP, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// countPhotos reads the home page again each time, so the count reflects the list
				// after the reload.
				return countPhotos() == 3;
			}
		});

		// Oldest first, the newest at the end: the remarked picture a, the video b, then c.
		cell(home, 0).performClick();
		// Runs what the click posted on the main looper before checking the full-screen view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.cpa_rl_bigImg).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.cpa_vp_bigImg);
		assertEquals(0, pager.getCurrentItem());
		// pagerPage finds the child by its layout position, since a ViewPager's child order need
		// not follow page positions.
		View shown = pagerPage(pager, 0);
		assertEquals("sports day", ((TextView) shown.findViewById(R.id.cpa_tv_bigImg_desc)).getText().toString());
		View voiceBtn = shown.findViewById(R.id.cpa_iv_bigImg_desc);
		assertEquals(View.VISIBLE, voiceBtn.getVisibility());
		voiceBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The player's static status shows the voice remark began playing.
		assertEquals(AudioPlayer.STATUS_STARTED, AudioPlayer.mediaPlayerStatus);

		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View video = pagerPage(pager, 1).findViewById(R.id.cpa_ulivpi_photo_media_mark_iv);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		// Clicking the video's play mark starts another activity; its intent carries the
		// attachment URL to play.
		Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(played);
		assertTrue(played.getStringExtra("param_play_url").contains("/attachments/"));

		// Back closes the full-screen pager and leaves the album home page showing.
		run.main.onBackPressed();
		assertEquals(View.GONE, home.findViewById(R.id.cpa_rl_bigImg).getVisibility());
	}

	/** A second class the teacher leads. */
	private static final AppRun.SeedEdit SECOND_CLASS = new AppRun.SeedEdit() {
		// Adds class0102 to the seed's objects with a leader list in comma-wrapped form, so the
		// teacher logging in with this edit has two classes in the side menu.
		public void apply(JSONObject seed) throws Exception {
			seed.getJSONArray("objects").put(new JSONObject().put("path", "/school/总公司/groups/class0102")
					.put("objectID", CLASS0102).put("metadata", new JSONObject()
							.put("group_name", "Class 2, Grade 1").put("group_type", "4").put("group_company", "示范学校")
							.put("group_class_grade", "1").put("group_class_displayorder", "2")
							.put("group_leaderObjectID", ",0000A1B2C3D4E5F6A7B8C9D0E1F20002,")));
		}
	};

	@Test
	public void aTeacherSwitchesBetweenHisClassesInTheSideMenu() throws Exception {
		start(SECOND_CLASS, "teacher01", "teacher01pass");
		upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "a.jpg", 0xff8800), "image");

		View home = openAlbum();
		waitForRows(home, 1);
		TextView title = (TextView) home.findViewById(R.id.cpa_tv_title);
		// The title text before and after switching is compared as the program sets it.
		assertEquals("1", title.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cpa_iv_back_root).getVisibility());

		ListView menu = (ListView) home.findViewById(R.id.listview);
		assertEquals(2, menu.getAdapter().getCount());
		// Position 1 with id 1 picks the second entry of the two-entry class menu.
		menu.performItemClick(null, 1, 1);
		assertEquals("12", title.getText().toString());
		// The new class has no photos, so its timeline has no rows.
		waitForRows(home, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Looked up through home0 rather than the held view, so the check reads the page
				// as it is when polled.
				return home0().findViewById(R.id.cpa_rl_bottom_menu_def).getVisibility() == View.VISIBLE;
			}
		});
		// The login's current class group follows the menu choice.
		assertEquals("class0102", login.getClassGroupObject().objectName);
	}

	@Test
	public void aPhotoTakenRightAfterSwitchingClassGoesIntoTheNewClass() throws Exception {
		start(SECOND_CLASS, "teacher01", "teacher01pass");
		final View home = openAlbum();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return home0().findViewById(R.id.cpa_rl_bottom_menu_def).getVisibility() == View.VISIBLE;
			}
		});
		((ListView) home.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// Waits for the program to finish loading after the switch before the camera is used.
		run.waitForLoaded();
		// listed among the new class's uploads, then shown in its timeline
		shoot(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Done only when the upload strip has gone and the timeline shows the one photo;
				// the read-back then confirms it went to CLASS0102, not CLASS0101.
				return home.findViewById(R.id.cpa_rl_upload).getVisibility() == View.GONE && countPhotos() == 1;
			}
		});
		assertEquals(1, stored(CLASS0102).size());
	}

	@Test
	public void aStudentInNoClassIsToldSoAndStaysHome() throws Exception {
		start(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONArray objects = seed.getJSONArray("objects");
				for (int i = 0; i < objects.length(); i++) {
					if (objects.getJSONObject(i).getString("path").endsWith("/users/student01")) {
						// Removing both class keys from student01's metadata leaves the login
						// working but the user without a class.
						objects.getJSONObject(i).getJSONObject("metadata").remove("user_groupObjectId");
						objects.getJSONObject(i).getJSONObject("metadata").remove("user_classgroupOID");
					}
				}
			}
		}, "student01", "student01pass");
		run.openTile(R.id.homeOptionButton7_rl);
		// The album does not open: a toast shows this text and the current page stays HomePage.
		run.waitForToast("当前用户没有班级信息");
		assertEquals(HomePage.class.getName(), run.page());
	}

	@Test
	public void localPhotosAndAVideoArePickedFromAFolderPreviewedAndUploadedIntoTheClass() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Two pictures and a video in one camera folder, all listed in the media index before
		// start.
		MediaIndex.images.add(jpeg(camera, "p1.jpg", 0xff0000).getAbsolutePath());
		MediaIndex.images.add(jpeg(camera, "p2.jpg", 0x00ff00).getAbsolutePath());
		MediaIndex.videos.add(video(camera, "v1.mp4").getAbsolutePath());
		// MainActivity's modules read the device's media index at start
		start(null, "student01", "student01pass");
		// The album's upload button opens UploadLocalImagePage first.
		openAlbum().findViewById(R.id.cpa_ll_uploadPhoto).performClick();

		// the folder list, then the camera folder
		page(UploadLocalImagePage.class).findViewById(R.id.ulip_back_ib).performClick();
		View albums = page(LocalPhotoAlbumPage.class);
		// One folder, because all three files share DCIM/Camera.
		assertEquals(1, rows(albums, R.id.lpap_ptoto_album_prlv).getCount());
		// Positions on the inner ListView include its pull header, so the folder is clicked at
		// position 1.
		list(albums, R.id.lpap_ptoto_album_prlv).performItemClick(null, 1, 1);
		final View up = page(UploadLocalImagePage.class);
		GridView grid = (GridView) up.findViewById(R.id.ulip_all_images_gv);
		// Three grid items: p1.jpg, p2.jpg and v1.mp4.
		assertEquals(3, grid.getAdapter().getCount());

		// the first picture and the video
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.uligi_photo_root_fl).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.uligi_photo_root_fl).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) up.findViewById(R.id.ulip_upload_num_tv)).getText().toString());
			}
		});
		up.findViewById(R.id.ulip_preview_tv).performClick();
		assertEquals(View.VISIBLE, up.findViewById(R.id.ulipp_root_fl).getVisibility());
		// The preview opens on the first of the two chosen items.
		assertEquals("1/2", ((TextView) up.findViewById(R.id.ulipp_title_tv)).getText().toString());

		// Uploading from the preview returns to the album home page, where both files arrive in
		// CLASS0101.
		up.findViewById(R.id.ulipp_uploadRoot_ll).performClick();
		page(ClassPhotoHomePage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored(CLASS0101).size() == 2;
			}
		});
		ArrayList<String> types = new ArrayList<String>();
		for (photo p : stored(CLASS0101)) {
			types.add(p.attachmentObjects.get(0).attachmentType);
		}
		// One stored item must be an image and the other a video, whatever their order.
		assertTrue(types.toString(), types.contains("image") && types.contains("vedio"));
	}

	@Test
	public void theUploadQueueRestartsAFailedUploadAndDeletesAnother() throws Exception {
		start(null, "student01", "student01pass");
		// Kept so the server can be started again at the address the program was given.
		int port = run.server.port();
		File dir = new File(Environment.getExternalStorageDirectory(), "t");
		// the server is away while two photos are uploaded
		StubServer.stop();
		final photo first = new photo(store);
		first.updatePhoto(album.getAlbumPath(store, org, CLASS0101, today()), new attachmentFile(jpeg(dir, "a.jpg", 0xff0000), "image"));
		final photo second = new photo(store);
		second.updatePhoto(album.getAlbumPath(store, org, CLASS0101, today()), new attachmentFile(jpeg(dir, "b.jpg", 0x0000ff), "image"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 3 is the uploadStatus both photos reach while the server is down.
				return first.uploadStatus == 3 && second.uploadStatus == 3;
			}
		});
		StubServer.start(port);

		View home = openAlbum();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The home page shows its upload error icon for the failed uploads.
				return home0().findViewById(R.id.cpa_iv_uploadErrorIcon_iv).getVisibility() == View.VISIBLE;
			}
		});
		home.findViewById(R.id.cpa_rl_upload).performClick();
		final View queue = page(UploadPhotoListPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getCount() == 2;
			}
		});
		assertEquals(2, rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getCount());

		// restart the first
		ListView list = list(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv);
		// Row 0's pause/restart button starts that upload again; once done it leaves the queue and
		// one photo is stored.
		rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getView(0, null, list).findViewById(R.id.lcpa_ulpli_pauseOrPlay_iv).performClick();
		// once uploaded it leaves the queue
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getCount() == 1;
			}
		});
		assertEquals(1, stored(CLASS0101).size());
		// delete the other after confirming
		rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getView(0, null, list).findViewById(R.id.lcpa_ulpli_delete_iv).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new uploadPhotoList(store, login.getIecsAquaUser()).getPhotos().isEmpty();
			}
		});
		// Still one stored photo: deleting from the queue did not remove the photo already
		// uploaded.
		assertEquals(1, stored(CLASS0101).size());
	}

	/** The pause/restart button's picture of the queue's first row. */
	private static int queueButton(View queue) {
		View row = rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getView(0, null, list(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv));
		// Returns the drawable resource the button was built from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) row.findViewById(R.id.lcpa_ulpli_pauseOrPlay_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anUploadPausedInTheQueueStopsAndATapRestartsIt() throws Exception {
		start(null, "student01", "student01pass");
		// a slow network: the video's bytes wait on the way
		run.server.holdUploads = true;
		new photo(store).updatePhoto(album.getAlbumPath(store, org, CLASS0101, today()),
				new attachmentFile(video(new File(Environment.getExternalStorageDirectory(), "t"), "v.mp4"), "vedio"));
		openAlbum().findViewById(R.id.cpa_rl_upload).performClick();
		final View queue = page(UploadPhotoListPage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One row whose button shows lcpa_ulpli_play_btn while the upload waits.
				return rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getCount() == 1 && queueButton(queue) == R.drawable.lcpa_ulpli_play_btn;
			}
		});
		ListView list = list(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv);
		// The tap pauses; releasing the server afterwards must not finish the paused upload, which
		// the stop button and empty album confirm.
		rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getView(0, null, list).findViewById(R.id.lcpa_ulpli_pauseOrPlay_iv).performClick();
		run.server.holdUploads = false;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return queueButton(queue) == R.drawable.lcpa_ulpli_stop_btn;
			}
		});
		assertEquals(0, stored(CLASS0101).size());

		// A second tap restarts it; the queue empties and the photo is stored.
		rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getView(0, null, list).findViewById(R.id.lcpa_ulpli_pauseOrPlay_iv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(queue, R.id.lcpa_ulpl_uploadPhotoList_prlv).getCount() == 0;
			}
		});
		assertEquals(1, stored(CLASS0101).size());
	}

	/** Takes a photo with the album's camera and confirms it: the upload strip shows. */
	private static void shoot(View home) throws Exception {
		// The take-photo button shows the shoot view.
		home.findViewById(R.id.cpa_ll_menu_def_bottom_takePhoto).performClick();
		ShootView camera = (ShootView) home.findViewById(R.id.cphp_shootView_sv);
		assertTrue(camera.isShow());

		// the shot the camera saved, confirmed
		File shot = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/shots"), "photo_1.jpg", 0x336699);
		// Showing the confirm view with the written file and pressing confirm hands the file to
		// the album; after idling, the camera is hidden and the upload strip shows.
		ConfirmPhotoView confirm = (ConfirmPhotoView) camera.findViewById(R.id.ctrl_sv_confirmPhotoView_cpv);
		confirm.show(shot);
		confirm.findViewById(R.id.lib_ctrl_cp_confirmBtn_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(camera.isShow());
		assertEquals(View.VISIBLE, home.findViewById(R.id.cpa_rl_upload).getVisibility());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploadedIntoTheClass() throws Exception {
		start(null, "student01", "student01pass");
		View home = openAlbum();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return home0().findViewById(R.id.cpa_rl_bottom_menu_def).getVisibility() == View.VISIBLE;
			}
		});
		shoot(home);

		// once uploaded the strip goes and the timeline shows the photo
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Again read through home0, so both checks use the page as it is when polled.
				return home0().findViewById(R.id.cpa_rl_upload).getVisibility() == View.GONE && countPhotos() == 1;
			}
		});
		assertEquals(1, stored(CLASS0101).size());
	}

	@Test
	public void switchingTheCameraToVideoIsReportedOnceTheCameraHasSwitched() throws Exception {
		// a device with one back camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		try {
			start(null, "student01", "student01pass");
			View home = openAlbum();
			home.findViewById(R.id.cpa_ll_menu_def_bottom_takePhoto).performClick();
			ShootView shoot = (ShootView) home.findViewById(R.id.cphp_shootView_sv);
			final MyCameraView camera = (MyCameraView) shoot.findViewById(R.id.ctrl_sv_myCameraView_mcv);
			SurfaceView surface = null;
			// The camera view's SurfaceView child; if there were several, the last one found is
			// used.
			for (int i = 0; i < camera.getChildCount(); i++) {
				if (camera.getChildAt(i) instanceof SurfaceView) {
					surface = (SurfaceView) camera.getChildAt(i);
				}
			}
			// Calling surfaceCreated on every registered callback lets the camera view start its
			// preview as it does when the surface appears.
			for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceCreated(surface.getHolder());
			}
			// the camera's preview runs; the photo/video selector has stopped sliding
			Thread.sleep(500);
			// Sleeping in real time and then idling runs the preview start and the selector's
			// sliding to an end.
			run.idle(1000);

			final ArrayList<String> reports = new ArrayList<String>();
			shoot.setCallBackListener(new ShootView.CallBackListener() {
				public void setRecorderMode(boolean isSuccess, String msg) {
					// Each report records the mode the camera view has when the report arrives.
					reports.add(isSuccess + " in mode " + camera.getRecorderMode());
				}
				public void takePhoto(int resultCode, String folder, String name) {
				}
				public void startRecordVCR(int resultCode) {
				}
				public void stopRecordVCR(int resultCode, String folder, String name) {
				}
				public void close() {
				}
				public void confirmPhoto(File file) {
				}
			});
			// Choosing the video option below the shutter.
			shoot.findViewById(R.id.ctrl_sv_downVideoOption_tv).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return camera.getRecorderMode() == MyCameraView.RECORDER_MODE_VCR;
				}
			});
			// More time and idling after the mode switch, so a second report would arrive before
			// the check; exactly one success in VCR mode is expected.
			Thread.sleep(500);
			run.idle(1000);
			assertEquals("[true in mode " + MyCameraView.RECORDER_MODE_VCR + "]", reports.toString());
		} finally {
			// the camera list is process-wide; later tests run without a camera
			MyCameraInfo.CameraInfoList.clear();
		}
	}

	/** Holds the remark page's talk button for a second (the microphone writes the file) till the voice row shows. */
	private void talk(final View remark) throws Exception {
		View talk = remark.findViewById(R.id.lcpa_arp_voiceBtn_bt);
		// Pressing the talk button starts recording; the recorder's file is then in the private
		// static mFile field, read by reflection with no instance.
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		Field recording = MyAudioRecord.class.getDeclaredField("mFile");
		recording.setAccessible(true);
		File voice = (File) recording.get(null);
		FileOutputStream out = new FileOutputStream(voice);
		// An AMR header line and 640 zero bytes give the voice file content for the page to use.
		out.write("#!AMR\n".getBytes());
		out.write(new byte[640]);
		out.close();
		// Held for 1.1 seconds of real time so the recording lasts over a second before the
		// release.
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, 10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remark.findViewById(R.id.lcpa_arp_voiceRemarkRoot_rl).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void managedPhotosGetATextAndVoiceRemarkAndOneIsDeletedAfterConfirming() throws Exception {
		// the class teacher may manage every photo of the class
		start(null, "teacher01", "teacher01pass");
		File dir = new File(Environment.getExternalStorageDirectory(), "t");
		upload(CLASS0101, jpeg(dir, "a.jpg", 0xff0000), "image");
		upload(CLASS0101, jpeg(dir, "b.jpg", 0x00ff00), "image");
		View home = openAlbum();
		waitForRows(home, 1);

		// Manage mode shows the bottom menu; cells 0 and 1 are selected and the label button opens
		// AddRemarkPage for both.
		home.findViewById(R.id.cpa_ll_managePhoto).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.cpa_ll_bottom_menu).getVisibility());
		cell(home, 0).performClick();
		cell(home, 1).performClick();
		home.findViewById(R.id.cpa_iv_bottom_lable).performClick();

		final View remark = page(AddRemarkPage.class);
		((EditText) remark.findViewById(R.id.lcpa_arp_txtRemark_et)).setText("field trip");
		talk(remark);
		String length = ((TextView) remark.findViewById(R.id.lcpa_arp_voiceRemarkLength_tv)).getText().toString();
		// The length reads as a positive whole number followed by a double quote, for example 1".
		assertTrue(length, length.matches("[1-9]\\d*\""));
		remark.findViewById(R.id.lcpa_arp_completeBtn_tv).performClick();
		home = page(ClassPhotoHomePage.class);
		// Both selected photos carry the text and at least one voice attachment.
		for (photo p : stored(CLASS0101)) {
			assertEquals("field trip", p.description);
			boolean hasVoice = false;
			for (aquaAttachmentObject a : p.attachmentObjects) {
				hasVoice |= "voice".equals(a.attachmentType);
			}
			assertTrue(hasVoice);
		}

		// delete the first after confirming
		home.findViewById(R.id.cpa_iv_bottom_back).performClick();
		home.findViewById(R.id.cpa_ll_managePhoto).performClick();
		cell(home, 0).performClick();
		home.findViewById(R.id.cpa_iv_bottom_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除？", ((TextView) confirm.findViewById(R.id.cpa_tipsDlgBodyContent_tv)).getText().toString());
		// Btn2 of the tips dialog confirms the delete.
		confirm.findViewById(R.id.cpa_tipsDlgBodyContentBtn2_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return countPhotos() == 1;
			}
		});
		assertEquals(1, stored(CLASS0101).size());
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lcpa_tipToastBodyContent_tv);
		// The result dialog reports one success and no failure.
		assertEquals("删除完毕！\n成功1个\n失败0个", tip.getText().toString());
	}

	@Test
	public void deletingTheLastPhotoLeavesAnEmptyTimeline() throws Exception {
		start(null, "teacher01", "teacher01pass");
		upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "a.jpg", 0xff0000), "image");
		final View home = openAlbum();
		waitForRows(home, 1);
		home.findViewById(R.id.cpa_ll_managePhoto).performClick();
		cell(home, 0).performClick();
		home.findViewById(R.id.cpa_iv_bottom_delete).performClick();
		// Confirms deleting the only photo; the default bottom menu returns once the page leaves
		// manage mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.cpa_tipsDlgBodyContentBtn2_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.cpa_rl_bottom_menu_def).getVisibility() == View.VISIBLE;
			}
		});
		// Idling gives the list time to redraw before the checks.
		run.idle(1000);
		assertEquals(0, stored(CLASS0101).size());
		assertEquals(View.GONE, home.findViewById(R.id.cpa_ll_bottom_menu).getVisibility());
		// no row of the timeline shows the deleted photo any more
		ListView timeline = list(home, R.id.cpa_lv_photo);
		for (int i = 0; i < timeline.getChildCount(); i++) {
			// Photo rows contain cpa_ll_list_oneLine_1, so no visible child may have one.
			assertNull(timeline.getChildAt(i).findViewById(R.id.cpa_ll_list_oneLine_1));
		}
	}

	@Test
	public void aVoiceRemarkPlaysFromThePhotoRightAfterItIsSaved() throws Exception {
		start(null, "teacher01", "teacher01pass");
		upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "a.jpg", 0xff0000), "image");
		View home = openAlbum();
		waitForRows(home, 1);
		home.findViewById(R.id.cpa_ll_managePhoto).performClick();
		cell(home, 0).performClick();
		home.findViewById(R.id.cpa_iv_bottom_lable).performClick();
		View remark = page(AddRemarkPage.class);
		((EditText) remark.findViewById(R.id.lcpa_arp_txtRemark_et)).setText("field trip");
		talk(remark);
		remark.findViewById(R.id.lcpa_arp_completeBtn_tv).performClick();

		// the saved photo in full screen, the album not reopened
		home = page(ClassPhotoHomePage.class);
		// Back leaves manage mode so the cell click opens the pager instead of selecting.
		home.findViewById(R.id.cpa_iv_bottom_back).performClick();
		cell(home, 0).performClick();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.cpa_vp_bigImg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The pager's pages exist only after the click's work has run.
				return pager.getChildCount() > 0;
			}
		});
		View shown = pagerPage(pager, 0);
		assertEquals("field trip", ((TextView) shown.findViewById(R.id.cpa_tv_bigImg_desc)).getText().toString());
		View voiceBtn = shown.findViewById(R.id.cpa_iv_bigImg_desc);
		assertEquals(View.VISIBLE, voiceBtn.getVisibility());
		voiceBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioPlayer.STATUS_STARTED, AudioPlayer.mediaPlayerStatus);
	}

	@Test
	public void theSlideshowMovesOnByItselfAndGoesBack() throws Exception {
		start(null, "student01", "student01pass");
		File dir = new File(Environment.getExternalStorageDirectory(), "t");
		upload(CLASS0101, jpeg(dir, "a.jpg", 0xff0000), "image");
		upload(CLASS0101, jpeg(dir, "b.jpg", 0x00ff00), "image");
		View home = openAlbum();
		waitForRows(home, 1);

		home.findViewById(R.id.cpa_ll_slideView).performClick();
		View show = page(SlideshowPage.class);
		ViewPager pager = (ViewPager) show.findViewById(R.id.slideshow_page_viewpager);
		// Two pages for the two photos, starting at the first.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// After one DELAYED_TIME the show moves to page 1; after another it stays on page 1, the
		// last.
		run.idle(SlideshowPage.DELAYED_TIME);
		assertEquals(1, pager.getCurrentItem());
		run.idle(SlideshowPage.DELAYED_TIME);
		assertEquals(1, pager.getCurrentItem());

		// The back button returns to the album home page.
		show.findViewById(R.id.slideshow_page_back).performClick();
		page(ClassPhotoHomePage.class);
	}

	private View home0() throws Exception {
		// Looks the page up on every call rather than keeping a view, for callers that poll.
		return page(ClassPhotoHomePage.class);
	}

	private int countPhotos() throws Exception {
		int n = 0;
		View home = home0();
		// Checks rows × 4 cells and counts those with a click listener; cells without one are not
		// counted. Three photos in one row: four cells checked, three counted.
		for (int i = 0; i < rows(home, R.id.cpa_lv_photo).getCount() * 4; i++) {
			if (cell(home, i).hasOnClickListeners()) {
				n++;
			}
		}
		return n;
	}

	private static View pagerPage(ViewPager pager, int position) {
		try {
			// ViewPager.LayoutParams keeps each child's page index in its private position field,
			// read here by reflection.
			Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
			f.setAccessible(true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (f.getInt(child.getLayoutParams()) == position) {
					return child;
				}
			}
		} catch (Exception e) {
			// Reflection failures are turned into test failures.
			throw new AssertionError(e);
		}
		// No child holds the asked page, for example when it was never created.
		throw new AssertionError("no page " + position);
	}
}
