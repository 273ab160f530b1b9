/*
 * Holds the main recipe cache: recipe bodies by code, home JSON per language, category recipe
 * lists, extended lists with chips and a creation time, favourite counts, favourite and fork flags
 * with a sync value, and related-recipe lists. Every table is keyed by one text column. dropTables
 * and onUpgrade both drop all eight tables and then call onCreate, so either leaves the same empty
 * schema.
 */
package com.garrivia.germanrecipes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.garrivia.germanrecipes.settings.ShoppingDbHelper;

public class RecipeDbHelper extends SQLiteOpenHelper {

    public static String recipesTable = "recipes";
    public static String homeTable = "home";
    public static String moreRecipesTable = "morerecipes";
    public static String categoryTable = "category";
    public static String favouritesTable = "favourites";
    public static String forksTable = "forks";
    public static String favCountTable = "favcount";

    public static String relatedTable = "related";

    //Database Version
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "ckbk.db";

    /**
     * A version on disk higher than this constant sends the framework to its default downgrade
     * handling, which throws rather than calling onUpgrade.
     */
    public RecipeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Clears the cache on an open, writable database: it drops the eight tables and rebuilds them
     * through onCreate, so callers get empty tables rather than missing ones.
     */
    public void dropTables (SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `" + homeTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + recipesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + categoryTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + moreRecipesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + favCountTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + favouritesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + relatedTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + forksTable + "`");

        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `" + homeTable + "` (" +
                "`lang` text primary key ," +
                "`homejson` text," +
                "`version` text" +
                ");");
        // importsource defaults to NULL, so rows inserted without it read back as null rather than
        // an empty string.
        db.execSQL("CREATE TABLE `" + recipesTable + "` (" +
                "`code` text primary key ," +
                "`name` text," +
                "`duration` text," +
                "`servings` text," +
                "`ingredients` text," +
                "`directions` text," +
                "`img` text," +
                "`importsource` text default NULL" +
                ");");

        db.execSQL("CREATE TABLE `" + categoryTable + "` (" +
                "`dbname` text," +
                "`name` text primary key ," +
                "`recipelist` text" +
                ")");
        // When an insert leaves created_at out, SQLite fills it with the current UTC time as text
        // in the form YYYY-MM-DD HH:MM:SS. Replacing a row by its dbname key gives it a fresh
        // time.
        db.execSQL("CREATE TABLE `" + moreRecipesTable + "` (" +
                "`dbname`  text primary key ," +
                "`recipelist_extended` text, " +
                "`topChips` text, " +
                "`created_at` DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ");");

        db.execSQL("CREATE TABLE `" + favCountTable + "` (" +
                "`recipecode` text primary key ," +
                "`count` integer);");

        // Each recipe code has one row here, so a second write for the same rcode collides with
        // the key unless it is done as an update or replace.
        db.execSQL("CREATE TABLE `" + favouritesTable + "` (" +
                "`rcode` text primary key , " +
                "`favourite` integer , " +
                "`sync` integer);");

        db.execSQL("CREATE TABLE `" + forksTable + "` (" +
                "`rcode` text primary key , " +
                "`sync` integer);");

        db.execSQL("CREATE TABLE `" + relatedTable + "` (" +
                "`rcode` text primary key ," +
                "`relatedlist` text" +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ShoppingDbHelper.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        // This must list the same tables as onCreate and dropTables, because a table missing here
        // would make the later CREATE TABLE fail.
        db.execSQL("DROP TABLE IF EXISTS `" + homeTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + recipesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + categoryTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + moreRecipesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + favCountTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + favouritesTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + relatedTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + forksTable + "`");

        onCreate(db);
    }
}
