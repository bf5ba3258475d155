/*
 * Drives the home page's two AdPlayer banners through a full AppRun login and checks what each
 * shows and which link it offers. Decisions come either from the server data seeded by AppRun,
 * edited per test with a SeedEdit, or from an index file plus one file per position in the folder
 * named by persist.sys.cable_adver_dir, which write fills. child finds a banner's ViewFlipper or
 * MarqueeText by type, and waitFor polls because each banner loads after login on its own
 * schedule. Each test gets a new AppRun, and tearDown closes it and clears the overridden system
 * properties.
 */
package com.syterix.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.syterix.campusstraightcn.AppRun;
import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.R;
import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.mycontrol.textview.MarqueeText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Ads from the program's start: the home page's two banners (positions XYZD_MOB_001 and
 * XYZD_MOB_006) ask the stand-in ad server, or local files, for their decision and show its items
 * by their type; a tap hands the banner's link back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CampusStraightApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPlayerTest {
	/**
	 * Recreated for every test; its root is handed to the ad code as the local ad directory, and
	 * write puts the index, decision files and media under it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Assigned a new instance in setUp and closed in tearDown, so no app state carries from one
	 * test to the next.
	 */
	private AppRun run;

	@Before
	public void setUp() {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
		// Undoes the persist.sys overrides made by the local-file tests; without this a later test
		// could still read ads from a folder that no longer exists.
		ShadowSystemProperties.reset();
	}

	/**
	 * Checks only the banner's direct children and returns the first one of the type, or null when
	 * there is none; a view nested deeper is not found.
	 */
	private static <T extends View> T child(AdPlayer player, Class<T> type) {
		for (int i = 0; i < player.getChildCount(); i++) {
			if (type.isInstance(player.getChildAt(i))) {
				return type.cast(player.getChildAt(i));
			}
		}
		return null;
	}

	private void write(String name, String text) throws Exception {
		// Encodes as UTF-8 so the JSON text reaches the file byte for byte as written here.
		write(name, text.getBytes("UTF-8"));
	}

	private void write(String name, byte[] bytes) throws Exception {
		File file = new File(folder.getRoot(), name);
		// Makes parent folders such as "ads" for names that contain a slash; for top-level names
		// the folder already exists and nothing changes.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	@Test
	public void homeBannersShowTheServersImageAndSubtitleReportThePlacementAndATapOpensTheLink() throws Exception {
		// the second banner's position holds a subtitle, its texts played as one item
		View home = run.loginToHome(new AppRun.SeedEdit() {
			public void apply(JSONObject seed) throws Exception {
				JSONObject position = seed.getJSONObject("ads").getJSONObject("positions").getJSONObject("XYZD_MOB_006");
				// Each put returns the same object, so the colour and roll settings land on
				// adpostion and the chain then continues into its metadata.
				JSONObject metadata = position.getJSONObject("adpostion").put("colour", "0xFF0000").put("roll_speed", 40).put("roll_distance", 2)
						.getJSONObject("metadata");
				metadata.put("type", "subtitle").getJSONObject("playcontrolparam").put("mode", "slide");
				// Replaces the position's placements with one subtitle item, so the decision for
				// this banner holds only text.
				position.put("listOfPlacement", new JSONArray().put(new JSONObject().put("ad_id", "AD602").put("type", "subtitle")
						.put("subtitle_content", "Spring classes open").put("metadata", new JSONObject())));
			}
		}, "student01", "student01pass");
		final AdPlayer banner = (AdPlayer) home.findViewById(R.id.homePageADPlayer_adp);
		final AdPlayer banner2 = (AdPlayer) home.findViewById(R.id.homePageADPlayer2_adp);
		// All three conditions are polled together because both banners fill in later; a single
		// check right after login could see them still empty.
		run.waitFor(() -> banner.getCurrentAdDecisionType() == AdPlayer.TYPE_IMAGE && banner.getCurrentAdLink() != null
				&& banner2.getCurrentAdDecisionType() == AdPlayer.TYPE_SUBTITLE);
		// "multiple" mode: the decision's first item
		final ADPlacement placement = banner.getAdStrategy().adDecision.imagePlacements.get(0);
		// Same instance, not just equal: the flipper shows the very ImageView the decision's first
		// image placement owns.
		assertSame(placement.imageView, child(banner, ViewFlipper.class).getCurrentView());
		assertEquals("xyzd://coursepage?courseid=C100", banner.getCurrentAdLink());
		// shown once: reported to the server, which answers 200 for its own decision
		run.waitFor(() -> placement.alreadyPlacement);
		assertEquals(View.VISIBLE, child(banner2, MarqueeText.class).getVisibility());
		// For a subtitle decision the marquee is the visible child and the image flipper is
		// hidden.
		assertEquals(View.GONE, child(banner2, ViewFlipper.class).getVisibility());

		// the tap: the page opens the link's course
		banner.performClick();
		run.waitForPageOf("com.syterix.liblivelecture.");
	}

	@Test
	public void localFilesAreUsedWhenThePropertySaysSo() throws Exception {
		// With "false" here the banners read their decisions from local files instead of asking
		// the server.
		ShadowSystemProperties.override("persist.sys.net_adver_linked", "false");
		ShadowSystemProperties.override("persist.sys.cable_adver_dir", folder.getRoot().getAbsolutePath());
		// The index maps each position id to the file holding its decision: XYZD_MOB_001 to "img",
		// XYZD_MOB_006 to "video".
		write("index", "{\"decision\":[{\"filename\":\"img\",\"params\":{\"adposition_id\":\"XYZD_MOB_001\"}},"
				+ "{\"filename\":\"video\",\"params\":{\"adposition_id\":\"XYZD_MOB_006\"}}]}");
		// Slide mode with a delay of 3 and two image placements, each with its own link; the url
		// is relative to the ad folder.
		write("img", "{\"id\":\"L1\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_001\",\"metadata\":{\"type\":\"img\","
				+ "\"playcontrolparam\":{\"mode\":\"slide\",\"delay\":3}}},\"listOfPlacement\":["
				+ "{\"ad_id\":\"A1\",\"type\":\"img\",\"url\":\"ads/a1.png\",\"link\":\"xyzd://modulepage?module=zhishi\"},"
				+ "{\"ad_id\":\"A2\",\"type\":\"img\",\"url\":\"ads/a2.png\",\"link\":\"xyzd://home\"}]}");
		// A video decision keeps its placements inside patches; this one has a single front patch
		// at offset 0.
		write("video", "{\"id\":\"L3\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_006\",\"metadata\":{\"type\":\"video\"},\"patchs\":["
				+ "{\"name\":\"front\",\"relative_offset\":\"0\",\"listOfPlacement\":"
				+ "[{\"ad_id\":\"V1\",\"type\":\"video\",\"url\":\"ads/v1.mp4\",\"size\":15,\"link\":\"xyzd://home\"}]}]}}");
		// The same decoded bytes are written for every media file, the clip included; the test
		// checks only which item is current and its link.
		byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGMwTjuDFTEMLQkAuYZZQRPJG+IAAAAASUVORK5CYII=", 0);
		for (String name : new String[] {"ads/a1.png", "ads/a2.png", "ads/v1.mp4"}) {
			write(name, png);
		}
		View home = run.loginToHome("student01", "student01pass");
		final AdPlayer banner = (AdPlayer) home.findViewById(R.id.homePageADPlayer_adp);
		final AdPlayer banner2 = (AdPlayer) home.findViewById(R.id.homePageADPlayer2_adp);
		// image, "slide": each image in turn, each with its own link
		run.waitFor(() -> "xyzd://modulepage?module=zhishi".equals(banner.getCurrentAdLink()));
		// The flipper's current ImageView has a drawable, so the image was loaded from the file in
		// the folder.
		assertNotNull(((ImageView) child(banner, ViewFlipper.class).getCurrentView()).getDrawable());
		// Seeing the second link after the first shows that slide mode moves on to the next image.
		run.waitFor(() -> "xyzd://home".equals(banner.getCurrentAdLink()));
		// video: the front patch's clip and its link
		run.waitFor(() -> banner2.getCurrentAdDecisionType() == AdPlayer.TYPE_VIDEO);
		assertEquals("xyzd://home", banner2.getCurrentAdLink());
	}

	@Test
	public void aLocalClipThatIsMissingIsSkippedAndItsLinkNeverOffered() throws Exception {
		ShadowSystemProperties.override("persist.sys.net_adver_linked", "false");
		ShadowSystemProperties.override("persist.sys.cable_adver_dir", folder.getRoot().getAbsolutePath());
		// Set before login, so it is already in force when the banner starts its first clip.
		AppRun.mediaLasts(1000);
		write("index", "{\"decision\":[{\"filename\":\"video\",\"params\":{\"adposition_id\":\"XYZD_MOB_006\"}}]}");
		// Two clips in the front patch, but only the first clip's file is written below.
		write("video", "{\"id\":\"L3\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_006\",\"metadata\":{\"type\":\"video\"},\"patchs\":["
				+ "{\"name\":\"front\",\"relative_offset\":\"0\",\"listOfPlacement\":["
				+ "{\"ad_id\":\"V1\",\"type\":\"video\",\"url\":\"ads/v1.mp4\",\"size\":15,\"link\":\"xyzd://home\"},"
				+ "{\"ad_id\":\"V2\",\"type\":\"video\",\"url\":\"ads/v2.mp4\",\"size\":15,\"link\":\"xyzd://coursepage?courseid=C100\"}]}]}}");
		// the second clip's file is not in the ad folder
		write("ads/v1.mp4", android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGMwTjuDFTEMLQkAuYZZQRPJG+IAAAAASUVORK5CYII=", 0));
		View home = run.loginToHome("student01", "student01pass");
		final AdPlayer banner2 = (AdPlayer) home.findViewById(R.id.homePageADPlayer2_adp);
		run.waitFor(() -> "xyzd://home".equals(banner2.getCurrentAdLink()));
		// Index 1 of the first patch's placements is the second clip, whose file is absent.
		final ADPlacement missing = banner2.getAdStrategy().adDecision.adPatchs.get(0).listOfPlacement.get(1);
		// the first clip ends: the missing one fails and the patch ends; no clip plays under its link
		run.waitFor(() -> {
			assertNotEquals("xyzd://coursepage?courseid=C100", banner2.getCurrentAdLink());
			return banner2.getCurrentAdLink() == null;
		});
		// The missing clip ends in the error state rather than being played or left pending.
		assertEquals(ADPlacement.PLAY_STATE_ERROR, missing.playState);
	}

	@Test
	public void withoutServerAddressesTheRequestFailsAtOnce() throws Exception {
		// Both server addresses are cleared before the strategy is built, so its request has
		// nowhere to go.
		AdStrategy.setAquaPassAddress(null);
		AdStrategy.setAdItemAddress(null);
		// A one-element array lets the anonymous listener store the code it receives.
		final int[] error = {0};
		AdStrategy strategy = new AdStrategy(RuntimeEnvironment.getApplication(), "startup", null);
		strategy.setOnResponseListener(new IAdStrategyResponseListener() {
			@Override
			public void onResponse(AdStrategy as, ArrayList<AdItem> data) {
			}

			@Override
			public void onError(AdStrategy as, int errcode, String errstr) {
				error[0] = errcode;
			}
		});
		strategy.request();
		// Asserted straight after request() with no waiting, so onError has already been called by
		// the time request() returns.
		assertEquals(IAdStrategyResponseListener.ERR_NONE_SERVER_IP, error[0]);
	}
}
