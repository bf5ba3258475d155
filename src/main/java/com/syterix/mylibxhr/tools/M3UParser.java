package com.syterix.mylibxhr.tools;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * M3U播放列表解析：下载列表，按#EXTINF时长把各条目排成一条时间线
 */
public class M3UParser {
	private static Logger Log = Logger.getLogger(M3UParser.class);

	private static final ExecutorService singleThread = Executors.newSingleThreadExecutor();

	/** True once the list was fetched and holds at least one entry. */
	public boolean successParser = false;
	public ArrayList<asset> assets = new ArrayList<asset>();
	/** The asset that the last transformNPT landed in. */
	public int currentAssetIndex = 0;
	/** Length of the whole list in seconds. */
	public int countDuration = 0;

	public static class asset {
		public String url = null;
		/** Start of this asset on the list's time line, in seconds. */
		public int beforeDuration = 0;
	}

	/**
	 * Fetches and parses the list at m3uUri; blocks, so call it off the main thread. Relative
	 * entries resolve against videoServer (a base URL) when it is given, else against m3uUri.
	 */
	public M3UParser(URI m3uUri, String videoServer) {
		parse(m3uUri, videoServer);
	}

	/**
	 * Same as M3UParser(URI, String), on a worker thread. The handler then gets what 0 with this
	 * parser as obj, or what 1 when the list could not be fetched or held no entry.
	 */
	public M3UParser(final URI m3uUri, final String videoServer, final Handler handler) {
		singleThread.execute(new Runnable() {
			@Override
			public void run() {
				parse(m3uUri, videoServer);
				Message msg = new Message();
				msg.what = successParser ? 0 : 1;
				if (successParser) {
					msg.obj = M3UParser.this;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Makes the asset holding second sec of the list current and returns the offset into that
	 * asset in seconds. With durations 60 and 30, sec 75 selects asset 1 and returns 15.
	 */
	public int transformNPT(int sec) {
		int index = 0;
		for (int i = 0; i < assets.size(); i++) {
			if (assets.get(i).beforeDuration <= sec) {
				index = i;
			} else {
				break;
			}
		}
		currentAssetIndex = index;
		return sec - assets.get(index).beforeDuration;
	}

	private void parse(URI m3uUri, String videoServer) {
		xhr.xhrParameter param = new xhr.xhrParameter();
		param.url = m3uUri.toString();
		param.method = "GET";
		xhr.xhrResponse response = xhr.requestToServer(param);
		if (response.code < 200 || response.code >= 300 || TextUtils.isEmpty(response.result)) {
			Log.error("M3UParser: cannot get " + param.url + " code=" + response.code);
			return;
		}
		URI base = m3uUri;
		if (!TextUtils.isEmpty(videoServer)) {
			base = URI.create(videoServer.endsWith("/") ? videoServer : videoServer + "/");
		}
		double total = 0;
		double duration = 0;
		for (String line : response.result.split("\r?\n")) {
			line = line.replace("\uFEFF", "").trim();
			if (line.startsWith("#EXTINF:")) {
				// "#EXTINF:<seconds>[ attributes],<title>"; -1 (unknown) counts as 0.
				String value = line.substring("#EXTINF:".length()).split("[ ,]")[0];
				try {
					duration = Math.max(0, Double.parseDouble(value));
				} catch (NumberFormatException e) {
					ConfigureLog4J.printStackTrace(e, Log);
					duration = 0;
				}
			} else if (line.length() > 0 && !line.startsWith("#")) {
				asset item = new asset();
				try {
					item.url = base.resolve(line).toString();
				} catch (IllegalArgumentException e) {
					ConfigureLog4J.printStackTrace(e, Log);
					duration = 0;
					continue;
				}
				item.beforeDuration = (int) Math.round(total);
				assets.add(item);
				total += duration;
				duration = 0;
			}
		}
		countDuration = (int) Math.round(total);
		currentAssetIndex = 0;
		successParser = assets.size() > 0;
	}
}
