/*
 * Keeps a local SQLite history of ad placements, one row per placement id with a timestamp and the
 * placement's JSON. A single static open helper, created by the first constructor call, is shared
 * by every static method. Each method locks on that helper, opens the database, does its work and
 * closes it again. Writes run as one transaction through addAdDecision or execSQLs, reads rebuild
 * placements from the stored JSON, and clearStorage trims the table to the newest entries.
 */
package com.syterix.adplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.syterix.data_aquapaas_adv.ADDecision;
import com.syterix.data_aquapaas_adv.ADPatch;
import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.data_aquapaas_adv.ADRequest;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class DatabaseHelper {

	private static Logger Log = Logger.getLogger(DatabaseHelper.class);
	private static final String DB_NAME = "adplacement.db";
	private static final int DB_VERSION = 1;

	protected static final String SQL_HISTORY_TABLE = "historyTable";
	protected static final String SQL_HISTORY_TIMESTAMP = "timestamp";
	protected static final String SQL_HISTORY_ADPLACEMENT_ID = "adPlacement_id";
	protected static final String SQL_HISTORY_ADPLACEMENT_JSON = "adPlacement_json";
	/**
	 * Cursor positions assume SELECT * in table order: _id is 0, then timestamp 1, placement id 2
	 * and JSON 3.
	 */
	protected static final int SQL_HISTORY_TIMESTAMP_INDEX = 1;
	protected static final int SQL_HISTORY_ADDECISION_ID_INDEX = 2;
	protected static final int SQL_HISTORY_ADPLACEMENT_JSON_INDEX = 3;

	private static class _DatabaseHelper extends SQLiteOpenHelper {

		public _DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				// The placement id is stored as TEXT, so ids are matched as quoted strings.
				db.execSQL("CREATE TABLE " + SQL_HISTORY_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,"
						+ SQL_HISTORY_TIMESTAMP + " INTEGER," + SQL_HISTORY_ADPLACEMENT_ID + " TEXT,"
						+ SQL_HISTORY_ADPLACEMENT_JSON + " TEXT" + ");");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Shared by all instances, and later constructor calls leave it unchanged. It must exist
	 * before addAdDecision or execSQLs run, since they lock on it.
	 */
	protected static _DatabaseHelper mDatabaseHelper = null;

	protected DatabaseHelper(Context context) {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new _DatabaseHelper(context);
		}
	}

	/**
	 * Gathers placements from the image list and from every patch, and builds a delete-then-insert
	 * pair for each one so that each id keeps only its newest row. If an id appears twice, the
	 * later pair wins. Returns true only when every statement runs; an SQLException rolls the
	 * whole batch back and returns false.
	 */
	protected static boolean addAdDecision(ADDecision ad) {
		boolean result = false;
		ArrayList<String> sqls = new ArrayList<String>();
		if (ad.imagePlacements.size()>0) {
			for (ADPlacement item : ad.imagePlacements) {
				// The statements are built as plain strings, so ids and JSON are quoted with
				// sqlEscapeString.
				sqls.add("DELETE FROM " + SQL_HISTORY_TABLE + " WHERE " + SQL_HISTORY_ADPLACEMENT_ID + "="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(item.id)) + ";");
				sqls.add("insert into " + SQL_HISTORY_TABLE + " (" + SQL_HISTORY_TIMESTAMP + ","
						+ SQL_HISTORY_ADPLACEMENT_ID + "," + SQL_HISTORY_ADPLACEMENT_JSON + ") values ("
						+ System.currentTimeMillis() + "," + DatabaseUtils.sqlEscapeString(String.valueOf(item.id)) + ","
						+ DatabaseUtils.sqlEscapeString(item.toJSONObject().toString()) + ");");
			}
		}
		if (ad.adPatchs.size()>0) {
			for (ADPatch patch : ad.adPatchs) {
				if (patch.listOfPlacement.size()>0) {
					for (ADPlacement item : patch.listOfPlacement) {
						sqls.add("DELETE FROM " + SQL_HISTORY_TABLE + " WHERE " + SQL_HISTORY_ADPLACEMENT_ID + "="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(item.id)) + ";");
						sqls.add("insert into " + SQL_HISTORY_TABLE + " (" + SQL_HISTORY_TIMESTAMP + ","
								+ SQL_HISTORY_ADPLACEMENT_ID + "," + SQL_HISTORY_ADPLACEMENT_JSON + ") values ("
								+ System.currentTimeMillis() + "," + DatabaseUtils.sqlEscapeString(String.valueOf(item.id)) + ","
								+ DatabaseUtils.sqlEscapeString(item.toJSONObject().toString()) + ");");
					}
				}
			}
		}
		// The lock keeps this batch from interleaving with other calls that open and close the
		// same helper.
		synchronized (mDatabaseHelper) {
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < sqls.size(); i++) {
					db.execSQL(sqls.get(i));
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (SQLException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			} finally {
				db.endTransaction();
				sqls.clear();
			}
			// Closed after each call, so the next operation reopens the database.
			mDatabaseHelper.close();
		}
		return result;
	}

	protected static boolean execSQLs(ArrayList<String> sqls) {
		boolean result = false;
		if (sqls != null && sqls.size() > 0) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (int i = 0; i < sqls.size(); i++) {
						db.execSQL(sqls.get(i));
					}
					db.setTransactionSuccessful();
					result = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} finally {
					db.endTransaction();
				}
				mDatabaseHelper.close();
			}
		}
		return result;
	}

	protected static ArrayList<ADPlacement> getListBySQL(ADRequest request, String sql) {
		ArrayList<ADPlacement> result = new ArrayList<ADPlacement>();
		if (sql != null && mDatabaseHelper != null) {
			synchronized (mDatabaseHelper) {
				SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
				// getByCursor reads column 3, so sql should select all columns, e.g. SELECT * FROM
				// historyTable.
				result = getByCursor(request, db.rawQuery(sql, null));
				mDatabaseHelper.close();
			}
		}
		return result;
	}

	/**
	 * Rows with empty JSON, or JSON that fails to parse, are logged and skipped. A null or empty
	 * cursor yields an empty list, and a non-null cursor is closed before returning.
	 */
	private static ArrayList<ADPlacement> getByCursor(ADRequest request, Cursor cursor) {
		ArrayList<ADPlacement> result = new ArrayList<ADPlacement>();
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			boolean next = true;
			while (next) {
				String json = cursor.getString(SQL_HISTORY_ADPLACEMENT_JSON_INDEX);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						result.add(new ADPlacement(request, jsonObject));
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				next = cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes rows whose id is not among the max_cache_history_count newest by timestamp: with 5
	 * rows and a limit of 3, the 2 oldest go. A limit of 0 empties the table, since NOT IN an
	 * empty set holds for every row.
	 */
	protected static boolean clearStorage(long max_cache_history_count) {
		boolean result = false;
		ArrayList<String> sqls = new ArrayList<String>();
		sqls.add("DELETE FROM " + SQL_HISTORY_TABLE + " WHERE " + SQL_HISTORY_ADPLACEMENT_ID 
				+ " NOT IN (SELECT " + SQL_HISTORY_ADPLACEMENT_ID + " FROM " + SQL_HISTORY_TABLE 
				+ " ORDER BY " + SQL_HISTORY_TIMESTAMP + " DESC LIMIT " + max_cache_history_count + ");");
		result = execSQLs(sqls);
		sqls.clear();
		return result;
	}
}
