/*
 * Stand-in for the conference engine's native player (tifplayer.TIFPlayer, a native library that
 * cannot be had), registered for every test in robolectric.properties. Where a join needs an answer
 * other than the instrumented natives' false: the engine takes the MCU's player profile when it is
 * a JSON object. Joined to a conference of the MCU stand-in (startMCU with the peer name and the
 * conference as device tag), it reports the conference's other peers to TIFPlayer.Callback as the
 * engine's media channel does (sourceInfoChanged, for MCU version 2), plays the sources it is told
 * to start (0 is the own camera) and draws them on the surfaces bound to them.
 */
package stubs;

import android.view.Surface;

import com.syterix.tifplayer.TIFPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TIFPlayer.class)
public class ShadowTIFPlayer {
	@Implementation
	protected static boolean setProfile(String profile) {
		try {
			new JSONObject(profile);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** The sources playing (peer id, 0 the own camera) and the surface each draws on. */
	public static final Set<Long> playing = ConcurrentHashMap.newKeySet();
	public static final Map<Long, Surface> bound = new ConcurrentHashMap<Long, Surface>();
	private static final Set<Long> inConference = ConcurrentHashMap.newKeySet();
	private static volatile Thread channel;
	private static int mcuMode;

	@Implementation
	protected boolean setMCUMode(int mode) {
		mcuMode = mode;
		return true;
	}

	@Implementation
	protected int getMCUMode() {
		return mcuMode;
	}

	@Implementation
	protected boolean startMCU(String mcuServer, final String userId, final String conference, long callbackObject, long mode) {
		stopMCU();
		final StubServer mcu = StubServer.get();
		if (mcu == null || !hasPeer(mcu, conference, userId)) {
			return false;
		}
		channel = new Thread("tifplayer-stand-in") {
			public void run() {
				String last = null;
				while (channel == this) {
					try {
						JSONArray peers = mcu.mcu.peersOf(conference);
						if (peers != null && !peers.toString().equals(last)) {
							last = peers.toString();
							report(peers, userId);
						}
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		channel.start();
		return true;
	}

	@Implementation
	protected boolean stopMCU() {
		channel = null;
		inConference.clear();
		return true;
	}

	@Implementation
	protected boolean startSource(long userId) {
		if (userId != 0 && !inConference.contains(userId)) {
			return false;
		}
		playing.add(userId);
		return true;
	}

	@Implementation
	protected boolean stopSource(long userId) {
		bound.remove(userId);
		return playing.remove(userId);
	}

	@Implementation
	protected boolean bindSourceSurface(long userId, Surface surface) {
		if (surface == null) {
			return bound.remove(userId) != null;
		}
		if (!playing.contains(userId)) {
			return false;
		}
		bound.put(userId, surface);
		return true;
	}

	@Resetter
	public static void reset() {
		channel = null;
		inConference.clear();
		playing.clear();
		bound.clear();
		mcuMode = 0;
	}

	private static boolean hasPeer(StubServer srv, String conference, String name) {
		try {
			JSONArray peers = srv.mcu.peersOf(conference);
			for (int i = 0; peers != null && i < peers.length(); i++) {
				if (name.equals(peers.getJSONObject(i).optString("PeerName"))) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/** The conference's peers but this one, handed to the player's callback as the native engine does. */
	private static void report(JSONArray peers, String self) throws Exception {
		java.util.List<TIFPlayer.PeerInfo> others = new java.util.ArrayList<TIFPlayer.PeerInfo>();
		inConference.clear();
		for (int i = 0; i < peers.length(); i++) {
			JSONObject p = peers.getJSONObject(i);
			if (!self.equals(p.optString("PeerName"))) {
				TIFPlayer.PeerInfo info = ReflectionHelpers.callConstructor(TIFPlayer.PeerInfo.class);
				ReflectionHelpers.setField(info, "_uid", Long.parseLong(p.getString("PeerID"), 16));
				ReflectionHelpers.setField(info, "_name", p.optString("PeerName"));
				ReflectionHelpers.setField(info, "_displayName", p.optString("PeerDisplayName"));
				inConference.add(info.getId());
				others.add(info);
			}
		}
		TIFPlayer.ConferenceData data = ReflectionHelpers.callConstructor(TIFPlayer.ConferenceData.class);
		ReflectionHelpers.setField(data, "_peers", others.toArray(new TIFPlayer.PeerInfo[0]));
		ReflectionHelpers.callStaticMethod(TIFPlayer.class, "doCallbackSourceInfoChanged", ClassParameter.from(TIFPlayer.ConferenceData.class, data));
	}
}
