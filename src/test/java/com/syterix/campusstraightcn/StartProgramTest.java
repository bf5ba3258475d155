package com.syterix.campusstraightcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterix.campusstraightcn.fragment.LoginPage;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import stubs.StubServer;

/**
 * The program's start, as the launcher does it: MainActivity through the manifest's Application,
 * the server settings pointing at the stand-ins, the services it starts created as the device does
 * (AppRun). With no saved user the splash gives way to the
 * login page. What the screen holds is written to target/start/ (a PNG and the visible texts of
 * each screen): the README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	@Test
	public void launcherShowsTheSplashThenTheLoginPage() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("stubs.port", 0));
		Application app = run.app;
		MySysData defaultData = new MySysData(app, "default_data");
		defaultData.putString(SettingDefaultValue.SP_aquaAddress, server.address());
		defaultData.putString(SettingDefaultValue.SP_appSecret, "campusstraightcn-secret");
		defaultData.putString(SettingDefaultValue.SP_domainUri, "/cdmi_domains/school/");

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		run.controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
		MainActivity main = run.controller.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.appStartFramLayout).getVisibility());
		writeScreen(main, "splash");
		run.controller.start().postCreate(null).resume().visible();

		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		long end = System.currentTimeMillis() + 20000;
		while (manager.getCurrentPageLink() == null
				|| !LoginPage.class.getName().equals(manager.getCurrentPageLink().getPageName())
				|| main.findViewById(R.id.appStartFramLayout).getVisibility() == View.VISIBLE) {
			assertTrue("the login page did not show", System.currentTimeMillis() < end);
			Thread.sleep(20);
			run.idle(50);
		}
		writeScreen(main, "login");
	}

	/** Writes the activity's window as target/start/NAME.png and its visible texts as NAME.txt. */
	private static void writeScreen(MainActivity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			// not yet shown: laid out at the screen's size
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			int height = activity.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		File dir = new File("target/start");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
			visibleTexts(root, texts);
		}
	}

	private static void visibleTexts(View view, PrintWriter texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
