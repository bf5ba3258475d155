/*
 * Keeps pending upload tasks for objects with attachments in a local SQLite table, one row per key
 * made of parentURI joined to a user name plus objectName, with the object serialized as JSON.
 * Saving deletes any row with the same key and inserts a fresh one in one transaction. Reading
 * selects rows by key, rebuilds each object by reflection from the JSON "type" class name, and
 * deletes rows that cannot be rebuilt. Every method locks both this instance and the process-wide
 * DatabaseHelper singleton, so separate instances still take turns.
 */
package com.syterix.aqua;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syterix.aqua.object.aquaObjectHaveAttachment;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONObject;

public class AquaDatabaseHelperEx {
	private static Logger Log = Logger.getLogger(AquaDatabaseHelperEx.class);

	private DatabaseHelper mDatabaseHelper = null;
	/**
	 * Raising DB_VERSION makes onUpgrade drop and recreate the task table, so every stored task is
	 * lost on that upgrade.
	 */
	private static final String DB_NAME = "aquaEx.db";
	private static final int DB_VERSION = 4;

	// 创建有“所属附属”的aquaObject
	public static final String SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE = "createHaveAttachmentObjectTask";
	public static final String SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT = "toJsonObject";
	/**
	 * The *_INDEX values are column positions in "select *" results and depend on the column order
	 * in onCreate, where _id takes position 0, addTime 1, parentURIAndUserID 2, objectName 3 and
	 * toJsonObject 4; reordering the schema requires changing these together.
	 */
	public static final int SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT_INDEX = 4;
	public static final String SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_ADD_TIME = "addTime";
	public static final int SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_ADD_TIME_INDEX = 1;
	public static final String SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID = "parentURIAndUserID";
	public static final int SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID_INDEX = 2;
	public static final String SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME = "objectName";
	public static final int SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME_INDEX = 3;

	/**
	 * 构造函数
	 */
	public AquaDatabaseHelperEx(Context context) {
		// Every instance shares one helper, so all instances work on the same open database and
		// the same lock object.
		this.mDatabaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 获取未完成的“所属附属”的aquaObject对象表内容
	 */
	public synchronized ArrayList<aquaObjectHaveAttachment> getCreateAquaObjectHaveAttachmentTask(aqua aqua_object,
			String parentURI) {
		// Returns an empty list, never null, when either argument is null or when no rows match;
		// otherwise the list is in addTime order, oldest first.
		ArrayList<aquaObjectHaveAttachment> haveAttachmentObjectList = new ArrayList<aquaObjectHaveAttachment>();
		if (aqua_object != null && parentURI != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				String selectAllOne = new StringBuilder()
						.append("select * from " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE + " where "
								+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + " like ?")
						.append(" order by " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_ADD_TIME).toString();
				// The key is the plain concatenation with no separator, e.g. parentURI "docs/" and
				// user "u1" give "docs/u1"; a null or empty user name leaves parentURI alone. No
				// wildcards are added, so LIKE matches the whole key, with SQLite's ASCII case
				// folding.
				String likeArg = parentURI
						+ ((aqua_object.mUserName != null && !aqua_object.mUserName.isEmpty()) ? aqua_object.mUserName
								: "");
				Cursor cur = db.rawQuery(selectAllOne, new String[] { likeArg });
				if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					boolean isNext = true;
					while (isNext) {
						// Rows whose JSON column is null are skipped and stay in the table, unlike
						// rows whose JSON fails to load.
						if (!cur.isNull(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT_INDEX)) {
							boolean isLoaded = false;
							try {
								JSONObject jobj = new JSONObject(
										cur.getString(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT_INDEX));
								// The "type" value must name a class with a public (aqua,
								// JSONObject) constructor that yields an aquaObjectHaveAttachment.
								// A JSON parse error, missing class, missing constructor, failed
								// cast or constructor exception all reach the catch.
								Class<?> c = Class.forName(jobj.getString("type"));
								Constructor<?> constructor = c.getConstructor(aqua.class, JSONObject.class);
								haveAttachmentObjectList.add((aquaObjectHaveAttachment) constructor
										.newInstance(aqua_object, jobj));
								isLoaded = true;
							} catch (Exception e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} finally {
								// 无法还原的记录从表中删除
								if (!isLoaded) {
									// Deletes by the row's own stored key columns, so every row
									// sharing that parentURIAndUserID and objectName pair is
									// removed. The cursor still holds the rows it already read, so
									// the loop goes on.
									db.execSQL("delete from " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE + " where "
											+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + "=? and "
											+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME + "=?;",
											new Object[] {
													cur.getString(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID_INDEX),
													cur.getString(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME_INDEX) });
								}
							}
						}
						isNext = cur.moveToNext();
					}
				}
				// Only the cursor is closed here; unlike the write methods, this read leaves the
				// helper open.
				if (cur != null) {
					cur.close();
				}
			}
		}
		return haveAttachmentObjectList;
	}

	/**
	 * 添加、修改数据库中 create_haveAttachmentObject_task 任务记录
	 */
	public synchronized boolean updateCreateHaveAttachmentObjectTask(aquaObjectHaveAttachment object, String userName) {
		boolean bool = false;
		// userName must be non-null but may be empty; if any precondition fails nothing is written
		// and false is returned.
		if (object != null && object.parentURI != null && object.objectName != null && userName != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				ArrayList<String> sqlList = new ArrayList<String>();
				ArrayList<Object[]> argsList = new ArrayList<Object[]>();
				// Deleting before inserting keeps at most one row per key and objectName for
				// writes made through this method, so saving again replaces the old record.
				sqlList.add("delete from " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE + " where "
						+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + "=? and "
						+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME + "=?;");
				argsList.add(new Object[] { object.parentURI + userName, object.objectName });
				String sql = "insert into " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE + "("
						+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_ADD_TIME + ",";
				sql += SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + ",";
				sql += SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME + ",";
				sql += SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT + ")";

				sql += " values (?,?,?,?);";
				sqlList.add(sql);
				// addTime is the current time from TimeUtil and sets this row's place in the
				// reading order, so a replaced task moves to the end.
				argsList.add(new Object[] { TimeUtil.aquaCurrentTimeMillis(), object.parentURI + userName,
						object.objectName, object.toJSONObject().toString() });

				// If either statement throws SQLException the transaction is never marked
				// successful, so endTransaction rolls back both and false is returned. Exceptions
				// of other types propagate after the finally has ended the transaction.
				db.beginTransaction();// 开启事务
				try {
					for (int i = 0; i < sqlList.size(); i++) {
						db.execSQL(sqlList.get(i), argsList.get(i));
					}
					db.setTransactionSuccessful();// 设置事务成功完成
					bool = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					db.endTransaction();// 结束事务
					sqlList.clear();
					argsList.clear();
				}

				// The helper is closed after each write; the next call reopens it through
				// getWritableDatabase.
				mDatabaseHelper.close();
			}
		}
		return bool;
	}

	/**
	 * 删除数据库中create_haveAttachmentObject_task任务记录
	 */
	public synchronized boolean deleteCreateHaveAttachmentObjectTask(aquaObjectHaveAttachment object, String userName) {
		boolean bool = false;
		// Unlike the update, userName may be null here; null and empty both give a key of
		// parentURI alone, matching rows saved with an empty user name.
		if (object != null && object.parentURI != null && object.objectName != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				String sql = new StringBuilder()
						.append("delete from " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE + " where "
								+ SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + "=?")
						.append(" and ")
						.append(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME).append("=?")// 第四列
						.append(";").toString();
				Object[] args = new Object[] {
						object.parentURI + ((userName != null && !userName.isEmpty()) ? userName : ""),
						object.objectName };

				db.beginTransaction();// 开启事务
				try {
					db.execSQL(sql, args);
					db.setTransactionSuccessful();// 设置事务成功完成
					bool = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					db.endTransaction();// 结束事务
				}

				mDatabaseHelper.close();
			}
		}
		return bool;
	}
	
	public synchronized boolean execSQL(String SQL) {
		boolean bool = false;
		// Runs one caller-supplied statement in its own transaction; false for null or empty SQL,
		// or when the statement throws SQLException.
		if (SQL != null && SQL.length() > 0 && mDatabaseHelper != null) {
			Log.info("execSQL:SQL=" + SQL);
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();// 开启事务
				try {
					db.execSQL(SQL);
					db.setTransactionSuccessful();// 设置事务成功完成
					bool = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					db.endTransaction();// 结束事务
				}

				mDatabaseHelper.close();
			}
		}
		return bool;
	}

	// 获取数据库
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper mInstance;

		/**
		 * Creates the helper once per process; later calls return the same object and ignore their
		 * context argument.
		 */
		public static synchronized DatabaseHelper getInstance(Context context) {
			if (null == mInstance) {
				mInstance = new DatabaseHelper(context);
			}
			return mInstance;
		}

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sqlStr = null;
			db.beginTransaction();
			try {
				// Column order here fixes the *_INDEX constants above; _id is an autoincrement key
				// that no other method reads or writes.
				sqlStr = new StringBuilder().append("CREATE TABLE " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE)
						.append(" (_id INTEGER PRIMARY KEY autoincrement,")
						.append(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_ADD_TIME + " INTEGER,")
						.append(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_PARENTURI_AND_USERID + " TEXT,")
						.append(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_OBJECTNAME + " TEXT,")
						.append(SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TO_JSONOBJECT + " TEXT")
						.append(");").toString();
				db.execSQL(sqlStr);

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sqlStr = null;
			// Drops the table in its own transaction and then rebuilds it through onCreate, so
			// pending tasks are discarded rather than migrated.
			if (oldVersion < newVersion) {
				db.beginTransaction();
				try {
					sqlStr = "DROP TABLE " + SQL_CREATE_HAVE_ATTACHMENT_OBJECT_TASK_TABLE;
					db.execSQL(sqlStr);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();// 结束事务
				}

				onCreate(db);
			}
		}
	}
}
