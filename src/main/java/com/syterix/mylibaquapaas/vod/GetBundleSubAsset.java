/*
 * Lists the sub-assets of one bundle, first by a content search filtered on bundle_id and, when
 * that fails or finds nothing, by downloading a per-bundle JSON array from a fixed configuration
 * URL. Both paths rebuild the movies list under its monitor. getList(Handler) runs the lookup on
 * the shared thread pool and posts the XHResult, and getAssetList copies the current snapshot out
 * for callers such as Bundle.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBundleSubAsset extends SearchContent {
	private static final Logger Log = Logger.getLogger(GetBundleSubAsset.class);

	/**
	 * Kept alongside the search condition because the fallback URL is built from it.
	 */
	private String bundleId = null;

	private final ArrayList<Asset> movies = new ArrayList<Asset>();

	public GetBundleSubAsset(User u, String bundleId) {
		super(u);
		docType = "asset";
		this.bundleId = bundleId;
		setAdvancedSearchCondition("bundle_id",
				AdvancedSearchCondition.Option.equal, bundleId);
	}

	/**
	 * Updates both the stored id and the search condition, so both lookup paths use the same
	 * bundle.
	 */
	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
		setAdvancedSearchCondition("bundle_id",
				AdvancedSearchCondition.Option.equal, bundleId);
	}

	public void getList(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(GetBundleSubAsset.this.getList(true).toMessage());
			}
		});
	}

	public XHResult getList(boolean noCache) {
		XHResult result = super.getList(0, noCache);
		// Falls back when the search failed, returned no array, or returned an empty one.
		if(!result.isSuccess() || _list == null || _list.length() == 0){
			//分局推荐配置文件获取
			result = new XHResult(false);
			if (!TextUtils.isEmpty(bundleId)) {
				xhr.xhrParameter reqParam = new xhr.xhrParameter();
				reqParam.url = "http://203.0.113.10:8080/aqua/rest/cdmi/default/netdisk/upgradeuser/recommendation_config/bundle/"
								+ bundleId + ".json";
				xhr.xhrResponse response = xhr.requestToServer(reqParam);
				result.setResponse(response);
				if (result.isResponseSuccess()
						&& !TextUtils.isEmpty(response.result)) {
					synchronized (movies) {
						movies.clear();
						// Success is set before parsing, so a malformed body still reports success
						// with an empty or partial list.
						result.setIsSuccess(true);
						try {
							_list = new JSONArray(response.result);
							if (_list.length() > 0){
								// Each fallback asset is pointed at a local file, e.g. a doc_id of
								// "X1" gives the recommend directory path followed by "X1.mp4"; if
								// the path is empty, movieUrl keeps its parsed value.
								String downloadPath = StoragePathHelper.getFullPath("recommend" + File.separator);
								for (int i = 0; i < _list.length(); i++) {
									JSONObject jobj = JSONUtils
											.getJSONObject(_list, i);
									if (jobj != null) {
										Asset asset = new Asset(mUser, jobj);
										if(!TextUtils.isEmpty(downloadPath))
											asset.movieUrl = downloadPath + asset.doc_id + ".mp4";
										movies.add(asset);
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		} else {
			synchronized (movies) {
				movies.clear();
				if (result.isSuccess() && _list != null && _list.length() > 0) {
					for (int i = 0; i < _list.length(); i++) {
						JSONObject jobj = _list.optJSONObject(i);
						// Entries are added only while the search type is still "asset".
						if (jobj != null && docType.equals("asset")) {
							movies.add(new Asset(mUser, jobj));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Unlike Bundle.getAssets, the caller's list is cleared inside the lock, so the swap is atomic
	 * against a concurrent rebuild.
	 */
	public ArrayList<Asset> getAssetList(ArrayList<Asset> dallList) {
		if (dallList == null) {
			dallList = new ArrayList<Asset>();
		}
		synchronized (movies) {
			dallList.clear();
			dallList.addAll(movies);
		}
		return dallList;
	}
	
	@Override
	protected void finalize() throws Throwable {
		movies.clear();
		super.finalize();
	}
}
