/*
 * Stores the app's local data in an SQLite database through SQLiteOpenHelper: visit history,
 * favorites, search history, parked-car records with memos and image URLs, one pending
 * reservation, two quick-send strings, and single-row settings for configuration, channel and
 * shake level. The constructor opens the writable database right away, so onCreate or onUpgrade
 * runs during construction, and later methods share that one mDB handle until Close. Records go in
 * and out as ResultInfo objects, and the select methods read columns by position, so they depend
 * on the column order written in onCreate. Each settings table holds one row, which the setters
 * update without a WHERE clause and the getters read from the first row.
 */
package com.welvodor.app.sendtocar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldatra.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;
import java.util.Locale;

public class SendToCarDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "SendToCar.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number, and each step
	 * there must bring an older database to the layout that onCreate builds.
	 */
	private static final int DB_VERSION = 5;

	/**
	 * Opened once in the constructor and shared by every query below; Close closes it.
	 */
	private SQLiteDatabase mDB;
	private Context mContext;

	public SendToCarDB(Context context){
		super(context, DB_NAME, null, DB_VERSION);

		mContext = context;
		// Opening here creates or upgrades the file at once, so onCreate or onUpgrade runs while
		// this object is being built.
		mDB = getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. Column order matters, because the
		// selects below read by index. For example, History column 5 is his_favorite.
		String strSQL = "CREATE TABLE History(his_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"his_name VARCHAR(255) NOT NULL," +
						"his_address TEXT NOT NULL, " +
						"his_longitude DOUBLE NOT NULL, " +
						"his_latitude DOUBLE NOT NULL, " +
						"his_favorite BOOLEAN NOT NULL)";
		db.execSQL(strSQL);
		
		strSQL = "CREATE TABLE Favorite(fav_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"fav_name VARCHAR(255) NOT NULL," +
				"fav_address TEXT NOT NULL, " +
				"fav_longitude DOUBLE NOT NULL, " +
				"fav_latitude DOUBLE NOT NULL)";
		db.execSQL(strSQL);
		
		strSQL = "CREATE TABLE SearchHistory(shis_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"shis_name VARCHAR(255) NOT NULL," +
				"shis_address TEXT NOT NULL, " +
				"shis_longitude DOUBLE NOT NULL, " +
				"shis_latitude DOUBLE NOT NULL)";
		db.execSQL(strSQL);
		
		// configuration table
		strSQL = "CREATE TABLE CONFIG(cfg_init BOOLEAN," +
				"cfg_mode INTEGER," +
				"cfg_menu INTEGER," +
				"cfg_rotate BOOLEAN," +			// auto rotate
				"cfg_lastName VARCHAR(255)," +
				"cfg_lastAddress VARCHAR(255)," +
				"cfg_lastLat FLOAT, " +
				"cfg_lastLon FLOAT)";
		db.execSQL(strSQL);
		// Seeds the single settings row: cfg_init 0 (not yet initialized), cfg_mode 1, cfg_menu 0,
		// rotate 0, empty last name and address, and last position 0,0. The UPDATE setters later
		// rely on this row existing.
		strSQL = "INSERT INTO CONFIG VALUES(0, 1, 0, 0,'', '',0, 0)";
		db.execSQL(strSQL);
		
		// Channel Index
		strSQL = "CREATE TABLE CHANNEL(chn_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"chn_value INTEGER NOT NULL)";
		db.execSQL(strSQL);
		// Explicit chn_index 0 with chn_value 0; GetChannelDist reads column 1 of the first row.
		strSQL = "INSERT INTO CHANNEL VALUES(0, 0)";
		db.execSQL(strSQL);
		
		// Reservation
		strSQL = "CREATE TABLE RESERVED(rsv_featureName VARCHAR(255) NOT NULL," +
				"rsv_address VARCHAR(255) NOT NULL," +		
				"rsv_latitude DOUBLE NOT NULL, " +
				"rsv_longitude DOUBLE NOT NULL)";
		db.execSQL(strSQL);
		
		// Shake Level
		strSQL = "CREATE TABLE SHAKELEVEL(shk_level INTEGER NOT NULL)";
		db.execSQL(strSQL);
		// A fresh install starts at shake level 0, while a database upgraded from version 1 gets 1
		// in onUpgrade.
		strSQL = "INSERT INTO SHAKELEVEL VALUES(0)";
		db.execSQL(strSQL);
		
		// QuickSend
		strSQL = "CREATE TABLE QUICKSEND(qs_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"qs_data VARCHAR(255) NOT NULL)";
		db.execSQL(strSQL);
		// Row 1 holds the home entry and row 2 the company entry. The quick-send setters only
		// update these two rows and never insert them, so they must be seeded here.
		strSQL = "INSERT INTO QUICKSEND VALUES(1, '')";
		db.execSQL(strSQL);
		strSQL = "INSERT INTO QUICKSEND VALUES(2, '')";
		db.execSQL(strSQL);
		
		// Parking location History
		strSQL = "CREATE TABLE PARKING(pk_index INTEGER PRIMARY KEY AUTOINCREMENT," +
				"pk_latitude DOUBLE NOT NULL, " +
				"pk_longitude DOUBLE NOT NULL, " +
				"pk_address VARCHAR(255) NOT NULL, " +
				"pk_memo VARCHAR(255), " +
				"pk_imgURL VARCHAR(255) NOT NULL)";
		db.execSQL(strSQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version checks are independent ifs, not else-ifs, so the steps accumulate. A version
		// 1 database runs all four blocks in order, while version 3 runs only the parking and
		// favorite steps. Tables created only in onCreate, such as History and CONFIG, are left as
		// they are.
		int version = oldVersion;
		String strSQL;
		
		if (version < 2) {
			strSQL = "CREATE TABLE SHAKELEVEL(shk_level INTEGER NOT NULL)";
			db.execSQL(strSQL);
			
			strSQL = "INSERT INTO SHAKELEVEL VALUES(1)";
			db.execSQL(strSQL);
		}
		
		
		if (version < 3) {
			// QuickSend
			strSQL = "CREATE TABLE QUICKSEND(qs_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"qs_data VARCHAR(255) NOT NULL)";
			db.execSQL(strSQL);
			strSQL = "INSERT INTO QUICKSEND VALUES(1, '')";
			db.execSQL(strSQL);
			strSQL = "INSERT INTO QUICKSEND VALUES(2, '')";
			db.execSQL(strSQL);
		}
		
		if (version < 4) {
			// Parking location
			strSQL = "CREATE TABLE PARKING(pk_index INTEGER PRIMARY KEY AUTOINCREMENT," +
					"pk_latitude DOUBLE NOT NULL, " +
					"pk_longitude DOUBLE NOT NULL, " +
					"pk_address VARCHAR(255) NOT NULL, " +
					"pk_memo VARCHAR(255), " +
					"pk_imgURL VARCHAR(255) NOT NULL)";
			db.execSQL(strSQL);
		}

		if (version < 5) {
			strSQL = "CREATE TABLE Favorite(fav_index INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"fav_name VARCHAR(255) NOT NULL," +
					"fav_address TEXT NOT NULL, " +
					"fav_longitude DOUBLE NOT NULL, " +
					"fav_latitude DOUBLE NOT NULL)";
			db.execSQL(strSQL);
		}
	}
	
	/**
	 * Adds a parking record. pk_index comes from AUTOINCREMENT, so any index already set on the
	 * ResultInfo is not stored.
	 */
	public void InsertParking(ResultInfo info) {
		ContentValues values = new ContentValues();
		
		values.put("pk_latitude", info.GetLatitude());
		values.put("pk_longitude", info.GetLongitude());
		values.put("pk_address", info.GetAddress());
		values.put("pk_memo", info.GetMemo());
		values.put("pk_imgURL", info.GetImgURL());
		
		mDB.insert("PARKING", null, values);
	}
	
	public void RemoveParking(int index) {
	    mDB.delete("PARKING", "pk_index=?", new String[] { String.valueOf(index) });
	}
	
	/**
	 * Changes only the memo; coordinates, address and image URL stay as stored. An index with no
	 * row updates nothing.
	 */
	public void ModifyParking(int index, String strMemo) {
		ContentValues values = new ContentValues();
		
		values.put("pk_memo", strMemo);
		
		mDB.update("PARKING", values, "pk_index=?", new String[] { String.valueOf(index) });
	}
	
	/**
	 * Never returns null. With no row for the index it returns a new, empty ResultInfo, so a
	 * caller cannot tell a miss from a record by checking for null.
	 */
	public ResultInfo SelectParking(int index) {
		ResultInfo item = null;
		
		String strSQL = "SELECT * FROM PARKING WHERE pk_index="+index;
		
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null) {
			item = new ResultInfo();
		} else {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				item = new ResultInfo();
			} else {
				item = new ResultInfo();
				
				// Positions follow the PARKING layout: 0 index, 1 latitude, 2 longitude, 3
				// address, 4 memo, 5 image URL.
				item.SetIndex(mCursor.getInt(0));
				item.SetLatitude(mCursor.getDouble(1));
				item.SetLongitude(mCursor.getDouble(2));
				item.SetAddress(mCursor.getString(3));
				item.SetMemo(mCursor.getString(4));
				item.SetImgURL(mCursor.getString(5));
				
				mCursor.close();
			}
		}
		
		return item;		
	}
	
	public ArrayList<ResultInfo> SelectParking() {
		ArrayList<ResultInfo> resultList = new ArrayList<ResultInfo>();
		
		String strSQL = "SELECT * FROM PARKING";
		// Newest first by index, capped at the 100 most recent records. An empty table yields an
		// empty list, not null.
		strSQL += " ORDER BY pk_index DESC LIMIT 100";
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null) {
			resultList = new ArrayList<ResultInfo>();
		} else {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				resultList = new ArrayList<ResultInfo>();
			} else {
				do {
					ResultInfo item = new ResultInfo();
					
					item.SetIndex(mCursor.getInt(0));
					item.SetLatitude(mCursor.getDouble(1));
					item.SetLongitude(mCursor.getDouble(2));
					item.SetAddress(mCursor.getString(3));
					item.SetMemo(mCursor.getString(4));
					item.SetImgURL(mCursor.getString(5));
					
					AppLog.e(mContext, "Longitude : " + item.GetLongitude() + ", Latitude : " + item.GetLatitude());
					resultList.add(item);
				} while (mCursor.moveToNext());
			    mCursor.close();
			}
		}
		
		return resultList;
	}
	
	/**
	 * Closes the shared handle first and then the helper itself; any later call on this object
	 * uses the closed handle.
	 */
	public synchronized void Close() {
		mDB.close();
		super.close();
	}
	
	public void SetQuickHome(String strData) {
		ContentValues values = new ContentValues();
		
		values.put("qs_data", strData);
		// Updates row 1 in place rather than inserting, relying on the row seeded in onCreate or
		// onUpgrade.
		mDB.update("QUICKSEND", values, "qs_index=?", new String[]{"1"});
	}
	
	public void SetQuickCompany(String strData) {
		ContentValues values = new ContentValues();
		
		values.put("qs_data", strData);
		mDB.update("QUICKSEND", values, "qs_index=?", new String[]{"2"});
	}	
	
	/**
	 * Returns an empty string when no cursor or row is available; otherwise it returns the stored
	 * text, which starts out as ''.
	 */
	public String GetQuickHome() {
		String strRet = "";
		
		String strSQL = "SELECT qs_data FROM QUICKSEND WHERE qs_index=1";		
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		
		if (mCursor == null) {
			strRet = "";			
		} else {
			if (!mCursor.moveToFirst()) 
				strRet = "";
			else
				strRet = mCursor.getString(0);
			mCursor.close();			
		}
		
		return strRet;
	}
	
	public String GetQuickCompany() {
		String strRet = "";
		
		String strSQL = "SELECT qs_data FROM QUICKSEND  WHERE qs_index=2";		
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		
		if (mCursor == null) {
			strRet = "";			
		} else {
			if (!mCursor.moveToFirst()) 
				strRet = "";
			else
				strRet = mCursor.getString(0);
			mCursor.close();			
		}
		
		return strRet;
	}	
	
	public void SetShakeLevel(int level) {
		ContentValues values = new ContentValues();
		
		values.put("shk_level", level);
		
		// No WHERE clause, so every row of SHAKELEVEL gets the level; only one row is ever seeded.
		mDB.update("SHAKELEVEL", values, null, null);
	}
	
	public int GetShakeLevel() {
		// Falls back to 1 when no row can be read; otherwise it returns the stored value, which is
		// 0 on a fresh install.
		int nRet = 1;
		
		String strSQL = "SELECT * FROM SHAKELEVEL";
		
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null)
			nRet = 1;
		else
		{
			if (!mCursor.moveToFirst()) 
				nRet = 1;
			else
				nRet = mCursor.getInt(0);
			mCursor.close();
		}
		
		return nRet;
	}
	
	public boolean IsRunReserveCheck() {
		boolean bRet = false;		
	
		String[] colums = {"rsv_featureName"};
		
		Cursor mCursor = mDB.query("RESERVED", colums, null, null, null, null, null);
		
		// Any row counts as a reservation; InsertReserved keeps the table to at most one row.
		if (mCursor.getCount() > 0) {
			bRet = true;
		} else {
			bRet = false;
		}
		mCursor.close();
		
		return bRet;
	}
	
	public void InsertReserved(ResultInfo item) {
		// Clearing first keeps RESERVED to a single pending entry, so a new reservation replaces
		// the old one.
		if (IsRunReserveCheck()) {
			RemoveReserved();
		}
				
		ContentValues values = new ContentValues();
		
		values.put("rsv_featureName", item.GetFeatureName());
		values.put("rsv_address", item.GetAddress());		
		values.put("rsv_longitude", item.GetLongitude());
		values.put("rsv_latitude", item.GetLatitude());
		
		mDB.insert("RESERVED", null, values);
	}
	
	public void RemoveReserved() {
		int rowCnt = mDB.delete("RESERVED", null, null);
		
		AppLog.e(mContext, "RemoveReserved Count :: " + rowCnt);
	}
	
	/**
	 * Returns null when nothing is reserved, unlike SelectParking, which returns an empty object.
	 * Columns are read as 0 name, 1 address, 2 latitude, 3 longitude.
	 */
	public ResultInfo GetReserved() {
		ResultInfo info = null;
		
		String strSQL = "SELECT * FROM RESERVED";		
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		
		if ((mCursor != null) && mCursor.moveToFirst()) {
			String strName = mCursor.getString(0);
			String strAddress = mCursor.getString(1);
			double dLat = mCursor.getDouble(2);
			double dLon = mCursor.getDouble(3);
			
			info = new ResultInfo();
			
			info.SetLatitude(dLat);
			info.SetLongitude(dLon);
			info.SetFeatureName(strName);
			info.SetAddress(strAddress);
		}
		mCursor.close();
		
		return info;
	}

	// true if History already holds an entry at the same coordinates
	private boolean IsDuplicateHistory(ResultInfo info){
		boolean isDuplicate = false;
		Cursor mCursor = null;
		
		// Both sides are rounded to 10 decimals, so tiny floating-point differences still count as
		// duplicates. For example, 127.02761234567891 is compared as 127.0276123457. The numbers
		// are written with a decimal point whatever the device's locale, as SQL reads them.
		String strSQL = String.format(Locale.US, "SELECT * FROM History WHERE round(his_longitude, 10)=%.10f AND round(his_latitude, 10)=%.10f", 
				info.GetLongitude(), info.GetLatitude());		
		
		AppLog.e(mContext, strSQL);		

		mCursor = mDB.rawQuery(strSQL, null);
		
		if(mCursor != null)
		{
			if(mCursor.getCount() > 0){
				isDuplicate = true;
			}
			mCursor.close();
		}
		return isDuplicate;
	}
	
	// true if SearchHistory already holds an entry at the same coordinates
	private boolean IsDuplicateSearchHistory(ResultInfo info){
		boolean isDuplicate = false;
		Cursor mCursor = null;
		
		// Same rounded comparison as IsDuplicateHistory, applied to the SearchHistory coordinate
		// columns.
		String strSQL = String.format(Locale.US, "SELECT * FROM SearchHistory WHERE round(shis_longitude, 10)=%.10f AND round(shis_latitude, 10)=%.10f", 
				info.GetLongitude(), info.GetLatitude());		
		
		AppLog.e(mContext, strSQL);		

		mCursor = mDB.rawQuery(strSQL, null);
		
		if(mCursor != null)
		{
			if(mCursor.getCount() > 0){
				isDuplicate = true;
			}
			mCursor.close();
		}
		return isDuplicate;
	}
	
	// true if Favorite already holds an entry at the same coordinates
	private boolean IsDuplicateFavorite(ResultInfo info){
		boolean isDuplicate = false;
		Cursor mCursor = null;
		
		String strSQL = String.format(Locale.US, "SELECT * FROM Favorite WHERE round(fav_longitude, 10)=%.10f AND round(fav_latitude, 10)=%.10f", 
				info.GetLongitude(), info.GetLatitude());		
		
		AppLog.e(mContext, strSQL);		

		mCursor = mDB.rawQuery(strSQL, null);
		
		if(mCursor != null)
		{
			if(mCursor.getCount() > 0){
				isDuplicate = true;
			}
			mCursor.close();
		}
		return isDuplicate;
	}
	
	// Favorite Table Insert Method
	public void InsertFavorite(ResultInfo info) {

		// A favorite at the same rounded coordinates blocks the insert, so a new name for an
		// existing spot is not stored this way; ModifyFavoriteName changes the name by index.
		if(!IsDuplicateFavorite(info)){
		
			ContentValues values = new ContentValues();
			
			values.put("fav_name", info.GetFeatureName());
			values.put("fav_address", info.GetAddress());
			values.put("fav_longitude", info.GetLongitude());
			values.put("fav_latitude", info.GetLatitude());
			
			mDB.insert("Favorite", "fav_index", values);
		}
	}

	public void InsertHistory(ResultInfo info) {

		if(!IsDuplicateHistory(info)){
		
			ContentValues values = new ContentValues();
			
			values.put("his_name", info.GetFeatureName());
			values.put("his_address", info.GetAddress());
			values.put("his_longitude", info.GetLongitude());
			values.put("his_latitude", info.GetLatitude());
			// New history entries start as non-favorites, and AddFavorite later sets the flag for
			// matching coordinates.
			values.put("his_favorite", 0);
			
			mDB.insert("History", "his_index", values);
		}
	}
	
	// History Table Delete Method
	public void RemoveHistory(int index) {
	    // Deletes by primary key; an unknown index removes 0 rows, and that count is logged.
	    int rowCnt = mDB.delete("History", "his_index=?", new String[] { String.valueOf(index) });
		AppLog.e(mContext, "RemoveHistory Count :: " + rowCnt);
	}

	// Favorite Table Delete Method
	public void RemoveFavorite(int index) {
	    int rowCnt = mDB.delete("Favorite", "fav_index=?", new String[]{String.valueOf(index)});
		
		AppLog.e(mContext, "RemoveFavorite Count :: " + rowCnt);
	}
	
	public void RemoveSearchHistory(ResultInfo info) {
	    // Matches exact coordinate values, not the 10-decimal rounding that IsDuplicateSearchHistory
	    // uses on insert.
	    int rowCnt = mDB.delete("SearchHistory", "shis_longitude=? AND shis_latitude=?", 
	    		new String[]{String.valueOf(info.GetLongitude()), String.valueOf(info.GetLatitude())});
		
		AppLog.e(mContext, "RemoveSearchHistory Count :: " + rowCnt);
	}
	
	public void InsertSearchHistory(ResultInfo info) {
		// Skips the insert when an entry at the same rounded coordinates exists, so searching a
		// place again keeps its first name and its original place in the newest-first order.
		if(!IsDuplicateSearchHistory(info))
		{
			ContentValues values = new ContentValues();
			
			values.put("shis_name", info.GetFeatureName());
			values.put("shis_address", info.GetAddress());
			values.put("shis_longitude", info.GetLongitude());
			values.put("shis_latitude", info.GetLatitude());
			
			mDB.insert("SearchHistory", "shis_index", values);
		}
	}

	public void AddFavorite(ResultInfo info) {
		ContentValues values = new ContentValues();
		
		// ContentValues stores true as 1, which SelectHistory reads back as favorite through
		// getInt(5) > 0.
		values.put("his_favorite", true);
		
		// Matches the stored coordinates exactly rather than rounded, and marks every History row
		// at that spot. The Favorite table is not touched here.
		mDB.update("History", values, "his_latitude=? AND his_longitude=?", new String[]{String.valueOf(info.GetLatitude()), String.valueOf(info.GetLongitude())});
	}

	// Favorite Table Modify Method
	public void ModifyFavoriteName(int index, String strName) {
		ContentValues values = new ContentValues();
		
		values.put("fav_name", strName);
		
		mDB.update("Favorite", values, "fav_index=?", new String[]{String.valueOf(index)});
	}	
	
	/**
	 * Renames a History entry by index; Favorite entries at the same place keep their own names.
	 */
	public void ModifyName(int index, String strName) {
		ContentValues values = new ContentValues();
		
		values.put("his_name", strName);
		
		mDB.update("History", values, "his_index=?", new String[]{String.valueOf(index)});
	}
	
	
	
	public boolean GetInitialize() {
		String strSQL;
		Cursor mCursor = null;
		boolean bRet = false;
		
		strSQL = "SELECT * FROM CONFIG";		
		mCursor = mDB.rawQuery(strSQL, null);
		
		if (mCursor != null) {
			if (!mCursor.moveToFirst()) {
				bRet = false;
			} else {
				// Only a cfg_init greater than 0 counts as initialized, so the seeded 0 reads as
				// false until SetInitialize runs.
				if (mCursor.getInt(0) > 0)
					bRet = true;
				else
					bRet = false;
			}
			mCursor.close();
		}
		
		return bRet;
	}
	
	public void SetInitialize() {
		String strSQL;
		
		// Like the other CONFIG setters, this updates every row without a WHERE clause and relies
		// on the single seeded row.
		strSQL = "UPDATE CONFIG SET cfg_init=1";
		mDB.execSQL(strSQL);
	}
	
	public void SetAudioMode(int nMode) {
		String strSQL;
		
		// The mode is appended to the SQL as a plain number; the seeded default is 1.
		strSQL = "UPDATE CONFIG SET cfg_mode=" + String.valueOf(nMode);
		mDB.execSQL(strSQL);
	}
	
	public void SetDirectMenu(int nMenu) {
		String strSQL;
		
		strSQL = "UPDATE CONFIG SET cfg_menu=" + String.valueOf(nMenu);
		mDB.execSQL(strSQL);
	}
	
	public int GetDirectMenu() {
		String strSQL;
		Cursor mCursor = null;
		int nRet = 0;
		
		strSQL = "SELECT * FROM CONFIG";		
		mCursor = mDB.rawQuery(strSQL, null);
		
		if (mCursor == null) 
			nRet = 0;
		else {
			// Column 2 of CONFIG is cfg_menu; 0 is returned when no row exists, which matches the
			// seeded value.
			if (!mCursor.moveToFirst()) 
				nRet = 0;
			else
				nRet = mCursor.getInt(2);
			mCursor.close();
		}
		
		return nRet;
	}
	
	public void SetRotateMode(int rotate) {
		String strSQL;
		
		// The int is stored in the BOOLEAN cfg_rotate column as given, and GetRotateMode returns
		// it unchanged.
		strSQL = "UPDATE CONFIG SET cfg_rotate=" + String.valueOf(rotate);
		mDB.execSQL(strSQL);
	}
	
	public int GetRotateMode() {
		String strSQL;
		Cursor mCursor = null;
		int nRet = 0;
		
		strSQL = "SELECT * FROM CONFIG";		
		mCursor = mDB.rawQuery(strSQL, null);
		
		if (mCursor != null && mCursor.moveToFirst()) {
				// Column 3 of CONFIG is cfg_rotate.
				nRet = mCursor.getInt(3);
		}
		
		mCursor.close();
		
		return nRet;
	}	
	
	public ResultInfo GetLastPOI() {
		String strSQL;
		Cursor mCursor = null;
		ResultInfo item = null;
		
		strSQL = "SELECT * FROM CONFIG";		
		mCursor = mDB.rawQuery(strSQL, null);
		
		// Columns 4 to 7 are last name, address, latitude and longitude; on a fresh install these
		// are two empty strings and 0,0.
		if ((mCursor != null) && mCursor.moveToFirst()) {
			String strName = mCursor.getString(4);
			String strAddress = mCursor.getString(5);
			double dLat = mCursor.getDouble(6);
			double dLon = mCursor.getDouble(7);
			
			item = new ResultInfo();
			
			item.SetLatitude(dLat);
			item.SetLongitude(dLon);
			item.SetFeatureName(strName);
			item.SetAddress(strAddress);
		}
		mCursor.close();
		
		return item;
	}
	
	public void SetLastPOI(ResultInfo info) {
		String strSQL;
		
		strSQL = "UPDATE CONFIG SET cfg_lastName= ?,cfg_lastAddress=?,cfg_lastLat=?,cfg_lastLon=?";
		// Values are bound as parameters. String.valueOf turns a null name or address into the
		// text "null".
		mDB.execSQL(strSQL, new Object[]{String.valueOf(info.GetFeatureName()), String.valueOf(info.GetAddress()),
				info.GetLatitude(), info.GetLongitude()});
	}
	
	public void SetChannelDist(int index) {
		String strSQL;
		
		// Updates every CHANNEL row; only one row is seeded.
		strSQL = "UPDATE CHANNEL SET chn_value= " + String.valueOf(index);
		mDB.execSQL(strSQL);
	}
	
	public int GetChannelDist() {
		String strSQL = "SELECT * FROM CHANNEL";
		Cursor mCursor = null;
		int nRet = 0;
		
		mCursor = mDB.rawQuery(strSQL, null);
		if ((mCursor != null) && mCursor.moveToFirst()) {
            nRet = mCursor.getInt(1);
		}
		mCursor.close();
		
		return nRet;
	}
	
	public int GetAudioMode() {
		String strSQL;
		Cursor mCursor = null;
		int nRet = 0;
		
		strSQL = "SELECT * FROM CONFIG";		
		mCursor = mDB.rawQuery(strSQL, null);
		
		if ((mCursor != null) && mCursor.moveToFirst()) {
            // Column 1 of CONFIG is cfg_mode; 0 is returned when no row exists.
            nRet = mCursor.getInt(1);
		}
		mCursor.close();
		
		return nRet;
	}
	
	// Favorite Table Select Method
	public ArrayList<ResultInfo> SelectFavorite() {
		ArrayList<ResultInfo> resultList = new ArrayList<ResultInfo>();
		
		String strSQL = "SELECT * FROM Favorite";
		// Unlike the history lists, favorites have no 100-row cap; all rows come back newest
		// first.
		strSQL += " ORDER BY fav_index DESC";
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null) {
			resultList = new ArrayList<ResultInfo>();
		} else {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				resultList = new ArrayList<ResultInfo>();
			} else {
				do {
					ResultInfo item = new ResultInfo();
					
					item.SetIndex(mCursor.getInt(0));
					item.SetFeatureName(mCursor.getString(1));
					item.SetAddress(mCursor.getString(2));
					item.SetLongitude(mCursor.getDouble(3));
					item.SetLatitude(mCursor.getDouble(4));
					// Every Favorite row is flagged as a favorite, since that table has no flag
					// column.
					item.SetFavorite(true);
					
					AppLog.e(mContext, "Longitude : " + item.GetLongitude() + ", Latitude : " + item.GetLatitude());
					resultList.add(item);
				} while (mCursor.moveToNext());
			    mCursor.close();
			}
		}
		
		return resultList;
	}
	
	public ArrayList<ResultInfo> SelectHistory() {
		ArrayList<ResultInfo> resultList = new ArrayList<ResultInfo>();
		
		String strSQL = "SELECT * FROM History";
		// Returns only the newest 100 entries; older rows stay in the table but are not returned.
		strSQL += " ORDER BY his_index DESC LIMIT 100";
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null) {
			resultList = new ArrayList<ResultInfo>();
		} else {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				resultList = new ArrayList<ResultInfo>();
			} else {
				do {
					ResultInfo item = new ResultInfo();
					
					item.SetIndex(mCursor.getInt(0));
					item.SetFeatureName(mCursor.getString(1));
					item.SetAddress(mCursor.getString(2));
					// History stores longitude in column 3 and latitude in column 4, the reverse
					// of PARKING.
					item.SetLongitude(mCursor.getDouble(3));
					item.SetLatitude(mCursor.getDouble(4));
					item.SetFavorite((mCursor.getInt(5) > 0) ? true : false);
					
					AppLog.e(mContext, "Longitude : " + item.GetLongitude() + ", Latitude : " + item.GetLatitude());
					resultList.add(item);
				} while (mCursor.moveToNext());
			    mCursor.close();
			}
		}
		
		return resultList;
	}
	
	public ArrayList<ResultInfo> SelectSearchHistory() {
		ArrayList<ResultInfo> resultList = new ArrayList<ResultInfo>();
		
		
		String strSQL = "SELECT * FROM SearchHistory ORDER BY shis_index DESC LIMIT 100";
		Cursor mCursor = mDB.rawQuery(strSQL, null);
		if (mCursor == null) {
			resultList = new ArrayList<ResultInfo>();
		} else {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				resultList = new ArrayList<ResultInfo>();
			} else {
				do {
					ResultInfo item = new ResultInfo();
					
					// No favorite flag is set here, because SearchHistory has no such column.
					item.SetIndex(mCursor.getInt(0));
					item.SetFeatureName(mCursor.getString(1));
					item.SetAddress(mCursor.getString(2));
					item.SetLongitude(mCursor.getDouble(3));
					item.SetLatitude(mCursor.getDouble(4));
						
					resultList.add(item);
				} while (mCursor.moveToNext());
			    mCursor.close();
			}
		}
		
		return resultList;
	}
	
}
