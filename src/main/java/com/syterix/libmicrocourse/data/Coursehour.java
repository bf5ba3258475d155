/*
 * Holds one microcourse record parsed from a JSON object whose "properties" array of key/value
 * entries fills the public fields. The url value has placeholders replaced from the configured
 * address and regions. mCommentsList is either restored from a property or created on demand by
 * getCommentsList. toJSONObject returns the kept input object with the comment list added, and
 * getPoster turns the poster object ID into a request URI.
 */
package com.syterix.libmicrocourse.data;

import android.os.Handler;

import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmicrocourse.MicroCourseDefaultValue;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课数据封装
 */
public class Coursehour {
	private static Logger Log = Logger.getLogger(Coursehour.class);
	public String coursehour_ID = null;
	public String course_ID = null;
	public String coursehour_name = null;
	public String teacher_name = null;
	public String description = null;
	public String grade = null;
	public String course = null;
	public String keyword = null;
	public String poster = null;
	public String url = null; //视频地址
	
	/**
	 * Holds the whole input object, not only a metadata part, and is null when the input had no
	 * "properties" array.
	 */
	private JSONObject metadata = null; //保存的metadata
	public CommentsList mCommentsList = null; //微课评论列表
	
	public Coursehour(JSONObject obj) {
		try {
			if ((obj != null) && obj.has("properties")) {
				// The input object is kept by reference, and toJSONObject later adds to this same
				// object.
				metadata = obj;
				JSONArray properties = obj.getJSONArray("properties");
				if ((properties != null) && (properties.length() > 0)) {
					for (int i = 0; i < properties.length(); i++) {
						JSONObject propertie = properties.getJSONObject(i);
						// Entries without both key and value are skipped, unknown keys are
						// ignored, and a repeated key overwrites the earlier value.
						if ((propertie != null) && propertie.has("key")
								&& propertie.has("value")) {
							String key = propertie.getString("key");
							if (key.compareTo("coursehour_id") == 0) {
								coursehour_ID = propertie.getString("value");
							} else if (key.compareTo("course_id") == 0) {
								course_ID = propertie.getString("value");
							} else if (key.compareTo("coursehour_name") == 0) {
								coursehour_name = propertie.getString("value");
							} else if (key.compareTo("teacher_name") == 0) {
								teacher_name = propertie.getString("value");
							} else if (key.compareTo("description") == 0) {
								description = propertie.getString("value");
							} else if (key.compareTo("grade") == 0) {
								grade = propertie.getString("value");
							} else if (key.compareTo("course") == 0) {
								course = propertie.getString("value");
							} else if (key.compareTo("keyword") == 0) {
								keyword = propertie.getString("value");
							} else if (key.compareTo("poster") == 0) {
								poster = propertie.getString("value");
							} else if (key.compareTo("url") == 0) {
								url = propertie.getString("value");
								// "[Aqua]" is replaced first; then each region's "[name]" becomes
								// its internet value. For example, with a region named r1 whose
								// internet value is h, "[r1]/v.mp4" becomes "h/v.mp4". Regions
								// without both fields are skipped.
								url = url.replace(
										"[Aqua]",
										MicroCourseDefaultValue.aquaAddress);
								if ((InitMicroCourse.microcourseRegion != null)
										&& (InitMicroCourse.microcourseRegion.length() > 0)) {
									for (int j = 0; j < InitMicroCourse.microcourseRegion
											.length(); j++) {
										if (InitMicroCourse.microcourseRegion
												.getJSONObject(j).has("name")
												&& InitMicroCourse.microcourseRegion
														.getJSONObject(j).has(
																"internet")) {
											url = url
													.replace("["
															+ InitMicroCourse.microcourseRegion
																	.getJSONObject(
																			j)
																	.getString(
																			"name")
															+ "]", InitMicroCourse.microcourseRegion
															.getJSONObject(j)
															.getString(
																	"internet"));
										}
									}
								}
							} else if (key.compareTo("mCommentsList") == 0) {
								// The comment list is rebuilt from the property's nested
								// "mCommentsList" object.
								mCommentsList = new CommentsList(
										InitMicroCourse.tifAqua,
										propertie.getJSONObject("mCommentsList"));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException stops parsing, so fields read before the failure keep their values
			// and later ones stay null.
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * 获取评论列表
	 * @param handler
	 */
	public void getCommentsList(Handler handler) {
		// The list is created and updated only once; while it exists, later calls do nothing and
		// the handler is not used.
		if (mCommentsList == null) {
			mCommentsList = new CommentsList(InitMicroCourse.tifAqua,
					coursehour_ID);
			mCommentsList.update(handler);
		}
	}

	public JSONObject toJSONObject() {
		if (mCommentsList != null) {
			try {
				// The list is stored under a top-level "mCommentsList" key of the kept object,
				// replacing any earlier value.
				metadata.put("mCommentsList", mCommentsList.toJSONObject());
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return metadata;
	}
	
	public String getPoster() {
		String ret = null;
		// Returns null for a null or empty poster; otherwise returns a GET URI for
		// "/cdmi_objectid/" followed by the poster ID.
		if (poster != null && poster.length() > 0) {
			ret = InitMicroCourse.tifAqua.formatRequestURI("GET", 
							"/cdmi_objectid/" + poster);
		}
		return ret;
	}
}
