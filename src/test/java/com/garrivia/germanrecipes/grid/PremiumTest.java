package com.garrivia.germanrecipes.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.adapters.HomeAdapter;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import recipeserver.RecipeServer;

/**
 * The premium screen with billing unpaid, the print/PDF trial gate on a recipe page and the home
 * banners' premium flag. The features endpoint is one the server's stand-in cannot place (it
 * answers 404).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private RecipeServer server;
    private MainActivity main;
    /**
     * The tests write the same preferences file the app reads, so values committed here are seen
     * by the activity started afterwards.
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

    /**
     * Only a showing AlertDialog counts; a dismissed or other kind of dialog gives null, so the
     * waits keep polling.
     */
    private AlertDialog shownAlert() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void premiumScreenUnpaidShowsNoPricesAndFetchesMissingFeatures() throws Exception {
        // Subscription ids known from an earlier features answer, but no features cached.
        prefs.edit().putString("monthlyID", "premium_monthly").putString("annualID", "premium_annual").commit();
        // The activity is started only after commit(), so its start already sees both subscription
        // ids.
        main = AppLauncher.returning();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_premium, 0);
        // Both the screen and its retry dialog are awaited, as the features fetch fails after the
        // screen opens.
        AppLauncher.waitFor(() -> current() instanceof InAppPurchaseFragment && shownAlert() != null, 15000);

        // The features fetch was started and failed: its retry dialog shows.
        AlertDialog failed = shownAlert();
        assertNotNull(failed);
        assertEquals(main.getString(R.string.retry), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Billing gave no prices: none is shown, the screen keeps its wheel, no purchase is known.
        assertEquals("", ((TextView) main.findViewById(R.id.monthlyPriceTxt)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.yearyPriceTxt)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_wheel).getVisibility());
        // "-" is the price held while billing has given none.
        assertEquals("-", AppSettings.monthlyPrice);
        assertFalse(AppSettings.cookbookPremiumTest);
        assertFalse(prefs.getBoolean("cookbookPremiumTest", false));
    }

    /** The print row of a recipe page (the one without the nutrition entries). */
    private View printRow(RecyclerView rows) {
        // The scan runs from the last row upward, scrolling each into view and idling the main
        // looper so its holder is bound. Rows with lin_calorie are skipped even when they have
        // lin_share. It returns null if no row matches.
        for (int p = rows.getAdapter().getItemCount() - 1; p >= 0; p--) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(p);
            if (holder != null && holder.itemView.findViewById(R.id.lin_share) != null
                    && holder.itemView.findViewById(R.id.lin_calorie) == null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void savingAsPdfSpendsTheLastTrialThenOnlyOffersTheUpgrade() throws Exception {
        // The premium option is offered (as a features answer stored it); the user is not premium
        // and has one of the print trials left.
        prefs.edit().putBoolean("cookbookPremiumOptionAvailable", true).putInt("trialLeftPrint", 1).commit();
        // Started after the commit, so the page reads the premium option and the one print trial.
        main = AppLauncher.returning();
        MainActivity.handleDeepLink("http://recipes.example/recipe/r101", "Wiener Schnitzel", main.getSupportFragmentManager(), false);
        // More than five rows means the page is filled far enough for printRow to find the print
        // row.
        AppLauncher.waitFor(() -> {
            RecyclerView rows = main.findViewById(R.id.recycler_recipe);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5;
        }, 15000);
        View print = printRow(main.findViewById(R.id.recycler_recipe));
        assertNotNull(print);

        print.findViewById(R.id.lin_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog trial = shownAlert();
        // Runs of spaces are collapsed, so the check does not depend on the spacing inside the
        // formatted message.
        assertEquals("You have 1 free trials left.",
                ((TextView) trial.findViewById(android.R.id.message)).getText().toString().replaceAll(" +", " "));
        assertTrue(trial.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Try makes the PDF and spends the trial.
        trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count goes from 1 to 0; the default of -1 would show the key had been removed
        // instead.
        assertEquals(0, prefs.getInt("trialLeftPrint", -1));
        // The snackbar says to wait while the PDF is being made.
        assertEquals(main.getString(R.string.pleasewait), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());

        // None left: Try is disabled, Upgrade opens the premium screen.
        print.findViewById(R.id.lin_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        trial = shownAlert();
        // With 0 trials left the dialog still shows, but Try is disabled.
        assertFalse(trial.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The negative button is Upgrade.
        trial.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppLauncher.waitFor(() -> current() instanceof InAppPurchaseFragment, 5000);
        assertTrue(current() instanceof InAppPurchaseFragment);
        // Opening the premium screen does not make the user premium.
        assertFalse(AppSettings.cookbookPremiumTest);
    }

    @Test
    public void homeBannersFollowTheirPremiumFlag() throws Exception {
        main = AppLauncher.returning();
        RecyclerView rows = AppLauncher.homeRows(main);
        // The server's banners: "all", "premium" and "nonpremium"; the user is not premium.
        List<String> banners = new ArrayList<>();
        View soups = null;
        // Each position is scrolled in and the looper idled so its holder exists. Only banner
        // holders are collected, in feed order.
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(p);
            if (holder instanceof HomeAdapter.BannerViewHolder) {
                String title = ((HomeAdapter.BannerViewHolder) holder).title.getText().toString();
                banners.add(title);
                if (title.equals("SOUP WEEK")) soups = ((HomeAdapter.BannerViewHolder) holder).card;
            }
        }
        // Only two of the three banners show: the premium one is left out for a non-premium user.
        assertEquals("[SUNDAY BAKING, SOUP WEEK]", banners.toString());

        // A banner opens its category.
        soups.performClick();
        AppLauncher.waitFor(() -> current() instanceof RecipeGridFragment, 5000);
        // The banner hands its category to the grid as the "category" argument.
        assertEquals("Suppen", ((RecipeCategory) current().getArguments().getSerializable("category")).getName());
    }
}
