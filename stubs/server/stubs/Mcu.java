/*
 * Stand-in for the MCU (conference server): `POST /mcu` multipart operations (login, logout,
 * joinconf, leaveconf, newconf, destroyconf, setfixn, settopn, setrecorderpath,
 * getpeerbypeername, getpeerbypeerid, checkpeeruploadblock) over peers and conferences kept in
 * memory, and `GET /profile.json` (the seed's player profile). The media streams themselves go
 * through the native player, which this stand-in does not carry.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Mcu {
	private final StubServer srv;
	private final Map<String, JSONObject> peers = new LinkedHashMap<String, JSONObject>(); // hex PeerID -> peer
	private final Map<String, JSONObject> confs = new LinkedHashMap<String, JSONObject>(); // ConfName -> conference
	private long nextPeer = 0x1000;
	private long nextConf = 0x100;

	Mcu(StubServer srv) throws Exception {
		this.srv = srv;
	}

	synchronized Http.Resp handle(Http.Req req) throws Exception {
		if (req.path.equals("/profile.json")) {
			JSONObject mcu = srv.seed.optJSONObject("mcu");
			return mcu == null || !mcu.has("profile") ? Http.error(404, "mcu.no_profile", "no profile") : Http.ok(mcu.get("profile"));
		}
		Map<String, String> f = new LinkedHashMap<String, String>(req.q);
		for (Http.Part p : req.multipart().values()) {
			f.put(p.name, p.text());
		}
		String op = String.valueOf(f.get("operation"));
		JSONObject peer = f.get("peerid") == null ? null : peers.get(f.get("peerid").toLowerCase());
		switch (op) {
			case "login": {
				String id = Long.toHexString(++nextPeer);
				JSONObject p = Http.obj("PeerID", id, "PeerName", f.get("peername"), "PeerDisplayName",
						f.containsKey("peerdisplayname") ? f.get("peerdisplayname") : f.get("peerDisplayName"), "PeerAttr", String.valueOf(f.get("peerattr")),
						"PeerStatus", "1", "ConfID", "", "TopN", "0");
				peers.put(id, p);
				return rc(0, Http.put(Http.copy(p), "Version", 2, "IsHost", 0));
			}
			case "logout":
				if (peer == null) {
					return rc(1, new JSONObject());
				}
				leave(peer);
				peers.remove(peer.getString("PeerID"));
				return rc(0, new JSONObject());
			case "newconf":
				return rc(0, conf(f.get("confname"), f.get("confattr"), null));
			case "joinconf": {
				if (peer == null || f.get("confname") == null) {
					return rc(1, new JSONObject());
				}
				leave(peer);
				JSONObject c = conf(f.get("confname"), null, peer);
				peer.put("ConfID", c.getString("ConfID"));
				c.getJSONArray("Peers").put(peer);
				return rc(0, c);
			}
			case "leaveconf":
				if (peer == null) {
					return rc(1, new JSONObject());
				}
				leave(peer);
				return rc(0, new JSONObject());
			case "destroyconf": {
				JSONObject c = byId(f.get("confid"));
				if (c == null) {
					return rc(1, new JSONObject());
				}
				JSONArray ps = c.getJSONArray("Peers");
				for (int i = 0; i < ps.length(); i++) {
					ps.getJSONObject(i).put("ConfID", "");
				}
				confs.remove(c.getString("ConfName"));
				return rc(0, new JSONObject());
			}
			case "setfixn":
			case "settopn":
				if (peer == null) {
					return rc(1, new JSONObject());
				}
				peer.put(op.equals("settopn") ? "TopN" : "FixN", op.equals("settopn") ? f.get("TopN") : f.get("peerdownloadfixnstring"));
				return rc(0, new JSONObject());
			case "setrecorderpath": {
				JSONObject c = byId(f.get("confid"));
				if (c == null) {
					return rc(1, new JSONObject());
				}
				c.put("RecorderPath", f.get("recorderpath"));
				return rc(0, new JSONObject());
			}
			case "getpeerbypeername":
				for (JSONObject p : peers.values()) {
					if (p.optString("PeerName").equals(f.get("peername"))) {
						return rc(0, Http.copy(p));
					}
				}
				return rc(1, new JSONObject());
			case "getpeerbypeerid":
				return peer == null ? rc(1, new JSONObject()) : rc(0, Http.copy(peer));
			case "checkpeeruploadblock": {
				// a peer may upload while it is in a conference
				boolean in = false;
				for (JSONObject p : peers.values()) {
					in |= p.optString("PeerName").equals(f.get("peername")) && !p.optString("ConfID").isEmpty();
				}
				return rc(0, Http.obj("peeruploadblock", in ? 0 : 1));
			}
			default:
				return rc(1, Http.obj("error", "unknown operation " + op));
		}
	}

	/** The peers in the named conference (what the conference engine's media channel learns from the MCU), or null without it. */
	synchronized JSONArray peersOf(String confName) throws Exception {
		JSONObject c = confs.get(confName);
		return c == null ? null : new JSONArray(c.getJSONArray("Peers").toString());
	}

	private JSONObject conf(String name, String attr, JSONObject host) throws Exception {
		JSONObject c = confs.get(name);
		if (c == null) {
			c = Http.obj("ConfID", Long.toHexString(++nextConf), "ConfName", name, "ConfDisplayName", name, "ConfAttr", attr == null ? "16384" : attr,
					"ConfStatus", "1", "Peers", new JSONArray());
			if (host != null) {
				c.put("ConfHost", host);
			}
			confs.put(name, c);
		}
		return c;
	}

	private JSONObject byId(String id) throws Exception {
		for (JSONObject c : confs.values()) {
			if (c.optString("ConfID").equalsIgnoreCase(String.valueOf(id))) {
				return c;
			}
		}
		return null;
	}

	private void leave(JSONObject peer) throws Exception {
		JSONObject c = byId(peer.optString("ConfID"));
		if (c != null) {
			JSONArray ps = c.getJSONArray("Peers");
			for (int i = ps.length() - 1; i >= 0; i--) {
				if (ps.getJSONObject(i).optString("PeerID").equals(peer.optString("PeerID"))) {
					ps.remove(i);
				}
			}
		}
		peer.put("ConfID", "");
	}

	private static Http.Resp rc(int rc, JSONObject o) throws Exception {
		return Http.ok(o.put("rc", rc));
	}
}
