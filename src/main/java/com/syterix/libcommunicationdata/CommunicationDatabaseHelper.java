/*
 * Keeps a local SQLite cache of custom groups in one table and updates it from broadcast messages.
 * The first constructor call with a non-null context stores that context and the open helper in
 * static fields and registers a receiver. Until then every static method returns false or an empty
 * list. Each write builds its SQL statements as strings, runs them in one transaction while
 * holding the helper's lock, and then closes the helper, so the next call opens the database
 * again. Rows are read back by parsing the stored JSON column into CustomGroup objects.
 */
package com.syterix.libcommunicationdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationDatabaseHelper {
	private static Logger Log = Logger
			.getLogger(CommunicationDatabaseHelper.class);
	private static final String DB_NAME = "communication.db";
	private static final int DB_VERSION = 1;
	private static DatabaseHelper mDatabaseHelper = null;
	/**
	 * Public because CustomGroupList checks it to tell whether the cache has been set up.
	 */
	public static Context mContext = null;
	// sql table & default
	public static final String SQL_CUSTOM_GROUP_TABLE = "customGroupTable"; // 表名
	/**
	 * Index constants count from 0 at the _id column, so they match a cursor over all columns in
	 * table order; for example, SELECT * puts the JSON column at 7.
	 */
	public static final String SQL_CUSTOM_GROUP_OBJECT_ID = "customGroupObjectID"; // objectID
	public static final int SQL_CUSTOM_GROUP_OBJECT_ID_INDEX = 1; // objectID
																	// 索引
	public static final String SQL_CUSTOM_GROUP_PARENT_URI = "customGroupParentURI"; // parentURI
	public static final int SQL_CUSTOM_GROUP_PARENT_URI_INDEX = 2; // parentURI
																	// 索引
	public static final String SQL_CUSTOM_GROUP_OBJECT_NAME = "customGroupObjectName"; // OBJECT_NAME
	public static final int SQL_CUSTOM_GROUP_OBJECT_NAME_INDEX = 3; // OBJECT_NAME
																	// 索引
	public static final String SQL_CUSTOM_GROUP_NAME = "customGroupName"; // group_name
	public static final int SQL_CUSTOM_GROUP_NAME_INDEX = 4;
	public static final String SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS = "customGroupMemberObjectIDs"; // group_member_objectIDs
	public static final int SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS_INDEX = 5; // group_member_objectIDs
																			// 索引
	public static final String SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID = "customGroupCreatorObjectID"; // group_creator_objectID
	public static final int SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID_INDEX = 6; // group_creator_objectID
																			// 索引

	public static final String SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT = "customGroupObjectToJson"; 						
	/**
	 * Holds the whole group as JSON text, which is what getCustomGroupListBySQL parses at the
	 * column index it is given.
	 */
	public static final int SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT_INDEX = 7; 

	public CommunicationDatabaseHelper(Context context) {
		// Only the first non-null context takes effect; later instances share the static helper
		// and register no further receiver.
		if (mContext == null && context != null) {
			mContext = context;
			mDatabaseHelper = new DatabaseHelper(mContext);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_RECEIVE_USER_MESSAGE);
			mContext.registerReceiver(receiver, filter);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				// _id takes column 0, which is why the index constants of the named columns start
				// at 1.
				String SQL = "CREATE TABLE " + SQL_CUSTOM_GROUP_TABLE
						+ " (_id INTEGER PRIMARY KEY autoincrement,"
						+ SQL_CUSTOM_GROUP_OBJECT_ID + " TEXT,"
						+ SQL_CUSTOM_GROUP_PARENT_URI + " TEXT,"
						+ SQL_CUSTOM_GROUP_OBJECT_NAME + " TEXT,"
						+ SQL_CUSTOM_GROUP_NAME + " TEXT,"
						+ SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS + " TEXT,"
						+ SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID + " TEXT,"
						+ SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT + " TEXT);";
				db.execSQL(SQL);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * This does nothing, so raising DB_VERSION alone leaves an existing table as it was.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public static final String ACTION_RECEIVE_USER_MESSAGE = "com.syterix.callprocessingcenter.receiver.receiveUserMessage";
	public static final String ACTION_SEND_USER_MESSAGE = "com.syterix.callprocessingcenter.receiver.sendUserMessage";
	public static final String USER_MESSAGE_SENDER_ROUTINGKEY = "senderRoutingKey";
	public static final String USER_MESSAGE_RECEIVER_ROUTINGKEY = "receiverRoutingKey";
	public static final String USER_MESSAGE_CONTENT = "content";

	/**
	 * Handles user messages whose content is a JSON string. When KEY equals the CustomGroup class
	 * name, option update re-caches the group from the customGroup field and option delete removes
	 * the rows with the given objectID. Any other KEY or option is ignored, and malformed JSON is
	 * only logged.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.info("CallProcessingCenter:"
					+ "receiver:onReceive() action = " + action);
			// Broadcasts that BroadcastNotice does not accept for the current application are
			// dropped before any parsing.
			if (!BroadcastNotice.isCurrentApplictionNotice(context, intent)) {
				return;
			}

			if (action.compareTo(ACTION_RECEIVE_USER_MESSAGE) == 0) {
				String content = intent.getExtras().getString(
						CommunicationDatabaseHelper.USER_MESSAGE_CONTENT);
				if (null != content && content.length() > 0) {
					try {
						JSONObject obj = new JSONObject(content);
						if (null != obj && obj.has("KEY")
								&& !obj.isNull("KEY")) {
							if (0 == obj.getString("KEY").compareTo(
									CustomGroup.class.getName())) {
								if (obj.has("option") && !obj.isNull("option")) {
									String option = obj.getString("option");
									if (0 == option.compareTo("update")) {
										if (obj.has("customGroup")
												&& !obj.isNull("customGroup")) {
											// customGroup is read as a string and parsed again,
											// then handled by the JSON overload of
											// updateCustomGroup.
											updateCustomGroup(new JSONObject(
													obj.getString("customGroup")));
										}
									} else if (0 == option.compareTo("delete")) {
										if (obj.has("objectID")
												&& !obj.isNull("objectID")) {
											deleteCustomGroup(obj
													.getString("objectID"));
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	};

	// 添加所有自定义组
	public static synchronized boolean addALLCustomGroupList(
			ArrayList<aquaObject> customGroups) {
		// Replaces the whole table: a DELETE of every row runs first, then one insert per group,
		// all in one transaction, so on an SQLException the transaction ends without being marked
		// successful and the old rows remain. A null or empty list returns false and leaves the
		// table untouched. Each element is cast to CustomGroup.
		boolean ret = false;
		if (customGroups != null && customGroups.size() > 0
				&& mDatabaseHelper != null) {
			ArrayList<String> sqls = new ArrayList<String>();
			// first delete all in sql table
			sqls.add("DELETE FROM " + SQL_CUSTOM_GROUP_TABLE + ";");
			// second add
			for (int i = 0; i < customGroups.size(); i++) {
				CustomGroup group = (CustomGroup) customGroups.get(i);
				// Null fields are stored as empty strings. Text values sit in double quotes and
				// the JSON sits in single quotes, each escaped for its own quote character.
				String SQL = "insert into "
						+ SQL_CUSTOM_GROUP_TABLE
						+ "("
						+ SQL_CUSTOM_GROUP_OBJECT_ID
						+ ","
						+ SQL_CUSTOM_GROUP_PARENT_URI
						+ ","
						+ SQL_CUSTOM_GROUP_OBJECT_NAME
						+ ","
						+ SQL_CUSTOM_GROUP_NAME
						+ ","
						+ SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS
						+ ","
						+ SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID
						+ ","
						+ SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT
						+ ") values ("
						+ "\""
						+ escapeSQL(null != group.objectID ? group.objectID : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(null != group.parentURI ? group.parentURI : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(null != group.objectName ? group.objectName : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(null != group.groupName ? group.groupName : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(null != group.memberObjectIDs ? group.memberObjectIDs
								: "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(null != group.creatorObjectID ? group.creatorObjectID
								: "", "\"") + "\"," + "'" + escapeSQL(group.toJSONObject().toString(), "'") + "');";
				sqls.add(SQL);
			}
			// Holding the helper's lock keeps one caller's open, transaction and close from
			// interleaving with another's.
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper
						.getWritableDatabase();
				database.beginTransaction();
				try {
					for (int i = 0; i < sqls.size(); i++) {
						Log.info("addALLCustomGroupList:sqls.get(" + i + ")="
								+ sqls.get(i));
						database.execSQL(sqls.get(i));
					}
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					database.endTransaction();
					sqls.clear();
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}
	
	// add/modify one CustomGroup
	public static synchronized boolean updateCustomGroup(JSONObject customGroup) {
		// Used for group JSON that arrives by broadcast. objectID and a non-null metadata object
		// are required. The group fields come from the metadata keys group_name,
		// group_member_objectIDs and group_creator_objectID, and the whole object is stored as the
		// JSON column. The DELETE before the insert makes this an upsert keyed on objectID.
		boolean ret = false;
		if (customGroup != null && mDatabaseHelper != null
				&& customGroup.has("objectID")
				&& customGroup.has("metadata") && !customGroup.isNull("metadata")) {
			try {
				ArrayList<String> sqls = new ArrayList<String>();
				// first delete same
				sqls
						.add("DELETE FROM "
								+ SQL_CUSTOM_GROUP_TABLE
								+ " WHERE "
								+ SQL_CUSTOM_GROUP_OBJECT_ID
								+ "=\""
								+ escapeSQL(customGroup.getString("objectID"), "\"") + "\";");
				// If metadata is not a JSON object or a value cannot be read, the JSONException
				// skips all database work and false is returned.
				JSONObject meta = customGroup.getJSONObject("metadata");
				// second add
				String SQL = "insert into "
						+ SQL_CUSTOM_GROUP_TABLE
						+ "("
						+ SQL_CUSTOM_GROUP_OBJECT_ID
						+ ","
						+ SQL_CUSTOM_GROUP_PARENT_URI
						+ ","
						+ SQL_CUSTOM_GROUP_OBJECT_NAME
						+ ","
						+ SQL_CUSTOM_GROUP_NAME
						+ ","
						+ SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS
						+ ","
						+ SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID
						+ ","
						+ SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT
						+ ") values ("
						+ "\""
						+ escapeSQL(customGroup.has("objectID") ? customGroup
								.getString("objectID") : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(customGroup.has("parentURI") ? customGroup
								.getString("parentURI") : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(customGroup.has("objectName") ? customGroup
								.getString("objectName") : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(meta.has("group_name") ? meta
								.getString("group_name") : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(meta.has("group_member_objectIDs") ? meta
								.getString("group_member_objectIDs") : "", "\"")
						+ "\","
						+ "\""
						+ escapeSQL(meta.has("group_creator_objectID") ? meta
								.getString("group_creator_objectID") : "", "\"")
						+ "\"," + "'" + escapeSQL(customGroup.toString(), "'") + "');";
				sqls.add(SQL);
				synchronized (mDatabaseHelper) {
					SQLiteDatabase database = mDatabaseHelper
							.getWritableDatabase();
					database.beginTransaction();
					try {
						for (int i = 0; i < sqls.size(); i++) {
							database.execSQL(sqls.get(i));
						}
						database.setTransactionSuccessful();
						ret = true;
					} catch (SQLException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} finally {
						database.endTransaction();
						sqls.clear();
					}
					mDatabaseHelper.close();
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	// add/modify one CustomGroup
	public static synchronized boolean updateCustomGroup(
			CustomGroup customGroup) {
		// The same delete-then-insert upsert for a CustomGroup object; an empty group or a null
		// objectID returns false without touching the database.
		boolean ret = false;
		if (customGroup != null && !customGroup.isEmpty()
				&& customGroup.objectID != null && mDatabaseHelper != null) {
			ArrayList<String> sqls = new ArrayList<String>();
			// first delete same
			sqls.add("DELETE FROM " + SQL_CUSTOM_GROUP_TABLE + " WHERE "
					+ SQL_CUSTOM_GROUP_OBJECT_ID + "=\"" + escapeSQL(customGroup.objectID, "\"")
					+ "\";");
			// second add
			String SQL = "insert into "
					+ SQL_CUSTOM_GROUP_TABLE
					+ "("
					+ SQL_CUSTOM_GROUP_OBJECT_ID
					+ ","
					+ SQL_CUSTOM_GROUP_PARENT_URI
					+ ","
					+ SQL_CUSTOM_GROUP_OBJECT_NAME
					+ ","
					+ SQL_CUSTOM_GROUP_NAME
					+ ","
					+ SQL_CUSTOM_GROUP_MEMBER_OBJECT_IDS
					+ ","
					+ SQL_CUSTOM_GROUP_CREATOR_OBJECT_ID
					+ ","
					+ SQL_CUSTOM_GROUP_OBJECT_TO_JSONOBJECT
					+ ") values ("
					+ "\""
					+ escapeSQL(null != customGroup.objectID ? customGroup.objectID : "", "\"")
					+ "\","
					+ "\""
					+ escapeSQL(null != customGroup.parentURI ? customGroup.parentURI
							: "", "\"")
					+ "\","
					+ "\""
					+ escapeSQL(null != customGroup.objectName ? customGroup.objectName
							: "", "\"")
					+ "\","
					+ "\""
					+ escapeSQL(null != customGroup.groupName ? customGroup.groupName
							: "", "\"")
					+ "\","
					// member IDs are stored wrapped in commas
					+ "\","
					+ escapeSQL(null != customGroup.memberObjectIDs ? customGroup.memberObjectIDs
							: "", "\"")
					+ ",\","
					+ "\""
					+ escapeSQL(null != customGroup.creatorObjectID ? customGroup.creatorObjectID
							: "", "\"") + "\"," + "'" + escapeSQL(customGroup.toJSONObject().toString(), "'") + "');";
			// With memberObjectIDs a,b the stored value is ,a,b, which lets CustomGroupList's LIKE
			// "%,id,%" filter match the first and last ID too.
			sqls.add(SQL);
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper
						.getWritableDatabase();
				database.beginTransaction();
				try {
					for (int i = 0; i < sqls.size(); i++) {
						database.execSQL(sqls.get(i));
					}
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					database.endTransaction();
					sqls.clear();
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	/**
	 * Runs any read query and parses the given column of each row as a CustomGroup. columnIndex is
	 * the position in the query's result, not in the table. Returns an empty list when SQL is null
	 * or the helper is not set up.
	 */
	public static synchronized ArrayList<CustomGroup> getCustomGroupListBySQL(
			aqua _aqua, String SQL, int columnIndex) {
		ArrayList<CustomGroup> ret = new ArrayList<CustomGroup>();
		if (SQL != null && mDatabaseHelper != null) {
			Log.info("SQL=" + SQL);
			synchronized (mDatabaseHelper) {
				Cursor _cursor = mDatabaseHelper.getReadableDatabase().rawQuery(
						SQL, null);
				ret = getCustomGroupByCursor(_aqua, _cursor, columnIndex);
				// The cursor has already been fully read and closed inside getCustomGroupByCursor
				// before the helper is closed here.
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	private static ArrayList<CustomGroup> getCustomGroupByCursor(aqua _aqua,
			Cursor _cursor, int columnIndex) {
		ArrayList<CustomGroup> ret = new ArrayList<CustomGroup>();
		// Only the first row's column is checked for null; if it is null the result is empty.
		if (_cursor != null && _cursor.getCount() > 0
				&& _cursor.moveToFirst()&& !_cursor.isNull(columnIndex)) {
			boolean res = true;
			while (res) {
				try {
					CustomGroup obj = new CustomGroup(_aqua,  new JSONObject(_cursor.getString(columnIndex)));
					ret.add(obj);
					res = _cursor.moveToNext();
				} catch (JSONException e) {
					// A row whose text is not valid JSON stops the loop, so the groups parsed
					// before it are returned and later rows are skipped.
					ConfigureLog4J.printStackTrace(e, Log);
					res = false;
				}
			}
		}
		// Closed whether or not any row was read.
		if (_cursor != null) {
			_cursor.close();
		}
		return ret;
	}

	/**
	 * Removes every row with this objectID; a null or empty ID returns false. True means the
	 * statement ran, even if no row matched.
	 */
	public static synchronized boolean deleteCustomGroup(String objectID) {
		boolean ret = false;
		if (objectID != null && objectID.length() > 0
				&& mDatabaseHelper != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper
						.getWritableDatabase();
				database.beginTransaction();
				try {
					database.execSQL("DELETE FROM "
							+ SQL_CUSTOM_GROUP_TABLE
							+ " WHERE "
							+ SQL_CUSTOM_GROUP_OBJECT_ID
							+ "=\"" + escapeSQL(objectID, "\"") + "\";");
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					database.endTransaction();
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	/**
	 * Runs one arbitrary write statement in its own transaction. Returns false for null or empty
	 * SQL, before the helper is set up, or on SQLException.
	 */
	public static synchronized boolean execSQL(String SQL) {
		boolean ret = false;
		if (SQL != null && SQL.length() > 0 && mDatabaseHelper != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper
						.getWritableDatabase();
				database.beginTransaction();
				try {
					database.execSQL(SQL);
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					database.endTransaction();
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	// doubles the quote character so the value stays inside a quoted SQL literal
	static String escapeSQL(String value, String quote) {
		// For example, ab"c with quote " becomes ab""c; null passes through as null.
		return value == null ? null : value.replace(quote, quote + quote);
	}
}
