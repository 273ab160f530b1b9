/*
 * Opens or creates mealplanner.db, which holds one mealplanner table whose columns match those
 * that MealPlannerDao reads and writes.
 */
package com.garrivia.germanrecipes.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MealPlannerDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mealplanner.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * file, and here that wipes all saved plans.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ "mealplanner" + "(" + "_id"
			+ " integer primary key autoincrement, " + "planner_title"
			+ " text not null, " + "recipe_name" + " text not null, " + "url"
			+ " text not null, " + "imgurl" + " text not null, " + "date"
			+ " date not null, " + "time" + " text not null);";

	public MealPlannerDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * An upgrade drops the table and rebuilds it empty rather than moving rows across, so stored
	 * plans are lost whatever the old version was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(MealPlannerDbHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + "mealplanner");
		onCreate(database);
	}
}
