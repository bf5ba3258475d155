/*
 * Stores missed calls in a local SQLite table and counts those stored for the peer currently held
 * in MCURequest.mPeer. Inserts take the caller and conference details from a JSON object and fill
 * the callee columns from that peer. Deletes and counts filter on the callee routing key, so each
 * peer sees only its own rows. All instances share one SQLiteOpenHelper singleton, and every
 * operation locks it, runs, then closes it. Clearing all of a peer's rows broadcasts the new count
 * together with the current user id.
 */
package com.syterix.callprocessingcenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CallDatabaseHelper {
	
	
	private static Logger Log = Logger.getLogger(CallDatabaseHelper.class);

	private static final String DB_NAME = "callprocessingcenter.db";
	private static final int DB_VERSION = 1;// 数据库版本
	
	private DatabaseHelper mDatabaseHelper = null;
	
	//操作newMissedCallTable表
	public static final String SQL_NEW_MISS_CALL_TABLE = "newMissedCallTable";
	
	//创建newMissedCallTable表的所有列
	public static final String SQL_CALL_TIME = "callTime";
	/**
	 * Each index constant gives its column's position in the table. The _id column created by
	 * onCreate takes position 0, so callTime is 1 and callServiceRoutingKey is 8.
	 */
	public static final int SQL_CALL_TIME_INDEX = 1;
	
	public static final String SQL_CALLER_ROUTINGKEY = "callerRoutingKey";
	public static final int SQL_CALLER_ROUTINGKEY_INDEX = 2;
	
	public static final String SQL_CALLER_NAME = "callerName";
	public static final int SQL_CALLER_NAME_INDEX = 3;
	
	public static final String SQL_CALLEE_ROUTINGKEY = "calleeRoutingKey";
	public static final int SQL_CALLEE_ROUTINGKEY_INDEX = 4;
	
	public static final String SQL_CALLEE_NAME = "calleeName";
	public static final int SQL_CALLEE_NAME_INDEX = 5;
	
	public static final String SQL_CALL_CONF_NAME = "callConfName";
	public static final int SQL_CALL_CONF_NAME_INDEX = 6;
	
	public static final String SQL_CALL_SERVICE_NAME = "callServiceName";
	public static final int SQL_CALL_SERVICE_NAME_INDEX = 7;
	
	public static final String SQL_CALL_SERVICE_ROUTINGKEY = "callServiceRoutingKey";
	public static final int SQL_CALL_SERVICE_ROUTINGKEY_INDEX = 8;	
	
	
	/**
	 * Every instance gets the same process-wide DatabaseHelper, which keeps the context passed on
	 * its first creation.
	 */
	public CallDatabaseHelper(Context aContext) {
		mDatabaseHelper = DatabaseHelper.getInstance(aContext);	
	}
	
	/**
	 * Returns true only when the row was written. It rejects null input, or input lacking
	 * callTime, callerRoutingKey or callConfName, and does nothing while no peer name is set. The
	 * optional callerName, callServiceName and callServiceRoutingKey become empty strings when
	 * absent. A JSONException while reading values leaves the table untouched and returns false.
	 */
	public synchronized boolean addNewMissedCall(JSONObject aNewMissedCall) {
		boolean ret = false;
		if ((aNewMissedCall != null) && aNewMissedCall.has(SQL_CALL_TIME) && aNewMissedCall.has(SQL_CALLER_ROUTINGKEY)
				&& aNewMissedCall.has(SQL_CALL_CONF_NAME)) {
			if((MCURequest.mPeer != null) && (MCURequest.mPeer.mPeerName != null)){
				try {
					String SQL = new StringBuilder("insert into ")
							.append(SQL_NEW_MISS_CALL_TABLE)
							.append("(")
							.append(SQL_CALL_TIME)
							.append(",")
							.append(SQL_CALLER_ROUTINGKEY)
							.append(",")
							.append(SQL_CALLER_NAME)
							.append(",")
							.append(SQL_CALLEE_ROUTINGKEY)
							.append(",")
							.append(SQL_CALLEE_NAME)
							.append(",")
							.append(SQL_CALL_CONF_NAME)
							.append(",")
							.append(SQL_CALL_SERVICE_NAME)
							.append(",")
							.append(SQL_CALL_SERVICE_ROUTINGKEY)
							.append(") values (?,?,?,?,?,?,?,?)").toString();
					// values are bound as arguments, in column order
					Object[] bindArgs = new Object[] {
							aNewMissedCall.getString(SQL_CALL_TIME),
							aNewMissedCall.getString(SQL_CALLER_ROUTINGKEY),
							(aNewMissedCall.has(SQL_CALLER_NAME)) ? aNewMissedCall.getString(SQL_CALLER_NAME) : "",
							MCURequest.mPeer.mPeerName,
							(MCURequest.mPeer.mPeerDisplayName != null) ? MCURequest.mPeer.mPeerDisplayName : "",
							aNewMissedCall.getString(SQL_CALL_CONF_NAME),
							(aNewMissedCall.has(SQL_CALL_SERVICE_NAME)) ? aNewMissedCall.getString(SQL_CALL_SERVICE_NAME) : "",
							(aNewMissedCall.has(SQL_CALL_SERVICE_ROUTINGKEY)) ? aNewMissedCall.getString(SQL_CALL_SERVICE_ROUTINGKEY) : ""
					};
					// The method lock covers only this instance, while this lock on the shared
					// helper also serializes other instances. The transaction is marked successful
					// only after execSQL returns, so a failing insert is rolled back by
					// endTransaction and ret stays false. Close then releases the connection, and
					// the next call reopens it through getWritableDatabase or getReadableDatabase.
					synchronized (mDatabaseHelper) {
						SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
						database.beginTransaction();
						try {
							database.execSQL(SQL, bindArgs);
							database.setTransactionSuccessful();
							ret = true;
						} catch (SQLException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}finally{
							database.endTransaction();
						}
						mDatabaseHelper.close();
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}				
			}
		}
		return ret;
	}
	
	/**
	 * With a conference name, deletes only that conference's rows for the current peer; with null
	 * or an empty name it deletes all of that peer's rows. Returns false when no peer name is set
	 * or the delete fails.
	 */
	public synchronized boolean deleteNewMissedCall(String aCallConfName) {
        boolean ret = false;        
        if((MCURequest.mPeer != null) && (MCURequest.mPeer.mPeerName != null)){
        	String peerName = MCURequest.mPeer.mPeerName;
        	String SQL = "delete from " + SQL_NEW_MISS_CALL_TABLE + " where " + SQL_CALLEE_ROUTINGKEY + "=?";
        	String[] bindArgs = new String[] { peerName };
        	if((aCallConfName != null) && (aCallConfName.length() > 0)){
        		SQL += " and " + SQL_CALL_CONF_NAME + "=?"; 
        		bindArgs = new String[] { peerName, aCallConfName };
        	}
        	synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
				database.beginTransaction();
				try {
					database.execSQL(SQL, bindArgs);
					database.setTransactionSuccessful();
					ret = true;
				} catch (SQLException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}finally{
					database.endTransaction();
				}
				mDatabaseHelper.close();
				// Only the full clear is announced. The count is read again inside the same locks,
				// so for the same peer it is 0 right after the delete.
				if(ret && ((aCallConfName == null) || (aCallConfName.length() == 0))){
	                Intent intent = new BroadcastNotice(CallProcessingCenter.mContext);
	                intent.setAction(CallProcessingCenter.ACTION_RECEIVE_HAVE_NEW_MISSED_CALL);
	                intent.putExtra(CallProcessingCenter.NEW_MISSED_CALL_COUNT, getNewMissedCallCount());
	                intent.putExtra(CallProcessingCenter.USER_ID, CallProcessingCenter.user.Id);
	                CallProcessingCenter.mContext.sendBroadcast(intent);
				}
			}
        }        
        return ret;	
	}

	/**
	 * Counts rows whose callee routing key is the current peer name, and returns 0 when no peer is
	 * set. Grouping by the filtered key yields one row or none. With no stored calls the cursor is
	 * empty and ret keeps 0; with three matching rows it returns 3.
	 */
	public synchronized int getNewMissedCallCount() {
		int ret = 0;

	    if((MCURequest.mPeer != null) && (MCURequest.mPeer.mPeerName != null)){
	    	String SQL = "select Count(*) from "
				+ SQL_NEW_MISS_CALL_TABLE + " where "
				+ SQL_CALLEE_ROUTINGKEY + "=?"
				+ " group by "+ SQL_CALLEE_ROUTINGKEY;
	    	Cursor cursor = null;
			synchronized (mDatabaseHelper) {
				SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
				cursor = database.rawQuery(SQL, new String[] { MCURequest.mPeer.mPeerName });
			    if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
			        if(!cursor.isNull(0)){
			        	ret = cursor.getInt(0);
			        }
			    }
			    if (cursor != null) {
			        cursor.close();
			    }
				mDatabaseHelper.close();
			}
	    }
		return ret;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Created lazily by getInstance under the class lock, so at most one helper exists per
		 * process.
		 */
		private static DatabaseHelper mInstance = null;

		public synchronized static DatabaseHelper getInstance(Context aContext) {
			if (mInstance == null) {
				mInstance = new DatabaseHelper(aContext);
			}
			return mInstance;
		}

		public DatabaseHelper(Context aContext) {
			super(aContext, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The create statement runs in its own transaction; if it throws, endTransaction rolls
			// it back and the exception propagates.
			db.beginTransaction();
			try {		
				String SQL = "CREATE TABLE " + SQL_NEW_MISS_CALL_TABLE
				+ " (_id INTEGER PRIMARY KEY autoincrement,"
						+ SQL_CALL_TIME + " TEXT,"
						+ SQL_CALLER_ROUTINGKEY + " TEXT,"
						+ SQL_CALLER_NAME + " TEXT,"
						+ SQL_CALLEE_ROUTINGKEY + " TEXT,"
						+ SQL_CALLEE_NAME + " TEXT,"
						+ SQL_CALL_CONF_NAME + " TEXT,"
						+ SQL_CALL_SERVICE_NAME + " TEXT,"
						+ SQL_CALL_SERVICE_ROUTINGKEY + " TEXT);";
				db.execSQL(SQL);	
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
}
