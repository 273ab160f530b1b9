package com.garrivia.germanrecipes.grid;

import static com.garrivia.germanrecipes.grid.RecipeScreens.ask;
import static com.garrivia.germanrecipes.grid.RecipeScreens.card;
import static com.garrivia.germanrecipes.grid.RecipeScreens.current;
import static com.garrivia.germanrecipes.grid.RecipeScreens.favourite;
import static com.garrivia.germanrecipes.grid.RecipeScreens.stored;
import static com.garrivia.germanrecipes.grid.RecipeScreens.gridNames;
import static com.garrivia.germanrecipes.grid.RecipeScreens.list;
import static com.garrivia.germanrecipes.grid.RecipeScreens.snackbarAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.adapters.RecipeGridAdapter;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recipeserver.RecipeServer;

/** Recipe grids: categories, load more and its trial gate, favourites, forks. */
@RunWith(RobolectricTestRunner.class)
public class RecipeGridFragmentTest {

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

    private void open(String link) {
        MainActivity.handleDeepLink(link, "", main.getSupportFragmentManager(), false);
    }

    /**
     * The dialog from before the click is remembered, so only a newer one ends the wait. If none
     * comes within 3 s, the old dialog is returned.
     */
    private AlertDialog clickLoadMore() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.loadMoreRel).performClick();
        AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 3000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void categoryFromTheHomeFeedShowsTheServersRecipesInTwoColumns() throws Exception {
        // The home feed loads after start, so its rows are awaited before the scan.
        AppLauncher.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.home_recycleView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }, 15000);
        RecyclerView home = main.findViewById(R.id.home_recycleView);
        View more = null;
        // Holders exist only for rows on screen, so each row is scrolled in until one has the
        // cat_rel2 button.
        for (int i = 0; more == null && i < home.getAdapter().getItemCount(); i++) {
            home.scrollToPosition(i);
            AppLauncher.waitFor(() -> true, 50);
            RecyclerView.ViewHolder row = home.findViewHolderForAdapterPosition(i);
            more = row == null ? null : row.itemView.findViewById(R.id.cat_rel2);
        }
        more.performClick();

        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 4, 15000));
        assertEquals(Arrays.asList("Wiener Schnitzel", "Sauerbraten", "Käsespätzle", "Rinderrouladen"), gridNames(main));
        // The grid lays its cards out in two columns.
        assertEquals(2, ((GridLayoutManager) list(main, R.id.recycler_grid).getLayoutManager()).getSpanCount());
    }

    @Test
    public void loadMoreFetchesTheNextSetBehindTheTrialGate() throws Exception {
        open("http://recipes.example/recipecategory/Klassiker");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 9, 15000));
        RecyclerView grid = list(main, R.id.recycler_grid);
        // A large scroll reaches the bottom, where the load-more button appears.
        grid.scrollBy(0, 100000);
        AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreRel).isShown(), 3000);
        assertTrue(main.findViewById(R.id.loadMoreRel).isShown());

        AlertDialog gate = clickLoadMore();
        // Before any Try, the gate offers the full maxTrials.
        assertTrue(message(gate), message(gate).contains(AppSettings.maxTrials + " free trials left"));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 10, 15000));
        assertEquals("Bienenstich", gridNames(main).get(9));
        // One Try used one trial and added the tenth recipe.
        assertEquals(1, AppSettings.trialsUsed);

        gate = clickLoadMore();
        // The next gate offers one trial fewer.
        assertTrue(message(gate), message(gate).contains((AppSettings.maxTrials - 1) + " free trials left"));
        gate.dismiss();

        // All trials are marked used. The gate still opens, but its Try is disabled.
        AppSettings.trialsUsed = AppSettings.maxTrials;
        gate = clickLoadMore();
        assertTrue(gate.isShowing());
        assertFalse(gate.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /**
     * Counts the category requests the server got for one set.
     */
    private long asked(String set) {
        return server.received().stream().filter(r -> "category".equals(r.get("type")) && set.equals(r.get("set"))).count();
    }

    @Test
    public void aLoadMoreThatFailsCanBeTappedAgainForTheSameSet() throws Exception {
        // Only requests for set=1 get a 404, so the first load more fails.
        RecipeScreens.answer404(main, "set=1");
        open("http://recipes.example/recipecategory/Klassiker");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 9, 15000));
        list(main, R.id.recycler_grid).scrollBy(0, 100000);
        AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreRel).isShown(), 3000);
        clickLoadMore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the failure the text returns and the wheel hides, so the button can be tapped
        // again.
        assertTrue(AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreTextView).isShown(), 15000));
        assertFalse(main.findViewById(R.id.progress_wheelLoadmore).isShown());

        clickLoadMore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Set 1 is asked twice and set 2 never: a failed load does not move on to the next set.
        assertTrue(AppLauncher.waitFor(() -> asked("1") == 2, 15000));
        assertEquals(0, asked("2"));
    }

    @Test
    public void aSetLoadedFromTheStoreJoinsTheGridOnTheMainThread() throws Exception {
        open("http://recipes.example/recipecategory/Klassiker");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 9, 15000));
        list(main, R.id.recycler_grid).scrollBy(0, 100000);
        AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreRel).isShown(), 3000);
        clickLoadMore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 10, 15000));

        // Opened again, the next set is in the store: Try loads it on a background thread.
        open("http://recipes.example/recipecategory/Klassiker");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 9, 15000));
        RecyclerView grid = list(main, R.id.recycler_grid);
        grid.scrollBy(0, 100000);
        AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreRel).isShown(), 3000);
        int shown = grid.getAdapter().getItemCount();
        clickLoadMore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one main-thread task runs here, so the store read happens off the main thread. The
        // loop then waits up to 100 × 20 ms = 2 s with the main looper not running, and the item
        // count must not change.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The grid's items don't change until the main thread takes the new set.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == shown; i++) Thread.sleep(20);
        assertEquals(shown, grid.getAdapter().getItemCount());
        // Once the main looper runs, the new set joins the grid.
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 10, 15000));
    }

    @Test
    public void anAdSlotKeepsOneAdWhenTheGridIsBoundAgain() throws Exception {
        // Native ads are switched on before the grid opens, so it gets an ad slot.
        AppSettings.enableNativeAd = true;
        open("http://recipes.example/recipecategory/Klassiker");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 9, 15000));
        RecyclerView grid = list(main, R.id.recycler_grid);
        assertEquals(1, adSlot(grid).getChildCount());

        grid.scrollBy(0, 100000);
        AppLauncher.waitFor(() -> main.findViewById(R.id.loadMoreRel).isShown(), 3000);
        clickLoadMore().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 10, 15000));
        // Binding again after load more must not add a second ad to the slot.
        assertEquals(1, adSlot(grid).getChildCount());
    }

    /**
     * Returns the container of the first native ad holder found, or null if there is none.
     */
    private static ViewGroup adSlot(RecyclerView grid) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(i);
            if (row instanceof RecipeGridAdapter.NativeAdViewHolder) return ((RecipeGridAdapter.NativeAdViewHolder) row).adContainer;
        }
        return null;
    }

    @Test
    public void longPressFavouritesARecipeAndTheFavouritesGridShowsIt() throws Exception {
        open("http://recipes.example/recipecategory/Suppen");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 3, 15000));

        card(main, "Linsensuppe").performLongClick();
        // A long press asks for confirmation before favouriting.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fav_promt), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> snackbarAction(main, main.getString(R.string.fav_set_message)) != null, 5000));
        // The favourite is stored on the device and sent to the server.
        assertTrue(favourite(main, "r106"));
        assertTrue(ask(server, "type=getFavourite"), ask(server, "type=getFavourite").contains("r106"));

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favs, 0);
        AppLauncher.waitFor(() -> gridNames(main).equals(Arrays.asList("Linsensuppe")), 15000);
        assertEquals(Arrays.asList("Linsensuppe"), gridNames(main));
    }

    @Test
    public void theServersFavouritesAreSyncedIntoTheFavouritesGrid() throws Exception {
        // The favourites are set on the server, and r109 is forgotten, so the sync has to fetch
        // it.
        ask(server, "type=setFavourite&page=r108,r109&favstatus=1");
        RecipeScreens.forget(main, "r109");
        open("http://recipes.example/favourites");
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 2, 15000));
        assertTrue(gridNames(main).containsAll(Arrays.asList("Apfelstrudel", "Schwarzwälder Kirschtorte")));
        // The sync stored r109.
        assertNotNull(stored(main, "r109"));

        // A later sync finding a new favourite offers Refresh on a grid that already shows some.
        ask(server, "type=setFavourite&page=r110&favstatus=1");
        // r110 is forgotten so it counts as new to the device.
        RecipeScreens.forget(main, "r110");
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favs, 0);
        // The grid already shows favourites, so the new one is offered through Refresh rather than
        // added straight away.
        assertTrue(AppLauncher.waitFor(() -> snackbarAction(main, main.getString(R.string.new_favs_found)) != null, 15000));
        snackbarAction(main, main.getString(R.string.new_favs_found)).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 3, 15000));
        assertTrue(gridNames(main).contains("Bienenstich"));
    }

    @Test
    public void favouritesStoredUnsyncedAreSentWhenHomeNextLoadsOnline() throws Exception {
        // The server has r105 as a favourite. On the device, r102 is hearted and r105 unhearted
        // without the server knowing.
        ask(server, "type=setFavourite&page=r105&favstatus=1");
        Recipe hearted = new Recipe();
        hearted.setCode("r102");
        Recipe unhearted = new Recipe();
        unhearted.setCode("r105");
        main.appSettings.recipeDb.open();
        main.appSettings.recipeDb.setFavourite(hearted, 1, 0);
        main.appSettings.recipeDb.setFavourite(unhearted, 0, 0);

        // A new start of the app: its first online Home load syncs the favourites.
        AppSettings.adsEnabled = true;
        MainActivity again = RecipeScreens.returningHome();
        // Both unsynced lists empty means each change was sent.
        assertTrue(AppLauncher.waitFor(() -> {
            again.appSettings.recipeDb.open();
            return again.appSettings.recipeDb.getUnsyncedFavouriteCodes(1).isEmpty()
                    && again.appSettings.recipeDb.getUnsyncedFavouriteCodes(0).isEmpty();
        }, 15000));
        // Each recipe is sent with its own status: r102 with 1, r105 with 0.
        assertTrue(server.received().stream().anyMatch(r -> "setFavourite".equals(r.get("type"))
                && "r102".equals(r.get("page")) && "1".equals(r.get("favstatus"))));
        assertTrue(server.received().stream().anyMatch(r -> "setFavourite".equals(r.get("type"))
                && "r105".equals(r.get("page")) && "0".equals(r.get("favstatus"))));
        String favourites = ask(server, "type=getFavourite");
        // The server ends with r102 as a favourite and r105 not.
        assertTrue(favourites, favourites.contains("r102") && !favourites.contains("r105"));
    }

    @Test
    public void aCategoryOpenedWithoutConnectionOffersRetry() throws Exception {
        // The server is started again on this port below, so Retry reaches it.
        int port = server.port();
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("http://recipes.example/recipecategory/Kuchen");
        assertTrue(AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_internet), message(offline));

        server = RecipeServer.start(port);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppLauncher.waitFor(() -> gridNames(main).size() == 3, 15000));
        // With the connection back, Retry loads the category; Apfelstrudel is its first recipe.
        assertEquals("Apfelstrudel", gridNames(main).get(0));
    }

    @Test
    public void forksGridWithoutForksShowsItsEmptyState() throws Exception {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_forks, 0);
        // A forks grid with no forks shows its empty hint instead of cards.
        AppLauncher.waitFor(() -> current(main) instanceof RecipeGridFragment
                && current(main).getView().findViewById(R.id.emptyHint).isShown(), 15000);
        View hint = current(main).getView().findViewById(R.id.emptyHint);
        assertTrue(hint.isShown());
        assertEquals(main.getString(R.string.no_Forks), ((TextView) hint.findViewById(R.id.favs_empty_txt)).getText().toString());

        hint.findViewById(R.id.topchipLinearLayoutTutorial).performClick();
        // The hint's chip starts the tutorial activity.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(Tutorial_Slider.class.getName(), tutorial.getComponent().getClassName());

        // Turned to its second page and then rotated, the tutorial still shows that page.
        ActivityController<Tutorial_Slider> slider = Robolectric.buildActivity(Tutorial_Slider.class, tutorial).setup();
        ((ViewPager) slider.get().findViewById(R.id.pager)).setCurrentItem(1, false);
        // Recreation acts as a rotation. Idling lets the pages attach again before their titles
        // are read.
        slider.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // Titles from all attached pages are collected, so the check only needs the page to be
        // among them.
        for (Fragment page : slider.get().getSupportFragmentManager().getFragments()) {
            titles.add(((TextView) page.getView().findViewById(R.id.tutorial_title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("Open a recipe page"));
    }
}
