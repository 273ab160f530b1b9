/*
 * Caches recipes, category and search lists, home-screen JSON, related-recipe lists, favourites
 * and forks in a local SQLite database reached through RecipeDbHelper. List rows in the
 * more-recipes table are keyed by a derived dbname: the part of the key before "&catdisplayname=",
 * prefixed with "search-" plus reqKey when searchCategory contains "search", and suffixed with the
 * page offset when it is non-zero. saveCategory, getRecipeListExtended and hasRecipeList build
 * that key the same way; isRecipeListStale and getTopChips omit the offset. Favourite and fork
 * rows hold only codes, which are turned into full recipes through getRecipe. open() must run
 * before the query and save methods, since they use the database field it sets; most failures are
 * printed and replaced by a default result.
 */
package com.garrivia.germanrecipes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class FavouritesStore {

    /**
     * Owns the SQLite connection; close() releases it only after the open count drops to zero.
     */
    private RecipeDbHelper dbHelper;

    /**
     * Null until open() runs; a call made earlier throws NullPointerException, which most methods
     * catch and print, while getHomeJson lets it propagate.
     */
    private SQLiteDatabase database;

    // The one store is shared by many threads: close() closes it only when no open() is left.
    private int openCount;

    public FavouritesStore(Context context) {
        dbHelper = new RecipeDbHelper(context);

    }

    /**
     * Returns the stored recipelist_extended text for the derived key, null when no row exists and
     * "" on any failure. Example: key "brot&catdisplayname=Brot", searchCategory "search", reqKey
     * "k", offset 2 give the key "search-kbrot2".
     */
    public String getRecipeListExtended(String key, String searchCategory, String reqKey, int offset) {
        String response = null;
        String db_name;
        try {
            if (key.contains("&catdisplayname="))
                db_name = key.split("&catdisplayname=")[0];
            else
                db_name = key;
        } catch (Exception e) {
            // If the split fails, the whole key is used unchanged as the row name.
            try {
                e.printStackTrace();
                db_name = key;
            } catch (Exception e1) {
                e1.printStackTrace();
                return "";
            }

        }
        try {
            if (searchCategory.contains("search"))
                db_name = "search-" + reqKey + db_name;
            if (offset != 0)
                db_name = db_name + offset;
            // sqlEscapeString wraps the key in quotes and doubles any apostrophe, so category
            // names with quotes stay one literal.
            Cursor cursor = database.rawQuery("select recipelist_extended from " + RecipeDbHelper.moreRecipesTable + " where dbname=" + DatabaseUtils.sqlEscapeString(db_name), null);
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                response = null;
            } else {
                // The count is non-zero in this branch, so the stored string is always what is
                // returned.
                response = cursor.getCount() > 0 ? cursor.getString(0) : "";
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

    /**
     * Hands the open database to the helper's dropTables, so open() must have run first.
     */
    public void setupTables() {
        dbHelper.dropTables(database);
    }

    /**
     * Stores a category page under the same derived key that getRecipeListExtended and
     * hasRecipeList read. The name is rewritten in place on the caller's object, so the caller
     * also sees it without the "&catdisplayname=" suffix. Unlike the readers, a null
     * searchCategory is treated as a non-search list.
     */
    public void saveCategory(RecipeCategory category, String searchCategory, String reqKey, int offset) {
        try {
            if (category.getName().contains("&catdisplayname="))
                category.setName(category.getName().split("&catdisplayname=")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String db_name;
            if (searchCategory != null && searchCategory.contains("search"))
                db_name = "search-" + reqKey + category.getName();
            else
                db_name = category.getName();
            if (offset != 0)
                db_name = db_name + offset;
            ContentValues contentValues = new ContentValues();
            // The slug is what getRecipeListExtended later returns and the summary what
            // getTopChips returns.
            contentValues.put("dbname", db_name);
            contentValues.put("recipelist_extended", category.getSlug());
            contentValues.put("topChips", category.getSummary());
            // replace deletes any row clashing on a unique constraint and inserts this one, so
            // saving again overwrites rather than failing.
            database.replace(RecipeDbHelper.moreRecipesTable, null, contentValues);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A favourite value of 1 is what isFavourite and the favourite list queries treat as a
     * favourite; a sync of 0 marks the row for getUnsyncedFavouriteCodes.
     */
    public void setFavourite(Recipe recipe, int favourite, int sync) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("rcode", recipe.getCode());
            contentValues.put("favourite", favourite);
            contentValues.put("sync", sync);
            database.replace(RecipeDbHelper.favouritesTable, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON text under the recipe code; getRelatedList returns it as a string.
     */
    public void saveRelatedList(String current_recipe_code, JSONObject recipesList) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("rCode", current_recipe_code);
            contentValues.put("relatedlist", recipesList.toString());
            database.replace(RecipeDbHelper.relatedTable, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all recipes in one transaction; a recipe whose values fail is skipped and the rest
     * still commit. Fields map to columns as prepTime to duration, difficulty to servings,
     * stepsJson to ingredients, ingredientsText to directions and notes to importsource, and
     * readRecipe reverses exactly this mapping.
     */
    public synchronized void saveRecipes(ArrayList<Recipe> recipes) {
        try {
            database.beginTransaction();
            for (Recipe recipe : recipes) {
                try {
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("code", recipe.getCode());
                        contentValues.put("name", recipe.getName());
                        contentValues.put("duration", recipe.getPrepTime());
                        contentValues.put("servings", recipe.getDifficulty());
                        contentValues.put("ingredients", recipe.getStepsJson());
                        contentValues.put("directions", recipe.getIngredientsText());
                        contentValues.put("img", recipe.getImageUrl());
                        contentValues.put("importsource", recipe.getNotes());
                        database.replace(RecipeDbHelper.recipesTable, null, contentValues);
                        // Lets other threads reach the database mid-batch by committing the work
                        // so far and starting a new transaction.
                        database.yieldIfContendedSafely();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts fork codes not yet in the forks table. The caller's list is changed in place: codes
     * already stored are removed, so their existing sync values are kept. Example: codes [a, b, c]
     * with b stored insert only a and c.
     */
    public void saveForks(ArrayList<String> r_codes, int sync) {
        try {
            String cursor_query = "select rcode from forks";
            Cursor cursor = database.rawQuery(cursor_query, null);
            ArrayList<String> dbCodes = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dbCodes.add(cursor.getString(0));
                cursor.moveToNext();
            }
            r_codes.removeAll(dbCodes);
            cursor.close();
            String r_code;
            database.beginTransaction();
            for (int i = 0; i < r_codes.size(); i++) {
                {
                    {
                        ContentValues contentValues = new ContentValues();
                        r_code = r_codes.get(i);
                        contentValues.put("rcode", r_code);
                        contentValues.put("sync", sync);
                        database.replace(RecipeDbHelper.forksTable, null, contentValues);
                        database.yieldIfContendedSafely();
                    }
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The version written here is what getHomeVersion returns for that language.
     */
    public void saveHome(JSONObject object, String version, String language) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("homejson", object.toString());
            contentValues.put("lang", language);
            contentValues.put("version", version);
            database.replace(RecipeDbHelper.homeTable, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * offset is a zero-based page index of 50 favourites, counting only favourites whose recipe is
     * stored. Example: with 120 such favourites, offset 1 checks 120 > 100 and returns true;
     * offset 2 checks 120 > 150 and returns false.
     */
    public boolean hasMoreFavouritePages(int offset) {
        boolean has_more = false;
        try {
            offset++;
            String cursor_query = "select count(rcode) from favourites,recipes where code=rcode and favourite=1";
            Cursor cursor = database.rawQuery(cursor_query, null);
            cursor.moveToFirst();
            int recipes = cursor.getInt(0);
            cursor.close();
            if (recipes > (offset * 50))
                has_more = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has_more;
    }

    /**
     * True only when a row exists and its favourite column equals 1; any other value, a missing
     * row or a failure gives false.
     */
    public boolean isFavourite(Recipe recipe) {
        boolean favourite = false;
        try {
            String query = "select favourite from favourites where rcode=?";
            Cursor cursor = database.rawQuery(query, new String[]{recipe.getCode()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && cursor.getInt(0) == 1)
                favourite = true;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favourite;
    }

    /**
     * Reports whether the list row under the derived key, without offset, was created more than
     * seven days before now. A missing row, an unparsable time or a failure gives false.
     */
    public boolean isRecipeListStale(String category, String searchCategory, String reqKey) {
        boolean stale = false;
        try {
            if (category.contains("&catdisplayname="))
                category = category.split("&catdisplayname=")[0];
            if (searchCategory.contains("search"))
                category = "search-" + reqKey + category;
            // The current time comes from SQLite itself, so both values use the same clock and
            // text format and parse with one pattern.
            Cursor cursor = database.rawQuery("select DATETIME('now'), created_at from " + RecipeDbHelper.moreRecipesTable + " where dbname=" + DatabaseUtils.sqlEscapeString(category), null);
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                String current = cursor.getString(0);
                String past = cursor.getString(1);
                cursor.close();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date pastDate = format.parse(past);
                Date currentDate = format.parse(current);
                Calendar past_calendar = Calendar.getInstance();
                past_calendar.setTime(pastDate);
                past_calendar.add(Calendar.DATE, 7);

                // Strictly earlier, so a row exactly seven days old is not yet stale.
                if (past_calendar.getTime().compareTo(currentDate) < 0)
                    stale = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stale;
    }

    /**
     * Returns the home JSON for a language or "" when none is stored; unlike most methods here,
     * failures are not caught. String.valueOf turns a null language into the text "null" before
     * binding.
     */
    public String getHomeJson(String lang) {
        String json = null;
        Cursor cursor = database.rawQuery("select homejson from home where lang=?", new String[]{String.valueOf(lang)});
        cursor.moveToFirst();
        json = cursor.getCount() > 0 ? cursor.getString(0) : "";
        cursor.close();
        return json;
    }

    /**
     * Returns the stored topChips text for the derived key without offset, null when no row exists
     * and "" on failure.
     */
    public String getTopChips(String category, String searchCategory, String reqKey) {
        String topChips = null;
        try {
            if (category.contains("&catdisplayname="))
                category = category.split("&catdisplayname=")[0];
            if (searchCategory.contains("search"))
                category = "search-" + reqKey + category;
            Cursor cursor = database.rawQuery("select topChips from " + RecipeDbHelper.moreRecipesTable + " where dbname=" + DatabaseUtils.sqlEscapeString(category), null);
            cursor.moveToFirst();
            if (cursor.getCount() != 0) {
                topChips = cursor.getCount() > 0 ? cursor.getString(0) : "";
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            topChips = "";
        }
        return topChips;
    }

    /**
     * Removes every already stored code from the caller's list in place, then joins the remaining
     * codes with commas. Returns "" when nothing is missing or on failure. Example: remaining [a,
     * b, c] give "a,b,c".
     */
    public String getMissingCodes(ArrayList<String> codes) {
        String joinedCodes;
        try {
            String cursor_query = "select code from recipes";
            Cursor cursor = database.rawQuery(cursor_query, null);
            ArrayList<String> dbCodes = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dbCodes.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            codes.removeAll(dbCodes);
            if (codes.size() == 0)
                return "";
            joinedCodes = "";
            int i = 0;
            // joins at most 41 codes that are not stored yet
            for (String recipe_code : codes) {
                joinedCodes += recipe_code + ",";
                // The code is appended before this check, so the break after index 40 leaves 41
                // codes.
                if (i >= 40) {
                    break;
                }
                i++;
            }
            // Removes the comma left after the last appended code.
            if (joinedCodes.length() > 0 && joinedCodes.charAt(joinedCodes.length() - 1) == ',') {
                joinedCodes = joinedCodes.substring(0, joinedCodes.length() - 1);
            }
            return joinedCodes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * offset is a zero-based page index. Example with 120 favourites: offset 0 reads rows 70 to
     * 119, offset 1 reads rows 20 to 69, offset 2 falls to the second branch and reads the 20 rows
     * 0 to 19. For an offset beyond that, neither branch applies and the first 50 rows are read.
     * Returns null when no row matches or on an early failure.
     */
    public ArrayList<Recipe> getFavouriteRecipes(int offset) {
        ArrayList<Recipe> recipes = null;
        try {
            int numberOfItemsToRead = 50;
            offset++;
            int offsetBegin = 0;
            // pages of 50 are counted from the end of the table, newest first
            try {
                String cursor_query = "select count(rcode) from favourites,recipes where code=rcode and favourite=1";
                Cursor cursor = database.rawQuery(cursor_query, null);
                cursor.moveToFirst();
                int recipesCount = cursor.getInt(0);
                if (recipesCount > (offset * 50))
                    offsetBegin = recipesCount - (offset * 50);
                else if (recipesCount > ((offset - 1) * 50)) {
                    offset = offset - 1;
                    numberOfItemsToRead = recipesCount - (offset * 50);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cursor_query = "select rcode from favourites,recipes where code=rcode and favourite=1 limit "
                    + offsetBegin + "," + numberOfItemsToRead;
            Cursor cursor = database.rawQuery(cursor_query, null);
            // Walking from the last row back to the first returns each page newest first.
            cursor.moveToLast();
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            recipes = new ArrayList<Recipe>();
            while (!cursor.isBeforeFirst()) {
                try {
                    Recipe recipe = getRecipe(cursor.getString(cursor.getColumnIndex("rcode")));
                    // When the full recipe cannot be read, a placeholder holding only the code
                    // keeps the entry in the list.
                    if (recipe == null && (cursor.getString(cursor.getColumnIndex("rcode")) != null)) {
                        recipe = new Recipe();
                        recipe.setCode(cursor.getString(cursor.getColumnIndex("rcode")));
                    }
                    recipes.add(recipe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToPrevious();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipes;
    }

    /**
     * Needs a cursor already on a row of the recipes table. Each optional column is read in its
     * own try, so one failing column leaves only that field unset; only a failure reading the code
     * makes the result null.
     */
    private static Recipe readRecipe(Cursor cursor) {
        Recipe recipe = new Recipe();
        try {
            recipe.setCode(cursor.getString(cursor.getColumnIndex("code")));
            try {
                recipe.setName(cursor.getString(cursor.getColumnIndex("name")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setPrepTime(cursor.getString(cursor.getColumnIndex("duration")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setIngredientsText(cursor.getString(cursor.getColumnIndex("directions")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setDifficulty(cursor.getString(cursor.getColumnIndex("servings")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setStepsJson(cursor.getString(cursor.getColumnIndex("ingredients")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setImageUrl(cursor.getString(cursor.getColumnIndex("img")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recipe.setNotes(cursor.getString(cursor.getColumnIndex("importsource")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recipe = null;
        }
        return recipe;
    }

    /**
     * Maps dbname to name, name to id and recipelist to recipesJson, mirroring saveCategories. A
     * failure leaves the later fields unset but still returns the category, never null.
     */
    private static RecipeCategory readCategory(Cursor cursor) {
        RecipeCategory category = new RecipeCategory();
        try {
            category.setName(cursor.getString(cursor.getColumnIndex("dbname")));
            category.setId(cursor.getString(cursor.getColumnIndex("name")));
            category.setRecipesJson(cursor.getString(cursor.getColumnIndex("recipelist")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Adds favourites for codes that are not already stored with favourite=1 and returns how many
     * were written, or 0 on failure. The caller's list is changed in place. Codes stored with
     * another favourite value are replaced. Codes are written from the end of the list to the
     * start. Example: [a, b, c] with a already a favourite writes c then b and returns 2.
     */
    public int addFavourites(ArrayList<String> r_codes, int favourite, int sync) {
        int saved = 0;
        try {
            saved = 0;
            String cursor_query = "select rcode from favourites where favourite=1";
            Cursor cursor = database.rawQuery(cursor_query, null);
            ArrayList<String> dbCodes = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dbCodes.add(cursor.getString(0));
                cursor.moveToNext();
            }
            r_codes.removeAll(dbCodes);
            cursor.close();
            String r_code;
            database.beginTransaction();
            for (int i = (r_codes.size() - 1); i >= 0; i--) {
                {
                    {
                        ContentValues contentValues = new ContentValues();
                        r_code = r_codes.get(i);
                        contentValues.put("rcode", r_code);
                        contentValues.put("favourite", favourite);
                        contentValues.put("sync", sync);
                        database.replace(RecipeDbHelper.favouritesTable, null, contentValues);
                        database.yieldIfContendedSafely();
                    }
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            saved = r_codes.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns the stored recipe for the code, or null when no row exists or on failure.
     */
    public Recipe getRecipe(String recipe_code) {
        Recipe recipe = null;
        try {
            String query = "select * from recipes where code=?";
            Cursor cursor = database.rawQuery(query, new String[]{recipe_code});
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                recipe = null;
            } else {
                recipe = readRecipe(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipe;
    }

    /**
     * Each call adds one to the count that close() decrements; the helper hands back its cached
     * database while it is still open.
     */
    public synchronized void open() {
        openCount++;
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Starts a batch of saves. Each save runs its own SQLite transaction, so this opens no
     * transaction; it only makes sure the store is open, as it may have been closed meanwhile.
     */
    public void beginTransaction() {
        open();
    }

    /**
     * Ends a batch started by beginTransaction. The saves have committed already; the store stays
     * open for its other users.
     */
    public void endTransaction() {
    }

    /**
     * Builds the same derived key as getRecipeListExtended, including the offset, and is true only
     * when that row exists.
     */
    public boolean hasRecipeList(String db_name, String searchCategory, String reqKey, int offset) {
        boolean has = false;
        try {
            String key;
            if (db_name.contains("&catdisplayname="))
                db_name = db_name.split("&catdisplayname=")[0];
            if (searchCategory.contains("search"))
                key = "search-" + reqKey + db_name;
            else
                key = db_name;
            if (offset != 0)
                key = key + offset;
            Cursor cursor = database.rawQuery("select recipelist_extended from " + RecipeDbHelper.moreRecipesTable + " where dbname=" + DatabaseUtils.sqlEscapeString(key), null);
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.close();
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * Returns the codes with sync=0 and the given favourite value as one comma-joined string,
     * walking the rows from last to first. Returns "" when none match or on failure. Example: rows
     * a, b, c give "c,b,a".
     */
    public String getUnsyncedFavouriteCodes(int favourite) {
        String favouriteCodes = "";
        try {
            String cursor_query = "select rcode from favourites where sync=0 and favourite=" + favourite;
            Cursor cursor = database.rawQuery(cursor_query, null);
            cursor.moveToLast();
            if (cursor.getCount() == 0) {
                cursor.close();
                return "";
            }
            while (!cursor.isBeforeFirst()) {
                favouriteCodes += cursor.getString(cursor.getColumnIndex("rcode"));
                cursor.moveToPrevious();
                // A comma is added only when another row remains, so the result never ends in a
                // comma.
                if (!cursor.isBeforeFirst()) {
                    favouriteCodes += ",";
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return favouriteCodes;
    }

    /**
     * Returns the stored home version for the language, or "" when none is stored or on failure.
     */
    public String getHomeVersion(String language) {
        try {
            Cursor cursor = database.rawQuery("select version from home where lang=?", new String[]{language});
            cursor.moveToFirst();
            String version = cursor.getCount() > 0 ? cursor.getString(0) : "";
            cursor.close();
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public synchronized void close() {
        // The count never goes below zero, so an extra close() still reaches zero and closes the
        // helper. Example: two open() calls and one close() keep the database open.
        openCount = Math.max(0, openCount - 1);
        if (openCount == 0) dbHelper.close();
    }

    /**
     * Writes all categories in one transaction, storing the id in the name column and the name in
     * dbname; a category whose values fail is skipped.
     */
    public void saveCategories(ArrayList<RecipeCategory> categories) {
        try {
            database.beginTransaction();
            for (RecipeCategory category : categories) {
                try {
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", category.getId());
                        contentValues.put("dbname", category.getName());
                        contentValues.put("recipelist", category.getRecipesJson());
                        database.replace(RecipeDbHelper.categoryTable, null, contentValues);
                        database.yieldIfContendedSafely();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns stored categories whose name column matches the given strings, which readCategory
     * puts into the id field. Names with no stored row are simply absent. An empty list yields a
     * CASE with no WHEN, which SQLite rejects, and the catch then returns an empty list.
     */
    public ArrayList<RecipeCategory> getCategoriesInOrder(ArrayList<String> categories) {
        ArrayList<RecipeCategory> recipeCategories = new ArrayList<>();
        try {
            // results keep the order of the given names
            StringBuilder statement = new StringBuilder();
            for (int i = 0; i < categories.size(); i++) {
                // Builds one WHEN per name with its list index, so the final ORDER BY sorts rows
                // by their position in the argument.
                statement.append(" when '").append(categories.get(i).replace("'", "''")).append("' then ").append(i);
            }
            String order_statement = statement.toString();

            StringBuilder name = new StringBuilder();
            name.append("'");
            // Doubling each apostrophe keeps names containing quotes inside their literal.
            // Example: [x, y] gives "in ('x','y') order by CASE name when 'x' then 0 when 'y' then
            // 1 END".
            for (int i = 0; i < categories.size(); i++) {
                name.append(categories.get(i).replace("'", "''"));
                if (i != (categories.size() - 1)) {
                    name.append("','");
                }
            }
            name.append("'");
            String joined_names = name.toString();
            String query = "select * from category where name in (" + joined_names + ")" + " order by CASE name " + order_statement + " END";
            Cursor cursor = database.rawQuery(query, null);
            recipeCategories = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    RecipeCategory category = readCategory(cursor);
                    recipeCategories.add(category);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            recipeCategories = new ArrayList<>();
        }
        return recipeCategories;
    }

    /**
     * Does nothing; the database stays as open() left it.
     */
    public void onStart() {
    }

    /**
     * Sets sync=1 on every row with the given favourite value, including rows added after
     * getUnsyncedFavouriteCodes was read.
     */
    public void markFavouritesSynced(int favourite) {
        try {
            String q = "update favourites set sync=1 where favourite=" + favourite;
            Cursor cursor = database.rawQuery(q, null);
            // rawQuery runs its statement only when the cursor is first moved, so this step is
            // what performs the update.
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches dbname exactly; unlike the list readers, it builds no derived key from the name.
     */
    public boolean isMoreRecipe(String dbname) {
        boolean isMoreRecipe = false;
        try {
            String other_sql = "select count(dbname) from morerecipes where dbname=" + DatabaseUtils.sqlEscapeString(dbname);
            Cursor otherCursor = database.rawQuery(other_sql, null);
            otherCursor.moveToFirst();
            int counter = otherCursor.getInt(0);
            otherCursor.close();
            if (counter > 0) {
                isMoreRecipe = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMoreRecipe;

    }

    /**
     * Returns the last 30 forks that have a stored recipe, or all of them when there are 30 or
     * fewer, or null when none exist. Example: 45 forks read rows 15 to 44 and return them from 44
     * down.
     */
    public ArrayList<Recipe> getForkRecipes(int offset) {
        ArrayList<Recipe> recipes = null;
        try {
            int numberOfItemsToRead = 30;
            int offsetBegin = 0;
            // only the last 30 forks are read, newest first
            try {
                String cursor_query = "select count(rcode) from forks,recipes where code=rcode";
                Cursor cursor = database.rawQuery(cursor_query, null);
                cursor.moveToFirst();
                int recipesCount = cursor.getInt(0);
                if (recipesCount > 30) {
                    offsetBegin = recipesCount - 30;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cursor_query = "select rcode from forks,recipes where code=rcode limit "
                    + offsetBegin + "," + numberOfItemsToRead;
            Cursor cursor = database.rawQuery(cursor_query, null);
            cursor.moveToLast();
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            recipes = new ArrayList<Recipe>();
            while (!cursor.isBeforeFirst()) {
                try {
                    Recipe recipe = getRecipe(cursor.getString(cursor.getColumnIndex("rcode")));
                    if (recipe == null && (cursor.getString(cursor.getColumnIndex("rcode")) != null)) {
                        recipe = new Recipe();
                        recipe.setCode(cursor.getString(cursor.getColumnIndex("rcode")));
                    }
                    recipes.add(recipe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToPrevious();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipes;
    }

    public void onStop() {
    }

    /**
     * Removes the recipe and its fork row. Favourite and related rows stay, but the favourite
     * queries join on recipes and so no longer count it.
     */
    public void deleteRecipe(String recipe_code) {
        try {
            database.execSQL("delete from " + RecipeDbHelper.forksTable + " where rcode=?", new Object[]{recipe_code});
            database.execSQL("delete from " + RecipeDbHelper.recipesTable + " where code=?", new Object[]{recipe_code});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored related-list JSON for the code, null when no row exists and "" on
     * failure.
     */
    public String getRelatedList(String recipeCode) {
        String relatedList = null;
        try {
            Cursor cursor = database.rawQuery("select relatedlist from " + RecipeDbHelper.relatedTable + " where rCode=?", new String[]{String.valueOf(recipeCode)});
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                relatedList = null;
            } else {
                relatedList = cursor.getCount() > 0 ? cursor.getString(0) : "";
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            relatedList = "";
        }
        return relatedList;
    }

    public void onResume() {
    }

    /**
     * True only when a related list row exists for the code; a failure gives false.
     */
    public boolean hasRelatedList(String recipeCode) {
        boolean has = false;
        try {
            Cursor cursor = database.rawQuery("select relatedlist from " + RecipeDbHelper.relatedTable + " where rCode=?", new String[]{recipeCode});
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.close();
                has = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

}
