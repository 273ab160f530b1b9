package com.garrivia.germanrecipes.grid;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the recipes a grid was missing (the "recipes" answer of a type=recipes request).
 * With reload the page is read again at once when it had nothing to show (fetchPages), otherwise
 * Refresh is offered. A category being made offline ends here with "downloaded" and View.
 * A failed request offers Retry.
 */
class OfflineStateHandler extends AsyncHttpResponseHandler {
    final RecipeGridFragment fragment;
    final Boolean fetchPages;
    final boolean reload;

    /**
     * fetchPages must not be null. It is unboxed in both callbacks, and a null throws inside their
     * try blocks, so that callback's UI steps are skipped.
     */
    OfflineStateHandler(RecipeGridFragment fragment, Boolean fetchPages, boolean reload) {
        this.fragment = fragment;
        this.fetchPages = fetchPages;
        this.reload = reload;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        // Decoded with the platform default charset.
        String content = new String(response);

        ArrayList<Recipe> recipes = new ArrayList<>();

        try {
            JSONObject mainObjects = new JSONObject(content);

            JSONArray jsonRecipes = mainObjects.getJSONArray("recipes");

            // A recipe lacking id, name, ingredients or directions is skipped, and the others in
            // the batch are still saved.
            for (int x = 0; x < jsonRecipes.length(); x++) {
                JSONObject singleRecipe = jsonRecipes.getJSONObject(x);

                Recipe r = new Recipe();
                try {

                    r.setCode(singleRecipe.getString("id"));
                    r.setName(singleRecipe.getString("name"));
                    r.setStepsJson(singleRecipe.getString("ingredients"));
                    r.setIngredientsJson(singleRecipe.getString("directions"));

                    // The optional fields fall back to an empty string when they are absent.
                    try {
                        r.setImageUrl(singleRecipe.getString("img"));
                    } catch (Exception ep) {
                        r.setImageUrl("");
                        ep.printStackTrace();
                    }
                    try {
                        r.setPrepTime(singleRecipe.getString("duration"));
                    } catch (Exception ep3) {
                        r.setPrepTime("");
                        ep3.printStackTrace();
                    }

                    try {
                        r.setDifficulty(singleRecipe.getString("serves"));
                    } catch (Exception ep3) {
                        r.setDifficulty("");
                        ep3.printStackTrace();
                    }

                    try {
                        r.setServings(singleRecipe.getString("calorie"));
                    } catch (Exception ep3) {
                        r.setServings("");
                        ep3.printStackTrace();
                    }

                    recipes.add(r);

                } catch (Exception ep) {
                    ep.printStackTrace();
                }
            }

            // Reached only if the whole answer parsed. An answer without a "recipes" array saves
            // nothing, but the UI steps below still run.
            fragment.helper.recipeDb.open();
            fragment.helper.recipeDb.saveRecipes(recipes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a separate try, so the fragment is updated even when parsing or saving failed.
        try {
            // A category download wins over reload, so it never triggers the page reload or the
            // Refresh offer.
            if (fragment.downloading) {
                // the recipes of the category being made offline are saved: the download is done
                fragment.downloading = false;
                fragment.updateOfflineFab();

                // Cleared before showing, so the snackbar appears at most once per download.
                if (fragment.offlineSnackPending) {
                    fragment.offlineSnackPending = false;
                    Snackbar.make(fragment.rootView, fragment.getString(R.string.catDownloaded), Snackbar.LENGTH_LONG)
                            .setAction(fragment.getString(R.string.View), new OpenOfflineClickListener(this))
                            .show();
                }
            } else if (reload) {
                if (fetchPages) {
                    fragment.syncDone = true;
                    // Runs on the thread pool, so the load is not queued behind other AsyncTasks
                    // on the serial executor.
                    fragment.new RecipeLoadTask(fragment.page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    String message = fragment.getString("favourites".equals(fragment.type) ? R.string.new_favs_found : R.string.new_homeTiles_found);
                    Snackbar.make(fragment.rootView, message, Snackbar.LENGTH_LONG)
                            .setAction(fragment.getString(R.string.refresh_button), new RefreshClickListener(this))
                            .show();
                }
            }
        } catch (Exception e) {
            // A UI failure, such as getString on a detached fragment, is logged and dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        try {
            // The spinner and the download state are reset before Retry is offered, so neither is
            // left showing as in progress.
            if (fetchPages) {
                fragment.progressWheel.setVisibility(View.GONE);
            }
            if (fragment.downloading) {
                fragment.downloading = false;
                fragment.updateOfflineFab();
            }

            // The message depends on connectivity: with a connection the page failed to load, and
            // without one the user is told there is no internet.
            String message = AppSettings.checkConnection(fragment.getActivity(), false)
                    ? fragment.getString(R.string.error_loading_recipePage) : fragment.getString(R.string.no_internet);
            Snackbar.make(fragment.rootView, message, Snackbar.LENGTH_LONG)
                    .setAction(fragment.getString(R.string.retry), new RetryClickListener(this))
                    .show();
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }
}
