/*
 * Holds the fixed schema of the local database: its name and version, integer codes for login
 * method, status and service ids, and for each table the name, column list, column types and a
 * CREATE TABLE statement built from them by DatabaseFunctionTemplate. The getters hand out these
 * values. The column arrays they return are the very arrays held in the fields, so a caller that
 * changes an element changes it for every later caller of that instance.
 */
package com.project.islamap.database;

public class DatabaseSpecification {

	// ---------------------- Database Spec ----------------------
	private final String DB_NAME = "IslamMapManager";
	/**
	 * Passed to SQLiteOpenHelper by the handler; since the handler's onUpgrade is empty,
	 * increasing it alters no existing table.
	 */
	private final int DB_VERSION = 1;
	/**
	 * Codes for the login via column, which is that table's primary key, so at most one login row
	 * exists per method.
	 */
	public static final int LOGIN_VIA_ISLAMAP = 0;
	public static final int LOGIN_VIA_FB = 1;
	public static final int LOGIN_VIA_GOOGLE = 2;
	/**
	 * Values used in every status column: login, notification service and radius.
	 */
	public static final int STATUS_DEACTIVE = 0;
	public static final int STATUS_ACTIVE = 1;
	/**
	 * Service ids; the handler's service methods take such an id and match it against the
	 * notification service id column.
	 */
	public static final int ID_LOCATION_SERVICE = 1;
	public static final int ID_PRAYER_TIME_SERVICE = 2;
	public static final int ID_USER_LOCATION_SERVICE = 0;
	/**
	 * The one row id that updateDiffNotification writes in the diff notification table.
	 */
	public static final int ID_NOTIF = 1;
	
	// ---------------------- .Database Spec ----------------------

	private DatabaseFunctionTemplate dbFunction = new DatabaseFunctionTemplate();

	// ---------------------- Login Table ----------------------

	private final String TABLE_LOGIN = "islammap_db_login";

	/**
	 * Order matters: getCursorLogin reads via, auth and status by index 0, 1 and 2.
	 */
	private final String[] COLUMN_LOGIN = { "via", "auth", "status" };
	private final String[] TYPEDATA_LOGIN = { "integer primary key", "text", "integer" };
	/**
	 * Built when an instance is created. Field initializers run top to bottom, so dbFunction,
	 * declared above, is ready, and the arrays it reads are already set. Moving dbFunction below
	 * these lines would make this call throw NullPointerException.
	 */
	private final String CREATE_TABLE_LOGIN_COMMAND = dbFunction.getStringCreateTable(TABLE_LOGIN, COLUMN_LOGIN, TYPEDATA_LOGIN);

	// ---------------------- .Login Table ----------------------

	// ---------------------- Notification Service Table ----------------------

	private final String TABLE_NOTIFICATION_SERVICE = "islammap_db_notification_service";

	private final String[] COLUMN_NOTIFICATION_SERVICE = { "id", "service", "status" };
	private final String[] TYPEDATA_NOTIFICATION_SERVICE = { "integer primary key", "text", "integer" };
	private final String CREATE_TABLE_NOTIFICATION_SERVICE_COMMAND = dbFunction.getStringCreateTable(TABLE_NOTIFICATION_SERVICE, COLUMN_NOTIFICATION_SERVICE, TYPEDATA_NOTIFICATION_SERVICE);

	// ---------------------- Notification Service Table ----------------------

	// ---------------------- User Location Table ----------------------

	private final String TABLE_USER_LOCATION = "islammap_db_location";

	/**
	 * Order matches getCursorUserLocation indexes: id 0, date 1, lon 2, lat 3. Coordinates are
	 * stored as text and parsed to double when read.
	 */
	private final String[] COLUMN_USER_LOCATION = { "id", "date", "lon", "lat" };
	private final String[] TYPEDATA_USER_LOCATION = { "integer primary key", "text", "text", "text" };
	private final String CREATE_TABLE_USER_LOCATION_COMMAND = dbFunction.getStringCreateTable(TABLE_USER_LOCATION, COLUMN_USER_LOCATION, TYPEDATA_USER_LOCATION);

	// ---------------------- User Location Table ----------------------

	// ---------------------- Different Notofication Location Table ----------------------

	private final String TABLE_DIFF_NOTIF_LOCATION = "islammap_db_diff_notif_loc";

	private final String[] COLUMN_DIFF_NOTIF_LOCATION = { "id", "array" };
	private final String[] TYPEDATA_DIFF_NOTIF_LOCATION = { "integer primary key", "text" };
	private final String CREATE_TABLE_DIFF_NOTIF_LOCATION_COMMAND = dbFunction.getStringCreateTable(TABLE_DIFF_NOTIF_LOCATION, COLUMN_DIFF_NOTIF_LOCATION, TYPEDATA_DIFF_NOTIF_LOCATION);

	// ---------------------- .Different Notofication Location Table ----------------------

	// ---------------------- GCM Table ----------------------

	private final String TABLE_GCM = "islammap_db_gcm";

	private final String[] COLUMN_GCM = { "registration_id" };
	/**
	 * One text column with no primary key, so duplicate registration ids can be stored.
	 */
	private final String[] TYPEDATA_GCM = { "text" };
	private final String CREATE_TABLE_GCM_COMMAND = dbFunction.getStringCreateTable(TABLE_GCM, COLUMN_GCM, TYPEDATA_GCM);

	// ---------------------- .GCM Table ----------------------

	// ---------------------- Radius Table ----------------------

	private final String TABLE_RADIUS = "islammap_db_radius";

	private final String[] COLUMN_RADIUS = { "id", "radius", "status" };
	/**
	 * Unlike the other tables, id here is a plain integer without primary key, so duplicate ids
	 * can exist and an update by id changes all of them. The command becomes CREATE TABLE
	 * islammap_db_radius (id integer, radius text, status integer).
	 */
	private final String[] TYPEDATA_RADIUS = { "integer", "text", "integer" };
	private final String CREATE_TABLE_RADIUS_COMMAND = dbFunction.getStringCreateTable(TABLE_RADIUS, COLUMN_RADIUS, TYPEDATA_RADIUS);

	// ---------------------- .Radius Table ----------------------
	
	// ---------------------- Getter ----------------------

	public String getDatabaseName(){
		return DB_NAME;
	}

	public int getDatabaseVersion(){
		return DB_VERSION;
	}

	public String[] getColumnLogin(){
		return COLUMN_LOGIN;
	}

	public String getCreateTableLoginCommand(){
		return CREATE_TABLE_LOGIN_COMMAND;
	}

	public String getTableLogin(){
		return TABLE_LOGIN;
	}

	public String[] getColumnNotificationService(){
		return COLUMN_NOTIFICATION_SERVICE;
	}

	public String getCreateTableNotificationServiceCommand(){
		return CREATE_TABLE_NOTIFICATION_SERVICE_COMMAND;
	}

	public String getTableNotificationService(){
		return TABLE_NOTIFICATION_SERVICE;
	}

	public String[] getColumnUserLocation(){
		return COLUMN_USER_LOCATION;
	}

	public String getCreateTableUserLocation(){
		return CREATE_TABLE_USER_LOCATION_COMMAND;
	}

	public String getTableUserLocation(){
		return TABLE_USER_LOCATION;
	}
	
	public String[] getColumnDiffNotifLocation(){
		return COLUMN_DIFF_NOTIF_LOCATION;
	}

	public String getCreateTableDiffNotifLocation(){
		return CREATE_TABLE_DIFF_NOTIF_LOCATION_COMMAND;
	}

	public String getTableDiffNotifLocation(){
		return TABLE_DIFF_NOTIF_LOCATION;
	}
	
	public String[] getColumngGcm(){
		return COLUMN_GCM;
	}

	public String getCreateTableGcm(){
		return CREATE_TABLE_GCM_COMMAND;
	}

	public String getTableGcm(){
		return TABLE_GCM;
	}

	public String[] getColumnRadius(){
		return COLUMN_RADIUS;
	}

	public String getCreateTableRadius(){
		return CREATE_TABLE_RADIUS_COMMAND;
	}

	public String getTableRadius(){
		return TABLE_RADIUS;
	}

	// ---------------------- .Getter ----------------------
	
}
