package com.garrivia.germanrecipes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.MealPlannerDao;
import com.garrivia.germanrecipes.settings.MealPlannerItem;
import com.garrivia.germanrecipes.settings.ShoppingDao;
import com.garrivia.germanrecipes.settings.ShoppingItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's stores, used as the screens use them: open, write, read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresTest {

    /**
     * The config runs a plain Application, so the stores run without the app's own start-up.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only code and name vary; steps, ingredients and prep time are the same for every recipe
     * built here.
     */
    private static Recipe recipe(String code, String name) {
        Recipe recipe = new Recipe();
        recipe.setCode(code);
        recipe.setName(name);
        recipe.setStepsJson("[\"Boil\"]");
        recipe.setIngredientsText("Potatoes");
        recipe.setPrepTime("20");
        return recipe;
    }

    @Test
    public void shoppingListGroupsItemsPerRecipeWithTheirCheckFlags() {
        ShoppingDao dao = new ShoppingDao(context);
        dao.open();
        dao.addItem("eggs", "Pancakes", "p1");
        dao.addItem("milk, fresh", "Pancakes", "p1");
        // A blank item is not stored. Commas separate items in the stored list, so "milk, fresh"
        // is kept as "milk fresh" and lookups find it without the comma.
        dao.addItem(" ", "Pancakes", "p1");
        dao.addItem("bread", "Toast", "t1");
        // Argument order differs from addItem: recipe, item, flag. The name given with its comma
        // still matches the stored "milk fresh".
        dao.updateCheckBool("Pancakes", "milk, fresh", "1");

        List<ShoppingItem> all = dao.getAll();
        assertEquals(2, all.size());
        // getAll does not fix the order of recipes, so the test picks Pancakes by name.
        ShoppingItem pancakes = all.get(0).getRecipeName().equals("Pancakes") ? all.get(0) : all.get(1);
        assertEquals("eggs,milk fresh", pancakes.getList());
        // One check flag per item, in list order: eggs unchecked, milk fresh checked.
        assertEquals("0,1", pancakes.getCheckBool());
        assertTrue(dao.hasItem("milk fresh", "Pancakes"));

        dao.removeItem("Pancakes", "eggs");
        assertFalse(dao.hasItem("eggs", "Pancakes"));
        dao.removeRecipe("Toast");
        assertFalse(dao.hasRecipe("Toast"));
        assertTrue(dao.hasRecipe("Pancakes"));
        dao.close();
    }

    @Test
    public void mealPlansAreListedNewestFirstAndRemovedByTitle() {
        MealPlannerDao dao = new MealPlannerDao(context);
        dao.open();
        dao.addPlan("Sunday lunch", "Goulash", "g1", "2026-12-13", "12:00", "img");
        dao.addPlan("Monday's dinner", "Spaetzle", "s1", "2026-12-14", "19:00", "img");
        // The apostrophe is dropped when stored: "Monday's dinner" is kept and found as "Mondays
        // dinner".
        assertTrue(dao.hasPlan("Mondays dinner"));

        List<MealPlannerItem> plans = dao.getAll();
        // The plan added last, which also has the later date, comes first.
        assertEquals("Mondays dinner", plans.get(0).getPlannerTitle());
        // The code passed third is what getUrl returns.
        assertEquals("g1", plans.get(1).getUrl());

        dao.removePlan("Sunday lunch");
        assertFalse(dao.hasPlan("Sunday lunch"));
        assertEquals(1, dao.getAll().size());
        dao.close();
    }

    @Test
    public void favouritesStoreKeepsRecipesFavouritesForksAndPages() throws Exception {
        FavouritesStore store = new FavouritesStore(context);
        store.open();
        store.saveRecipes(new ArrayList<>(Arrays.asList(recipe("a1", "Goulash"), recipe("b2", "Strudel"))));
        assertEquals("Goulash", store.getRecipe("a1").getName());
        assertEquals("Potatoes", store.getRecipe("a1").getIngredientsText());
        // Of the two codes asked for, only the one not stored is returned.
        assertEquals("c3", store.getMissingCodes(new ArrayList<>(Arrays.asList("a1", "c3"))));

        store.setFavourite(recipe("a1", "Goulash"), 1, 0);
        assertTrue(store.isFavourite(recipe("a1", "Goulash")));
        // The 1 passed to setFavourite matches the argument given here and to
        // markFavouritesSynced; once marked, the result is the empty string.
        assertEquals("a1", store.getUnsyncedFavouriteCodes(1));
        store.markFavouritesSynced(1);
        assertEquals("", store.getUnsyncedFavouriteCodes(1));
        // Of the two codes, a1 is already a favourite, so only b2 is added and the count is 1.
        assertEquals(1, store.addFavourites(new ArrayList<>(Arrays.asList("a1", "b2")), 1, 1));
        // With two favourites, the call with 0 returns both and reports no further pages.
        assertEquals(2, store.getFavouriteRecipes(0).size());
        assertFalse(store.hasMoreFavouritePages(0));

        store.saveForks(new ArrayList<>(Arrays.asList("b2")), 1);
        assertEquals("b2", store.getForkRecipes(0).get(0).getCode());

        store.saveHome(new JSONObject("{\"heroes\":[]}"), "7", "en");
        assertEquals("7", store.getHomeVersion("en"));
        assertEquals("{\"heroes\":[]}", store.getHomeJson("en"));
        // A language with no stored home gives the empty string, not null.
        assertEquals("", store.getHomeJson("de"));

        RecipeCategory page = new RecipeCategory();
        // Slug holds the page's recipe codes and summary its chips. The name's "&catdisplayname="
        // part is not part of the key: the full name and "soups" find the same list below.
        page.setName("soups&catdisplayname=Soups");
        page.setSlug("[\"a1\"]");
        page.setSummary("[\"chip\"]");
        store.saveCategory(page, "category", "", 1);
        assertEquals("[\"a1\"]", store.getRecipeListExtended("soups&catdisplayname=Soups", "category", "", 1));
        // The same name with 0 as the last argument finds nothing, so that number is part of the
        // key.
        assertNull(store.getRecipeListExtended("soups", "category", "", 0));
        assertTrue(store.hasRecipeList("soups", "category", "", 1));
        // Saved again with type "search" and keyword "kw", it is a separate entry, and it is not
        // stale just after saving.
        store.saveCategory(page, "search", "kw", 0);
        assertEquals("[\"chip\"]", store.getTopChips("soups", "search", "kw"));
        assertFalse(store.isRecipeListStale("soups", "search", "kw"));
        // The store is shared: a second user's close leaves it open for the first.
        store.open();
        store.close();
        assertEquals("Goulash", store.getRecipe("a1").getName());
        store.close();
    }

    @Test
    public void cacheStoreKeepsDetailsCategoryListsOfflineNamesAndMessages() {
        CacheStore store = new CacheStore(context);
        store.open();
        // A missing language gives the empty string here, while getAllDbNames gives null when
        // empty.
        assertEquals("", store.getDetails("en"));
        store.saveDetails("{\"features\":[]}", "en");
        assertEquals("{\"features\":[]}", store.getDetails("en"));

        store.saveCategory("Cakes", "cakes", "{\"categories\":[]}");
        assertEquals("{\"categories\":[]}", store.getCategoryJson("Cakes"));

        assertNull(store.getAllDbNames());
        store.saveDbName("Soups", "soups");
        store.saveDbName("Cakes", "cakes");
        // Names come back joined by commas.
        assertEquals(2, store.getAllDbNames().split(",").length);
        // The "&catdisplayname=" part is ignored, so this removes "soups".
        store.removeDbName("soups&catdisplayname=Soups");
        assertEquals("cakes", store.getAllDbNames());

        assertFalse(store.hasMessage("promo-1"));
        store.saveMessage("promo-1");
        assertTrue(store.hasMessage("promo-1"));
        // Only the URL string is stored; nothing is fetched.
        store.saveCacheUrl("http://recipes.example/page");
        assertTrue(store.hasCacheUrl("http://recipes.example/page"));
        store.close();
    }

    @Test
    public void keywordStoreKeepsKeywordsAndSearchHistoryNewestFirst() {
        KeywordStore store = new KeywordStore(context);
        store.open();
        // The repeated "soup" is stored once: three given, two kept.
        store.saveKeywords(new ArrayList<>(Arrays.asList("soup", "cake", "soup")));
        assertEquals(2, store.getKeywords().size());
        store.clearKeywords();
        assertTrue(store.getKeywords().isEmpty());

        store.saveNameSync("goulash", 0);
        store.saveNameSync("strudel", 0);
        // The name saved last comes first.
        assertEquals(Arrays.asList("strudel", "goulash"), store.getNames());
        store.close();
    }

    @Test
    public void offlineCategoriesAreListedNewestFirst() {
        FragmentNavigator navigator = new FragmentNavigator(context);
        navigator.open();
        // Null, not an empty list, when nothing is stored.
        assertNull(navigator.getAllMoreRecipes());
        navigator.saveMoreRecipe("soups", "Soups", "img1", "2026-12-01");
        navigator.saveMoreRecipe("cakes", "Cakes", "img2", "2026-12-02");
        assertTrue(navigator.containsDbName("soups", "Soups"));
        assertFalse(navigator.containsDbName("bread", "Bread"));

        RecipeCategory newest = navigator.getAllMoreRecipes().get(0);
        // Fields are reused: the first argument comes back as name, the display name as id and the
        // image as slug.
        assertEquals("cakes", newest.getName());
        assertEquals("Cakes", newest.getId());
        assertEquals("img2", newest.getSlug());
    }
}
