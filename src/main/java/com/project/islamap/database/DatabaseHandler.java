/*
 * Wraps one SQLite database, named and versioned by DatabaseSpecification, with table creation,
 * generic insert and update helpers, and queries for login state, saved user location, radius
 * choice, notification service flags and a stored notification string. Most methods open their own
 * readable or writable connection, run one statement or query, and close it before returning, so
 * no connection is held between calls. Queries hand their Cursor to a getCursor method that copies
 * rows into model objects by column index, and the getters then keep the value from the last row
 * read. Status columns hold DatabaseSpecification.STATUS_ACTIVE or STATUS_DEACTIVE.
 */
package com.project.islamap.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.project.islamap.models.DiffNotification;
import com.project.islamap.models.Login;
import com.project.islamap.models.Radius;
import com.project.islamap.models.ServiceNotification;
import com.project.islamap.models.UserLocation;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Static, so all handlers share it; it supplies the table names and the column arrays whose
	 * order the getCursor methods depend on.
	 */
	static DatabaseSpecification ds = new DatabaseSpecification();

	/**
	 * Name and version come from the static ds, so every handler opens the same database file.
	 */
	public DatabaseHandler(Context context) {
		super(context, ds.getDatabaseName(), null, ds.getDatabaseVersion());
	}

	/**
	 * Builds no tables; createTable is the method here that runs CREATE statements such as
	 * DatabaseSpecification's create commands.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Does nothing, so raising the version number in DatabaseSpecification alters no existing
	 * table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---------------------- Create ----------------------

	public void createTable(String[] tables) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Runs the statements in array order on one connection without a transaction, so those
		// before a failing statement stay applied.
		for(int i = 0; i < tables.length; i++){
			db.execSQL(tables[i]);
		}

		db.close();
	}

	public void createTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(table);
		db.close();
	}

	// ---------------------- Insert ----------------------

	public void insert(String tableName, String[] param, ArrayList<Object> paramValue) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Object getParamValue;
		String getParam;

		// Pairs param[i] with paramValue.get(i), so the list needs at least as many entries as
		// param. Only Integer and String values are stored; values of other types, Long or Double
		// included, are left out of the row. The strings NULL and null become SQL NULL, so that
		// literal text cannot be stored.
		for (int i = 0; i < param.length; i++) {
			getParam = param[i].toString();
			getParamValue = paramValue.get(i);
			if(getParamValue instanceof Integer){
				cv.put(getParam, (Integer) getParamValue);
			}else if(getParamValue instanceof String){
				if("NULL".equals(getParamValue.toString()) || "null".equals(getParamValue.toString())){
					cv.putNull(getParam);
				}else{
					cv.put(getParam, getParamValue.toString());
				}
			}
		}
		// The row id or -1 that insert returns is not passed back to the caller.
		db.insert(tableName, null, cv);
		db.close();
	}

	public void insert(String tableName, String param, String paramValue) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(param, paramValue);
		db.insert(tableName, null, cv);
		db.close();

	}

	// ---------------------- Update ----------------------

	public void update(String tableName, String[] param, ArrayList<Object> paramValue) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Object getParamValue;
		String getParam;

		// Same type rules as insert: Integer and String only, with NULL or null stored as SQL
		// NULL.
		for (int i = 0; i < param.length; i++) {
			getParam = param[i].toString();
			getParamValue = paramValue.get(i);

			if(getParamValue instanceof Integer){
				cv.put(getParam, (Integer) getParamValue);
			}else if(getParamValue instanceof String){
				if("NULL".equals(getParamValue.toString()) || "null".equals(getParamValue.toString())){
					cv.putNull(getParam);
				}else{
					cv.put(getParam, getParamValue.toString());
				}
			}
		}
		// No where clause, so every row of the table receives these values; a two-row table gets
		// both rows rewritten.
		db.update(tableName, cv, null, null);
		db.close();
	}

	public void update(String tableName, String username, String[] column, ArrayList<String> param) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		String strParam;
		String strCol;
		// Loops over param, so column must have at least param.size() entries; column[i] names the
		// column for param.get(i).
		for (int i = 0; i < param.size(); i++) {
			strParam = param.get(i).toString();
			strCol = column[i].toString();
			if("NULL".equals(strParam) || "null".equals(strParam)){
				cv.putNull(strCol);
			}else{
				cv.put(strCol, strParam);
			}
		}
		// Matches rows on the username column through a bound argument; on a table without that
		// column the update throws.
		db.update(tableName, cv, "username = ?", new String[]{ String.valueOf(username) });
		db.close();
	}

	public void update(String tableName,String username, String column, String param) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Unlike the list form, the text null is stored as written rather than turned into SQL
		// NULL.
		cv.put(column, param);
		db.update(tableName, cv, "username = ?", new String[]{ String.valueOf(username) });
		db.close();
	}
	public void update(String tableName,String param, String paramValue, int id) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(param, paramValue);
		// The id is joined into the where text, so id 3 gives id = 3; when no row has that id the
		// table is left unchanged.
		db.update(tableName, cv, "id = "+id, null);
		db.close();
	}

	public void updateDiffNotification(String paramValue) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Writes both columns of row ID_NOTIF (1): id is set to its own value and array takes
		// paramValue. When that row does not exist nothing is written, so the row has to be
		// inserted first, for example after isDiffNotifTableHasData returns false.
		cv.put(new DatabaseSpecification().getColumnDiffNotifLocation()[0].toString(), DatabaseSpecification.ID_NOTIF);
		cv.put(new DatabaseSpecification().getColumnDiffNotifLocation()[1].toString(), paramValue);
		db.update(new DatabaseSpecification().getTableDiffNotifLocation(), cv, "id = "+DatabaseSpecification.ID_NOTIF, null);
		db.close();
	}

	// ---------------------- Select ----------------------

	public ArrayList<Login> querySelectLogin() {
		SQLiteDatabase db = this.getReadableDatabase();
		// Every login row with no filter, in the order SQLite returns them.
		Cursor selectQuery = db.query(ds.getTableLogin(), ds.getColumnLogin(), null, null, null, null, null);
		ArrayList<Login> list = getCursorLogin(selectQuery);
		selectQuery.close();
		db.close();
		return list;
	}

	public double getUserLocationLongitude() {
		int userId = 1;
		double result = 0d;
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads only row id 1, and since id is that table's primary key the loop runs at most
		// once. Returns 0.0 when the row is absent; lon is stored as text, so it is parsed to
		// double here.
		Cursor selectQuery = db.query(ds.getTableUserLocation(), ds.getColumnUserLocation(), "id = "+ userId, null, null, null, null);
		ArrayList<UserLocation> list = getCursorUserLocation(selectQuery);
		selectQuery.close();
		db.close();
		for (UserLocation ul : list) {
			result = Double.parseDouble(ul.getLon());
		}
		return result;
	}

	public int getActiveRadiusId() {
		int statusActive = DatabaseSpecification.STATUS_ACTIVE;
		int result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Radius ids are not primary keys, so several rows can be active; the loop keeps the last
		// one. Returns 0 when no row is active.
		Cursor selectQuery = db.query(ds.getTableRadius(), ds.getColumnRadius(), "status = "+ statusActive, null, null, null, null);
		ArrayList<Radius> list = getCursorRadius(selectQuery);
		selectQuery.close();
		db.close();
		for (Radius ul : list) {
			result = ul.getId();
		}
		return result;
	}

	public String getActiveRadiusValue() {
		int statusActive = DatabaseSpecification.STATUS_ACTIVE;
		String result = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Same search as getActiveRadiusId; returns the radius text of the last active row, or an
		// empty string when none is active.
		Cursor selectQuery = db.query(ds.getTableRadius(), ds.getColumnRadius(), "status = "+ statusActive, null, null, null, null);
		ArrayList<Radius> list = getCursorRadius(selectQuery);
		selectQuery.close();
		db.close();
		for (Radius ul : list) {
			result = ul.getRadius();
		}
		return result;
	}

	public double getUserLocationLatitude() {
		int userId = 1;
		double result = 0d;
		SQLiteDatabase db = this.getReadableDatabase();
		// Same lookup as the longitude method, reading the lat column at index 3.
		Cursor selectQuery = db.query(ds.getTableUserLocation(), ds.getColumnUserLocation(), "id = "+ userId, null, null, null, null);
		ArrayList<UserLocation> list = getCursorUserLocation(selectQuery);
		selectQuery.close();
		db.close();
		for (UserLocation ul : list) {
			result = Double.parseDouble(ul.getLat());
		}
		return result;
	}

	public boolean isNotificationServiceRunning(int databaseSpecIdService) {
		// Stays STATUS_DEACTIVE when no row has this id, so an unknown service id reads as not
		// running.
		int status = DatabaseSpecification.STATUS_DEACTIVE;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor selectQuery = db.query(ds.getTableNotificationService(), ds.getColumnNotificationService(), "id = " + databaseSpecIdService, null, null, null, null);
		ArrayList<ServiceNotification> list = getCursorNotificationService(selectQuery);
		selectQuery.close();
		db.close();

		for (ServiceNotification serviceStatus : list) {
			status = serviceStatus.getStatus();
		}
		return status == DatabaseSpecification.STATUS_ACTIVE ? true : false;
	}

	public void setNotificationService(int idServiceFromDatabaseSpec, boolean serviceRunning) {

		// Maps true to STATUS_ACTIVE (1) and false to STATUS_DEACTIVE (0); an id with no row
		// updates nothing, so the flag row has to exist already.
		int status = serviceRunning ? DatabaseSpecification.STATUS_ACTIVE : DatabaseSpecification.STATUS_DEACTIVE;

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("status", status);
		db.update(ds.getTableNotificationService(), cv, "id = " + idServiceFromDatabaseSpec, null);
		db.close();
	}

	public void setActiveRadius(int id) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues clr = new ContentValues();
		clr.put("status", DatabaseSpecification.STATUS_DEACTIVE);
		// Rows 1 to 6 are cleared before the chosen id is set active, so among those six only the
		// chosen one stays active; rows with ids outside that range keep their status.
		for(int i=1; i<7; i++){
			db.update(ds.getTableRadius(), clr, "id = " + i, null);
		}

		ContentValues cv = new ContentValues();
		cv.put("status", DatabaseSpecification.STATUS_ACTIVE);
		db.update(ds.getTableRadius(), cv, "id = " + id, null);
		db.close();
	}

	public boolean isLoginTableHasData() {
		boolean data = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor selectQuery = db.query(ds.getTableLogin(), ds.getColumnLogin(), null, null, null, null, null);
		// Counts rows without reading them; any row, active or not, makes this true.
		int csLength = selectQuery.getCount();
		if(csLength > 0){
			data = true;
		}
		selectQuery.close();
		db.close();
		return data;
	}

	public boolean isGcmTableHasData() {
		boolean data = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Same row count check, on the registration table.
		Cursor selectQuery = db.query(ds.getTableGcm(), ds.getColumngGcm(), null, null, null, null, null);
		int csLength = selectQuery.getCount();
		if(csLength > 0){
			data = true;
		}
		selectQuery.close();
		db.close();
		return data;
	}

	public boolean isDiffNotifTableHasData() {
		boolean data = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Same row count check, on the diff notification table.
		Cursor selectQuery = db.query(ds.getTableDiffNotifLocation(), ds.getColumnDiffNotifLocation(), null, null, null, null, null);
		int csLength = selectQuery.getCount();
		if(csLength > 0){
			data = true;
		}
		selectQuery.close();
		db.close();
		return data;
	}

	public String getDiffNotif() {
		String str = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor selectQuery = db.query(ds.getTableDiffNotifLocation(), ds.getColumnDiffNotifLocation(), null, null, null, null, null);
		ArrayList<DiffNotification> list = getCursorDiffNotif(selectQuery);
		selectQuery.close();
		db.close();
		// Returns the array text of the last row, or null when the table is empty.
		for (DiffNotification dn : list) {
			str = dn.getArray();
		}
		return str;
	}

	public boolean isUserLoggedIn() {
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor selectQuery = db.query(ds.getTableLogin(), ds.getColumnLogin(), null, null, null, null, null);
		ArrayList<Login> list = getCursorLogin(selectQuery);
		selectQuery.close();
		db.close();
		// True when any login row has STATUS_ACTIVE, whatever its login method.
		for (Login mp : list) {
			if(mp.getStatus() == DatabaseSpecification.STATUS_ACTIVE){
				result = true;
			}
		}
		return result;
	}

	public String getAuthActiveUser() {
		int status = DatabaseSpecification.STATUS_ACTIVE;
		String value = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Filters on status in SQL; with several active rows the auth of the last one is returned,
		// and null when none is active.
		Cursor selectQuery = db.query(ds.getTableLogin(), ds.getColumnLogin(), "status = "+ status, null, null, null, null);
		ArrayList<Login> list = getCursorLogin(selectQuery);
		selectQuery.close();
		db.close();
		for (Login mp : list) {
			value = mp.getAuth();
		}
		return value;
	}

	public String selectActiveUser(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor selectQuery = db.query(ds.getTableLogin(), ds.getColumnLogin(), null, null, null, null, null);
		ArrayList<Login> list = getCursorLogin(selectQuery);
		selectQuery.close();
		db.close();
		// Each row becomes via=..|status=..|auth=.., for example via=1|status=1|auth=abc; rows are
		// appended with no separator between them, and an empty table gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (Login mp : list) {
			sb.append("via="+mp.getVia()+"|");
			sb.append("status="+mp.getStatus()+"|");
			sb.append("auth="+mp.getAuth());
		}
		return sb.toString();
	}

	public boolean isUserLocationAvailable() {
		boolean result = true;
		int userId = 1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor selectQuery = db.query(ds.getTableUserLocation(), ds.getColumnUserLocation(), "id = "+ userId, null, null, null, null);
		ArrayList<UserLocation> list = getCursorUserLocation(selectQuery);
		selectQuery.close();
		db.close();
		// Checks for row id 1 only, the same row the location getters read.
		if(list.size() == 0){
			result = false;
		}
		return result;
	}

	// ---------------------- Cursor ----------------------

	public ArrayList<Login> getCursorLogin(Cursor selectQuery) {
		ArrayList<Login> list = new ArrayList<Login>();
		// moveToFirst is false on an empty cursor, so the do-while never reads a missing row.
		// Indexes 0 to 2 follow COLUMN_LOGIN order via, auth, status; reordering that array
		// changes which field each index fills.
		if (selectQuery != null && selectQuery.moveToFirst()) {
			do {
				Login dm = new Login();
				dm.setVia(selectQuery.getInt(0));
				dm.setAuth(selectQuery.getString(1));
				dm.setStatus(selectQuery.getInt(2));

				list.add(dm);
			} while (selectQuery.moveToNext());
		}
		return list;
	}

	public ArrayList<UserLocation> getCursorUserLocation(Cursor selectQuery) {
		ArrayList<UserLocation> list = new ArrayList<UserLocation>();

		// Reads id, date, lon, lat by index 0 to 3, matching COLUMN_USER_LOCATION.
		if (selectQuery != null && selectQuery.moveToFirst()) {
			do {
				UserLocation dm = new UserLocation();
				dm.setId(selectQuery.getInt(0));
				dm.setDate(selectQuery.getString(1));
				dm.setLon(selectQuery.getString(2));
				dm.setLat(selectQuery.getString(3));

				list.add(dm);
			} while (selectQuery.moveToNext());
		}
		return list;

	}

	public ArrayList<Radius> getCursorRadius(Cursor selectQuery) {
		ArrayList<Radius> list = new ArrayList<Radius>();

		// Reads id, radius, status by index, matching COLUMN_RADIUS.
		if (selectQuery != null && selectQuery.moveToFirst()) {
			do {
				Radius dm = new Radius();
				dm.setId(selectQuery.getInt(0));
				dm.setRadius(selectQuery.getString(1));
				dm.setStatus(selectQuery.getInt(2));

				list.add(dm);
			} while (selectQuery.moveToNext());
		}
		return list;

	}

	public ArrayList<ServiceNotification> getCursorNotificationService(Cursor selectQuery) {
		ArrayList<ServiceNotification> list = new ArrayList<ServiceNotification>();

		if (selectQuery != null && selectQuery.moveToFirst()) {
			do {
				ServiceNotification dm = new ServiceNotification();
				dm.setId(selectQuery.getInt(0));
				dm.setService(selectQuery.getString(1));
				dm.setStatus(selectQuery.getInt(2));

				list.add(dm);
			} while (selectQuery.moveToNext());
		}
		return list;

	}

	public ArrayList<DiffNotification> getCursorDiffNotif(Cursor selectQuery) {
		ArrayList<DiffNotification> list = new ArrayList<DiffNotification>();

		// Reads id at index 0 and the array text at index 1, matching COLUMN_DIFF_NOTIF_LOCATION.
		if (selectQuery != null && selectQuery.moveToFirst()) {
			do {
				DiffNotification dm = new DiffNotification();
				dm.setId(selectQuery.getInt(0));
				dm.setArray(selectQuery.getString(1));

				list.add(dm);
			} while (selectQuery.moveToNext());
		}
		return list;

	}

	// ---------------------- Drop & Delete ----------------------

	public void dropDatabase(Context context) {
		// Deletes the database file by name through the Context rather than through this helper's
		// connection.
		context.deleteDatabase(ds.getDatabaseName());
	}

	public void logout() {

		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every login row; afterwards isUserLoggedIn and isLoginTableHasData return false.
		db.delete(ds.getTableLogin(), null, null);

	}

}
