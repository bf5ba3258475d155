/*
 * Lists the subject containers under one parent URI and attaches each subject's files to its
 * VoiceTestSubject. update runs on a static single-thread executor and returns the cached list if
 * there is one; otherwise it fetches it. listProcessing queries the files of every subject in one
 * request and files each result under the first subject whose URI prefixes its parent. It then
 * loads definitions in the calling thread and queues score loads on a four-thread pool.
 * filesResult carries a failed file query from listProcessing back to update.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VoiceTestSubjectList extends aquaObjectList {
	private static Logger Log = Logger.getLogger(VoiceTestSubjectList.class);

	/**
	 * Static and single-threaded, so updates from every instance run one at a time, in submission
	 * order.
	 */
	public static final ExecutorService getListThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("VoiceTestSubjectList"));

	/**
	 * Score loads from all instances share these four threads.
	 */
	public static final ExecutorService getMyScoreThreadPool = Executors.newFixedThreadPool(4, new MyDefaultThreadFactory("getMyScore"));

	UnionLogin unionLogin = null;
	/**
	 * Replaced on every update call; score tasks capture the handler it holds when they are
	 * queued.
	 */
	private final WeakHandler myscoreHandler = new WeakHandler();

	private String evaluationParams = null;

	/**
	 * Null unless the file query in listProcessing failed; update resets it before each fetch.
	 */
	private XHResult filesResult = null;

	public VoiceTestSubjectList(UnionLogin unionLogin, aqua Aqua, String parentURI, String evaluationParams) {
		super(Aqua);
		this.unionLogin = unionLogin;
		this.evaluationParams = evaluationParams;
		setEachNumber(0);
		aquaQuery query = new aquaQuery("application/cdmi-container");
		query.setMetadataNeedField("cdmi_ctime");
		query.setRootCondition(0, "parentURI", "==", parentURI);
		setAquaQuery(query);
	}

	public aquaObject getObjectByJSONObject(JSONObject json) {
		return new VoiceTestSubject(unionLogin, mAqua, json, evaluationParams);
	}

	public void update(Handler h,Handler myscoreHandler) {
		this.myscoreHandler.setHandler(myscoreHandler);
		getListThread.execute(new MyRunnable(h) {

			@Override
			public void run() {
				Message m = new Message();
				// A non-empty cached list is returned with what 2 and is not fetched again.
				if (_objectList.size() > 0) {
					m.what = 2;
					m.obj = getList();
				} else {
					filesResult = null;
					XHResult result = get(true, 1);
					result.toMessage(m);
					// obj is cleared after toMessage, so a failed fetch sends no list.
					m.obj = null;
					// The list fetch succeeded but the file query failed; that failure replaces
					// the message, and obj stays null because listProcessing emptied the list.
					if (result.isSuccess() && filesResult != null && !filesResult.isSuccess()) {
						filesResult.toMessage(m);
					} else if (result.isSuccess()) {
						// what is set to 2 only when noMore holds; otherwise the value from
						// toMessage stays.
						if (noMore) {
							m.what = 2;
						}
						m.obj = getList();
					}
				}
				// Sent on every path, so the caller always gets exactly one message per update.
				wHandler.sendMessage(m);
			}
		});
	}

	public void listProcessing() {
		super.listProcessing();

		aquaQuery query = new aquaQuery("application/cdmi-object");
		AppUser appUser = unionLogin.getIecsAquaUser();
		// Each subject adds two conditions, so three subjects use indices 0 to 5. With parentURI
		// "/t/", objectName "s1/" and user id "42", they are "/t/s1/" and "/t/s1/42/".
		int index = 0;
		for (int i = 0; i < _objectList.size(); i++) {
			query.setRootCondition(index++, "parentURI", "==", _objectList.get(i).parentURI + _objectList.get(i).objectName);
			query.setRootCondition(index++, "parentURI", "==",
					_objectList.get(i).parentURI + _objectList.get(i).objectName + appUser.objectID + "/");
		}
		query.setMetadataNeedField("cdmi_ctime");
		aquaObjectList objectList = new aquaObjectList(mAqua, query);
		objectList.setEachNumber(0);
		XHResult files = objectList.get(true, 1);
		// With no subjects no query is sent, and the empty list stands.
		if (!files.isSuccess() && _objectList.size() > 0) {
			// The subject list is cleared so that update reports this failure and no partial list.
			filesResult = files;
			_objectList.clear();
			return;
		}
		ArrayList<aquaObject> list = objectList.getList();
		if (list != null && list.size() > 0) {
			for (aquaObject object : list) {
				for (aquaObject subjectObject : _objectList) {
					String uri = subjectObject.parentURI + subjectObject.objectName;
					// Drops the last character of objectName; "s1/" gives "s1", which matches file
					// names such as "s1_def" or "s1_42_score".
					String subjectName = subjectObject.objectName.substring(0, subjectObject.objectName.length() - 1);
					if (object.parentURI.startsWith(uri)) {
						// The checks run in this order, and the first name prefix that matches
						// decides the slot.
						if (object.objectName.startsWith(subjectName + "_def")) {
							((VoiceTestSubject) subjectObject).setDef(object);
						} else if (object.objectName.startsWith(subjectName + "_topic")) {
							((VoiceTestSubject) subjectObject).setTopicObject(object);
						} else if (object.objectName.startsWith(subjectName + "_teachervoice")) {
							((VoiceTestSubject) subjectObject).teachervoice = object;
						} else if (object.objectName.startsWith(subjectName + "_teacherscore")) {
							((VoiceTestSubject) subjectObject).setTeacherscore(object);
						} else if (object.objectName.startsWith(subjectName + "_" + appUser.objectID + "_score")) {
							((VoiceTestSubject) subjectObject).setMyscore(object);
						} else if (object.objectName.startsWith(subjectName + "_" + appUser.objectID + "_voice")) {
							((VoiceTestSubject) subjectObject).setMyvoice(object);
						}
						// Stops at the first subject whose URI prefixes the file's parent, even
						// when no name matched; an unrecognized file is ignored.
						break;
					}
				}
			}
			// The temporary query list is emptied once its files are assigned.
			list.clear();
		}

		for (int i = 0; i < _objectList.size(); i++) {
			final VoiceTestSubject iecsObject = (VoiceTestSubject) _objectList.get(i);
			if (iecsObject.aquaDef != null) {
				// needValue makes the get fetch the definition's content; this runs in the calling
				// thread, one subject after another.
				iecsObject.aquaDef.needValue = true;
				XHResult result = iecsObject.aquaDef.get(null, true);
				if (result.isSuccess()) {
					iecsObject.setDef(iecsObject.aquaDef);
				}
			}
			// Score tasks are queued only for subjects that have a teacher score; the user's own
			// score is loaded inside that same task.
			if (iecsObject.aquaTeacherscore != null) {
				// The subject travels as the runnable's obj, and the handler is the one set by the
				// latest update.
				getMyScoreThreadPool.execute(new MyRunnable(iecsObject, myscoreHandler.getHander()) {
					@Override
					public void run() {
						VoiceTestSubject iecsObject = (VoiceTestSubject) obj;
						if (iecsObject.aquaMyscore != null) {
							iecsObject.aquaMyscore.needValue = true;
							XHResult result = iecsObject.aquaMyscore.get(null, true);
							if (result.isSuccess()) {
								iecsObject.setMyscore(iecsObject.aquaMyscore);
							}
						}
						if (iecsObject.aquaTeacherscore != null) {
							iecsObject.aquaTeacherscore.needValue = true;
							XHResult result = iecsObject.aquaTeacherscore.get(null, true);
							if (result.isSuccess()) {
								iecsObject.setTeacherscore(iecsObject.aquaTeacherscore);
							}
						}
						// One empty message per task, sent whether or not either score loaded.
						wHandler.sendEmptyMessage(0);
					}
				});
			}
		}
	}
}
