/*
 * Reads and writes the app's small local tables through DBOpenHelper. KeepDaemons serves as a
 * single settings row. Each writer counts rows, then updates every row if one exists or inserts a
 * row holding only its own columns; each reader takes the first row. HistorySearch keeps distinct
 * search terms, City keeps the six most recent cities, and HideMyMerchants stores hidden store
 * ids. Most writers close the helper afterwards, while readers that succeed leave it open.
 */
package com.ixneria.hapshopping.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBSelectInfo {
	/**
	 * Shared by all methods; SQLiteOpenHelper reopens the database on the next getReadableDatabase
	 * or getWritableDatabase after close.
	 */
	private DBOpenHelper helper;

	public DBSelectInfo(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * 清空数据库
	 */
	public void delContact() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Removes every row but keeps the table; Contact has only its _id column.
		db.execSQL("DELETE FROM Contact");
		helper.close();
	}

	public void insertTiket(String tiket) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			// The count decides update versus insert; the update has no WHERE, so every row gets
			// the new ticket.
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			if (countExist >= 1) {
				sql = "update KeepDaemons set ticket=?";
				args = new Object[] { tiket };
			} else {
				sql = "INSERT INTO KeepDaemons (ticket) VALUES (?)";
				args = new Object[] { tiket };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the table is empty, the first row's column is null, or the query fails.
	 */
	public String selectdeviceUuid() {
		String deviceUuid = null;;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT deviceUuid  FROM KeepDaemons", null);
			if (cursor.moveToNext()) {
				deviceUuid = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return deviceUuid;
	}

	public void insertTiketAndBaseTime(String tiket, String gray_count, String deliver_count, String isRunning,
			String deviceUuid) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			// gray_count and deliver_count are written only when the row is first inserted; on
			// update they keep their old values, so stored counts 3 and 5 stay 3 and 5.
			if (countExist >= 1) {
				sql = "update KeepDaemons set ticket=?,isRunning=?,deviceUuid=?";
				args = new Object[] { tiket, isRunning, deviceUuid };
			} else {
				sql = "INSERT INTO KeepDaemons (ticket,gray_count,isRunning,deliver_count,deviceUuid) VALUES (?,?,?,?,?)";
				args = new Object[] { tiket, gray_count, isRunning, deliver_count, deviceUuid };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	/**
	 * Both counts are stored as text; selectCount reads them back joined by a semicolon.
	 */
	public void insertCount(String gray_count, String deliver_count) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			if (countExist >= 1) {
				sql = "update KeepDaemons set gray_count=?,deliver_count=?";
				args = new Object[] { gray_count, deliver_count };
			} else {
				sql = "INSERT INTO KeepDaemons ( gray_count,deliver_count) VALUES (?,?)";
				args = new Object[] { gray_count, deliver_count };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	/**
	 * Sets isRunning; selectIsRunning reads it back and treats a missing row as "0".
	 */
	public void UpdateIsRunning(String isRunning) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			if (countExist >= 1) {
				sql = "update KeepDaemons set isRunning=?";
				args = new Object[] { isRunning };
			} else {
				sql = "INSERT INTO KeepDaemons (isRunning) VALUES (?)";
				args = new Object[] { isRunning };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	public String selectIsRunning() {
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT isRunning  FROM KeepDaemons", null);
			// Returns on the first row, so the loop runs at most once; an empty table or an error
			// falls through to "0".
			while (cursor.moveToNext()) {
				String isRunning = cursor.getString(0);
				cursor.close();
				return isRunning;
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return "0";

	}

	public void UpdateIsLooping(String isLooping) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			if (countExist >= 1) {
				sql = "update KeepDaemons set isLooping=?";
				args = new Object[] { isLooping };
			} else {
				sql = "INSERT INTO KeepDaemons (isLooping) VALUES (?)";
				args = new Object[] { isLooping };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	public String selectIsLooping() {
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT isLooping  FROM KeepDaemons", null);
			while (cursor.moveToNext()) {
				String isLooping = cursor.getString(0);
				cursor.close();
				return isLooping;
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		// Unlike selectIsRunning, a missing row or an error reads as "1".
		return "1";

	}

	public String selectTicket() {
		String ticket = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT ticket  FROM KeepDaemons", null);
			if (cursor.moveToNext()) {
				ticket = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return ticket;
	}

	public String selectCount() {
		String str = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT gray_count,deliver_count  FROM KeepDaemons", null);
			if (cursor.moveToNext()) {
				// Java concatenation turns a null column into the text "null": counts 3 and null
				// give "3;null", and no row gives null.
				str = cursor.getString(0) + ";" + cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns gray_count alone from the first row, or null.
	 */
	public String selectGrabCount() {
		String gray_count = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT gray_count FROM KeepDaemons", null);
			if (cursor.moveToNext()) {
				gray_count = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return gray_count;
	}

	/**
	 * Synchronized on this instance, so two insertTime calls on it cannot both count zero rows and
	 * both insert.
	 */
	public synchronized void insertTime(int type, String time) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM KeepDaemons", null);
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 已有记录则更新，否则插入
			SQLiteDatabase db = helper.getWritableDatabase();
			String sql = "";
			Object[] args;
			if (countExist >= 1) {
				// The column name is built from type, so only 1 or 2 match baseTime1 or baseTime2;
				// any other value makes the SQL fail, and the error is caught below.
				sql = "update KeepDaemons set baseTime" + type + "=?";
				args = new Object[] { time };
			} else {
				sql = "INSERT INTO KeepDaemons (baseTime" + type + ") VALUES (?)";
				args = new Object[] { time };
			}
			db.execSQL(sql, args);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}

	}

	public String getTimeByType(int type) {
		String baseTime1 = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Uses the same type-to-column rule as insertTime: type 2 reads baseTime2, and an
			// unknown column returns null after the caught error.
			Cursor cursor = db.rawQuery("SELECT baseTime" + type + " FROM KeepDaemons", null);
			if (cursor.moveToNext()) {
				baseTime1 = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
		return baseTime1;
	}

	public void insertHistorySearch(String name) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			// String.valueOf turns a null name into the text "null" for this lookup, while the
			// insert below binds name itself.
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM HistorySearch where name=?",
					new String[] { String.valueOf(name) });
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// 不存在时才插入
			if (countExist < 1) {
				SQLiteDatabase db = helper.getWritableDatabase();
				String sql = "INSERT INTO HistorySearch (name) VALUES (?)";
				db.execSQL(sql, new Object[] { name });
				helper.close();
			}
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
	}

	/**
	 * No ORDER BY is given, and there is no try/catch, so query errors reach the caller.
	 */
	public List getHistorySearchList() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT name FROM HistorySearch ", null);
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		helper.close();
		return list;
	}

	public void insertHistorySearchForCity(String name, String id) {
		try {
			SQLiteDatabase dbExist = helper.getReadableDatabase();
			Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM City where area_name=?",
					new String[] { String.valueOf(name) });
			cursorExist.moveToFirst();
			long countExist = cursorExist.getLong(0);
			cursorExist.close();
			// Only a new area_name is stored; an existing one stays where it is and its position
			// is not refreshed.
			if (countExist < 1) {
				// 查询城市记录总数
				cursorExist = helper.getReadableDatabase().rawQuery("SELECT count(*) FROM City", null);
				cursorExist.moveToFirst();
				countExist = cursorExist.getLong(0);
				// 达到6条就删除索引最小的(就是最先存进的)
				if (countExist >= 6) {
					// Evicts exactly one row: with ids 1 to 6 stored, id 1 goes and the new city
					// gets id 7, leaving six.
					String sqldel = "delete  FROM City where _id=(select min(_id) from City)";
					helper.getWritableDatabase().execSQL(sqldel);
					helper.close();
				}
				cursorExist.close();
				String sql = "INSERT INTO City (area_name,area_id) VALUES (?,?)";
				helper.getWritableDatabase().execSQL(sql, new Object[] { name, id });
				helper.close();
			}

		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
	}

	/**
	 * Clears all saved search terms; the City list is left as is.
	 */
	public void deleteHistorySearch() {
		try {
			String sql = "delete  FROM HistorySearch";
			helper.getWritableDatabase().execSQL(sql);
			helper.close();
		} catch (Exception e) {
			helper.close();
			e.printStackTrace();
		}
	}

	/**
	 * Returns how many rows hold this store id, where a value above zero means the store is
	 * hidden; errors are not caught.
	 */
	public long selectHideMerchants(String stroeid) {
		SQLiteDatabase dbExist = helper.getReadableDatabase();
		Cursor cursorExist = dbExist.rawQuery("SELECT count(*) FROM HideMyMerchants where store_id=?",
				new String[] { String.valueOf(stroeid) });
		cursorExist.moveToFirst();
		long countExist = cursorExist.getLong(0);
		cursorExist.close();
		return countExist;
	}

	public void insertOrDeleteHideMerchants(String stroeid, boolean isAdd) {
		String sql = "";
		// Adding does not check for an existing row, so one id can be stored twice; deleting
		// removes every matching row.
		if (isAdd) {
			sql = "INSERT INTO HideMyMerchants (store_id) VALUES (?) ";
			
		} else {
			sql = "delete from HideMyMerchants where store_id = ?";
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql, new Object[] { stroeid });
		helper.close();
	}

	/**
	 * Lists every hidden store id, duplicates included.
	 */
	public List getStoreId() {
		List list = new ArrayList();
		String sql = "SELECT  store_id from HideMyMerchants ";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		helper.close();
		return list;
	}

}
