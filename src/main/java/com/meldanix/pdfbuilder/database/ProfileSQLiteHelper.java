/*
 * Defines the schema of a single profiles table and lets SQLiteOpenHelper create it when the
 * database file is first opened. The column name constants are shared with ProfilesDataSource,
 * whose column list must keep the order that its index-based reads expect. Any version change
 * drops and recreates the table, discarding stored profiles.
 */
package com.meldanix.pdfbuilder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_PROFILES = "profiles";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";

	public static final String COLUMN_FORMAT_DIN_A = "formatdina";
	public static final String COLUMN_ORIENTATION = "orientation";
	public static final String COLUMN_RATIO = "ratio";
	public static final String COLUMN_HORIZONTAL = "horizontal";
	public static final String COLUMN_VERTICAL = "vertical";
	public static final String COLUMN_BORDER = "border";
	public static final String COLUMN_GREY_SCALE = "greyscale";
	public static final String COLUMN_SMALL_PAGEBUILD_PREVIEW = "smallpagebuildpreview";
	public static final String COLUMN_SMALL_PAGE_PREVIEW_OPEN = "smallpagepreviewopen";

	private static final String DATABASE_NAME = "profiles.db";
	/**
	 * Raising this number makes onUpgrade run on existing databases, which deletes every saved
	 * profile.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_PROFILES + "(" 
			+ COLUMN_ID+ " integer primary key autoincrement," 
			+ COLUMN_TITLE
			+ " text NOT NULL," 
			+ COLUMN_FORMAT_DIN_A+ " integer NOT NULL DEFAULT 4," 
			+ COLUMN_ORIENTATION+ " BOOL NOT NULL DEFAULT 1," 
			+ COLUMN_RATIO+ " BOOL NOT NULL DEFAULT 1," 
			+ COLUMN_HORIZONTAL+ " integer NOT NULL DEFAULT 1," 
			+ COLUMN_VERTICAL+ " integer NOT NULL DEFAULT 1," 
			+ COLUMN_BORDER+ " BOOL NOT NULL DEFAULT 0," 
			+ COLUMN_GREY_SCALE+ " BOOL NOT NULL DEFAULT 0," 
			+ COLUMN_SMALL_PAGEBUILD_PREVIEW
				+ " BOOL NOT NULL DEFAULT 1," 
			+ COLUMN_SMALL_PAGE_PREVIEW_OPEN
				+ " BOOL NOT NULL DEFAULT 1" 
			+ ");";

	public ProfileSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Columns declared BOOL get numeric affinity in SQLite and hold 0 or 1. The defaults (page
		// format 4, one page each way) apply only when an insert leaves a column out.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration step: the old rows are lost, then onCreate rebuilds an empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILES);
		onCreate(db);
	}

}
