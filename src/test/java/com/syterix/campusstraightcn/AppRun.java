package com.syterix.campusstraightcn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.campusstraightcn.fragment.LoginPage;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.refreshlibrary.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Test helper: runs the program as its launcher does (MainActivity under the manifest's
 * application, pointed at the stand-in servers) and drives its pages. Job tests of every module
 * start here, log in, and go on from the home page as a user would. The test class needs
 * {@code @Config(application = CampusStraightApplication.class)} and {@code @GraphicsMode(NATIVE)}.
 */
public class AppRun {
	public static final String MAIN = MainActivity.class.getName();
	private static final String[] FRAMES = {"R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3"};

	/** A change of the stand-in's seed data for one test. */
	public interface SeedEdit {
		void apply(JSONObject seed) throws Exception;
	}

	public final Application app = RuntimeEnvironment.getApplication();
	public StubServer server;
	public ActivityController<MainActivity> controller;
	public MainActivity main;
	/** The services the program started, by class, created as the device does. */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int startId;
	/** Robolectric only records a startService: once the main looper has run what started one, it is created here. */
	private final MessageQueue.IdleHandler startServices = new MessageQueue.IdleHandler() {
		public boolean queueIdle() {
			startServices();
			return true;
		}
	};

	public AppRun() {
		// files under a mounted storage root of the test's own
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// process-wide login state of an earlier test in this class loader
		UserLogin.loginPass = false;
		Looper.getMainLooper().getQueue().addIdleHandler(startServices);
	}

	/** Call from the test's @After. */
	public void close() {
		CampusStraightApplication.loginUser.logout();
		// the logout reaches the services (the message service closes its queue), before the activity
		// goes: what the looper still holds then runs on a live page. No service is destroyed:
		// NotificationService.onDestroy ends the process (System.exit), which would end the test's JVM
		idle(0);
		Looper.getMainLooper().getQueue().removeIdleHandler(startServices);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		StubServer.stop();
	}

	/** Starts the stand-in from its seed with the test's own change (or none). */
	public StubServer startServer(SeedEdit edit) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
		if (edit != null) {
			edit.apply(seed);
		}
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty(StubServer.SETTING_SEED, file.getPath());
		try {
			server = StubServer.start(0);
		} finally {
			System.clearProperty(StubServer.SETTING_SEED);
		}
		return server;
	}

	/** Points the app at the stand-in (README of stubs/: what a run must set). */
	public void settings(boolean withDomain) {
		MySysData defaultData = new MySysData(app, "default_data");
		defaultData.putString(SettingDefaultValue.SP_aquaAddress, server.address());
		defaultData.putString(SettingDefaultValue.SP_appSecret, "campusstraightcn-secret");
		if (withDomain) {
			defaultData.putString(SettingDefaultValue.SP_domainUri, "/cdmi_domains/school/");
		}
	}

	/** A saved user, read as at the start of the process (the application read the store before the test wrote it). */
	public void savedUser(String name, String password) {
		MySysData userData = new MySysData(app, "user_data");
		userData.putString(UserLogin.SP_USERNAME, name);
		userData.putString(UserLogin.SP_PASSWORD, password);
		CampusStraightApplication.loginUser = new UserLogin(app);
	}

	/** Launches MainActivity as the launcher does. */
	public MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		return main;
	}

	/** Starts the stand-in (with the seed change), launches the app and logs in on the login page; returns the home page's view. */
	public View loginToHome(SeedEdit edit, String name, String password) throws Exception {
		startServer(edit);
		settings(true);
		launch();
		loginOnPage(name, password);
		return waitForPage(HomePage.class);
	}

	public View loginToHome(String name, String password) throws Exception {
		return loginToHome(null, name, password);
	}

	public void loginOnPage(String name, String password) throws Exception {
		View login = waitForPage(LoginPage.class);
		type(login, R.id.loginPageUserNameEditText, name);
		type(login, R.id.loginPagePasswordEditText, password);
		click(login, R.id.loginPageLoginButton);
	}

	/** Taps a tile of the home page (R.id.homeOptionButtonN_rl) once the page has settled. */
	public void openTile(int tileId) throws Exception {
		idle(300);
		click(waitForPage(HomePage.class), tileId);
	}

	/** Runs the main looper (its clock too: countdowns) until the condition holds. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on page " + page());
			}
			Thread.sleep(20);
			idle(50);
		}
	}

	/** Every media the players open lasts this long. */
	public static void mediaLasts(final int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(millis, 0);
			}
		});
	}

	/** Runs the main looper's clock forward. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates each service started so far (once a class) and hands it every start, as the device does. */
	public void startServices() {
		for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
			String name = start.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			services.get(name).withIntent(start).startCommand(0, ++startId);
		}
	}

	public SingleActivityPageManager manager() {
		return ActivityPageManager.getSingleActivityPageManagerByName(MAIN);
	}

	public SingleActivityPage top() {
		SingleActivityPageManager m = manager();
		return m == null || m.getActivity() != main ? null : m.getCurrentPageLink();
	}

	public String page() {
		SingleActivityPage p = top();
		return p == null ? null : p.getPageName();
	}

	/** The page of this class on top, drawn in one of MainActivity's frames, or null. */
	@SuppressWarnings("unchecked")
	public <T extends MyFragment> T fragment(Class<T> cls) {
		SingleActivityPage p = top();
		if (p == null || !cls.getName().equals(p.getPageName())) {
			return null;
		}
		for (String frame : FRAMES) {
			MyFragment f = p.getFragment(cls.getName(), frame);
			if (f != null && f.getView() != null) {
				return (T) f;
			}
		}
		return null;
	}

	/** Waits for the page of this class on top, drawn; returns it. */
	public <T extends MyFragment> T waitForFragment(final Class<T> cls) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fragment(cls) != null;
			}
		});
		return fragment(cls);
	}

	/** Waits for the page of this class on top, drawn; returns its view. */
	public View waitForPage(Class<? extends MyFragment> cls) throws Exception {
		return waitForFragment(cls).getView();
	}

	/** Waits for a page whose class name starts with the prefix (another module's page), drawn in one of the frames. */
	public void waitForPageOf(final String prefix) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SingleActivityPage p = top();
				if (p == null || !p.getPageName().startsWith(prefix)) {
					return false;
				}
				for (String frame : FRAMES) {
					MyFragment f = p.getFragment(p.getPageName(), frame);
					if (f != null && f.getView() != null) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Waits until the page has its data: the loading overlay is gone and stays gone (pages load in steps). */
	public void waitForLoaded() throws Exception {
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				return !main.isShowRotatingLoadingLayout();
			}
		};
		for (int i = 0; i < 3; i++) {
			waitFor(loaded);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(loaded);
	}

	public void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until a shown TextView under root holds the text (laid out at a phone's size, so that pagers and lists fill). */
	public TextView waitForText(final View root, final String text) throws Exception {
		final TextView[] found = new TextView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View top = root.getRootView();
				top.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
				top.layout(0, 0, 720, 1280);
				found[0] = find(root, text);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The course list on the page once it holds the course; taps its row. */
	public void tapCourse(final View root, final String courseId) throws Exception {
		final ListView[] lv = new ListView[1];
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				lv[0] = shownList(root);
				for (int i = 0; lv[0] != null && i < lv[0].getCount(); i++) {
					Object item = lv[0].getItemAtPosition(i);
					if (item instanceof LiveCourse && courseId.equals(((LiveCourse) item).courseid)) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		lv[0].performItemClick(null, row[0], 0);
	}

	/** The list of the shown pull-to-refresh list under v, or null. */
	public static ListView shownList(View v) {
		if (v instanceof PullToRefreshListView && v.isShown()) {
			return ((PullToRefreshListView) v).getRefreshableView();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView r = shownList(((ViewGroup) v).getChildAt(i));
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** A shown TextView under v whose text is this, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
