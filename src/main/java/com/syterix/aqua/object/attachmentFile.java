/*
 * Describes a file used as an attachment: its local File, display name, category type, play
 * length, MIME type, and whether it may be deleted afterwards. The file-based constructors derive
 * the name, the dotted suffix and the MIME type from the file, with an optional override name. The
 * JSON constructor and toJSONObject carry these values across a save and restore. exists and
 * hasThumbnail check the file on disk, and deleteFile removes it only when needDelete is set.
 */
package com.syterix.aqua.object;

import com.syterix.mylibbase.file.MediaFile;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class attachmentFile {

	private static Logger Log = Logger.getLogger(attachmentFile.class);

	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_PLAY_LENGHTH = "playLength";
	public static final String ATTR_MIMETYPE = "mimetype";
	public static final String ATTR_NEED_DELETE = "needDelete";
	public static final String ATTR_FILE_SUFFIX_NAME = "file_suffix_name";
	public static final String ATTR_FILE_ABSOLUTE_PATH = "AbsolutePath";

	// exe,image,vedio,voice,txt,other
	public static final String TYPE_EXE = "exe";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VEDIO = "vedio";
	public static final String TYPE_VOICE = "voice";
	public static final String TYPE_OTHER = "other";
	public static final String TYPE_TXT = "txt";

	/**
	 * Defaults apply when a constructor gets a null file or type: type stays TYPE_OTHER and
	 * mimetype stays "application/octet-stream".
	 */
	public String name = null;
	public File file = null;
	public String type = TYPE_OTHER;
	public long playLength = 0;
	public String mimetype = "application/octet-stream";
	public boolean needDelete = false;
	/**
	 * Includes the leading dot, e.g. "clip.mp4" gives ".mp4".
	 */
	public String fileSuffixName = null;
	public boolean useOriginalImage = false;

	/**
	 * A null t keeps TYPE_OTHER; name, suffix and MIME type all come from the file.
	 */
	public attachmentFile(File f, String t) {
		file = f;
		if (file != null) {
			name = file.getName();
			int idx = name.lastIndexOf(".");
			// idx > 0 skips names whose only dot is first, e.g. ".nomedia" has idx 0 and gets no
			// suffix, while "a.b.jpg" has idx 3 and gives ".jpg".
			if (idx > 0) {
				fileSuffixName = name.substring(name.lastIndexOf("."), name.length());
			}
			mimetype = MediaFile.getFileType(file.getAbsolutePath()).mimeType;
		}
		if (t != null) {
			type = t;
		}
	}

	/**
	 * Same as the two-argument form, plus playLength.
	 */
	public attachmentFile(File f, String t, long length) {
		file = f;
		if (t != null) {
			type = t;
		}
		if (file != null) {
			name = file.getName();
			mimetype = MediaFile.getFileType(file.getAbsolutePath()).mimeType;
		}
		playLength = length;
		if (name != null) {
			int idx = name.lastIndexOf(".");
			if (idx > 0) {
				fileSuffixName = name.substring(name.lastIndexOf("."), name.length());
			}
		}
	}

	/**
	 * nameOrg replaces the file's own name, so the suffix follows nameOrg while mimetype still
	 * follows the file path. For example, file "tmp123" with nameOrg "photo.png" gets suffix
	 * ".png".
	 */
	public attachmentFile(File file, String type, String nameOrg) {
		this.file = file;
		if (this.file != null) {
			mimetype = MediaFile.getFileType(this.file.getAbsolutePath()).mimeType;
		}
		if (type != null) {
			this.type = type;
		}
		if (nameOrg != null) {
			name = nameOrg;
		} else if (this.file != null) {
			name = this.file.getName();
		}
		if (name != null) {
			int idx = name.lastIndexOf(".");
			if (idx > 0) {
				fileSuffixName = name.substring(name.lastIndexOf("."), name.length());
			}
		}
	}

	/**
	 * As the three-argument form, plus playLength.
	 */
	public attachmentFile(File file, String type, String nameOrg, long length) {
		this.file = file;
		if (this.file != null) {
			mimetype = MediaFile.getFileType(this.file.getAbsolutePath()).mimeType;
		}
		if (type != null) {
			this.type = type;
		}
		if (nameOrg != null) {
			name = nameOrg;
		} else if (this.file != null) {
			name = this.file.getName();
		}
		playLength = length;
		if (name != null) {
			int idx = name.lastIndexOf(".");
			if (idx > 0) {
				fileSuffixName = name.substring(name.lastIndexOf("."), name.length());
			}
		}
	}

	/**
	 * As the four-argument form, plus needDelete, which lets deleteFile remove the file.
	 */
	public attachmentFile(File file, String type, String nameOrg, long length, boolean needDelete) {
		this.file = file;
		if (this.file != null) {
			mimetype = MediaFile.getFileType(this.file.getAbsolutePath()).mimeType;
		}
		if (type != null) {
			this.type = type;
		}
		if (nameOrg != null) {
			name = nameOrg;
		} else if (this.file != null) {
			name = this.file.getName();
		}
		playLength = length;
		this.needDelete = needDelete;
		if (name != null) {
			int idx = name.lastIndexOf(".");
			if (idx > 0) {
				fileSuffixName = name.substring(name.lastIndexOf("."), name.length());
			}
		}
	}

	/**
	 * Reads only keys that are present, in the order below. A value that cannot be converted
	 * throws JSONException, which is logged, and every later key keeps its default. mimetype is
	 * not recomputed from the restored file.
	 */
	public attachmentFile(JSONObject jsonObj) {
		try {
			if (jsonObj != null) {
				if (jsonObj.has(ATTR_NAME)) {
					name = jsonObj.getString(ATTR_NAME);
				}
				if (jsonObj.has(ATTR_FILE_SUFFIX_NAME)) {
					fileSuffixName = jsonObj.getString(ATTR_FILE_SUFFIX_NAME);
				}
				if (jsonObj.has(ATTR_FILE_ABSOLUTE_PATH)) {
					// Restores the path only; the file may no longer exist.
					file = new File(jsonObj.getString(ATTR_FILE_ABSOLUTE_PATH));
				}
				if (jsonObj.has(ATTR_TYPE)) {
					type = jsonObj.getString(ATTR_TYPE);
				}
				if (jsonObj.has(ATTR_PLAY_LENGHTH)) {
					playLength = jsonObj.getLong(ATTR_PLAY_LENGHTH);
				}
				if (jsonObj.has(ATTR_MIMETYPE)) {
					mimetype = jsonObj.getString(ATTR_MIMETYPE);
				}
				if (jsonObj.has(ATTR_NEED_DELETE)) {
					needDelete = jsonObj.getBoolean(ATTR_NEED_DELETE);
				}
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	public boolean exists() {
		if (name != null && file != null && file.exists()) {
			return true;
		}
		return false;
	}

	public boolean hasThumbnail() {
		// compareTo returning 0 means the strings are equal, so only "image" and "vedio" files
		// that exist qualify.
		if (exists() && type != null && (type.compareTo(TYPE_IMAGE) == 0 || type.compareTo(TYPE_VEDIO) == 0)) {
			return true;
		}
		return false;
	}

	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		try {
			if (name != null) {
				result.put(ATTR_NAME, name);
			}
			if (fileSuffixName != null) {
				result.put(ATTR_FILE_SUFFIX_NAME, fileSuffixName);
			}
			// The path is written only if the file exists now, so a file missing at save time
			// comes back with file null and exists returns false.
			if (file != null && file.exists()) {
				result.put(ATTR_FILE_ABSOLUTE_PATH, file.getAbsolutePath());
			}
			if (type != null) {
				result.put(ATTR_TYPE, type);
			}
			// playLength and needDelete are always written, even at their defaults.
			result.put(ATTR_PLAY_LENGHTH, playLength);
			if (mimetype != null) {
				result.put(ATTR_MIMETYPE, mimetype);
			}
			result.put(ATTR_NEED_DELETE, needDelete);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result;
	}

	public void deleteFile() {
		// Acts only on files marked needDelete, and skips directories.
		if (needDelete && file != null && file.exists() && file.isFile()) {
			boolean isDelete = file.delete();
			if (!isDelete) {
				// If immediate deletion fails, removal is scheduled for when the JVM exits.
				file.deleteOnExit();
			}
		}
	}
}
