package com.garrivia.germanrecipes.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules in AppSettings that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    private AppSettings settings() {
        // Resets the run count before constructing, and the constructor reads the preferences.
        // Tests therefore write preferences first.
        AppSettings.resetRunCount();
        return new AppSettings(app, null);
    }

    private static void runs(int n) {
        for (int i = 0; i < n; i++) {
            AppSettings.incrementRunCount();
        }
    }

    @Test
    public void sharePromptIsDueOnceFavouritesAndRunsReachTheLimit() {
        prefs().edit().putInt("favcount1", 3).commit();
        settings();
        // With 3 favourites, 4 runs are not enough and the 5th makes the prompt due; resetting the
        // count clears it again.
        runs(4);
        assertFalse(AppSettings.shouldShowAd());
        runs(1);
        assertTrue(AppSettings.shouldShowAd());
        AppSettings.resetRunCount();
        assertFalse(AppSettings.shouldShowAd());

        prefs().edit().putInt("favcount1", 2).commit();
        settings();
        runs(5);
        // With 2 favourites, 5 runs are not enough, but 40 runs in one session are.
        assertFalse("fewer than 3 favourites", AppSettings.shouldShowAd());
        runs(35);
        assertTrue("40 runs in one session", AppSettings.shouldShowAd());
    }

    private void answer(int button) {
        // Each answer uses a fresh activity, and the looper is idled so the click's handling
        // finishes before the asserts.
        AppSettings.showShareDialog(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareAnswersSetWhenThePromptComesBack() {
        prefs().edit().putInt("favcount1", 3).commit();
        settings();
        runs(5);
        answer(AlertDialog.BUTTON_NEUTRAL);
        // "Later" sets the limit to 15 and stores it as "runlimit". A second "later" gives 45.
        assertEquals(15, AppSettings.runLimit);
        assertEquals(15, prefs().getInt("runlimit", 0));
        assertFalse("later restarts the count", AppSettings.shouldShowAd());
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(45, AppSettings.runLimit);

        answer(AlertDialog.BUTTON_NEGATIVE);
        // "No" gives -2; a "later" after that gives 25.
        assertEquals(-2, AppSettings.runLimit);
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(25, AppSettings.runLimit);

        answer(AlertDialog.BUTTON_POSITIVE);
        // Sharing gives -1. The prompt then comes back only in the 12th session of 6 runs.
        assertEquals(-1, AppSettings.runLimit);
        for (int session = 1; session <= 12; session++) {
            AppSettings.resetRunCount();
            runs(6);
            assertEquals("after sharing, back after 12 sessions of 6 runs", session == 12, AppSettings.shouldShowAd());
        }
    }

    @Test
    public void trialCountersAreKeptAndStopAtZero() {
        settings();
        AppSettings.incrementTrialsUsed();
        AppSettings.incrementTrialsUsed();
        for (int i = 0; i < 6; i++) {
            AppSettings.decrementTrialsLeft();
        }
        settings();
        assertEquals(2, AppSettings.trialsUsed);
        assertEquals(0, AppSettings.trialsLeftToPrint);
        assertEquals(8, AppSettings.maxTrials);
        assertFalse(AppSettings.cookbookPremiumTest);
    }

    @Test
    public void versionAndLanguageChangesAreReportedOnce() {
        settings();
        // The first start is not a change. A differing stored version is reported once, and so is
        // a new language.
        assertFalse("first start", AppSettings.checkVersionChanged());
        prefs().edit().putInt("latestVersion", 99).commit();
        assertTrue(AppSettings.checkVersionChanged());
        assertFalse(AppSettings.checkVersionChanged());

        assertFalse(AppSettings.checkLanguageChanged());
        AppSettings.setLanguage("de");
        assertTrue(AppSettings.checkLanguageChanged());
        assertFalse(AppSettings.checkLanguageChanged());
    }

    @Test
    public void theChosenLanguageAndCookbookIdTravelInEveryQuery() {
        AppSettings settings = settings();
        assertFalse(AppSettings.isLanguageSet());
        // With no language or cookbook id, the query starts with "?email=" and carries no "_id=".
        assertTrue(settings.buildQueryString().startsWith("?email="));
        assertFalse(settings.buildQueryParams().contains("_id="));

        AppSettings.setLanguage("de");
        AppSettings.setCookbookId("cb7");
        assertTrue(AppSettings.isLanguageSet());
        assertEquals("de", prefs().getString("lang", ""));
        String query = settings.buildQueryString();
        String params = settings.buildQueryParams();
        // Both strings carry the same pairs; the query starts with "?" and the params with "&",
        // e.g. "?_id=cb7&…&lang=de&…".
        assertTrue(query, query.startsWith("?_id=cb7&") && query.contains("&lang=de&"));
        assertTrue(params, params.startsWith("&_id=cb7&") && params.contains("&lang=de&"));
        assertEquals(query.substring(1), params.substring(1));
        // A new instance reads the language back from the preferences.
        assertEquals("de", new AppSettings(app, null).buildQueryParams().split("&lang=")[1].split("&")[0]);
    }

    @Test
    public void connectionCheckFollowsTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored. With no active network, both calls report no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppSettings.checkConnection(app, true));
        assertFalse(AppSettings.checkConnection(app, false));
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(AppSettings.checkConnection(app, false));
    }

    @Test
    public void storedFlagsAreReadBackUnderTheNamesTheyAreWritten() {
        prefs().edit().putBoolean("imageuploaded", true).putString("annualPrice", "29,99 €").commit();
        settings();
        assertTrue("image uploads entry", AppSettings.adsDisabled);
        assertFalse("premium offer", AppSettings.premiumOptionAvailable);
        // The price string is read back unchanged.
        assertEquals("29,99 €", AppSettings.annualPrice);
    }
}
