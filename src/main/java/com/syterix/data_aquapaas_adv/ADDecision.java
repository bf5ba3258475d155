/*
 * Fetches one ad decision for an ad position and turns the response into display settings, ADPatch
 * groups and ADPlacement items. The constructor builds the request parameters. start() then
 * answers either from JSON files in a local directory, when the ADRequest reports a cable
 * connection, or from an XHRequest GET. Both paths call setByJSONObject on success, set
 * responseCode and requestEnd, and post a Message whose obj is this decision and whose what is 200
 * on success, otherwise 0 or the error code. stop() cancels a pending network request.
 */
package com.syterix.data_aquapaas_adv;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.xhr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ADDecision {
	private static Logger Log = Logger.getLogger(ADDecision.class);

	private final static String ATTR_ID = "id";
	private final static String ATTR_ADPOSTION = "adpostion";
	private final static String ATTR_AD_ID = "ext_id";
	private final static String ATTR_AD_WIDTH = "width";
	private final static String ATTR_AD_HEIGHT = "height";
	private final static String ATTR_AD_FONT_SIZE = "font_size";
	private final static String ATTR_AD_FONT = "font";
	private final static String ATTR_AD_COLOUR = "colour";
	private final static String ATTR_AD_ROLL_SPEED = "roll_speed";
	private final static String ATTR_AD_ROLL_DISTANCE = "roll_distance";
	private final static String ATTR_AD_BACKGROUND_IMAGE_URL = "background_image_url";
	private final static String ATTR_AD_DIAPHANEITY = "diaphaneity";
	private final static String ATTR_AD_MAX_PLACEMENT_COUNT = "max_placement_count";
	private final static String ATTR_METADATA = "metadata";
	private final static String ATTR_META_TYPE = "type";
	private final static String ATTR_META_ISSTARTINGUP = "isstartingup";
	public final static String ATTR_PLAY_CONTROL_PARAM = "playcontrolparam";
	public final static String ATTR_PLAY_CONTROL_PARAM_MODE = "mode";
	public final static String ATTR_PLAY_CONTROL_PARAM_DELAY = "delay";
	private final static String ATTR_FLOATING_SETTINGS = "floatingsettings";
	private final static String ATTR_FLOATING_SETTINGS_TIMING = "timing";
	private final static String ATTR_FLOATING_SETTINGS_TOTAL_DURATION = "totalduration";

	public final static String ATTR_PLAY_CONTROL_PARAM_MODE_MULTIPLE = "multiple";
	public final static String ATTR_PLAY_CONTROL_PARAM_MODE_SLIDE = "slide";
	public final static String ATTR_PLAY_CONTROL_PARAM_MODE_TIMINGFLOATING = "timingfloating";

	public final static String META_TYPE_VIDEO = "video";
	public final static String META_TYPE_IMG = "img";
	public final static String META_TYPE_SUBTITLE = "subtitle";

	private final static String ATTR_AD_PATCHS = "patchs";

	private final static String ATTR_LISTOFPLACEMENT = "listOfPlacement";

	/**
	 * Shared request context: supplies the server address or local directory, the connection mode
	 * and the request builder, and is passed to every ADPatch and ADPlacement.
	 */
	protected ADRequest _adRequest = null;

	public String id = null;
	public String adId = null;
	public int adWidth = 0;
	public int adHeight = 0;
	public int fontSize = 0;
	public String font = null;
	public String colour = null;
	public int rollSpeed = 0;
	public int rollDistance = 0;
	public String backgroundImageUrl = null;
	public int diaphaneity = 0;
	public String timing = null;
	public int totalduration = 0;

	/**
	 * -1 stands for no max_placement_count in the response; the value is handed to each ADPatch
	 * and ADPlacement as it is built.
	 */
	public int maxPlacementTimes = -1;

	public String type = null;
	public int isstartingup = 0;
	public String playControlMode = null;
	public int playControlDelay = 0;

	private XHRequest req = null;
	/**
	 * Set true once a result message has been posted; stop() does nothing while it is true.
	 */
	public boolean requestEnd = false;
	/**
	 * Local mode sets 200 or 0; network mode sets the HTTP code on success or on an error that has
	 * a response, and otherwise leaves the earlier value.
	 */
	public int responseCode = 0;

	/**
	 * Both lists are only appended to by setByJSONObject, never cleared there, so repeated
	 * successful starts add to earlier results.
	 */
	public ArrayList<ADPatch> adPatchs = new ArrayList<ADPatch>();
	public ArrayList<ADPlacement> imagePlacements = new ArrayList<ADPlacement>();

	protected JSONObject reqParams = null;
	protected WeakHandler wHandler = null;

	/**
	 * The raw decision object last passed to setByJSONObject, kept even when parsing of its fields
	 * stops partway.
	 */
	public JSONObject jsonData = null;

	/**
	 * The caller's params are deep-copied by reparsing their string form, so later changes on
	 * either side do not reach the other; then adposition_id is added. With an empty adPositionId
	 * reqParams stays null and start() does nothing. Every result message is sent through the
	 * WeakHandler built from handler.
	 */
	public ADDecision(ADRequest adRequest, String adPositionId, JSONObject decisionReqParams, Handler handler) {
		_adRequest = adRequest;
		if (!TextUtils.isEmpty(adPositionId)) {
			if (decisionReqParams != null) {
				try {
					reqParams = new JSONObject(decisionReqParams.toString());
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if (reqParams == null) {
				reqParams = new JSONObject();
			}
			try {
				reqParams.put("adposition_id", adPositionId);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		wHandler = new WeakHandler(handler);
	}

	/**
	 * Returns a fresh copy, so callers cannot alter the parameters used by start().
	 */
	public JSONObject getReqParam() {
		JSONObject params = null;
		try {
			params = new JSONObject(reqParams.toString());
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return params;
	}

	/**
	 * Reads a file from the local ad server directory into a single string.
	 */
	private String getFileContent(String fileName) {
		// Stays null unless the name is non-empty and the file exists; after an IOException
		// mid-read the lines read so far are returned.
		String jsonStr = null;
		if (!TextUtils.isEmpty(fileName)) {
			Log.info("getFileContent()filename=" + fileName);
			File jsonFile = new File(_adRequest.adServerAddress, fileName);
			if (jsonFile.exists()) {
				try {
					InputStreamReader inputReader = new InputStreamReader(new FileInputStream(jsonFile.getAbsolutePath()), "UTF-8");
					BufferedReader bufReader = new BufferedReader(inputReader);
					String line = "";
					jsonStr = "";
					while ((line = bufReader.readLine()) != null) {
						// readLine strips line breaks, so lines are joined directly; JSON parsing
						// does not depend on them.
						jsonStr += line;
					}
					bufReader.close();
				} catch (IOException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			Log.info(jsonStr);
		}
		return jsonStr;
	}

	public synchronized void start() {
		if (_adRequest.adServerAddress != null && reqParams != null) {
			// Any request held from an earlier start is stopped first, locking on that request
			// object as stop() does and re-checking req inside the lock.
			XHRequest current = req;
			if (current != null) {
				synchronized (current) {
					if (req != null) {
						req.stop();
						requestEnd = false;
						req = null;
					}
				}
			}
			// Local mode: the whole lookup runs on the calling thread and the message is sent
			// before start() returns.
			if (_adRequest.isCableConnect) {
				Message message = new Message();
				message.what = 0;
				message.obj = this;
				Log.info("start()reqParams=" + reqParams.toString());
				// The index file lists entries holding a filename and params; the first entry
				// whose params all appear in reqParams with equal string values selects the file
				// that holds the decision.
				String fileContent = getFileContent("index");
				if (!TextUtils.isEmpty(fileContent)) {
					JSONObject indexJSONObject;
					try {
						indexJSONObject = new JSONObject(fileContent);
						if (indexJSONObject.has("decision") && !indexJSONObject.isNull("decision")) {
							JSONArray decisionJSONArray = indexJSONObject.getJSONArray("decision");
							findDecision: for (int i = 0; i < decisionJSONArray.length(); i++) {
								JSONObject decisionEntry = decisionJSONArray.getJSONObject(i);
								if (decisionEntry != null && decisionEntry.has("filename") && decisionEntry.has("params")) {
									JSONObject entryParams = decisionEntry.getJSONObject("params");
									if (entryParams != null) {
										boolean equal = true;
										JSONArray keys = entryParams.names();
										// Every key of the entry must match, while extra keys in
										// reqParams are ignored: entry params {adposition_id: p1}
										// match reqParams {adposition_id: p1, x: y}. An entry with
										// an empty params object has no names and matches any
										// request.
										for (int k = 0; keys != null && k < keys.length(); k++) {
											String key = keys.getString(k);
											if (!reqParams.has(key) || reqParams.isNull(key)
													|| !reqParams.getString(key).contentEquals(entryParams.getString(key))) {
												equal = false;
												break;
											}
										}
										if (equal) {
											String filename = decisionEntry.getString("filename");
											if (!TextUtils.isEmpty(filename)) {
												String responseStr = getFileContent(filename);
												if (!TextUtils.isEmpty(responseStr)) {
													JSONObject responseJsonObject = new JSONObject(responseStr);
													setByJSONObject(responseJsonObject);
													message.what = 200;
												}
											}
											// The search ends at the first matching entry even
											// when its file is missing or empty, which leaves what
											// at 0.
											break findDecision;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// what is 200 only when a matching file was found and its text parsed as a JSON
				// object; any other outcome reports 0.
				responseCode = message.what;
				requestEnd = true;
				wHandler.sendMessage(message);
			} else {
				// Network mode: a GET to the decision endpoint with reqParams; the callbacks below
				// run when the request completes and report the same way as local mode.
				xhr.xhrParameter param = _adRequest.getRequestParameter("GET", "decision", reqParams, null, null, true);
				req = new XHRequest(param, new XHRequest.CallBack() {
					@Override
					public void load(XHRequest request, xhr.xhrResponse resp) {
						Message message = new Message();
						message.what = 0;
						message.obj = ADDecision.this;
						// Success needs code 200 and a non-empty body; responseCode is set before
						// parsing, so a 200 with unparsable JSON leaves responseCode 200 but sends
						// what 0.
						if (resp != null && resp.code == 200 && resp.result != null && resp.result.length() > 0) {
							responseCode = resp.code;
							try {
								JSONObject responseJsonObject = new JSONObject(resp.result);
								setByJSONObject(responseJsonObject);
								message.what = resp.code;
								Log.info("ADDecision get success!");
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						requestEnd = true;
						wHandler.sendMessage(message);
					}

					@Override
					public void error(XHRequest request, xhr.xhrResponse resp) {
						Message message = new Message();
						message.what = 0;
						message.obj = ADDecision.this;
						// Without a response object the error is reported as 0.
						if (resp != null) {
							responseCode = resp.code;
							message.what = responseCode;
						}
						requestEnd = true;
						wHandler.sendMessage(message);
					}
				});
				req.start();
			}

		}
	}

	public void stop() {
		// Skipped once a result has been posted. Otherwise it locks on the current request and
		// re-checks req inside the lock, since another thread may have cleared it, then stops it
		// and drops the reference.
		if (!requestEnd) {
			XHRequest current = req;
			if (current != null) {
				synchronized (current) {
					if (req != null) {
						req.stop();
						requestEnd = false;
						req = null;
					}
				}
			}
		}
	}

	/**
	 * Only keys that are present and not JSON null overwrite fields; others keep their current
	 * values. A JSONException stops parsing at that point, with earlier fields already set.
	 */
	protected void setByJSONObject(JSONObject decision) {
		if (decision != null) {
			jsonData = decision;
			try {
				if (decision.has(ATTR_ID) && !decision.isNull(ATTR_ID)) {
					id = decision.getString(ATTR_ID);
				}
				if (decision.has(ATTR_ADPOSTION) && !decision.isNull(ATTR_ADPOSTION)) {
					JSONObject adPostionObject = decision.getJSONObject(ATTR_ADPOSTION);
					if (adPostionObject != null) {
						if (adPostionObject.has(ATTR_AD_ID) && !adPostionObject.isNull(ATTR_AD_ID)) {
							adId = adPostionObject.getString(ATTR_AD_ID);
						}
						if (adPostionObject.has(ATTR_AD_WIDTH) && !adPostionObject.isNull(ATTR_AD_WIDTH)) {
							adWidth = adPostionObject.getInt(ATTR_AD_WIDTH);
						}
						if (adPostionObject.has(ATTR_AD_HEIGHT) && !adPostionObject.isNull(ATTR_AD_HEIGHT)) {
							adHeight = adPostionObject.getInt(ATTR_AD_HEIGHT);
						}
						if (adPostionObject.has(ATTR_AD_FONT_SIZE) && !adPostionObject.isNull(ATTR_AD_FONT_SIZE)) {
							fontSize = adPostionObject.getInt(ATTR_AD_FONT_SIZE);
						}
						if (adPostionObject.has(ATTR_AD_FONT) && !adPostionObject.isNull(ATTR_AD_FONT)) {
							font = adPostionObject.getString(ATTR_AD_FONT);
						}
						if (adPostionObject.has(ATTR_AD_COLOUR) && !adPostionObject.isNull(ATTR_AD_COLOUR)) {
							colour = adPostionObject.getString(ATTR_AD_COLOUR);
						}
						if (adPostionObject.has(ATTR_AD_ROLL_SPEED) && !adPostionObject.isNull(ATTR_AD_ROLL_SPEED)) {
							rollSpeed = adPostionObject.getInt(ATTR_AD_ROLL_SPEED);
						}
						if (adPostionObject.has(ATTR_AD_ROLL_DISTANCE) && !adPostionObject.isNull(ATTR_AD_ROLL_DISTANCE)) {
							rollDistance = adPostionObject.getInt(ATTR_AD_ROLL_DISTANCE);
						}
						if (adPostionObject.has(ATTR_AD_BACKGROUND_IMAGE_URL) && !adPostionObject.isNull(ATTR_AD_BACKGROUND_IMAGE_URL)) {
							backgroundImageUrl = adPostionObject.getString(ATTR_AD_BACKGROUND_IMAGE_URL);
						}
						if (adPostionObject.has(ATTR_AD_DIAPHANEITY) && !adPostionObject.isNull(ATTR_AD_DIAPHANEITY)) {
							diaphaneity = adPostionObject.getInt(ATTR_AD_DIAPHANEITY);
						}
						if (adPostionObject.has(ATTR_AD_MAX_PLACEMENT_COUNT) && !adPostionObject.isNull(ATTR_AD_MAX_PLACEMENT_COUNT)) {
							maxPlacementTimes = adPostionObject.getInt(ATTR_AD_MAX_PLACEMENT_COUNT);
						}
						if (adPostionObject.has(ATTR_METADATA) && !adPostionObject.isNull(ATTR_METADATA)) {
							JSONObject meta = adPostionObject.getJSONObject(ATTR_METADATA);
							if (meta != null && meta.has(ATTR_META_TYPE) && !meta.isNull(ATTR_META_TYPE)) {
								type = meta.getString(ATTR_META_TYPE);
							}
							if (meta != null && meta.has(ATTR_META_ISSTARTINGUP) && !meta.isNull(ATTR_META_ISSTARTINGUP)) {
								isstartingup = meta.getInt(ATTR_META_ISSTARTINGUP);
							}
							if (meta != null && meta.has(ATTR_PLAY_CONTROL_PARAM) && !meta.isNull(ATTR_PLAY_CONTROL_PARAM)) {
								JSONObject ctl = meta.getJSONObject(ATTR_PLAY_CONTROL_PARAM);
								if (ctl != null) {
									if (ctl.has(ATTR_PLAY_CONTROL_PARAM_MODE) && !ctl.isNull(ATTR_PLAY_CONTROL_PARAM_MODE)) {
										playControlMode = ctl.getString(ATTR_PLAY_CONTROL_PARAM_MODE);
									}
									if (ctl.has(ATTR_PLAY_CONTROL_PARAM_DELAY) && !ctl.isNull(ATTR_PLAY_CONTROL_PARAM_DELAY)) {
										playControlDelay = ctl.getInt(ATTR_PLAY_CONTROL_PARAM_DELAY);
									}
								}
							}

							if (meta != null && meta.has(ATTR_FLOATING_SETTINGS) && !meta.isNull(ATTR_FLOATING_SETTINGS)) {
								JSONObject floating = meta.getJSONObject(ATTR_FLOATING_SETTINGS);
								if (floating != null) {
									if (floating.has(ATTR_FLOATING_SETTINGS_TIMING) && !floating.isNull(ATTR_FLOATING_SETTINGS_TIMING)) {
										timing = floating.getString(ATTR_FLOATING_SETTINGS_TIMING);
									}
									if (floating.has(ATTR_FLOATING_SETTINGS_TOTAL_DURATION) && !floating.isNull(ATTR_FLOATING_SETTINGS_TOTAL_DURATION)) {
										totalduration = floating.getInt(ATTR_FLOATING_SETTINGS_TOTAL_DURATION);
									}
								}
							}

						}
						// id, adId and maxPlacementTimes are read above before the patches are
						// built, because each ADPatch receives them.
						if (adPostionObject.has(ATTR_AD_PATCHS) && !adPostionObject.isNull(ATTR_AD_PATCHS)) {
							JSONArray patchsJSONArray = adPostionObject.getJSONArray(ATTR_AD_PATCHS);
							if (patchsJSONArray != null && patchsJSONArray.length() > 0) {
								for (int i = 0; i < patchsJSONArray.length(); i++) {
									if (!patchsJSONArray.isNull(i)) {
										ADPatch patch = new ADPatch(_adRequest, id, adId, reqParams, maxPlacementTimes, patchsJSONArray.getJSONObject(i));
										// A patch with no placements is dropped.
										if (patch.listOfPlacement.size() > 0) {
											adPatchs.add(patch);
										}
									}
								}
							}
						}
					}
				}

				// Top-level placements are read after adpostion so they receive the id, adId and
				// maxPlacementTimes parsed there.
				if (decision.has(ATTR_LISTOFPLACEMENT) && !decision.isNull(ATTR_LISTOFPLACEMENT)) {
					JSONArray listOfPlacementJSONArray = decision.getJSONArray(ATTR_LISTOFPLACEMENT);
					if (listOfPlacementJSONArray != null && listOfPlacementJSONArray.length() > 0) {
						for (int i = 0; i < listOfPlacementJSONArray.length(); i++) {
							if (!listOfPlacementJSONArray.isNull(i)) {
								ADPlacement placement = new ADPlacement(_adRequest, id, adId, reqParams, maxPlacementTimes, listOfPlacementJSONArray.getJSONObject(i));
								// Kept only for an img placement with a URL or a subtitle
								// placement with text; a video placement, or an img with an empty
								// url, is discarded.
								if (placement.type.equals(META_TYPE_IMG) && !TextUtils.isEmpty(placement.url)
										|| (placement.type.equals(META_TYPE_SUBTITLE) && !TextUtils.isEmpty(placement.subtitleContent))) {
									imagePlacements.add(placement);
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Cancels any pending request and clears the ADRequest reference on each image placement.
	 */
	protected void finalize() throws Throwable {
		stop();
		adPatchs.clear();
		for (int i = 0; i < imagePlacements.size(); i++)
			imagePlacements.get(i)._adRequest = null;
		imagePlacements.clear();
		super.finalize();
	}

}
