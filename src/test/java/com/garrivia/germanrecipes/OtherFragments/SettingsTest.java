package com.garrivia.germanrecipes.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.LanguageFragment;
import com.garrivia.germanrecipes.grid.RecipeScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import recipeserver.RecipeServer;

/** Settings (push toggle, sign-in label, language entry) and the language screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private RecipeServer server;
    private MainActivity main;
    /**
     * The same preferences file that AppLauncher.returning writes to.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.garrivia.germanrecipes", 0);

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void openFromDrawer(int item, Class<?> screen) throws Exception {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        // Also waits for the fragment's view, since the text checks look its views up through the
        // activity.
        AppLauncher.waitFor(() -> screen.isInstance(current()) && current().getView() != null, 5000);
    }

    private RadioGroup languages() {
        return main.findViewById(R.id.radioGroup1);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void pushToggleIsStoredAndTheSignInLabelFollowsTheUser() throws Exception {
        main = AppLauncher.returning();
        openFromDrawer(R.id.nav_settings, SettingsFragment.class);
        assertEquals("ON", text(R.id.notifications_on));
        main.findViewById(R.id.unfollow_push_view).performClick();
        assertEquals("OFF", text(R.id.notifications_on));
        // The default of true means a false read proves the value was written.
        assertFalse(prefs.getBoolean("push_toggle", true));
        main.findViewById(R.id.unfollow_push_view).performClick();
        assertEquals("ON", text(R.id.notifications_on));
        // The default of false means a true read proves it was written back.
        assertTrue(prefs.getBoolean("push_toggle", false));

        // Signed out: the label offers signing in, and a tap opens the sign-in dialog.
        assertEquals("Sign in", text(R.id.add_importRecipe));
        main.findViewById(R.id.add_importRecipe).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_in) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Signed in, it offers signing out; the stored push choice stays.
        prefs.edit().putBoolean("logged_in", true).putBoolean("google_logged_in", true).commit();
        main = AppLauncher.returning();
        openFromDrawer(R.id.nav_settings, SettingsFragment.class);
        assertEquals("Sign out", text(R.id.add_importRecipe));
        assertEquals("ON", text(R.id.notifications_on));
    }

    @Test
    public void languageChosenFromSettingsIsStoredAndRestartsTheApp() throws Exception {
        main = AppLauncher.returning();
        openFromDrawer(R.id.nav_settings, SettingsFragment.class);
        assertEquals("EN", text(R.id.language_on));
        main.findViewById(R.id.changelanguage_view).performClick();
        AppLauncher.waitFor(() -> current() instanceof LanguageFragment && languages() != null && languages().getChildCount() > 0, 10000);

        // The server's languages, the saved one chosen.
        RadioGroup group = languages();
        // The test server offers exactly two languages, English first.
        assertEquals(2, group.getChildCount());
        assertEquals("English", ((TextView) group.getChildAt(0)).getText().toString());
        assertEquals("Deutsch", ((TextView) group.getChildAt(1)).getText().toString());
        // The saved "en" is preselected.
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());

        // Nothing chosen: a snackbar asks for one and nothing restarts.
        group.clearCheck();
        // Empties the started-activity queue, so the null check below only sees what the tap
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops what the start left (the permission request).
        }
        main.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please choose a language", text(R.id.snackbar_text));
        // With nothing chosen, no restart is started.
        assertNull(shadowOf(main).peekNextStartedActivity());

        group.check(group.getChildAt(1).getId());
        main.findViewById(R.id.card_view).performClick();
        // The choice is stored before the restart, and the first run is marked as over.
        assertEquals("de", prefs.getString("lang", ""));
        assertFalse(prefs.getBoolean("firstrun", true));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries "none" under "target".
        assertEquals("none", restart.getStringExtra("target"));
        // The old activity finishes in favour of the restarted one.
        assertTrue(main.isFinishing());

        // The restarted app shows the German entries.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        RecyclerView rows = AppLauncher.homeRows(restarted);
        assertTrue(AppLauncher.waitFor(() -> RecipeScreens.rows(rows).toString().contains("Rheinischer Sauerbraten"), 15000));
        String home = RecipeScreens.rows(rows).toString();
        // On failure, the message shows the whole feed text.
        assertTrue(home, home.contains("Klassiker aus Omas Küche") && !home.contains("Kuchen |"));
    }

    @Test
    public void offlineTheLanguageScreenOffersARetryThatFillsTheListOnce() throws Exception {
        main = AppLauncher.returning();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network so it can be restored for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        openFromDrawer(R.id.nav_language, LanguageFragment.class);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // Offline, no languages are loaded, only the retry dialog is shown.
        assertEquals(0, languages().getChildCount());

        // Restores the network, or makes a connected Wi-Fi one if there was none.
        shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.waitFor(() -> languages().getChildCount() > 0, 10000);
        // Exactly two after the retry, so the list was not filled twice.
        assertEquals(2, languages().getChildCount());
    }
}
