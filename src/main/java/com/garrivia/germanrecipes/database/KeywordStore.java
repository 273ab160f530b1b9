/*
 * Wraps the SQLite database from SearchDbHelper, which holds saved search names with a sync value
 * and a separate list of keywords. open() must be called first because it assigns db, and close()
 * closes the helper. Failures are printed and swallowed, so the getters return an empty list on
 * error.
 */
package com.garrivia.germanrecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class KeywordStore {
	private SQLiteDatabase db;
	private SearchDbHelper helper;

	public KeywordStore(Context context) {
		helper = new SearchDbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Saves a search name with its sync value; replace overwrites any row that clashes with it on
	 * the table's constraints.
	 */
	public void saveNameSync(String name, int sync) {

		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("sync", Integer.valueOf(sync));
			db.replace(SearchDbHelper.searchTable, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes all keywords in one transaction. A failure on a single keyword is caught inside the
	 * loop, so the remaining keywords are still written.
	 */
	public void saveKeywords(ArrayList<String> keywordList) {

		try {
			db.beginTransaction();
			for (String keyword : keywordList) {

				try {
					ContentValues initialValues = new ContentValues();

					initialValues.put("keyword", keyword);
					db.replace(SearchDbHelper.keywordsTable, null,
							initialValues);
					// When another thread is waiting, this commits the work done so far and
					// reopens the transaction, so a long keyword list doesn't lock out other
					// threads.
					db.yieldIfContendedSafely();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void close() {
		helper.close();
	}

	public void startSession() {
	}

	public void endSession() {
	}

	public ArrayList<String> getKeywords() {
		ArrayList<String> keywordlist = new ArrayList<String>();
		try {

			Cursor cursor = db.rawQuery("select keyword from "
					+ SearchDbHelper.keywordsTable, null);

			cursor.moveToFirst();

			if (cursor.getCount() == 0) {
				cursor.close();
			} else {

				while (cursor.isAfterLast() == false) {
					keywordlist.add(cursor.getString(cursor
							.getColumnIndex("keyword")));
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keywordlist;

	}

	public void clearKeywords() {

		try {
			db.delete(SearchDbHelper.keywordsTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the cursor from the last row back to the first, so names come out in reverse of the
	 * order the query returns them; an empty table gives an empty list.
	 */
	public ArrayList<String> getNames() {
		ArrayList<String> nameslist = new ArrayList<String>();
		try {

			Cursor cursor = db.rawQuery("select name from "
					+ SearchDbHelper.searchTable, null);

			cursor.moveToLast();

			if (cursor.getCount() == 0) {
				cursor.close();
			} else {

				while (cursor.isBeforeFirst() == false) {
					nameslist.add(cursor.getString(cursor
							.getColumnIndex("name")));
					cursor.moveToPrevious();
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return nameslist;

	}

}
