package com.syterix.classphotoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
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
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * The class photo album's jobs, each through InitLibClassPhoto and CommonLibClassPhoto into a host
 * activity, logged in against the stand-in servers; photos and videos are files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassPhotoAlbumJobsTest {
	private static final String HOST = Host.class.getName();
	private static final String CLASS0101 = "0000C1A55000000000000000000C0101";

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

	/** The device's media index (MediaStore): the files the test put into it. */
	public static class MediaIndex extends ContentProvider {
		static final ArrayList<String> images = new ArrayList<String>();
		static final ArrayList<String> videos = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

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

	private StubServer server;
	private SingleActivityPageManager manager;
	private Host host;
	private UnionLogin login;
	private aqua store;
	private String org;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		MediaIndex.images.clear();
		MediaIndex.videos.clear();
		ShadowContentResolver.registerProviderInternal("media", new MediaIndex());
		// every sound plays for two seconds
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** Logs in and opens the host with the module registered, as MainActivity does. */
	private void start(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new AppUnionLogin(app, "android_phone");
		assertTrue(AppUnionLogin.setServerAddress("internet", server.address(), "/cdmi_domains/school/",
				"/cdmi_domains/default/", server.address(), "campusapp", "campusapp-secret"));
		assertTrue(AppUnionLogin.Login(user, password, false).isSuccess());
		login = AppUnionLogin.mLocalService;
		store = login.getIecsAqua();
		org = login.getIecsUserOrganization().company_name;
		host = Robolectric.buildActivity(Host.class).setup().get();
		manager = new SingleActivityPageManager(app, HOST, host, HOST);
		new InitLibClassPhoto(R.id.mainFrameLayout, host, HOST);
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

	private <T extends MyFragment> T fragment(Class<T> page) {
		return page.cast(manager.getCurrentPageLink().getFragment(page.getName(), "R.id.mainFrameLayout"));
	}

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

	private static File bytes(File dir, String name, int size) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	private String today() {
		return TimeUtil.formatRingingDayTime(AquaPaas.currentTimeMillis(), "yyyy-MM-dd");
	}

	/** Uploads a file into today's album of the class as the program does, and waits for it. */
	private photo upload(String classGroup, File file, String type) throws Exception {
		final photo p = new photo(store);
		assertTrue(p.updatePhoto(album.getAlbumPath(store, org, classGroup, today()), new attachmentFile(file, type)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.uploadStatus == 2;
			}
		});
		return p;
	}

	/** The finished photos of today's album of the class, newest first. */
	private ArrayList<photo> stored(String classGroup) {
		photolist list = new photolist(store, album.getAlbumPath(store, org, classGroup, today()), 50);
		assertTrue(list.get(true, IAquaBaseList.MODE_MORE).isSuccess());
		ArrayList<photo> ret = new ArrayList<photo>();
		for (aquaObject o : list.getList()) {
			ret.add((photo) o);
		}
		return ret;
	}

	private static ListView list(View page, int id) {
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** The photo cell (its ImageView) at index i of the home page's timeline. */
	private static View cell(View page, int i) {
		ListView list = list(page, R.id.cpa_lv_photo);
		View row = list.getAdapter().getView(i / 4, null, list);
		ViewGroup line = (ViewGroup) row.findViewById(R.id.cpa_ll_list_oneLine_1);
		return ((ViewGroup) line.getChildAt(i % 4)).getChildAt(0);
	}

	private static void waitForRows(final View page, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(page, R.id.cpa_lv_photo).getAdapter().getCount() == rows + 1; // + footer
			}
		});
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void timelineRefreshesByPullAndOpensPhotoVideoAndVoiceRemarkInThePager() throws Exception {
		start("student01", "student01pass");
		photo picture = upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "a.jpg", 0xff8800), "image");
		File voice = bytes(new File(Environment.getExternalStorageDirectory(), "t"), "remark.amr", 600);
		final boolean[] remarked = new boolean[1];
		picture.addDescription(null, "sports day", new attachmentFile(voice, "voice", 2), null,
				new android.os.Handler(Looper.getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						remarked[0] = msg.what == 0;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remarked[0];
			}
		});
		upload(CLASS0101, bytes(new File(Environment.getExternalStorageDirectory(), "t"), "b.mp4", 2000), "vedio");

		CommonLibClassPhoto.openClassPhotoHomePage(login);
		View home = page(ClassPhotoHomePage.class);
		waitForRows(home, 1);
		View row = list(home, R.id.cpa_lv_photo).getAdapter().getView(0, null, list(home, R.id.cpa_lv_photo));
		assertEquals("今天", ((TextView) row.findViewById(R.id.tmc_tv_list_title)).getText().toString());

		// A photo added elsewhere shows after pulling up at the end of the list.
		upload(CLASS0101, jpeg(new File(Environment.getExternalStorageDirectory(), "t"), "c.jpg", 0x0088ff), "image");
		PullToRefreshListView ptr = (PullToRefreshListView) home.findViewById(R.id.cpa_lv_photo);
		touch(ptr, MotionEvent.ACTION_DOWN, 400);
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, 400 - 40 * i);
		}
		touch(ptr, MotionEvent.ACTION_UP, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return countPhotos() == 3;
			}
		});

		// Oldest first, the newest at the end: the remarked picture a, the video b, then c.
		cell(home, 0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.cpa_rl_bigImg).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.cpa_vp_bigImg);
		assertEquals(0, pager.getCurrentItem());
		View shown = pagerPage(pager, 0);
		assertEquals("sports day", ((TextView) shown.findViewById(R.id.cpa_tv_bigImg_desc)).getText().toString());
		View voiceBtn = shown.findViewById(R.id.cpa_iv_bigImg_desc);
		assertEquals(View.VISIBLE, voiceBtn.getVisibility());
		voiceBtn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioPlayer.STATUS_STARTED, AudioPlayer.mediaPlayerStatus);

		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View video = pagerPage(pager, 1).findViewById(R.id.cpa_ulivpi_photo_media_mark_iv);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(played);
		assertTrue(played.getStringExtra("param_play_url").contains("/attachments/"));

		CommonLibClassPhoto.onBackPressed(manager);
		assertEquals(View.GONE, home.findViewById(R.id.cpa_rl_bigImg).getVisibility());
	}

	private View home0() throws Exception {
		return page(ClassPhotoHomePage.class);
	}

	private int countPhotos() throws Exception {
		int n = 0;
		ListView list = list(home0(), R.id.cpa_lv_photo);
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			for (int j = 0; j < 4; j++) {
				if (cell(home0(), i * 4 + j).hasOnClickListeners()) {
					n++;
				}
			}
		}
		return n;
	}

	private static View pagerPage(ViewPager pager, int position) {
		try {
			Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
			f.setAccessible(true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (f.getInt(child.getLayoutParams()) == position) {
					return child;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no page " + position);
	}
}
