/*
 * Loads the completed submissions for one homework as Homework objects and sorts them by creation
 * or modification time. The query looks for containers in the homework's folder under the
 * submissions root whose status metadata is "complete". Each record is combined with the parent
 * homework's JSON to make one item. listProcessing sorts the loaded list in place and logs the
 * time elapsed since the first record was built. The two getters split the list by finishComment
 * value.
 */
package com.syterix.mydatatopicwork.pictruebook;

import com.syterix.aqua.aqua;
import com.syterix.aqua.aquaQuery;
import com.syterix.aqua.list.aquaObjectList;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class StudentHomeworks extends aquaObjectList {

	private static Logger Log = Logger.getLogger(StudentHomeworks.class);

	/**
	 * Its workID picks the folder, and its JSON seeds every item.
	 */
	Homework homework = null;

	public static final int SORT_BY_CTIME = 0;
	public static final int SORT_BY_MTIME = 1;
	/**
	 * Any value other than the two constants leaves the list in server order.
	 */
	int sortBy = SORT_BY_CTIME;
	/**
	 * When false, the comparator result is negated, which reverses the natural time order.
	 */
	boolean asc = false;

	/**
	 * Set by the first getObjectByJSONObject call of a load and reset to 0 in listProcessing.
	 */
	long time = 0;

	public StudentHomeworks(UnionLogin mUnionLogin, aqua mAqua, Homework mHomework) {
		this(mUnionLogin, mAqua, mHomework, SORT_BY_CTIME, false);
	}

	UnionLogin mUnionLogin = null;

	public StudentHomeworks(UnionLogin mUnionLogin, aqua mAqua, Homework mHomework, int sortBy, boolean asc) {
		super(mAqua);
		this.asc = asc;
		this.sortBy = sortBy;
		this.mUnionLogin = mUnionLogin;
		this.homework = mHomework;
		aquaQuery mAquaQuery = new aquaQuery("application/cdmi-container");
		// For workID "w1" the folder is HomeWorksRootFolder + "w1/".
		mAquaQuery.setRootCondition(0, "parentURI", "==", TopicworkDefaultValue.HomeWorksRootFolder
				+ this.homework.workID + "/");
		mAquaQuery.setMetadataCondition(0, Homework.META_WORK_STATUS, "==", "complete");
		mAquaQuery.setMetadataNeedAllFields(Homework.userHomeworkFields);
		this.setAquaQuery(mAquaQuery);
		this.setEachNumber(0);
	}

	@Override
	public aquaObject getObjectByJSONObject(JSONObject mJSONObject) {
		if (time == 0)
			time = System.currentTimeMillis();
		System.out.println(">>>>>>>>>>" + System.currentTimeMillis());
		aquaObject mAquaObject = new aquaObject(mAqua, mJSONObject);
		// Each item is built from the parent homework's JSON plus the record wrapped as an
		// aquaObject.
		return new Homework(mUnionLogin, mAqua, homework.toJSONObject(), mAquaObject);
	}

	@Override
	public void listProcessing() {
		// Sorting runs after superclass processing, so it orders the final list.
		super.listProcessing();
		if (null != _objectList && _objectList.size() > 0) {
			if (sortBy == SORT_BY_MTIME) {
				Collections.sort(_objectList, bymTime);
			} else if (sortBy == SORT_BY_CTIME) {
				Collections.sort(_objectList, bycTime);
			}
		}
		// If no record was built, time is 0 and the logged figure is the current epoch
		// milliseconds.
		Log.info(">>>>>>>>>>" + (System.currentTimeMillis() - time) + "ms");
		time = 0;
	}

	/**
	 * Orders by the submission's cdmi_mtime. When both userObjects exist, an item with a time
	 * counts as greater than one without. Every other null case counts as equal. With asc false
	 * the sign flips, so later times come first, and so do items that have a time.
	 */
	private Comparator<aquaObject> bymTime = new Comparator<aquaObject>() {
		public int compare(aquaObject mAquaObject1, aquaObject mAquaObject2) {
			Homework mHomework1 = (Homework) mAquaObject1;
			Homework mHomework2 = (Homework) mAquaObject2;
			int result = 0;
			if (null != mHomework1.userObject && null != mHomework1.userObject.cdmi_mtime && null != mHomework2.userObject
					&& null != mHomework2.userObject.cdmi_mtime) {
				result = mHomework1.userObject.cdmi_mtime.compareTo(mHomework2.userObject.cdmi_mtime);
			} else if (null != mHomework1.userObject && null != mHomework1.userObject.cdmi_mtime && null != mHomework2.userObject
					&& null == mHomework2.userObject.cdmi_mtime) {
				result = 1;
			} else if (null != mHomework1.userObject && null == mHomework1.userObject.cdmi_mtime && null != mHomework2.userObject
					&& null != mHomework2.userObject.cdmi_mtime) {
				result = -1;
			}
			return asc ? result : 0 - result;
		}
	};

	/**
	 * Applies the same rules as bymTime to cdmi_ctime.
	 */
	private Comparator<aquaObject> bycTime = new Comparator<aquaObject>() {
		public int compare(aquaObject mAquaObject1, aquaObject mAquaObject2) {
			Homework mHomework1 = (Homework) mAquaObject1;
			Homework mHomework2 = (Homework) mAquaObject2;
			int result = 0;
			if (null != mHomework1.userObject && null != mHomework1.userObject.cdmi_ctime && null != mHomework2.userObject
					&& null != mHomework2.userObject.cdmi_ctime) {
				result = mHomework1.userObject.cdmi_ctime.compareTo(mHomework2.userObject.cdmi_ctime);
			} else if (null != mHomework1.userObject && null != mHomework1.userObject.cdmi_ctime && null != mHomework2.userObject
					&& null == mHomework2.userObject.cdmi_ctime) {
				result = 1;
			} else if (null != mHomework1.userObject && null == mHomework1.userObject.cdmi_ctime && null != mHomework2.userObject
					&& null != mHomework2.userObject.cdmi_ctime) {
				result = -1;
			}
			return asc ? result : 0 - result;
		}
	};

	/**
	 * Reused buffer: each call clears and refills it, so callers hold a shared list that changes
	 * on the next call.
	 */
	private final ArrayList<Homework> finishComments = new ArrayList<Homework>();

	/**
	 * Collects the items whose finishComment is 1, reading the list under its lock.
	 */
	public ArrayList<Homework> getFinishComments() {
		synchronized (_objectList) {
			finishComments.clear();
			if (_objectList != null && _objectList.size() > 0) {
				for (int i = 0; i < _objectList.size(); i++) {
					Homework mHomework = (Homework) _objectList.get(i);
					if (mHomework.finishComment == 1) {
						finishComments.add(mHomework);
					}
				}
			}
		}
		return finishComments;
	}

	private final ArrayList<Homework> waitComments = new ArrayList<Homework>();

	/**
	 * Collects the items whose finishComment is 0; items with any other value appear in neither
	 * list.
	 */
	public ArrayList<Homework> getWaitComments() {
		synchronized (_objectList) {
			waitComments.clear();
			if (_objectList != null && _objectList.size() > 0) {
				for (int i = 0; i < _objectList.size(); i++) {
					Homework mHomework = (Homework) _objectList.get(i);
					if (mHomework.finishComment == 0) {
						waitComments.add(mHomework);
					}
				}
			}
		}
		return waitComments;
	}

	@Override
	protected void finalize() throws Throwable {
		finishComments.clear();
		waitComments.clear();
		super.finalize();
	}
}
