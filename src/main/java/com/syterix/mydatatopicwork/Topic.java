package com.syterix.mydatatopicwork;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.IAquaBaseList;
import com.syterix.aqua.list.aquaList;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibpinyin.Pinyin4j;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discussion topic: a container whose subjects (Subject) and comments (CommentList, under
 * "comments/") are its children. Its metadata fields are copied to and from the public fields.
 * The publication range lists are comma-wrapped objectIDs, e.g. ",a,b,".
 */
public class Topic extends aquaObject {
	private static Logger Log = Logger.getLogger(Topic.class);

	public static final String META_TOPIC_TITLE = "topic_title";
	public static final String META_TOPIC_TYPE = "topic_type";
	public static final String META_TOPIC_PUBLISHER = "topic_publisher";
	public static final String META_TOPIC_SUBJECT = "topic_subject";
	public static final String META_TOPIC_PIC_OID = "topic_pic_OID";
	public static final String META_TOPIC_PUBLICRANGE_ORGNIZATIONS = "topic_publicrange_orgnizations";
	public static final String META_TOPIC_PUBLICRANGE_GROUP = "topic_publicrange_group";
	public static final String META_TOPIC_PUBLICRANGE_PERSON = "topic_publicrange_person";
	public static final String META_TOPIC_LASTUPDATE = "topic_lastupdate";
	public static final String META_PAAS_TOTALCOUNT = "paas_totalcount";

	public static final String TYPE_ALL = "all";
	public static final String TYPE_RANGE = "range";

	public static final String[] needFields = { META_TOPIC_TITLE, META_TOPIC_TYPE, META_TOPIC_PUBLISHER,
			META_TOPIC_SUBJECT, META_TOPIC_PIC_OID, META_TOPIC_PUBLICRANGE_ORGNIZATIONS,
			META_TOPIC_PUBLICRANGE_GROUP, META_TOPIC_PUBLICRANGE_PERSON, META_TOPIC_LASTUPDATE,
			META_PAAS_TOTALCOUNT };

	public String mTitle = null;
	public String mTitlePinyin = null;
	public String mType = null;
	public String mPublisher = null;
	public String mSubject = null;
	public String mPicOID = null;
	public String mPublicRangeOrgnizations = null;
	public String mPublicRangeGroup = null;
	public String mPublicRangePerson = null;
	public int hasNew = 0;// 是否有最新讨论，0，无；1，有

	public CommentList comments = null;

	private UnionLogin mUnionLogin = null;

	public Topic(UnionLogin unionLogin, aqua aqua, JSONObject jsonObj) {
		super(aqua);
		mUnionLogin = unionLogin;
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		setByJSONObject(jsonObj);
	}

	/**
	 * Loads the topic container at path. A topic that does not exist stays empty (no objectID).
	 */
	public Topic(UnionLogin unionLogin, aqua aqua, String path, boolean isSync) {
		super(aqua);
		mUnionLogin = unionLogin;
		objectType = "application/cdmi-container";
		setNeedMetadatas(needFields);
		if (!TextUtils.isEmpty(path)) {
			get(path, isSync);
		}
	}

	/**
	 * Older form, without UnionLogin: the PaaS user then comes from GlobalData.
	 */
	public Topic(aqua aqua, String path, boolean isSync) {
		this(null, aqua, path, isSync);
	}

	/**
	 * The PaaS user whose read records mark new content: the UnionLogin's, else GlobalData's.
	 */
	private User getPasSUser() {
		return (mUnionLogin != null) ? mUnionLogin.getPasSUser() : GlobalData.mPasSUser;
	}

	/**
	 * Null when the topic has no picture object.
	 */
	public String getPictureURL() {
		String ret = null;
		if (!TextUtils.isEmpty(mPicOID)) {
			ret = mAqua.formatRequestURI("GET", "/cdmi_objectid/" + mPicOID);
		}
		return ret;
	}

	/**
	 * Reloads the topic and sets hasNew from its topic_lastupdate list and the user's read records.
	 * what 0 when the topic was read, 1 otherwise.
	 */
	public void getHasNew(Handler handler) {
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(getHasNewInThread().toMessage());
			}
		});
	}

	private XHResult getHasNewInThread() {
		XHResult result = new XHResult(false);
		if (parentURI != null && objectName != null) {
			result = get(parentURI + objectName, true);
		}
		User pasSUser = getPasSUser();
		if (result.isSuccess() && pasSUser != null && !TextUtils.isEmpty(objectID)) {
			// A topic never read has no record, so a failed read counts as an empty list.
			CommentLastRead lastRead = new CommentLastRead(pasSUser, objectID);
			lastRead.get(true);
			hasNew = checkHasNew(lastRead.list) ? 1 : 0;
		}
		return result;
	}

	/**
	 * New when an entry {"o":id,"t":ctime} of topic_lastupdate has no read record for its id, or
	 * one whose ctime sorts before t. Entries with an empty o or t are skipped.
	 */
	boolean checkHasNew(ArrayList<LastRecord> readList) {
		boolean ret = false;
		String lastUpdate = (metadata != null) ? metadata.optString(META_TOPIC_LASTUPDATE) : null;
		if (!TextUtils.isEmpty(lastUpdate)) {
			try {
				JSONArray entries = new JSONArray(lastUpdate);
				for (int i = 0; i < entries.length() && !ret; i++) {
					JSONObject entry = entries.optJSONObject(i);
					String o = (entry != null) ? entry.optString(LastRecord.ATTR_OID) : "";
					String t = (entry != null) ? entry.optString(LastRecord.ATTR_CDMI_CTIME) : "";
					if (TextUtils.isEmpty(o) || TextUtils.isEmpty(t)) {
						continue;
					}
					ret = true;
					for (LastRecord record : readList) {
						if (o.equals(record.mObjectID)) {
							ret = record.cdmi_ctime.compareTo(t) < 0;
							break;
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
	 * Loads the subjects under this topic, ordered by sortBy ("cdmi_mtime": newest first; another
	 * metadata key: ascending). msg.obj is an ArrayList of Subject on success (what 0).
	 */
	public void getSubjectList(String sortBy, Handler handler) {
		aqua.fixedThreadPool.execute(new MyRunnable(sortBy, handler) {
			@Override
			public void run() {
				ArrayList<Subject> subjects = new ArrayList<Subject>();
				Message msg = getSubjectListInThread((String) obj, subjects).toMessage();
				if (msg.what == 0) {
					msg.obj = subjects;
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	private XHResult getSubjectListInThread(String sortBy, ArrayList<Subject> subjects) {
		XHResult result = new XHResult(false);
		if (parentURI == null || objectName == null || TextUtils.isEmpty(objectID)) {
			return result;
		}
		aquaQuery query = new aquaQuery("application/cdmi-container");
		query.setRootCondition(0, "parentURI", "==", parentURI + objectName);
		query.setMetadataNeedAllFields(Subject.needFields);
		query.setOrderBy(getOrderBy(sortBy));
		aquaObjectList list = new aquaObjectList(mAqua, query) {
			@Override
			public aquaObject getObjectByJSONObject(JSONObject obj) {
				return new Subject(mUnionLogin, mAqua, obj);
			}
		};
		list.setEachNumber(aquaList.EACH_NUMBER_GET_ALL);
		result = list.get(true, IAquaBaseList.MODE_UPDATE);
		if (result.isSuccess()) {
			User pasSUser = getPasSUser();
			CommentLastRead lastRead = null;
			if (pasSUser != null) {
				// Comments of a subject are recorded under the topic's key, one record per subject.
				lastRead = new CommentLastRead(pasSUser, objectID);
				lastRead.get(true);
			}
			ArrayList<aquaObject> objects = list.getList();
			for (int i = 0; i < objects.size(); i++) {
				Subject subject = (Subject) objects.get(i);
				if (subject.topicObjectID == null) {
					subject.topicObjectID = objectID;
				}
				if (lastRead != null) {
					subject.mCommentLastRead = lastRead;
					subject.checkHasNew();
				}
				subjects.add(subject);
			}
		}
		return result;
	}

	/**
	 * Client-side order of a list sorted by sortBy: "cdmi_mtime" newest first, another metadata key
	 * ascending by pinyin, null unsorted.
	 */
	static String getOrderBy(String sortBy) {
		String ret = null;
		if (!TextUtils.isEmpty(sortBy)) {
			ret = (sortBy.equals(META_CDMI_MTIME) ? "-" : "*") + aquaQuery.SORT_SELF_METADATA + sortBy;
		}
		return ret;
	}

	/**
	 * Comments made directly on the topic, under its "comments/" folder. Created once, then
	 * refreshed on each call. Nothing happens for a topic that was not loaded.
	 */
	public void getCommentList(Handler commentListLoadingHandler) {
		if (parentURI == null || objectName == null || objectID == null) {
			return;
		}
		if (comments == null) {
			comments = new CommentList(mUnionLogin, mAqua, parentURI + objectName + CommentList.ROOT_COMMENTS_PATH,
					objectID, null);
		}
		comments.update(commentListLoadingHandler);
	}

	/**
	 * Organisations, groups and users a "range" topic is published to. msg.obj is an ArrayList of
	 * menber.
	 */
	public void getMenberList(Handler handler) {
		new menberList(mAqua, this).update(handler);
	}

	@Override
	public boolean setByJSONObject(JSONObject jsonObj) {
		boolean ret = super.setByJSONObject(jsonObj);
		if (ret && metadata != null) {
			mTitle = getMetadataString(META_TOPIC_TITLE, mTitle);
			mType = getMetadataString(META_TOPIC_TYPE, mType);
			mPublisher = getMetadataString(META_TOPIC_PUBLISHER, mPublisher);
			mSubject = getMetadataString(META_TOPIC_SUBJECT, mSubject);
			mPicOID = getMetadataString(META_TOPIC_PIC_OID, mPicOID);
			mPublicRangeOrgnizations = getMetadataString(META_TOPIC_PUBLICRANGE_ORGNIZATIONS, mPublicRangeOrgnizations);
			mPublicRangeGroup = getMetadataString(META_TOPIC_PUBLICRANGE_GROUP, mPublicRangeGroup);
			mPublicRangePerson = getMetadataString(META_TOPIC_PUBLICRANGE_PERSON, mPublicRangePerson);
			if (!TextUtils.isEmpty(mTitle)) {
				mTitlePinyin = Pinyin4j.getPinyinEx(mTitle, Pinyin4j.Mode.FULL);
			}
		}
		return ret;
	}

	private String getMetadataString(String key, String old) {
		String ret = old;
		if (metadata.has(key) && !metadata.isNull(key)) {
			ret = metadata.optString(key);
		}
		return ret;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject jsonObj = super.toJSONObject();
		JSONObject jsonTmp = jsonObj.optJSONObject(ATTR_METADATA);
		if (jsonTmp != null) {
			try {
				jsonTmp.putOpt(META_TOPIC_TITLE, mTitle);
				jsonTmp.putOpt(META_TOPIC_TYPE, mType);
				jsonTmp.putOpt(META_TOPIC_PUBLISHER, mPublisher);
				jsonTmp.putOpt(META_TOPIC_SUBJECT, mSubject);
				jsonTmp.putOpt(META_TOPIC_PIC_OID, mPicOID);
				jsonTmp.putOpt(META_TOPIC_PUBLICRANGE_ORGNIZATIONS, mPublicRangeOrgnizations);
				jsonTmp.putOpt(META_TOPIC_PUBLICRANGE_GROUP, mPublicRangeGroup);
				jsonTmp.putOpt(META_TOPIC_PUBLICRANGE_PERSON, mPublicRangePerson);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return jsonObj;
	}
}
