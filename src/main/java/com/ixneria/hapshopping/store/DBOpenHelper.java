/*
 * Creates and versions the local SQLite database sendmen.db with five tables. When the version
 * changes, onUpgrade drops only KeepDaemons and reruns onCreate; its CREATE TABLE IF NOT EXISTS
 * statements rebuild that table, while the other tables keep their rows and schema.
 */
package com.ixneria.hapshopping.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run, which erases the stored KeepDaemons row.
	 */
	private static final int version = 56; //数据库版本
	private static final String name = "sendmen.db"; //数据库名称

	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS KeepDaemons(_id integer primary key autoincrement,ticket text,isRunning text,gray_count text,deliver_count text,isLooping text,deviceUuid text,baseTime1 text,baseTime2 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS HistorySearch(_id integer primary key autoincrement,name text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS City(_id integer primary key autoincrement,area_name text,area_id text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS HideMyMerchants(_id integer primary key autoincrement,store_id text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Contact(_id integer primary key autoincrement)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS KeepDaemons");
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The SQLiteOpenHelper default throws when the stored version is higher than this one.
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
