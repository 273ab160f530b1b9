/*
 * Shows one recipe's detail page in a RecyclerView. onCreateView reads the Recipe argument, takes
 * the settings and the local recipe store, and starts RecipeLoadTask. That task reads the full
 * recipe from the store off the main thread and builds the parallel viewTypes/positions lists for
 * RecipeDetailAdapter. When the read fails, onRecipeLoaded fetches the recipe with loadRecipes,
 * which saves it and starts RecipeLoadTask again, within the loadAttempts and retryCount limits. A
 * successful load attaches the adapter, loads related recipes and sets up the activity's shared
 * floating button for forking; other methods handle sharing, the timed cooking-mode popup, and
 * app-indexing calls paired across onStart and onPause.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.ImagePauseScrollListener;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.Activities.ImportActivity;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2;
import com.garrivia.germanrecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.germanrecipes.adapters.RecipeDetailAdapter;
import com.garrivia.germanrecipes.database.FavouritesStore;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.SwipeListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeFragment extends Fragment {
    /**
     * Built by RecipeLoadTask on its background thread and null until a load succeeds; the calls
     * on it in onPause, onResume and addNativeAdItem sit inside try blocks for that reason.
     */
    RecipeDetailAdapter adapter;
    /**
     * Set by addNativeAdItem; the popup's countdown checks it so a popup already closed by a tap
     * or swipe is not animated out and converted a second time.
     */
    boolean adDismissed = false;
    /**
     * Holds the result of the activity's interstitial checks; when true, onRecipeLoaded skips
     * setupForkButton so the fork button is not shown.
     */
    boolean adShown = false;

    AppSettings settings;
    FavouritesStore recipeStore;
    /**
     * Parallel to positions: entry i gives the kind of row i, and positions.get(i) gives the index
     * inside that kind, such as which ingredient. Every add to one list is paired with an add to
     * the other, so both sizes stay equal.
     */
    ArrayList<String> viewTypes;
    ArrayList<Integer> positions;
    /**
     * Becomes true only in setupForkButton's fork and English branches; onResume calls
     * setupForkButton again only when it is true, which restores the button that onPause hides.
     */
    boolean fabVisible = false;
    RecyclerView recyclerView;
    ProgressWheel progressWheel;
    public Recipe recipe;
    ImageLoader imageLoader;
    public View transparentView;
    /**
     * Keeps the page-view analytics and the interstitial counter call in onCreateView to the first
     * time this instance builds its view.
     */
    boolean hasLoaded = false;
    /**
     * Incremented at the start of every RecipeLoadTask run; after a network fetch of the main
     * recipe, loadRecipes starts the task again only while this is below 3.
     */
    int loadAttempts = 0;
    /**
     * Counts network fetches started by onRecipeLoaded after a failed store read; at 2, a further
     * failure shows the retry or error dialog instead.
     */
    int retryCount = 0;
    /**
     * True when the store already holds a related-recipes list for this code; onRecipeLoaded then
     * fills the related rows from the store instead of the network.
     */
    boolean isSaved = false;
    /**
     * Cached so onCreateView inflates and starts loading only once per instance; a later call,
     * such as after a back-stack return, returns the same view unchanged.
     */
    View rootView;
    RelativeLayout nativeAdLayout;
    ImageView nativeAdImage;
    /**
     * True while the cooking-mode popup is on screen; it stops onResume from showing the floating
     * button over the popup.
     */
    boolean adPopupActive = false;

    /**
     * Fetches the codes of recipes related to this one, saves the whole response under the current
     * recipe's code, refreshes the adapter's related rows from the store, and then downloads only
     * the related recipes the store lacks.
     */
    private void loadRelatedRecipes(final String recipeCode) {
        //fetch the related recipe codes
        String codeUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
        // The recipe code is URL-encoded in this URL; the other URLs in this class append the code
        // as it is.
        codeUrl = codeUrl + "?type=related" + "&page=" + URLEncoder.encode(recipeCode) + settings.buildQueryParams();

        AsyncHttpClient client = settings.getAsyncClient();

        // The handler is created here from onRecipeLoaded, which runs in onPostExecute, so the
        // loopj callbacks below are delivered on the main thread and may touch the adapter.
        client.get(codeUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String content = new String(response);
                ArrayList<String> codes = new ArrayList<>();


                try {
                    // The response must be an object with a "recipeCodes" array of strings; if
                    // parsing fails or the key is missing, the outer catch drops the response, so
                    // nothing is saved and the related rows are not refreshed.
                    JSONObject mainObjects = new JSONObject(content);
                    JSONArray jsonRecipes = mainObjects.getJSONArray("recipeCodes");
                    recipeStore.open();
                    // Saving this list is what makes hasRelatedList true on the next load, so that
                    // load takes the offline branch in onRecipeLoaded.
                    recipeStore.saveRelatedList(recipe.getCode(), mainObjects);
                    recipeStore.close();

                    for (int x = 0; x < jsonRecipes.length(); x++) {
                        codes.add(jsonRecipes.getString(x));
                    }

                    recipeStore.open();
                    // An empty result means every related recipe is already stored; a non-empty
                    // one goes as it is into the page parameter of the recipes request below.
                    String missingCodes = recipeStore.getMissingCodes(codes);
                    recipeStore.close();

                    try {
                        // The related rows are refreshed straight away with what the store holds;
                        // recipes fetched below are only saved and appear on a later refresh.
                        adapter.new RelatedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }

                    if (!missingCodes.isEmpty()) {
                        try {
                            String recipeUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                            recipeUrl = recipeUrl + "?type=recipes" + "&page=" + missingCodes + settings.buildQueryParams();
                            // With the tag "relatedRecipe", loadRecipes only saves the results and
                            // does not start RecipeLoadTask again.
                            loadRecipes(recipeUrl, "relatedRecipe");
                        } catch (Exception es) {
                            es.printStackTrace();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // A failed related request is ignored, so the related rows keep whatever the store
            // provided.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {


            }


        });

    }

    /**
     * Sends a delete request for the code and, only after a successful response, removes the local
     * copy, shows a confirmation snackbar and leaves the page; on failure the local recipe stays.
     */
    private void deleteRecipe(final String recipeCode) {
        String codeUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9tYXN0ZXIucGhw", 0));
        codeUrl = codeUrl + "?type=delRebound" + "&page=" + recipeCode + settings.buildQueryParams();

        AsyncHttpClient client = settings.getAsyncClient();

        client.get(codeUrl, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    recipeStore.open();
                    // The local delete runs only in onSuccess, so a failed request leaves the
                    // recipe on this device.
                    recipeStore.deleteRecipe(recipeCode);
                    ((MainActivity) getActivity()).showSnackbar(getString(R.string.import_deleted), false, null, "", "");
                    try {
                        // Going back pops this page, since the recipe it shows has just been
                        // removed.
                        getActivity().onBackPressed();
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

        });

    }

    /**
     * Creates the typeface from the asset file on each call; the result goes to the adapter's
     * constructor.
     */
    private Typeface getRobotoTypeface() {
        return Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Regular.ttf");
    }

    /**
     * Loads the same asset as getRobotoTypeface; the adapter receives both values as separate
     * arguments.
     */
    private Typeface getRobotoTypefaceFallback() {
        return Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Regular.ttf");
    }

    /**
     * Sets up the activity's shared floating button according to the recipe. A recipe with
     * category "forks" gets the edit icon and an options dialog; any other recipe gets the fork
     * icon and the fork flow when the app language is "en"; in all other cases the button is left
     * as it is. Each call replaces the click listener, so repeated calls from onResume do not
     * stack handlers.
     */
    public void setupForkButton() {
        try {
            //check if this is fork , add editing button, else add button to enable
            if (!recipe.getCategory().isEmpty() && recipe.getCategory().equals("forks")) {
                ((MainActivity) getActivity()).fabPrimary.setImageResource(R.drawable.ic_action_new);
                // Recorded so onResume can bring the button back after onPause hides it.
                fabVisible = true;
                ((MainActivity) getActivity()).fabPrimary.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).fabPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        try {
                            // custom dialog
                            final Dialog dialog = new Dialog(getActivity());
                            // The options dialog comes from a layout with four actions (edit,
                            // delete, share and view source), each wired below; every action
                            // dismisses the dialog first.
                            dialog.setCancelable(true);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.import_view_options);
                            dialog.show();
                            TextView edit = (TextView) dialog.findViewById(R.id.edit_import);
                            TextView delete = (TextView) dialog.findViewById(R.id.delete_recipe);
                            TextView share = (TextView) dialog.findViewById(R.id.share_recipe_txt);
                            final TextView viewSource = (TextView) dialog.findViewById(R.id.view_source);

                            try {
                                // For forks the notes field serves as the source link, as openUrl
                                // below shows, so the view-source action is hidden when there are
                                // no notes.
                                if (recipe.getNotes() == null || recipe.getNotes().isEmpty()) {
                                    viewSource.setVisibility(View.GONE);

                                }
                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }

                            // Flurry event parameters; the same country, code and name keys recur
                            // in the other fork events of this class.
                            Map<String, String> aparams = new HashMap<>();
                            aparams.put("country", AppSettings.simCountry);
                            aparams.put("short-code", recipe.getCode());
                            aparams.put("forked name", recipe.getName());


                            FlurryAgent.logEvent("My Forks Options", aparams);

                            try {
                                // Each trackEvent call has its own try so a tracking failure
                                // cannot stop the listeners below from being set.
                                AppSettings.trackEvent("Forking", "Fork options button", recipe.getName() + " #" + recipe.getCode(), false);

                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }

                            share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The dialog is dismissed before shareRecipe opens the system
                                    // chooser.
                                    shareRecipe();
                                    try {
                                        AppSettings.trackEvent("Forking", "Fork share", recipe.getName() + " #" + recipe.getCode(), false);

                                    } catch (Exception ep) {
                                        ep.printStackTrace();
                                    }

                                }
                            });

                            edit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        recipeStore.open();
                                        // The local copy is removed before editing; ImportActivity
                                        // then receives the code with an "&edit" suffix as its url
                                        // extra and the edit title.
                                        recipeStore.deleteRecipe(recipe.getCode());

                                        Map<String, String> params = new HashMap<>();
                                        params.put("country", AppSettings.simCountry);
                                        params.put("forked name", recipe.getName());
                                        params.put("short-code", recipe.getCode());

                                        FlurryAgent.logEvent("My Forks - edit recipe", params);

                                        try {
                                            AppSettings.trackEvent("Forking", "Fork edit", recipe.getName() + " #" + recipe.getCode(), false);

                                        } catch (Exception ep) {
                                            ep.printStackTrace();
                                        }

                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), ImportActivity.class);

                                        intent.putExtra("title", getString(R.string.import_edit_title));

                                        intent.putExtra("url", recipe.getCode() + "&edit");

                                        startActivity(intent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });


                            delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Delete asks for confirmation first; deleteRecipe then sends
                                    // the request and does the local removal only if the server
                                    // call succeeds.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.confirm))
                                            .setCancelable(true)
                                            .setMessage(getString(R.string.import_delete_confirm))
                                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Analytics below are logged at confirmation time,
                                                    // before the request's outcome is known.
                                                    deleteRecipe(recipe.getCode());


                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("country", AppSettings.simCountry);
                                                    params.put("short-code", recipe.getCode());
                                                    params.put("forked name", recipe.getName());

                                                    FlurryAgent.logEvent("My Forks - delete", params);

                                                    try {
                                                        AppSettings.trackEvent("Forking", "Fork delete", recipe.getName() + " #" + recipe.getCode(), false);

                                                    } catch (Exception ep) {
                                                        ep.printStackTrace();
                                                    }


                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                // Cancel only closes the confirmation; the recipe
                                                // stays.
                                                public void onClick(DialogInterface dialog, int which) {


                                                }
                                            });
                                    alertDialog.show();
                                }
                            });

                            viewSource.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();


                                        // The tap opens the source only when notes exist;
                                        // otherwise it just closes the dialog.
                                        if (recipe.getNotes() != null && !recipe.getNotes().isEmpty()) {

                                            Map<String, String> nparams = new HashMap<>();
                                            nparams.put("country", AppSettings.simCountry);
                                            nparams.put("short-code", recipe.getCode());
                                            nparams.put("url", recipe.getNotes());
                                            nparams.put("forked name", recipe.getName());
                                            nparams.put("native", "0");

                                            FlurryAgent.logEvent("My Forks - view source", nparams);

                                            try {
                                                AppSettings.trackEvent("Forking", "Fork viewSource", recipe.getName() + " #" + recipe.getCode(), false);

                                            } catch (Exception ep) {
                                                ep.printStackTrace();
                                            }
                                            // The notes value is passed to openUrl as the address
                                            // to open.
                                            AppSettings.openUrl(recipe.getNotes(), getActivity());

                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            } else if (AppSettings.language.equals("en")) {


                //if this is not a fork & language is English, lets enable forking button for in app forking
                ((MainActivity) getActivity()).fabPrimary.setImageResource(R.drawable.fork_white);
                // A recipe that is not a fork gets the fork icon here only for the "en" language;
                // other languages leave the button untouched.
                fabVisible = true;
                ((MainActivity) getActivity()).fabPrimary.setVisibility(View.VISIBLE);

                    /*forking button click*/
                ((MainActivity) getActivity()).fabPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // On the first fork the tutorial images start downloading at once,
                            // whatever the user answers, and a prompt offers the tutorial; after
                            // that, a plain confirmation is shown.
                            if (AppSettings.firstFork) {
                                //first fork: offer the tutorial
                                new PreloadTutorialsTask().execute();

                                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.fork_tutorial_promt_title));
                                alertDialog.setMessage(getString(R.string.fork_tutorial_promt));

                                // "No" clears the first-fork flag and goes straight into a native
                                // fork in ImportActivity, the same as the continue path below.
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        alertDialog.cancel();

                                        //never ask again
                                        AppSettings.setFirstFork(false);

                                        Map<String, String> params = new HashMap<>();
                                        params.put("recipe name", recipe.getName());
                                        params.put("recipe url", recipe.getCode());
                                        params.put("country", AppSettings.simCountry);

                                        FlurryAgent.logEvent("Forking Native Recipe", params);

                                        try {
                                            AppSettings.trackEvent("Forking", "New native fork Invoked", recipe.getName() + " #" + recipe.getCode(), false);

                                        } catch (Exception ep) {
                                            ep.printStackTrace();
                                        }


                                        Intent intent = new Intent(getActivity(), ImportActivity.class);

                                        intent.putExtra("title", getString(R.string.import_edit_title));
                                        intent.putExtra("source", "nativeImport");

                                        // A native fork is marked by the "nativeImport" source
                                        // extra and by "&isnative=1" appended to the code in the
                                        // url extra.
                                        intent.putExtra("url", recipe.getCode() + "&isnative=1");

                                        startActivity(intent);

                                    }
                                });
                                // "Yes" also clears the flag but opens only the tutorial slider;
                                // no fork is started.
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            //never ask again
                                            AppSettings.setFirstFork(false);

                                            Intent intent = new Intent(getActivity(), Tutorial_Slider.class);
                                            startActivity(intent);
                                            alertDialog.cancel();

                                            AppSettings.trackEvent("Tutorials", "Forks tutorials opened from recipe page", AppSettings.language, false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                alertDialog.setIcon(R.drawable.fork2);
                                // Not cancelable, so the prompt can only close through one of its
                                // two buttons.
                                alertDialog.setCancelable(false);
                                alertDialog.show();


                            } else {
                                // Later forks get a confirmation whose continue button starts the
                                // native fork with the same extras as above.
                                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.fork_promt_title));
                                alertDialog.setMessage(getString(R.string.fork__promt));

                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.cancel();


                                        Map<String, String> params = new HashMap<>();
                                        params.put("recipe name", recipe.getName());
                                        params.put("recipe url", recipe.getCode());
                                        params.put("country", AppSettings.simCountry);

                                        FlurryAgent.logEvent("Forking Native Recipe", params);

                                        try {
                                            AppSettings.trackEvent("Forking", "New native fork Invoked", recipe.getName() + " #" + recipe.getCode(), false);

                                        } catch (Exception ep) {
                                            ep.printStackTrace();
                                        }


                                        Intent intent = new Intent(getActivity(), ImportActivity.class);

                                        intent.putExtra("title", getString(R.string.import_edit_title));
                                        intent.putExtra("source", "nativeImport");

                                        intent.putExtra("url", recipe.getCode() + "&isnative=1");

                                        startActivity(intent);

                                    }
                                });
                                // Cancel only closes the dialog; the first-fork flag is unchanged
                                // on this path.
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            alertDialog.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                alertDialog.setCancelable(false);
                                alertDialog.setIcon(R.drawable.fork2);

                                alertDialog.show();


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads every URL in the tutorials image array through the shared ImageLoader.
     * loadImageSync blocks for each image, so the work stays in doInBackground; the completion
     * hook does nothing.
     */
    public class PreloadTutorialsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {


            String[] images = getResources().getStringArray(R.array.tutorials_webpUrls);

            ImageLoader imageLoader = ImageLoader.getInstance();

            for (String image : images) {
                imageLoader.loadImageSync(image);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // onPostExecute hands over to onPreloadDone, which is empty.
            onPreloadDone(result);


        }

        protected void onPreloadDone(Void result) {


        }


    }


    /**
     * Downloads recipes from the given URL, parses the "recipes" array into Recipe objects and
     * saves them all to the store. Only the tag "mainRecipe" starts RecipeLoadTask again after
     * saving and shows a dialog on failure; the related fetch passes another tag and only fills
     * the store.
     */
    public void loadRecipes(String url, final String tag) {

        AsyncHttpClient client = settings.getAsyncClient();

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The response bytes are decoded with the platform default charset.
                String content = new String(response);

                ArrayList<Recipe> recipes = new ArrayList<>();

                recipeStore.open();
                try {

                    JSONObject mainObjects = new JSONObject(content);

                    JSONArray jsonRecipes = mainObjects.getJSONArray("recipes");


                    // Each recipe is parsed in its own try: a missing id, name, ingredients or
                    // directions value skips only that entry, while the optional fields below fall
                    // back to an empty string.
                    for (int x = 0; x < jsonRecipes.length(); x++) {
                        JSONObject singleRecipe = jsonRecipes.getJSONObject(x);

                        Recipe r = new Recipe();
                        try {

                            // The values are copied into Recipe using the key-to-setter pairs
                            // written here.
                            r.setCode(singleRecipe.getString("id"));
                            r.setName(singleRecipe.getString("name"));
                            r.setStepsJson(singleRecipe.getString("ingredients"));
                            r.setIngredientsJson(singleRecipe.getString("directions"));

                            try {
                                // A missing "img" key leaves an empty image URL instead of
                                // dropping the recipe.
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


                            //now add recipe to list
                            recipes.add(r);


                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }


                    }

                    //finally save to database
                    recipeStore.saveRecipes(recipes);
                    // Every parsed recipe is saved in one call; an empty "recipes" array still
                    // reaches this and saves an empty list.
                    recipeStore.close();


                    if (tag != null && tag.equals("mainRecipe")) {
                        //the recipe page failed to load before; retry it from the database

                        if (loadAttempts < 3) {
                            // Trace of the limits: the first task run (loadAttempts 1) fails, so
                            // onRecipeLoaded fetches (retryCount 1); after saving, run 2 fails and
                            // fetches (retryCount 2); run 3 fails and, with retryCount at 2, the
                            // dialogs are shown. A fourth run after a fetch is blocked by this
                            // check.
                            new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    }


                } catch (Exception e) {
                    // A response that cannot be parsed hides the progress wheel without showing a
                    // dialog.
                    if (progressWheel != null) {
                        progressWheel.setVisibility(View.GONE);
                    }
                    e.printStackTrace();

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                try {
                    // Any failed request hides the wheel, but only the main-recipe fetch goes on
                    // to show a dialog.
                    if (progressWheel != null) {
                        progressWheel.setVisibility(View.GONE);
                    } else {

                    }
                    // checkConnection decides which dialog appears: the retry dialog when it
                    // reports no connection, otherwise the error dialog.
                    if (tag != null && tag.equals("mainRecipe")) {
                        //show dialog

                        if (!AppSettings.checkConnection((getActivity()), true)) {
                            //no internet connection
                            createRetryDialog().show();
                        } else {
                            //error loading recipes
                            createErrorDialog().show();

                        }

                    }

                } catch (Exception ep) {
                    ep.printStackTrace();
                }
            }


        });

    }

    /**
     * Reads the full recipe from the store on a background thread and builds the row lists and the
     * adapter; onPostExecute then chooses between showing the page, fetching the recipe from the
     * network, or showing a dialog.
     */
    public class RecipeLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by any exception in doInBackground, which includes the recipe being absent from the
         * store.
         */
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counted before any work, so a failed run still counts toward the limit that
            // loadRecipes checks.
            loadAttempts++;
            //load all ingredients &  steps recipe from database
            try {
                recipeStore.open();
                // If the store returns null, it is closed, the setCategory call below throws, and
                // the catch marks the load as failed. A recipe missing from the database therefore
                // leads to a network fetch.
                Recipe dbRecipe = recipeStore.getRecipe(recipe.getCode());
                if (dbRecipe == null)
                    recipeStore.close();
                // The category from the passed-in recipe is carried onto the stored copy; the fork
                // checks below and in setupForkButton read it.
                dbRecipe.setCategory(recipe.getCategory());
                //also check if recipe  is saved
                try {
                    // A failure here counts as "not saved", which makes onRecipeLoaded fetch
                    // related recipes from the network.
                    isSaved = recipeStore.hasRelatedList(recipe.getCode());
                } catch (Exception e) {
                    isSaved = false;
                    e.printStackTrace();
                }

                recipeStore.close();
                if (dbRecipe != null) {
                    // From here on every method reads the stored copy through this field instead
                    // of the passed-in argument.
                    recipe = dbRecipe;


                    //prepare view types and position
                    viewTypes = new ArrayList<>();
                    positions = new ArrayList<>();
                    //Lets add the main image
                    viewTypes.add("mainImg");
                    positions.add(0);

                    viewTypes.add("mealPlan");

                    positions.add(0);


                    viewTypes.add("ingredientsTitle"); //too use in header
                    positions.add(0);

                    //lets add all the ingredients
                    for (int x = 0; x < recipe.getSteps().size(); x++) {
                        viewTypes.add("ingredients");
                        positions.add(x);
                    }

                    // adding options
                    viewTypes.add("options");
                    positions.add(0);


                    viewTypes.add("directionsTitle"); //too use in header
                    positions.add(0);

                    //lets add all the directions
                    viewTypes.add("directions");
                    positions.add(0);

                        /*finally adding other options*/
                if(AppSettings.checkConnection(getActivity(), false)){
                if (!recipe.getCategory().equals("forks")) {

                    viewTypes.add("imageUploads");
                    positions.add(0);
                }


                try{
                    viewTypes.add("comments");
                    positions.add(0);



                }catch (Exception e){

                    e.printStackTrace();
                }

                    viewTypes.add("info");
                    positions.add(0);

                   }

                    viewTypes.add("RelatedTitle");
                    positions.add(0);

                    viewTypes.add("related");
                    positions.add(0);
                    //no print option for the Korean, Chinese and Japanese versions
                    if (!AppSettings.language.toLowerCase().equals("ko") && !AppSettings.language.toLowerCase().equals("zh-cn")&& !AppSettings.language.toLowerCase().equals("ja")) {

                        viewTypes.add("print");
                        positions.add(0);

                    }


                    viewTypes.add("dmca");
                    positions.add(0);

                    viewTypes.add("share");
                    positions.add(0);


                    boolean fork = false;

                    // The fork flag passed to the adapter comes from the same "forks" category
                    // test used in setupForkButton.
                    if (!recipe.getCategory().isEmpty()) {
                        if (recipe.getCategory().equals("forks")) {
                            fork = true;

                        }

                    }

                    // The adapter is built here on the background thread and gets the activity's
                    // floating button and this fragment, so it can act on both later.
                    adapter = new RecipeDetailAdapter(getActivity(), recipe, positions, viewTypes, 1, settings, fork, ((MainActivity) getActivity()).fabPrimary, getRobotoTypeface(), getRobotoTypefaceFallback(), getActivity().getSupportFragmentManager(), imageLoader, transparentView, RecipeFragment.this);


                }

            } catch (Exception e) {
                loadFailed = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onRecipeLoaded(result);


        }

        /**
         * Runs on the main thread after doInBackground. A failed read with retries left fetches
         * the recipe again; a successful read shows the page; a failed read with no retries left
         * shows a dialog.
         */
        protected void onRecipeLoaded(Void result) {
            try {


                if (loadFailed && retryCount < 2) {


                    try {
                        // An interstitial may appear before the retry; a true result also keeps
                        // setupForkButton from running once the page loads.
                        adShown = ((MainActivity) getActivity()).maybeShowInterstitialOnCountB();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Incremented before the request, so two failed reads use up both network
                    // retries.
                    retryCount++;
                    progressWheel.setVisibility(View.VISIBLE);

                    String baseUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                    // The code is appended without URL encoding, and forks add "&forks=1" before
                    // the common query parameters.
                    baseUrl = baseUrl + "?type=recipes" + "&page=" + recipe.getCode();
                    // The "forks" flag here is read from the category, the fork marker.
                    if (recipe.getCategory() != null && recipe.getCategory().equals("forks")) {

                        baseUrl = baseUrl + "&forks=1";
                    }

                    baseUrl = baseUrl + settings.buildQueryParams();
                    // With the tag "mainRecipe", loadRecipes saves the result and starts
                    // RecipeLoadTask again while loadAttempts is below 3.
                    loadRecipes(baseUrl, "mainRecipe");


                } else if (!loadFailed) {
                    recyclerView.setHasFixedSize(true);

                    // use a linear layout manager
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);

                    // Add pause on scroll listener
                    recyclerView.addOnScrollListener(new ImagePauseScrollListener(imageLoader, true, true));

                    recyclerView.setAdapter(adapter);

                    try {
                        getActivity().setTitle(recipe.getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // isSaved was set in doInBackground from hasRelatedList: without a saved list
                    // the related codes come from the network, with one the adapter fills its
                    // related rows from the store.
                    if (!isSaved) {
                        //recipe is not saved: load the related recipes online
                        loadRelatedRecipes(recipe.getCode());


                    } else {
                        //recipe is saved offline

                        try {

                            adapter.new RelatedAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }


                    }


                    progressWheel.setVisibility(View.GONE);
                    try {


                        // The fork button is set up only when a connection is reported and no
                        // interstitial was reported shown.
                        if (AppSettings.checkConnection(getActivity(), false)) {
                            //show the fork button unless an ad was shown
if(!adShown){
    setupForkButton();
}


                        }
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }


                } else {
                    //recipe not loaded show alert

                    try {
                        // Reached when the read failed and both network retries are used up, or
                        // after a retry-dialog run fails.
                        progressWheel.setVisibility(View.GONE);
                        if (!AppSettings.checkConnection((getActivity()), true)) {
                            //no internet connection
                            createRetryDialog().show();
                        } else {
                            //error loading recipes
                            createErrorDialog().show();

                        }
                    } catch (Exception eq) {
                        eq.printStackTrace();
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Closes the cooking-mode popup and, once only, adds a "nativead" row at the end of the list.
     * The tap handler passes false and the swipe and timeout handlers pass true, so the floating
     * button comes back only on those two paths.
     */
    void addNativeAdItem(boolean showFab){
       try {

           // Set first so the countdown's onFinish sees the popup as already handled and does not
           // animate it again.
           adDismissed = true;
           nativeAdLayout.setVisibility(View.GONE);

           adPopupActive = false;

           if(showFab){

               //show the fab again, it was hidden while the popup was up
               ((MainActivity) getActivity()).fabPrimary.setVisibility(View.VISIBLE);
               Log.e("showfab", "showfab");
           }


           //add the ad item
           if (!viewTypes.contains("nativead")) {
               viewTypes.add("nativead");
               positions.add(0);
               // The adapter shares these list objects, so a full refresh is enough to show the
               // added row.
               adapter.notifyDataSetChanged();
           }

       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * "Retry" checks the connection again: still offline shows a fresh copy of this dialog, online
     * starts RecipeLoadTask, which reads the store again. retryCount is not reset, so a failure
     * after both network retries goes straight back to the dialogs. Cancel and the back key both
     * leave the page.
     */
    public AlertDialog createRetryDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Each "still offline" answer builds a new dialog, so the user can
                            // keep retrying without limit.
                            if (!AppSettings.checkConnection((getActivity()), true)) {
                                //still no connection ask again
                                createRetryDialog().show();
                            } else {
                                //tries loading the recipe data again
                                new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            //go back one fragment
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            //go back one fragment
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .create();
    }
    /**
     * Only offers to leave the page; the OK button and a cancel both go back.
     */
    public AlertDialog createErrorDialog() {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(R.string.sorry)
                .setMessage(R.string.error_loading_recipePage)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            //go back one fragment
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            //go back one fragment
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .create();
    }

    /**
     * Builds a share chooser whose base intent is a mail message, with extra entries for every
     * other app that accepts plain-text sends. Apps whose package name contains "garrivia" are
     * left out. Only Resources.NotFoundException is caught here, so other exceptions reach the
     * caller.
     */
    public void shareRecipe() {
        try {

            Resources resources = getResources();

            // The share link is the recipe code appended to a fixed web prefix, and the message
            // adds the name, a share text, the app name and hashtags.
            String link=("http://recipes.example/" + recipe.getCode());

            String message = recipe.getName() + " \n" + getString(R.string.share_recipe_message) + " \n" + getActivity().getString(R.string.app_name) + " \n" +link+" \n #RecipeBox #recipebox";


            String title=recipe.getName() + " " + getString(R.string.app_name)+" #RecipeBox #recipebox";

            final Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);


            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);


            // The "message/rfc822" type makes the chooser list mail apps for the base intent.
            emailIntent.setType("message/rfc822");

            PackageManager pm = getActivity().getPackageManager();
            // Used only to query which apps accept plain-text sends; it is never started.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");


            Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.share_Recipe));


            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // A package containing "android.email" is pinned onto the base mail intent instead
                // of getting its own entry; if several match, the last one wins.
                if (packageName.contains("android.email")) {
                    emailIntent.setPackage(packageName);
                } else if (!packageName.contains("garrivia")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    // Packages containing "android.gm" get the subject and the mail type; all
                    // others, including the facebook and twitter match, get plain text only.
                    if(packageName.contains("android.gm")) {
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        intent.setType("message/rfc822");
                    }else if(packageName.contains("facebook")||packageName.contains("twitter")){
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    } else{
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    }
                    // Each entry carries the app's own label and icon, so the chooser shows it
                    // like a normal target.
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
            LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
            // These labelled intents are placed in the chooser alongside the mail apps that match
            // the base intent.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

            startActivity(openInChooser);






        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cooking-mode popup only when the ad image is loaded and a connection is reported.
     * A tap opens the ad's deep link; a swipe right, left or down slides the popup out and turns
     * it into a list row; a swipe up does nothing; after 5 seconds the popup slides out on its own
     * unless it was already dismissed.
     */
    public void showCookingModeAd(){
        try {
            if (AppSettings.adImageLoaded && AppSettings.checkConnection(getActivity(), false)) {
                //load the ad image
                ImageLoader.getInstance().displayImage(settings.adImg, nativeAdImage);

                //set the onclick listeners

                nativeAdLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        try {

                            String deeplink = settings.adDeeplink;

                            // Only when adPackage is "cookingmode" is the recipe code added: a
                            // deep link "cook" with code "42" becomes "cook?code=42", while
                            // "cook?a=1" becomes "cook?a=1&code=42".
                            if (settings.adPackage!=null&&settings.adPackage.equals("cookingmode") && deeplink != null) {
                                //we need to add the recipe code
                                if (deeplink.contains("?")) {
                                    deeplink = deeplink + "&code=" + recipe.getCode();
                                } else {
                                    deeplink = deeplink + "?code=" + recipe.getCode();
                                }

                            }

                            // The possibly extended deep link is handed to MainActivity with the
                            // recipe name and the activity's fragment manager.
                            MainActivity.handleDeepLink(deeplink, recipe.getName(), getActivity().getSupportFragmentManager(), false);

                            try {
                                AppSettings.trackEvent("Cooking mode", "opened", "from popup", true);


                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }

                            try {
                                // Logs the configured deep link, not the version with the recipe
                                // code added.
                                AppSettings.trackEvent("Cooking mode", "deeplink", settings.adDeeplink, true);


                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }

                            try {
                                AppSettings.trackEvent("Cooking mode", "imageurl", settings.adImg, true);


                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }

                            //measure conversion for firebase
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recipe.getName());
                                ((MainActivity) getActivity()).analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            } catch (Exception ep) {
                                ep.printStackTrace();
                            }
                            // Called last, with false, so the floating button stays hidden after a
                            // tap.
                            addNativeAdItem(false);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                //set the swipe to remove

                nativeAdLayout.setOnTouchListener(new SwipeListener() {
                    @Override
                    public boolean onSwipeRight() {
                        try {
                            //lets animate and remove this view


                            YoYo.with(Techniques.SlideOutRight)
                                    .duration(700L)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            try {
                                                // Conversion runs as the slide-out starts, so
                                                // adDismissed is already true if the 5-second timer
                                                // finishes during the 700 ms animation.
                                                addNativeAdItem(true);

                                            } catch (Exception ep) {
                                                ep.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .playOn(nativeAdLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSwipeLeft() {
                        //lets animate and remove this view
                        try {


                            YoYo.with(Techniques.SlideOutLeft)
                                    .duration(700L)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            try {
                                                addNativeAdItem(true);

                                            } catch (Exception ep) {
                                                ep.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .playOn(nativeAdLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }


                    @Override
                    public boolean onSwipeUp() {


                        // An upward swipe is consumed without closing the popup.
                        return true;
                    }

                    @Override
                    public boolean onSwipeDown() {
                        //lets animate and remove this view


                        try {

                            YoYo.with(Techniques.SlideOutDown)
                                    .duration(700L)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            try {
                                                addNativeAdItem(true);

                                            } catch (Exception ep) {
                                                ep.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    })
                                    .playOn(nativeAdLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                });



                try {
                    // Marks the popup as active and hides the floating button, so onResume does
                    // not show the button over the popup.
                    adPopupActive = true;

                    //temporarily hide the floating button
                    ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);

                } catch (Exception ep) {
                    ep.printStackTrace();
                }

                // The popup slides in over 700 ms and is made visible right away, so the animation
                // plays on a visible view.
                YoYo.with(Techniques.SlideInUp)
                        .duration(700L)
                        .playOn(nativeAdLayout);

                nativeAdLayout.setVisibility(View.VISIBLE);
                //lets log this event

                try {
                    AppSettings.trackEvent("Cooking mode", "popup ad shown", settings.adText, false);


                } catch (Exception ep) {
                    ep.printStackTrace();
                }

                //close the popup after 5 sec
                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {

                            // Checked here to skip the slide-out, and again when the animation
                            // starts, so the row is added only if nothing closed the popup in
                            // between.
                            if (!adDismissed) {
                                YoYo.with(Techniques.SlideOutDown)
                                        .duration(700L)
                                        .withListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                                try {
                                                    if (!adDismissed) {
                                                        addNativeAdItem(true);
                                                    }

                                                } catch (Exception ep) {
                                                    ep.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        })
                                        .playOn(nativeAdLayout);
                            }
                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }
                    }
                }.start();


            }

        }catch (Exception e){
            e.printStackTrace();}

    }

    /**
     * Inflates and sets up the page only while rootView is null, so the load, analytics and ad
     * calls run once per instance; later calls return the cached view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recipe_fragment, container, false);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
            transparentView = rootView.findViewById(R.id.transparentView);





            try {
                /*get the recipe passed in the arguments*/
                try {
                    // The recipe is taken from the "recipe" argument; nested try blocks let each
                    // later setup step fail on its own without stopping the rest.
                    recipe = (Recipe) getArguments()
                            .getSerializable("recipe");


                         /*native ad stuff*/
                    try {
                        nativeAdLayout = (RelativeLayout) rootView.findViewById(R.id.relTapNativeAd);
                         nativeAdImage = (ImageView) rootView.findViewById(R.id.nativeAdImg);
                        // The popup stays hidden until showCookingModeAd makes it visible.
                        nativeAdLayout.setVisibility(View.GONE);



                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }




                    try {
                        if (imageLoader == null) {
                            imageLoader = ImageLoader.getInstance();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        getActivity().setTitle(recipe.getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        /*set page visible*/
                        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        // Settings come from MainActivity when that is the host; otherwise, or on
                        // any failure, a new AppSettings is built for this activity.
                        if (getActivity() instanceof MainActivity) {
                            settings = ((MainActivity) getActivity()).appSettings;

                        } else {
                            settings = new AppSettings(getActivity(), null);
                        }
                    } catch (Exception e) {
                        settings = new AppSettings(getActivity(), null);
                    }

                    // The store must be set before the task below starts, because doInBackground
                    // reads it at once.
                    recipeStore = settings.recipeDb;


                    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_recipe);

                    // Started on the thread pool, so it runs alongside other AsyncTasks instead of
                    // waiting in the default serial queue.
                    new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    if (!hasLoaded) {
                        try {
                            AppSettings.trackEvent("Recipe Page", recipe.getName() + " #" + recipe.getCode(), "Language- " + AppSettings.language + "Country- " + AppSettings.simCountry, true);


                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }

                        try {
                            // A true result keeps setupForkButton from running once the recipe
                            // loads.
                            adShown = ((MainActivity) getActivity()).maybeShowInterstitialOnCountA();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, recipe.getName());
                            ((MainActivity) getActivity()).analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }

                        //log the viewed item for firebase
                        try {
                            Bundle bViewItem = new Bundle();
                            bViewItem.putString(FirebaseAnalytics.Param.ITEM_ID, recipe.getCode());
                            bViewItem.putString(FirebaseAnalytics.Param.ITEM_NAME, recipe.getName());
                            bViewItem.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "recipe");
                            ((MainActivity) getActivity()).analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bViewItem);
                        } catch (Exception ep3) {
                            ep3.printStackTrace();
                        }
                    }
                    hasLoaded = true;

                    //try showing interstitial ad if it hasent been shown
                    if (!AppSettings.cookbookPremiumTest) {
                        try {
                            if (!MainActivity.interstitialShown) {
                                ((MainActivity) getActivity()).showInterstitialAd();
                                MainActivity.launchCount2 = 0;
                                MainActivity.launchCount = 0;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{

                    // The ad image is loaded into the popup in advance, so it is ready when
                    // showCookingModeAd runs.
                    if (AppSettings.adImageLoaded) {
                        //load ad image preemptively
                        ImageLoader.getInstance().displayImage(settings.adImg, nativeAdImage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return rootView;
    }


    /**
     * Hides the activity's shared floating button, dismisses the adapter's showcase view, ends the
     * app-indexing view started in onStart and disconnects the indexing client.
     */
    @Override
    public void onPause() {

        try {
            ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null adapter, before the first successful load, throws here and is ignored by the
            // empty catch.
            if (adapter.showcaseView != null) {
                adapter.showcaseView.dismiss();
            }
        } catch (Exception ep) {

        }

        //App indexing things
        try {
            if (recipe.getName() != null) {
                // The action is built with the same name and URI as in onStart, so this end call
                // matches that start call.
                Action action = Action.newAction(
                        Action.TYPE_VIEW,
                        recipe.getName(),
                        appUri.buildUpon().appendPath(recipe.getCode()).build());

                // App Indexing
                PendingResult<Status> r = AppIndex.AppIndexApi.end(
                        ((MainActivity) getActivity()).appIndexClient, action);
                r.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // The indexing result is checked but not acted on.
                        if (status.isSuccess()) {

                        }
                    }
                });


                ((MainActivity) getActivity()).appIndexClient.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Shows the toolbar and hides the search box, checks the home menu item except for forks, and
     * restores the title. It then handles a pending planner confirmation and, if the button was
     * set up and no popup is showing, sets up the floating button again.
     */
    @Override
    public void onResume() {

        //lets try changing the title
        try {

            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);


            // Fork pages do not mark the home item as checked in the navigation menu.
            if(recipe==null||!recipe.getCategory().equals("forks")){

                ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            }

            getActivity().setTitle(recipe.getName());


        } catch (Exception e) {
            e.printStackTrace();
        }


        if (settings != null) {
            if (AppSettings.isPremiumUser) {
                // The flag is cleared before the snackbar appears, so the confirmation shows once
                // per set flag.
                AppSettings.isPremiumUser = false;

                try {
                    Snackbar.make(((MainActivity) getActivity()).fabPrimary, getString(R.string.planner_confirmed), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.view_plans), new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                    FragmentManager fragMan = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragTransaction = fragMan.beginTransaction();
                                    final MealPlanFragment2 mealFrag = new MealPlanFragment2();
                                    try {
                                        fragTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The meal planner replaces the content frame and is added to
                                    // the back stack under its title, so back returns to this
                                    // recipe.
                                    fragTransaction.replace(R.id.frame_container, mealFrag);
                                    fragTransaction.addToBackStack(getString(R.string.mealplanner_title));
                                    fragTransaction.commit();

                                    if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                        getActivity().setTitle(getString(R.string.mealplanner_title));
                                    }


                                }
                            })
                            .show();



                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Runs with or without the snackbar, so the adapter's meal-plan display is
                    // refreshed after the confirmation.
                    adapter.refreshMealPlans();
                } catch (Exception ep) {
                    ep.printStackTrace();
                }


            }

        }

        try {

            // The button is restored only when setupForkButton configured it earlier and the
            // cooking-mode popup is not showing.
            if(fabVisible&&!adPopupActive){
                setupForkButton();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

    }


    /**
     * Connects the app-indexing client and starts a view action for this recipe; onPause ends the
     * action with the same URI and disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();

        //App indexing things

        try {
            if (recipe.getName() != null) {
                ((MainActivity) getActivity()).appIndexClient.connect();

                Action action = Action.newAction(
                        Action.TYPE_VIEW,
                        recipe.getName(),
                        appUri.buildUpon().appendPath(recipe.getCode()).build());

                // App Indexing
                PendingResult<Status> r = AppIndex.AppIndexApi.start(
                        ((MainActivity) getActivity()).appIndexClient, action);
                r.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {

                        }
                    }
                });


            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed android-app URI for this app's package; onStart and onPause add the recipe code as
     * the last path segment, so both calls use the same URI.
     */
    static final Uri appUri = Uri.parse("android-app://" + AppSettings.packageName + "/http/recipes.example/recipe/");


}
