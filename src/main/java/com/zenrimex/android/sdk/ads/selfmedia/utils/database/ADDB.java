/*
 * Defines the SQLite schema for one download-record table, and creates or migrates it. The
 * database file name is the app's package name plus a fixed suffix. buildInstance caches a single
 * helper in a static field so that all callers share it. A fresh install runs the full create
 * statement. An upgrade from version 1 adds the three columns that version 2 introduced.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ADDB extends SQLiteOpenHelper{
	private static final String DB_NAME = "zplayad_media";
	/**
	 * Raising this value makes onUpgrade run on databases created with an older version.
	 */
	private static final int DB_VERSION = 2;
	private static final String SQL_CREATE_DOWNLOADLIST_media = "CREATE  TABLE "
			+ "\"main\".\"downloadlist\" "
			+ "(\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
			+ "\"downloadid\" VARCHAR  , "
			+ "\"orderId\" VARCHAR  , "
			+ "\"adid\" VARCHAR  , "
			+ "\"requestid\" VARCHAR  , "
			+ "\"requestbackdata\" VARCHAR  , "
			+ "\"resurl\" VARCHAR  , "
			+ "\"path\" VARCHAR , "
			+ "\"status\" INTEGER , "
			+ "\"packagename\" VARCHAR , "
			+ "\"appkey\" VARCHAR , "
			+ "\"uuid\" VARCHAR , "
			+ "\"initbackdata\" VARCHAR ,"
			+ "\"changeUrl\" TEXT(500),"
			+ "\"adactivateTrackerUrl\" LONGTEXT(10000),"
			+ "\"downloadedTrackerUrl\" LONGTEXT(10000) "
			+ ")";
	private static ADDB instance;
	
	public static ADDB buildInstance(Context context) {
		if (instance == null) {
			// For example, the package com.example.app gives the file name
			// com.example.app.zplayad_media.
			instance = new ADDB(context, context.getPackageName() + "." + DB_NAME, null , DB_VERSION);
		}
		return instance;
	}
	
	public ADDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_DOWNLOADLIST_media);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion>oldVersion){
			// Only version 1 has a migration; any other old version falls to default and keeps its
			// schema unchanged.
			switch (oldVersion) {
			case 1:
				db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"changeUrl\" TEXT(500)");
				db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"adactivateTrackerUrl\" LONGTEXT(10000)");
				db.execSQL("ALTER TABLE \"main\".\"downloadlist\" ADD COLUMN \"downloadedTrackerUrl\" LONGTEXT(10000)");
				break;
			default:
				break;
			}
		}
	}
	

}
