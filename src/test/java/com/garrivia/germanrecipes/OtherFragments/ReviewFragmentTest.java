package com.garrivia.germanrecipes.OtherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import recipeserver.RecipeServer;

/** The rate-and-review screen (deep link gatedreview). */
@RunWith(RobolectricTestRunner.class)
public class ReviewFragmentTest {

    private RecipeServer server;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        // Each test starts on the rating screen, opened by link for a returning user.
        server = AppLauncher.startServer();
        main = AppLauncher.returning();
        MainActivity.handleDeepLink("http://recipes.example/gatedreview", "", main.getSupportFragmentManager(), true);
        AppLauncher.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ReviewFragment, 5000);
        // This throws here if the fragment did not appear in time.
        page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aHighRatingOpensTheStoreAndIsKept() {
        ((RatingBar) page.findViewById(R.id.ratingBar_feedback)).setRating(5);
        page.findViewById(R.id.feedback_button).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garrivia.germanrecipes", store.getDataString());
        // The rating is kept under "rating" on the high path as on the low one.
        assertEquals(5f, AppSettings.prefs.getFloat("rating", 0), 0f);
    }

    @Test
    public void aLowRatingSendsTheFeedbackToTheServer() throws Exception {
        ((RatingBar) page.findViewById(R.id.ratingBar_feedback)).setRating(2);
        // With a low rating, the same button shows the text box instead of opening the store.
        page.findViewById(R.id.feedback_button).performClick();
        EditText text = page.findViewById(R.id.editText_feedback);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Zu salzig");
        page.findViewById(R.id.feedback_button_submit).performClick();

        // In each received request, ":path" and ":method" come from the request line; the other
        // keys are the sent fields.
        assertTrue(AppLauncher.waitFor(() -> server.received().stream()
                .anyMatch(r -> r.get(":path").endsWith("/feedback.php")), 10000));
        Map<String, String> sent = server.received().stream().filter(r -> r.get(":path").endsWith("/feedback.php")).findFirst().get();
        assertEquals("POST", sent.get(":method"));
        assertEquals("1", sent.get("feedback"));
        // The rating is sent as a float, so 2 becomes "2.0".
        assertEquals("2.0", sent.get("rating"));
        // The form body encodes the space as "+".
        assertEquals("Zu+salzig", sent.get("message"));
        assertEquals("com.garrivia.germanrecipes", sent.get("appname"));
        assertEquals(2f, AppSettings.prefs.getFloat("rating", 0), 0f);
    }

    @Test
    public void feedbackThatCannotBeSentIsNotShownAsSent() throws Exception {
        // With the server stopped first, sending the feedback fails.
        server.stop();
        ((RatingBar) page.findViewById(R.id.ratingBar_feedback)).setRating(2);
        page.findViewById(R.id.feedback_button).performClick();
        ((EditText) page.findViewById(R.id.editText_feedback)).setText("Zu salzig");
        page.findViewById(R.id.feedback_button_submit).performClick();

        assertTrue(AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_internet), shadowOf(shown).getMessage().toString());
        // A failed send shows no_internet and stays on the rating screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ReviewFragment);
    }
}
