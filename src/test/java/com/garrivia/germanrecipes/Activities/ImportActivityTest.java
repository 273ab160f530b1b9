package com.garrivia.germanrecipes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import recipeserver.RecipeServer;

/** Importing ("forking") a recipe page shared from a browser. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    /**
     * The shared text is a full URL with its own query, so it must reach the import page as one
     * encoded parameter.
     */
    private static final String SHARED = "https://www.kochseite.example/rezept?name=rouladen&portionen=4";
    private final Application app = RuntimeEnvironment.getApplication();
    private RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        // Marks terms, language and first run as done, so the activity starts past those steps.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putBoolean("termsaccepted", true).putBoolean("language_set", true)
                .putString("lang", "en").putBoolean("firstrun", false).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ImportActivity share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, SHARED);
        // setup() runs create, start and resume, so the page load has already been requested on
        // return.
        return Robolectric.buildActivity(ImportActivity.class, send).setup().get();
    }

    @Test
    public void sharedPageIsLoadedForImport() {
        ImportActivity activity = share();

        WebView web = activity.findViewById(R.id.webView_main);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The shared URL comes back intact from the "u" parameter, its own query included.
        assertEquals(loaded, SHARED, Uri.parse(loaded).getQueryParameter("u"));
        assertTrue(loaded, loaded.contains("&lang=en") && loaded.endsWith("&source=browserShare"));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void importPagesAnswerTakeTheUserToForksOrShowTheFailure() throws Exception {
        ImportActivity activity = share();
        WebView web = activity.findViewById(R.id.webView_main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handled the success URL itself instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://import.example/super/success.php?id=9"));

        assertTrue(activity.isFinishing());
        Intent forks = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forks.getComponent().getClassName());
        assertEquals("recipes.example/viewforks", forks.getStringExtra("deeplinkURL"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forks).setup().get();
        // The grid is added asynchronously, so the test waits up to 10 s for it.
        assertTrue(AppLauncher.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof RecipeGridFragment, 10000));

        // Uses a fresh share, so the failure path starts from its own loaded page.
        ImportActivity other = share();
        WebView otherWeb = other.findViewById(R.id.webView_main);
        shadowOf(otherWeb).getWebViewClient().shouldOverrideUrlLoading(otherWeb, "https://import.example/super/unsupported.php");
        assertEquals(View.VISIBLE, other.findViewById(R.id.rel_import_failed).getVisibility());
        assertEquals(View.GONE, otherWeb.getVisibility());
    }

    @Test
    public void offlineImportOffersRetryOrExit() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, nothing may be loaded and a dialog offers the choice.
        shadowOf(cm).setActiveNetworkInfo(null);
        ImportActivity activity = share();

        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView_main)).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click queued before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
