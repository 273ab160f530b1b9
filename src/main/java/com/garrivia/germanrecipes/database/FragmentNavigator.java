/*
 * Keeps a list of offline category entries in a separate SQLite database opened through
 * LogDbHelper. saveMoreRecipe inserts or replaces an entry, containsDbName checks for one by
 * dbname and getAllMoreRecipes reads every entry back, last row first. open() must run before the
 * other methods, since they use the database field it sets.
 */
package com.garrivia.germanrecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garrivia.germanrecipes.model.RecipeCategory;

import java.util.ArrayList;

public class FragmentNavigator {

    private LogDbHelper dbHelper;

    /**
     * Null until open() runs; methods called earlier fail inside their try blocks and return their
     * defaults.
     */
    private SQLiteDatabase database;

    public FragmentNavigator(Context context) {
        dbHelper = new LogDbHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void saveMoreRecipe(String db_name, String name, String imgurl, String date) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("dbname", db_name);
            contentValues.put("name", name);
            contentValues.put("imgurl", imgurl);
            contentValues.put("date", date);
            // replace overwrites any row clashing on a unique constraint instead of failing on a
            // repeated entry.
            database.replace(LogDbHelper.offlineCategoryTable, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up by dbname alone and is true only when a row exists; a failure gives false.
     */
    public boolean containsDbName(String db_name, String name) {
        boolean contains = false;
        try {
            Cursor cursor = database.rawQuery("select dbname from " + LogDbHelper.offlineCategoryTable + " where dbname="
                    + DatabaseUtils.sqlEscapeString(db_name),
                    null);
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.close();
                contains = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contains;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Returns every entry from the last row back to the first, or null when the table is empty or
     * the query fails. Columns are taken by position, so the first four columns of the table map
     * to name, id, slug and summary in that order.
     */
    public ArrayList<RecipeCategory> getAllMoreRecipes() {
        ArrayList<RecipeCategory> categories = null;
        try {
            Cursor cursor = database.rawQuery("select * from " + LogDbHelper.offlineCategoryTable, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            categories = new ArrayList<>();
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                try {
                    RecipeCategory c = new RecipeCategory();
                    c.setName(cursor.getString(0));
                    c.setId(cursor.getString(1));
                    c.setSlug(cursor.getString(2));
                    c.setSummary(cursor.getString(3));
                    categories.add(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToPrevious();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }


}
