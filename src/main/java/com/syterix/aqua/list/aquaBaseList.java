/*
 * Holds a lock-guarded list of aquaObject with paging counters and attachment flags, and fills it
 * on a shared thread pool. update and more call get, which locks the list and runs the subclass's
 * getOnline. They then post a copy of the list to the caller's Handler. getList returns copies
 * that can be filtered by a field read through reflection. sort reorders the list in place by
 * metadata keys. toJSONObject and setByJSONObject save and restore the counters, flags and items.
 */
package com.syterix.aqua.list;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class aquaBaseList implements IAquaBaseList {

	private static Logger Log = Logger.getLogger(aquaBaseList.class);

	/**
	 * Also the monitor for its own contents: every read and write of the items synchronizes on
	 * this list.
	 */
	protected final ArrayList<aquaObject> _objectList = new ArrayList<aquaObject>();

	private static final String ATTR_FACT_ONLINE_LIST_COUNT = "factOnlineListCount";
	private static final String ATTR_OBJECT_HAS_ATTACHMENT = "object_has_attachment";
	private static final String ATTR_OBJECT_IS_HAS_ATTACHMENT_COPY = "object_is_has_attachment_copy";
	private static final String ATTR_NO_MORE = "no_more";
	private static final String ATTR_LIST_COUNT = "list_count";
	private static final String ATTR_LIST = "list";
	private static final String ATTR_ATTACHMENT_FOLDER_NAME = "attachment_folder_name";

	protected aqua mAqua = null;

	protected int listCount = 0;
	/**
	 * Restored from and saved to JSON and zeroed by clear; nothing else here reads it.
	 */
	protected int factOnlineListCount = 0;
	/**
	 * When true after a successful fetch, update and more report RESULT_NO_MORE instead of the
	 * result's own code.
	 */
	protected boolean noMore = false;

	/**
	 * While true, both getList overloads return an empty list instead of a copy.
	 */
	protected boolean listIsLocked = false;

	/**
	 * Together with the copy flag, these pick the factory that setByJSONObject uses for each item;
	 * the copy flag is checked first.
	 */
	protected boolean objectHasAttachment = false;
	protected boolean objectIsHasAttachmentCopy = false;

	public String attachmentFolderName = "attachments/";

	/**
	 * Field found by the last search; it is looked up again only when the attribute name changes.
	 */
	private Field searchAttrPinyinNameField = null;

	/**
	 * With a null caller mAqua stays null, so isEmpty returns true.
	 */
	public aquaBaseList(aqua caller) {
		if (null != caller) {
			mAqua = caller;
		}
	}

	/**
	 * The JSON is applied only when caller is non-null. Because this is a virtual call made during
	 * construction, a subclass override runs before that subclass's own field initializers.
	 */
	public aquaBaseList(aqua caller, JSONObject obj) {
		if (null != caller) {
			mAqua = caller;
			setByJSONObject(obj);
		}
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		try {
			o.put(ATTR_FACT_ONLINE_LIST_COUNT, factOnlineListCount);
			o.put(ATTR_OBJECT_HAS_ATTACHMENT, objectHasAttachment);
			o.put(ATTR_OBJECT_IS_HAS_ATTACHMENT_COPY, objectIsHasAttachmentCopy);
			o.put(ATTR_NO_MORE, getisNoMore());
			o.put(ATTR_LIST_COUNT, getListCount());
			o.put(ATTR_ATTACHMENT_FOLDER_NAME, attachmentFolderName);
			// Items are copied under the lock, so a fetch cannot change the list while it is being
			// written out. A JSONException leaves the keys written so far in the result.
			synchronized (_objectList) {
				ArrayList<aquaObject> list = new ArrayList<aquaObject>();
				list.addAll(_objectList);
				JSONArray objs = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					objs.put(list.get(i).toJSONObject());
				}
				list.clear();
				o.put(ATTR_LIST, objs);
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return o;
	}

	@Override
	public boolean setByJSONObject(JSONObject obj) {
		boolean bResult = false;
		if (null != obj) {
			try {
				if (obj.has(ATTR_FACT_ONLINE_LIST_COUNT)) {
					factOnlineListCount = obj.getInt(ATTR_FACT_ONLINE_LIST_COUNT);
				}
				if (obj.has(ATTR_OBJECT_HAS_ATTACHMENT)) {
					objectHasAttachment = obj.getBoolean(ATTR_OBJECT_HAS_ATTACHMENT);
				}
				if (obj.has(ATTR_OBJECT_IS_HAS_ATTACHMENT_COPY)) {
					objectIsHasAttachmentCopy = obj.getBoolean(ATTR_OBJECT_IS_HAS_ATTACHMENT_COPY);
				}
				if (obj.has(ATTR_LIST_COUNT)) {
					listCount = obj.getInt(ATTR_LIST_COUNT);
				}
				if (obj.has(ATTR_NO_MORE)) {
					noMore = obj.getBoolean(ATTR_NO_MORE);
				}
				if (obj.has(ATTR_ATTACHMENT_FOLDER_NAME)) {
					attachmentFolderName = obj.getString(ATTR_ATTACHMENT_FOLDER_NAME);
				}
				// The flags are read before this block, so the type of each rebuilt item follows
				// the flags in the same JSON object. The list is replaced only when the key is
				// present and not null.
				if (obj.has(ATTR_LIST) && !obj.isNull(ATTR_LIST)) {
					synchronized (_objectList) {
						_objectList.clear();
						JSONArray objs = obj.getJSONArray(ATTR_LIST);
						aquaObject o = null;
						for (int i = 0; i < objs.length(); i++) {
							if (objectIsHasAttachmentCopy) {
								o = getCopyObjectByJSONObject(objs.getJSONObject(i));
							} else if (!objectHasAttachment) {
								o = getObjectByJSONObject(objs.getJSONObject(i));
							} else {
								o = getObjectHaveAttachmentByJSONObject(objs.getJSONObject(i));
							}
							// Items that are null or report isEmpty are dropped, so the list can
							// end up shorter than the JSON array.
							if (null != o && !o.isEmpty()) {
								_objectList.add(o);
							}
						}
					}
				}
				bResult = true;
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return bResult;
	}

	@Override
	protected void finalize() throws Throwable {
		if (null != _objectList) {
			_objectList.clear();
		}
		super.finalize();
	}

	/**
	 * True when there is no aqua, no user, or an empty user.
	 */
	public boolean isEmpty() {
		return null == mAqua || null == mAqua.mUser || mAqua.mUser.isEmpty();
	}

	@Override
	public boolean getisNoMore() {
		return noMore;
	}

	@Override
	public int getListCount() {
		return listCount;
	}

	@Override
	public synchronized ArrayList<aquaObject> getList() {
		ArrayList<aquaObject> list = new ArrayList<aquaObject>();
		if (!listIsLocked) {
			synchronized (_objectList) {
				list.addAll(_objectList);
			}
		}
		return list;
	}

	/**
	 * A null or empty search returns every item. Otherwise the field named searchAttributeName is
	 * found on the first item's class or a superclass and must hold a String. Only the search text
	 * is upper-cased: "zh" becomes "ZH", which matches "ZHANGSAN" but not "zhangsan".
	 */
	public synchronized ArrayList<aquaObject> getList(String searchAttributeName, String search) {
		ArrayList<aquaObject> list = new ArrayList<aquaObject>();
		if (!listIsLocked) {
			synchronized (_objectList) {
				try {
					if (null != search && search.length() > 0) {
						if (_objectList.size() > 0 && null != searchAttributeName && searchAttributeName.length() > 0) {
							// The cache is keyed only by the name, so it is reused even if the
							// list now holds items of another class.
							if (null == searchAttrPinyinNameField || searchAttributeName.compareTo(searchAttrPinyinNameField.getName()) != 0) {
								searchAttrPinyinNameField = null;
								// look the field up through the class hierarchy
								Class c = _objectList.get(0).getClass();
								while (null != c) {
									try {
										searchAttrPinyinNameField = c.getDeclaredField(searchAttributeName);
									} catch (NoSuchFieldException e) {
									}
									if (null != searchAttrPinyinNameField) {
										break;
									}
									c = c.getSuperclass();
								}
							}
							if (null != searchAttrPinyinNameField) {
								String s = search.toUpperCase();
								for (int i = 0; i < _objectList.size(); i++) {
									if (null != _objectList.get(i)) {
										String pn = (String) searchAttrPinyinNameField.get(_objectList.get(i));
										if (null != pn && pn.contains(s)) {
											list.add(_objectList.get(i));
										}
									}
								}
							}
						}
					} else {
						list.addAll(_objectList);
					}
				} catch (IllegalArgumentException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IllegalAccessException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return list;
	}

	public abstract String getLocalDataSearchKey();

	@Override
	public void update(final Handler handler) {
		// Runs on aqua.fixedThreadPool. The message carries the XHResult and, on success, a copy
		// of the list in msg.obj.
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				Message msg = new Message();
				XHResult xhr_result = get(true, MODE_UPDATE);
				xhr_result.toMessage(msg);
				// Cleared so that a failed update sends no list; more does not clear it.
				msg.obj = null;
				if (xhr_result.isSuccess()) {
					if (noMore) {
						msg.what = RESULT_NO_MORE;
					}
					msg.obj = getList();
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	// the list's own lock first, as getList and getOnline take it: the other order deadlocked
	// with a getList on the main thread
	public synchronized XHResult get(boolean useLocalData, int mode) {
		// listIsLocked is reset only if getOnline returns; if it throws, the flag stays true and
		// getList keeps returning empty lists.
		synchronized (_objectList) {
			listIsLocked = true;
			XHResult xhr_result = getOnline(useLocalData, mode);
			listIsLocked = false;
			return xhr_result;
		}
	}

	@Override
	public void more(final Handler handler) {
		// Same flow as update, but fetches with MODE_MORE so that items are appended.
		aqua.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				Message msg = new Message();
				XHResult xhr_result = get(true, MODE_MORE);
				xhr_result.toMessage(msg);
				if (xhr_result.isSuccess()) {
					if (noMore) {
						msg.what = RESULT_NO_MORE;
					}
					msg.obj = getList();
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public synchronized boolean clear() {
		synchronized (_objectList) {
			_objectList.clear();
			noMore = false;
			factOnlineListCount = 0;
			listCount = 0;
			return true;
		}
	}

	/**
	 * Strings that start with an ASCII letter sort before all others; within the same group plain
	 * compareTo decides. For example "abc" vs "1x" gives -1, and an empty string counts as not
	 * starting with a letter.
	 */
	public static int comparePinyin(String str1, String str2) {
		boolean startsWithLetter1 = str1.length() > 0 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".contains(str1.subSequence(0, 1));
		boolean startsWithLetter2 = str2.length() > 0 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".contains(str2.subSequence(0, 1));
		int result;
		if (startsWithLetter1 && startsWithLetter2 || !startsWithLetter1 && !startsWithLetter2) {
			result = str1.compareTo(str2);
		} else {
			if (startsWithLetter1) {
				result = -1;
			} else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Kept in fields so that the anonymous comparator can read the current key; they hold the last
	 * key after sort returns.
	 */
	private String _orderBy = null;
	private boolean _isInt = false;
	private boolean _isDesc = false;
	private boolean _isPinyin = false;

	/**
	 * Text that is not a number becomes NaN. Double.compare puts NaN after all numbers, so missing
	 * values go last when ascending and first when descending.
	 */
	private static double parseSortNumber(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * orderBy is a comma-separated list of keys. Each key takes optional prefixes in this order:
	 * "#" for numeric, "*" for pinyin, then "-" or "+". For example "#-SelfMetadata:age" sorts by
	 * metadata age as a number, descending. Keys without "SelfMetadata:" are parsed but do not
	 * sort. Each key re-sorts the whole list, and Collections.sort is stable, so the last key is
	 * the primary order and earlier keys break ties.
	 */
	public void sort(String orderBy) {
		synchronized (_objectList) {
		if (null != orderBy && orderBy.length() > 0 && null != _objectList && _objectList.size() > 0) {
			String[] orderByKeys = orderBy.split(",");
			for (int i = 0, l = orderByKeys.length; i < l; i++) {
				_orderBy = orderByKeys[i];
				if (_orderBy.startsWith("#")) {
					_isInt = true;
					_orderBy = _orderBy.substring(1);
				} else {
					_isInt = false;
				}
				if (_orderBy.startsWith("*")) {
					_isPinyin = true;
					_orderBy = _orderBy.substring(1);
				} else {
					_isPinyin = false;
				}
				if (_orderBy.startsWith("-")) {
					_isDesc = true;
					_orderBy = _orderBy.substring(1);
				} else if (_orderBy.startsWith("+")) {
					_isDesc = false;
					_orderBy = _orderBy.substring(1);
				} else {
					_isDesc = false;
				}
				if (_orderBy.startsWith("SelfMetadata:")) {
					_orderBy = _orderBy.substring("SelfMetadata:".length());
					Collections.sort(_objectList, new Comparator<aquaObject>() {
						@Override
						public int compare(aquaObject lhs, aquaObject rhs) {
							String s1 = "";
							String s2 = "";
							// A null item, null metadata, or a missing or null value compares as
							// "".
							if (null != lhs && null != lhs.metadata && lhs.metadata.has(_orderBy) && !lhs.metadata.isNull(_orderBy)) {
								s1 = JSONUtils.getString(lhs.metadata, _orderBy);
							}
							if (null != rhs && null != rhs.metadata && rhs.metadata.has(_orderBy) && !rhs.metadata.isNull(_orderBy)) {
								s2 = JSONUtils.getString(rhs.metadata, _orderBy);
							}
							int result;
							if (_isInt) {
								double d1 = parseSortNumber(s1);
								double d2 = parseSortNumber(s2);
								result = Double.compare(d1, d2);
							} else if (_isPinyin) {
								result = comparePinyin(s1, s2);
							} else {
								result = s1.compareTo(s2);
							}
							if (_isDesc) {
								// Negating flips the order; with "#", NaN entries then move to the
								// front.
								result = 0 - result;
							}
							return result;
						}
					});
				}
			}
		}
		}
	}
}
