package com.syterix.adplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.mycontrol.textview.MarqueeText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.StubServer;

/** Ads: a position's decision from the stand-in ad server or from local files, shown by AdPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final ArrayList<AdItem> items = new ArrayList<AdItem>();
	private final int[] error = {0};

	@After
	public void tearDown() {
		ShadowSystemProperties.reset();
		StubServer.stop();
	}

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + what);
	}

	/** As the pages do: the strategy's first item is played; the player is the strategy's. */
	private AdStrategy request(final AdPlayer player, String position) throws Exception {
		final AdStrategy strategy = new AdStrategy(context, position, new JSONObject());
		strategy.setOnResponseListener(new IAdStrategyResponseListener() {
			@Override
			public void onResponse(AdStrategy as, ArrayList<AdItem> data) {
				items.addAll(data);
				player.play(data.size() > 0 ? data.get(0).Id : null);
			}

			@Override
			public void onError(AdStrategy as, int errcode, String errstr) {
				error[0] = errcode;
			}
		});
		player.setAdStrategy(strategy);
		strategy.request();
		await("the decision of " + position, () -> items.size() > 0 || error[0] != 0);
		return strategy;
	}

	private static <T extends View> T child(AdPlayer player, Class<T> type) {
		for (int i = 0; i < player.getChildCount(); i++) {
			if (type.isInstance(player.getChildAt(i))) {
				return type.cast(player.getChildAt(i));
			}
		}
		return null;
	}

	private void write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void serverDecisionIsShownAndItsPlacementReported() throws Exception {
		StubServer server = StubServer.start(0);
		AdStrategy.setAquaPassAddress(server.address());
		AdStrategy.setAdItemAddress(server.address());
		AdStrategy.setDeviceModel("mobile");
		AdPlayer player = new AdPlayer(context);
		AdStrategy strategy = request(player, "startup");

		// "multiple" mode: one item per placement
		assertEquals(0, error[0]);
		assertEquals("AD1", items.get(0).Id);
		assertEquals(AdPlayer.TYPE_IMAGE, player.getCurrentAdDecisionType());
		final ADPlacement placement = strategy.adDecision.imagePlacements.get(0);
		assertSame(placement.imageView, child(player, ViewFlipper.class).getCurrentView());
		// shown once: reported to the server, which answers 200 for its own decision
		await("the placement report", () -> placement.alreadyPlacement);
	}

	@Test
	public void localFilesAreUsedWhenThePropertySaysSoAndShowEachTypeByItsMetadata() throws Exception {
		ShadowSystemProperties.override("persist.sys.net_adver_linked", "false");
		ShadowSystemProperties.override("persist.sys.cable_adver_dir", folder.getRoot().getAbsolutePath());
		write("index", "{\"decision\":[{\"filename\":\"img\",\"params\":{\"adposition_id\":\"XYZD_MOB_001\"}},"
				+ "{\"filename\":\"sub\",\"params\":{\"adposition_id\":\"XYZD_MOB_006\"}},"
				+ "{\"filename\":\"video\",\"params\":{\"adposition_id\":\"XYZD_MOB_007\"}}]}");
		write("img", "{\"id\":\"L1\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_001\",\"metadata\":{\"type\":\"img\","
				+ "\"playcontrolparam\":{\"mode\":\"slide\",\"delay\":3}}},\"listOfPlacement\":["
				+ "{\"ad_id\":\"A1\",\"type\":\"img\",\"url\":\"ads/a1.png\",\"link\":\"xyzd://modulepage?module=zhishi\"},"
				+ "{\"ad_id\":\"A2\",\"type\":\"img\",\"url\":\"ads/a2.png\",\"link\":\"xyzd://home\"}]}");
		write("sub", "{\"id\":\"L2\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_006\",\"colour\":\"0xFF0000\",\"metadata\":{\"type\":\"subtitle\"}},"
				+ "\"listOfPlacement\":[{\"ad_id\":\"S1\",\"type\":\"subtitle\",\"subtitle_content\":\"Spring classes open\"}]}");
		write("video", "{\"id\":\"L3\",\"adpostion\":{\"ext_id\":\"XYZD_MOB_007\",\"metadata\":{\"type\":\"video\"},\"patchs\":["
				+ "{\"name\":\"front\",\"relative_offset\":\"0\",\"listOfPlacement\":"
				+ "[{\"ad_id\":\"V1\",\"type\":\"video\",\"url\":\"ads/v1.mp4\",\"size\":15,\"link\":\"xyzd://home\"}]}]}}");
		byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGMwTjuDFTEMLQkAuYZZQRPJG+IAAAAASUVORK5CYII=", 0);
		for (String name : new String[] {"ads/a1.png", "ads/a2.png", "ads/v1.mp4"}) {
			new File(folder.getRoot(), "ads").mkdirs();
			FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
			out.write(png);
			out.close();
		}

		// image ("slide": one item for the whole position), each image with its own link
		AdPlayer player = new AdPlayer(context);
		request(player, "XYZD_MOB_001");
		assertEquals("XYZD_MOB_001", items.get(0).Id);
		ImageView first = (ImageView) child(player, ViewFlipper.class).getCurrentView();
		assertNotNull(first.getDrawable());
		assertEquals("xyzd://modulepage?module=zhishi", player.getCurrentAdLink());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("xyzd://home", player.getCurrentAdLink());

		// subtitle: the scrolling text
		items.clear();
		player = new AdPlayer(context);
		request(player, "XYZD_MOB_006");
		assertEquals(AdPlayer.TYPE_SUBTITLE, player.getCurrentAdDecisionType());
		assertEquals(View.VISIBLE, child(player, MarqueeText.class).getVisibility());
		assertEquals(View.GONE, child(player, ViewFlipper.class).getVisibility());

		// video: a front patch, its clip's link
		items.clear();
		player = new AdPlayer(context);
		request(player, "XYZD_MOB_007");
		assertEquals(AdItem.TYPE_FRONT_SPOTS, items.get(0).type);
		assertEquals(AdPlayer.TYPE_VIDEO, player.getCurrentAdDecisionType());
		assertEquals("xyzd://home", player.getCurrentAdLink());
	}

	@Test
	public void withoutServerAddressesTheRequestFailsAtOnce() throws Exception {
		AdStrategy.setAquaPassAddress(null);
		AdStrategy.setAdItemAddress(null);
		AdStrategy strategy = new AdStrategy(context, "startup", null);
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
		assertEquals(IAdStrategyResponseListener.ERR_NONE_SERVER_IP, error[0]);
	}
}
