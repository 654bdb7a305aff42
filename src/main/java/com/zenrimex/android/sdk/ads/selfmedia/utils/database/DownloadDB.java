/*
 * Saves and loads download records in the downloadlist table, mapping each row to a
 * DownloadListItem and back. A static instance opens the writable database once through ADDB, and
 * every method then uses that shared handle. putValue turns an item into column values for insert
 * and update. getObj reads a cursor row back into a new item. Updates find rows by their generated
 * id, while selects and deletes match any one column given by name.
 */
package com.zenrimex.android.sdk.ads.selfmedia.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrimex.android.sdk.ads.selfmedia.entity.DownloadListItem;

public class DownloadDB {
	private static DownloadDB instance = null;
	private SQLiteDatabase db;
	private final String tablename = "downloadlist";
	
	/**
	 * Codes for the status column; putValue writes them and getObj reads them back as plain
	 * integers.
	 */
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int INSTALL_COMPLETE = 3;
	public static DownloadDB getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDB(context);
		}
		return instance;
	}
	
	private DownloadDB(Context context) {
		ADDB helper = ADDB.buildInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public long insertData(DownloadListItem dl){
		ContentValues values = putValue(dl);
		// Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does; this method
		// does not write the id back into dl.
		return db.insert(tablename, null, values);
	}
	
	public DownloadListItem selectData(String key,String value){
		// key must be a column name and value is bound as a string argument; only the first
		// matching row is returned.
		Cursor cursor = db.query(tablename, null, key+"=?", new String[]{value}, null, null, null);
		if(cursor.moveToNext()){
			DownloadListItem d = getObj(cursor);
			cursor.close();
			return d;
		}
		cursor.close();
		return null;
	}
	
	public void deleteData(String key,String value){
		db.delete(tablename, key+"=?", new String[]{value});
	}
	
	public void updateData(DownloadListItem dl){
		ContentValues values = putValue(dl);
		// Matches on dl.getId(), so dl must carry the id of a stored row; all mapped columns are
		// overwritten, and null fields become NULL.
		db.update(tablename, values, "id=?", new String[]{String.valueOf(dl.getId())});
	}
	
	private DownloadListItem getObj(Cursor cursor){
		DownloadListItem d = new DownloadListItem();
		// Columns are looked up by name, so a column renamed in ADDB must also be renamed here and
		// in putValue.
		d.setId(cursor.getInt(cursor.getColumnIndex("id")));
		d.setDownloadid(cursor.getString(cursor.getColumnIndex("downloadid")));
		d.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
		d.setAdid(cursor.getString(cursor.getColumnIndex("adid")));
		d.setRequestid(cursor.getString(cursor.getColumnIndex("requestid")));
		d.setRequestbackdata(cursor.getString(cursor.getColumnIndex("requestbackdata")));
		d.setResurl(cursor.getString(cursor.getColumnIndex("resurl")));
		d.setPath(cursor.getString(cursor.getColumnIndex("path")));
		d.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		d.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
		d.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
		d.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		d.setInitbackdata(cursor.getString(cursor.getColumnIndex("initbackdata")));
		d.setChangeUrl(cursor.getString(cursor.getColumnIndex("changeUrl")));
		d.setAdactivateTrackerUrlS(cursor.getString(cursor.getColumnIndex("adactivateTrackerUrl")));
		d.setDownloadedTrackerUrlS(cursor.getString(cursor.getColumnIndex("downloadedTrackerUrl")));
		return d;
	}
	
	private ContentValues putValue(DownloadListItem dl){
		ContentValues values = new ContentValues();
		// id is left out so that inserts get the autoincrement value and updates keep the existing
		// one.
		values.put("downloadid", dl.getDownloadid());
		values.put("orderId", dl.getOrderId());
		values.put("adid", dl.getAdid());
		values.put("requestid", dl.getRequestid());
		values.put("requestbackdata", dl.getRequestbackdata());
		values.put("resurl", dl.getResurl());
		values.put("path",dl.getPath());
		values.put("status", dl.getStatus());
		values.put("appkey", dl.getAppkey());
		values.put("uuid", dl.getUuid());
		values.put("initbackdata",dl.getInitbackdata());
		values.put("changeUrl",dl.getChangeUrl());
		values.put("adactivateTrackerUrl",dl.getAdactivateTrackerUrlS());
		values.put("downloadedTrackerUrl",dl.getDownloadedTrackerUrlS());
		String str = dl.getPackagename();
		// A null package name is stored as an empty string, never as NULL.
		if(null==str){str="";}
		values.put("packagename", str);
		return values;
	}
}
