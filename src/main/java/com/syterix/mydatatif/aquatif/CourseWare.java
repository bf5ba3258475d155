/*
 * Models a courseware container stored as a CDMI container on the aqua server, mapping its
 * metadata keys to typed public fields and back through setByJSONObject and toJSONObject.
 * Constructors either fetch by object ID on the caller's thread, fetch from a course-hour path on
 * aqua's pool and report through a Handler, or fill from JSON. setByJSONObject also builds the
 * CourseWareFileList, passing it the share token fields. Public URL builders turn the container
 * path and token into cover and HTML5 viewer addresses by coursewareType. getLocalURL maps a
 * viewer URL to a local file URL, reporting what 0 with the URL or what 1 on failure.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.ZipUtils;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.wfestif.TifUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWare extends aquaObject {
	private static Logger Log = Logger.getLogger(CourseWare.class);
	/**
	 * Single-thread executor, so zip download tasks run one at a time in submission order. This
	 * matters because each task empties and reuses the shared zipDownload folder.
	 */
	public final static ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("DownloadHTML5Zip"));
	public final static String STUDENT_NOTES = "studentnotes";
	public final static String TEACHER_NOTES = "teachernotes";

	public static String META_COURSE_WARE_NAME = "courseware_name";
	public static String META_COURSE_WARE_COVERS_FILE_OBJECTID = "courseware_covers_file_objectID";
	public static String META_COURSE_WARE_USERID = "user_id";
	public static String META_COURSE_WARE_TYPE = "courseware_type";
	public static String META_COURSE_WARE_FILE_COUNT = "file_count";
	public static String META_COURSE_WARE_TAGS = "tags";
	public static String META_COURSE_WARE_COURSEHOURIDS = "coursehour_IDs";
	public static String META_COURSE_WARE_SUPPORTHTML5 = "supportHTML5";
	public static String META_COURSE_WARE_TYPENAME = "courseware_typename";
	public static String SELF_META_AQUATOKEN = "aquatoken";
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";
	public static String SELF_META_SHARETYPE = "share_type";
	public static String SELF_META_LIST = "coursewarefilelist";
	/**
	 * Metadata keys handed to setNeedMetadatas by every constructor. SELF_META keys are not in
	 * this list.
	 */
	public static final String[] needFields = new String[] {
			META_COURSE_WARE_NAME, META_COURSE_WARE_COVERS_FILE_OBJECTID,
			META_COURSE_WARE_USERID, META_COURSE_WARE_TYPE,
			META_COURSE_WARE_FILE_COUNT, META_COURSE_WARE_TAGS,
			META_COURSE_WARE_COURSEHOURIDS, META_COURSE_WARE_SUPPORTHTML5,
			META_COURSE_WARE_TYPENAME };
	/**
	 * Lookup table indexed by a 4-bit value (0 to 15) that convertURL2Filename uses to turn each
	 * digest byte into two characters.
	 */
	private final static byte mHexhars[] = { 48, 49, 50, 51, 52, 53, 54, 55,
			56, 57, 97, 98, 99, 100, 101, 102 };
	private UnionGlobalData mUnionGlobalData = null;

	public String coursewareName = null;
	public String coursewareCoversFileObjectID = null;
	public String userID = null;
	public int coursewareType = 1;
	public boolean supportHTML5 = false;
	public String coursewareTypeName = null;
	public int fileCount = 0;
	public String tags = null;
	public String coursehourIDs = null;
	public String aquatoken = null;
	public long expires = 0l;
	public String uriprefix = null;
	public String share_type = null;

	public CourseWareFileList list = null;

	public CourseWare(UnionGlobalData unionGlobalData, aqua aq) {
		super(aq);
		mUnionGlobalData = unionGlobalData;
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
	}

	/**
	 * Loads the container found under the course-hour root for wordHTML5URL on aqua's shared pool,
	 * not on this class's executor, so the constructor returns before any data is loaded.
	 */
	public CourseWare(UnionGlobalData unionGlobalData, aqua aq,
			String wordHTML5URL, final String objectIDs, Handler hander) {
		super(aq);
		mUnionGlobalData = unionGlobalData;
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);

		String url = MyDataTifDefaultValue
				.getTifSpacesCourseHourRootFolderPath(wordHTML5URL)
				+ objectIDs + "/";
		final MyRunnable getRunnable = new MyRunnable(url,
				hander) {

			@Override
			public void run() {
				String url = (String) obj;
				// The second argument true is passed the same way as reget in the synchronous
				// constructor.
				XHResult result = CourseWare.this.get(url, true);
				if (result.isSuccess()) {

					// The list exists only if parsing the fetched metadata created it. In that
					// case its result replaces the container's, so the handler sees the list fetch
					// outcome.
					if (CourseWare.this.list != null) {

						result = CourseWare.this.list.get(true, 1);

					}
				}

				wHandler.sendMessage(result.toMessage());
			}
		};
		aqua.fixedThreadPool.execute(getRunnable);

	}

	public CourseWare(UnionGlobalData unionGlobalData, aqua aq,
			String objectID, boolean reget) {
		// The fetch runs on the calling thread, so this constructor blocks and must not be used on
		// the UI thread.
		super(aq);
		mUnionGlobalData = unionGlobalData;
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		get(objectID, reget);
	}

	public CourseWare(UnionGlobalData unionGlobalData, aqua aq,
			JSONObject jsonobj) {
		super(aq);
		mUnionGlobalData = unionGlobalData;
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		setByJSONObject(jsonobj);
	}

	public CourseWare(UnionGlobalData unionGlobalData, aqua aq,
			JSONObject jsonobj, String aquatoken, long expires,
			String uriprefix, String share_type) {
		super(aq);
		mUnionGlobalData = unionGlobalData;
		setNeedMetadatas(needFields);
		objectType = "application/cdmi-container";
		// Token fields are set before setByJSONObject so the file list it builds receives them.
		// Keys present in the JSON metadata still overwrite them.
		this.aquatoken = aquatoken;
		this.expires = expires;
		this.uriprefix = uriprefix;
		this.share_type = share_type;
		setByJSONObject(jsonobj);
	}

	/**
	 * Example: token "a b:c" splits into two parts and is re-encoded as "a+b:c". A token with no
	 * colon or more than one is used unencoded. If encoding throws, the raw token is kept.
	 */
	public String getCoverThumbnailURL() {
		String uri = "";
		String thumb_aquatoken = aquatoken;
		if (aquatoken != null) {
			String[] array = aquatoken.split(":");
			if (array.length == 2) {
				try {
					thumb_aquatoken = URLEncoder.encode(array[0], "UTF-8")
							+ ":" + URLEncoder.encode(array[1], "UTF-8");

				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		if (!isEmpty()) {
			if (coursewareCoversFileObjectID != null) {
				switch (coursewareType) {
				case 1:
				// Types 1 and 4 keep covers under this container's coursewarethumbnails/ folder.
				// Type 2 treats the cover ID as a full path. Any other type, an empty object or a
				// missing cover ID yields "".
				case 4:
					uri = mAqua.formatRequestURI("GET", parentURI + objectName
							+ "coursewarethumbnails/"
							+ coursewareCoversFileObjectID
							+ (thumb_aquatoken != null ? "?aquatoken="
									+ thumb_aquatoken + "&expires=" + expires
									+ "&uriprefix=" + uriprefix : ""));

					break;
				case 2:
					uri = mAqua.formatRequestURI("GET",
							coursewareCoversFileObjectID
									+ (thumb_aquatoken != null ? "?aquatoken="
											+ thumb_aquatoken + "&expires="
											+ expires + "&uriprefix="
											+ uriprefix : ""));

					break;
				default:
					break;
				}
			}
		}
		Log.info("getCoverThumbnailURL = " + uri);
		return uri;
	}

	/**
	 * Returns "" unless the type is 4 and HTML5 support is flagged. The token is encoded as in
	 * getCoverThumbnailURL.
	 */
	public String getPPTHTML5URL() {
		String uri = "";
		String thumb_aquatoken = aquatoken;
		if (aquatoken != null) {
			String[] array = aquatoken.split(":");
			if (array.length == 2) {
				try {
					thumb_aquatoken = URLEncoder.encode(array[0], "UTF-8")
							+ ":" + URLEncoder.encode(array[1], "UTF-8");

				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		if (coursewareType == 4 && supportHTML5) {
			if (!isEmpty() && objectName != null && parentURI != null) {
				uri = mAqua.formatRequestURI("GET", parentURI + objectName
						+ "coursewarethumbnails/html/index.html"
						+ (thumb_aquatoken != null ? "?aquatoken="
								+ thumb_aquatoken + "&expires=" + expires
								+ "&uriprefix=" + uriprefix : ""));
			}
		}
		return uri;
	}

	private static String convertURL2Filename(String url) {
		String retval = null;

		// The query is dropped only for aqua REST URLs, so the same object hashes to the same name
		// even when the token or expiry in its query changes.
		if (url.contains("/aqua/rest/cdmi") && url.contains("?")) {
			url = url.substring(0, url.indexOf("?"));
		}
		try {
			ByteArrayInputStream data = new ByteArrayInputStream(
					url.getBytes("UTF-8"));
			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[1024];
			// Feeds the UTF-8 bytes to SHA-1 in 1024-byte chunks.
			for (int len = 0; ((len = data.read(buffer)) != -1);) {
				sha1.update(buffer, 0, len);
			}
			byte[] digest = sha1.digest();
			if (digest != null) {
				final int cnt = digest.length;
				if (cnt > 0) {
					final StringBuilder buf = new StringBuilder(cnt * 2);
					for (int i = 0; i < cnt; i++) {
						// Masking with 0xFF makes the byte unsigned. The high nibble (v >> 4) and
						// low nibble (v & 0x0F) each index the table, so a 20-byte SHA-1 digest
						// gives a 40-character name.
						int v = digest[i] & 0xFF;
						buf.append((char) mHexhars[v >> 4]);
						buf.append((char) mHexhars[v & 0x0F]);
					}
					retval = buf.toString();
				}
			}
		} catch (Exception e) {
		}
		return retval;
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory.
	 */
	private static void deleteFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		file.delete();
	}

	// Reuses an unexpired unpacked copy of the HTML5 zip, otherwise downloads and unpacks it
	public synchronized void getLocalURL(final String coursewareURL,
			Handler hander) {
		final WeakHandler wHandler = new WeakHandler(hander);
		if (!TextUtils.isEmpty(coursewareURL)) {
			// The zip is expected beside index.html in the same folder. Its hash names the cache
			// entry.
			final String zipurl = coursewareURL
					.replace("index.html", "index.zip");
			final String name = CourseWare.convertURL2Filename(zipurl);
			String path = StoragePathHelper.getRootFilePath() + File.separator
					+ mUnionGlobalData.getContext().getPackageName()
					+ File.separator + "html5" + File.separator;
			Log.info("path=" + path);
			File htmlFolder = new File(path);
			boolean isHtml5Exit = false;
			if (!htmlFolder.exists()) {
				boolean bl = htmlFolder.mkdirs();
				Log.info("htmlFolder.mkdirs=" + bl);
			} else {
				// The scan deletes loose files and expired folders, and stops at the first
				// unexpired folder whose hash matches. Later expired folders are therefore left
				// for a later call.
				for (File tempFolder : htmlFolder.listFiles()) {
					if (tempFolder.isFile()) {
						tempFolder.delete();
					} else if (tempFolder.isDirectory()) {
						// folder name is "<expiry time>_<url hash>"
						String[] names = tempFolder.getName().split("_");
						// Example: a folder "1700000000000_ab12..." expires once the aqua clock
						// reaches that millisecond value.
						long deleteDate = Long.valueOf(names[0]);
						if (deleteDate <= TimeUtil.aquaCurrentTimeMillis()) {
							deleteFolder(tempFolder);
						} else if (names[1].contentEquals(name)) {
							// A cache hit is reported on the calling thread, and no download task
							// is queued.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "file://" + tempFolder.getAbsolutePath()
									+ File.separator + "index.html";
							wHandler.sendMessage(msg);
							isHtml5Exit = true;
							break;
						}
					}

				}
			}
			if (!isHtml5Exit) {

				Runnable task = new MyRunnable(zipurl, hander) {

					@Override
					public void run() {
						String zipurl = (String) obj;
						// Recomputes the same hash from the zip URL passed in as obj.
						String name = CourseWare.convertURL2Filename(zipurl);
						String path = StoragePathHelper.getRootFilePath()
								+ File.separator
								+ mUnionGlobalData.getContext()
										.getPackageName()
								+ File.separator
								+ "zipDownload"
								+ File.separator;
						Log.info("path=" + path);
						File zipFolder = new File(path);
						if (!zipFolder.exists()) {
							boolean bl = zipFolder.mkdirs();

							Log.info("zipFolder.mkdirs=" + bl);
						} else {
							// Leftovers from an earlier download are removed so the existence
							// check below only sees this download's file.
							File[] list = zipFolder.listFiles();
							for (File file : list) {
								file.delete();
							}
						}
						xhr.xhrParameter parameter = new xhr.xhrParameter();
						parameter.saveType = 2;
						parameter.savePath = zipFolder.getAbsolutePath();
						parameter.saveFileName = "index.zip";
						parameter.url = zipurl;
						parameter.method = "GET";
						// The request's own result is not checked. Success is judged only by
						// whether index.zip exists afterwards.
						xhr.requestToServer(parameter);
						File zipFile = new File(zipFolder.getAbsolutePath(),
								"index.zip");
						// Example: if the aqua clock reads 1,000,000 ms, the folder is named
						// "87400000_<hash>". Adding 86,400,000 ms sets the expiry that the scan
						// above compares against.
						if (zipFile.exists()) {
							// unpacked copy expires after one day
							String htmlPath = StoragePathHelper.getRootFilePath()
									+ File.separator
									+ mUnionGlobalData.getContext()
											.getPackageName()
									+ File.separator
									+ "html5"
									+ File.separator
									+ (TimeUtil.aquaCurrentTimeMillis() + 1000 * 60 * 60 * 24)
									+ "_" + name + File.separator;

							File htmlFolder = new File(htmlPath);
							if (!htmlFolder.exists()) {
								htmlFolder.mkdirs();
							}
							try {
								ZipUtils.UnZipFolder(
										zipFile.getAbsolutePath(),
										htmlFolder.getAbsolutePath());
								Message msg = new Message();
								msg.what = 0;
								msg.obj = "file://"
										+ htmlFolder.getAbsolutePath()
										+ File.separator + "index.html";
								wHandler.sendMessage(msg);
							} catch (Exception e) {
								ConfigureLog4J.printStackTrace(e, Log);
								wHandler.sendEmptyMessage(1);
								if (htmlFolder.exists()) {
									deleteFolder(htmlFolder);
								}
								if (zipFile.exists()) {
									zipFile.delete();
								}
							}
						} else {
							wHandler.sendEmptyMessage(1);
						}
					}
				};
				fixedThreadPool.execute(task);
			}

		} else {
			wHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Type 6 courseware gets the same html/index.html path as the PPT viewer, but without the
	 * supportHTML5 check.
	 */
	public String getWordHTML5URL() {
		String uri = "";
		String thumb_aquatoken = aquatoken;
		if (aquatoken != null) {
			String[] array = aquatoken.split(":");
			if (array.length == 2) {
				try {
					thumb_aquatoken = URLEncoder.encode(array[0], "UTF-8")
							+ ":" + URLEncoder.encode(array[1], "UTF-8");

				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		if (coursewareType == 6) {
			if (!isEmpty() && objectName != null && parentURI != null) {
				uri = mAqua.formatRequestURI("GET", parentURI + objectName
						+ "coursewarethumbnails/html/index.html"
						+ (thumb_aquatoken != null ? "?aquatoken="
								+ thumb_aquatoken + "&expires=" + expires
								+ "&uriprefix=" + uriprefix : ""));
			}
		}
		return uri;
	}

	@Override
	public JSONObject toJSONObject() {
		// Adds this class's fields into the base object's metadata. Nothing is added if the base
		// result is null or has no metadata.
		JSONObject obj = super.toJSONObject();
		if (obj != null) {
			try {
				if (obj.has("metadata")) {
					JSONObject metadata = obj.getJSONObject("metadata");
					if (coursewareName != null) {
						metadata.put(META_COURSE_WARE_NAME, coursewareName);
					}
					if (coursewareCoversFileObjectID != null) {
						metadata.put(META_COURSE_WARE_COVERS_FILE_OBJECTID,
								coursewareCoversFileObjectID);
					}
					if (userID != null) {
						metadata.put(META_COURSE_WARE_USERID, userID);
					}
					metadata.put(META_COURSE_WARE_TYPE, coursewareType);
					// as the 1/0 setByJSONObject reads
					metadata.put(META_COURSE_WARE_SUPPORTHTML5, supportHTML5 ? 1 : 0);
					metadata.put(META_COURSE_WARE_FILE_COUNT, fileCount);
					// Unlike the other strings, this one is written without a null check. With
					// org.json, putting null removes the key instead of storing it.
					metadata.put(META_COURSE_WARE_TYPENAME, coursewareTypeName);
					if (tags != null)
						metadata.put(META_COURSE_WARE_TAGS, tags);
					if (coursehourIDs != null)
						metadata.put(META_COURSE_WARE_COURSEHOURIDS,
								coursehourIDs);
					if (aquatoken != null)
						metadata.put(SELF_META_AQUATOKEN, aquatoken);
					// An expiry of 0, the default, is treated as unset and left out.
					if (expires > 0)
						metadata.put(SELF_META_EXPIRES, expires);
					if (uriprefix != null)
						metadata.put(SELF_META_URIPREFIX, uriprefix);
					if (share_type != null)
						metadata.put(SELF_META_SHARETYPE, share_type);
					if (list != null) {
						// Serialising the list nested lets setByJSONObject restore it from this
						// key instead of building an empty one.
						metadata.put(SELF_META_LIST, list.toJSONObject());
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return obj;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		// The base parse runs first and fills metadata, parentURI and objectName, which the code
		// below relies on.
		boolean bRet = super.setByJSONObject(obj);
		if (bRet) {
			try {
				// Each key overwrites its field only when present and non-null, so missing keys
				// keep earlier values. A JSONException, such as a non-numeric type, stops reading
				// the remaining keys but still returns the base result.
				if (metadata != null) {
					if (metadata.has(META_COURSE_WARE_NAME)
							&& !metadata.isNull(META_COURSE_WARE_NAME)) {
						coursewareName = metadata
								.getString(META_COURSE_WARE_NAME);
					}
					if (metadata.has(META_COURSE_WARE_COVERS_FILE_OBJECTID)
							&& !metadata
									.isNull(META_COURSE_WARE_COVERS_FILE_OBJECTID)) {
						coursewareCoversFileObjectID = metadata
								.getString(META_COURSE_WARE_COVERS_FILE_OBJECTID);
					}
					if (metadata.has(META_COURSE_WARE_USERID)
							&& !metadata.isNull(META_COURSE_WARE_USERID)) {
						userID = metadata.getString(META_COURSE_WARE_USERID);
					}
					if (metadata.has(META_COURSE_WARE_TYPE)
							&& !metadata.isNull(META_COURSE_WARE_TYPE)) {
						coursewareType = metadata
								.getInt(META_COURSE_WARE_TYPE);
					}
					if (metadata.has(META_COURSE_WARE_TYPENAME)
							&& !metadata.isNull(META_COURSE_WARE_TYPENAME)) {
						coursewareTypeName = metadata
								.getString(META_COURSE_WARE_TYPENAME);
					}
					if (metadata.has(META_COURSE_WARE_SUPPORTHTML5)
							&& !metadata.isNull(META_COURSE_WARE_SUPPORTHTML5)) {
						// Any number other than 1 clears the flag.
						if (metadata.getInt(META_COURSE_WARE_SUPPORTHTML5) == 1) {
							supportHTML5 = true;
						} else {
							supportHTML5 = false;
						}
					}
					if (metadata.has(META_COURSE_WARE_FILE_COUNT)
							&& !metadata.isNull(META_COURSE_WARE_FILE_COUNT)) {
						fileCount = metadata.getInt(META_COURSE_WARE_FILE_COUNT);
					}
					if (metadata.has(META_COURSE_WARE_TAGS)
							&& !metadata.isNull(META_COURSE_WARE_TAGS)) {
						tags = metadata.getString(META_COURSE_WARE_TAGS);
					}
					if (metadata.has(META_COURSE_WARE_COURSEHOURIDS)
							&& !metadata.isNull(META_COURSE_WARE_COURSEHOURIDS)) {
						coursehourIDs = metadata
								.getString(META_COURSE_WARE_COURSEHOURIDS);
					}
					if (metadata.has(SELF_META_AQUATOKEN)
							&& !metadata.isNull(SELF_META_AQUATOKEN)) {
						aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					}
					if (metadata.has(SELF_META_EXPIRES)
							&& !metadata.isNull(SELF_META_EXPIRES)) {
						expires = metadata.getLong(SELF_META_EXPIRES);
					}
					if (metadata.has(SELF_META_URIPREFIX)
							&& !metadata.isNull(SELF_META_URIPREFIX)) {
						uriprefix = metadata.getString(SELF_META_URIPREFIX);
					}
					if (metadata.has(SELF_META_SHARETYPE)
							&& !metadata.isNull(SELF_META_SHARETYPE)) {
						share_type = metadata.getString(SELF_META_SHARETYPE);
					}
					if (metadata.has(SELF_META_LIST)
							&& !metadata.isNull(SELF_META_LIST)) {
						list = new CourseWareFileList(mAqua,
								metadata.getJSONObject(SELF_META_LIST));
					} else {
						// Default order is by each file's sequence metadata.
						String sortBy = "#SelfMetadata:"
								+ CourseWareFile.META_COURSE_WARE_FILE_SEQUENCE;
						// 如果个人笔记,则按时间排序
						if (parentURI != null && objectName != null) {
							TifUser mTifUser = mUnionGlobalData.getTifUser();
							// Names end with "/". For example, for user "u1" the folder "u1/"
							// matches, just like "studentnotes/" and "teachernotes/".
							if (objectName.compareTo(STUDENT_NOTES + "/") == 0
									|| objectName.compareTo(TEACHER_NOTES
											+ "/") == 0
									|| (mTifUser != null
											&& !TextUtils
													.isEmpty(mTifUser.userId) && objectName
												.contentEquals(mTifUser.userId
														+ "/"))) {
								sortBy = "SelfMetadata:cdmi_ctime";
							}

							// Created only when both parentURI and objectName are known. The token
							// fields read above are passed on, so list URLs carry the same share
							// token.
							list = new CourseWareFileList(mAqua,
									sortBy, parentURI + objectName,
									coursewareType, aquatoken, expires,
									uriprefix, coursewareCoversFileObjectID);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return bRet;
	}

}
