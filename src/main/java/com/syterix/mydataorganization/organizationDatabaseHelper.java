/*
 * Stores users and groups in a local SQLite database and reads them back as app objects. A
 * constructor keeps one shared SQLiteOpenHelper; each static method then locks it, opens the
 * database, does one job and closes it again. The jobs are replacing a whole table, replacing one
 * user, running a caller's query and rebuilding objects from its JSON column, and walking the
 * group tree. userValues and groupValues build the rows, putting empty strings for missing text
 * fields.
 */
package com.syterix.mydataorganization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local cache of the organization's users (userTable) and groups (userGroupTable), each row
 * keeping the object's JSON in its last column, so lists can be read offline with SQL. Every
 * method does nothing (false or an empty list) until a constructor has run with a context.
 * Group ids are stored wrapped in commas (",g1,g2,") so that LIKE "%,id,%" matches whole ids.
 */
public class organizationDatabaseHelper {
	private static Logger Log = Logger.getLogger(organizationDatabaseHelper.class);
	private static final String DB_NAME = "organization.db";
	private static final int DB_VERSION = 1;

	public static final String SQL_USER_TABLE = "userTable";
	public static final String SQL_USER_OBJECT_ID = "userObjectID";
	public static final String SQL_USER_GROUP_OBJECT_ID = "userGroupObjectId";
	public static final String SQL_USER_ORGANIZATION = "userOrganization";
	public static final String SQL_USER_ROLE = "userRole";
	public static final String SQL_USER_OBJECT_TO_JSON = "userObjectToJson";

	public static final String SQL_USER_GROUP_TABLE = "userGroupTable";
	public static final String SQL_USER_GROUP_OBJECTID = "userGroupObjectID";
	public static final String SQL_USER_GROUP_PARENT_OBJECT_ID = "userGroupParentObjectID";
	public static final String SQL_USER_GROUP_TYPE = "userGroupType";
	public static final String SQL_USER_GROUP_COMPANY = "userGroupCompany";
	public static final String SQL_USER_GROUP_DISPLAY_SEQ = "userGroupDisplaySeq";
	public static final String SQL_USER_GROUP_OBJECT_TO_JSON = "userGroupObjectToJson";

	/**
	 * Shared by every instance and static method; stays null until a constructor runs with a
	 * non-null context.
	 */
	static DatabaseHelper mDatabaseHelper = null;

	/**
	 * Only the first context opens the database; later instances change nothing.
	 */
	public organizationDatabaseHelper(Context context) {
		// The class lock makes two threads constructing at once still create one helper.
		synchronized (organizationDatabaseHelper.class) {
			if (mDatabaseHelper == null && context != null) {
				mDatabaseHelper = new DatabaseHelper(context);
			}
		}
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + SQL_USER_TABLE + " (_id INTEGER PRIMARY KEY autoincrement,"
					+ SQL_USER_OBJECT_ID + " TEXT," + SQL_USER_GROUP_OBJECT_ID + " TEXT,"
					+ SQL_USER_ORGANIZATION + " TEXT," + SQL_USER_ROLE + " TEXT,"
					+ SQL_USER_OBJECT_TO_JSON + " TEXT);");
			db.execSQL("CREATE TABLE " + SQL_USER_GROUP_TABLE + " (_id INTEGER PRIMARY KEY autoincrement,"
					+ SQL_USER_GROUP_OBJECTID + " TEXT," + SQL_USER_GROUP_PARENT_OBJECT_ID + " TEXT,"
					+ SQL_USER_GROUP_TYPE + " INTEGER," + SQL_USER_GROUP_COMPANY + " TEXT,"
					+ SQL_USER_GROUP_DISPLAY_SEQ + " TEXT," + SQL_USER_GROUP_OBJECT_TO_JSON + " TEXT);");
		}

		/**
		 * Empty, so raising DB_VERSION keeps the existing tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static String wrapIds(String ids) {
		// Example: "g1,g2" becomes ",g1,g2,", which LIKE "%,g1,%" matches and "%,g,%" does not;
		// null or empty becomes "", which no "%,id,%" pattern matches.
		return (ids == null || ids.length() == 0) ? "" : "," + ids + ",";
	}

	private static ContentValues userValues(AppUser user) {
		ContentValues values = new ContentValues();
		values.put(SQL_USER_OBJECT_ID, user.objectID);
		values.put(SQL_USER_GROUP_OBJECT_ID, wrapIds(user.groupObjectId));
		values.put(SQL_USER_ORGANIZATION, user.organization != null ? user.organization : "");
		values.put(SQL_USER_ROLE, user.role != null ? user.role : "");
		// The read methods rebuild objects from this column only; the other columns serve
		// filtering and the group walk.
		values.put(SQL_USER_OBJECT_TO_JSON, user.toJSONObject().toString());
		return values;
	}

	private static ContentValues groupValues(AppUserGroup group) {
		ContentValues values = new ContentValues();
		values.put(SQL_USER_GROUP_OBJECTID, group.objectID);
		values.put(SQL_USER_GROUP_PARENT_OBJECT_ID, wrapIds(group.parentGroupObjectID));
		values.put(SQL_USER_GROUP_TYPE, group.type);
		values.put(SQL_USER_GROUP_COMPANY, group.company != null ? group.company : "");
		values.put(SQL_USER_GROUP_DISPLAY_SEQ, group.displaySeq != null ? group.displaySeq : "");
		values.put(SQL_USER_GROUP_OBJECT_TO_JSON, group.toJSONObject().toString());
		return values;
	}

	/**
	 * Replaces the table's rows by the given list in one transaction; an empty list leaves the
	 * table as it is.
	 */
	private static boolean replaceAll(String table, ArrayList<ContentValues> rows) {
		boolean ret = false;
		// An empty list returns false. The helper's own lock also guards against the read methods,
		// which hold a different class lock only in part.
		if (mDatabaseHelper != null && rows.size() > 0) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
				database.beginTransaction();
				try {
					// Delete and inserts share one transaction: if an insert throws,
					// setTransactionSuccessful is skipped, endTransaction rolls back and the old
					// rows stay.
					database.delete(table, null, null);
					for (ContentValues row : rows) {
						database.insertOrThrow(table, null, row);
					}
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					database.endTransaction();
				}
				// The database is closed after every call and reopened by the next.
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	/**
	 * The list must hold AppUser objects.
	 */
	public static synchronized boolean addALLUserList(ArrayList<aquaObject> users) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		// A null list gives no rows, so the call returns false and nothing changes.
		if (users != null) {
			for (aquaObject user : users) {
				rows.add(userValues((AppUser) user));
			}
		}
		return replaceAll(SQL_USER_TABLE, rows);
	}

	/**
	 * The list must hold AppUserGroup objects.
	 */
	public static synchronized boolean addALLUserGroupList(ArrayList<aquaObject> groups) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		if (groups != null) {
			for (aquaObject group : groups) {
				rows.add(groupValues((AppUserGroup) group));
			}
		}
		return replaceAll(SQL_USER_GROUP_TABLE, rows);
	}

	/**
	 * Writes the user over any row with the same objectID.
	 */
	public static synchronized boolean updateUser(AppUser user) {
		boolean ret = false;
		if (mDatabaseHelper != null && user != null && !user.isEmpty()) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
				database.beginTransaction();
				try {
					// Delete then insert, so a user not yet cached is added and any duplicate rows
					// for the objectID become one.
					database.delete(SQL_USER_TABLE, SQL_USER_OBJECT_ID + "=?", new String[] { user.objectID });
					database.insertOrThrow(SQL_USER_TABLE, null, userValues(user));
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
	 * Runs the caller's query; columnIndex names the JSON column in its result.
	 */
	public static synchronized ArrayList<AppUser> getAppUserListBySQL(aqua _aqua, String SQL, int columnIndex) {
		ArrayList<AppUser> ret = new ArrayList<AppUser>();
		for (JSONObject json : queryJSON(SQL, columnIndex)) {
			ret.add(new AppUser(_aqua, json));
		}
		return ret;
	}

	public static synchronized ArrayList<AppUserGroup> getAppUserGroupListBySQL(aqua _aqua, String SQL, int columnIndex) {
		ArrayList<AppUserGroup> ret = new ArrayList<AppUserGroup>();
		for (JSONObject json : queryJSON(SQL, columnIndex)) {
			ret.add(new AppUserGroup(_aqua, json));
		}
		return ret;
	}

	private static ArrayList<JSONObject> queryJSON(String SQL, int columnIndex) {
		ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
		if (SQL != null && mDatabaseHelper != null) {
			synchronized (mDatabaseHelper) {
				Cursor cursor = null;
				try {
					// No bind arguments are passed, so the SQL carries its own values; columnIndex
					// is zero-based in the result, and rows whose cell is null are skipped.
					cursor = mDatabaseHelper.getReadableDatabase().rawQuery(SQL, null);
					while (cursor.moveToNext()) {
						if (!cursor.isNull(columnIndex)) {
							// A JSON error ends the loop; objects parsed before it are still
							// returned.
							ret.add(new JSONObject(cursor.getString(columnIndex)));
						}
					}
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}

	/**
	 * A new list: the given group ids followed by every cached descendant group, each once.
	 */
	public static synchronized ArrayList<String> getSubAppGroupObjectIDs(ArrayList<String> groupObjectIDs) {
		ArrayList<String> ret = new ArrayList<String>();
		if (groupObjectIDs != null) {
			// Copied into a new list, so the caller's list is not changed; duplicates in the input
			// are kept.
			ret.addAll(groupObjectIDs);
		}
		if (mDatabaseHelper != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
				// ret grows while it is walked, so each new group's children are looked up too.
				for (int i = 0; i < ret.size(); i++) {
					// Breadth-first walk. Example: B has parent ",A,", C has parent ",B,". Input
					// [A]: i=0 adds B, i=1 adds C, i=2 finds nothing, giving [A, B, C]. The
					// contains check stops loops in the tree.
					Cursor cursor = database.query(SQL_USER_GROUP_TABLE, new String[] { SQL_USER_GROUP_OBJECTID },
							SQL_USER_GROUP_PARENT_OBJECT_ID + " LIKE ?", new String[] { "%," + ret.get(i) + ",%" }, null, null, null);
					while (cursor.moveToNext()) {
						String id = cursor.getString(0);
						if (id != null && !ret.contains(id)) {
							ret.add(id);
						}
					}
					cursor.close();
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}
}
