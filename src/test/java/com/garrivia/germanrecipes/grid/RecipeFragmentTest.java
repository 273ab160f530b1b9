package com.garrivia.germanrecipes.grid;

import static com.garrivia.germanrecipes.grid.RecipeScreens.ask;
import static com.garrivia.germanrecipes.grid.RecipeScreens.card;
import static com.garrivia.germanrecipes.grid.RecipeScreens.current;
import static com.garrivia.germanrecipes.grid.RecipeScreens.favourite;
import static com.garrivia.germanrecipes.grid.RecipeScreens.gridNames;
import static com.garrivia.germanrecipes.grid.RecipeScreens.list;
import static com.garrivia.germanrecipes.grid.RecipeScreens.rows;
import static com.garrivia.germanrecipes.grid.RecipeScreens.snackbarAction;
import static com.garrivia.germanrecipes.grid.RecipeScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import recipeserver.RecipeServer;

/** The recipe page: its rows, the heart, and a recipe that can't be had. */
@RunWith(RobolectricTestRunner.class)
public class RecipeFragmentTest {

    private RecipeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        main = RecipeScreens.returningHome();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openRecipe(String code) {
        MainActivity.handleDeepLink("http://recipes.example/recipe/" + code, "", main.getSupportFragmentManager(), false);
    }

    /**
     * A name counts only when the recipe page is current and its first row's title equals it.
     * Equality rather than contains keeps a related recipe from matching.
     */
    private boolean pageShows(String name) {
        RecyclerView page = list(main, R.id.recycler_recipe);
        return current(main) instanceof RecipeFragment && page != null && page.getChildCount() > 0
                && ((TextView) page.getChildAt(0).findViewById(R.id.maintitle)).getText().toString().equals(name);
    }

    private View heart() {
        // Child 0 is the top row only while the page is not scrolled down, so this is called right
        // after a page opens.
        return list(main, R.id.recycler_recipe).getChildAt(0).findViewById(R.id.imagefav1sd);
    }

    /**
     * Gives the first row containing the text, or -1 if none does.
     */
    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        return -1;
    }

    @Test
    public void aMissingRecipeIsFetchedStoredAndShownRowByRow() throws Exception {
        // Both recipes are forgotten: r101 must be fetched to open, and r102 is then fetched as a
        // related recipe.
        RecipeScreens.forget(main, "r101", "r102");
        openRecipe("r101");
        assertTrue(AppLauncher.waitFor(() -> pageShows("Wiener Schnitzel"), 15000));
        assertNotNull(stored(main, "r101"));

        // r102 is stored in the background after the page already shows.
        AppLauncher.waitFor(() -> stored(main, "r102") != null, 10000);
        List<String> rows = rows(list(main, R.id.recycler_recipe));
        int eggs = indexOf(rows, "2 eggs");
        // The ">= 0" guard matters: if the cutlets were missing, -1 + 1 = 0 would equal eggs found
        // at row 0. Each ingredient has its own row, in the server's order, with the lemon three
        // rows after the eggs.
        assertTrue(rows.toString(), indexOf(rows, "4 veal cutlets") >= 0 && indexOf(rows, "4 veal cutlets") + 1 == eggs);
        assertTrue(rows.toString(), indexOf(rows, "1 lemon") == eggs + 3);
        int steps = indexOf(rows, "Pound the cutlets");
        assertTrue(rows.toString(), steps > eggs);
        // All steps share one row, in the server's order.
        String directions = rows.get(steps);
        assertTrue(directions, directions.indexOf("Pound the cutlets") < directions.indexOf("Dip in flour")
                && directions.indexOf("Dip in flour") < directions.indexOf("Fry in hot fat"));

        // Related recipes: the server's list, their missing recipes fetched too.
        assertTrue(AppLauncher.waitFor(() -> indexOf(rows(list(main, R.id.recycler_recipe)), "SAUERBRATEN") >= 0, 10000));
        // The rows are read again because the related recipes arrived after the first read.
        rows = rows(list(main, R.id.recycler_recipe));
        String related = rows.get(indexOf(rows, "SAUERBRATEN"));
        assertTrue(related, related.contains("KÄSESPÄTZLE") && related.contains("RINDERROULADEN"));
        assertNotNull(stored(main, "r102"));

        // Calories, looked up for the stored recipe, and its nutrition facts.
        assertTrue(AppLauncher.waitFor(() -> indexOf(rows(list(main, R.id.recycler_recipe)), "520 Calories") >= 0, 10000));
        RecyclerView page = list(main, R.id.recycler_recipe);
        int options = indexOf(rows(page), "520 Calories");
        // The options row is scrolled in so its holder is bound before its calorie button is
        // clicked.
        page.scrollToPosition(options);
        AppLauncher.waitFor(() -> true, 50);
        page.findViewHolderForAdapterPosition(options).itemView.findViewById(R.id.lin_calorie).performClick();
        // The nutrition facts fill the dialog's list after it opens; the server gives three.
        assertTrue(AppLauncher.waitFor(() -> {
            ListView facts = ShadowDialog.getLatestDialog().findViewById(R.id.listView_nutrition);
            return facts.getAdapter() != null && facts.getAdapter().getCount() == 3;
        }, 10000));
        ListView facts = ShadowDialog.getLatestDialog().findViewById(R.id.listView_nutrition);
        // The first fact is protein, with its amount.
        String protein = RecipeScreens.texts(facts.getChildAt(0));
        assertTrue(protein, protein.contains("Protein") && protein.contains("38 g"));
    }

    @Test
    public void theHeartFavouritesAndUnfavouritingRefreshesTheFavouritesGrid() throws Exception {
        openRecipe("r102");
        assertTrue(AppLauncher.waitFor(() -> pageShows("Sauerbraten"), 15000));
        heart().performClick();
        openRecipe("r101");
        assertTrue(AppLauncher.waitFor(() -> pageShows("Wiener Schnitzel"), 15000));
        heart().performClick();
        // Both hearts must reach the server before the favourites list is checked.
        assertTrue(AppLauncher.waitFor(() -> ask(server, "type=getFavourite").contains("r101")
                && ask(server, "type=getFavourite").contains("r102"), 5000));
        assertTrue(favourite(main, "r101"));

        String message = main.getString(R.string.save_fav_offline);
        assertTrue(AppLauncher.waitFor(() -> snackbarAction(main, message) != null, 5000));
        // The snackbar's action opens the favourites grid, which shows both recipes.
        snackbarAction(main, message).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 2, 15000));

        card(main, "Wiener Schnitzel").performClick();
        assertTrue(AppLauncher.waitFor(() -> pageShows("Wiener Schnitzel"), 15000));
        heart().performClick();
        assertFalse(favourite(main, "r101"));
        assertTrue(AppLauncher.waitFor(() -> !ask(server, "type=getFavourite").contains("r101"), 5000));

        // Going back to the favourites grid shows the unfavourite at once: only Sauerbraten
        // remains.
        main.onBackPressed();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).equals(Arrays.asList("Sauerbraten")), 15000));
    }

    @Test
    public void favouritesFromTheDrawerAfterAnUnfavouriteShowEachFavouriteOnce() throws Exception {
        openRecipe("r102");
        assertTrue(AppLauncher.waitFor(() -> pageShows("Sauerbraten"), 15000));
        heart().performClick();
        main.onBackPressed();
        openRecipe("r103");
        assertTrue(AppLauncher.waitFor(() -> pageShows("Käsespätzle"), 15000));
        // r103 is hearted and then unhearted, and each change is awaited on the server before the
        // next.
        heart().performClick();
        assertTrue(AppLauncher.waitFor(() -> ask(server, "type=getFavourite").contains("r103"), 5000));
        heart().performClick();
        assertTrue(AppLauncher.waitFor(() -> !ask(server, "type=getFavourite").contains("r103"), 5000));
        main.onBackPressed();

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favs, 0);
        assertTrue(AppLauncher.waitFor(() -> !gridNames(main).isEmpty(), 15000));
        RecipeGridFragment favourites = (RecipeGridFragment) current(main);
        // This waits up to 2 s in case a second load starts; exactly one load must have run, and
        // r103 must not appear.
        AppLauncher.waitFor(() -> favourites.loadAttempts > 1, 2000);
        assertEquals(1, favourites.loadAttempts);
        assertEquals(Arrays.asList("Sauerbraten"), gridNames(main));
    }

    @Test
    public void aRecipeThatCannotBeHadEndsInADialog() throws Exception {
        // r999 is a code the server cannot supply.
        openRecipe("r999");
        assertTrue(AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_loading_recipePage), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the error closes the recipe page.
        AppLauncher.waitFor(() -> !(current(main) instanceof RecipeFragment), 3000);
        assertFalse(current(main) instanceof RecipeFragment);

        // No connection: the page offers Retry, which loads it once the connection is back.
        RecipeScreens.forget(main, "r103");
        // The server is started again on this port below, so requests after Retry reach it.
        int port = server.port();
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openRecipe("r103");
        // The dialog must be new; the earlier error dialog could still count as the latest.
        assertTrue(AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_internet), ((TextView) offline.findViewById(android.R.id.message)).getText().toString());

        // The server and the connection are both back before Retry is clicked.
        server = RecipeServer.start(port);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> pageShows("Käsespätzle"), 15000));
    }
}
