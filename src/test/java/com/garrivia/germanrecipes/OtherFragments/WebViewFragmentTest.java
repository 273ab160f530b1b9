package com.garrivia.germanrecipes.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrivia.germanrecipes.Activities.ChatActivity;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.model.Recipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import recipeserver.RecipeServer;

/** Web pages inside the app: WebViewFragment with PageWebViewClient, and the help chat (ChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * PAGE already has a query, so the app's parameters are expected to follow with "&".
     */
    private static final String PAGE = "https://help.example/tipps.php?enableappcache=true";
    private RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static boolean offlineDialogShown() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.no_connection);
        // getShownDialogs also returns dismissed dialogs, so only alerts still showing with the
        // no_connection title count.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
    }

    private static WebView openPage(MainActivity main) throws Exception {
        // "openurl/" is followed by the full page address.
        MainActivity.handleDeepLink("http://recipes.example/openurl/" + PAGE, "Tipps", main.getSupportFragmentManager(), true);
        AppLauncher.waitFor(() -> shown(main) instanceof WebViewFragment && shown(main).getView() != null, 5000);
        return shown(main).getView().findViewById(R.id.webView_main);
    }

    @Test
    public void inAppLinksOpenTheirScreenAndOtherLinksStayInThePage() throws Exception {
        MainActivity main = AppLauncher.returning();
        WebView web = openPage(main);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "&") && loaded.contains("&lang=en"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // false: a link to another help page is loaded by the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.example/mehr.php"));
        assertTrue(shown(main) instanceof WebViewFragment);

        // true: the app handles the link; it shows the search box and hides the toolbar.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://recipes.example/activatesearch"));
        assertEquals(View.VISIBLE, main.searchBox.getVisibility());
        assertEquals(View.GONE, main.toolbar.getVisibility());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://recipes.example/recipe/r101"));
        assertTrue(AppLauncher.waitFor(() -> shown(main) instanceof RecipeFragment, 5000));

        assertTrue(client.shouldOverrideUrlLoading(web, "cookbook://app/recipe/r102"));
        assertTrue(AppLauncher.waitFor(() -> shown(main) instanceof RecipeFragment
                && "r102".equals(((Recipe) shown(main).getArguments().getSerializable("recipe")).getCode()), 5000));
    }

    @Test
    public void aCachedPageOpensOfflineWhileOthersOfferRetry() throws Exception {
        MainActivity main = AppLauncher.returning();
        WebView web = openPage(main);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // Finishes the load as the WebView would, so this page counts as loaded before going
        // offline.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        main.getSupportFragmentManager().popBackStackImmediate();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebView again = openPage(main);
        // The page that finished earlier opens offline with the same URL and no offline dialog.
        assertEquals(loaded, shadowOf(again).getLastLoadedUrl());
        assertFalse(offlineDialogShown());

        // A page never opened before gets the offline dialog and loads nothing.
        MainActivity.handleDeepLink("http://recipes.example/openurl/https://help.example/neu.php", "", main.getSupportFragmentManager(), true);
        assertTrue(AppLauncher.waitFor(WebViewFragmentTest::offlineDialogShown, 5000));
        assertNull(shadowOf((WebView) shown(main).getView().findViewById(R.id.webView_main)).getLastLoadedUrl());
    }

    @Test
    public void helpChatOpensInAWebPage() {
        // ChatActivity shows its help page in a WebViewFragment as soon as it is set up.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();

        Fragment page = chat.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(page instanceof WebViewFragment);
        String loaded = shadowOf((WebView) page.getView().findViewById(R.id.webView_main)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("&appname=com.garrivia.germanrecipes") && loaded.contains("&lang=en"));
    }
}
