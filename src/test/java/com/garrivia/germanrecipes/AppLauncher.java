package com.garrivia.germanrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.Activities.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import recipeserver.RecipeServer;

/**
 * Runs the app as a launcher would under Robolectric, with the recipe server's stand-in behind it:
 * SplashScreen, its terms dialog, MainActivity, the first-run language choice, the home feed.
 */
public class AppLauncher {

    /**
     * Port 0 takes any free port, so each test gets its own server; its address is published under
     * the system property "server".
     */
    public static RecipeServer startServer() throws Exception {
        RecipeServer server = RecipeServer.start(0);
        System.setProperty("server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Runs the main looper, letting the app's background threads answer, until the condition holds.
     * Gives up only when both the real and the looper's clock have run for the given time.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Two deadlines: the real clock for the background threads, and the looper clock, which
        // only moves when idleFor advances it.
        long end = System.currentTimeMillis() + millis;
        long looperEnd = SystemClock.uptimeMillis() + millis;
        // The loop keeps going while either clock has time left. With 3000 ms, the looper clock
        // runs out after 60 steps of 50 ms, but the loop still waits until 3 s of real time have
        // passed.
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < looperEnd) {
            // Runs main-looper tasks that are due, including ones posted with a delay, such as the
            // splash's one-second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Gives background threads real time to answer before the next check.
            Thread.sleep(20);
        }
        // Some callers ignore this result and let their own assertions fail instead.
        return false;
    }

    /** Launches SplashScreen, agrees to the terms on a first start and returns the MainActivity it opens. */
    public static MainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garrivia.germanrecipes", SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // The splash shows its logo for a second before the terms dialog or MainActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null, 3000);
        // Having no dialog, or one that is not showing, means the terms were accepted before and
        // the splash goes straight on.
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.flashButton).performClick();
        }
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 3000);
        return next(splash);
    }

    /** Starts MainActivity as it starts for a user who agreed to the terms and chose English before. */
    public static MainActivity returning() {
        // These keys in the package-named preferences mark the terms as accepted, English as
        // chosen and the first run as over.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.germanrecipes", 0).edit()
                .putBoolean("termsaccepted", true).putBoolean("language_set", true)
                .putString("lang", "en").putBoolean("firstrun", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the MainActivity that the given activity started last. */
    public static MainActivity next(Activity from) {
        // This takes the intent off the queue, so a second call returns the activity started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** On a first start, picks the first language the server offers and confirms it; returns the reloaded MainActivity. */
    public static MainActivity chooseFirstLanguage(MainActivity main) throws Exception {
        // The language list comes from the server, so the radio buttons appear only after it
        // answers.
        waitFor(() -> {
            RadioGroup group = main.findViewById(R.id.radioGroup1);
            return group != null && group.getChildCount() > 0;
        }, 10000);
        RadioGroup group = main.findViewById(R.id.radioGroup1);
        // If no languages arrive in time, main comes back unchanged and the caller's own checks
        // fail.
        if (group == null || group.getChildCount() == 0) {
            return main;
        }
        group.check(group.getChildAt(0).getId());
        main.findViewById(R.id.card_view).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        // Peeking leaves the intent queued for next() to take.
        return shadowOf(main).peekNextStartedActivity() == null ? main : next(main);
    }

    /**
     * Signs in as a user does: the drawer header opens the sign-in dialog, the provider's button
     * starts its sign-in screen, and that screen returns the given result (the account as extras).
     */
    public static void signIn(MainActivity main, int button, int resultCode, Intent account) {
        main.navigationView.getHeaderView(0).performClick();
        // This throws if the header opened no dialog, for example when already signed in.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The provider's screen never runs; its result is handed straight to the activity.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, account);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the home feed shows rows and returns its list. */
    public static RecyclerView homeRows(MainActivity main) throws Exception {
        waitFor(() -> {
            View list = main.findViewById(R.id.home_recycleView);
            // The instanceof check also rejects a missing view.
            return list instanceof RecyclerView && ((RecyclerView) list).getChildCount() > 0;
        }, 15000);
        return main.findViewById(R.id.home_recycleView);
    }
}
