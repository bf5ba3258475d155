/*
 * Drives the single-activity page system. Pages are fragment factories registered on
 * ActivityPageManager by class name and frame name. SingleActivityPage objects open them into
 * named frames of TestActivity, and SingleActivityPageManager keeps the stack behind back(),
 * getCurrentPageLink() and getPrevPageLink(). setUp builds a fresh activity and manager and
 * registers the pages again for each test. open() idles the main looper before views are
 * inspected, so the fragment work has run.
 */
package com.syterix.mylibpagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syterix.mylibpagemanager.lib.IApplication;
import com.syterix.mylibpagemanager.lib.MyFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageSystemTest {
	/**
	 * The activity class name serves both as the manager's name and as the activity that every
	 * registered page belongs to.
	 */
	private static final String NAME = TestActivity.class.getName();
	/**
	 * Frame names are plain strings, tied to view ids only at registration.
	 */
	private static final String FRAME1 = "R.id.mainFrameLayout";
	private static final String FRAME2 = "R.id.mainFrameLayout2";

	/**
	 * Hosts two sibling FrameLayouts carrying the ids the pages are registered against. The
	 * loading-overlay and keyboard hooks do nothing here.
	 */
	public static class TestActivity extends MyActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			FrameLayout frame1 = new FrameLayout(this);
			frame1.setId(R.id.mainFrameLayout);
			FrameLayout frame2 = new FrameLayout(this);
			frame2.setId(R.id.mainFrameLayout2);
			root.addView(frame1);
			root.addView(frame2);
			setContentView(root);
		}

		@Override
		public boolean isShowRotatingLoadingLayout() {
			return false;
		}

		@Override
		public void showRotatingLoadingLayout() {
		}

		@Override
		public void hiddenRotatingLoadingLayout() {
		}

		@Override
		public void hideSoftKeyboard() {
		}
	}

	/** Reads "param" of the current page when its view is built; records backOpen calls. */
	public static class PageFragment extends MyFragment {
		Object parameter = null;
		int createViewCount = 0;
		int backOpenCount = 0;
		View viewAtBackOpen = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			createViewCount++;
			// The manager is looked up by name at each view build, so a page that is rebuilt after
			// back reads its parameter again.
			parameter = ActivityPageManager.getSingleActivityPageManagerByName(NAME).getCurrentPageParameter("param", Object.class);
			return new View(getActivity());
		}

		@Override
		public void backOpen() {
			super.backOpen();
			backOpenCount++;
			// Keeps the view seen during backOpen, so a test can check that the new view already
			// exists at that point.
			viewAtBackOpen = getView();
		}
	}

	public static class PageA extends PageFragment {
	}

	public static class PageB extends PageFragment {
	}

	public static class HomePage extends PageFragment {
	}

	public static class QuitApplication extends IApplication {
		/**
		 * Counts quitApp calls, so a back from the last page can be checked.
		 */
		int quitCount = 0;

		@Override
		public void quitApp() {
			quitCount++;
		}

		@Override
		public void setDefaultSettingValue() {
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
		}
	}

	private TestActivity activity;
	private SingleActivityPageManager manager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The pages reach this manager through getSingleActivityPageManagerByName(NAME).
		manager = new SingleActivityPageManager(activity.getApplicationContext(), NAME, activity, NAME);
		register(PageA.class, FRAME1, R.id.mainFrameLayout);
		register(PageB.class, FRAME1, R.id.mainFrameLayout);
		// PageB is registered in both frames, so the frame name chooses the registration.
		register(PageB.class, FRAME2, R.id.mainFrameLayout2);
		register(HomePage.class, FRAME1, R.id.mainFrameLayout);
	}

	private static void register(final Class<? extends PageFragment> cls, final String frameName, final int frameId) {
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				try {
					// Each getFragment call makes a new instance of the class.
					return cls.newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public int getDrawLayoutId() {
				return frameId;
			}

			@Override
			public String getDrawLayoutName() {
				return frameName;
			}

			@Override
			public String getFragmentClassName() {
				return cls.getName();
			}

			@Override
			public String getActivityClassName() {
				return NAME;
			}
		});
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PageFragment open(Class<?> cls, String frameName, boolean isBack, boolean isHomePage, Object param) throws Exception {
		// Opens a page carrying a single "param" value. isBack decides whether the page stays on
		// the stack once left, and isHomePage whether opening it drops the pages below. Returns
		// the fragment the page holds for that class and frame.
		SingleActivityPage page = new SingleActivityPage(NAME, cls.getName());
		page.setFragment(cls.getName(), frameName);
		page.setIsBack(isBack);
		page.setIsHomePage(isHomePage);
		JSONObject parameter = new JSONObject();
		parameter.put("param", param);
		page.setPageParameter(parameter);
		page.open();
		// Lets the fragment work queued on the main looper run before the caller inspects views.
		idle();
		return (PageFragment) page.getFragment(cls.getName(), frameName);
	}

	@Test
	public void openDrawsThePageIntoItsNamedFrameWithItsParameters() throws Exception {
		Object param = new Object();
		PageFragment b = open(PageB.class, FRAME2, true, false, param);
		// The view is attached directly to the second frame, and the very same parameter object
		// comes through.
		assertSame(activity.findViewById(R.id.mainFrameLayout2), b.getView().getParent());
		assertSame(param, b.parameter);
	}

	@Test
	public void reRegistrationReplacesThePage() throws Exception {
		// PageA registered again under its names now yields a HomePage instance.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			public MyFragment getFragment() { return new HomePage(); }
			public int getDrawLayoutId() { return R.id.mainFrameLayout; }
			public String getDrawLayoutName() { return FRAME1; }
			public String getFragmentClassName() { return PageA.class.getName(); }
			public String getActivityClassName() { return NAME; }
		});
		// The later registration under the same class and frame names wins.
		assertTrue(open(PageA.class, FRAME1, true, false, "a") instanceof HomePage);
	}

	@Test
	public void backShowsThePreviousPageAgainAndCallsItsBackOpen() throws Exception {
		PageFragment a = open(PageA.class, FRAME1, true, false, "a");
		PageFragment b = open(PageB.class, FRAME1, true, false, "b");
		// Opening B in the same frame destroys A's view, while A stays on the stack.
		assertNull(a.getView());
		manager.back();
		idle();
		assertFalse(b.isAdded());
		assertEquals(PageA.class.getName(), manager.getCurrentPageLink().getPageName());
		assertSame(activity.findViewById(R.id.mainFrameLayout), a.getView().getParent());
		assertEquals("a", a.parameter);
		// Going back builds A's view a second time, rereads its parameter, and calls backOpen
		// once, after the new view exists.
		assertEquals(2, a.createViewCount);
		assertEquals(1, a.backOpenCount);
		assertSame(a.getView(), a.viewAtBackOpen);
	}

	@Test
	public void aPageNotToBeReturnedToIsDroppedWhenLeft() throws Exception {
		open(PageA.class, FRAME1, true, false, "a");
		// B is opened with isBack false, so opening the next page removes it and the previous link
		// skips back to A.
		PageFragment b = open(PageB.class, FRAME1, false, false, "b");
		open(HomePage.class, FRAME1, true, false, "c");
		assertFalse(b.isAdded());
		assertEquals(PageA.class.getName(), manager.getPrevPageLink().getPageName());
	}

	@Test
	public void openingAHomePageDropsThePagesBelowIt() throws Exception {
		PageFragment a = open(PageA.class, FRAME1, true, false, "a");
		open(HomePage.class, FRAME1, true, true, "home");
		assertFalse(a.isAdded());
		// A home page leaves no page before it.
		assertNull(manager.getPrevPageLink());
	}

	@Test
	public void goingToTheHomePageClearsWhatIsAboveIt() throws Exception {
		PageFragment home = open(HomePage.class, FRAME1, true, true, "home");
		PageFragment a = open(PageA.class, FRAME1, true, false, "a");
		PageFragment b = open(PageB.class, FRAME2, true, false, "b");
		SingleActivityPage gotoHome = new SingleActivityPage(NAME, HomePage.class.getName());
		gotoHome.setFragment(HomePage.class.getName(), FRAME1);
		gotoHome.setIsHomePage(true);
		// gotoPage to a home page already on the stack removes A and B above it. It reuses the
		// first HomePage instance and treats the return as a backOpen.
		gotoHome.gotoPage();
		idle();
		assertFalse(a.isAdded());
		assertFalse(b.isAdded());
		assertNull(manager.getPrevPageLink());
		assertSame(home, manager.getCurrentPageLink().getFragment(HomePage.class.getName(), FRAME1));
		assertEquals(1, home.backOpenCount);
	}

	@Test
	public void backFromTheLastPageQuitsTheApp() throws Exception {
		QuitApplication app = new QuitApplication();
		manager.setNoPageIsExistApp(true, app);
		open(PageA.class, FRAME1, true, false, "a");
		// No idle() is needed: back() on the only page empties the current link and calls quitApp
		// at once.
		manager.back();
		assertNull(manager.getCurrentPageLink());
		assertEquals(1, app.quitCount);
	}
}
