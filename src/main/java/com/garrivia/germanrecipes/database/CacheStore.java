/*
 * Keeps app data in the SQLite database opened through OtherDbHelper: detail text keyed by a
 * language code, category JSON, offline category database names, splash messages and cache URLs.
 * open() must run before any other method, because it assigns db and every query or write goes
 * through that field. close() closes the helper. Writes use SQLiteDatabase.replace, which inserts
 * a row or replaces one that clashes with a table constraint. Each method catches and prints its
 * exceptions, so callers get a default value (an empty string, false, or null from getAllDbNames)
 * instead of an error.
 */
package com.garrivia.germanrecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CacheStore {
	/**
	 * Null until open() is called; all reads and writes share it.
	 */
	private SQLiteDatabase db;
	private OtherDbHelper helper;

	public CacheStore(Context context) {
		helper = new OtherDbHelper(context);
	}

	/**
	 * Returns the details of the row whose lang equals code, or "" when nothing matches or the
	 * query fails. The loop walks every matching row and overwrites details each time, so with two
	 * matching rows the second row's text is returned.
	 */
	public String getDetails(String code) {
		String details = "";
		try {
			Cursor cursor = db.rawQuery("select details from "
					+ OtherDbHelper.inAppTable + " where " + "lang" + "="
					+ DatabaseUtils.sqlEscapeString(code), null);
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else if (cursor.getCount() > 0) {
				while (cursor.isAfterLast() == false) {
					details = cursor.getString(cursor
							.getColumnIndex("details"));
					cursor.moveToNext();
				}
				cursor.close();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return details;

	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Stores details under the lang code, so a later save for the same code can overwrite the
	 * earlier row if the table's constraints make them clash.
	 */
	public void saveDetails(String details, String code) {
		try {
			ContentValues values = new ContentValues();

			values.put("details", details);
			values.put("lang", code);
			db.replace(OtherDbHelper.inAppTable, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveCategory(String name, String dbname, String catjson) {
		try {
			ContentValues values = new ContentValues();
			values.put("catName", name);
			values.put("dbName", dbname);
			values.put("catjson", catjson);
			db.replace(OtherDbHelper.catListTable, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares the argument with the catName column and returns catjson from the first matching
	 * row, or "" when nothing matches or the query fails.
	 */
	public String getCategoryJson(String dbname) {
		String category = "";
		try {
			Cursor cursor = db.rawQuery("select catjson from "
					+ OtherDbHelper.catListTable + " where " + "catName" + "="
					+ DatabaseUtils.sqlEscapeString(dbname), null);
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				// Column 0 is catjson, the only column selected.
				category = cursor.getString(0);
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;

	}

	public void close() {
		helper.close();
	}

	/**
	 * Records an offline category as a display name and database name pair; removeDbName later
	 * deletes rows by the database name.
	 */
	public void saveDbName(String displayName, String dbName) {
		try {
			ContentValues values = new ContentValues();

			values.put("name", displayName);
			values.put("dbName", dbName);
			db.replace(OtherDbHelper.offlineCatsTable, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startSession() {
	}

	public void saveMessage(String message) {
		try {
			ContentValues values = new ContentValues();
			values.put("message", message);
			db.replace(OtherDbHelper.splashTable, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void endSession() {
	}

	/**
	 * True when at least one splash row holds exactly this message; false when none does or the
	 * query throws.
	 */
	public boolean hasMessage(String message) {
		boolean hasMessage = false;
		try {

			Cursor cursor = db.rawQuery("select message from "
					+ OtherDbHelper.splashTable + " where " + "message" + "="
					+ DatabaseUtils.sqlEscapeString(message), null);

			cursor.moveToFirst();

			if (cursor.getCount() == 0) {
				cursor.close();
				hasMessage = false;
			} else if (cursor.getCount() > 0) {
				cursor.close();
				hasMessage = true;

			} else {
				cursor.close();
				hasMessage = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasMessage;

	}

	/**
	 * Joins the dbname column of every offline category row with commas, so rows "soups" and
	 * "cakes" give "soups,cakes". It returns null, not "", when the table is empty or the query
	 * fails, so callers must check for null.
	 */
	public String getAllDbNames() {
		String dbnames = null;
		try {

			Cursor cursor = db.rawQuery("select dbname from "
					+ OtherDbHelper.offlineCatsTable, null);

			cursor.moveToFirst();

			if (cursor.getCount() == 0) {
				cursor.close();
			} else {

				String names = "";
				if (cursor.getCount() > 0) {

					while (cursor.isAfterLast() == false) {
						// A comma goes in before every name except the first, so the string never
						// starts or ends with a separator.
						if (!names.isEmpty()) {
							names = names + ",";
						}
						names = names + cursor.getString(0);
						cursor.moveToNext();
					}
				}
				cursor.close();
				dbnames = names;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbnames;

	}

	/**
	 * Deletes the offline category row whose dbname matches. A value such as
	 * "soups&catdisplayname=Soups" is cut to "soups" first, so the delete compares only the part
	 * before the marker.
	 */
	public void removeDbName(String dbName) {

		try {
			// removing displayname from the dbname to execute the delete statement.
			if (dbName.contains("&catdisplayname=")) {
				dbName = dbName.split("&catdisplayname=")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			db.execSQL("delete from " + OtherDbHelper.offlineCatsTable
					+ " where " + "dbname"
					+ "=" + DatabaseUtils.sqlEscapeString(dbName));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveCacheUrl(String cacheurl) {
		try {
			ContentValues values = new ContentValues();
			values.put("cacheurl", cacheurl);
			db.replace(OtherDbHelper.appCacheTable, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when this exact URL has been saved through saveCacheUrl; false when it is absent or the
	 * query fails.
	 */
	public boolean hasCacheUrl(String cacheurl) {
		boolean hasCacheurl = false;
		try {

			Cursor cursor = db
					.rawQuery("select cacheurl from "
							+ OtherDbHelper.appCacheTable + " where "
							+ "cacheurl" + "="
							+ DatabaseUtils.sqlEscapeString(cacheurl), null);

			cursor.moveToFirst();

			if (cursor.getCount() == 0) {
				cursor.close();
				hasCacheurl = false;
			} else {
				cursor.close();
				hasCacheurl = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasCacheurl;

	}

}
