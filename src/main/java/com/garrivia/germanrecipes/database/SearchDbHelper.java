/*
 * Keeps search history and a keyword set in their own SQLite file, which is recreated empty
 * whenever the version constant rises above the one on disk.
 */
package com.garrivia.germanrecipes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.garrivia.germanrecipes.settings.ShoppingDbHelper;

public class SearchDbHelper extends SQLiteOpenHelper {

    public static String searchTable = "search";
    public static String keywordsTable = "keywords";

    //Database Version
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "ckbkSEARCH.db";

    public SearchDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so an insert without an id
        // gets the largest existing id plus one. name has no unique constraint, so the same search
        // text can be stored twice.
        db.execSQL("CREATE TABLE `" + searchTable + "` (" +
                "`name` text , " +
                "`sync` integer , " +
                "`id` integer primary key" +
                ");");

        // keyword is the only column and the key, so the table acts as a set in which a repeated
        // keyword is rejected.
        db.execSQL("CREATE TABLE `" + keywordsTable + "` (" +
                "`keyword` text primary key" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ShoppingDbHelper.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS `" + searchTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + keywordsTable + "`");

        onCreate(db);
    }
}
