package com.garrivia.germanrecipes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2;
import com.garrivia.germanrecipes.OtherFragments.SettingsFragment;
import com.garrivia.germanrecipes.OtherFragments.WebViewFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.database.KeywordStore;
import com.garrivia.germanrecipes.grid.CategoryListFragment;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.grid.ShoppingListFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import recipeserver.RecipeServer;

/** MainActivity's own jobs: deep links, intents into it, the search box, the drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private RecipeServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = AppLauncher.startServer();
        main = AppLauncher.returning();
        AppLauncher.homeRows(main);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Pending transactions are committed first, otherwise the fragment being replaced would still
     * be returned.
     */
    private static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Opens the link as the app does and returns the fragment it put on screen. */
    private Fragment open(String link) throws Exception {
        // Idling the main looper afterwards lets any work the link posted finish before the screen
        // is read.
        MainActivity.handleDeepLink(link, "", main.getSupportFragmentManager(), false);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /**
     * Collects every TextView's text depth-first, one per line, for contains checks.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void deepLinksRouteToTheirScreens() throws Exception {
        // Each link replaces the shown fragment, and its arguments identify the content.
        Fragment recipe = open("cookbook://app/recipe/r101");
        assertTrue(recipe instanceof RecipeFragment);
        assertEquals("r101", ((Recipe) recipe.getArguments().getSerializable("recipe")).getCode());

        Fragment category = open("http://recipes.example/recipecategory/Suppen");
        assertTrue(category instanceof RecipeGridFragment);
        assertEquals("category", category.getArguments().getString("type"));

        Fragment search = open("cookbook://app/recipesearchnative/suppe");
        assertTrue(search instanceof RecipeGridFragment);
        assertEquals("search", search.getArguments().getString("type"));

        assertTrue(open("http://recipes.example/catlist/Hauptgerichte") instanceof CategoryListFragment);
        assertTrue(open("cookbook://app/shoppinglist") instanceof ShoppingListFragment);
        Fragment favourites = open("cookbook://app/favourites");
        assertEquals("favourites", favourites.getArguments().getString("type"));
        assertTrue(open("cookbook://app/settings") instanceof SettingsFragment);
        assertTrue(open("cookbook://app/mealplan") instanceof MealPlanFragment2);

        // Everything after /openurl/, scheme included, is passed on as the URL.
        Fragment web = open("http://recipes.example/openurl/https://recipes.example/tips.html");
        assertTrue(web instanceof WebViewFragment);
        assertEquals("https://recipes.example/tips.html", web.getArguments().getString("url"));

        // A link to another host leaves the app for the browser and keeps the screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The same instance proves the foreign link left the screen untouched. The drain above
        // makes the next read this link's intent.
        assertSame(web, open("https://elsewhere.example/page"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
    }

    /**
     * True when MainActivity's manifest filters accept the link as a browsable VIEW intent.
     */
    private boolean opensInApp(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        return main.getPackageManager().queryIntentActivities(view, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(MainActivity.class.getName()));
    }

    @Test
    public void aViewIntentAndAPushMessageWhileHomeIsOpenOpenTheirLinks() throws Exception {
        // Home is open; the system starts a new MainActivity for each intent, whose onCreate reads it.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        // Scheme and host must match together, cookbook with host "app" or http(s) with
        // recipes.example. Mixing them matches neither.
        assertTrue(opensInApp("cookbook://app/recipe/r101") && opensInApp("https://recipes.example/recipe/r101"));
        assertFalse(opensInApp("http://app/recipe/r101") || opensInApp("cookbook://recipes.example/recipe/r101"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/recipe/r102"));
        // A separate instance built from the VIEW intent, as LAUNCH_MULTIPLE allows.
        ActivityController<MainActivity> viewing = Robolectric.buildActivity(MainActivity.class, view).setup();
        MainActivity viewed = viewing.get();
        Fragment recipe = shown(viewed);
        assertTrue(recipe instanceof RecipeFragment);
        assertEquals("r102", ((Recipe) recipe.getArguments().getSerializable("recipe")).getCode());

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted first, so the assertion below can show that the push intent's notifyID removes
        // it.
        notifications.notify(7, new Notification.Builder(app, "push").setContentTitle("Soup").build());
        Intent push = new Intent(app, MainActivity.class)
                .putExtra("deeplinkURL", "cookbook://app/recipecategory/Suppen")
                .putExtra("tag", "Soups").putExtra("message", "Soup week").putExtra("notifyID", 7)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Paused as the recipe screen would be when a new activity comes on top.
        viewing.pause();
        ActivityController<MainActivity> pushing = Robolectric.buildActivity(MainActivity.class, push).setup();
        Fragment grid = shown(pushing.get());
        assertTrue(grid instanceof RecipeGridFragment);
        assertEquals("category", grid.getArguments().getString("type"));
        assertNull(shadowOf(notifications).getNotification(7));

        // Back leaves the pushed screen (it pauses, the recipe page resumes, then it is destroyed);
        // the recipe page's links still leave for the browser.
        pushing.pause();
        viewing.resume();
        pushing.stop().destroy();
        while (shadowOf(viewed).getNextStartedActivity() != null) {
        }
        // Only this call's intent is read, because the loop above drained the older ones.
        MainActivity.handleDeepLink("https://elsewhere.example/page", "", viewed.getSupportFragmentManager(), false);
        Intent browser = shadowOf(viewed).getNextStartedActivity();
        // Compared as a string, so a missing intent fails the assertion instead of throwing.
        assertEquals("https://elsewhere.example/page", browser == null ? null : browser.getDataString());
    }

    /** After a sign-in: the header's name, logged_in, and the signup request with the account's email. */
    private void assertSignedInAs(String name, String email) throws Exception {
        // The signup request is sent asynchronously, so the test waits up to 10 s for one carrying
        // the email.
        assertTrue(AppLauncher.waitFor(() -> server.received().stream().anyMatch(r ->
                "signup".equals(r.get("type")) && email.equals(r.get("platform_email"))), 10000));
        assertEquals(name, ((TextView) main.findViewById(R.id.username_txt)).getText().toString());
        assertTrue(AppSettings.prefs.getBoolean("logged_in", false));
    }

    @Test
    public void aGoogleSignInSignsInTheChosenAccountAndACancelledOneDoesNot() throws Exception {
        AppLauncher.signIn(main, R.id.btn_sign_in, Activity.RESULT_CANCELED, null);
        assertFalse(AppSettings.prefs.getBoolean("logged_in", false));

        AppLauncher.signIn(main, R.id.btn_sign_in, Activity.RESULT_OK, new Intent().putExtra("id", "g-41")
                .putExtra("email", "lena@example.com").putExtra("displayName", "Lena Koch"));
        assertSignedInAs("Lena Koch", "lena@example.com");
        assertTrue(AppSettings.prefs.getBoolean("google_logged_in", false));
    }

    @Test
    public void aFacebookLoginSignsInItsAccountAndACancelledOneDoesNot() throws Exception {
        AppLauncher.signIn(main, R.id.authButton, Activity.RESULT_CANCELED, null);
        assertFalse(AppSettings.prefs.getBoolean("logged_in", false));

        AppLauncher.signIn(main, R.id.authButton, Activity.RESULT_OK, new Intent().putExtra("id", "fb-73")
                .putExtra("name", "Jonas Weber").putExtra("email", "jonas@example.com"));
        assertSignedInAs("Jonas Weber", "jonas@example.com");
        assertTrue(AppSettings.prefs.getBoolean("fb_logged_in", false));

        // The dialog's Facebook button now logs out.
        main.navigationView.getHeaderView(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.authButton).performClick();
        // The defaults are true, so the check fails if either key is missing rather than cleared.
        assertFalse(AppSettings.prefs.getBoolean("logged_in", true) || AppSettings.prefs.getBoolean("fb_logged_in", true));
        assertEquals("", ((TextView) main.findViewById(R.id.username_txt)).getText().toString());
        assertEquals(main.getString(R.string.click_to_login), ((TextView) main.findViewById(R.id.userEmail_txt)).getText().toString());
    }

    @Test
    public void aTypedSearchShowsTheServersResultsAndIsRemembered() throws Exception {
        main.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View box = main.findViewById(R.id.searchbox);
        EditText field = findEditText(box);
        assertTrue(box.isShown() && field.isShown());

        field.setText("suppe");
        // Submits through the keyboard's search action, as the IME would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for a result's text, not just the fragment, because results arrive from the server
        // later.
        assertTrue(AppLauncher.waitFor(() -> {
            Fragment f = shown(main);
            return f instanceof RecipeGridFragment && f.getView() != null
                    && texts(f.getView()).contains("Linsensuppe");
        }, 15000));
        Fragment grid = shown(main);
        assertEquals("search", grid.getArguments().getString("type"));
        String results = texts(grid.getView());
        // The results come from the test server: soups match and the schnitzel does not.
        assertTrue(results, results.contains("Kartoffelsuppe") && !results.contains("Wiener Schnitzel"));

        KeywordStore history = new KeywordStore(main);
        history.open();
        // The typed query is also stored in the search history.
        assertTrue(history.getNames().contains("suppe"));
        history.close();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDrawerItemOpensItsScreenAndBackFirstClosesTheDrawer() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        drawer.openDrawer(GravityCompat.START, false);
        // Acts as a tap on the shopping list menu item.
        nav.getMenu().performIdentifierAction(R.id.nav_shoppinglist, 0);
        assertTrue(shown(main) instanceof ShoppingListFragment);
        assertEquals(main.getString(R.string.shop_list_title), main.getSupportActionBar().getTitle());
        FragmentManager fm = main.getSupportFragmentManager();
        // The shopping list went on the back stack, which is what lets Back return home later.
        assertEquals(1, fm.getBackStackEntryCount());

        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open only closes it, leaving the screen and back stack as they
        // were.
        main.onBackPressed();
        // The drawer slides shut frame by frame (computeScroll runs each drawn frame).
        assertTrue(AppLauncher.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 3000));
        assertTrue(shown(main) instanceof ShoppingListFragment);
        assertEquals(1, fm.getBackStackEntryCount());

        // A second Back pops the entry to home instead of finishing the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
    }
}
