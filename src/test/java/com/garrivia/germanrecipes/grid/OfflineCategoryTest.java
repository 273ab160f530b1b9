package com.garrivia.germanrecipes.grid;

import static com.garrivia.germanrecipes.grid.RecipeScreens.current;
import static com.garrivia.germanrecipes.grid.RecipeScreens.gridNames;
import static com.garrivia.germanrecipes.grid.RecipeScreens.snackbarAction;
import static com.garrivia.germanrecipes.grid.RecipeScreens.stored;
import static com.garrivia.germanrecipes.grid.RecipeScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.germanrecipes.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recipeserver.RecipeServer;

/** Making a category offline from its grid's button, and the offline categories screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCategoryTest {

    private RecipeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        main = RecipeScreens.returningHome();
        MainActivity.handleDeepLink("http://recipes.example/recipecategory/Suppen", "Suppen", main.getSupportFragmentManager(), false);
        // Both checks are needed: the download button is asserted and clicked by the tests, so the
        // grid must hold its three soups and the button must be shown first.
        AppLauncher.waitFor(() -> gridNames(main).size() == 3 && main.fabPrimary.isShown(), 15000);
        // The soups' full recipes are not on the device yet: the download fetches them.
        RecipeScreens.forget(main, "r105", "r106", "r107");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadButtonSavesTheCategoryAndViewListsItOffline() throws Exception {
        main.fabPrimary.performClick();
        String downloaded = main.getString(R.string.catDownloaded);
        assertTrue(AppLauncher.waitFor(() -> snackbarAction(main, downloaded) != null, 15000));
        assertNotNull(stored(main, "r107"));
        // The store is opened here because the test reads it directly, not through the screen.
        main.appSettings.shopListDb.open();
        assertTrue(main.appSettings.shopListDb.containsDbName("Suppen", "Suppen"));

        // The snackbar's action leads to the offline categories screen.
        snackbarAction(main, downloaded).performClick();
        AppLauncher.waitFor(() -> current(main) instanceof OfflineCategoriesFragment, 5000);
        GridView offline = current(main).getView().findViewById(R.id.mainListView);
        // That grid fills after the screen appears, so its rows are awaited before their texts are
        // read.
        AppLauncher.waitFor(() -> offline.getChildCount() > 0, 5000);
        assertTrue(texts(offline), texts(offline).contains("Suppen"));

        // A grid of search results is no category: it offers no download.
        MainActivity.handleDeepLink("http://recipes.example/recipesearch/suppe", "", main.getSupportFragmentManager(), false);
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 3, 15000));
        assertNotEquals(View.VISIBLE, main.fabPrimary.getVisibility());
    }

    @Test
    public void aFailedDownloadOffersRetry() throws Exception {
        // Only requests containing "type=recipes" get a 404, so the download fails while the grid
        // itself stays loaded.
        RecipeScreens.answer404(main, "type=recipes");
        main.fabPrimary.performClick();
        String failed = main.getString(R.string.error_loading_recipePage);
        assertTrue(AppLauncher.waitFor(() -> snackbarAction(main, failed) != null, 15000));
        View retry = snackbarAction(main, failed);
        assertEquals(main.getString(R.string.retry), ((android.widget.TextView) retry).getText().toString());
        // After the failure the download button stays shown, so the download can be tried again
        // from it.
        assertTrue(main.fabPrimary.isShown());

        retry.performClick();
        // Retry keeps the category's grid with its three soups.
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 3, 5000));
    }
}
