/*
 * Loads the objects of one picture folder from the server and turns each JSON record into a
 * PictureFile that carries this list's folder, token, expiry, prefix and work folder. After
 * loading, listProcessing first attaches audio entries to the picture they point to. For file type
 * 4 it then trims and numbers the entries. Finally it runs two follow-up queries and matches their
 * results back to each file by folder: one for the files' comment folders and one for their
 * teacher-answer folders. The list settings round-trip through toJSONObject and setByJSONObject,
 * so a restored list builds its PictureFiles the same way.
 */
package com.syterix.mydatatopicwork.pictruebook;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.aqua.AquaObjectHaveAttachmentService;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(PictureList.class);
	public static String SELF_ATTR_AQUATOKEN = "aquatoken";
	public static String SELF_ATTR_FILETYPE = "fileType";
	public static String SELF_ATTR_EXPIRES = "expires";
	public static String SELF_ATTR_URIPREFIX = "uriprefix";
	public static String SELF_ATTR_PARENTURI = "parentURI";
	public static String SELF_ATTR_WORKPARENTURI = "workParentURI";

	/**
	 * 图片文件的aquatoken信息
	 */
	private String aquatoken = null;
	/**
	 * Type 4 adds the coursewarethumbnails subfolder to the query, sorts by name, and turns on the
	 * name-based filtering in listProcessing.
	 */
	private int fileType = 1;
	/**
	 * Written to JSON only when greater than zero.
	 */
	private long expires = 0;
	public String uriprefix = null;
	/**
	 * parentURI代表图片文件夹
	 */
	public String parentURI = null;
	/**
	 * workParentURI代表作业文件夹
	 */
	public String workParentURI = null;



	public PictureList(aqua mAqua, String parentURI, int fileType, String aquatoken, long expires, String uriprefix) {
		super(mAqua);
		this.setEachNumber(0);
		this.fileType = fileType;
		this.aquatoken = aquatoken;
		this.expires = expires;
		this.uriprefix = uriprefix;
		this.parentURI = parentURI;

		// For parentURI "p/" the root conditions name "p/" and "p/audio/", and for type 4 also
		// "p/coursewarethumbnails/".
		aquaQuery mAquaQuery = new aquaQuery("application/cdmi-object");
		mAquaQuery.setRootCondition(0, "parentURI", "==", this.parentURI);
		mAquaQuery.setRootCondition(1, "parentURI", "==", this.parentURI + "audio/");
		if (this.fileType == 4) {
			mAquaQuery.setRootCondition(2, "parentURI", "==",
					this.parentURI + "coursewarethumbnails/");
			// Type 4 is sorted by name, which fits the name-derived fileSequence set in
			// listProcessing; other types sort on the course-ware sequence metadata.
			mAquaQuery.setOrderBy("name");
		} else {
			mAquaQuery.setOrderBy("#SelfMetadata:" + PictureFile.META_COURSE_WARE_FILE_SEQUENCE);
		}
		mAquaQuery.setMetadataNeedAllFields(PictureFile.needFields);
		this.setAquaQuery(mAquaQuery);
	}

	public PictureList(aqua mAqua, JSONObject mJSONObject) {
		super(mAqua, mJSONObject);
	}

	@Override
	public JSONObject toJSONObject() {
		// Unset fields are left out: nulls and a non-positive expires are skipped, while fileType
		// is always written. On a JSONException the partly filled object is still returned.
		JSONObject mJSONObject = super.toJSONObject();
		if (mJSONObject != null) {
			try {
				if (aquatoken != null)
					mJSONObject.put(SELF_ATTR_AQUATOKEN, aquatoken);
				if (expires > 0)
					mJSONObject.put(SELF_ATTR_EXPIRES, expires);
				if (uriprefix != null)
					mJSONObject.put(SELF_ATTR_URIPREFIX, uriprefix);
				if (parentURI != null)
					mJSONObject.put(SELF_ATTR_PARENTURI, parentURI);
				if (workParentURI != null)
					mJSONObject.put(SELF_ATTR_WORKPARENTURI, workParentURI);
				mJSONObject.put(SELF_ATTR_FILETYPE, fileType);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return mJSONObject;
	}

	@Override
	public boolean setByJSONObject(JSONObject mJSONObject) {
		// A key is read only when it is present and not JSON null, so a missing key keeps the
		// current value. A JSONException skips the remaining keys, and the superclass result is
		// still returned.
		boolean result = super.setByJSONObject(mJSONObject);
		if (mJSONObject != null) {
			try {
				if (mJSONObject.has(SELF_ATTR_AQUATOKEN) && !mJSONObject.isNull(SELF_ATTR_AQUATOKEN)) {
					aquatoken = mJSONObject.getString(SELF_ATTR_AQUATOKEN);
				}
				if (mJSONObject.has(SELF_ATTR_EXPIRES) && !mJSONObject.isNull(SELF_ATTR_EXPIRES)) {
					expires = mJSONObject.getLong(SELF_ATTR_EXPIRES);
				}
				if (mJSONObject.has(SELF_ATTR_FILETYPE) && !mJSONObject.isNull(SELF_ATTR_FILETYPE)) {
					fileType = mJSONObject.getInt(SELF_ATTR_FILETYPE);
				}
				if (mJSONObject.has(SELF_ATTR_URIPREFIX) && !mJSONObject.isNull(SELF_ATTR_URIPREFIX)) {
					uriprefix = mJSONObject.getString(SELF_ATTR_URIPREFIX);
				}
				if (mJSONObject.has(SELF_ATTR_PARENTURI) && !mJSONObject.isNull(SELF_ATTR_PARENTURI)) {
					parentURI = mJSONObject.getString(SELF_ATTR_PARENTURI);
				}
				if (mJSONObject.has(SELF_ATTR_WORKPARENTURI) && !mJSONObject.isNull(SELF_ATTR_WORKPARENTURI)) {
					workParentURI = mJSONObject.getString(SELF_ATTR_WORKPARENTURI);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject mJSONObject) {
		// Every item copies the list's current settings, so these must be set before the items are
		// built.
		return new PictureFile(mAqua, mJSONObject, parentURI, aquatoken, expires, uriprefix, workParentURI);
	}

	/**
	 * Null or empty input is ignored. Otherwise the new work folder is stored and pushed into
	 * every loaded item while the list is locked.
	 */
	protected void setWorkParentURI(String workParentURI) {
		if (!TextUtils.isEmpty(workParentURI)) {
			synchronized (_objectList) {
				this.workParentURI = workParentURI;
				if (_objectList.size() > 0) {
					for (int i = 0; i < _objectList.size(); i++) {
						((PictureFile) _objectList.get(i)).workParentURI = workParentURI;
					}
				}
			}
		}
	}

	/**
	 * Runs on the calling thread and blocks on the network. With no items or no work folder it
	 * returns a fresh XHResult and touches nothing.
	 */
	protected XHResult getUserHomeworkInThread() {
		XHResult result = new XHResult();
		if (_objectList.size() > 0 && !TextUtils.isEmpty(workParentURI)) {
			aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
			for (int i = 0; i < _objectList.size(); i++) {
				PictureFile mPictureFile = (PictureFile) _objectList.get(i);
				// Clearing first makes a repeat call replace the comments rather than append them.
				// Condition i is item i's comment folder.
				mPictureFile.commentList.clear();
				mAquaQuery.setRootCondition(i, "parentURI", "==", mPictureFile.getCommentRootFolder());
			}

			HomeworkAnwserList mHomeworkAnwserList = new HomeworkAnwserList(mAqua, mAquaQuery);
			result = mHomeworkAnwserList.getOnline(true, 1);
			if (result.isSuccess()) {
				ArrayList homeworks = mHomeworkAnwserList.getList();
				for (int i = 0; i < _objectList.size(); i++) {
					PictureFile mPictureFile = (PictureFile) _objectList.get(i);
					// A matched answer is removed from the pool so later items scan fewer entries.
					// j advances only when nothing was removed, because a removal shifts the next
					// entry into slot j.
					for (int j = 0; j < homeworks.size();) {
						if (((aquaObject) homeworks.get(j)).parentURI.compareTo(mPictureFile.getCommentRootFolder()) == 0) {
							mPictureFile.commentList.add((HomeworkAnswer) homeworks.get(j));
							homeworks.remove(j);
						} else {
							j++;
						}
					}
					// After the server matches, the items that AquaObjectHaveAttachmentService
					// returns for the same comment folder are appended, and its list is cleared
					// once copied.
					ArrayList arr = AquaObjectHaveAttachmentService
							.getUploadAquaObjectHaveAttachment(mAqua, mPictureFile.getCommentRootFolder());
					if (arr != null && arr.size() > 0) {
						for (int j = 0; j < arr.size(); j++) {
							mPictureFile.commentList.add((HomeworkAnswer) arr.get(j));
						}
						arr.clear();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Runs the blocking fetch on the shared fixed thread pool and posts its XHResult to the
	 * handler as a Message.
	 */
	public void getUserHomework(Handler mHandler) {
		aqua.fixedThreadPool.execute(new MyRunnable(mHandler) {
			@Override
			public void run() {
				wHandler.sendMessage(getUserHomeworkInThread().toMessage());
			}
		});
	}

	@Override
	public void listProcessing() {
		// Pass one: an item whose folder ends in "/audio/" and whose courseware_file_objectID is
		// set is removed and stored as audioFile on the item with that objectID. If no item
		// matches, the audio item is simply dropped. i is not advanced after a removal because the
		// next item moves into slot i.
		if (_objectList.size() > 0) {
			for (int i = 0; i < _objectList.size();) {
				PictureFile mPictureFile = (PictureFile) _objectList.get(i);
				if (TextUtils.isEmpty(mPictureFile.parentURI) || !mPictureFile.parentURI.endsWith("/audio/")
						|| TextUtils.isEmpty(mPictureFile.courseware_file_objectID)) {
					i++;
					continue;
				}
				_objectList.remove(i);
				for (aquaObject mAquaObject : _objectList) {
					PictureFile mPictureFile2 = (PictureFile) mAquaObject;
					if (mPictureFile.courseware_file_objectID.contentEquals(mPictureFile2.objectID)) {
						mPictureFile2.audioFile = mPictureFile;
						break;
					}
				}
			}
		}
		// The first item whose parentURI equals the list's own folder is removed. Items whose name
		// has an underscore after its first character are then removed, as are items whose text
		// before the first dot is not a non-negative integer. For example "12.png" is kept with
		// fileSequence 12, while "12_a.png" and "cover.png" are removed.
		if (fileType == 4) {
			if (_objectList.size() > 0) {
				for (int i = 0; i < _objectList.size(); i++) {
					PictureFile mPictureFile = (PictureFile) _objectList.get(i);
					if (mPictureFile.parentURI.compareTo(parentURI) == 0) {
						_objectList.remove(i);
						break;
					}
				}
				for (int i = 0; i < _objectList.size();) {
					PictureFile mPictureFile = (PictureFile) _objectList.get(i);
					if (mPictureFile.objectName.indexOf("_") > 0) {
						_objectList.remove(i);
						continue;
					}
					String[] strs = mPictureFile.objectName.split("\\.");
					if (strs.length > 0) {
						int number = -1;
						try {
							number = Integer.parseInt(strs[0]);
						} catch (Exception e) {
						}
						if (number >= 0) {
							mPictureFile.fileSequence = number;
							i++;
						} else {
							_objectList.remove(i);
						}
					} else {
						_objectList.remove(i);
					}
				}
			}
			// listCount is reset so it matches the filtered list.
			listCount = _objectList.size();
		}
		// The result is not checked, so a failed query leaves each commentList cleared.
		getUserHomeworkInThread();
		// Same matching as the comment fetch, but for teacher answers, and it is gated on
		// parentURI instead of workParentURI.
		if (_objectList.size() > 0 && !TextUtils.isEmpty(parentURI)) {
			aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
			for (int i = 0; i < _objectList.size(); i++) {
				PictureFile mPictureFile = (PictureFile) _objectList.get(i);
				mPictureFile.teacherAnswers.clear();
				mAquaQuery.setRootCondition(i, "parentURI", "==", mPictureFile.getTeacherAnswerRootFolder());
			}

			HomeworkAnwserList mHomeworkAnwserList = new HomeworkAnwserList(mAqua, mAquaQuery);
			XHResult result = mHomeworkAnwserList.getOnline(true, 1);
			if (result.isSuccess()) {
				ArrayList homeworks = mHomeworkAnwserList.getList();
				for (int i = 0; i < _objectList.size(); i++) {
					PictureFile mPictureFile = (PictureFile) _objectList.get(i);
					for (int j = 0; j < homeworks.size();) {
						if (((aquaObject) homeworks.get(j)).parentURI.compareTo(mPictureFile.getTeacherAnswerRootFolder()) == 0) {
							mPictureFile.teacherAnswers.add((HomeworkAnswer) homeworks.get(j));
							homeworks.remove(j);
						} else {
							j++;
						}
					}
				}
			}
		}
		// Superclass processing runs last, on the merged, filtered and decorated list.
		super.listProcessing();
	}

}
