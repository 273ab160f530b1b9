/*
 * Defines a SQLite file with one offline-category table that holds a database name, image URL and
 * date as text, keyed by category name. Android runs onCreate when the file is first made and
 * onUpgrade when the stored version is below the constant here. The upgrade drops the table and
 * rebuilds it empty.
 */
package com.garrivia.germanrecipes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.garrivia.germanrecipes.settings.ShoppingDbHelper;

/*
Logs
OfflineCategories: dbname,[name,imgurl, date]
*/
public class LogDbHelper extends SQLiteOpenHelper {

    public static String offlineCategoryTable = "offlinecategory";

    //Database Version
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ckbkLOGS.db";

    public LogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // name is the primary key, so a second row with the same name is rejected unless the
        // caller inserts with replace.
        db.execSQL("CREATE TABLE `" + offlineCategoryTable + "` (" +
                "`dbname` text," +
                "`name` text primary key, " +
                "`imgurl` text, " +
                "`date` text" +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ShoppingDbHelper.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
                      + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS `" + offlineCategoryTable + "`");
        onCreate(db);
    }
}
