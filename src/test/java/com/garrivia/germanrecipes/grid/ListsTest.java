package com.garrivia.germanrecipes.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.ShoppingDao;
import com.garrivia.germanrecipes.settings.ShoppingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import recipeserver.RecipeServer;

/**
 * The shopping list (filled from a recipe page, shown, checked, pruned, and its sample) and the
 * category list of a catlist link.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private RecipeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before the app so the app's first fetches reach it.
        server = AppLauncher.startServer();
        main = AppLauncher.returning();
    }

    @After
    public void tearDown() {
        // Null when the catlist test has already stopped it.
        if (server != null) server.stop();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Scrolls the recipe page to the row and returns its view, or null. */
    static View recipeRow(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Opens the recipe through its deep link and waits for its rows. */
    static RecyclerView openRecipe(MainActivity main, String code, String name) throws Exception {
        // The path is /recipe/ plus the code. The wait ends when more than five rows exist, up to
        // 15 seconds; on timeout the view is still returned and the caller's checks fail.
        MainActivity.handleDeepLink("http://recipes.example/recipe/" + code, name, main.getSupportFragmentManager(), false);
        AppLauncher.waitFor(() -> {
            RecyclerView rows = main.findViewById(R.id.recycler_recipe);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5;
        }, 15000);
        return main.findViewById(R.id.recycler_recipe);
    }

    /**
     * Builds every row afresh through the adapter, so rows off screen count too; title rows appear
     * as "# " plus the title. A row without a title must have an item text.
     */
    private List<String> shownRows() {
        List<String> out = new ArrayList<>();
        ListView list = main.findViewById(R.id.shoppingListView);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.subtitledir2);
            TextView item = row.findViewById(R.id.ingretextPOP);
            out.add(title != null ? "# " + title.getText() : item.getText().toString());
        }
        return out;
    }

    /**
     * Searches only the rows attached on screen, matching an item's text or a recipe title; null
     * if none matches.
     */
    private View listRow(String text) {
        ListView list = main.findViewById(R.id.shoppingListView);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.ingretextPOP);
            TextView title = list.getChildAt(i).findViewById(R.id.subtitledir2);
            if ((t != null && t.getText().toString().equals(text)) || (title != null && title.getText().toString().equals(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A row built with no view to reuse shows what the adapter binds from its data, not what the
     * tapped view kept.
     */
    private boolean struckWhenBuiltAgain(int position) {
        ListView list = main.findViewById(R.id.shoppingListView);
        TextView item = list.getAdapter().getView(position, null, list).findViewById(R.id.ingretextPOP);
        return (item.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /**
     * Opens its own DAO each call, so it reads what is stored now; null when the recipe has no
     * entry.
     */
    private ShoppingItem stored(String recipe) {
        ShoppingDao dao = new ShoppingDao(main);
        dao.open();
        try {
            for (ShoppingItem item : dao.getAll()) {
                if (item.getRecipeName().equals(recipe)) return item;
            }
            return null;
        } finally {
            dao.close();
        }
    }

    private void openShoppingListFromDrawer() throws Exception {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_shoppinglist, 0);
        AppLauncher.waitFor(() -> current() instanceof ShoppingListFragment && main.findViewById(R.id.shoppingListView) != null, 5000);
    }

    /** A press held past the long-press time, then released, as a finger does. */
    private void holdAndRelease(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ingredientTappedOnARecipeIsListedCheckedAndRemoved() throws Exception {
        RecyclerView rows = openRecipe(main, "r101", "Wiener Schnitzel");
        // Rows: image, meal plan, ingredients title, then the five ingredients.
        View eggs = recipeRow(rows, 4);
        assertNotNull(eggs);
        assertEquals("2 eggs", ((TextView) eggs.findViewById(R.id.ingretextPOP)).getText().toString());
        eggs.findViewById(R.id.rel_ingretext).performClick();
        View lemon = recipeRow(rows, 7);
        lemon.findViewById(R.id.rel_ingretext).performClick();
        ShoppingItem item = stored("Wiener Schnitzel");
        assertNotNull(item);
        // Items are joined by commas in the order they were tapped.
        assertEquals("2 eggs,1 lemon", item.getList());

        // The snackbar's action opens the list.
        AppLauncher.waitFor(() -> main.findViewById(R.id.snackbar_action) != null, 3000);
        main.findViewById(R.id.snackbar_action).performClick();
        AppLauncher.waitFor(() -> current() instanceof ShoppingListFragment, 5000);
        assertEquals("[# Wiener Schnitzel, 2 eggs, 1 lemon]", shownRows().toString());

        // A tap strikes the item through and stores it as checked; a second tap undoes both. The
        // row built again, as when it scrolls back into view, shows the same.
        View row = listRow("2 eggs");
        row.performClick();
        TextView text = row.findViewById(R.id.ingretextPOP);
        assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Position 0 is the recipe's title row, so the eggs are at 1.
        assertTrue(struckWhenBuiltAgain(1));
        // Flags follow the list order: eggs first, lemon second.
        assertEquals("1,0", stored("Wiener Schnitzel").getCheckBool());
        row.performClick();
        assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertFalse(struckWhenBuiltAgain(1));
        assertEquals("0,0", stored("Wiener Schnitzel").getCheckBool());

        // A long press asks first and does not also toggle the item; Delete removes it.
        holdAndRelease(listRow("2 eggs"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The long press leaves both flags unchanged.
        assertEquals("0,0", stored("Wiener Schnitzel").getCheckBool());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 lemon", stored("Wiener Schnitzel").getList());
        assertEquals("[# Wiener Schnitzel, 1 lemon]", shownRows().toString());
    }

    @Test
    public void recipeOptionsDeleteAllAndTheSample() throws Exception {
        // An empty list offers the sample; OK fills it in, with its checked items struck through.
        openShoppingListFromDrawer();
        // The offer appears only because the list is empty in this test's fresh state.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[# Banana Cake (Sample), 1 1/2 cups bananas mashed ripe, 2 teaspoons lemon juice, 3 cups flour,"
                + " 1/2 teaspoons baking soda, 1/4 teaspoon salt]", shownRows().toString());
        TextView flour = listRow("3 cups flour").findViewById(R.id.ingretextPOP);
        assertTrue((flour.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Once a real recipe is on the list, the sample goes; the newest recipe comes first.
        ShoppingDao dao = new ShoppingDao(main);
        dao.open();
        dao.addItem("2 onions", "Sauerbraten", "r102");
        dao.addItem("8 gingersnaps", "Sauerbraten", "r102");
        dao.addItem("1 leek", "Kartoffelsuppe", "r105");
        dao.close();
        // The items were written straight to the store, so the list is left and opened again to
        // read them.
        main.onBackPressed();
        openShoppingListFromDrawer();
        // The sample is gone, and Kartoffelsuppe, added last, comes before Sauerbraten.
        assertEquals("[# Kartoffelsuppe, 1 leek, # Sauerbraten, 2 onions, 8 gingersnaps]", shownRows().toString());

        // A recipe's title opens its options; Delete all, confirmed, removes only that recipe.
        listRow("Sauerbraten").performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Sauerbraten", ((TextView) options.findViewById(R.id.recipe_options_header)).getText().toString());
        options.findViewById(R.id.Delete_all_ingredients).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[# Kartoffelsuppe, 1 leek]", shownRows().toString());
        assertEquals(null, stored("Sauerbraten"));

        // The add button takes a personal item, listed under its own title.
        main.fabPrimary.performClick();
        Dialog personal = ShadowDialog.getLatestDialog();
        ((EditText) personal.findViewById(R.id.editText_import)).setText("Baker's bread");
        personal.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[# My items, Bakers bread, # Kartoffelsuppe, 1 leek]", shownRows().toString());

        // View recipe opens the recipe page with the stored code.
        listRow("Kartoffelsuppe").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.View_recipe).performClick();
        AppLauncher.waitFor(() -> current() instanceof RecipeFragment, 5000);
        RecyclerView rows = main.findViewById(R.id.recycler_recipe);
        AppLauncher.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5, 15000);
        // Row 3 is the first ingredient, after image, meal plan and title.
        assertEquals("800 g potatoes", ((TextView) recipeRow(rows, 3).findViewById(R.id.ingretextPOP)).getText().toString());
        assertFalse(main.isFinishing());
    }

    /**
     * Only rows attached on screen are counted; each must have a topchiptext view.
     */
    private List<String> categoryNames() {
        List<String> out = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.recycler_grid);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.topchiptext)).getText().toString());
        }
        return out;
    }

    @Test
    public void catlistLinkShowsTheServersCategoriesThenTheCachedOnes() throws Exception {
        // The encoded space comes back decoded in the title, "alle Gerichte".
        MainActivity.handleDeepLink("http://recipes.example/catlist/alle%20Gerichte", "", main.getSupportFragmentManager(), false);
        AppLauncher.waitFor(() -> categoryNames().size() == 4, 15000);
        assertTrue(current() instanceof CategoryListFragment);
        assertEquals("[Hauptgerichte, Suppen, Kuchen, Klassiker]", categoryNames().toString());
        assertEquals("alle Gerichte", main.getSupportActionBar().getTitle().toString());

        // A category opens its recipe grid.
        main.findViewById(R.id.recycler_grid).findViewWithTag("Suppen").performClick();
        AppLauncher.waitFor(() -> current() instanceof RecipeGridFragment, 5000);
        assertEquals("category", current().getArguments().getString("type"));

        // Opened again with the server gone, the list comes from the cache.
        server.stop();
        // Set to null so tearDown does not stop it a second time.
        server = null;
        // Two back presses leave the grid and then the list, so the link opens the list anew.
        main.onBackPressed();
        main.onBackPressed();
        MainActivity.handleDeepLink("http://recipes.example/catlist/alle%20Gerichte", "", main.getSupportFragmentManager(), false);
        AppLauncher.waitFor(() -> current() instanceof CategoryListFragment && categoryNames().size() == 4, 15000);
        assertEquals("[Hauptgerichte, Suppen, Kuchen, Klassiker]", categoryNames().toString());
    }
}
