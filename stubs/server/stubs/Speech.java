/*
 * Stand-in for the speech scoring service (`POST /speech/score`, multipart `file` = WAV audio and
 * `sentence`). The score is computed from what is uploaded: the voiced part of the 16-bit PCM
 * audio is split evenly over the sentence's words (and each word over its letters), and each
 * piece scores by its loudness; silence is measured from the quiet frames. A missing file or
 * sentence answers `{"results":"<reason>"}`.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

final class Speech {
	private static final int FRAME_MS = 20;
	private static final double SILENCE = 500; // RMS below this counts as silence

	Http.Resp handle(Http.Req req) throws Exception {
		java.util.Map<String, Http.Part> parts = req.multipart();
		Http.Part file = parts.get("file");
		Http.Part sentence = parts.get("sentence");
		if (file == null || file.data.length == 0) {
			return Http.ok(Http.obj("results", "no audio uploaded"));
		}
		if (sentence == null || sentence.text().trim().isEmpty()) {
			return Http.ok(Http.obj("results", "no sentence given"));
		}
		return Http.ok(Http.obj("results", score(file.data, sentence.text().trim())));
	}

	static JSONObject score(byte[] wav, String sentence) throws Exception {
		int rate = 16000;
		int offset = 0;
		if (wav.length > 44 && wav[0] == 'R' && wav[1] == 'I' && wav[2] == 'F' && wav[3] == 'F') {
			rate = ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			offset = 44;
		}
		int n = (wav.length - offset) / 2;
		short[] pcm = new short[n];
		ByteBuffer.wrap(wav, offset, n * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
		int frame = Math.max(1, rate * FRAME_MS / 1000);
		List<Double> frames = new ArrayList<Double>();
		for (int i = 0; i + frame <= n; i += frame) {
			frames.add(rms(pcm, i, i + frame));
		}
		int first = 0;
		int last = frames.size() - 1;
		while (first <= last && frames.get(first) < SILENCE) {
			first++;
		}
		while (last >= first && frames.get(last) < SILENCE) {
			last--;
		}
		int silFrames = 0;
		int silRuns = 0;
		for (int i = 0; i < frames.size(); i++) {
			if (frames.get(i) < SILENCE) {
				silFrames++;
				if (i == 0 || frames.get(i - 1) >= SILENCE) {
					silRuns++;
				}
			}
		}
		String[] words = sentence.contains(" ") ? sentence.split("\\s+") : sentence.split("(?!^)");
		int voiced = Math.max(0, last - first + 1);
		JSONArray ws = new JSONArray();
		double total = 0;
		for (int w = 0; w < words.length; w++) {
			int from = first + voiced * w / words.length;
			int to = first + voiced * (w + 1) / words.length;
			double wsc = pieceScore(frames, from, to);
			total += wsc;
			String letters = words[w].replaceAll("[^\\p{L}]", "");
			JSONArray ph = new JSONArray();
			for (int p = 0; p < letters.length(); p++) {
				int pf = from + (to - from) * p / letters.length();
				int pt = from + (to - from) * (p + 1) / letters.length();
				ph.put(Http.obj("phoneme", letters.substring(p, p + 1), "phoneme_sc", round(pieceScore(frames, pf, pt)), "phoneme_dur", (pt - pf) * FRAME_MS / 1000.0));
			}
			ws.put(Http.obj("word", words[w], "word_sc", round(wsc), "word_dur", (to - from) * FRAME_MS / 1000.0, "total_phoneme_num", letters.length(), "phonemes", ph));
		}
		double sentenceScore = words.length == 0 ? 0 : total / words.length;
		double silDur = silFrames * FRAME_MS / 1000.0;
		double silScore = frames.isEmpty() ? 0 : 100.0 * (frames.size() - silFrames) / frames.size();
		return Http.obj("total_sentence_sc", round(sentenceScore), "total_sentence_ext_sc", round((sentenceScore + silScore) / 2),
				"total_sentence_ext_dur", voiced * FRAME_MS / 1000.0, "total_sil_sc", round(silScore), "total_sil_dur", silDur, "total_sil_num", silRuns,
				"total_word_num", words.length, "words", ws);
	}

	/** 0 for silence up to 100 for a piece at -6 dBFS or louder, on a log scale. */
	private static double pieceScore(List<Double> frames, int from, int to) {
		if (to <= from) {
			return 0;
		}
		double sum = 0;
		for (int i = from; i < to; i++) {
			sum += frames.get(i);
		}
		double level = sum / (to - from);
		if (level < SILENCE) {
			return 0;
		}
		double db = 20 * Math.log10(level / 32768.0); // about -36 at the silence level, 0 at full scale
		return Math.max(0, Math.min(100, (db + 36) / 30 * 100));
	}

	private static double rms(short[] pcm, int from, int to) {
		double s = 0;
		for (int i = from; i < to; i++) {
			s += (double) pcm[i] * pcm[i];
		}
		return Math.sqrt(s / Math.max(1, to - from));
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}
}
