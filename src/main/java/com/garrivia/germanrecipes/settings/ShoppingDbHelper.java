/*
 * Opens or creates shoppinglist.db, which holds the single shopping table that ShoppingDao uses,
 * and rebuilds that table empty on upgrade.
 */
package com.garrivia.germanrecipes.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ShoppingDbHelper extends SQLiteOpenHelper {
	


	private static final String DATABASE_NAME = "shoppinglist.db";
	/**
	 * A device whose file has a lower version gets its shopping table dropped and recreated the
	 * next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 5;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ "shopping" + "(" + "_id" + " integer primary key autoincrement, " + "list"
			+ " text not null, " + "recipe_name" + " text not null, " + "check_bool" + " text not null, " + "url" + " text not null);";

	public ShoppingDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(ShoppingDbHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + "shopping");
		onCreate(database);
	}
}
