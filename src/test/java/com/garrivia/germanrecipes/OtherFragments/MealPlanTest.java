package com.garrivia.germanrecipes.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.grid.RecipeScreens;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.MealPlannerDao;
import com.garrivia.germanrecipes.settings.MealPlannerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import recipeserver.RecipeServer;

/** The meal planner: a plan made from a recipe page, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MealPlanTest {

    private RecipeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen being shown is whatever fragment sits in frame_container.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A returning user, signed in with Google from the drawer's dialog. */
    private void signedIn() throws Exception {
        main = AppLauncher.returning();
        // The extras carry the account the sign-in screen would return.
        AppLauncher.signIn(main, R.id.btn_sign_in, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-7").putExtra("email", "cook@example.com"));
    }

    private RecyclerView openRecipe(String code) throws Exception {
        // Opens the recipe the same way an incoming link would.
        MainActivity.handleDeepLink("http://recipes.example/recipe/" + code, "", main.getSupportFragmentManager(), false);
        AppLauncher.waitFor(() -> {
            RecyclerView rows = main.findViewById(R.id.recycler_recipe);
            // Fewer than six rows counts as not loaded yet.
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5;
        }, 15000);
        return main.findViewById(R.id.recycler_recipe);
    }

    /** The recipe page's meal-plan row (the second row). */
    private View mealPlanRow(RecyclerView rows) {
        // Lets pending layout run. findViewHolderForAdapterPosition returns null for a row that is
        // not bound.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rel_mealplanner);
    }

    private List<MealPlannerItem> plans() {
        // Reads the database directly rather than the screen. The DAO is closed even if getAll
        // throws.
        MealPlannerDao dao = new MealPlannerDao(main);
        dao.open();
        try {
            return dao.getAll();
        } finally {
            dao.close();
        }
    }

    private View card(int index) {
        GridView grid = main.findViewById(R.id.mainListView);
        // getChildAt returns null past the last card shown, so null means "no such card".
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(index);
    }

    @Test
    public void signedOutTheMealPlanRowAsksToSignIn() throws Exception {
        main = AppLauncher.returning();
        RecyclerView rows = openRecipe("r102");
        mealPlanRow(rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertNotNull(signIn);
        assertTrue(signIn.isShowing());
        assertNotNull(signIn.findViewById(R.id.btn_sign_in));
        // A signed-out tap only opens the sign-in dialog; the recipe stays on screen.
        assertTrue(current() instanceof RecipeFragment);
    }

    @Test
    public void leavingTheAppWhilePlanningARecipeWithItsDetailsLoadedSavesTheScreen() throws Exception {
        signedIn();
        RecyclerView rows = openRecipe("r101");
        assertTrue(AppLauncher.waitFor(() -> RecipeScreens.rows(rows).toString().contains("Serve with potato salad"), 10000));
        // Waiting for the details may have scrolled the list; scrolling back rebinds row 1 so
        // mealPlanRow finds it.
        rows.scrollToPosition(0);
        mealPlanRow(rows).performClick();
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment, 5000);

        // Leaving the app saves the screens' state, which Android then writes to a Parcel.
        Bundle state = new Bundle();
        // Saving state alone would not fail. Writing the Bundle to a Parcel fails if the state
        // holds a value that cannot be parcelled.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() > 0);
        parcel.recycle();
    }

    @Test
    public void planSavedWithTheOfferedDateIsListedOpenedAndDeleted() throws Exception {
        signedIn();
        RecyclerView rows = openRecipe("r102");
        mealPlanRow(rows).performClick();
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment, 5000);

        // Name the plan and save it, leaving the offered date and time as they are.
        ((EditText) main.findViewById(R.id.event_name_edittext)).setText("Sunday lunch");
        // card_view saves the plan.
        main.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<MealPlannerItem> saved = plans();
        assertEquals(1, saved.size());
        MealPlannerItem plan = saved.get(0);
        assertEquals("Sunday lunch", plan.getPlannerTitle());
        assertEquals("Sauerbraten", plan.getRecipeName());
        assertEquals("r102", plan.getUrl());
        assertNotNull(plan.getDate());
        assertNotNull(plan.getTime());
        // The reminder is set for one hour before the planned time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The stored date and time use "dd/MM/yy HH:mm". For example, "01/06/30 12:00" gives an
        // alarm at 11:00 that day.
        long planned = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ENGLISH).parse(plan.getDate() + " " + plan.getTime()).getTime();
        // 3600000 ms is one hour.
        assertEquals(planned - 3600000L, alarms.getNextScheduledAlarm().triggerAtTime);
        // Saving returns to the recipe.
        assertTrue(current() instanceof RecipeFragment);

        // The planner lists it.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_mealplan, 0);
        // Waits for the card too, since the grid fills after the screen appears.
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment2 && card(0) != null, 5000);
        assertEquals("Sunday lunch", ((TextView) card(0).findViewById(R.id.plannetTitle)).getText().toString());
        assertEquals("Sauerbraten", ((TextView) card(0).findViewById(R.id.dishname)).getText().toString());

        // Its card opens the recipe by code.
        card(0).findViewById(R.id.grid_card).performClick();
        // edit_import in the card's dialog opens the planned recipe.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_import).performClick();
        AppLauncher.waitFor(() -> current() instanceof RecipeFragment, 5000);
        assertEquals("r102", ((Recipe) current().getArguments().getSerializable("recipe")).getCode());
        // Back returns to the planner list.
        main.onBackPressed();
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment2 && card(0) != null, 5000);

        // And deletes it: the planner shows its empty hint.
        card(0).findViewById(R.id.grid_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_recipe).performClick();
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment2 && current().getView() != null
                && current().getView().findViewById(R.id.emptyHint).getVisibility() == View.VISIBLE, 5000);
        assertTrue(plans().isEmpty());
        // A null first card means the grid has no children left.
        assertNull(card(0));
        // Deleting the last plan leaves the activity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void morePlansThanFiveHundredAreAllListed() throws Exception {
        main = AppLauncher.returning();
        MealPlannerDao dao = new MealPlannerDao(main);
        dao.open();
        // 501 plans, one more than 500, so a list capped at 500 would fail the count below.
        for (int i = 0; i < 501; i++) {
            dao.addPlan("Plan " + i, "Sauerbraten", "r102", "01/06/30", "12:00", "");
        }
        dao.close();

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_mealplan, 0);
        AppLauncher.waitFor(() -> current() instanceof MealPlanFragment2 && card(0) != null, 5000);
        assertEquals(501, ((GridView) main.findViewById(R.id.mainListView)).getAdapter().getCount());
        // The last plan added comes first in the grid.
        assertEquals("Plan 500", ((TextView) card(0).findViewById(R.id.plannetTitle)).getText().toString());
    }
}
