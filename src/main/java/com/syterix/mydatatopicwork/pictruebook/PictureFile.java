/*
 * Models one page of picture-book courseware as a stored attachment, with its metadata, comments
 * and answers. Both constructors fill fields from a JSON record through setByJSONObject, and
 * toJSONObject writes the same keys back, so a page survives a round trip. getURL and
 * getThumbnailURL build signed GET addresses from the token fields. The two root-folder getters
 * turn fileSequence into the storage paths used to save the student note and to list comments.
 * updateCommentList refreshes those on the pool and reports back through the caller's Handler.
 */
package com.syterix.mydatatopicwork.pictruebook;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureFile extends aquaAttachmentObject {
	static private Logger Log = Logger.getLogger(PictureFile.class);

	public static String META_COURSE_WARE_FILE_NAME = "file_name";
	public static String META_COURSE_WARE_FILE_SEQUENCE = "file_sequence";
	public static String META_COURSE_WARE_FILE_SIZE = "file_size";
	public static String META_COURSE_WARE_IS_COVER = "is_cover";
	public static String META_COURSE_WARE_MULTIPLETEXTS = "multipleTexts"; // 可能有多项字符串数据
	public static String META_COURSE_WARE_OBJECTID = "courseware_objectID";
	public static String META_COURSE_WARE_FILE_OBJECTID = "courseware_file_objectID";
	public static String META_COURSE_WARE_USER_ID = "user_id";
	public static String SELF_META_AQUATOKEN = "aquatoken";
	public static String SELF_META_EXPIRES = "expires";
	public static String SELF_META_URIPREFIX = "uriprefix";
	public static String SELF_META_WORKPARENTURI = "workParentURI";
	public static String SELF_META_COURSEWAREURI = "courseWareURI";
	public static String META_PICTUREFILE_STUDENTCOMMENT = "studentComment";
	public static String SELF_META_COMMENTLIST = "commentList";
	public static String SELF_META_TEACHERANSWERS = "teacherAnswers";
	public static String SELF_META_AUDIO_FILE = "audioFile";

	/**
	 * Metadata keys requested for this object; the SELF_META keys and the student comment key are
	 * not among them, though setByJSONObject still reads them if the record holds them.
	 */
	public static final String[] needFields = { META_COURSE_WARE_FILE_NAME, META_COURSE_WARE_FILE_SEQUENCE,
			META_COURSE_WARE_FILE_SIZE, META_COURSE_WARE_IS_COVER, META_COURSE_WARE_MULTIPLETEXTS,
			META_COURSE_WARE_OBJECTID, META_COURSE_WARE_FILE_OBJECTID, META_COURSE_WARE_USER_ID };

	// ============== 内存字段 ==============
	public String coursewareObjectID = null; // 教学课件的objectID
	public String courseware_file_objectID = null; // 教学课件文件的objectID
	public String user_id = null; // 用户id
	public String fileName = null; // 文件名称
	public int fileSequence = 0;// 文件的序列

	/**
	 * Copied from metadata as an int.
	 */
	public int fileSize = 0;
	public int isCover = 0; // 是否是封面
	public JSONArray multipleTexts = null; // 书本拍图的字符集合
	/**
	 * Access token appended to URLs; when it has the form "a:b", each half is URL-encoded
	 * separately and the colon stays literal.
	 */
	public String aquatoken = null;
	/**
	 * Written to metadata only when positive, so zero means it is left out.
	 */
	public long expires = 0;
	/**
	 * Sent unchanged as the uriprefix query parameter.
	 */
	public String uriprefix = null;
	public String workParentURI = null;// 课件文件的parentURI
	public String courseWareURI = null;// 课件文件所属的课件的parentURI

	public String studentComment = null; // 记录学生的评论
	private aquaObject studentCommentFolder = null; // 用来接收学生评论的对象
	public ArrayList<HomeworkAnswer> commentList = new ArrayList<HomeworkAnswer>(); // 记录老师的评论列表
	public ArrayList<HomeworkAnswer> teacherAnswers = new ArrayList<HomeworkAnswer>(); // 记录老师上传的答案

	// 作业页绑定的音频
	public PictureFile audioFile = null;

	// 评论集合的根目录：workParentURI + 三位文件序号 + "/"
	private String commentRootFolder = null;
	// 答案集合的根目录：「课程机构下」的「学生作品」之下「课件」的URI+“answer/”
	private String teacherAnswerRootFolder = null;

	/**
	 * 构造函数
	 * 
	 * @param mainAqua
	 */
	public PictureFile(aqua mainAqua, JSONObject _json) {
		// addNeedMetadatas runs before setByJSONObject here, and thumbnailFolderName is set only
		// after parsing.
		super(mainAqua);
		addNeedMetadatas(needFields);
		setByJSONObject(_json);
		thumbnailFolderName = "coursewarethumbnails/";
	}

	public PictureFile(aqua mainAqua, JSONObject _json, String coursewareURI, String _aquatoken, long _expires,
			String _uriprefix, String workparentURI) {
		// These fields are set before setByJSONObject, so metadata keys present in _json override
		// the constructor arguments.
		super(mainAqua);
		addNeedMetadatas(needFields);
		aquatoken = _aquatoken;
		expires = _expires;
		uriprefix = _uriprefix;
		this.courseWareURI = coursewareURI;
		this.workParentURI = workparentURI;
		setByJSONObject(_json);
		thumbnailFolderName = "coursewarethumbnails/";

	}

	/**
	 * 获取教师答案保存的根目录
	 * 
	 * @return
	 */
	public String getTeacherAnswerRootFolder() {
		// Built once and cached; later changes to fileSequence or courseWareURI do not change the
		// returned path.
		if (null == teacherAnswerRootFolder) {
			// Left-pads the sequence to three digits, e.g. 7 becomes "007" and the folder is
			// courseWareURI + "answer/007/"; a sequence of 1234 is left as "1234".
			String currentpageString = fileSequence + "";
			while (currentpageString.length() < 3) {
				currentpageString = "0" + currentpageString;
			}
			teacherAnswerRootFolder = courseWareURI + "answer/" + currentpageString + "/";
		}
		return teacherAnswerRootFolder;
	}

	/**
	 * 获取学生评语根目录
	 * 
	 * @return
	 */
	public String getCommentRootFolder() {
		if (null == commentRootFolder) {
			String currentpageString = fileSequence + "";
			while (currentpageString.length() < 3) {
				currentpageString = "0" + currentpageString;
			}
			// For fileSequence 12 this gives workParentURI + "012/"; it is cached like the answer
			// folder.
			commentRootFolder = workParentURI + currentpageString + "/";
		}
		return commentRootFolder;
	}

	@Override
	public String getURL() {
		String myaquatoken = aquatoken;
		if (null != myaquatoken) {
			// Only a token with exactly one colon is encoded; any other shape is sent as is.
			String[] s = myaquatoken.split(":");
			if (2 == s.length) {
				try {
					myaquatoken = URLEncoder.encode(s[0], "UTF-8") + ":" + URLEncoder.encode(s[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		String ret = "";
		// Returns "" when the object is empty or lacks a name or parent; the query string is added
		// only when a token exists.
		if (!isEmpty() && (null != objectName) && (null != parentURI)) {
			ret = mAqua.formatRequestURI(
					"GET",
					parentURI
							+ objectName
							+ (null == myaquatoken ? "" : ("?aquatoken=" + myaquatoken + "&expires=" + expires + "&uriprefix="
									+ uriprefix)));
		}
		Log.info("getURL = " + ret);
		return ret;
	}

	@Override
	public String getThumbnailURL() {
		String ret = super.getThumbnailURL();
		// The fallback is used only when the inherited thumbnail URL is null or empty; it looks
		// under parentURI + "coursewarethumbnails/" by objectID, not by objectName.
		if ((null == ret) || (0 == ret.length())) {
			String myaquatoken = aquatoken;
			if (null != myaquatoken) {
				String[] s = myaquatoken.split(":");
				if (2 == s.length) {
					try {
						myaquatoken = URLEncoder.encode(s[0], "UTF-8") + ":" + URLEncoder.encode(s[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
			if (!isEmpty() && (null != parentURI) && (null != objectID)) {
				ret = mAqua.formatRequestURI(
						"GET",
						parentURI
								+ "coursewarethumbnails/"
								+ objectID
								+ (null == myaquatoken ? "" : ("?aquatoken=" + myaquatoken + "&expires=" + expires
										+ "&uriprefix=" + uriprefix)));
			}
		}
		Log.info("getThumbnailURL = " + ret);
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject ret = super.toJSONObject();
		if (null != ret) {
			try {
				// Fields are added only into an existing "metadata" object; if the base JSON has
				// none, nothing from this class is written.
				if (ret.has("metadata")) {
					JSONObject metaJson = ret.getJSONObject("metadata");
					if (!TextUtils.isEmpty(coursewareObjectID)) {
						metaJson.put(META_COURSE_WARE_OBJECTID, coursewareObjectID);
					}
					if (!TextUtils.isEmpty(courseware_file_objectID)) {
						metaJson.put(META_COURSE_WARE_FILE_OBJECTID, courseware_file_objectID);
					}
					if (!TextUtils.isEmpty(user_id)) {
						metaJson.put(META_COURSE_WARE_USER_ID, user_id);
					}
					if (null != fileName) {
						metaJson.put(META_COURSE_WARE_FILE_NAME, fileName);
					}

					// These three ints are always written, even when zero.
					metaJson.put(META_COURSE_WARE_FILE_SEQUENCE, fileSequence);
					metaJson.put(META_COURSE_WARE_FILE_SIZE, fileSize);
					metaJson.put(META_COURSE_WARE_IS_COVER, isCover);

					if (null != aquatoken) {
						metaJson.put(SELF_META_AQUATOKEN, aquatoken);
					}
					if (0 < expires) {
						metaJson.put(SELF_META_EXPIRES, expires);
					}
					if (null != uriprefix) {
						metaJson.put(SELF_META_URIPREFIX, uriprefix);
					}
					if (null != workParentURI) {
						metaJson.put(SELF_META_WORKPARENTURI, workParentURI);
					}
					if (null != courseWareURI) {
						metaJson.put(SELF_META_COURSEWAREURI, courseWareURI);
					}
					if (null != audioFile) {
						metaJson.put(SELF_META_AUDIO_FILE, audioFile.toJSONObject());
					}
					if (null != studentComment) {
						metaJson.put(META_PICTUREFILE_STUDENTCOMMENT, studentComment);
					}
					// Empty lists are left out, which setByJSONObject treats as leaving its
					// current list untouched.
					if ((null != commentList) && (0 < commentList.size())) {
						JSONArray list = new JSONArray();
						for (int i = 0; i < commentList.size(); i++) {
							list.put(commentList.get(i).toJSONObject());
						}
						metaJson.put(SELF_META_COMMENTLIST, list);
					}
					if ((null != teacherAnswers) && (0 < teacherAnswers.size())) {
						JSONArray list = new JSONArray();
						for (int i = 0; i < teacherAnswers.size(); i++) {
							list.put(teacherAnswers.get(i).toJSONObject());
						}
						metaJson.put(SELF_META_TEACHERANSWERS, list);
					}
					if (multipleTexts != null) {
						// Stored as JSON text, not as an array; setByJSONObject parses that text
						// back with new JSONArray.
						metaJson.put(META_COURSE_WARE_MULTIPLETEXTS, multipleTexts.toString());
					}
				}
			} catch (JSONException e) {
				// A failure part way through leaves the keys written so far and still returns the
				// object.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setByJSONObject(JSONObject json) {
		boolean ret = super.setByJSONObject(json);

		// Fields are read only when the base class accepted the JSON; keys that are missing or
		// null keep the field's current value.
		if (ret) {
			try {
				if (null != metadata) {
					if (!TextUtils.isEmpty(JSONUtils.getString(metadata, META_COURSE_WARE_OBJECTID))) {
						coursewareObjectID = metadata.getString(META_COURSE_WARE_OBJECTID);
					}
					if (!TextUtils.isEmpty(JSONUtils.getString(metadata, META_COURSE_WARE_FILE_OBJECTID))) {
						courseware_file_objectID = metadata.getString(META_COURSE_WARE_FILE_OBJECTID);
					}
					if (!TextUtils.isEmpty(JSONUtils.getString(metadata, META_COURSE_WARE_USER_ID))) {
						user_id = metadata.getString(META_COURSE_WARE_USER_ID);
					}
					if (metadata.has(META_COURSE_WARE_FILE_NAME) && (!metadata.isNull(META_COURSE_WARE_FILE_NAME))) {
						fileName = metadata.getString(META_COURSE_WARE_FILE_NAME);
					}

					if (null != metadata.optJSONObject(SELF_META_AUDIO_FILE)) {
						// The audio page is built with the short constructor, so it gets only the
						// token and URI fields its own metadata carries.
						audioFile = new PictureFile(mAqua, metadata.optJSONObject(SELF_META_AUDIO_FILE));
					}
					
					if (metadata.has(META_COURSE_WARE_FILE_SEQUENCE)
							&& (!metadata.isNull(META_COURSE_WARE_FILE_SEQUENCE))) {
						fileSequence = metadata.optInt(META_COURSE_WARE_FILE_SEQUENCE);
					}
					if (metadata.has(META_COURSE_WARE_FILE_SIZE) && (!metadata.isNull(META_COURSE_WARE_FILE_SIZE))) {
						this.fileSize = metadata.getInt(META_COURSE_WARE_FILE_SIZE);
					}
					if (metadata.has(META_COURSE_WARE_IS_COVER) && (!metadata.isNull(META_COURSE_WARE_IS_COVER))) {
						this.isCover = metadata.getInt(META_COURSE_WARE_IS_COVER);
					}
					if (metadata.has(SELF_META_AQUATOKEN) && (!metadata.isNull(SELF_META_AQUATOKEN))) {
						this.aquatoken = metadata.getString(SELF_META_AQUATOKEN);
					}
					if (metadata.has(SELF_META_EXPIRES) && (!metadata.isNull(SELF_META_EXPIRES))) {
						this.expires = metadata.getLong(SELF_META_EXPIRES);
					}
					if (metadata.has(SELF_META_URIPREFIX) && (!metadata.isNull(SELF_META_URIPREFIX))) {
						this.uriprefix = metadata.getString(SELF_META_URIPREFIX);
					}
					if (metadata.has(SELF_META_WORKPARENTURI) && (!metadata.isNull(SELF_META_WORKPARENTURI))) {
						this.workParentURI = metadata.getString(SELF_META_WORKPARENTURI);
					}
					if (metadata.has(META_COURSE_WARE_MULTIPLETEXTS)
							&& (!metadata.isNull(META_COURSE_WARE_MULTIPLETEXTS))) {
						// A malformed string throws here, and the remaining keys, such as
						// courseWareURI, the comment and the lists, are then not read.
						multipleTexts = new JSONArray(metadata.getString(META_COURSE_WARE_MULTIPLETEXTS));
					}
					if (metadata.has(SELF_META_COURSEWAREURI) && (!metadata.isNull(SELF_META_COURSEWAREURI))) {
						this.courseWareURI = metadata.getString(SELF_META_COURSEWAREURI);
					}
					if (metadata.has(META_PICTUREFILE_STUDENTCOMMENT)
							&& (!metadata.isNull(META_PICTUREFILE_STUDENTCOMMENT))) {
						this.studentComment = metadata.getString(META_PICTUREFILE_STUDENTCOMMENT);
					}
					if (metadata.has(SELF_META_COMMENTLIST) && (!metadata.isNull(SELF_META_COMMENTLIST))) {
						JSONArray list = metadata.getJSONArray(SELF_META_COMMENTLIST);
						// An empty array keeps the existing entries rather than clearing them.
						if (0 < list.length()) {
							if (null == commentList) {
								commentList = new ArrayList<HomeworkAnswer>();
							}
							commentList.clear();
							for (int i = 0; i < list.length(); i++) {
								commentList.add(new HomeworkAnswer(mAqua, list.getJSONObject(i)));
							}
						}
					}

					// Same rule as commentList: a non-empty array replaces the current answers, an
					// empty one keeps them.
					if (metadata.has(SELF_META_TEACHERANSWERS) && (!metadata.isNull(SELF_META_TEACHERANSWERS))) {
						JSONArray list = metadata.getJSONArray(SELF_META_TEACHERANSWERS);
						if (0 < list.length()) {
							if (null == teacherAnswers) {
								teacherAnswers = new ArrayList<HomeworkAnswer>();
							}
							teacherAnswers.clear();
							for (int i = 0; i < list.length(); i++) {
								teacherAnswers.add(new HomeworkAnswer(mAqua, list.getJSONObject(i)));
							}
						}
					}

				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * 更新学生评语
	 * 
	 * @param comment
	 */
	public void updateStudentComment(String comment, Handler wHandler) {
		JSONObject cdmi = new JSONObject();
		try {
			// A null comment deletes the note: it is sent as "" because put(key, null) would drop
			// the key and leave the stored note unchanged.
			cdmi.put(META_PICTUREFILE_STUDENTCOMMENT, comment == null ? "" : comment);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// The container is made once and reused; it requests only the student-comment key.
		if (null == studentCommentFolder) {
			String[] needMetadata = { META_PICTUREFILE_STUDENTCOMMENT };
			studentCommentFolder = new aquaObject(mAqua);
			studentCommentFolder.objectType = "application/cdmi-container";
			studentCommentFolder.setNeedMetadatas(needMetadata);
		}
		// Creates or updates a container at the comment root folder with the note as its metadata;
		// the result reaches wHandler.
		studentCommentFolder.createCDMIObject(getCommentRootFolder(), cdmi, null, wHandler);
	}

	public void updateCommentList(final Handler wHandler) {
		// Runs on the shared pool; studentComment is changed from that worker thread.
		aqua.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				final Message msg = new Message();
				// 1 marks failure and is changed to 0 only when the listing succeeds; the message
				// is sent in both cases.
				msg.what = 1;
				aquaQuery query = new aquaQuery("application/cdmi-container");
				// Lists every container whose parent is this page's comment folder, such as
				// workParentURI + "003/" for page 3.
				query.setRootCondition(0, "parentURI", "== ", getCommentRootFolder());
				HomeworkAnwserList list = new HomeworkAnwserList(mAqua, query);
				if (list.getOnline(true, 1).isSuccess()) {
					// commentList is replaced only on a successful query; on failure the old
					// entries stay. It is replaced on the handler's thread, where the list views
					// that show it read it.
					final ArrayList<HomeworkAnswer> fetched = new ArrayList<HomeworkAnswer>();
					msg.what = 0;
					ArrayList tmpList = list.getList();
					for (int i = 0; i < tmpList.size(); i++) {
						fetched.add((HomeworkAnswer) tmpList.get(i));
					}
					// 将上传任务中存放于该位置的附件对象添加进集合
					ArrayList addList = AquaObjectHaveAttachmentService
							.getUploadAquaObjectHaveAttachment(mAqua, getCommentRootFolder());
					if ((null != addList) && (0 < addList.size())) {
						for (int i = 0; i < addList.size(); i++) {
							fetched.add((HomeworkAnswer) addList.get(i));
						}
						// The returned list is emptied once its items are copied.
						addList.clear();
					}
					// This is posted before sendMessage on the same handler, so the list is
					// already replaced when msg is handled.
					wHandler.post(new Runnable() {
						@Override
						public void run() {
							commentList.clear();
							commentList.addAll(fetched);
						}
					});
				}
				// The note is re-read whether or not the comment listing succeeded.
				try {
					if (null == studentCommentFolder) {
						String[] needMetadata = { META_PICTUREFILE_STUDENTCOMMENT };
						// First call: the container is built from the comment root path; later
						// calls refresh it with get.
						studentCommentFolder = new aquaObject(mAqua, getCommentRootFolder(), needMetadata, true);
					} else {
						studentCommentFolder.get(null, true);
					}
					// studentComment is overwritten only when the fetched metadata holds a
					// non-null note.
					if ((null != studentCommentFolder.metadata) && studentCommentFolder.metadata.has(META_PICTUREFILE_STUDENTCOMMENT)
							&& (!studentCommentFolder.metadata.isNull(META_PICTUREFILE_STUDENTCOMMENT))) {
						studentComment = studentCommentFolder.metadata.getString(META_PICTUREFILE_STUDENTCOMMENT);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		// Both lists are emptied before the base class finalizer runs.
		commentList.clear();
		teacherAnswers.clear();
		super.finalize();
	}
}
