/*
 * Describes one picture file of a courseware item as an attachment object. It carries file name,
 * sequence, size, cover flag and an optional access token with its expiry and URI prefix.
 * setByJSONObject fills these from metadata, and toJSONObject writes them back. getURL and
 * getThumbnailURL build GET request URIs that carry the token fields as query parameters. A file's
 * thumbnail is looked up under the parent's "coursewarethumbnails/" folder.
 */
package com.syterix.libpicturebook.data;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureFile extends aquaAttachmentObject {
	private static Logger Log = Logger.getLogger(PictureFile.class);

	public static String META_COURSE_WARE_FILE_NAME = "file_name";
	public static String META_COURSE_WARE_FILE_SEQUENCE = "file_sequence";
	public static String META_COURSE_WARE_FILE_SIZE = "file_size";
	public static String META_COURSE_WARE_IS_COVER = "is_cover";

	public static String SELF_META_AQUATOKEN = "aquatoken";
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";

	/**
	 * Both constructors register these keys before parsing, so they count as required metadata.
	 */
	public static final String[] needFields = { META_COURSE_WARE_FILE_NAME,
			META_COURSE_WARE_FILE_SEQUENCE, META_COURSE_WARE_FILE_SIZE,
			META_COURSE_WARE_IS_COVER };

	public String fileName = null;
	public int fileSequence = 0;
	public int fileSize = 0;
	/**
	 * Stored as a number, read with getInt and written back unchanged.
	 */
	public int isCover = 0;

	public String aquatoken = null;
	public long expires = 0;
	public String uriprefix = null;
	
	/**
	 * Cleared in finalize.
	 */
	public ArrayList<Comment> commentList = new ArrayList<Comment>();

	/**
	 * Keys are registered before setByJSONObject runs. The thumbnail folder is set after parsing,
	 * so parsing cannot overwrite it.
	 */
	public PictureFile(aqua _aqua, JSONObject obj) {
		super(_aqua);
		addNeedMetadatas(needFields);
		setByJSONObject(obj);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	/**
	 * The token values are set before parsing, so any aquatoken, expires or uriprefix in obj's
	 * metadata replaces them.
	 */
	public PictureFile(aqua _aqua, JSONObject obj, String _aquatoken,
			long _expires, String _uriprefix) {
		super(_aqua);
		addNeedMetadatas(needFields);
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		setByJSONObject(obj);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	@Override
	public String getURL() {
		String ret = "";
		// Unlike in Homework, a token that does not split into exactly two parts is sent raw
		// rather than dropped.
		String tokenStr = aquatoken;
		if (aquatoken != null) {
			String[] token = aquatoken.split(":");
			if (token.length == 2) {
				try {
					tokenStr = URLEncoder.encode(token[0], "UTF-8")
							+ ":"
							+ URLEncoder
									.encode(token[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// Returns "" when the object is empty or has no name or parent URI; the log line still
		// runs.
		if (!isEmpty() && objectName != null && parentURI != null) {
			// With a token "a b:c", the URI ends
			// "?aquatoken=a+b:c&expires=<expires>&uriprefix=<uriprefix>".
			ret = mAqua.formatRequestURI(
					"GET",
					parentURI
							+ objectName
							+ (tokenStr != null ? "?aquatoken=" + tokenStr
									+ "&expires=" + expires + "&uriprefix="
									+ uriprefix : ""));
		}
		// the access token is masked before logging
		Log.info("getURL = "
				+ (ret != null ? ret.replaceAll("aquatoken=[^&]*",
						"aquatoken=***") : null));
		return ret;
	}

	@Override
	public String getThumbnailURL() {
		String ret = super.getThumbnailURL();
		// Builds a URI only when the superclass yields none or an empty one; otherwise its value
		// is returned as is.
		if (ret == null || ret.length() == 0) {
			String tokenStr = aquatoken;
			if (aquatoken != null) {
				String[] token = aquatoken.split(":");
				if (token.length == 2) {
					try {
						tokenStr = URLEncoder.encode(token[0], "UTF-8")
								+ ":"
								+ URLEncoder.encode(token[1],
										"UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			// The thumbnail is addressed by objectID, not objectName, inside the thumbnails folder
			// next to the file.
			if (!isEmpty() && parentURI != null && objectID != null) {
				ret = mAqua.formatRequestURI("GET",
						parentURI
								+ "coursewarethumbnails/"
								+ objectID
								+ (tokenStr != null ? "?aquatoken=" + tokenStr
										+ "&expires=" + expires + "&uriprefix="
										+ uriprefix : ""));
			}
		}
		// the access token is masked before logging
		Log.info("getThumbnailURL = "
				+ (ret != null ? ret.replaceAll("aquatoken=[^&]*",
						"aquatoken=***") : null));
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (ret != null) {
			try {
				if (ret.has("metadata")) {
					JSONObject meta = ret.getJSONObject("metadata");
					if (fileName != null)
						meta.put(META_COURSE_WARE_FILE_NAME, fileName);
					// Sequence, size and cover flag are always written, even at 0.
					meta.put(META_COURSE_WARE_FILE_SEQUENCE, fileSequence);
					meta.put(META_COURSE_WARE_FILE_SIZE, fileSize);
					meta.put(META_COURSE_WARE_IS_COVER, isCover);

					if (aquatoken != null)
						meta.put(SELF_META_AQUATOKEN, aquatoken);
					// An expiry of 0 counts as unset and is left out.
					if (expires > 0)
						meta.put(SELF_META_EXPIRES, expires);
					if (uriprefix != null)
						meta.put(SELF_META_URIPREFIX, uriprefix);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		// Keys that are absent or JSON null keep their current values. A JSONException is logged
		// and stops parsing at that key.
		boolean ret = super.setByJSONObject(obj);
		if (ret) {
			try {
				if (metadata != null) {
					if (metadata.has(META_COURSE_WARE_FILE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_FILE_NAME))
						fileName = metadata
								.getString(META_COURSE_WARE_FILE_NAME);
					if (metadata.has(META_COURSE_WARE_FILE_SEQUENCE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SEQUENCE))
						fileSequence = metadata
								.optInt(META_COURSE_WARE_FILE_SEQUENCE);
					if (metadata.has(META_COURSE_WARE_FILE_SIZE)
							&& !metadata.isNull(META_COURSE_WARE_FILE_SIZE))
						fileSize = metadata
								.getInt(META_COURSE_WARE_FILE_SIZE);
					if (metadata.has(META_COURSE_WARE_IS_COVER)
							&& !metadata.isNull(META_COURSE_WARE_IS_COVER))
						isCover = metadata.getInt(META_COURSE_WARE_IS_COVER);

					if (metadata.has(SELF_META_AQUATOKEN)
							&& !metadata.isNull(SELF_META_AQUATOKEN))
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					if (metadata.has(SELF_META_EXPIRES)
							&& !metadata.isNull(SELF_META_EXPIRES))
						expires = metadata.getLong(SELF_META_EXPIRES);
					if (metadata.has(SELF_META_URIPREFIX)
							&& !metadata.isNull(SELF_META_URIPREFIX))
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		// Drops the references to the comments before the superclass finalizer runs.
		commentList.clear();
		super.finalize();
	}
}
