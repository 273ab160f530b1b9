package com.garrivia.germanrecipes.grid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.model.Recipe;

import org.apache.http.impl.client.AbstractHttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import recipeserver.RecipeServer;

/** What the recipe screens show, read the way a user reads them, and calls to the server stand-in. */
public final class RecipeScreens {

    private RecipeScreens() {
    }

    /**
     * Starts MainActivity for a returning user and waits until its home feed shows and has stored
     * the recipes it lists, so later screens don't share the store with the feed's downloads.
     */
    static MainActivity returningHome() throws Exception {
        MainActivity main = AppLauncher.returning();
        AppLauncher.homeRows(main);
        // A stored r110 is the sign that the feed has finished storing its recipes; waitFor gives
        // up after its 15000 limit.
        AppLauncher.waitFor(() -> stored(main, "r110") != null, 15000);
        return main;
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static RecyclerView list(MainActivity main, int id) {
        Fragment fragment = current(main);
        // Null while no fragment is in the container or its view is not yet created; rows and
        // gridNames then return an empty list.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    /** The shown texts of every row of the list, one string a row, scrolling it from top to bottom. */
    public static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows near the visible window, so each position is scrolled
            // to and the main looper idled before its holder is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A row with no holder still adds "", so the result has one entry per adapter
            // position.
            out.add(row == null ? "" : texts(row.itemView).trim());
        }
        // Scrolls back to the top so the next lookup starts from the first row.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return out;
    }

    /** The recipe names of a recipe grid, in order. */
    static List<String> gridNames(MainActivity main) {
        List<String> out = new ArrayList<>();
        RecyclerView grid = list(main, R.id.recycler_grid);
        if (grid == null || grid.getAdapter() == null) return out;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(i);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.dishname);
            // Unlike rows, a missing holder or hidden name adds nothing, so the result can be
            // shorter than the adapter count.
            if (name != null && name.isShown()) out.add(name.getText().toString());
        }
        return out;
    }

    /** The card of the named recipe in the grid, scrolled into view. */
    static View card(MainActivity main, String name) {
        // Expects the grid to be on screen.
        RecyclerView grid = list(main, R.id.recycler_grid);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(i);
            TextView title = row == null ? null : row.itemView.findViewById(R.id.dishname);
            // The whole name must match exactly; the grid_card inside the row is returned, not the
            // row itself.
            if (title != null && name.equals(title.getText().toString())) return row.itemView.findViewById(R.id.grid_card);
        }
        return null;
    }

    /**
     * Visible, non-empty texts in depth-first order, each followed by " | ", e.g. a title and a
     * time give "Kuchen | 30 min | ". Buttons count too, since they are TextViews.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.isShown() && text.length() > 0 ? text + " | " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The action button of the shown snackbar with the given text, or null. */
    static View snackbarAction(MainActivity main, String text) {
        return snackbarAction(main.getWindow().getDecorView(), text);
    }

    private static View snackbarAction(View view, String text) {
        // The view with the snackbar_text id is cast to TextView; only a shown one with exactly
        // this text matches.
        if (view.getId() == R.id.snackbar_text && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            // The search starts from the text's parent, where the action sits beside it.
            return ((View) view.getParent()).findViewById(R.id.snackbar_action);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = snackbarAction(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The recipe as the app's store holds it, or null. */
    static Recipe stored(MainActivity main, String code) {
        // Any RuntimeException while opening or reading is returned as null, so a poll such as
        // returningHome's just tries again.
        try {
            main.appSettings.recipeDb.open();
            return main.appSettings.recipeDb.getRecipe(code);
        } catch (RuntimeException busy) {
            return null;
        }
    }

    /** Removes recipes from the app's store, as on a device that has not downloaded them yet. */
    static void forget(MainActivity main, String... codes) {
        main.appSettings.recipeDb.open();
        for (String code : codes) main.appSettings.recipeDb.deleteRecipe(code);
    }

    static boolean favourite(MainActivity main, String code) {
        // Only the code is set, so the lookup goes by code alone.
        Recipe recipe = new Recipe();
        recipe.setCode(code);
        main.appSettings.recipeDb.open();
        return main.appSettings.recipeDb.isFavourite(recipe);
    }

    /** Asks the server stand-in directly, e.g. "type=getFavourite". */
    static String ask(RecipeServer server, String query) {
        try {
            // The query is appended as given, not encoded. For a status of 400 or more,
            // getInputStream throws, and that surfaces as UncheckedIOException.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/grid.php?" + query).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Makes the server's answers to requests whose query holds the given text arrive as 404. */
    static void answer404(MainActivity main, String queryPart) {
        ((AbstractHttpClient) main.appSettings.getAsyncClient().getHttpClient()).addResponseInterceptor((response, context) -> {
            // Matches on a substring of the request URI. Only the status is rewritten, after the
            // server has answered. The interceptor stays on the client for every later response.
            Object request = context.getAttribute("http.request");
            if (request instanceof org.apache.http.HttpRequest
                    && ((org.apache.http.HttpRequest) request).getRequestLine().getUri().contains(queryPart)) {
                response.setStatusCode(404);
            }
        });
    }
}
