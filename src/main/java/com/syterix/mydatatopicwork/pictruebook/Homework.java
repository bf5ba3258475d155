/*
 * Models one homework assignment stored as CDMI objects: the assignment container at
 * TopicworkDefaultValue.HomeWorksRootFolder + workID + "/", and one student's submission container
 * beneath it at workID/userObjectID/. The constructors load the assignment first and then the
 * student's container; for the logged-in student the container is created with status "edit" when
 * it is absent, and a PictureList and a teacher CommentList hang off the result. Metadata moves
 * between fields and JSON through paired set...ByJSONObject and ...ToJSONObject helpers, which
 * setByJSONObject and toJSONObject drive in a fixed order. Network work runs on thread pools and
 * reports back through a Handler. submit and unsubmit switch work_status between "complete" and
 * "edit" and create or delete the linked submission comment, and checkHasNew compares last-update
 * strings against last-read records.
 */
package com.syterix.mydatatopicwork.pictruebook;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.CommentLastRead;
import com.syterix.mydatatopicwork.CommentList;
import com.syterix.mydatatopicwork.LastRecord;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.unionlogin.aquapass.LearningState;
import com.syterix.unionlogin.aquapass.Points;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业对象：包括教师作业布置，学生作业提交。topiowork基本单元
 * 
 */
public class Homework extends aquaObject {
	private static Logger Log = Logger.getLogger(Homework.class);
	/**CPU核心数*/
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * 线程池
	 */
	public final static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(cpuCount * 2, new MyDefaultThreadFactory("Homework"));
	// 作业定义课程课件属性
	public static String META_COURSE_WARE_NAME = "courseware_name";
	public static String META_COURSE_WARE_COVERS_FILE_OBJECTID = "courseware_covers_file_objectID";
	public static String META_COURSE_WARE_USERID = "user_id";
	public static String META_COURSE_WARE_TYPE = "courseware_type";
	public static String META_COURSE_WARE_FILE_COUNT = "file_count";
	public static String META_COURSE_WARE_TAGS = "tags";
	public static String META_COURSE_WARE_COURSEHOURIDS = "coursehour_IDs";

	// 作业定义课程作业属性
	public static String META_WORK_SUBJECT = "work_subject";// 作业主题
	public static String META_WORK_DESC = "work_desc";// 作业要求
	public static String META_WORK_TYPE = "work_type";// 作业类型

	public static String META_TOPIC_LASTUPDATE = "topic_lastupdate";// 'Array({"o":"objectID",
																	// "t":"ctime"},{...})'，objectID是topic的objectID,ctime为此topic最后的更新时间
	public static String META_WORK_TOPICWORK = "topicworks"; // path：topicwork地址
	public static String META_WORK_OPENANSWER = "openAnswer"; // 是否公开答案
	public static String META_WORK_NEEDCOMMENT = "needComment"; // 是否需要老师审批
	public static String META_WORK_COURSEHOURID = "coursehourID";
	public static String META_WORK_COURSEID = "courseID";

	public static String META_ACCESS_TYPE = "access_type";
	public static String META_CONTENT_TYPE = "content_type";
	public static String META_REQUEST_URI = "request_uri";
	public static String META_AQUATOKEN = "aquatoken";
	public static String META_EXPIRES = "expires";
	public static String META_URIPREFIX = "uriprefix";
	public static String META_SHARETYPE = "share_type";

	// 学生提交作业属性
	public static String META_USER_ID = "user_ID";
	public static String META_USER_NAME = "user_name";
	public static String META_WORK_STATUS = "work_status";// '是否提交 complete：已提交，edit：未提交',
	public static String META_WORK_FROM = "work_from"; // 'comment对象的objectID',
	public static String META_WORK_FINISHCOMMENT = "finishComment"; //批阅完成 0未完成 1完成
	
	// 最后更新
	public static String META_SUBJECT_LASTUPDATE = "subject_lastupdate";
	public static String META_PAAS_TOTALCOUNT = "paas_totalcount";

	/**
	 * Keys with the SELF_META prefix are written into metadata by the ...ToJSONObject helpers and
	 * read back by the set...ByJSONObject helpers. They carry object IDs, times and descriptions
	 * that this class derives itself, alongside the server's own fields.
	 */
	public static String SELF_META_WORK_ID = "work_id";
	public static String SELF_META_HOMEWORK_OID = "homework_OID";
	public static String SELF_META_HOMEWORK_CTIME = "homework_ctime";

	public static String SELF_META_USER_WORK_OID = "user_work_OID";
	public static String SELF_META_USER_WORK_MTIME = "user_work_mtime";
	public static String SELF_META_USER_WORK_DESC = "user_work_desc";
	public static String SELF_META_USEROBJECTID = "userObjectID";
	public static String SELF_META_PICTUREFILE_LIST = "pictureFileList";

	/**
	 * Field list requested whenever the assignment container is read, in getHomeworkInThread and
	 * checkHasNewInThread.
	 */
	protected final static String[] workObjectFields = { META_WORK_SUBJECT, META_WORK_DESC, META_ACCESS_TYPE, META_CONTENT_TYPE, META_REQUEST_URI, META_AQUATOKEN, META_WORK_COURSEHOURID, META_WORK_COURSEID, META_TOPIC_LASTUPDATE, META_EXPIRES, META_URIPREFIX, META_SHARETYPE,
			META_WORK_TYPE, META_WORK_TOPICWORK, META_WORK_OPENANSWER, META_WORK_NEEDCOMMENT };

	/**
	 * Field list requested when getUserHomeworkInThread reads a student's submission container.
	 */
	protected final static String[] userHomeworkFields = { META_USER_ID, META_USER_NAME, META_WORK_DESC, META_WORK_STATUS, META_WORK_FROM, META_WORK_FINISHCOMMENT, META_SUBJECT_LASTUPDATE, META_PAAS_TOTALCOUNT };

	/**
	 * Registered through setNeedMetadatas in every constructor. getHomeworkInThread turns it into
	 * the field part of the courseware request by calling getNeedMetadataString.
	 */
	public final static String[] needFields = { META_COURSE_WARE_NAME, META_COURSE_WARE_COVERS_FILE_OBJECTID, META_COURSE_WARE_USERID, META_COURSE_WARE_TYPE, META_COURSE_WARE_FILE_COUNT, META_COURSE_WARE_TAGS, META_COURSE_WARE_COURSEHOURIDS };

	public String workID = null;
	public String homework_OID = null;
	/**
	 * Taken from the container's ctime in getHomeworkInThread, and round-tripped through
	 * SELF_META_HOMEWORK_CTIME.
	 */
	public long homework_ctime = 0;
	/**
	 * Recomputed by checkHomeworkHasNew after each load of the assignment container; it stays
	 * false when no last-read record object exists.
	 */
	public boolean homeworkHasNew = false;
	/**
	 * Parsed from the string value of META_TOPIC_LASTUPDATE into entries of the form {"o":
	 * objectID, "t": time}, and written back as a string by homeworkToJSONObject.
	 */
	public JSONArray homeworklastupdate = null;// Array()
	public String workSubject = null;
	public String workDesc = null;
	public int workType = 0;
	public String topicworks = null;
	/**
	 * Read as a JSON boolean, or as an integer where anything above 0 counts as true; always
	 * serialized as a boolean.
	 */
	public boolean openAnswer = false;
	public boolean needComment = false;
	public String coursehourID = null;
	public String courseID = null;
	/**
	 * access_type, content_type and request_uri must all be non-empty before getHomeworkInThread
	 * sends its second request for the courseware object.
	 */
	private String access_type = null;
	private String content_type = null;
	private String request_uri = null;
	/**
	 * Used in the request query only when it splits on ":" into exactly two parts; each part is
	 * URL-encoded separately.
	 */
	public String aquatoken = null;
	/**
	 * Written to JSON and added to the query only when it is greater than 0.
	 */
	public long expires = 0;
	public String uriprefix = null;
	public String share_type = null;

	public String user_work_OID = null;
	public long user_work_mtime = 0;
	public String userObjectID = null;
	/**
	 * Compared as a plain string against LastRecord.cdmi_ctime for user_work_OID in
	 * checkUserCommentHasNew.
	 */
	public String userCommentLastupdate = null;
	public boolean userworkHasNew = false;
	public int paasTotalCount = 0;

	public String user_ID = null;
	public String user_name = null;
	/**
	 * Either "complete", set by submit, or "edit", the initial value and the value after unsubmit.
	 * unsubmit(Handler) acts only on "complete".
	 */
	public String work_status = null;
	/**
	 * objectID of the submission comment. unsubmit(String, String, Handler) requires it to be
	 * non-empty, and teacherFinishComment reads that comment back through it.
	 */
	public String work_from = null;
	public int finishComment = 0;

	/**
	 * Receives the student container's META_WORK_DESC, kept apart from workDesc, which holds the
	 * assignment's requirement text.
	 */
	public String userWorkDesc = null;

	public String coursewareName = null;
	public String coursewareCoversFileObjectID = null;
	public String userID = null;
	/**
	 * Starts at 1; getHomeworkInThread fetches the picture list online only for types 1 and 4.
	 */
	public int coursewareType = 1;
	public int fileCount = 0;
	public String tags = null;
	public String coursehourIDs = null;

	/**
	 * Rebuilt by setCoursewareByJSONObject on every parse, then replaced by a saved copy when
	 * metadata carries SELF_META_PICTUREFILE_LIST.
	 */
	public PictureList list = null;
	private AppUser appUser = null;

	/**
	 * Set to null when the student container could not be read or created. submit, unsubmit and
	 * teacherFinishComment all check for null before using it.
	 */
	protected aquaObject userObject = null;
	public CommentList teacherComments = null;
	/**
	 * Created lazily once homework_OID is known and a pasSUser exists. Its get call is
	 * synchronized on the instance because several pool threads can refresh it.
	 */
	public CommentLastRead mCommentLastRead = null;
	/**
	 * Created on the first call to getStudentCompleteHomeworks and reused afterwards.
	 */
	public StudentHomeworks studentCompleteHomeworks = null;
	
	public UnionLogin mUnionLogin = null;
	
	/**
	 * Passed to LearningState when a submission is recorded or withdrawn; only the first
	 * constructor sets it.
	 */
	public int bshowMedal = 0;

	/**
	 * Passed to LearningState together with the student object's ID when a submission is recorded
	 * or removed.
	 */
	public int courseHourHomeworkCount = 0;

	/**
	 * Loads the assignment, using hworkObject when given and fetching it when null, then loads the
	 * current user's submission container. Both calls run on the caller's thread and their results
	 * are dropped. aUser must be non-null, because its objectID is read directly.
	 */
	public Homework(UnionLogin unionLogin, aqua aqua, AppUser aUser, String wid, aquaObject hworkObject, int _bshowMedal) {
		super(aqua);
		mUnionLogin = unionLogin;
		setNeedMetadatas(needFields);
		workID = wid;
		appUser = aUser;
		bshowMedal = _bshowMedal;

		// The assignment has to load first: the user load copies workSubject, workDesc and
		// workType into a newly created container, and builds the CommentList from homework_OID.
		getHomeworkInThread(hworkObject);
		getUserHomeworkInThread(null, appUser.objectID);
	}

	/**
	 * Runs the full load on aqua's pool: assignment, then submission, then picture answers. The
	 * chain stops at the first failure, and that result is the one sent to mHandler.
	 */
	public Homework(UnionLogin unionLogin, aqua aqua, final AppUser aUser, final String wid, final String uid, final Handler mHandler) {
		super(aqua);
		mUnionLogin = unionLogin;
		setNeedMetadatas(needFields);
		workID = wid;
		userObjectID = uid;
		appUser = aUser;
		aqua.fixedThreadPool.execute(new MyRunnable(mHandler) {
			@Override
			public void run() {
				XHResult result = getHomeworkInThread(null);
				if (result.isSuccess()) {
					// A null uid is enough here, because userObjectID was already set to uid
					// above.
					result = getUserHomeworkInThread(null, null);
					if (result.isSuccess()) {
						result = getUserHomeworkAnswerInThread();
					}
				}
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	/**
	 * Restores the object from JSON such as toJSONObject produces, and takes the student container
	 * directly. The uid is objectName minus its last character, so "u1/" becomes "u1". userWorkObj
	 * must be non-null with a non-empty name. appUser is left null, so a missing container is
	 * never created on this path.
	 */
	public Homework(UnionLogin unionLogin, aqua aqua, JSONObject json, aquaObject userWorkObj) {
		super(aqua);
		mUnionLogin = unionLogin;
		setNeedMetadatas(needFields);
		setByJSONObject(json);
		getUserHomeworkInThread(userWorkObj, userWorkObj.objectName.substring(0, userWorkObj.objectName.length() - 1));
	}

	// 作业容器metadata数据
	private void setHomeworkByJSONObject(JSONObject json) {
		if (null != json) {
			try {
				if (json.has(SELF_META_HOMEWORK_OID) && !json.isNull(SELF_META_HOMEWORK_OID)) {
					homework_OID = metadata.getString(SELF_META_HOMEWORK_OID);
				}
				if (json.has(SELF_META_HOMEWORK_CTIME) && !json.isNull(SELF_META_HOMEWORK_CTIME)) {
					homework_ctime = metadata.getLong(SELF_META_HOMEWORK_CTIME);
				}
				if (json.has(SELF_META_WORK_ID) && !json.isNull(SELF_META_WORK_ID)) {
					workID = metadata.getString(SELF_META_WORK_ID);
				}
				if (json.has(META_WORK_TYPE) && !json.isNull(META_WORK_TYPE)) {
					workType = json.getInt(META_WORK_TYPE);
				}
				if (json.has(META_WORK_SUBJECT) && !json.isNull(META_WORK_SUBJECT)) {
					workSubject = json.getString(META_WORK_SUBJECT);
				}
				if (json.has(META_WORK_DESC) && !json.isNull(META_WORK_DESC)) {
					workDesc = json.getString(META_WORK_DESC);
				}
				if (json.has(META_TOPIC_LASTUPDATE) && !json.isNull(META_TOPIC_LASTUPDATE)) {
					homeworklastupdate = new JSONArray(json.getString(META_TOPIC_LASTUPDATE));
				}
				if (json.has(META_WORK_TYPE) && !json.isNull(META_WORK_TYPE)) {
					workType = json.getInt(META_WORK_TYPE);
				}
				if (json.has(META_WORK_TOPICWORK) && !json.isNull(META_WORK_TOPICWORK)) {
					topicworks = json.getString(META_WORK_TOPICWORK);
				}
				if (json.has(META_WORK_COURSEHOURID) && !json.isNull(META_WORK_COURSEHOURID)) {
					coursehourID = json.getString(META_WORK_COURSEHOURID);
				}
				if (json.has(META_WORK_COURSEID) && !json.isNull(META_WORK_COURSEID)) {
					courseID = json.getString(META_WORK_COURSEID);
				}
				// getBoolean rejects values such as 1 or 0; the fallback reads them as integers,
				// so 1 becomes true and 0 becomes false. A value that parses as neither reaches
				// the outer catch.
				if (json.has(META_WORK_OPENANSWER) && !json.isNull(META_WORK_OPENANSWER)) {
					try {
						openAnswer = json.getBoolean(META_WORK_OPENANSWER);
					} catch (JSONException e) {
						if (0 < json.getInt(META_WORK_OPENANSWER)) {
							openAnswer = true;
						} else {
							openAnswer = false;
						}
					}
				}
				if (json.has(META_WORK_NEEDCOMMENT) && !json.isNull(META_WORK_NEEDCOMMENT)) {
					try {
						needComment = json.getBoolean(META_WORK_NEEDCOMMENT);
					} catch (JSONException e) {
						if (0 < json.getInt(META_WORK_NEEDCOMMENT)) {
							needComment = true;
						} else {
							needComment = false;
						}
					}
				}
				if (json.has(META_ACCESS_TYPE) && !json.isNull(META_ACCESS_TYPE)) {
					access_type = json.getString(META_ACCESS_TYPE);
				}
				if (json.has(META_CONTENT_TYPE) && !json.isNull(META_CONTENT_TYPE)) {
					content_type = json.getString(META_CONTENT_TYPE);
				}
				if (json.has(META_REQUEST_URI) && !json.isNull(META_REQUEST_URI)) {
					request_uri = json.getString(META_REQUEST_URI);
				}
				if (json.has(META_AQUATOKEN) && !json.isNull(META_AQUATOKEN)) {
					aquatoken = json.getString(META_AQUATOKEN);
				}
				if (json.has(META_EXPIRES) && !json.isNull(META_EXPIRES)) {
					expires = json.getLong(META_EXPIRES);
				}
				if (json.has(META_URIPREFIX) && !json.isNull(META_URIPREFIX)) {
					uriprefix = json.getString(META_URIPREFIX);
				}
				if (json.has(META_SHARETYPE) && !json.isNull(META_SHARETYPE)) {
					share_type = json.getString(META_SHARETYPE);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Fills the passed object in place, or a new one when it is null. Null strings are left out,
	 * while homework_ctime, workType, openAnswer and needComment are always written.
	 */
	private JSONObject homeworkToJSONObject(JSONObject json) {
		if (null == json) {
			json = new JSONObject();
		}
		try {
			if (null != homework_OID) {
				json.put(SELF_META_HOMEWORK_OID, homework_OID);
			}
			json.put(SELF_META_HOMEWORK_CTIME, homework_ctime);
			if (null != workID) {
				json.put(SELF_META_WORK_ID, workID);
			}
			if (null != workSubject) {
				json.put(META_WORK_SUBJECT, workSubject);
			}
			if (null != workDesc) {
				json.put(META_WORK_DESC, workDesc);
			}
			if (null != homeworklastupdate) {
				json.put(META_TOPIC_LASTUPDATE, homeworklastupdate.toString());
			}
			json.put(META_WORK_TYPE, workType);
			if (topicworks != null) {
				json.put(META_WORK_TOPICWORK, topicworks);
			}
			json.put(META_WORK_OPENANSWER, openAnswer);
			json.put(META_WORK_NEEDCOMMENT, needComment);
			if (null != coursehourID) {
				json.put(META_WORK_COURSEHOURID, coursehourID);
			}
			if (null != access_type) {
				json.put(META_ACCESS_TYPE, access_type);
			}
			if (null != content_type) {
				json.put(META_CONTENT_TYPE, content_type);
			}
			if (null != request_uri) {
				json.put(META_REQUEST_URI, request_uri);
			}
			if (null != aquatoken) {
				json.put(META_AQUATOKEN, aquatoken);
			}
			if (0 < expires) {
				json.put(META_EXPIRES, expires);
			}
			if (null != uriprefix) {
				json.put(META_URIPREFIX, uriprefix);
			}
			if (null != share_type) {
				json.put(META_SHARETYPE, share_type);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	// 用户学生提交作业metadata数据
	private void setUserHomeworkByJSONObject(JSONObject json) {
		if (null != json) {
			try {
				if (json.has(SELF_META_USER_WORK_OID) && !json.isNull(SELF_META_USER_WORK_OID)) {
					user_work_OID = json.getString(SELF_META_USER_WORK_OID);
				}
				if (json.has(SELF_META_USER_WORK_MTIME) && !json.isNull(SELF_META_USER_WORK_MTIME)) {
					user_work_mtime = json.getLong(SELF_META_USER_WORK_MTIME);
				}
				if (json.has(SELF_META_USEROBJECTID) && !json.isNull(SELF_META_USEROBJECTID)) {
					userObjectID = json.getString(SELF_META_USEROBJECTID);
				}
				if (json.has(META_SUBJECT_LASTUPDATE) && !json.isNull(META_SUBJECT_LASTUPDATE)) {
					userCommentLastupdate = json.getString(META_SUBJECT_LASTUPDATE);
				}
				if (json.has(META_PAAS_TOTALCOUNT) && !json.isNull(META_PAAS_TOTALCOUNT)) {
					paasTotalCount = json.getInt(META_PAAS_TOTALCOUNT);
				}
				if (json.has(META_USER_ID) && !json.isNull(META_USER_ID)) {
					user_ID = json.getString(META_USER_ID);
				}
				if (json.has(META_USER_NAME) && !json.isNull(META_USER_NAME)) {
					user_name = json.getString(META_USER_NAME);
				}
				if (json.has(META_WORK_STATUS) && !json.isNull(META_WORK_STATUS)) {
					work_status = json.getString(META_WORK_STATUS);
				}
				
				if (json.has(META_WORK_SUBJECT) && !json.isNull(META_WORK_SUBJECT)) {
					workSubject = json.getString(META_WORK_SUBJECT);
				}
				if (json.has(META_WORK_DESC) && !json.isNull(META_WORK_DESC)) {
					// Both keys feed userWorkDesc; SELF_META_USER_WORK_DESC is read second, so it
					// wins when both are present.
					userWorkDesc = json.getString(META_WORK_DESC);
				}
				if (json.has(SELF_META_USER_WORK_DESC) && !json.isNull(SELF_META_USER_WORK_DESC)) {
					userWorkDesc = json.getString(SELF_META_USER_WORK_DESC);
				}
				if (json.has(META_WORK_FINISHCOMMENT) && !json.isNull(META_WORK_FINISHCOMMENT)) {
					finishComment = json.getInt(META_WORK_FINISHCOMMENT);
				}
				if (json.has(META_WORK_FROM) && !json.isNull(META_WORK_FROM)) {
					work_from = json.getString(META_WORK_FROM);
				}
				
				// Points the picture list at the student's folder. For example, workID "w1" and
				// userObjectID "u1" give HomeWorksRootFolder + "w1/u1/". This happens only if a
				// list already exists when this runs.
				if(list != null && !TextUtils.isEmpty(workID)  && !TextUtils.isEmpty(userObjectID)){
					String parentURI = TopicworkDefaultValue.HomeWorksRootFolder + workID + "/"+userObjectID + "/";
					list.setWorkParentURI(parentURI);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Always writes SELF_META_USER_WORK_DESC, using "" when userWorkDesc is null. A restored
	 * object therefore gets "" rather than null for it.
	 */
	private JSONObject userHomeworkToJSONObject(JSONObject json) {
		if (null == json) {
			json = new JSONObject();
		}
		try {
			if (null != user_work_OID) {
				json.put(SELF_META_USER_WORK_OID, user_work_OID);
			}
			json.put(SELF_META_USER_WORK_MTIME, user_work_mtime);
			if (null != userObjectID) {
				json.put(SELF_META_USEROBJECTID, userObjectID);
			}

			if (null != user_ID) {
				json.put(META_USER_ID, user_ID);
			}
			if (null != user_name) {
				json.put(META_USER_NAME, user_name);
			}
			if (null != workSubject) {
				json.put(META_WORK_SUBJECT, workSubject);
			}
			if (null != userWorkDesc) {
				json.put(META_WORK_DESC, userWorkDesc);
			}
			if (null != userCommentLastupdate) {
				json.put(META_SUBJECT_LASTUPDATE, userCommentLastupdate);
			}
			json.put(META_PAAS_TOTALCOUNT, paasTotalCount);
			
			if (null != userWorkDesc) {
				json.put(SELF_META_USER_WORK_DESC, userWorkDesc);
			}
			else{
				json.put(SELF_META_USER_WORK_DESC, "");
			}
			if (null != work_status) {
				json.put(META_WORK_STATUS, work_status);
			}
			if (null != work_from) {
				json.put(META_WORK_FROM, work_from);
			}
			json.put(META_WORK_FINISHCOMMENT, finishComment);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	/**
	 * Builds a fresh PictureList on every non-null input, from the inherited parentURI and
	 * objectName plus aquatoken, expires and uriprefix. Those three must already be parsed, which
	 * is why setByJSONObject calls the assignment parser first.
	 */
	private void setCoursewareByJSONObject(JSONObject json) {
		if (null != json) {
			try {
				if (json.has(META_COURSE_WARE_NAME) && !json.isNull(META_COURSE_WARE_NAME)) {
					coursewareName = json.getString(META_COURSE_WARE_NAME);
				}
				if (json.has(META_COURSE_WARE_COVERS_FILE_OBJECTID) && !json.isNull(META_COURSE_WARE_COVERS_FILE_OBJECTID)) {
					coursewareCoversFileObjectID = json.getString(META_COURSE_WARE_COVERS_FILE_OBJECTID);
				}
				if (json.has(META_COURSE_WARE_USERID) && !json.isNull(META_COURSE_WARE_USERID)) {
					userID = json.getString(META_COURSE_WARE_USERID);
				}
				if (json.has(META_COURSE_WARE_TYPE) && !json.isNull(META_COURSE_WARE_TYPE)) {
					coursewareType = json.getInt(META_COURSE_WARE_TYPE);
				}
				if (json.has(META_COURSE_WARE_FILE_COUNT) && !json.isNull(META_COURSE_WARE_FILE_COUNT)) {
					fileCount = json.getInt(META_COURSE_WARE_FILE_COUNT);
				}
				if (json.has(META_COURSE_WARE_TAGS) && !json.isNull(META_COURSE_WARE_TAGS)) {
					tags = json.getString(META_COURSE_WARE_TAGS);
				}
				if (json.has(META_COURSE_WARE_COURSEHOURIDS) && !json.isNull(META_COURSE_WARE_COURSEHOURIDS)) {
					coursehourIDs = json.getString(META_COURSE_WARE_COURSEHOURIDS);
				}
				if (json.has(META_SHARETYPE) && !json.isNull(META_SHARETYPE)) {
					share_type = json.getString(META_SHARETYPE);
				}
				list = new PictureList(mAqua, parentURI + objectName, coursewareType, aquatoken, expires, uriprefix);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Also writes aquatoken, expires, uriprefix and share_type under the same keys as
	 * homeworkToJSONObject. When both run on one object the values are identical.
	 */
	private JSONObject coursewareToJSONObject(JSONObject json) {
		if (null == json) {
			json = new JSONObject();
		}
		try {
			if (null != coursewareName) {
				json.put(META_COURSE_WARE_NAME, coursewareName);
			}
			if (null != coursewareCoversFileObjectID) {
				json.put(META_COURSE_WARE_COVERS_FILE_OBJECTID, coursewareCoversFileObjectID);
			}
			if (null != userID) {
				json.put(META_COURSE_WARE_USERID, userID);
			}
			json.put(META_COURSE_WARE_TYPE, coursewareType);
			json.put(META_COURSE_WARE_FILE_COUNT, fileCount);
			if (null != tags) {
				json.put(META_COURSE_WARE_TAGS, tags);
			}
			if (null != coursehourIDs) {
				json.put(META_COURSE_WARE_COURSEHOURIDS, coursehourIDs);
			}
			if (null != aquatoken) {
				json.put(META_AQUATOKEN, aquatoken);
			}
			if (0 < expires) {
				json.put(META_EXPIRES, expires);
			}
			if (null != uriprefix) {
				json.put(META_URIPREFIX, uriprefix);
			}
			if (null != share_type) {
				json.put(META_SHARETYPE, share_type);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	/**
	 * Lets the base class parse first, then passes its metadata to the assignment, student and
	 * courseware parsers in that order. A saved SELF_META_PICTUREFILE_LIST then replaces the list
	 * that the courseware parser just built. The base result is returned unchanged.
	 */
	@Override
	public boolean setByJSONObject(JSONObject json) {
		boolean result = super.setByJSONObject(json);
		if (result && null != metadata) {
			setHomeworkByJSONObject(metadata);
			setUserHomeworkByJSONObject(metadata);
			setCoursewareByJSONObject(metadata);
			if (metadata.has(SELF_META_PICTUREFILE_LIST) && !metadata.isNull(SELF_META_PICTUREFILE_LIST)) {
				try {
					list = new PictureList(mAqua, metadata.getJSONObject(SELF_META_PICTUREFILE_LIST));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}

	/**
	 * Adds this class's fields to the base object's "metadata" in place, since each helper mutates
	 * the object it is given. META_WORK_DESC is first written from workDesc and then overwritten
	 * with userWorkDesc when that is non-null.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		try {
			if (null != json && json.has("metadata")) {
				JSONObject metadataJson = json.getJSONObject("metadata");
				homeworkToJSONObject(metadataJson);
				userHomeworkToJSONObject(metadataJson);
				coursewareToJSONObject(metadataJson);
				if (null != list) {
					metadataJson.put(SELF_META_PICTUREFILE_LIST, list.toJSONObject());
				}
			}

		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	/**
	 * Runs on this class's own pool, sized at twice the CPU count. It sends message 0 when
	 * checkHasNewInThread returns true and 1 otherwise.
	 */
	public void checkHasNew(final Handler mHandler) {
		fixedThreadPool.execute(new MyRunnable(mHandler) {
			@Override
			public void run() {
				boolean result = checkHasNewInThread();
				if (result) {
					wHandler.sendEmptyMessage(0);
				} else {
					wHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	/**
	 * Re-reads the assignment container (ctime is not refreshed here), refreshes the last-read
	 * records and recomputes homeworkHasNew. When userObject exists it is reloaded, and the result
	 * becomes true whenever its metadata is present, even if that get failed.
	 */
	private boolean checkHasNewInThread() {
		boolean result = false;

		aquaObject obj = new aquaObject(mAqua, "application/cdmi-container", TopicworkDefaultValue.HomeWorksRootFolder + workID + "/", workObjectFields, true);
		if (obj.metadata != null) {
			homework_OID = obj.objectID;
			setHomeworkByJSONObject(obj.metadata);
		}
		
		result = getCommentLastReadInThread();
		checkHomeworkHasNew();
		if (null != userObject) {
			XHResult xhrResult = userObject.get(null, true);
			result = xhrResult.isSuccess();
			if(null != userObject && null != userObject.metadata){
				setUserHomeworkByJSONObject(userObject.metadata);
				checkUserCommentHasNew();
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Returns false when no CommentLastRead can be made, which happens while homework_OID is empty
	 * or getPasSUser returns null. Otherwise it returns whether the refresh succeeded.
	 */
	private boolean getCommentLastReadInThread(){
		boolean result = false;
		ClassUser pasSUser = mUnionLogin.getPasSUser();
		if(null == mCommentLastRead && !TextUtils.isEmpty(homework_OID) && null != pasSUser){
			mCommentLastRead = new CommentLastRead(pasSUser, homework_OID);
		}
		if(null != mCommentLastRead){
			synchronized (mCommentLastRead) {
				result = mCommentLastRead.get(true).isSuccess();
			}
		}
		return result;  
	}

	/**
	 * Marks the assignment as new when any well-formed {"o","t"} entry either has no read record
	 * with the same objectID or has one whose cdmi_ctime sorts lower as a string. For example, a
	 * cdmi_ctime of "100" against a "t" of "200" compares negative, so the assignment is new.
	 */
	private void checkHomeworkHasNew() {
		homeworkHasNew = false;
		if (null != mCommentLastRead) {
			// 需要通讯，判断最后访问
			if (null != homeworklastupdate && 0 < homeworklastupdate.length() ) {
				// 容器没获取到到lastupdate，提示用户有新内容
				//TopicWork需要判断mCommentLastRead.list
				if(0 == mCommentLastRead.list.size()){
					// Without any read records, every listed topic counts as unread.
					homeworkHasNew = true;
				}else if(null != homeworklastupdate && 0 < homeworklastupdate.length() && 0 < mCommentLastRead.list.size()){
					try{
						for(int i = 0; i < homeworklastupdate.length(); i++){
							JSONObject tmpJson = homeworklastupdate.getJSONObject(i);
							// Entries that lack "o" or "t", or carry empty strings for them, are
							// skipped and never mark anything new.
							if(null != tmpJson && tmpJson.has("o") && !tmpJson.isNull("o") && tmpJson.has("t") && !tmpJson.isNull("t") && 0 < tmpJson.getString("t").length() && 0 < tmpJson.getString("o").length()){
								boolean readRecordFound = false;
								for(int j = 0; j < mCommentLastRead.list.size(); j++){
									LastRecord readRecord = mCommentLastRead.list.get(j);
									if(0 == readRecord.mObjectID.compareTo(tmpJson.getString("o"))){
										if (0 > readRecord.cdmi_ctime.compareTo(tmpJson.getString("t"))) {
											homeworkHasNew = true;
										}
										readRecordFound = true;
										break;
									}
								}
								// A topic with no matching read record has never been opened, so
								// it counts as new.
								if(!readRecordFound){
									homeworkHasNew = true;
								}
							}
							// One new topic decides the outcome, so the remaining entries are not
							// examined.
							if(homeworkHasNew){
								break;
							}
						}
					}catch(JSONException e){
						ConfigureLog4J.printStackTrace(e, Log);
					}
					
				}
			}else{
				homeworkHasNew = false;
			}
		}
	}

	/**
	 * Applies the same rule to the single object user_work_OID, using userCommentLastupdate as its
	 * time. It stays false without last-read records, a work OID or userObject.
	 */
	private void checkUserCommentHasNew() {
		userworkHasNew = false;
		if ( null != mCommentLastRead && !TextUtils.isEmpty(user_work_OID) && null != userObject) {
			// 需要通讯，判断最后访问
			if (null != userCommentLastupdate && 0 < userCommentLastupdate.length()) {
				// 容器没获取到到lastupdate，提示用户有新内容
				if(0 == mCommentLastRead.list.size()){
					userworkHasNew = true;
				}else if(null != userCommentLastupdate && 0 < userCommentLastupdate.length() && 0 < mCommentLastRead.list.size()){
					boolean readRecordFound = false;
					for(int j = 0; j < mCommentLastRead.list.size(); j ++){
						LastRecord readRecord = mCommentLastRead.list.get(j);
						if(0 == readRecord.mObjectID.compareTo(user_work_OID)){
							if (0 > readRecord.cdmi_ctime.compareTo(userCommentLastupdate)) {
								userworkHasNew = true;
							}
							readRecordFound = true;
							break;
						}
					}
					if(!readRecordFound){
						userworkHasNew = true;
					}
				}
			}else{
				userworkHasNew = false;
			}
		}
	}

	/**
	 * Starts from a failed result and returns it unchanged when the container has no metadata. A
	 * success result is set only by the courseware request, so a container without access_type,
	 * content_type and request_uri yields failure even though its fields were applied.
	 */
	private XHResult getHomeworkInThread(aquaObject obj) {
		XHResult result = new XHResult(false);
		if (null == obj) {
			obj = new aquaObject(mAqua, "application/cdmi-container", TopicworkDefaultValue.HomeWorksRootFolder + workID + "/", workObjectFields, true);
		}
		if (obj.metadata != null) {
			homework_OID = obj.objectID;
			homework_ctime = obj.ctime;
			setHomeworkByJSONObject(obj.metadata);
			
			getCommentLastReadInThread();
			checkHomeworkHasNew();

			try {
				if (!TextUtils.isEmpty(access_type) && !TextUtils.isEmpty(content_type) && !TextUtils.isEmpty(request_uri)) {
					String encodedToken = null;
					if (!TextUtils.isEmpty(aquatoken)) {
						// For example, a token "a b:c" is sent as "a+b:c"; a token that does not
						// split into two parts is left out of the query.
						String[] tmp = aquatoken.split(":");
						if (tmp.length == 2) {
							try {
								encodedToken = URLEncoder.encode(tmp[0], "UTF-8") + ":" + URLEncoder.encode(tmp[1], "UTF-8");
							} catch (UnsupportedEncodingException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
					String _fields = getNeedMetadataString();
					// The query is the needed-fields string followed, when set, by "&uriprefix=…",
					// "&expires=…" and "&aquatoken=…". The content type comes from the container
					// metadata; if it is missing, the JSONException skips the rest of this block.
					xhr.xhrResponse response_obj = xhr.requestToServer(mAqua.getRequestParameter(access_type, request_uri, _fields + (!TextUtils.isEmpty(uriprefix) ? "&uriprefix=" + uriprefix : "") + (expires > 0 ? "&expires=" + expires : "")
							+ (!TextUtils.isEmpty(encodedToken) ? "&aquatoken=" + encodedToken : ""), null, obj.metadata.getString(META_CONTENT_TYPE), false));
					result.setResponse(response_obj);

					if (result.isResponseSuccess() && !TextUtils.isEmpty(response_obj.result)) {
						JSONObject json = new JSONObject(response_obj.result);
						// Re-parses this object from the courseware response, which rebuilds list
						// from the response's metadata.
						setByJSONObject(json);

						// For picture types 1 and 4, the returned result becomes the outcome of
						// loading the list online.
						if (this.coursewareType == 1 || this.coursewareType == 4) {
							result = list.getOnline(true, 1);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		return result;
	}

	/**
	 * Reuses one StudentHomeworks per assignment; each call starts a new update that reports to
	 * mHandler.
	 */
	public void getStudentCompleteHomeworks(Handler mHandler) {
		if (null == studentCompleteHomeworks) {
			studentCompleteHomeworks = new StudentHomeworks(mUnionLogin, mAqua, this);
		}
		studentCompleteHomeworks.update(mHandler);
	}

	/**
	 * A non-empty uid replaces userObjectID; otherwise the stored ID is used, and without either
	 * nothing is loaded. If the container has metadata its values are applied. If it is missing
	 * and belongs to appUser, it is created with status "edit" along with a "comments/" child. Any
	 * failure leaves userObject null.
	 */
	private XHResult getUserHomeworkInThread(aquaObject obj, String uid) {
		XHResult result = new XHResult();

		if (!TextUtils.isEmpty(uid)) {
			userObjectID = uid;
		}
		if (!TextUtils.isEmpty(userObjectID)) {
			if (null != obj) {
				userObject = obj;
			} else {
				userObject = new aquaObject(mAqua, TopicworkDefaultValue.HomeWorksRootFolder + workID + "/" + userObjectID + "/", userHomeworkFields, true);
			}
			if (null != userObject && null != userObject.metadata) {
				user_work_OID = userObject.objectID;
				user_work_mtime = userObject.mtime;
				setUserHomeworkByJSONObject(userObject.metadata);
				checkUserCommentHasNew();
				result.setIsSuccess(true);
			} else {
				// Only the logged-in student's own missing container is created; for anyone else a
				// missing container counts as a failure.
				if (null != appUser && null != appUser.objectID && appUser.objectID.equals(userObjectID)) {
					JSONObject json = new JSONObject();
					try {
						json.put(META_USER_ID, appUser.Id);
						json.put(META_USER_NAME, appUser.name); 
						json.put(META_WORK_SUBJECT, workSubject);
						json.put(META_WORK_DESC, workDesc);
						json.put(META_WORK_TYPE, workType);
						json.put(META_WORK_STATUS, "edit");
						// Seeds a new submission from the assignment's subject, description and
						// type, unsubmitted and with no review finished.
						json.put(META_WORK_FINISHCOMMENT, "0");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					result = userObject.createCDMIObject(null, json, true);
					if(result.isSuccess()){
						user_work_OID = userObject.objectID;
						setUserHomeworkByJSONObject(userObject.metadata);
						
						aquaObject commentsFolder = new aquaObject(mAqua);
						// The result now reflects the comments folder. If that creation fails,
						// userObject is cleared even though the container itself was created.
						result = commentsFolder.createCDMIObject(TopicworkDefaultValue.HomeWorksRootFolder + workID + "/" + userObjectID + "/comments/", new JSONObject(), true);
					}
				}
			}

			if (result.isSuccess()) {
				//获取到学生的作业解后再建立comment列表
				if (null == teacherComments) {
					teacherComments = new CommentList(mUnionLogin, mAqua, TopicworkDefaultValue.HomeWorksRootFolder + workID + "/" + userObjectID + "/comments/", homework_OID, user_work_OID);
				}
			} else {
				userObject = null;
			}
		}

		return result;
	}

	/**
	 * Loads answers only for a list with at least one entry; otherwise it returns a new default
	 * XHResult.
	 */
	private XHResult getUserHomeworkAnswerInThread() {
		XHResult result = new XHResult();
		if (null != list && list.getListCount() > 0) {
			result = list.getUserHomeworkInThread();
		}
		return result;
	}

	public void getUserHomeworkAnswer(final Handler mHandler) {
		aqua.fixedThreadPool.execute(new MyRunnable(mHandler) {
			@Override
			public void run() {
				XHResult result = getUserHomeworkAnswerInThread();
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	/**
	 * Loads a given student's submission and then its answers; an empty uid sends a default result
	 * without loading anything.
	 */
	public void getUserHomeworkAnswer(String uid, final Handler mHandler) {
		aqua.fixedThreadPool.execute(new MyRunnable(uid, mHandler) {
			@Override
			public void run() {
				String _uid = (String) obj;
				XHResult result = new XHResult();
				if (!TextUtils.isEmpty(_uid)) {
					result = getUserHomeworkInThread(null, _uid);
					if (result.isSuccess()) {
						result = getUserHomeworkAnswerInThread();
					}
				}

				wHandler.sendMessage(result.toMessage());
			}
		});
	}
	
	/**
	 * Holds the comment that submit creates under topicworks; its objectID becomes work_from.
	 */
	Comment _comment= null;
	/**
	 * Creates the submission comment, then marks the student container "complete" and links it to
	 * that comment. On success it records the learning state and points. The arguments are packed
	 * into JSON, presumably so the MyRunnable can carry them, and mHandler receives the last
	 * result.
	 */
	public void submit(final String topicObjectID, final String subjectObjectID, final String workDesc, final Handler mHandler) {
		JSONObject data = new JSONObject();
		try {
			data.put("topicObjectID", topicObjectID);
			data.put("subjectObjectID", subjectObjectID);
			data.put("desc", workDesc);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		aqua.fixedThreadPool.execute(new MyRunnable(data, mHandler) {
			@Override
			public void run() {
				XHResult xhr = new XHResult();
				JSONObject obj = (JSONObject) this.obj;
				String tmp_topicObjectID = null;
				String tmp_subjectObjectID = null;
				String tmp_desc = null;
				
				try {
						if(obj.has("topicObjectID")) tmp_topicObjectID = obj.getString("topicObjectID");
						if(obj.has("subjectObjectID")) tmp_subjectObjectID = obj.getString("subjectObjectID");
						if(obj.has("desc")) tmp_desc = obj.getString("desc");
				} catch (JSONException e1) {
					ConfigureLog4J.printStackTrace(e1, Log);
				}
				// _comment holds the current submission comment and is cleared when creating it
				// fails or the work is withdrawn. While it is set, a second submit on the same
				// instance makes no server call and reports a fresh XHResult.
				// userObject is null when the work object could not be read or created.
				if (null != userObject && _comment == null) {
					// Success is preset so that a call without topic or subject IDs still goes on
					// to the status update, with no comment attached.
					xhr.setIsSuccess(true);
				
					if(!TextUtils.isEmpty(tmp_desc))userWorkDesc = tmp_desc;
					if (!TextUtils.isEmpty(tmp_topicObjectID) || !TextUtils.isEmpty(tmp_subjectObjectID)) {
						_comment = new Comment(mUnionLogin,mAqua, tmp_topicObjectID, tmp_subjectObjectID);
						try {
							JSONObject submission = new JSONObject();
							submission.put("Id", workID);
							submission.put("Subject", workSubject);
							if(!TextUtils.isEmpty(tmp_desc)){
								submission.put("Desc", tmp_desc);
							}
							submission.put("UserOID", userObjectID);
							if(needComment){
								// With needComment set, the embedded submission starts at
								// "finishComment":"0", which teacherFinishComment later rewrites
								// to "1".
								submission.put("finishComment", "0");
							}
							JSONObject json = new JSONObject();
							// Content is "#hbzy" + JSON + "#", for example
							// #hbzy{"Id":"w1","Subject":"s"}#. teacherFinishComment strips exactly
							// this wrapper.
							json.put(HomeworkAnswer.META_COMMENT_CONTENT, "#hbzy"+submission.toString()+"#");
							if(appUser != null && appUser.Id != null)json.put(HomeworkAnswer.META_COMMENT_COMMENTER, appUser.Id);
							if(appUser != null && appUser.name != null)json.put(HomeworkAnswer.META_COMMENT_COMMENTER_NAME, appUser.name);
							
							// The comment is created only when appUser has an Id. Otherwise xhr
							// stays successful and the status update runs without META_WORK_FROM.
							if(appUser != null && !TextUtils.isEmpty(appUser.Id)){
								// For example, Id "u1" gives the folder name "u1_" + millis + "/",
								// so repeated submissions get separate comment folders.
								String tmpName = appUser.Id+"_"+AquaPaas.currentTimeMillis()+"/";
								String Path = topicworks + "comments/"+tmpName;
								xhr = _comment.createInThread(Path, json, new ArrayList<>(), null);
								if (!xhr.isSuccess()) _comment = null;
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
					if(xhr.isSuccess()){
						
						try {
							JSONObject json = new JSONObject();
							json.put(META_WORK_STATUS, "complete");
							if ( null != _comment && !TextUtils.isEmpty(_comment.objectID)) {
								json.put(META_WORK_FROM, _comment.objectID);
							}
							
							json.put(META_WORK_FINISHCOMMENT, "0");
							if(!TextUtils.isEmpty(userWorkDesc)) json.put(META_WORK_DESC, userWorkDesc);
							
							// Local fields change only after the server accepts this metadata
							// update, so a failure leaves them as they were.
							xhr = userObject.modifyCDMIMetadata(null, json, null, true);
							if (xhr.isSuccess()) {
								finishComment = 0;
								if( null != _comment && !TextUtils.isEmpty(_comment.objectID)){
									work_from = _comment.objectID;
								}
								work_status = "complete";
								
								ClassUser pasSUser = mUnionLogin.getPasSUser();
								Points userPoints = mUnionLogin.getUserPoints();
								// Learning state needs coursehourID and points need homework_OID,
								// and both also need pasSUser and userPoints to exist.
								if(null != pasSUser && null!= userPoints){
									if(!TextUtils.isEmpty(coursehourID)){
										LearningState learningState = new LearningState(pasSUser, coursehourID, courseHourHomeworkCount, bshowMedal);
										learningState.setPersonalJobObjectID(userObject.objectID,courseHourHomeworkCount, true);
									}

									if (!TextUtils.isEmpty(homework_OID)) {
										userPoints.finishHomework(homework_OID, courseID, coursehourID);
									}
								}
							}
						}catch(Exception e){
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				wHandler.sendMessage(xhr.toMessage());
			}
		});
	}

	/**
	 * Resets the container to "edit" with empty from and desc fields, but leaves the comment
	 * itself in place. When the status is not "complete" or userObject is null, no task runs and
	 * mHandler gets no message.
	 */
	public void unsubmit(final Handler mHandler) {
		if ("complete".equals(work_status) && null != userObject) {
			aqua.fixedThreadPool.execute(new MyRunnable(mHandler) {
				@Override
				public void run() {
					XHResult result = new XHResult();
					try {
						JSONObject json = new JSONObject();
						json.put(META_WORK_STATUS, "edit");
						json.put(META_WORK_FROM, "");
						json.put(META_WORK_DESC, "");
						json.put(META_WORK_FINISHCOMMENT, "0");
						result = userObject.modifyCDMIMetadata(null, json, null, true);
						if (result.isSuccess()) {
							work_status = "edit";
							work_from = null;
							userWorkDesc = null;
							_comment = null;
							finishComment = 0;
							
							ClassUser pasSUser = mUnionLogin.getPasSUser();
							if (!TextUtils.isEmpty(coursehourID) && null != pasSUser) {
								LearningState learningState = new LearningState(pasSUser, coursehourID, courseHourHomeworkCount, bshowMedal);
								learningState.delPersonalJobObjectID(userObject.objectID, courseHourHomeworkCount, true);
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					wHandler.sendMessage(result.toMessage());
				}
			});
		}
	}
	
	/**
	 * Deletes the comment whose objectID is work_from, then resets the container to "edit". When
	 * the deletion fails, the metadata and local fields stay as they are.
	 */
	public void unsubmit(final String topicObjectID, final String subjectObjectID, final Handler mHandler) {
		if (null != work_from && 0 < work_from.length() && null != userObject) {
			JSONObject data = new JSONObject();
			try {
				data.put("topicObjectID", topicObjectID);
				data.put("subjectObjectID", subjectObjectID);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			aqua.fixedThreadPool.execute(new MyRunnable(data, mHandler) {
				@Override
				public void run() {
					XHResult xhr = new XHResult();
					JSONObject obj = (JSONObject) this.obj;
					String tmp_topicObjectID = JSONUtils.getString(obj, "topicObjectID");
					String tmp_subjectObjectID = JSONUtils.getString(obj, "subjectObjectID");
					// The guard is checked again on the pool thread, since work_from or userObject
					// may have changed after the task was queued.
					if (null != work_from && 0 < work_from.length() && null != userObject) {
						Comment comment = new Comment(mUnionLogin,mAqua, tmp_topicObjectID, tmp_subjectObjectID);
						comment.objectType = "application/cdmi-container";
						comment.objectID = work_from;
						xhr = comment.deleteCDMIObject(true);
						if (xhr.isSuccess()) {
							work_from = null;
							_comment = null;
							try {
								JSONObject json = new JSONObject();
								json.put(META_WORK_STATUS, "edit");
								json.put(META_WORK_FROM, "");
								json.put(META_WORK_DESC, "");
								json.put(META_WORK_FINISHCOMMENT, "0");
								xhr = userObject.modifyCDMIMetadata(null, json, null, true);
								if (xhr.isSuccess()) {
									work_status = "edit";
									work_from = null;
									finishComment = 0;
									userWorkDesc = null;
									
									ClassUser pasSUser = mUnionLogin.getPasSUser();
									if (!TextUtils.isEmpty(coursehourID) && null != pasSUser) {
										LearningState learningState = new LearningState(pasSUser, coursehourID, courseHourHomeworkCount, bshowMedal);
										learningState.delPersonalJobObjectID(userObject.objectID, courseHourHomeworkCount, true);
									}
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
					wHandler.sendMessage(xhr.toMessage());
				}
			});
		}
	}
	
	/**
	 * Runs with no Handler and reports nothing back. It sets finishComment to "1" on the student
	 * container and then rewrites the linked comment's embedded JSON in the same way.
	 */
	public void teacherFinishComment(){
		aqua.fixedThreadPool.execute(new MyRunnable() {
			@Override
			public void run() {
				try{
					JSONObject obj = new JSONObject();
					obj.put(META_WORK_FINISHCOMMENT, "1");
					if(null != userObject && userObject.modifyCDMIMetadata(obj, true).isSuccess()){
						// Local finishComment is set only when a linked comment exists, even
						// though the server field was already updated.
						if(!TextUtils.isEmpty(work_from)){
							finishComment = 1;
							
							//通知学生老师完成作业评阅
							Comment comment = new Comment(mUnionLogin,mAqua);
							comment.objectID = work_from;
							XHResult commentXhr = comment.get(comment.setPathAndName(null), true);
							if(commentXhr.isSuccess()){
								if(!TextUtils.isEmpty(comment.content)){
									if(comment.content.startsWith("#hbzy")){
										// Strips the 5-character "#hbzy" prefix and the trailing
										// "#"; for example, #hbzy{"Id":"w1"}# becomes {"Id":"w1"}.
										// Content that is not JSON throws a JSONException, which
										// is logged.
										String tmp = comment.content.substring(5);
										tmp = tmp.substring(0, tmp.length()-1);
										Log.info("tmp="+tmp);
										
										JSONObject json = new JSONObject(tmp);
										json.put("finishComment", "1");
										
										JSONObject commentMetadata = new JSONObject();
										commentMetadata.put(HomeworkAnswer.META_COMMENT_CONTENT, "#hbzy"+json.toString()+"#");
										
										// The result of this write is ignored, so a failure leaves
										// the comment text unchanged without any notice.
										comment.modifyCDMIMetadata(commentMetadata, true);
									}
								}
							}
						}
					}
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		});
	}
}
