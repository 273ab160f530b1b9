/*
 * Stores, finds and deletes meal-planner entries in the mealplanner table that MealPlannerDbHelper
 * creates, and maps each row to a MealPlannerItem. Call open() first, because it sets the database
 * field that every query shares, and call close() when done. Apostrophes are stripped from text
 * both when it is written and when it is looked up, so a title such as Mom's Roast is stored and
 * matched as Moms Roast.
 */
package com.garrivia.germanrecipes.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MealPlannerDao {
	private SQLiteDatabase database;
	private final MealPlannerDbHelper helper;
	/**
	 * The order must match the indexes 0 to 6 that cursorToItem reads.
	 */
	private final String[] columns = { "_id", "planner_title", "recipe_name",
			"url", "imgurl", "date", "time" };

	public MealPlannerDao(Context context) {
		helper = new MealPlannerDbHelper(context);
	}

	private MealPlannerItem cursorToItem(Cursor cursor) {
		MealPlannerItem item = new MealPlannerItem();
		item.setId(cursor.getLong(0));
		item.setPlannerTitle(cursor.getString(1));
		item.setRecipeName(cursor.getString(2));
		item.setUrl(cursor.getString(3));
		item.setImgUrl(cursor.getString(4));
		item.setDate(cursor.getString(5));
		item.setTime(cursor.getString(6));
		return item;
	}

	public Boolean addPlan(String planner_title, String recipe_name,
			String url, String date, String time, String imgUrl) {
		boolean result = true;
		// Any exception is logged and turns the result into false, for example a null title, name,
		// url, date or time reaching replace, or a call made before open().
		try {
			ContentValues values = new ContentValues();
			planner_title = planner_title.replace("'", "");
			recipe_name = recipe_name.replace("'", "");
			url = url.replace("'", "");
			date = date.replace("'", "");
			time = time.replace("'", "");

			values.put("planner_title", planner_title);
			values.put("recipe_name", recipe_name);
			values.put("url", url);
			values.put("imgurl", imgUrl);
			values.put("date", date);
			values.put("time", time);
			long insertId = database.insert("mealplanner", null, values);
			Cursor cursor = database.query("mealplanner", columns, "_id = "
					+ insertId, null, null, null, null);
			cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	/**
	 * Deletes every row with this title, since several recipes can share one planner title;
	 * stripping the apostrophes makes the title match what addPlan stored.
	 */
	public void removePlan(String planner_title) {
		planner_title = planner_title.replace("'", "");
		database.delete("mealplanner", "planner_title = '" + planner_title
				+ "'", null);
	}

	public void close() {
		helper.close();
	}

	public boolean hasPlan(String planner_title) {
		planner_title = planner_title.replace("'", "");
		ContentValues values = new ContentValues();

		Cursor cursor = database.rawQuery(
				"Select planner_title from mealplanner where planner_title='"
						+ planner_title + "'", null);
		cursor.moveToFirst();
		// moveToFirst on an empty result leaves the cursor after the last row, so this test is
		// true only when a row matched.
		if (!cursor.isAfterLast()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}

	}

	public List<MealPlannerItem> getAll() {
		List<MealPlannerItem> items = new ArrayList<MealPlannerItem>();
		// Grouping by planner_title yields one row per plan title, with the newest ids first; the
		// other columns come from one row of each group.
		Cursor cursor = database
				.rawQuery(
						"Select _id,planner_title,recipe_name,url,imgurl,date,time from mealplanner group by planner_title order by _id desc",
						null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MealPlannerItem item = cursorToItem(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close(); // Don't forget to close the cursor!
		return items;
	}
}
