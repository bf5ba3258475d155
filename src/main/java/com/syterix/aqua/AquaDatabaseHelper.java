/*
 * Stores users, per-user JSON objects and per-user JSON arrays in a local SQLite database, with
 * each row holding its payload as JSON text next to the columns used to look it up. Every public
 * method is synchronized on its own instance and also locks the single shared open helper, so
 * separate instances still make one database call at a time. Each call opens the database, runs
 * one statement and closes the helper before returning. The update methods first call the matching
 * getter to choose between UPDATE and INSERT; Java locks are reentrant, so that nested call does
 * not block.
 */
package com.syterix.aqua;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaUser;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AquaDatabaseHelper {
	
	
	private static Logger Log = Logger.getLogger(AquaDatabaseHelper.class);
	private static final String DB_NAME = "aqua.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
	 * value; onUpgrade handles only the step from 1 to 2.
	 */
	private static final int DB_VERSION = 2;
	
	public static final String SQL_USER_TABLE = "user";
	public static final String SQL_USER_NAME = "name";
	/**
	 * Column positions used with the Cursor getters; they count from 1 because onCreate puts the
	 * autoincrement _id column at position 0, so they must change if the CREATE TABLE column order
	 * changes.
	 */
	public static final int SQL_USER_NAME_INDEX = 1;
	public static final String SQL_USER_PASSWORD = "password";
	public static final int SQL_USER_PASSWORD_INDEX = 2;
	public static final String SQL_USER_AQUA_USER = "aquaUser";
	public static final int SQL_AQUA_USER_INDEX = 3;
	
	public static final String SQL_OBJECT_TABLE = "aquaObject";
	public static final String SQL_OBJECT_USER_NAME = "userName";
	public static final int SQL_OBJECT_USER_NAME_INDEX = 1;
	public static final String SQL_OBJECT_ID = "objectID";
	public static final int SQL_OBJECT_ID_INDEX = 2;
	public static final String SQL_OBJECT_PARENT_URI = "parentURI";
	public static final int SQL_OBJECT_PARENT_URI_INDEX = 3;
	public static final String SQL_OBJECT_OBJECT_NAME = "objectName";
	public static final int SQL_OBJECT_OBJECT_NAME_INDEX = 4;
	/**
	 * toJson sits at index 5 and searchKey at 6 in both fresh and upgraded databases, because
	 * onCreate lists searchKey last and the version 2 upgrade appends it after the existing
	 * columns.
	 */
	public static final String SQL_OBJECT_TOJSON = "toJson";
	public static final int SQL_OBJECT_TOJSON_INDEX = 5;
	public static final String SQL_OBJECT_SEARCH_KEY = "searchKey";
	public static final int SQL_OBJECT_SEARCH_KEY_INDEX = 6;
	
	public static final String SQL_ARRAY_OBJECT_TABLE = "arrayObjects";
	/**
	 * The array table reuses the column names userName and toJson from the object table; only the
	 * table name tells the two apart in queries.
	 */
	public static final String SQL_ARRAY_OBJECT_USER_NAME = "userName";
	public static final int SQL_ARRAY_OBJECT_USER_NAME_INDEX = 1;
	public static final String SQL_ARRAY_OBJECT_KEY = "key";
	public static final int SQL_ARRAY_OBJECT_KEY_INDEX = 2;
	public static final String SQL_ARRAY_OBJECT_TOJSON = "toJson";
	public static final int SQL_ARRAY_OBJECT_TOJSON_INDEX = 3;
	
	/**
	 * Process-wide instance obtained from DatabaseHelper.getInstance; it also serves as the lock
	 * that serializes database access across all instances of this class.
	 */
	private DatabaseHelper mDatabaseHelper = null;
	
	public AquaDatabaseHelper(Context context){
		// Only the context passed on the first construction builds the helper; getInstance ignores
		// the contexts passed after that.
		mDatabaseHelper = DatabaseHelper.getInstance(context);		
	}
	
	/**
	 * Returns the JSON array stored for this user and key, or null when either argument is null,
	 * no row matches, the column is NULL or the text does not parse. Only the first matching row
	 * is read.
	 */
	public synchronized JSONArray getArrayObjects(String userName,String key){
		JSONArray ret = null;
		if(userName != null && key != null){
			String SQL = "select * from " + SQL_ARRAY_OBJECT_TABLE + " where " + SQL_ARRAY_OBJECT_USER_NAME + "=?";
			SQL += " and " + SQL_ARRAY_OBJECT_KEY + "=?";
            synchronized(mDatabaseHelper){
        		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        		// Values go in as bind arguments, so user and key text never becomes part of the
        		// SQL string.
        		Cursor cursor = db.rawQuery(SQL,new String[]{userName, key});
        		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
        			if(!cursor.isNull(SQL_ARRAY_OBJECT_TOJSON_INDEX)){
        				try {
        					ret = new JSONArray(cursor.getString(SQL_ARRAY_OBJECT_TOJSON_INDEX));
        				} catch (JSONException e) {
        					ConfigureLog4J.printStackTrace(e, Log);
        				}finally{
        					cursor.close();
        				}
        			}
        		}
        		// Covers the paths that skip the inner finally: no rows, or a NULL payload column.
        		if(cursor != null) cursor.close();
        		// Closing the helper after each call means the next call reopens the database
        		// through getReadableDatabase or getWritableDatabase.
        		mDatabaseHelper.close();
            }
		}
		return ret;
	}
	
	/**
	 * Stores list as JSON text for the user and key, overwriting the existing row or adding a new
	 * one. Returns true once the statement commits, and false on null arguments or an
	 * SQLException. For example, the first call with key "k" inserts a row, and a second call with
	 * the same user and key updates that row's toJson.
	 */
	public synchronized boolean updateArrayObjects(String userName,String key,JSONArray list){
		boolean ret = false;
		if(userName != null && list != null && key != null){
			String SQL = "";
			Object[] args = null;
			// The existence test goes through the getter, which takes the same instance lock
			// again; reentrant locking lets this nested call proceed.
			if(getArrayObjects(userName,key) != null){
				SQL += "UPDATE " + SQL_ARRAY_OBJECT_TABLE + " SET ";
				SQL += SQL_ARRAY_OBJECT_TOJSON + "=?";
				SQL += " where " + SQL_ARRAY_OBJECT_USER_NAME + "=?";
				SQL += " and " + SQL_ARRAY_OBJECT_KEY + "=?";
				// Argument order follows the placeholders: the new JSON first, then the two WHERE
				// values. The insert branch below uses column order instead.
				args = new Object[]{list.toString(), userName, key};
			}else{
				SQL += "insert into " + SQL_ARRAY_OBJECT_TABLE + "(" + SQL_ARRAY_OBJECT_USER_NAME + ",";
				SQL += SQL_ARRAY_OBJECT_KEY + "," + SQL_ARRAY_OBJECT_TOJSON + ")";
				SQL += " values (?,";
				SQL += "?,";
				SQL += "?)";
				args = new Object[]{userName, key, list.toString()};
			}
			if(SQL.length() > 0){
				synchronized(mDatabaseHelper){
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					// Without setTransactionSuccessful, endTransaction rolls back, so an
					// SQLException leaves the table unchanged and ret false. Other runtime
					// exceptions propagate after endTransaction runs.
					db.beginTransaction();
		            try {
		            	db.execSQL(SQL, args);
		                db.setTransactionSuccessful();
		                ret = true;
		            } catch (android.database.SQLException e) {
		            	ConfigureLog4J.printStackTrace(e, Log);
		            } finally {
		                db.endTransaction();
		            }
					mDatabaseHelper.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks up an object by user name and object ID, the same key updateAquaObject uses to choose
	 * between update and insert.
	 */
	public synchronized JSONObject getAquaObject(String userName,String objectID){
		JSONObject ret = null;
		if(userName != null && objectID != null){
			String SQL = "select * from " + SQL_OBJECT_TABLE + " where " + SQL_OBJECT_USER_NAME + "=?";
			SQL += " and " + SQL_OBJECT_ID + "=?";
            synchronized(mDatabaseHelper){
        		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        		Cursor cursor = db.rawQuery(SQL,new String[]{userName, objectID});
        		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
        			if(!cursor.isNull(SQL_OBJECT_TOJSON_INDEX)){
        				try {
        					ret = new JSONObject(cursor.getString(SQL_OBJECT_TOJSON_INDEX));
        				} catch (JSONException e) {
        					ConfigureLog4J.printStackTrace(e, Log);
        				}finally{
        					cursor.close();
        				}
        			}
        		}
        		if(cursor != null) cursor.close();
        		mDatabaseHelper.close();
            }
		}
		return ret;
	}
	
	/**
	 * Looks up an object by user name plus its parent URI and name. updateAquaObject stores null
	 * parts as empty strings, so callers must pass "" to find them; a null argument here returns
	 * null without querying.
	 */
	public synchronized JSONObject getAquaObject(String userName,String parentURI,String objectName){
		JSONObject ret = null;
		if(userName != null && parentURI != null && objectName != null){
			String SQL = "select * from " + SQL_OBJECT_TABLE + " where " + SQL_OBJECT_USER_NAME + "=?";
			SQL += " and " + SQL_OBJECT_PARENT_URI + "=?";
			SQL += " and " + SQL_OBJECT_OBJECT_NAME + "=?";
			synchronized(mDatabaseHelper){
	    		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
	    		Cursor cursor = db.rawQuery(SQL, new String[]{userName, parentURI, objectName});
	    		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
	    			if(!cursor.isNull(SQL_OBJECT_TOJSON_INDEX)){
	    				try {
	    					ret = new JSONObject(cursor.getString(SQL_OBJECT_TOJSON_INDEX));
	    				} catch (JSONException e) {
	    					ConfigureLog4J.printStackTrace(e, Log);
	    				}finally{
	    					cursor.close();
	    				}
	    			}
	    		}
	    		if(cursor != null) cursor.close();
				mDatabaseHelper.close();
			}
		}
		return ret;
	}
	
	/**
	 * Looks up an object by user name and search key; when several rows match, only the first is
	 * parsed.
	 */
	public synchronized JSONObject getAquaObjectBySearchKey(String userName,String searchKey){
		JSONObject ret = null;
		if(userName != null && searchKey != null){
			String SQL = "select * from " + SQL_OBJECT_TABLE + " where " + SQL_OBJECT_USER_NAME + "=?";
			SQL += " and " + SQL_OBJECT_SEARCH_KEY + "=?";
            synchronized(mDatabaseHelper){
        		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        		Cursor cursor = db.rawQuery(SQL,new String[]{userName, searchKey});
        		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
        			if(!cursor.isNull(SQL_OBJECT_TOJSON_INDEX)){
        				try {
        					ret = new JSONObject(cursor.getString(SQL_OBJECT_TOJSON_INDEX));
        				} catch (JSONException e) {
        					ConfigureLog4J.printStackTrace(e, Log);
        				}finally{
        					cursor.close();
        				}
        			}
        		}
        		if(cursor != null) cursor.close();
        		mDatabaseHelper.close();
            }
		}
		return ret;
	}
	
	/**
	 * Saves the object under its owner's user name, keyed by objectID. Null parentURI, objectName
	 * and searchKey are written as empty strings. An object that is null, is empty or has no user
	 * name returns false before any database work.
	 */
	public synchronized boolean updateAquaObject(aquaObject object,String searchKey){
		boolean ret = false;
		if(object != null && !object.isEmpty() && object.mAqua.mUserName != null){
			String SQL = "";
			Object[] args = null;
			// If objectID is null, getAquaObject returns null without querying, so the insert
			// branch runs and stores objectID as an empty string.
			if(getAquaObject(object.mAqua.mUserName,object.objectID) != null){
				SQL += "UPDATE " + SQL_OBJECT_TABLE + " SET ";
				SQL += SQL_OBJECT_PARENT_URI + "=?,";
				SQL += SQL_OBJECT_OBJECT_NAME + "=?,";
				SQL += SQL_OBJECT_SEARCH_KEY + "=?,";
				SQL += SQL_OBJECT_TOJSON + "=?";
				SQL += " where " + SQL_OBJECT_USER_NAME + "=?";
				SQL += " and " + SQL_OBJECT_ID + "=?";
				// Bind values must match the placeholders above: four SET values, then the user
				// name and objectID for the WHERE clause.
				args = new Object[]{
						(object.parentURI != null ? object.parentURI : ""),
						(object.objectName != null ? object.objectName : ""),
						(searchKey == null ? "" : searchKey),
						object.toJSONObject().toString(),
						object.mAqua.mUserName,
						object.objectID};
			}else{
				SQL += "insert into " + SQL_OBJECT_TABLE + "(" + SQL_OBJECT_USER_NAME + ",";
				SQL += SQL_OBJECT_ID + "," + SQL_OBJECT_PARENT_URI + "," + SQL_OBJECT_OBJECT_NAME + "," 
					+ SQL_OBJECT_SEARCH_KEY + ","+ SQL_OBJECT_TOJSON + ")";
				SQL += " values (?,";
				SQL += "?,";
				SQL += "?,";
				SQL += "?,";
				SQL += "?,";
				SQL += "?)";
				args = new Object[]{
						object.mAqua.mUserName,
						(object.objectID != null ? object.objectID : ""),
						(object.parentURI != null ? object.parentURI : ""),
						(object.objectName != null ? object.objectName : ""),
						(searchKey == null ? "" : searchKey),
						object.toJSONObject().toString()};
			}
			if(SQL.length() > 0){
				synchronized(mDatabaseHelper){
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					db.beginTransaction();
		            try {
		            	db.execSQL(SQL, args);
		                db.setTransactionSuccessful();
		                ret = true;
		            } catch (android.database.SQLException e) {
		            	ConfigureLog4J.printStackTrace(e, Log);
		            } finally {
		                db.endTransaction();
		            }
					mDatabaseHelper.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the stored user JSON for the name. With a non-null password the password column must
	 * match too; otherwise the name alone is enough. Returns null on a null name, no match, a NULL
	 * column or bad JSON.
	 */
	public synchronized JSONObject getAquaUser(String userName,String password){
		JSONObject ret = null;
		if(userName != null){
			String SQL = "select * from " + SQL_USER_TABLE + " where " + SQL_USER_NAME + "=?";
			String[] args = new String[]{userName};
			if(password != null){
				SQL += " and " + SQL_USER_PASSWORD + "=?";
				args = new String[]{userName, password};
			}
            synchronized(mDatabaseHelper){
        		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        		Cursor cursor = db.rawQuery(SQL,args);
        		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
        			if(!cursor.isNull(SQL_AQUA_USER_INDEX)){
        				try {
        					ret = new JSONObject(cursor.getString(SQL_AQUA_USER_INDEX));
        				} catch (JSONException e) {
        					ConfigureLog4J.printStackTrace(e, Log);
        				}finally{
        					cursor.close();
        				}
        			}
        		}
        		if(cursor != null) cursor.close();
        		mDatabaseHelper.close();
            }
		}
		return ret;
	}
	
	/**
	 * Writes a user keyed by objectName, replacing the password and JSON of an existing row or
	 * inserting a new row.
	 */
	public synchronized boolean updateAquaUser(aquaUser user){
		boolean ret = false;
		if(user != null && !user.isEmpty()){
			String SQL = "";
			Object[] args = null;
			// Existence is checked by name only (null password), so a changed password still
			// updates the existing row rather than adding a second one.
			if(getAquaUser(user.objectName,null) != null){
				SQL += "UPDATE " + SQL_USER_TABLE + " SET ";
				SQL += SQL_USER_PASSWORD + "=?,";
				SQL += SQL_USER_AQUA_USER + "=?";
				SQL += " where " + SQL_USER_NAME + "=?";
				args = new Object[]{String.valueOf(user.password), user.toJSONObject().toString(), user.objectName};
			}else{
				SQL += "insert into " + SQL_USER_TABLE + "(" + SQL_USER_NAME + "," + SQL_USER_PASSWORD + ","+ SQL_USER_AQUA_USER + ")";
				SQL += " values (?,";
				SQL += "?,";
				SQL += "?)";
				args = new Object[]{String.valueOf(user.objectName), String.valueOf(user.password), user.toJSONObject().toString()};
			}
			if(SQL.length() > 0){
				synchronized(mDatabaseHelper){
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					db.beginTransaction();
		            try {
		            	db.execSQL(SQL, args);
		                db.setTransactionSuccessful();
		                ret = true;
		            } catch (android.database.SQLException e) {
		            	ConfigureLog4J.printStackTrace(e, Log);
		            } finally {
		                db.endTransaction();
		            }
					mDatabaseHelper.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Deletes user rows by name, narrowed to a matching password when one is given. Returns true
	 * whenever the statement commits, even if no row matched, and false for a null name or an
	 * SQLException.
	 */
	public synchronized boolean deleteAquaUser(String userName,String password){
		boolean ret = false;
		String SQL = null;
		Object[] args = null;
		if(userName != null){
			SQL = "delete from " + SQL_USER_TABLE + " where " + SQL_USER_NAME + "=?";
			args = new Object[]{userName};
			if(password != null){
				SQL += " and " + SQL_USER_PASSWORD + "=?";
				args = new Object[]{userName, password};
			}
		}
		if(SQL != null){
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();
	            try {
	            	db.execSQL(SQL, args);
	                db.setTransactionSuccessful();
	                ret = true;
	            } catch (android.database.SQLException e) {
	            	ConfigureLog4J.printStackTrace(e, Log);
	            } finally {
	                db.endTransaction();
	            }
				mDatabaseHelper.close();
			}
		}
		return ret;
	}
	
	/**
	 * Runs the caller's SQL text as given, with no bind arguments, under the shared helper lock;
	 * the finally block closes the cursor however the walk ends.
	 */
	public synchronized JSONArray getObjectList(String SQL){
		JSONArray ret = null;
		if(SQL != null){
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(SQL,null);
				if(cursor != null){
					Map<String,Integer> userDatas = new HashMap<String,Integer>();
					try {
						JSONObject tempObj = new JSONObject();
						tempObj.put("a", 1);
						if(cursor.moveToFirst()){
							for(int i=0;i < cursor.getCount();i++){
								if(!cursor.moveToNext()) break;
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} finally {
						userDatas.clear();
						cursor.close();
					}
				}
				mDatabaseHelper.close();
			}
		}
		return ret;
	}	
	
	/**
	 * Executes the caller's full SQL statement as given, with no bind arguments, inside a
	 * transaction. True means it ran without an SQLException, not that any rows were removed.
	 */
	public synchronized boolean delete(String SQL){
		boolean ret = false;
		if(SQL != null){	
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();	
				db.beginTransaction();
	            try {
	            	db.execSQL(SQL);
	                db.setTransactionSuccessful();
	                ret = true;
	            } catch (android.database.SQLException e) {
	            	ConfigureLog4J.printStackTrace(e, Log);
	            } finally {
	                db.endTransaction();
	            }
				mDatabaseHelper.close();
			}
		}
		return ret;
	}
	
	/**
	 * Owns the database file, its schema and its version upgrades; getInstance hands out one
	 * shared instance.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		private static DatabaseHelper mInstance = null;
		
		/**
		 * Synchronized at class level, so two threads calling this at once still get the same
		 * instance.
		 */
		public static synchronized DatabaseHelper getInstance(Context context) {
			if (mInstance == null)
				mInstance = new DatabaseHelper(context);
			return mInstance;
		}
			
		public DatabaseHelper(Context context) {			
			super(context, DB_NAME, null, DB_VERSION);		
		}	
			
		/**
		 * Runs once when the database file does not exist yet. The three CREATE TABLE statements
		 * share one transaction, so a failure in any of them leaves none created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
            try {
            	String SQL = "";
            	SQL += "CREATE TABLE " + SQL_USER_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,";
            	SQL += SQL_USER_NAME + " TEXT," + SQL_USER_PASSWORD + " TEXT," + SQL_USER_AQUA_USER + " TEXT);";
            	db.execSQL(SQL);
            	SQL = "";
            	SQL += "CREATE TABLE " + SQL_OBJECT_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,";
            	SQL += SQL_OBJECT_USER_NAME + " TEXT," + SQL_OBJECT_ID + " TEXT," + SQL_OBJECT_PARENT_URI + " TEXT,";
            	SQL += SQL_OBJECT_OBJECT_NAME + " TEXT," + SQL_OBJECT_TOJSON + " TEXT," + SQL_OBJECT_SEARCH_KEY + " TEXT);";
            	db.execSQL(SQL);
            	SQL = "";
            	SQL += "CREATE TABLE " + SQL_ARRAY_OBJECT_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,";
            	SQL += SQL_ARRAY_OBJECT_USER_NAME + " TEXT," + SQL_ARRAY_OBJECT_KEY + " TEXT," + SQL_ARRAY_OBJECT_TOJSON + " TEXT);";
            	db.execSQL(SQL);
            	db.setTransactionSuccessful();
            }finally {
                db.endTransaction();
            }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the exact step from 1 to 2 adds a column; any other version pair leaves the
			// schema as it is. ALTER TABLE ADD appends searchKey after toJson, matching the column
			// order onCreate uses.
			if(oldVersion == 1 && newVersion == 2){	
				db.beginTransaction();
	            try {
	            	String SQL = "";
	            	SQL += "ALTER TABLE " + SQL_OBJECT_TABLE + " ADD " + SQL_OBJECT_SEARCH_KEY + " TEXT;";
	            	db.execSQL(SQL);
	                db.setTransactionSuccessful();
	            }finally {
	                db.endTransaction();
	            }
			}
		}
	}
}
