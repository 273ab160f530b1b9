/*
 * Keeps a shopping list in the shopping table, one row per item per recipe, each with a text check
 * flag that starts at 0. open() must come before any other method, since it sets the shared
 * database field, and close() releases it. Item texts lose their apostrophes and commas, and
 * recipe names lose their apostrophes, both on write and on lookup, so stored and queried values
 * agree. getAll folds each recipe's rows into one ShoppingItem whose list and flag fields are
 * joined with commas.
 */
package com.garrivia.germanrecipes.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShoppingDao {
	private SQLiteDatabase database;
	private final ShoppingDbHelper helper;
	private final String[] columns = { "_id", "list", "recipe_name",
			"check_bool", "url" };

	public ShoppingDao(Context context) {
		helper = new ShoppingDbHelper(context);
	}

	private ShoppingItem cursorToItem(Cursor cursor) {
		ShoppingItem item = new ShoppingItem();
		item.setId(cursor.getLong(0));
		item.setList(cursor.getString(1));
		item.setRecipeName(cursor.getString(2));
		item.setCheckBool(cursor.getString(3));
		item.setUrl(cursor.getString(4));
		return item;
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	/**
	 * Binds the name as a parameter and strips nothing, so it matches only names given in their
	 * stripped stored form; a null name becomes the text null through String.valueOf.
	 */
	public void removeRecipe(String recipe_name) {
		database.delete("shopping", "recipe_name = ?",
				new String[] { String.valueOf(recipe_name) });
	}

	/**
	 * Exceptions, such as a null argument reaching replaceAll or a call before open(), are logged
	 * and swallowed, so the caller gets no sign that the delete failed.
	 */
	public void removeItem(String recipe_name, String list) {
		try {
			list = list.replaceAll("'", "");
			// Commas are removed because getAll joins items with commas; an item such as salt,
			// pepper would otherwise read back as two items.
			list = list.replaceAll(",", "");
			recipe_name = recipe_name.replaceAll("'", "");
			database.delete("shopping", "recipe_name = '" + recipe_name
					+ "' and list = '" + list + "'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addItem(String list, String recipe_name, String url) {
		try {
			// An item that is null, empty or a single space is skipped without notice; anything
			// else is inserted with flag 0, even if it is already present.
			if (list != null && !list.isEmpty() && !list.equals(" ")) {

				ContentValues values = new ContentValues();
				list = list.replaceAll("'", "");
				list = list.replaceAll(",", "");
				recipe_name = recipe_name.replaceAll("'", "");
				values.put("list", list);
				values.put("recipe_name", recipe_name);
				values.put("check_bool", "0");
				values.put("url", url);
				long insertId = database.insert("shopping", null, values);
				Cursor cursor = database.query("shopping", columns, "_id = "
						+ insertId, null, null, null, null);
				cursor.moveToFirst();
				cursorToItem(cursor);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		helper.close();
	}

	/**
	 * Sets the flag on every row with this recipe and item, so an item added twice changes in both
	 * rows.
	 */
	public void updateCheckBool(String recipeName, String list, String boolval) {
		list = list.replaceAll("'", "");
		list = list.replaceAll(",", "");
		recipeName = recipeName.replaceAll("'", "");
		ContentValues values = new ContentValues();
		values.put("check_bool", boolval);
		database.update("shopping", values, "recipe_name = '" + recipeName
				+ "' and list = '" + list + "'", null);
	}

	public boolean hasRecipe(String recipe_name) {
		recipe_name = recipe_name.replaceAll("'", "");
		ContentValues values = new ContentValues();

		Cursor cursor = database.rawQuery(
				"Select recipe_name from shopping where recipe_name='"
						+ recipe_name + "'", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}

	}

	public boolean hasItem(String list, String recipe_name) {
		boolean result = false;
		try {
			recipe_name = recipe_name.replaceAll("'", "");
			list = list.replaceAll("'", "");
			list = list.replaceAll(",", "");
			ContentValues values = new ContentValues();

			Cursor cursor = database.rawQuery(
					"Select recipe_name from shopping where recipe_name='"
							+ recipe_name + "' and list='" + list + "'", null);
			cursor.moveToFirst();
			// getCount gives the number of matches directly, so 0 means false; an exception also
			// leaves the result false.
			if (cursor.getCount() == 0) {
				cursor.close();
				result = false;
			} else {
				cursor.close();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<ShoppingItem> getAll() {
		List<ShoppingItem> items = new ArrayList<ShoppingItem>();
		// group_concat joins each recipe's items and flags with commas: milk unchecked and eggs
		// checked can give the list milk,eggs with the flags 0,1. The other columns come from one
		// row of the group.
		Cursor cursor = database
				.rawQuery(
						"Select _id,group_concat(list) as list,recipe_name,group_concat(check_bool),url from shopping group by recipe_name order by _id desc",
						null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ShoppingItem item = cursorToItem(cursor);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close(); // Don't forget to close the cursor!
		return items;
	}
}
