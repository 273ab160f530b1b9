/*
 * Keeps five small tables in one SQLite file: in-app details per language, category JSON per
 * category name, cached URLs, offline categories per database name, and splash messages. Each
 * table is keyed by one text column. onCreate builds all five on a new file, and onUpgrade drops
 * every one and calls onCreate, so a version bump loses every row.
 */
package com.garrivia.germanrecipes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.garrivia.germanrecipes.settings.ShoppingDbHelper;

/*
Others
CatList: dbname, catName,catjson
inapp
appCache,
offlineCats: dbname,name
Splash
* */
public class OtherDbHelper extends SQLiteOpenHelper {


    public static String inAppTable = "inapp";
    public static String catListTable = "catlist";
    public static String offlineCatsTable = "offlinecats";

    public static String appCacheTable = "appcache";

    public static String splashTable = "splash";

    //Database Version
    private static final int DATABASE_VERSION = 15;
    private static final String DATABASE_NAME = "ckbkOTHERS.db";

    /**
     * The constructor only records name and version; the file is opened, and onCreate or onUpgrade
     * run, on the first getReadableDatabase or getWritableDatabase call.
     */
    public OtherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `" + inAppTable + "` (" +
                "`details` text , " +
                "`lang` text primary key" +
                ");");

        db.execSQL("CREATE TABLE `" + catListTable + "` (" +
                "`catjson` text ," +
                "`dbName` text , " +
                "`catName` text primary key" +
                ");");

        // In a single-column table the key is the only data, so a row either exists or not, and
        // inserting a value already present collides with the key.
        db.execSQL("CREATE TABLE `" + appCacheTable + "` (" +
                "`cacheurl` text primary key" +
                ")");

        db.execSQL("CREATE TABLE `" + offlineCatsTable + "` (" +
                "`dbname` text primary key, " +
                "`name` text" +
                ")");

        db.execSQL("CREATE TABLE `" + splashTable + "` (" +
                "`message` text primary key" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ShoppingDbHelper.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");

        // The drop list must name the same five tables as onCreate, or a table left out here would
        // survive and the following CREATE TABLE would fail because it already exists.
        db.execSQL("DROP TABLE IF EXISTS `" + inAppTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + catListTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + appCacheTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + offlineCatsTable + "`");
        db.execSQL("DROP TABLE IF EXISTS `" + splashTable + "`");

        onCreate(db);
    }
}
