/*
 * Stand-in for the ad decision and placement server (/aquapaas_adv/rest/ads): signed like
 * AquaPaaS; `GET decision?adposition_id=..` answers the seed's ad position with its placements
 * and remembers the decision, `POST placement` records what was shown against that decision.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Ads {
	static final String ROOT = "/aquapaas_adv/rest/ads";

	private final StubServer srv;
	private final Map<String, JSONObject> decisions = new LinkedHashMap<String, JSONObject>();
	private long seq = 0;

	Ads(StubServer srv) throws Exception {
		this.srv = srv;
	}

	synchronized Http.Resp handle(Http.Req req) throws Exception {
		if (Paas.checkSign(req, srv.seed.getJSONObject("apps")) == null) {
			return Http.error(403, "ads.sign_error", "missing or wrong x-aqua-sign");
		}
		String what = req.path.substring(ROOT.length()).replaceAll("^/+|/+$", "");
		JSONObject ads = srv.seed.optJSONObject("ads") == null ? new JSONObject() : srv.seed.getJSONObject("ads");
		if (what.equals("decision")) {
			JSONObject pos = ads.optJSONObject("positions") == null ? null : ads.getJSONObject("positions").optJSONObject(String.valueOf(req.q("adposition_id")));
			if (pos == null) {
				return Http.error(404, "ads.no_position", String.valueOf(req.q("adposition_id")));
			}
			String id = "D" + (++seq);
			JSONObject d = Http.obj("id", id, "adpostion", pos.get("adpostion"), "listOfPlacement", pos.optJSONArray("listOfPlacement") == null ? new JSONArray() : pos.get("listOfPlacement"));
			decisions.put(id, Http.obj("request", new JSONObject(req.q), "placements", new JSONArray()));
			return Http.ok(d);
		}
		if (what.equals("placement") && req.method.equals("POST")) {
			JSONObject b = req.json();
			JSONObject d = decisions.get(b.optString("decision_id"));
			if (d == null) {
				return Http.error(404, "ads.no_decision", b.optString("decision_id"));
			}
			d.getJSONArray("placements").put(b);
			return Http.ok(Http.obj("decision_id", b.optString("decision_id"), "placement_count", d.getJSONArray("placements").length()));
		}
		return Http.error(404, "ads.unknown_path", req.path);
	}
}
