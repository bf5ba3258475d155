/*
 * Classifies a path or URL by its file extension, giving a media kind constant and a MIME type
 * from a fixed table. The static initializer fills the table once, keyed by upper-case extension,
 * and afterwards it is only read. Every lookup goes through getExtension, which strips any query
 * and fragment and upper-cases the last segment's extension, so the case of the name does not
 * matter. The public methods differ mainly in what they return for an extension missing from the
 * table.
 */
package com.syterix.mylibbase.file;

import java.util.HashMap;
import java.util.Locale;

/**
 * The media kind and MIME type of a file, read from its extension.
 */
public class MediaFile {
	/**
	 * Document and archive types share FILE_TYPE_UNKNOWN with unlisted extensions; only their MIME
	 * type tells them apart.
	 */
	public static final int FILE_TYPE_UNKNOWN = 0;
	public static final int FILE_TYPE_AUDIO = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_IMAGE = 3;
	public static final int FILE_TYPE_TEXT = 4;

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	public static class MediaFileType {
		public final int fileType;
		public final String mimeType;

		MediaFileType(int fileType, String mimeType) {
			this.fileType = fileType;
			this.mimeType = mimeType;
		}
	}

	/**
	 * Keys must be upper case to match what getExtension returns; add is called only from the
	 * static block below.
	 */
	private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

	private static void add(String extension, int fileType, String mimeType) {
		sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
	}

	static {
		add("MP3", FILE_TYPE_AUDIO, "audio/mpeg");
		add("M4A", FILE_TYPE_AUDIO, "audio/mp4");
		add("AAC", FILE_TYPE_AUDIO, "audio/aac");
		add("WAV", FILE_TYPE_AUDIO, "audio/x-wav");
		add("AMR", FILE_TYPE_AUDIO, "audio/amr");
		add("AWB", FILE_TYPE_AUDIO, "audio/amr-wb");
		add("OGG", FILE_TYPE_AUDIO, "audio/ogg");
		add("WMA", FILE_TYPE_AUDIO, "audio/x-ms-wma");
		add("MID", FILE_TYPE_AUDIO, "audio/midi");
		add("FLAC", FILE_TYPE_AUDIO, "audio/flac");

		add("MP4", FILE_TYPE_VIDEO, "video/mp4");
		add("M4V", FILE_TYPE_VIDEO, "video/mp4");
		add("3GP", FILE_TYPE_VIDEO, "video/3gpp");
		add("3GPP", FILE_TYPE_VIDEO, "video/3gpp");
		add("3G2", FILE_TYPE_VIDEO, "video/3gpp2");
		add("MKV", FILE_TYPE_VIDEO, "video/x-matroska");
		add("WEBM", FILE_TYPE_VIDEO, "video/webm");
		add("TS", FILE_TYPE_VIDEO, "video/mp2ts");
		add("AVI", FILE_TYPE_VIDEO, "video/avi");
		add("MOV", FILE_TYPE_VIDEO, "video/quicktime");
		add("WMV", FILE_TYPE_VIDEO, "video/x-ms-wmv");
		add("FLV", FILE_TYPE_VIDEO, "video/x-flv");
		add("MPG", FILE_TYPE_VIDEO, "video/mpeg");
		add("MPEG", FILE_TYPE_VIDEO, "video/mpeg");

		add("JPG", FILE_TYPE_IMAGE, "image/jpeg");
		add("JPEG", FILE_TYPE_IMAGE, "image/jpeg");
		add("PNG", FILE_TYPE_IMAGE, "image/png");
		add("GIF", FILE_TYPE_IMAGE, "image/gif");
		add("BMP", FILE_TYPE_IMAGE, "image/x-ms-bmp");
		add("WBMP", FILE_TYPE_IMAGE, "image/vnd.wap.wbmp");
		add("WEBP", FILE_TYPE_IMAGE, "image/webp");

		add("TXT", FILE_TYPE_TEXT, "text/plain");
		add("HTM", FILE_TYPE_TEXT, "text/html");
		add("HTML", FILE_TYPE_TEXT, "text/html");

		// These have a known MIME type but no media kind, so getMediaType gives null and
		// isVideoFileType false for them.
		add("PDF", FILE_TYPE_UNKNOWN, "application/pdf");
		add("DOC", FILE_TYPE_UNKNOWN, "application/msword");
		add("DOCX", FILE_TYPE_UNKNOWN, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		add("XLS", FILE_TYPE_UNKNOWN, "application/vnd.ms-excel");
		add("XLSX", FILE_TYPE_UNKNOWN, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		add("PPT", FILE_TYPE_UNKNOWN, "application/vnd.ms-powerpoint");
		add("PPTX", FILE_TYPE_UNKNOWN, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		add("ZIP", FILE_TYPE_UNKNOWN, "application/zip");
		add("APK", FILE_TYPE_UNKNOWN, "application/vnd.android.package-archive");
	}

	/**
	 * The type of a path or URL by its extension; never null: an unknown extension gives
	 * FILE_TYPE_UNKNOWN with "application/octet-stream".
	 */
	public static MediaFileType getFileType(String path) {
		// A missing or unlisted extension, including the empty one from getExtension, yields a new
		// unknown entry on each call.
		MediaFileType type = sFileTypeMap.get(getExtension(path));
		if (type == null) {
			type = new MediaFileType(FILE_TYPE_UNKNOWN, DEFAULT_MIME_TYPE);
		}
		return type;
	}

	public static boolean isVideoFileType(String path) {
		return getFileType(path).fileType == FILE_TYPE_VIDEO;
	}

	/**
	 * "audio", "image", "video" or "text" for a URL or path; null for any other kind.
	 */
	public static String getMediaType(String url) {
		// Each listed kind maps to its word; FILE_TYPE_UNKNOWN, including the document types,
		// falls to the default.
		switch (getFileType(url).fileType) {
		case FILE_TYPE_AUDIO:
			return "audio";
		case FILE_TYPE_IMAGE:
			return "image";
		case FILE_TYPE_VIDEO:
			return "video";
		case FILE_TYPE_TEXT:
			return "text";
		default:
			return null;
		}
	}

	/**
	 * The MIME type of a URL or path for an intent; "*&#47;*" when the extension is unknown.
	 */
	public static String getUrlFileMineType(String url) {
		// Unlike getFileType, an unlisted extension gives the any-type wildcard here, while PDF
		// and the other listed documents keep their own MIME type.
		MediaFileType type = sFileTypeMap.get(getExtension(url));
		return type != null ? type.mimeType : "*/*";
	}

	/**
	 * The upper-case extension of the last path segment, without query or fragment; "" if none.
	 */
	private static String getExtension(String path) {
		if (path == null)
			return "";
		// The query is cut before the fragment, e.g. "a/b.Mp4?x=1#t" becomes "a/b.Mp4".
		int cut = path.indexOf('?');
		if (cut >= 0)
			path = path.substring(0, cut);
		cut = path.indexOf('#');
		if (cut >= 0)
			path = path.substring(0, cut);
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// A dot only in a directory name, as in "v1.2/readme", gives an empty extension, and so
		// does a name ending in a dot, through the substring below.
		if (dot < 0 || dot < slash)
			return "";
		// Locale.ROOT keeps upper-casing independent of the device language, so "mp4" becomes
		// "MP4"; only the last extension counts, e.g. "tar.gz" gives "GZ".
		return path.substring(dot + 1).toUpperCase(Locale.ROOT);
	}
}
