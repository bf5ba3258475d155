/*
 * Keeps one SQLite table that maps image URL keys to a cached file name, size, download stamp and
 * expiry time, and picks the Glide signature an image request should use. getUrl and updateUrl
 * turn a URL into an ImageCache.downloadURL: a live row gives back its saved name and stored
 * stamp, otherwise expired rows and rows for the same key are deleted and a placeholder row is
 * written with a fresh System.nanoTime() stamp. updatePicture, getPictureFile and
 * deletePictureFile keep rows in step with PictureFile objects, while clearPictureFolder and
 * clearStorage evict expired or earliest-expiring entries. The database methods share one static
 * _DatabaseHelper that the constructor creates, lock on it and close it after each call.
 */
package com.syterix.libImageCache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bumptech.glide.signature.StringSignature;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.ArrayList;

class DatabaseHelper {
	private static Logger Log = Logger.getLogger(DatabaseHelper.class);
	private static final String DB_NAME = "libimagecache.db";
	private static final int DB_VERSION = 1;
	/**
	 * Built by the first constructor call and reused afterwards; each database method below
	 * synchronizes on this object, so reads and writes from different threads run one at a time.
	 */
	protected static _DatabaseHelper mDatabaseHelper = null;
	
	protected static final String SQL_PICTURE_TABLE = "pictureTable";
	protected static final String SQL_PICTURE_URL = "url";
	/**
	 * Each _INDEX is a column position in a "select *" row, with _id at position 0 as created in
	 * onCreate; reordering the CREATE statement shifts every one of them.
	 */
	protected static final int SQL_PICTURE_URL_INDEX = 1;
	protected static final String SQL_PICTURE_SAVE_FILE_NAME = "save_file_name";
	protected static final int SQL_PICTURE_SAVE_FILE_NAME_INDEX = 2;
	protected static final String SQL_PICTURE_FILE_SIZE = "file_size";
	protected static final int SQL_PICTURE_FILE_SIZE_INDEX = 3;
	protected static final String SQL_PICTURE_DOWNLOAD_DATE = "download_date";
	protected static final int SQL_PICTURE_DOWNLOAD_DATE_INDEX = 4;
	protected static final String SQL_PICTURE_EXPIRE_DATE = "expire_date";
	protected static final int SQL_PICTURE_EXPIRE_DATE_INDEX = 5;
	
	/**
	 * Only the first construction builds the helper; later calls, even with a different Context,
	 * keep the existing one.
	 */
	protected DatabaseHelper(Context mContext){
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new _DatabaseHelper(mContext);
		}
	}
	
	private static class _DatabaseHelper extends SQLiteOpenHelper {
		public _DatabaseHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The CREATE runs in a transaction, so a failure leaves no half-built table and the
			// exception reaches SQLiteOpenHelper.
			db.beginTransaction();
			try {
				db.execSQL(
					"CREATE TABLE " + 
					SQL_PICTURE_TABLE + " (_id INTEGER PRIMARY KEY autoincrement," + 
					SQL_PICTURE_URL + " TEXT," + 
					SQL_PICTURE_SAVE_FILE_NAME + " TEXT," + 
					SQL_PICTURE_FILE_SIZE + " INTEGER," + 
					SQL_PICTURE_DOWNLOAD_DATE + " INTEGER," + 
					SQL_PICTURE_EXPIRE_DATE + " INTEGER);");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	// Escapes a value for use inside a double-quoted SQL string
	private static String escapeSql(String value) {
		// Doubling each double quote keeps the value inside the quoted literal, e.g. a"b becomes
		// a""b; null stays null, which the string concatenation below renders as the text null.
		return value == null ? null : value.replace("\"", "\"\"");
	}
	
	/**
	 * Forces a fresh download: the key's row and all expired rows are removed, and a placeholder
	 * row stores the full URL as save_file_name, size 0, and the nanoTime stamp that also becomes
	 * the signature, so a differently signed earlier image is not matched. Returns null for an
	 * empty URL.
	 */
	protected static ImageCache.downloadURL updateUrl(String url, long period) {
		ImageCache.downloadURL mdownloadURL = null;
		if (!TextUtils.isEmpty(url)) {
			// CDMI URLs are stored without their query string
			String compareUrl = url;
			if (url.contains("/aqua/rest/cdmi") && url.contains("?")) {
				compareUrl = url.substring(0, url.indexOf("?"));
			}
			if (mDatabaseHelper != null) {
				ArrayList<String> sqls = new ArrayList<String>();
				String sql = null;
				// Removing the old row for the same key before the insert leaves at most one row
				// per key from this method.
				sql = "DELETE FROM "+SQL_PICTURE_TABLE+
						" WHERE "+SQL_PICTURE_EXPIRE_DATE+"<="+TimeUtil.aquaCurrentTimeMillis() + " OR "+
						SQL_PICTURE_URL+"=\""+escapeSql(compareUrl)+"\";";
				sqls.add(sql);
				
				Long nowDateTimestamp = System.nanoTime();
				mdownloadURL = new ImageCache.downloadURL();
				mdownloadURL.url = url;
				mdownloadURL.sign = new StringSignature("" + nowDateTimestamp);
				Long expireDateTimestamp = 0l;
				// period 0 uses ImageCacheDefaultValue.PeriodOfValidity, a positive period adds
				// that many milliseconds, and a negative one leaves the expiry at 0 so no row is
				// inserted; e.g. period 60000 at time 1,000,000 gives expiry 1,060,000.
				if(period >= 0){
					if (period == 0) {
						expireDateTimestamp = TimeUtil.aquaCurrentTimeMillis() + ImageCacheDefaultValue.PeriodOfValidity;
					} else {
						expireDateTimestamp = TimeUtil.aquaCurrentTimeMillis() + period;
					}
				}
				if (expireDateTimestamp > 0) {
					sql = "insert into " + SQL_PICTURE_TABLE + 
						"(" + 
						SQL_PICTURE_URL + "," + 
						SQL_PICTURE_SAVE_FILE_NAME + "," + 
						SQL_PICTURE_FILE_SIZE + "," + 
						SQL_PICTURE_DOWNLOAD_DATE + "," + 
						SQL_PICTURE_EXPIRE_DATE + ") " + 
						"values (" + 
						"\"" + escapeSql(compareUrl) + "\"," + 
						"\"" + escapeSql(url) + "\"," + 
						"0," + 
						nowDateTimestamp + "," + 
						expireDateTimestamp + ")";
					sqls.add(sql);
				}
				// Delete and insert commit together; on SQLException the batch rolls back and is
				// only logged, and the built downloadURL is returned either way.
				synchronized (mDatabaseHelper) {
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					db.beginTransaction();
					try {
						for (int i = 0; i < sqls.size(); i++) {
							db.execSQL(sqls.get(i));
						}
						db.setTransactionSuccessful();
					} catch (SQLException ex) {
						ConfigureLog4J.printStackTrace(ex, Log);
					} finally {
						db.endTransaction();
					}
					sqls.clear();
					// Closing here means each call reopens the database through
					// getWritableDatabase.
					mDatabaseHelper.close();
				}
			} else {
				// Without a helper nothing is recorded and each call gets a new nanoTime
				// signature.
				mdownloadURL = new ImageCache.downloadURL();
				mdownloadURL.url = url;
				mdownloadURL.sign = new StringSignature("" + System.nanoTime());
			}
		}
		return mdownloadURL;
	}
	
	/**
	 * Like updateUrl, except that when canLoadFromSDCard is true and an unexpired row exists for
	 * the key, that row's save_file_name becomes the URL and its stored download_date the
	 * signature, and nothing is written.
	 */
	protected static ImageCache.downloadURL getUrl(String url, boolean canLoadFromSDCard, long period) {
		ImageCache.downloadURL mdownloadURL = null;
		if (!TextUtils.isEmpty(url)) {
			// CDMI URLs are stored without their query string
			String compareUrl = url;
			if (url.contains("/aqua/rest/cdmi") && url.contains("?")) {
				compareUrl = url.substring(0, url.indexOf("?"));
			}
			if (mDatabaseHelper != null) {
				if (canLoadFromSDCard) {
					String sql = "select * from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_URL + "=\"" + escapeSql(compareUrl) + "\" AND " + SQL_PICTURE_EXPIRE_DATE + ">" + TimeUtil.aquaCurrentTimeMillis() + ";";
					synchronized (mDatabaseHelper) {
						SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
						Cursor cursor = db.rawQuery(sql, null);
						if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
							mdownloadURL = new ImageCache.downloadURL();
							// This is the original URL for a placeholder row from updateUrl or
							// this method, or whatever updatePicture stored.
							mdownloadURL.url = cursor.getString(SQL_PICTURE_SAVE_FILE_NAME_INDEX);
							mdownloadURL.sign = new StringSignature("" + cursor.getLong(SQL_PICTURE_DOWNLOAD_DATE_INDEX));
						}
						if (cursor != null) {
							cursor.close();
						}
						mDatabaseHelper.close();
					}
				}
				// A miss, or canLoadFromSDCard false, takes the same delete-and-insert path as
				// updateUrl.
				if (mdownloadURL == null) {
					ArrayList<String> sqls = new ArrayList<String>();
					String sql = null;
					sql = "DELETE FROM "+SQL_PICTURE_TABLE+
							" WHERE "+SQL_PICTURE_EXPIRE_DATE+"<="+TimeUtil.aquaCurrentTimeMillis() + " OR "+
							SQL_PICTURE_URL+"=\""+escapeSql(compareUrl)+"\";";
					sqls.add(sql);
					
					Long nowDateTimestamp = System.nanoTime();
					mdownloadURL = new ImageCache.downloadURL();
					mdownloadURL.url = url;
					mdownloadURL.sign = new StringSignature("" + nowDateTimestamp);
					Long expireDateTimestamp = 0l;
					if(period >= 0){
						if (period == 0) {
							expireDateTimestamp = TimeUtil.aquaCurrentTimeMillis() + ImageCacheDefaultValue.PeriodOfValidity;
						} else {
							expireDateTimestamp = TimeUtil.aquaCurrentTimeMillis() + period;
						}
					}
					if (expireDateTimestamp > 0) {
						sql = "insert into " + SQL_PICTURE_TABLE + 
							"(" + 
							SQL_PICTURE_URL + "," + 
							SQL_PICTURE_SAVE_FILE_NAME + "," + 
							SQL_PICTURE_FILE_SIZE + "," + 
							SQL_PICTURE_DOWNLOAD_DATE + "," + 
							SQL_PICTURE_EXPIRE_DATE + ") " + 
							"values (" + 
							"\"" + escapeSql(compareUrl) + "\"," + 
							"\"" + escapeSql(url) + "\"," + 
							"0," + 
							nowDateTimestamp + "," + 
							expireDateTimestamp + ")";
						sqls.add(sql);
					}
					synchronized (mDatabaseHelper) {
						SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
						db.beginTransaction();
						try {
							for (int i = 0; i < sqls.size(); i++) {
								db.execSQL(sqls.get(i));
							}
							db.setTransactionSuccessful();
						} catch (SQLException ex) {
							ConfigureLog4J.printStackTrace(ex, Log);
						} finally {
							db.endTransaction();
						}
						sqls.clear();
						mDatabaseHelper.close();
					}
				}
			} else {
				mdownloadURL = new ImageCache.downloadURL();
				mdownloadURL.url = url;
				mdownloadURL.sign = new StringSignature("" + System.nanoTime());
			}
		}
		return mdownloadURL;
	}
	
	/**
	 * Retires any live row for the key by setting its expiry to now, which the "expire_date > now"
	 * lookups no longer match, then inserts the new row; old rows stay for the eviction methods.
	 * Returns true only if both statements commit.
	 */
	protected static boolean updatePicture(PictureFile pictureFile){
		boolean isOk = false;
		if(pictureFile != null && pictureFile.compareURL != null && mDatabaseHelper != null){
			ArrayList<String> sqls = new ArrayList<String>();
			String sql = null;
			sql = "UPDATE " + SQL_PICTURE_TABLE + " SET " + SQL_PICTURE_EXPIRE_DATE + "=" + (System.currentTimeMillis()) + 
				" WHERE " + SQL_PICTURE_URL + "=\"" + escapeSql(pictureFile.compareURL) + "\" AND " + SQL_PICTURE_EXPIRE_DATE + ">" + System.currentTimeMillis() + ";"; 
			sqls.add(sql);
			sql = "insert into " + SQL_PICTURE_TABLE + 
					"(" + 
					SQL_PICTURE_URL + "," + 
					SQL_PICTURE_SAVE_FILE_NAME + "," + 
					SQL_PICTURE_FILE_SIZE + "," + 
					SQL_PICTURE_DOWNLOAD_DATE + "," + 
					SQL_PICTURE_EXPIRE_DATE + ") " + 
					"values (" + 
					"\"" + escapeSql(pictureFile.compareURL) + "\"," + 
					"\"" + escapeSql(pictureFile.saveFileName) + "\"," + 
					pictureFile.fileSize + "," + 
					pictureFile.downloadDate + "," + 
					pictureFile.expireDate + ")";
			sqls.add(sql);
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					int i;
					for (i = 0; i < sqls.size(); i++) {
						db.execSQL(sqls.get(i));
					}
					db.setTransactionSuccessful();
					isOk = true;
				} catch (SQLException ex) {
					ConfigureLog4J.printStackTrace(ex, Log);
				} finally {
					db.endTransaction();
					sqls.clear();
				}
				mDatabaseHelper.close();
			}
		}
		return isOk;
	}
	
	/**
	 * Runs caller-built statements in one transaction, all or none; true only when every statement
	 * ran. A null or empty list returns false without opening the database.
	 */
	protected static boolean execSQLs(ArrayList<String> sqls) {
		boolean isOk = false;
		if (sqls != null && sqls.size() > 0) {
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					int i;
					for (i = 0; i < sqls.size(); i++) {
						db.execSQL(sqls.get(i));
					}
					db.setTransactionSuccessful();
					isOk = true;
				} catch (SQLException ex) {
					ConfigureLog4J.printStackTrace(ex, Log);
				} finally {
					db.endTransaction();
				}
				mDatabaseHelper.close();
			}
		}
		return isOk;
	}
	
	/**
	 * The query must return every column in table order, such as select *, because getByCursor
	 * reads fixed positions; a null query or missing helper gives an empty list.
	 */
	protected static ArrayList<PictureFile> getListBySQL(String sql){
		ArrayList<PictureFile> PictureFilelist = new ArrayList<PictureFile>();
		if(sql != null && mDatabaseHelper != null){
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, null);
				PictureFilelist = getByCursor(cursor);
				mDatabaseHelper.close();
			}
		}
		return PictureFilelist;
	}
	
	/**
	 * Reads every row into a new PictureFile and always closes the cursor; a null or empty cursor
	 * yields an empty list.
	 */
	private static ArrayList<PictureFile> getByCursor(Cursor cursor){
		ArrayList<PictureFile> list = new ArrayList<PictureFile>();
		if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
			boolean hasRow = true;
			PictureFile pictureFile = null;
			while(hasRow){
				pictureFile = new PictureFile();
				pictureFile.compareURL = cursor.getString(SQL_PICTURE_URL_INDEX);
				pictureFile.saveFileName = cursor.getString(SQL_PICTURE_SAVE_FILE_NAME_INDEX);
				pictureFile.fileSize = cursor.getLong(SQL_PICTURE_FILE_SIZE_INDEX);
				pictureFile.downloadDate = cursor.getLong(SQL_PICTURE_DOWNLOAD_DATE_INDEX);
				pictureFile.expireDate = cursor.getLong(SQL_PICTURE_EXPIRE_DATE_INDEX);
				list.add(pictureFile);
				hasRow = cursor.moveToNext();
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Fills the given object in place from the first unexpired row for its key and returns true on
	 * a hit; on a miss the object is left unchanged.
	 */
	protected static boolean getPictureFile(PictureFile pictureFile){
		boolean isOk = false;
		if(pictureFile != null && pictureFile.compareURL != null && pictureFile.compareURL.length() > 0){
			String sql = "select * from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_URL+ "=\"" + escapeSql(pictureFile.compareURL) + "\" AND " + SQL_PICTURE_EXPIRE_DATE + ">" + System.currentTimeMillis() + ";";
			if (mDatabaseHelper != null) {
				synchronized (mDatabaseHelper) {
					SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
					Cursor cursor = db.rawQuery(sql, null);
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						pictureFile.compareURL = cursor.getString(SQL_PICTURE_URL_INDEX);
						pictureFile.saveFileName = cursor.getString(SQL_PICTURE_SAVE_FILE_NAME_INDEX);
						pictureFile.fileSize = cursor.getLong(SQL_PICTURE_FILE_SIZE_INDEX);
						pictureFile.downloadDate = cursor.getLong(SQL_PICTURE_DOWNLOAD_DATE_INDEX);
						pictureFile.expireDate = cursor.getLong(SQL_PICTURE_EXPIRE_DATE_INDEX);
						isOk = true;
					}
					if (cursor != null) {
						cursor.close();
					}
					mDatabaseHelper.close();
				}
			}
		}
		return isOk;
	}
	
	/**
	 * Removes every row for the key, expired or not, then calls pictureFile.delete(); both steps
	 * are skipped when the helper is null.
	 */
	protected static void deletePictureFile(PictureFile pictureFile){
		if(pictureFile != null && pictureFile.compareURL != null && pictureFile.compareURL.length() > 0){
			String sql = "delete from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_URL+ "=\"" + escapeSql(pictureFile.compareURL) + "\";";
			if(mDatabaseHelper != null){
				synchronized(mDatabaseHelper){
					SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					db.execSQL(sql);
					mDatabaseHelper.close();
				}
				pictureFile.delete();
			}
		}
	}
	
	/**
	 * Counts by fetching all rows and reading the cursor's count; an empty or null name returns 0.
	 */
	protected static int getTableCount(String tableName){
		int count = 0;
		if(tableName != null && tableName.length() > 0){
			String sql = "select * from " + tableName + ";";
			if(sql != null && mDatabaseHelper != null){
				synchronized(mDatabaseHelper){
					SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
					Cursor cursor = db.rawQuery(sql, null);
					if(cursor != null){
						count = cursor.getCount();
						cursor.close();
					}
					mDatabaseHelper.close();
				}
			}
		}
		return count;
	}
	
	/**
	 * On a new thread, repeatedly takes up to five expired rows, earliest expiry first, deletes
	 * each file under ImageCacheOld.picFolder and its row, and stops once a query finds no expired
	 * row.
	 */
	protected static void clearPictureFolder(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean hasData = true;
				while(hasData){
					String sql = "select * from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_EXPIRE_DATE + "<" + System.currentTimeMillis() + " order by " + SQL_PICTURE_EXPIRE_DATE + " LIMIT 5;";
					if(sql != null && mDatabaseHelper != null){
						synchronized(mDatabaseHelper){
							SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
							Cursor cursor = db.rawQuery(sql, null);
							if(cursor != null && cursor.getCount() > 0){
								boolean hasRow = cursor.moveToFirst();
								while(hasRow){
									File file = new File(ImageCacheOld.picFolder.getAbsoluteFile(), cursor.getString(SQL_PICTURE_SAVE_FILE_NAME_INDEX));
									if(file.exists() && !file.delete()){
										// A file that cannot be deleted now is scheduled for
										// deletion at JVM exit, and its row is still removed
										// below.
										file.deleteOnExit();
									}
									// The row is matched by expiry and file name together because
									// _id is not read here.
									sql = "delete from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_EXPIRE_DATE + "=" + cursor.getLong(SQL_PICTURE_EXPIRE_DATE_INDEX) + " and " + SQL_PICTURE_SAVE_FILE_NAME + "=\"" + escapeSql(cursor.getString(SQL_PICTURE_SAVE_FILE_NAME_INDEX)) + "\"";
									db.execSQL(sql);
									hasRow = cursor.moveToNext();
								}
							}else{
								hasData = false;
							}
							if(cursor != null){
								cursor.close();
							}
							mDatabaseHelper.close();
						}
					}
					try {
						// The two-second pause comes after the lock is released, so other callers
						// can use the database between batches.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Deletes cached files until MaxStorageForSDCard minus the summed file_size is at least
	 * needSize: first expired rows in _id order, then any rows by earliest expiry. E.g. limit 100,
	 * used 95, need 10: free 5 < 10, so deletion goes on until used ≤ 90. Returns true only when
	 * that goal is met.
	 */
	protected static boolean clearStorage(long needSize){
		if(mDatabaseHelper != null && needSize > 0){
			long useSize = 0;
			String sql = null;
			synchronized(mDatabaseHelper){
				SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				Cursor cursor = null;
				sql = "select sum(" + SQL_PICTURE_FILE_SIZE + ") from " + SQL_PICTURE_TABLE + ";"; 
				cursor = db.rawQuery(sql, null);
				if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
					// An empty table sums to SQL NULL, which getLong reads as 0.
					useSize = cursor.getLong(0);
				}
				cursor.close();
				ArrayList<PictureFile> PictureFilelist = null;
				boolean hasData = true;
				PictureFile pictureFile = null;
				// Rows whose file could not be deleted stay in the table, so skipped moves the
				// OFFSET past them; without it the next query would return them again.
				int skipped = 0;
				//clear expired entries
				while(hasData && (ImageCacheDefaultValue.MaxStorageForSDCard - useSize) < needSize){
					sql = "select * from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_EXPIRE_DATE + "<" + System.currentTimeMillis() + " order by _id LIMIT 5 OFFSET ?;";
					cursor = db.rawQuery(sql, new String[]{String.valueOf(skipped)});
					PictureFilelist = getByCursor(cursor);
					if(PictureFilelist != null && PictureFilelist.size() > 0){
						db.beginTransaction();
						try {
							int i;
							// In this first phase every file of a fetched batch is removed, even
							// after the goal is met.
							for(i=0; i<PictureFilelist.size(); i++){
								pictureFile = PictureFilelist.get(i);
								// Only a successful file delete removes the row and lowers
								// useSize.
								if(pictureFile.delete()){
									useSize = useSize - pictureFile.fileSize;
									sql = "delete from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_SAVE_FILE_NAME+ "=\"" + escapeSql(pictureFile.saveFileName) + "\";";
									db.execSQL(sql);
								}else{
									skipped++;
								}
							}
							db.setTransactionSuccessful();
						} catch (SQLException ex) {
							ConfigureLog4J.printStackTrace(ex, Log);
						} finally {
							db.endTransaction();
						}
						PictureFilelist.clear();
					}else{
						hasData = false;
					}
				}
				//clear the entries with the earliest expire date
				hasData = true;
				// The offset restarts because the second query orders rows differently.
				skipped = 0;
				while(hasData && (ImageCacheDefaultValue.MaxStorageForSDCard - useSize) < needSize){
					// The _id tiebreak keeps the row order fixed between queries, so OFFSET skips
					// exactly the rows left behind.
					sql = "select * from " + SQL_PICTURE_TABLE + " order by " + SQL_PICTURE_EXPIRE_DATE + ", _id LIMIT 5 OFFSET ?;";
					cursor = db.rawQuery(sql, new String[]{String.valueOf(skipped)});
					PictureFilelist = getByCursor(cursor);
					if(PictureFilelist != null && PictureFilelist.size() > 0){
						db.beginTransaction();
						try {
							int i=0;
							// Unlike the first phase, this loop stops inside a batch as soon as
							// enough space is free.
							while(i<PictureFilelist.size() && (ImageCacheDefaultValue.MaxStorageForSDCard - useSize) < needSize){
								pictureFile = PictureFilelist.get(i);
								if(pictureFile.delete()){
									useSize = useSize - pictureFile.fileSize;
									sql = "delete from " + SQL_PICTURE_TABLE + " where " + SQL_PICTURE_SAVE_FILE_NAME+ "=\"" + escapeSql(pictureFile.saveFileName) + "\";";
									db.execSQL(sql);
								}else{
									skipped++;
								}
								i++;
							}
							db.setTransactionSuccessful();
						} catch (SQLException ex) {
							ConfigureLog4J.printStackTrace(ex, Log);
						} finally {
							db.endTransaction();
						}
						PictureFilelist.clear();
					}else{
						hasData = false;
					}
				}
				mDatabaseHelper.close();
				// Reached with the goal unmet only when both phases ran out of rows, in which case
				// false is returned.
				if((ImageCacheDefaultValue.MaxStorageForSDCard - useSize) >= needSize){
					return true;
				}
			}
		}
		return false;
	}
}
