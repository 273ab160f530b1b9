package com.garrivia.germanrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.Activities.SplashScreen;
import com.garrivia.germanrecipes.database.FavouritesStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import recipeserver.RecipeServer;

/** The app's start, as a launcher starts it, with the recipe server's stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Null in tests that never start the server, hence the check in stopServer.
     */
    private RecipeServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstStartReachesTheHomeFeedWithTheServersRows() throws Exception {
        server = AppLauncher.startServer();
        MainActivity main = AppLauncher.chooseFirstLanguage(AppLauncher.launch());
        RecyclerView rows = AppLauncher.homeRows(main);

        assertNotNull(rows);
        // Counts only the rows laid out on screen.
        assertTrue(rows.getChildCount() > 0);
        String shown = texts(rows);
        // Category and recipe names from stubs/recipeserver/data.json.
        assertTrue(shown, shown.contains("Suppen") || shown.contains("Wiener Schnitzel"));
    }

    @Test
    public void firstStartWithoutAConnectionShowsRetryOrExit() throws Exception {
        server = AppLauncher.startServer();
        // A null active network makes the app see no connection. It is set before launch so the
        // first check already sees it, and the server runs so connectivity is the only cause.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity main = AppLauncher.launch();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.no_internet),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Still offline: Retry shows the dialog again; Exit closes the app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Retry must show a new dialog instance, not the same one again. The wait's result is not
        // asserted; the next lines fail if none came within 2000 ms.
        AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() != dialog, 2000);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        assertFalse(main.isFinishing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the work queued by the Exit click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunTermsCannotBeCancelledAndAgreeOpensTheApp() throws Exception {
        // No server is needed here. The stored flag is unset at the start of each test, so this is
        // a first run.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertFalse(shadowOf(terms).isCancelable());
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        terms.findViewById(R.id.flashButton).performClick();
        // The flag lives in the preferences file named after the package under "termsaccepted";
        // the later-run test writes the same file and key.
        assertTrue(splash.getSharedPreferences(splash.getPackageName(), 0).getBoolean("termsaccepted", false));
        assertFalse(terms.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterRunOpensTheAppAfterTheLogo() throws Exception {
        // Written before any splash is built, so both splashes below read it as accepted.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.germanrecipes", 0).edit()
                .putBoolean("termsaccepted", true).commit();
        // Leaving during the logo finishes the splash, and the app does not open after all.
        SplashScreen left = Robolectric.buildActivity(SplashScreen.class).setup().pause().get();
        // Advances the main looper's clock by 2 seconds, so work delayed by the logo runs while
        // this splash is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).peekNextStartedActivity());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Nothing has started yet: MainActivity opens only after the logo's delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Polls for up to 3000 ms; waitFor's result is asserted here.
        assertTrue(AppLauncher.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 3000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With the terms already accepted, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLaterRunWhoseStoredHomeLacksItsCategoriesFetchesThem() throws Exception {
        server = AppLauncher.startServer();
        // The server's home page is stored with its version; its categories are not.
        JSONObject answer = new JSONObject(new String(new URL("http://127.0.0.1:" + server.port()
                + "/grid.php?page=home&type=home&lang=en").openStream().readAllBytes(), StandardCharsets.UTF_8));
        FavouritesStore store = new FavouritesStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveHome(answer.getJSONObject("home"), answer.getString("version"), "en");
        store.close();

        // The stored home matches the server's version, so its recipes can only come from the
        // category fetch.
        RecyclerView rows = AppLauncher.homeRows(AppLauncher.returning());
        assertTrue(texts(rows), texts(rows).contains("Wiener Schnitzel"));
    }

    /**
     * Unlike the copy in Start, every shown text counts, empty ones too, each followed by a
     * newline. Package-private so other tests can use it.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
