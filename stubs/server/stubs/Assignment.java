/*
 * Stand-in for the homework ("assignment") part of AquaPaaS (/aquapaas/rest/assignment/...): the
 * student's homeworks from the seed (for his class), each going through the phases new → diagnose
 * (every exercise answered once) → correct (the wrong ones answered again) → repair (for each, a
 * session of similar exercises, passed or not) → finish; then consolidation exercises (a number a
 * day from the homework's test libraries) and advanced exercises drawn into a related homework.
 * Answers are checked against the right answers the seed keeps (never sent to the client).
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Assignment {
	private final StubServer srv;
	private final JSONObject conf;
	/** my_homework_id → {my_homework_id, homework (seed), user_id, phases, status_ids, [parent, related], fix_answers} */
	private final Map<String, JSONObject> homeworks = new LinkedHashMap<String, JSONObject>();
	/** my_exercise_status_id → {my_exercise_status_id, my_homework_id, exercise_id, phases, answers, repairs} */
	private final Map<String, JSONObject> statuses = new LinkedHashMap<String, JSONObject>();
	private long seq = 0;

	Assignment(StubServer srv) {
		this.srv = srv;
		conf = srv.seed.optJSONObject("assignment") == null ? new JSONObject() : srv.seed.optJSONObject("assignment");
	}

	/** s = assignment, myhomework|myexercisestatus, [id, action...] */
	Http.Resp handle(Http.Req req, String[] s, JSONObject user) throws Exception {
		String uid = user.getString("user_id");
		ensure(user);
		String what = s.length > 1 ? s[1] : "";
		String action = s.length > 3 ? s[3] : "";
		if (what.equals("myhomework") && s.length == 2) {
			return list(req, uid);
		}
		if (what.equals("myhomework")) {
			JSONObject mh = homeworks.get(s[2]);
			if (mh == null || !mh.getString("user_id").equals(uid)) {
				return Http.error(404, "assignment.no_homework", s[2]);
			}
			return homework(req, mh, action);
		}
		if (what.equals("myexercisestatus") && s.length > 2) {
			JSONObject st = statuses.get(s[2]);
			if (st == null || !homeworks.get(st.getString("my_homework_id")).getString("user_id").equals(uid)) {
				return Http.error(404, "assignment.no_exercise_status", s[2]);
			}
			return status(req, st, action + (s.length > 4 ? "/" + s[4] : ""));
		}
		return Http.error(404, "aquapaas.unknown_path", req.path);
	}

	/** The seed's homeworks of the user's class become his own homeworks once. */
	private void ensure(JSONObject user) throws Exception {
		JSONArray all = conf.optJSONArray("homeworks");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject hw = all.getJSONObject(i);
			String key = hw.getString("homework_id") + "-" + user.getString("user_id");
			if (!hw.optString("organization_code").equals(user.optString("organization_code")) || homeworks.containsKey(key)) {
				continue;
			}
			JSONObject mh = Http.obj("my_homework_id", key, "homework", hw, "user_id", user.getString("user_id"), "phases", new JSONArray(),
					"status_ids", new JSONArray(), "fix_answers", new JSONArray());
			JSONArray ids = hw.getJSONArray("exercise_ids");
			enter(mh, "new", ids.length(), ids.length());
			for (int j = 0; j < ids.length(); j++) {
				newStatus(mh, ids.getString(j), "new");
			}
			homeworks.put(key, mh);
		}
	}

	private JSONObject newStatus(JSONObject mh, String exerciseId, String phase) throws Exception {
		JSONObject st = Http.obj("my_exercise_status_id", "ES" + (++seq), "my_homework_id", mh.getString("my_homework_id"), "exercise_id", exerciseId,
				"phases", new JSONArray(), "answers", new JSONArray(), "repairs", new JSONArray());
		enter(st, phase, 1, 1);
		statuses.put(st.getString("my_exercise_status_id"), st);
		mh.getJSONArray("status_ids").put(st.getString("my_exercise_status_id"));
		return st;
	}

	// ------------------------------------------------------------------------------ homeworks

	private Http.Resp list(Http.Req req, String uid) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject mh : homeworks.values()) {
			if (mh.getString("user_id").equals(uid) && !mh.has("parent")
					&& (req.q("homework_type") == null || req.q("homework_type").equals(mh.getJSONObject("homework").optString("homework_type")))) {
				hits.add(view(mh));
			}
		}
		String sortBy = req.q("sort_by");
		if (sortBy != null) {
			boolean desc = "desc".equalsIgnoreCase(req.q("order"));
			Collections.sort(hits, (a, b) -> (desc ? -1 : 1) * Cdmi.compare(a.optString(sortBy), b.optString(sortBy)));
		}
		int start = req.q("start") == null ? 0 : Integer.parseInt(req.q("start"));
		int end = req.q("end") == null ? hits.size() - 1 : Math.min(hits.size() - 1, Integer.parseInt(req.q("end")));
		JSONArray out = new JSONArray();
		for (int i = start; i <= end; i++) {
			out.put(hits.get(i));
		}
		return Http.ok(out).header("x-aqua-total-count", String.valueOf(hits.size()));
	}

	private Http.Resp homework(Http.Req req, JSONObject mh, String action) throws Exception {
		JSONObject hw = mh.getJSONObject("homework");
		switch (action) {
			case "":
				return Http.ok(view(mh));
			case "exercise_status":
				return Http.ok(view(mh).getJSONArray("exercise_status_list"));
			case "test_library": {
				JSONArray out = new JSONArray();
				for (JSONObject lib : items("test_libraries", "test_library_id", hw.optJSONArray("test_library_ids"))) {
					out.put(lib);
				}
				return Http.ok(out);
			}
			case "advanced": {
				if (!hasAdvanced(hw)) {
					return Http.error(404, "assignment.no_advanced_exercise", "the homework has no advanced exercises");
				}
				JSONObject rel = related(mh);
				if (req.method.equals("POST")) {
					List<String> left = undrawn(mh);
					if (left.isEmpty()) {
						return Http.error(404, "assignment.no_advanced_exercise", "every advanced exercise is drawn");
					}
					if (!canDraw(mh)) {
						return Http.error(409, "assignment.cannot_draw", "finish the homework and the exercises drawn first");
					}
					for (int i = 0; i < Math.min(hw.optInt("advanced_draw_number", 1), left.size()); i++) {
						newStatus(rel, left.get(i), "advanced");
					}
				}
				return Http.ok(view(rel));
			}
			case "fix_exercise": {
				// today's consolidation exercises: from the listed libraries (or the homework's), not yet answered today
				JSONArray libs = req.q("test_library_ids") == null ? hw.optJSONArray("test_library_ids") : new JSONArray(req.q("test_library_ids").split(","));
				int left = fixLeftToday(mh);
				JSONArray out = new JSONArray();
				JSONArray all = conf.optJSONArray("exercises");
				for (int i = 0; all != null && i < all.length() && out.length() < left; i++) {
					JSONObject e = all.getJSONObject(i);
					if (libs != null && indexOf(libs, e.optString("test_library_id")) >= 0 && !answeredToday(mh, e.getString("exercise_id"))) {
						out.put(exerciseView(e, null));
					}
				}
				return Http.ok(out);
			}
			case "fix_answer": {
				JSONObject b = req.json();
				JSONObject e = item("exercises", "exercise_id", b.optString("exercise_id"));
				if (e == null) {
					return Http.error(404, "assignment.no_exercise", b.optString("exercise_id"));
				}
				if (fixLeftToday(mh) <= 0) {
					return Http.error(403, "assignment.fix_done_today", "no consolidation exercise left today");
				}
				JSONObject answer = check(e, b);
				mh.getJSONArray("fix_answers").put(answer);
				return Http.ok(answer);
			}
			case "fix_statistics": {
				JSONArray fix = mh.getJSONArray("fix_answers");
				int right = 0;
				for (int i = 0; i < fix.length(); i++) {
					right += fix.getJSONObject(i).getBoolean("whether_right") ? 1 : 0;
				}
				return Http.ok(Http.obj("count", fix.length(), "correctCount", right));
			}
			default:
				return Http.error(404, "aquapaas.unknown_path", req.path);
		}
	}

	/** The homework holding the advanced exercises drawn from this one (made when first asked for). */
	private JSONObject related(JSONObject mh) throws Exception {
		String id = mh.getString("my_homework_id") + "-advanced";
		if (!homeworks.containsKey(id)) {
			JSONObject hw = mh.getJSONObject("homework");
			JSONObject rel = Http.obj("my_homework_id", id, "parent", mh.getString("my_homework_id"), "user_id", mh.getString("user_id"),
					"homework", Http.obj("homework_id", hw.getString("homework_id"), "homework_name", hw.optString("homework_name"), "homework_type", "advanced",
							"publish_time", hw.optString("publish_time"), "publish_teacher_nickName", hw.optString("publish_teacher_nickName")),
					"phases", new JSONArray(), "status_ids", new JSONArray(), "fix_answers", new JSONArray());
			enter(rel, "advanced", 0, 0);
			homeworks.put(id, rel);
		}
		return homeworks.get(id);
	}

	private List<String> undrawn(JSONObject mh) throws Exception {
		List<String> left = new ArrayList<String>();
		JSONArray ids = mh.getJSONObject("homework").optJSONArray("advanced_exercise_ids");
		JSONObject rel = homeworks.get(mh.getString("my_homework_id") + "-advanced");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			boolean drawn = false;
			for (int j = 0; rel != null && j < rel.getJSONArray("status_ids").length(); j++) {
				drawn |= statuses.get(rel.getJSONArray("status_ids").getString(j)).getString("exercise_id").equals(ids.getString(i));
			}
			if (!drawn) {
				left.add(ids.getString(i));
			}
		}
		return left;
	}

	/**
	 * More advanced exercises may be drawn: the homework is finished and so is every one drawn. Whether any are
	 * left only the draw tells (404), as the page shows "draw more" while this holds.
	 */
	private boolean canDraw(JSONObject mh) throws Exception {
		if (!current(mh).getString("name").equals("finish")) {
			return false;
		}
		JSONObject rel = homeworks.get(mh.getString("my_homework_id") + "-advanced");
		for (int j = 0; rel != null && j < rel.getJSONArray("status_ids").length(); j++) {
			if (!finished(statuses.get(rel.getJSONArray("status_ids").getString(j)))) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasAdvanced(JSONObject hw) {
		return hw.optJSONArray("advanced_exercise_ids") != null && hw.optJSONArray("advanced_exercise_ids").length() > 0;
	}

	private JSONObject view(JSONObject mh) throws Exception {
		JSONObject hw = mh.getJSONObject("homework");
		JSONObject out = Http.copy(hw);
		for (String k : new String[] {"exercise_ids", "advanced_exercise_ids", "organization_code"}) {
			out.remove(k);
		}
		JSONObject parent = mh.has("parent") ? homeworks.get(mh.getString("parent")) : mh;
		JSONArray phases = new JSONArray(mh.getJSONArray("phases").toString());
		JSONObject last = phases.getJSONObject(phases.length() - 1);
		if (last.getString("name").equals("finish")) {
			last.put("total_number", hw.optInt("fix_day_number")).put("need_todo_number", fixLeftToday(mh));
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < mh.getJSONArray("status_ids").length(); i++) {
			list.put(statusView(statuses.get(mh.getJSONArray("status_ids").getString(i))));
		}
		return Http.put(out, "my_homework_id", mh.getString("my_homework_id"), "phases", phases, "exercise_status_list", list,
				"has_fix_exercise", hw.optJSONArray("test_library_ids") != null && hw.getJSONArray("test_library_ids").length() > 0,
				"has_advanced_exercise", hasAdvanced(parent.getJSONObject("homework")),
				"can_draw_advanced_exercise", canDraw(parent));
	}

	private int fixLeftToday(JSONObject mh) throws Exception {
		if (!current(mh).getString("name").equals("finish")) {
			return 0;
		}
		int today = 0;
		JSONArray fix = mh.getJSONArray("fix_answers");
		for (int i = 0; i < fix.length(); i++) {
			today += isToday(fix.getJSONObject(i).getString("create_time")) ? 1 : 0;
		}
		return Math.max(0, mh.getJSONObject("homework").optInt("fix_day_number") - today);
	}

	private boolean answeredToday(JSONObject mh, String exerciseId) throws Exception {
		JSONArray fix = mh.getJSONArray("fix_answers");
		for (int i = 0; i < fix.length(); i++) {
			if (fix.getJSONObject(i).getString("exercise_id").equals(exerciseId) && isToday(fix.getJSONObject(i).getString("create_time"))) {
				return true;
			}
		}
		return false;
	}

	/** Moves the homework on while the exercises of its phase are done: (new →) diagnose → correct → repair → finish. */
	private void advance(JSONObject mh) throws Exception {
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < mh.getJSONArray("status_ids").length(); i++) {
			String p = current(statuses.get(mh.getJSONArray("status_ids").getString(i))).getString("name");
			n.put(p, count(n, p) + 1);
		}
		String name = current(mh).getString("name");
		if (name.equals("new")) {
			enter(mh, "diagnose", mh.getJSONArray("status_ids").length(), count(n, "new"));
			name = "diagnose";
		}
		while (name.equals("diagnose") || name.equals("correct") || name.equals("repair")) {
			int todo = count(n, name.equals("diagnose") ? "new" : name);
			current(mh).put("need_todo_number", todo);
			if (todo > 0) {
				return;
			}
			name = name.equals("diagnose") && count(n, "correct") > 0 ? "correct" : !name.equals("repair") && count(n, "repair") > 0 ? "repair" : "finish";
			enter(mh, name, count(n, name), count(n, name));
		}
	}

	// ------------------------------------------------------------------------ exercise statuses

	private Http.Resp status(Http.Req req, JSONObject st, String action) throws Exception {
		JSONObject mh = homeworks.get(st.getString("my_homework_id"));
		JSONObject hw = (mh.has("parent") ? homeworks.get(mh.getString("parent")) : mh).getJSONObject("homework");
		JSONObject p = current(st);
		String phase = p.getString("name");
		JSONObject b = req.json();
		switch (action) {
			case "phase":
				// the student opens the exercise: a drawn advanced one becomes new; the homework leaves "new"
				if (phase.equals("advanced")) {
					enter(st, "new", 1, 1);
				}
				if (!mh.has("parent") && current(mh).getString("name").equals("new")) {
					advance(mh);
				}
				return Http.ok(statusView(st));
			case "answer": {
				JSONObject e = item("exercises", "exercise_id", b.optString("exercise_id"));
				if (e == null) {
					return Http.error(404, "assignment.no_exercise", b.optString("exercise_id"));
				}
				if (!mh.has("parent") && current(mh).getString("name").equals("new")) {
					advance(mh); // answered without being opened first
				}
				JSONObject answer = check(e, b);
				int used = b.optInt("answer_use_time");
				for (JSONObject ph : new JSONObject[] {p, current(mh)}) {
					ph.put("answer_times", ph.optInt("answer_times") + 1).put("answer_use_time", ph.optLong("answer_use_time") + used);
				}
				if (!e.getString("exercise_id").equals(st.getString("exercise_id"))) {
					return Http.ok(answer); // an exercise of a repair session: only its verdict counts (on the client)
				}
				st.getJSONArray("answers").put(answer);
				boolean right = answer.getBoolean("whether_right");
				if (mh.has("parent") && (phase.equals("new") || phase.equals("advanced"))) {
					enter(st, right ? "once_finish" : "finish", 1, 0);
				} else if (phase.equals("new")) {
					enter(st, right ? "once_finish" : "correct", 1, right ? 0 : 1);
				} else if (phase.equals("correct") && right) {
					enter(st, hw.optInt("repair_exercise_number") > 0 ? "repair" : "finish", 1, 1);
				}
				if (!mh.has("parent")) {
					advance(mh);
				}
				return Http.ok(answer);
			}
			case "answer/last": {
				JSONArray a = st.getJSONArray("answers");
				return a.length() == 0 ? Http.error(404, "assignment.no_answer", "not answered yet") : Http.ok(a.getJSONObject(a.length() - 1));
			}
			case "repair_exercise": {
				// exercises of the same knowledge point, outside the homework
				JSONObject own = item("exercises", "exercise_id", st.getString("exercise_id"));
				List<JSONObject> like = new ArrayList<JSONObject>();
				JSONArray all = conf.optJSONArray("exercises");
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject e = all.getJSONObject(i);
					if (own != null && e.optString("knowledge_point").equals(own.optString("knowledge_point"))
							&& indexOf(hw.getJSONArray("exercise_ids"), e.getString("exercise_id")) < 0) {
						like.add(e);
					}
				}
				int start = req.q("start") == null ? 0 : Integer.parseInt(req.q("start"));
				int end = req.q("end") == null ? like.size() - 1 : Math.min(like.size() - 1, Integer.parseInt(req.q("end")));
				JSONArray out = new JSONArray();
				for (int i = start; i <= end; i++) {
					out.put(exerciseView(like.get(i), null));
				}
				return Http.ok(out).header("x-aqua-total-count", String.valueOf(like.size()));
			}
			case "repair": {
				if (!phase.equals("repair")) {
					return Http.error(409, "assignment.not_in_repair", "the exercise is " + phase);
				}
				if (hw.optInt("repair_day_times") > 0 && repairsToday(st) >= hw.getInt("repair_day_times")) {
					return Http.error(403, "assignment.repair_day_times", "no repair session left today");
				}
				p.put("answer_use_time", p.optLong("answer_use_time") + b.optInt("answer_use_time")).put("answer_times", p.optInt("answer_times") + 1);
				if (b.optBoolean("result")) {
					enter(st, "finish", 1, 0);
					advance(mh);
				} else {
					st.getJSONArray("repairs").put(Http.utc(System.currentTimeMillis()));
				}
				return Http.ok(statusView(st));
			}
			default:
				return Http.error(404, "aquapaas.unknown_path", req.path);
		}
	}

	private JSONObject statusView(JSONObject st) throws Exception {
		JSONArray a = st.getJSONArray("answers");
		return Http.obj("my_exercise_status_id", st.getString("my_exercise_status_id"), "phases", st.getJSONArray("phases"),
				"repair_today_times", repairsToday(st),
				"exercise", exerciseView(item("exercises", "exercise_id", st.getString("exercise_id")), a.length() == 0 ? null : a.getJSONObject(a.length() - 1)));
	}

	private int repairsToday(JSONObject st) throws Exception {
		int n = 0;
		for (int i = 0; i < st.getJSONArray("repairs").length(); i++) {
			n += isToday(st.getJSONArray("repairs").getString(i)) ? 1 : 0;
		}
		return n;
	}

	private static boolean finished(JSONObject st) throws Exception {
		String p = current(st).getString("name");
		return p.equals("finish") || p.equals("once_finish");
	}

	// -------------------------------------------------------------------------------- answers

	/** The exercise without its right answers; with the student's last answer in each blank's `answers`. */
	private static JSONObject exerciseView(JSONObject e, JSONObject last) throws Exception {
		JSONObject out = Http.copy(e);
		out.remove("knowledge_point");
		JSONArray groups = out.optJSONArray("answer_groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			g.remove("right");
			g.remove("right_matrix");
			JSONObject a = last == null ? null : last.getJSONArray("answer_group_list").optJSONObject(i);
			if (a != null && a.has("value")) {
				g.put("answers", new JSONArray().put(Http.obj("value", a.getString("value"))));
			}
		}
		return out;
	}

	/**
	 * Checks an answer blank by blank: a line against `right` (spaces and case ignored), a grid's boxes ("□" in the
	 * template) against the same cells of `right_matrix`. A wrong answer points to the exercise's knowledge point.
	 */
	private static JSONObject check(JSONObject e, JSONObject body) throws Exception {
		JSONArray groups = e.optJSONArray("answer_groups");
		JSONArray given = body.optJSONArray("answer_group_list");
		JSONArray out = new JSONArray();
		boolean all = groups != null && groups.length() > 0;
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONObject a = given == null || given.optJSONObject(i) == null ? new JSONObject() : given.getJSONObject(i);
			JSONObject r = Http.obj("answer_type", g.optString("answer_type"));
			boolean ok;
			if (g.has("right_matrix")) {
				JSONArray want = g.getJSONArray("right_matrix");
				JSONArray tpl = g.optJSONArray("matrix_template");
				JSONArray have = a.optJSONArray("matrix_answer") == null ? new JSONArray() : a.getJSONArray("matrix_answer");
				ok = true;
				for (int y = 0; y < want.length(); y++) {
					for (int x = 0; x < want.getJSONArray(y).length(); x++) {
						boolean box = tpl == null || "□".equals(tpl.optJSONArray(y) == null ? null : tpl.getJSONArray(y).optString(x));
						String cell = have.optJSONArray(y) == null ? "" : have.getJSONArray(y).optString(x);
						ok &= !box || norm(cell).equals(norm(want.getJSONArray(y).getString(x)));
					}
				}
				r.put("matrix_answer", have);
			} else {
				ok = norm(a.optString("value")).equals(norm(g.optString("right")));
				r.put("value", a.optString("value"));
			}
			all &= ok;
			out.put(r.put("whether_right", ok));
		}
		JSONObject answer = Http.obj("exercise_id", e.getString("exercise_id"), "whether_right", all, "answer_group_list", out,
				"answer_use_time", body.optInt("answer_use_time"), "create_time", Http.utc(System.currentTimeMillis()));
		if (!all) {
			answer.put("match_wrong_point", e.optString("knowledge_point"));
		}
		return answer;
	}

	private static String norm(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
	}

	// -------------------------------------------------------------------------------- helpers

	private static void enter(JSONObject owner, String name, int total, int todo) throws Exception {
		JSONArray phases = owner.getJSONArray("phases");
		String now = Http.utc(System.currentTimeMillis());
		if (phases.length() > 0 && phases.getJSONObject(phases.length() - 1).optString("finish_time").isEmpty()) {
			phases.getJSONObject(phases.length() - 1).put("finish_time", now).put("need_todo_number", 0);
		}
		phases.put(Http.obj("name", name, "total_number", total, "need_todo_number", todo, "start_time", now,
				"finish_time", name.endsWith("finish") ? now : "", "answer_use_time", 0, "answer_times", 0));
	}

	private static JSONObject current(JSONObject owner) throws Exception {
		JSONArray phases = owner.getJSONArray("phases");
		return phases.getJSONObject(phases.length() - 1);
	}

	private static int count(Map<String, Integer> n, String phase) {
		return n.containsKey(phase) ? n.get(phase) : 0;
	}

	private static boolean isToday(String utc) {
		return Http.local(Http.parseTime(utc)).startsWith(Http.local(System.currentTimeMillis()).substring(0, 10));
	}

	private JSONObject item(String list, String key, String id) throws Exception {
		JSONArray all = conf.optJSONArray(list);
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).optString(key).equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private List<JSONObject> items(String list, String key, JSONArray ids) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject o = item(list, key, ids.getString(i));
			if (o != null) {
				out.add(o);
			}
		}
		return out;
	}

	private static int indexOf(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.optString(i))) {
				return i;
			}
		}
		return -1;
	}
}
