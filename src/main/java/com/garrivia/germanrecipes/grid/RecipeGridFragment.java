/*
 * Shows a scrolling grid of recipes for a category, a search, the user's favourites or their
 * forks, chosen by the "type" argument, along with banner, native and interstitial ads and a
 * button that keeps a category for offline use. onCreateView sets up the view once and starts
 * RecipeLoadTask for page 0, which reads the list from the local recipe database and builds three
 * parallel lists (recipes, viewTypes, positions) for RecipeGridAdapter. When the database has
 * nothing, the task falls back to loadPage, or for favourites and forks to loadFavourites and
 * loadForks; their HTTP handlers store the server's answer and start RecipeLoadTask again, with
 * retryCount capping those re-reads at two. Later pages take the same route through loadMore, the
 * shared page counter and the loadingMore flag. updateOfflineFab drives the activity's floating
 * button, whose tap downloads the category through requestRecipes with the downloading flag set.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.ImagePauseScrollListener;
import com.garrivia.germanrecipes.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.germanrecipes.OtherFragments.Tutorial_Slider;
import com.garrivia.germanrecipes.OtherFragments.WebViewFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.adapters.RecipeGridAdapter;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields shared by the inner tasks, the HTTP response handlers
 * and the view listeners. RecipeLoadTask.doInBackground writes several of them, including the
 * page-0 lists, from a worker thread, while everything else touches them from the main thread, so
 * any new field used by both must be set with that split in mind.
 */
public class RecipeGridFragment extends Fragment {

    /**
     * Inflated once and kept for the life of the fragment, so onCreateView skips all setup when
     * the fragment comes back from the back stack and the grid keeps its loaded rows and scroll
     * state.
     */
    View rootView;
    ViewGroup containerView;
    AdView adView;
    ImageView bannerImage;
    /**
     * progressWheel covers the first load of page 0; loadMoreWheel replaces loadMoreText inside
     * loadMoreLayout while a later page is being fetched, and the two are swapped back when the
     * page arrives or fails.
     */
    ProgressWheel progressWheel, loadMoreWheel;
    TextView loadMoreText;

    /**
     * Chip rows drawn above the recipes on page 0, parsed from the chip JSON stored with the
     * category list; reset to null whenever page 0 is rebuilt, and left null when nothing is
     * stored.
     */
    JSONArray topChips;
    RecipeCategory category;
    /**
     * Rows behind the grid, with null entries wherever a native ad sits, so that a recipe row's
     * slot number indexes straight into this list. Later pages are appended to this same list
     * rather than replacing it.
     */
    ArrayList<Recipe> recipes;
    RecipeGridAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * adRequested marks that this view already dealt with the banner and is cleared in onPause, so
     * a view reused from the back stack asks for a new ad; loadingMore blocks a second load-more
     * while one page is in flight.
     */
    boolean adRequested, loadingMore = false;
    String screenName = "Category Loaded";
    /**
     * Index of the last page asked for: loadMore raises it before the request, requestRecipes
     * resets it to 0 for a page-0 request, and a failed later page lowers it again so the same
     * page is retried.
     */
    int page = 0;
    int[] topChipColors;
    RelativeLayout loadMoreLayout;
    /**
     * Scroll bookkeeping for load-more: loading holds until the adapter's row count grows past
     * previousTotal, and visibleThreshold (set to 5) is how many rows from the end the load-more
     * button appears.
     */
    private boolean loading;
    private int previousTotal, visibleThreshold;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Base of the app-indexing URI for category views, built in onCreateView and extended with the
     * category name in onStart and onPause.
     */
    static Uri appUri = null;
    /**
     * Decided once in onCreateView; when true the banner setup is skipped and page 0 gets an ad
     * slot at rows 3, 13, 23 and so on instead.
     */
    boolean showNativeAds;
    int loadAttempts = 0;
    boolean syncDone = false;
    /**
     * positions and viewTypes run in parallel: entry k of each describes adapter row k, the type
     * naming what to draw and the position giving the index into topChips or recipes, or 0 for an
     * ad row.
     */
    ArrayList <Integer> positions;
    /**
     * Layout shown in place of the grid when favourites or forks stay empty after the retries;
     * filled by showEmptyState.
     */
    RelativeLayout emptyHint=null;
    /**
     * Set once the download button has been shown, so onResume knows to redraw it when the grid
     * comes back.
     */
    boolean fabShown=false;
    ArrayList<String> viewTypes;

    /**
     * Counts how often a server answer led to re-reading page 0 from the database; at 2 the
     * handlers stop re-reading and show an empty state or a dialog. A new download and the retry
     * button of the no-connection dialog reset it to 0.
     */
    int retryCount = 0;

    /**
     * Reads one page of the current type from the local database on a worker thread and hands it
     * to the grid on the main thread. Page 0 rebuilds the shared lists and the adapter; a later
     * page collects into the new* lists, which onPostExecute merges. When nothing usable is found
     * it sets fetchFromServer, and onPostExecute asks the server instead.
     */
    public class RecipeLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set when page 0 has no usable rows or reading failed; it picks the branch onPostExecute
         * takes and is handed on to loadPage, loadFavourites and loadForks.
         */
        boolean fetchFromServer=false;
        int pageIndex;
        /**
         * True when the stored list is stale, which makes onPostExecute refresh page 0 from the
         * server once even though local rows were already shown.
         */
        boolean moreInDb=false;
        // a later page's items, added in onPostExecute: the adapter reads its lists on the main thread
        ArrayList<String> newTypes=new ArrayList<>();
        ArrayList<Integer> newPositions=new ArrayList<>();
        ArrayList<Recipe> newRecipes=new ArrayList<>();

        /**
         * pageIndex is 0 for the first screen and the current value of page for a load-more.
         */
        public RecipeLoadTask(int pageIndex)
        {
            this.pageIndex=pageIndex;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns nothing; the outcome is left in fetchFromServer, moreInDb, the shared lists and
         * the adapter for onPostExecute to act on.
         */
        @Override
        protected Void doInBackground(Void... params) {

            loadAttempts++;

            try {

                // The recipe database stays open for the whole read and is closed before the rows
                // are numbered, or before throwing when no list is stored.
                helper.recipeDb.open();

                // A category counts as offline when the offline store holds an entry with its name
                // and id; if that store can't be read, the category is treated as online and keeps
                // its download button.
                try
                {
                    helper.shopListDb.open();
                    isOffline = helper.shopListDb.containsDbName(category.getName(), category.getId());
                }catch (Exception e) {
                    isOffline = false;
                    e.printStackTrace();
                }

                // Page 0 starts all shared lists afresh, so a reload after a server fetch, a retry
                // or a refresh doesn't append to the old rows.
                if(pageIndex==0)
                {
                    viewTypes=new ArrayList<>();
                    positions=new ArrayList<>();
                    topChips=null;
                    recipes = new ArrayList<Recipe>();
                }
                ArrayList<Recipe> receivedRecipes;
                receivedRecipes = new ArrayList<Recipe>();
                // Forks and favourites come back as Recipe objects from their own tables; every
                // other type (category, search, search-deeplink) is stored as a JSON list per
                // name, type, language and page.
                switch (type)
                {
                    case "forks":
                        receivedRecipes = helper.recipeDb.getForkRecipes(pageIndex);
                        break;
                    case "favourites":
                        receivedRecipes=helper.recipeDb.getFavouriteRecipes(pageIndex);
                        break;
                    default:

                        // getRecipeListExtended returns the stored JSON text for this page or
                        // null; staleness is read before the null check, so moreInDb is known even
                        // when the page is missing.
                        String recipeListJSON = helper.recipeDb.getRecipeListExtended(category.getName(), type, AppSettings.language, pageIndex);
                        moreInDb=helper.recipeDb.isRecipeListStale(category.getName(), type, AppSettings.language);
                        // No stored page means nothing to show: the exception lands in the outer
                        // catch, which sets fetchFromServer so onPostExecute asks the server.
                        if(recipeListJSON==null) {
                            helper.recipeDb.close();
                            throw new Exception();
                        }

                        JSONArray myArray = new JSONArray(recipeListJSON);

                        for (int i = 0; i < myArray.length(); i++) {

                            JSONObject jsonObject = myArray.getJSONObject(i);
                            Recipe toAdd = new Recipe();
                            // code and name are required: if either is missing, the catch at the
                            // end drops this item and the loop goes on with the next one.
                            try {

                                toAdd.setCode(jsonObject.getString("code"));
                                toAdd.setName(jsonObject.getString("name"));

                                // img, duration and favcount are optional; each missing field
                                // becomes an empty string so the adapter never receives null. The
                                // favourite count is kept in the description field. Example:
                                // {"code":"a1","name":"Soup"} gives a recipe with imageUrl "",
                                // prepTime "" and description "".
                                boolean failed = false;
                                Exception error = null;
                                try {
                                    toAdd.setImageUrl(jsonObject.getString("img"));

                                } catch (Exception e) {
                                    failed = true;
                                    error = e;
                                }
                                if (failed) {
                                    toAdd.setImageUrl("");
                                    error.printStackTrace();
                                }
                                // The flags are reset between fields so a failure on img doesn't
                                // also blank the duration or the count.
                                error=null;
                                failed=false;

                                try {
                                    toAdd.setPrepTime(jsonObject.getString("duration"));

                                } catch (Exception e) {
                                    failed = true;
                                    error = e;
                                }

                                if (failed) {
                                    toAdd.setPrepTime("");
                                    error.printStackTrace();
                                }
                                failed=false;
                                error=null;

                                try
                                {
                                    toAdd.setDescription(jsonObject.getString("favcount"));

                                }catch (Exception e)
                                {
                                    failed=true;
                                    error=e;
                                }
                                if(failed)
                                {
                                    toAdd.setDescription("");
                                    error.printStackTrace();
                                }

                                receivedRecipes.add(toAdd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Chips exist only on the first page of lists stored by name, that is
                        // category and search types.
                        if(type!=null && !(type.equals("forks")) && !(type.equals("favourites"))  && pageIndex==0) {
                            try {
                                String topChipsJSON = helper.recipeDb.getTopChips(category.getName(), type, AppSettings.language);

                                // The stored chip JSON is parsed here; a missing or malformed
                                // entry throws and is swallowed below, so the recipe rows still
                                // load, just without chips.
                                topChips = new JSONArray(topChipsJSON);
                                if (topChips != null && topChips.length()!=0) {

                                    // Each chip becomes one row, numbered 0, 1, 2 and so on in
                                    // positions.
                                    int posInEach = 0;
                                    for (int i = 0; i < topChips.length(); i++) {
                                        viewTypes.add("topChip");
                                        positions.add(posInEach);
                                        posInEach++;
                                    }
                                    // pad the chip rows so they fill the grid columns
                                    if (getResources().getBoolean(R.bool.is_phone)) {
                                        // Phones use two columns, so an odd count gets one padding
                                        // entry: for five chips posInEach goes to 6 and the
                                        // padding row carries position 6.
                                        if (posInEach % 2 != 0) {
                                            posInEach++;
                                            viewTypes.add("topChip");
                                            positions.add(posInEach);
                                        }
                                    } else {
                                        // Larger screens use three columns and need up to two
                                        // entries: four chips pad with positions 5 and 6, five
                                        // chips with 6 alone. This choice follows R.bool.is_phone,
                                        // while onCreateView picks the column count from
                                        // R.string.screen_type, so the two resources must agree
                                        // for the chips to fill whole rows.
                                        if (posInEach % 3 != 0) {
                                            posInEach++;
                                            viewTypes.add("topChip");
                                            positions.add(posInEach);
                                        }
                                        if (posInEach % 3 != 0) {
                                            posInEach++;
                                            viewTypes.add("topChip");
                                            positions.add(posInEach);
                                        }
                                    }

                                }
                            }catch (Exception e)
                            {

                            }
                        }

                        break;
                }

                // Closed here for the forks and favourites cases too; only the missing-list case
                // closed it earlier.
                helper.recipeDb.close();
                if(receivedRecipes==null) {
                    throw new Exception();
                }
                // startPos and endPos are slot numbers within recipes: page 0 starts at 0, and a
                // later page continues after the rows already there. Example: with 22 rows in
                // recipes and 20 new ones, the new slots run from 22 to 41.
                int startPos=0;
                int endPos=receivedRecipes.size();
                if(pageIndex!=0)
                {
                    startPos=recipes.size();
                    endPos+=recipes.size();
                }

                // one extra slot for every native ad placed among the recipes
                int nativePos=0;
                // Each pass adds one slot for an ad until the next ad row (3, 13, 23 ...) no
                // longer falls inside the grown list. For 20 recipes: 3<20 gives 21 slots, 13<21
                // gives 22, 23<22 stops, so two ads fit. Four recipes get one ad at row 3; three
                // get none. Later pages get no ads.
                if(showNativeAds && pageIndex==0 ) {

                    while (nativePos + 3 < endPos) {
                        nativePos = nativePos + 10;
                        endPos = endPos + 1;
                    }
                }
                // ie grows by 10 per row, so (ie + i) % 10 equals i % 10 and an ad lands on rows
                // 3, 13, 23 and so on.
                int ie=0;
                // Page 0 writes straight into the shared lists; a later page writes into the
                // task's own lists so the adapter's lists only change on the main thread.
                ArrayList<String> types = pageIndex==0 ? viewTypes : newTypes;
                ArrayList<Integer> slots = pageIndex==0 ? positions : newPositions;
                if(showNativeAds) {
                    for (int i = startPos; i < endPos; i++) {
                        if ((ie + i) % 10 == 3 && pageIndex==0) {
                            types.add("nativeAD");
                            // Ad rows carry position 0; they have no recipe index.
                            slots.add(0);
                            // A null placeholder is inserted into the received list at the ad's
                            // row, shifting later recipes down, so each recipe row's slot i still
                            // points at its Recipe once this list is appended to recipes.
                            receivedRecipes.add(i,null);
                            startPos++;
                        } else {
                            types.add("recipe");
                            slots.add(i);
                            startPos++;
                        }
                        ie=ie+10;
                    }
                }
                else
                {
                    for (int i = startPos; i < endPos; i++) {
                        {
                            types.add("recipe");
                            slots.add(i);
                            startPos++;
                        }
                    }
                }
                (pageIndex==0 ? recipes : newRecipes).addAll(receivedRecipes);

                // An empty page 0 means the database had nothing and the server is asked. On a
                // later page recipes already holds rows, so an empty page never sets
                // fetchFromServer and just adds nothing.
                if (recipes != null && recipes.size() > 0) {
                    if (pageIndex == 0) {
                        // The adapter is built here but attached in onPostExecute. It receives the
                        // shared recipes, viewTypes and positions lists; later pages append to
                        // these same lists and call notifyDataSetChanged, so they must never be
                        // replaced by new lists except on a page-0 rebuild.
                        adapter = new RecipeGridAdapter(recipes, topChips, viewTypes, positions, type, topChipColors,
                                getRobotoRegular(), getRobotoLight(), getActivity().getSupportFragmentManager(),
                                imageLoader, RecipeGridFragment.this, showNativeAds, (MainActivity) getActivity());
                    }
                } else {
                    fetchFromServer = true;
                }

            }catch (Exception e) {
                fetchFromServer = true;
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread and takes one of four branches: page 0 or a later page, each
         * with local rows or with fetchFromServer set. It then starts at most one background sync
         * and refreshes the floating button.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            try {

                if(!fetchFromServer) {
                    if(pageIndex==0) {
                        // setOnScrollListener replaces any earlier listener with the image-pause
                        // one, and the load-more listener is added on top. Forks and offline
                        // categories get no load-more listener, so their grids never show the
                        // button.
                        recyclerView.setOnScrollListener(new ImagePauseScrollListener(imageLoader, true, true));
                        if (type != null && !(type.equals("forks")) && !isOffline) {
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView view, int dx, int dy) {
                                    try {
                                        super.onScrolled(view, dx, dy);

                                        visibleItemCount = recyclerView.getChildCount();
                                        totalItemCount = layoutManager.getItemCount();
                                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                                        // While loading, the button stays until the adapter's row
                                        // count passes previousTotal; the first scroll after a
                                        // page arrives clears loading and hides it. Since
                                        // onCreateView starts with loading true and previousTotal
                                        // 0, the first scroll with rows merely records the row
                                        // count.
                                        if (loading) {

                                            if (totalItemCount > previousTotal) {
                                                loading = false;
                                                previousTotal = totalItemCount;
                                                loadMoreLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        // Example with visibleThreshold 5: 22 rows in total, 6 on
                                        // screen and row 12 first visible gives 22 - 6 = 16 <= 12
                                        // + 5, so the button is shown. The list must also hold
                                        // more than 8 rows, ad placeholders included, and hasMore
                                        // must be true; offline categories set loading without
                                        // showing the button.
                                        if (!loading && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) && hasMore && recipes.size() > 8) {
                                            if (!isOffline) {
                                                loadMoreLayout.setVisibility(View.VISIBLE);
                                            }
                                            loading = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }

                        // Attaching the adapter on the main thread is what puts page 0 on screen;
                        // listReady then lets updateOfflineFab show its coach-mark.
                        recyclerView.setAdapter(adapter);
                        listReady = true;
                        progressWheel.setVisibility(View.GONE);
                        try
                        {
                            loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    try {
                                        // Non-premium users under the load-more trial get a dialog
                                        // first, whose message shows maxTrials minus trialsUsed,
                                        // for example 5 - 2 gives 3 tries left. Premium users, or
                                        // users outside the trial, load the next page straight
                                        // away.
                                        if (!AppSettings.cookbookPremiumTest && AppSettings.loadMoreTrial) {

                                            AlertDialog trialDialog = new AlertDialog.Builder(getActivity())
                                                    .setCancelable(true)
                                                    .setTitle(getString(R.string.premiumFeature))
                                                    .setMessage(getContext().getString(R.string.youHave) + " " + (AppSettings.maxTrials - AppSettings.trialsUsed) + getContext().getString(R.string.youHave2))
                                                    .setPositiveButton(getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {

                                                                // fetchFromServer is false on this branch, so
                                                                // loadMore receives false; each accepted try then
                                                                // counts one use of the trial.
                                                                loadMore(fetchFromServer);

                                                                AppSettings.incrementTrialsUsed();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })

                                                    .setNegativeButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            try {

                                                                dialog.cancel();
                                                                // The upgrade button closes the dialog, opens the
                                                                // premium screen through the app's deep-link
                                                                // handling and records that the click came from the
                                                                // load-more trial.
                                                                MainActivity.handleDeepLink("recipes.example/premium", getString(R.string.premium_title), getActivity().getSupportFragmentManager(), false);
                                                                try {
                                                                    AppSettings.trackEvent("Improvements", "Upgrade to premium button clicked", "from load more trial", false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();

                                            trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(DialogInterface dialogInterface) {

                                                    try {
                                                        // With no tries left the try button is disabled;
                                                        // getButton only returns the button once the dialog
                                                        // has been shown, which is why this runs in onShow
                                                        // rather than after create.
                                                        if (AppSettings.maxTrials-AppSettings.trialsUsed==0)
                                                            ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            trialDialog.show();
                                        } else
                                        {
                                            try {

                                                loadMore(fetchFromServer);
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            // MainActivity's secondTask waits for the grid: it starts only when
                            // firstTask is not running, and the flag is cleared first so it is
                            // started once. If firstTask is still running, the flag stays and the
                            // next page-0 load tries again.
                            if (AppSettings.runPendingTask) {
                                if(!((MainActivity)getActivity()).firstTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                    AppSettings.runPendingTask = false;
                                    ((MainActivity) getActivity()).secondTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try {
                            // Later pages are merged on the main thread into all three lists in
                            // the same order, keeping entry k of each in step, before the adapter
                            // is told to redraw.
                            viewTypes.addAll(newTypes);
                            positions.addAll(newPositions);
                            recipes.addAll(newRecipes);
                            adapter.notifyDataSetChanged();
                            // The load-more layout is hidden and its text restored for the next
                            // page; the scroll listener's loading flag clears itself once it sees
                            // the row count grow.
                            loadingMore = false;
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreText.setVisibility(View.VISIBLE);
                            loadMoreWheel.setVisibility(View.GONE);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }
                else
                {
                    // Nothing stored for page 0: category and search types ask the server through
                    // loadPage, while for favourites and forks loadPage makes no request and the
                    // sync below does the fetching. Except in search, an interstitial may be shown
                    // first.
                    if(pageIndex==0) {

                        try {
                            if(!type.equals("search"))
                                ((MainActivity) getActivity()).maybeShowInterstitialOnCountB();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Passing fetchFromServer (true here) lets requestRecipes re-read the
                        // database after storing the answer and report an empty result if it stays
                        // empty.
                        loadPage(fetchFromServer, 0);
                    }
                    else
                    {
                        // A later page with no stored rows just ends the load-more state and puts
                        // the button text back.
                        loadingMore = false;
                        loadMoreLayout.setVisibility(View.GONE);
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreWheel.setVisibility(View.GONE);
                    }
                }
                try
                {
                    // At most one background sync per run while syncDone is false and a connection
                    // exists: favourites and forks refresh their codes from the server, while
                    // other types refresh page 0 only when the stored list is stale, marking
                    // syncDone so that refresh happens once.
                    if (!syncDone && AppSettings.checkConnection(getActivity(), false)) {
                        if (type.equals("favourites")) {
                            loadFavourites(fetchFromServer);
                        } else if (type.equals("forks")) {
                            loadForks(fetchFromServer);
                        } else if (moreInDb) {
                            loadPage(fetchFromServer, 0);
                            syncDone = true;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            catch (Exception e) {

                // If onPostExecute itself fails, the spinner is removed and, when there is no
                // connection, a no-connection dialog is offered.
                try {
                    progressWheel.setVisibility(View.GONE);
                    if (!AppSettings.checkConnection(getActivity(), false))
                        createNoConnectionDialog().show();
                } catch (Exception ed) {
                    ed.printStackTrace();
                }
                e.printStackTrace();
            }

            try
            {
                // Runs after every load so the button matches isOffline, which doInBackground just
                // re-read from the offline store.
                updateOfflineFab();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * True from the tap on the download button until requestRecipes has saved the category;
     * onResume repeats the downloading message while it is set, and updateOfflineFab hides the
     * button for it.
     */
    boolean downloading = false;
    String offlineScreenName = "Offline Categories";
    /**
     * Set when a download starts; the downloaded message is offered in requestRecipes and again in
     * onResume, which clears it.
     */
    boolean offlineSnackPending = false;

    /**
     * Whether this category is kept offline; re-read from the offline store by each RecipeLoadTask
     * and set after a download is stored. Offline categories get no load-more listener and a done
     * icon on the floating button.
     */
    boolean isOffline = false;

    /**
     * Downloads page 0 of this category through requestRecipes; because downloading is set first,
     * the response handler records the category in the offline store. retryCount is reset so the
     * re-read after the answer is allowed, and the load-more layout is hidden while the grid
     * reloads.
     */
    private void startCategoryDownload(View view)
    {
        try
        {
            downloading=true;
            try
            {
                Snackbar.make(view, getString(R.string.downloadingCat), Snackbar.LENGTH_LONG).show();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            retryCount=0;
            offlineSnackPending=true;

            try
            {
                loadMoreLayout.setVisibility(View.GONE);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // The request goes to the same endpoint as loadPage, with set 0, nosRec=40 and the
            // helper's query parameters. With pageIndex 0 the page counter resets and the grid
            // reloads from the stored answer.
            requestRecipes(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=category&page=" + URLEncoder.encode(category.getName()) + "&set=" + 0 + "&nosRec=40" + helper.buildQueryParams(), true, 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared empty-hint layout for "favs" or "forks" and shows it; any other value maps
     * to code -1 and nothing happens. The tutorial link appears only when the app language is
     * "en": favourites open a web tutorial in a WebViewFragment, forks open the Tutorial_Slider
     * activity. Each case logs that the hint was shown.
     */
    public void showEmptyState(String type)
    {
        try {

            int code = -1;

            switch (type)
            {
                case "favs": code = 0;break;
                case "forks": code = 1;break;
            }

            switch (code)
            {
                case 0:

                    ((ImageView)emptyHint.findViewById(R.id.favs_empty_img)).setImageResource(R.drawable.fav_default);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt)).setText(getString(R.string.no_favs));
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt_message)).setText(getString(R.string.nofavText));
                    if(AppSettings.language.equals("en")) {

                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(getString(R.string.view_tutorial));

                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    Fragment newFragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url","http://guides.example/stories/favourites-walkthrough");
                                    newFragment.setArguments(bundle);
                                    bundle.putBoolean("params", true);
                                    bundle.putString("title", "Tutorial");

                                    MainActivity.replaceFragment(newFragment,"Tutorial",getActivity().getSupportFragmentManager(),false);

                                    AppSettings.trackEvent("Tutorials","Favs tutorials webview opened",AppSettings.language,false);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    emptyHint.setVisibility(View.VISIBLE);
                    AppSettings.trackEvent("Tutorials","Favs empty hint shown",AppSettings.language,false);
                    break;

                case 1:
                    ((ImageView)emptyHint.findViewById(R.id.favs_empty_img)).setImageResource(R.drawable.fork_default);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt)).setText(getString(R.string.no_Forks));
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt_message)).setText(getString(R.string.noforksText));
                    if(AppSettings.language.equals("en")) {
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(getString(R.string.view_tutorial));

                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent tutorial = new Intent(getActivity(), Tutorial_Slider.class);
                                    startActivity(tutorial);
                                    AppSettings.trackEvent("Tutorials", "Forks tutorials opened from forks page", AppSettings.language, false);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    emptyHint.setVisibility(View.VISIBLE);
                    AppSettings.trackEvent("Tutorials","Forks empty hint shown",AppSettings.language,false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hasMore turns false when favourites report no further page or a later server page can't be
     * parsed; it gates both the scroll listener's button and loadMore.
     */
    boolean hasMore = true;
    /**
     * Set once page 0 is attached; until then updateOfflineFab shows no coach-mark.
     */
    boolean listReady = false;
    /**
     * App language captured in onCreateView; loadMore checks stored pages with this value.
     */
    String language = "en";

    /**
     * Fetches the user's favourite codes from the server, stores them locally and fetches details
     * for codes not yet in the database. Missing codes go to requestPage; otherwise an empty first
     * load is re-read up to twice, after which the empty state shows, and a background refresh
     * that found new favourites offers a reload. A transport failure does nothing.
     */
    private void loadFavourites(final Boolean fetchFromServer) {

        helper.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=",0)) + "?type=getFavourite" + helper.buildQueryParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retry) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonString = new String(response);
                JSONObject result;

                try {
                    result = new JSONObject(jsonString);
                    JSONArray array = result.getJSONArray("recipeCodes");
                    ArrayList<String> codes = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        codes.add(array.getString(i));
                    }

                    helper.recipeDb.open();
                    // addFavourites returns how many of these codes were new; that count decides
                    // the refresh snackbar further down.
                    int newFavourites = helper.recipeDb.addFavourites(codes, 1, 1);

                    ArrayList<String> codes2 = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        codes2.add(array.getString(i));
                    }

                    // getMissingCodes receives its own copy of the codes and returns those without
                    // stored details as one string, sent as the page parameter; null or empty
                    // means nothing is missing.
                    String entries = helper.recipeDb.getMissingCodes(codes2);

                    helper.recipeDb.close();

                    if (entries != null && !entries.isEmpty()) {

                        // reload is true here and the first-load flag goes on as fetchPages; when
                        // this was the first load, a syncing message follows.
                        requestPage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=recipes&page=" + entries + helper.buildQueryParams(), true, fetchFromServer);

                        try {
                            if(fetchFromServer)
                                Snackbar.make(rootView, getString(R.string.syncing_favs_msg), Snackbar.LENGTH_SHORT).show();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    } else if(fetchFromServer && retryCount < 2) {

                        // Nothing to fetch and an empty first load: the database is re-read, at
                        // most twice per retryCount.
                        retryCount = retryCount + 1;
                        new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if(retryCount >= 2) {
                        // After two re-reads the spinner goes and the favourites empty state is
                        // shown.
                        try {
                            progressWheel.setVisibility(View.GONE);
                            showEmptyState("favs");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else {

                        // A background refresh that found new favourites offers a reload; the tap
                        // sets syncDone so that reload doesn't start another sync.
                        if(newFavourites>0) {
                            Snackbar.make(rootView, getString(R.string.new_favs_found), Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.refresh_button), new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             try {
                                                 syncDone=true;
                                                 new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                             }catch (Exception e)
                                             {
                                                 e.printStackTrace();
                                             }
                                         }
                                     }
                            ).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressWheel.setVisibility(View.GONE);
                        // Parse or database errors show the no-connection dialog when offline, or
                        // the empty state when this was the first load; a failed background
                        // refresh stays silent.
                        if (fetchFromServer && !AppSettings.checkConnection(getActivity(), true))
                            createNoConnectionDialog().show();
                        else {
                            if(fetchFromServer) {

                                showEmptyState("favs");
                            }
                        }
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * sessionId is read from AppSettings right after startSession; initialized keeps tracking and
     * the interstitial check to the first onCreateView.
     */
    int sessionId = 0;
    boolean initialized = false;
    /**
     * Screen kind from the arguments; the code checks for category, search, search-deeplink,
     * favourites and forks, and anything containing "search" is treated as a search.
     */
    String type = "category";

    /**
     * Fetches one page of a category or search list, stores it in the local database and re-runs
     * RecipeLoadTask to show it, so the grid always draws from stored data. It also handles the
     * server answering with a deep link, recording a finished offline download, and the retry
     * limit for an empty first load.
     */
    private void requestRecipes(final String url, final Boolean fetchFromServer, final int pageIndex) {

        if(pageIndex==0)
        {
            // A page-0 request restarts paging, so the next load-more asks for page 1.
            page = 0;
        }

        helper.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retry) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                JSONObject result;
                try {
                    String jsonString = new String(response);
                    result = new JSONObject(jsonString);

                    String deeplink = "";

                    try {
                        if (result.has("deeplink")) {
                            deeplink = result.getString("deeplink");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the server answers with an app deep link instead of recipes, this grid
                    // is popped off the back stack and the link opened in its place; nothing is
                    // stored.
                    if (deeplink != null && !deeplink.isEmpty() && deeplink.contains("recipes.example")) {

                        getActivity().getSupportFragmentManager().popBackStack();

                        MainActivity.handleDeepLink(deeplink, "", getActivity().getSupportFragmentManager(), false);
                        try
                        {
                            AppSettings.trackEvent("Voice assistant", " open deeplink- "+deeplink, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry,true);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {

                        JSONArray array = result.getJSONArray("recipes");
                        JSONArray codes = result.getJSONArray("recipeCodes");
                        try {
                            JSONArray topChips = result.getJSONArray("topChips");
                            if (topChips != null) {
                                //save top chips
                                category.setSummary(topChips.toString());
                            }
                        } catch (Exception e) {
                        }

                        // The recipe array and, above, the chip array reach saveCategory inside
                        // the category object's slug and summary fields, stored under this type,
                        // language and page.
                        category.setSlug(array.toString());
                        helper.recipeDb.open();

                        helper.recipeDb.saveCategory(category, type, AppSettings.language, pageIndex);

                        try {
                            if (type != null && type.equals("search")) {

                                // A search term added to history for the first time
                                // (addSearchHistory returns true) is also saved in the favourite
                                // database, lower-cased, with 0.
                                if (((MainActivity) getActivity()).addSearchHistory(category.getId().toLowerCase())==true) {

                                    helper.favoriteDb.open();
                                    helper.favoriteDb.saveNameSync(category.getId().toLowerCase(), 0);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ArrayList<String> recipeCodes=new ArrayList<>();
                        for (int i = 0; i < codes.length(); i++) {
                            recipeCodes.add(codes.getString(i));
                        }

                        String code="";

                        try
                        {
                            // The first code picks the thumbnail for the offline entry below; an
                            // empty code list leaves it empty and the entry gets no image.
                            code=recipeCodes.get(0);
                        }catch (Exception e)

                        {
                            e.printStackTrace();
                        }

                        String entries = helper.recipeDb.getMissingCodes(recipeCodes);

                        helper.recipeDb.close();

                        try {
                            // During a download the category is written to the offline store at
                            // once, dated today in dd-MMM-yyyy form with an empty image, and
                            // isOffline is set so the saving step below also runs.
                            if (downloading) {

                                String today="";

                                try {
                                    Calendar now = Calendar.getInstance();
                                    System.out.println("Current time => " + now.getTime());

                                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                                    today=format.format(now.getTime());
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                helper.shopListDb.open();
                                helper.shopListDb.saveMoreRecipe(category.getName(), category.getId(), "",today);
                                isOffline = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A later page is re-read from the database right away; page 0 is re-read
                        // only while fewer than two retries have happened.
                        if (pageIndex != 0) {
                            new RecipeLoadTask(pageIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        else if (fetchFromServer && retryCount < 2) {
                            retryCount = retryCount + 1;
                            new RecipeLoadTask(pageIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            // If some recipe details are missing, they are requested now and the
                            // method returns, skipping the offline update below; during a download
                            // the entry written above stays, with an empty image.
                            if (entries != null && !entries.isEmpty() && AppSettings.checkConnection(getActivity(), false)) {

                                requestPage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=recipes&page=" + entries + helper.buildQueryParams(), false, fetchFromServer);
                                return;
                            }

                        } else if (retryCount >= 2) {
                            // After two retries: the no-connection dialog when offline, otherwise
                            // the no-results dialog, but only when this was the first load.
                            progressWheel.setVisibility(View.GONE);
                            if (!AppSettings.checkConnection(getActivity(), true)) {

                                createNoConnectionDialog().show();
                            } else {
                                if (fetchFromServer) {
                                    createNoResultsDialog().show();
                                }
                            }
                        }

                        // Online categories stop here; the rest runs only for a category kept
                        // offline and refreshes its entry with the first recipe's image.
                        if (!isOffline)
                            return;

                        // save the downloaded category for offline use
                        try {
                            String today="";

                            try {
                                Calendar now = Calendar.getInstance();
                                System.out.println("Current time => " + now.getTime());

                                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                                today=format.format(now.getTime());
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            helper.shopListDb.open();
                            helper.recipeDb.open();

                            if(code!= null && !code.isEmpty())
                            {
                                // getRecipe reads the stored details of the first code; its image
                                // becomes the offline entry's thumbnail.
                                String imageurl=helper.recipeDb.getRecipe(code).getImageUrl();
                                helper.shopListDb.saveMoreRecipe(category.getName(), category.getId(), imageurl,today);
                            }
                            else
                            {
                                helper.shopListDb.saveMoreRecipe(category.getName(), category.getId(), "", today);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            updateOfflineFab();
                            downloading = false;

                            // offlineSnackPending stays set after this message, so onResume may
                            // offer it once more before clearing it.
                            if (offlineSnackPending) {
                                Snackbar.make(rootView, getString(R.string.catDownloaded), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.View),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                                            FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                                                            Fragment fragment = new OfflineCategoriesFragment();
                                                            try {
                                                                fragmentTransaction2.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            fragmentTransaction2.replace(R.id.frame_container, fragment);
                                                            fragmentTransaction2.addToBackStack(getString(R.string.offline_title));
                                                            fragmentTransaction2.commit();
                                                            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                                                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                                getActivity().setTitle(getString(R.string.offline_title));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        ).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressWheel.setVisibility(View.GONE);
                        // An answer that can't be parsed shows a dialog on the first load: no
                        // connection when offline, no results for category and search, and an
                        // empty-favourites notice for favourites, each leading back. On a later
                        // page it ends paging instead.
                        if (fetchFromServer) {
                            if (!AppSettings.checkConnection(getActivity(), true))
                                createNoConnectionDialog().show();
                            else {
                                // contains("search") also matches search-deeplink, so both get the
                                // no-results dialog.
                                if (type != null && (type.contains("search") || type.equals("category"))) {
                                    createNoResultsDialog().show();
                                } else if (type != null && type.equals("favourites")) {

                                    AlertDialog favsEmptyDialog = new AlertDialog.Builder(getActivity())
                                           .setCancelable(true)
                                               .setTitle(getString(R.string.fav_empty))
                                               .setMessage(getString(R.string.favtext))
                                               .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       try {
                                                           getActivity().onBackPressed();
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }

                                               }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                   @Override
                                                   public void onCancel(DialogInterface dialogInterface) {
                                                       try {
                                                           getActivity().onBackPressed();
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }

                                                   }
                                               }).create();

                                       favsEmptyDialog.show();

                                }
                            }
                        } else if (pageIndex > 0) {
                            // hasMore false stops any further load-more on this grid.
                            hasMore = false;
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // A transport failure removes the spinner, offers the no-connection dialog
                    // when offline and frees loadingMore; for a later page, page is lowered so the
                    // next load-more asks for the same page.
                    progressWheel.setVisibility(View.GONE);
                    if (!AppSettings.checkConnection(getActivity(), true))
                        createNoConnectionDialog().show();
                    loadingMore = false;
                    if (pageIndex > 0) {
                        page--;
                        loadMoreText.setVisibility(View.VISIBLE);
                        loadMoreWheel.setVisibility(View.GONE);
                    }
                } catch (Exception ed) {
                    ed.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server on a worker thread which in-app banner to show and preloads its image; on
     * the main thread it either shows that banner with its click action or falls back to a regular
     * ad in adView.
     */
    public class AdBannerTask extends AsyncTask<Void, Void, Void> {
        String imageUrl;
        String adKey;
        String deeplink="";

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // onPostExecute relies on imageUrl, adKey and deeplink having been set by this
                // handler before doInBackground returns; any failure leaves them unset and leads
                // to the regular ad.
                helper.getSyncClient().get(getActivity(),
                        new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWFkYmFubmVy",0)) + helper.buildQueryParams(),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                JSONObject result;
                                try {
                                    String jsonString = new String(response);
                                    result = new JSONObject(jsonString);

                                    // url and key are required; deeplink is optional and stays
                                    // empty when absent.
                                    JSONObject page = result.getJSONObject("adImages");

                                    imageUrl = page.getString("url");
                                    adKey = page.getString("key");

                                    try
                                    {
                                        deeplink=page.getString("deeplink");
                                    }catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The image is loaded on this worker thread, ahead of
                                    // displayImage in onPostExecute.
                                    imageLoader.loadImageSync(imageUrl);

                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            }
                        });
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;

        }


        @Override
        protected void onPostExecute(Void v) {

            try {
                // No key, an empty key or "none" means no in-app banner, so a regular ad is
                // requested instead, with two test devices registered.
                if (adKey == null || adKey.isEmpty() || adKey.equals("none")) {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("317B55215BA668B286E20BBEA3BF94AD").addTestDevice("4A2811467F200ABFDD19FC95BEFA22A2").build();
                    adView.loadAd(adRequest);
                } else {

                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppSettings.trackEvent("Inapp Banner Click", adKey, AppSettings.simCountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A deep link from the server wins; otherwise the tap opens
                            // InAppPurchaseFragment with "IAP Banner" as its source and the
                            // banner's key.
                            if(deeplink!=null && !deeplink.isEmpty()) {

                                MainActivity.handleDeepLink(deeplink, "", getActivity().getSupportFragmentManager(), false);

                            } else {
                                 try {

                                     InAppPurchaseFragment iAP = new InAppPurchaseFragment();
                                     FragmentManager  fragmentManager=getActivity().getSupportFragmentManager();
                                     FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();

                                     try{
                                         fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                     }catch (Exception e)
                                     {
                                         e.printStackTrace();
                                     }

                                     Bundle bundle=new Bundle();
                                     bundle.putSerializable("from","IAP Banner");
                                     bundle.putSerializable("key",adKey);

                                     iAP.setArguments(bundle);
                                     fragmentTransaction.replace(R.id.frame_container, iAP);
                                     fragmentTransaction.addToBackStack(getString(R.string.premium_title));
                                     fragmentTransaction.commit();
                                 }catch (Exception e)
                                 {
                                     e.printStackTrace();
                                 }
                             }
                        }
                    });

                    imageLoader.displayImage(imageUrl, bannerImage);
                    bannerImage.setVisibility(View.VISIBLE);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the server URL for page pageIndex of a category or search list and passes it to
     * requestRecipes. The category name is URL-encoded into the page parameter and search also
     * sends the app language. Favourites and forks make no request here.
     */
    public void loadPage(boolean fetchFromServer, int pageIndex) {

        if (type.equals("category"))
        {
            // URLEncoder.encode without a charset uses the platform's default encoding.
            requestRecipes(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=category&page=" + URLEncoder.encode(category.getName()) + "&set=" + pageIndex+""+helper.buildQueryParams(), fetchFromServer, pageIndex);
        }
        else if (type.contains("search"))
        {
            requestRecipes(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=search&lang=" + AppSettings.language + "&page=" + URLEncoder.encode(category.getName()) + "&set=" + pageIndex+""+helper.buildQueryParams(), fetchFromServer, pageIndex);
        }
    }

    /**
     * Both OK and cancel leave the screen; only OK logs the empty search with its term, SIM
     * country and language.
     */
    public AlertDialog createNoResultsDialog()
    {
        AlertDialog nocon = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.sorry))
                .setMessage(getString(R.string.no_results))
                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            AppSettings.trackEvent("Search no result",category.getName(),"SimCountry: "+ AppSettings.simCountry + " Language: "+AppSettings.language,true);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            getActivity().onBackPressed();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        try {
                            getActivity().onBackPressed();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).create();

        return nocon;
    }

    /**
     * A new Typeface is read from the assets on each call; the adapter gets one regular and one
     * light face when page 0 is built.
     */
    public Typeface getRobotoRegular()
    {
        Typeface roboto = Typeface.createFromAsset( getActivity().getAssets(), "Roboto-Regular.ttf");
        return roboto;
    }

    public Typeface getRobotoLight()
    {
        return Typeface.createFromAsset( getActivity().getAssets(), "Roboto-Light.ttf");
    }

    /**
     * Starts loading the next page unless one is already loading or hasMore is false. Favourites
     * first ask the database whether another page exists and always read from it; other types read
     * the database when that page is stored for the captured language, else ask the server through
     * loadPage. The button shows its spinner until the page arrives.
     */
    public void loadMore(final boolean fetchFromServer)
    {
        if(type.equals("favourites")) {
            helper.recipeDb.open();
            // The database is asked with the current page, before page is raised below.
            hasMore=helper.recipeDb.hasMoreFavouritePages(page);

            if(!hasMore)
            {
                loadMoreLayout.setVisibility(View.GONE);
            }
        }

        if (!loadingMore && hasMore) {
            try {
                AppSettings.trackEvent("Improvements", "Loadmore clicked", category.getId(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingMore = true;
            page++;

            if(type.equals("favourites"))
            {
                new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {

                helper.recipeDb.open();
                // hasRecipeList uses the language captured in onCreateView, not the current
                // AppSettings.language.
                if (helper.recipeDb.hasRecipeList(category.getName(), type, language, page)) {
                    new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                else {
                    loadPage(fetchFromServer, page);
                }
            }
            loadMoreText.setVisibility(View.GONE);
            loadMoreWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as loadFavourites for forks: stores the server's fork codes, fetches missing
     * details, re-reads an empty first load up to twice and then shows the forks empty state.
     * There is no new-items snackbar, and a transport failure does nothing.
     */
    private void loadForks(final Boolean fetchFromServer) {

        helper.getAsyncClient().get(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=getForks" + helper.buildQueryParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retry) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonString = new String(response);
                JSONObject result;

                try {
                    result = new JSONObject(jsonString);
                    JSONArray array = result.getJSONArray("recipeCodes");
                    ArrayList<String> codes = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        codes.add(array.getString(i));
                    }
                    helper.recipeDb.open();

                    ArrayList<String> codes2 = new ArrayList<String>();

                    helper.recipeDb.saveForks(codes, 1);

                    for (int i = 0; i < array.length(); i++) {
                        codes2.add(array.getString(i));
                    }

                    String entries = helper.recipeDb.getMissingCodes(codes2);

                    helper.recipeDb.close();

                    if (entries != null && !entries.isEmpty()) {

                        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=recipes";

                        if (type != null && type.equals("forks"))
                        {
                            url = url + "&forks=1";
                        }

                        url = url + helper.buildQueryParams();

                        requestPage(url + "&page=" + entries, true, fetchFromServer);

                    } else if(fetchFromServer && retryCount < 2) {
                        retryCount = retryCount + 1;
                        new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if(retryCount >= 2) {
                        try {
                            progressWheel.setVisibility(View.GONE);
                            showEmptyState("forks");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressWheel.setVisibility(View.GONE);
                        if (!AppSettings.checkConnection(getActivity(), true))
                            createNoConnectionDialog().show();
                        else {
                            if (fetchFromServer)
                                showEmptyState("forks");
                        }
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Fetches recipe details for a list of codes; the response goes to OfflineStateHandler
     * together with this fragment and the fetchPages and reload flags.
     */
    private void requestPage(final String url, final boolean reload, final Boolean fetchPages) {
        helper.getAsyncClient().get(url, new OfflineStateHandler(this,fetchPages,reload));
    }

    /**
     * Builds the dialog for a lost connection. Retry checks again: still offline reopens this
     * dialog, online re-runs RecipeLoadTask for the current page. Cancel, back or a tap outside
     * leave the screen.
     */
    public AlertDialog createNoConnectionDialog() {

        AlertDialog nocon = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {

                            if(!AppSettings.checkConnection(getActivity(),true)){
                                createNoConnectionDialog().show();
                            }
                            else {
                                // retryCount is reset so the server path starts over with two
                                // fresh retries.
                                retryCount = 0;
                                new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getActivity().onBackPressed();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        try {
                            getActivity().onBackPressed();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).create();

        return nocon;
    }

    /**
     * The coach-mark on screen, if any; dismissed on pause, on resume, by tapping it, by tapping
     * the download button and before a new one is shown.
     */
    public showcase.tour.ApiClient showcaseView;

    /**
     * Points a coach-mark at targetView: the text box slides into place with a bounce over a
     * dimmed overlay with a circular highlight. Only "offline" has text and overlay set up, and a
     * null target shows nothing.
     */
    public void showOfflineHint(View targetView, String forWhat) {
        try {
            if(targetView!=null) {
                // TranslateAnimation(0, 0, 200, 0) moves only vertically, from 200 pixels below to
                // the final place over 1000 ms; setFillAfter keeps the end position.
                Animation animation = new TranslateAnimation(0, 0, 200, 0);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                animation.setInterpolator(new BounceInterpolator());

                showcase.tour.ShowcaseOverlay layout=null;
                showcase.tour.ShowcaseTextConfig textConfig=null;

                switch (forWhat) {
                    case "offline":

                        textConfig = new showcase.tour.ShowcaseTextConfig()
                                .setTitle(getString(R.string.make_offline_title))
                                .setDescription(getString(R.string.make_offline))
                                .setShadow(true)
                                .setBackgroundColor(Color.parseColor("#000000"))
                                .setGravity(Gravity.TOP)
                                .setEnterAnimation(animation);

                        layout = new showcase.tour.ShowcaseOverlay()
                                .setBackgroundColor(Color.parseColor("#A6000000"))
                                .setDisableClick(true).setStyle(showcase.tour.ShowcaseOverlay.ShowcaseShape.Circle);
                        break;
                }

                assert layout != null;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (showcaseView != null)
                                showcaseView.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                showcaseView = showcase.tour.ApiClient.init(getActivity()).setTrigger(showcase.tour.ApiClient.TriggerType.Click).setText(textConfig).setOverlay(layout).show(targetView);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Setup runs only while rootView is null, so a return from the back stack keeps the loaded
     * grid and only re-checks the banner at the end. The first run reads the category and type
     * arguments, tracks the screen, picks the AppSettings helper, builds the grid, starts
     * RecipeLoadTask for page 0 and prepares ads.
     */
    @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_grid, container, false);
            containerView = container;

            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

            try {
                loadMoreWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheelLoadmore);
                loadMoreText = (TextView) rootView.findViewById(R.id.loadMoreTextView);
                emptyHint = (RelativeLayout) rootView.findViewById(R.id.emptyHint);
                emptyHint.setVisibility(View.GONE);
            }catch (Exception e)
            {
              e.printStackTrace();
            }
            try
            {
                if(imageLoader==null)
                    imageLoader = ImageLoader.getInstance();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                // The base URI is built per view and shared through the static field with onStart
                // and onPause.
                appUri = Uri.parse("android-app://"+AppSettings.packageName+"/http/recipes.example/recipecategory/");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Native ads need a non-premium user, a connection at creation time, a phone layout
            // and AppSettings.enableNativeAd; otherwise the banner path below is used.
            showNativeAds = !AppSettings.cookbookPremiumTest && AppSettings.checkConnection(getContext(), false)
                    && getResources().getBoolean(R.bool.is_phone) && AppSettings.enableNativeAd;

            try
            {
                // The first grid opened marks the app's first run as over.
                if(AppSettings.isFirstRun())
                    AppSettings.prefs.edit().putBoolean("firstrun", false).apply();

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                category = (RecipeCategory) getArguments().getSerializable("category");

                try {

                    // A name carrying "&catdisplayname=" keeps only the part before it, if that
                    // part isn't empty: "Soups&catdisplayname=X" becomes "Soups", while
                    // "&catdisplayname=X" stays as it is.
                    if ((category.getName().contains("&catdisplayname="))) {
                        if (category.getName().split("&catdisplayname=")[0] != null && !category.getName().split("&catdisplayname=")[0].isEmpty()) {
                            category.setName(category.getName().split("&catdisplayname=")[0]);
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    getActivity().setTitle(category.getId());
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {

                    type = getArguments().getString("type");
                    assert type != null;
                    // Search hides the toolbar and shows the search box; the other types do the
                    // reverse. Tracking events run only on the first creation, while initialized
                    // is false.
                    switch (type) {
                        case "search":
                            ((MainActivity)getActivity()).toolbar.setVisibility(View.GONE);

                            ((MainActivity)getActivity()).searchBox.setVisibility(View.VISIBLE);
                            if (!initialized) {
                                try {
                                    screenName = "Search Loaded";
                                    AppSettings.trackEvent(screenName, category.getName(), "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);

                                    Map<String, String> stringMap = new HashMap<String, String>();
                                    stringMap.put("Search keyword", category.getName());
                                    FlurryAgent.logEvent("Grid From Search", stringMap);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case "forks":
                            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
                            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
                            if (!initialized) {
                                try {
                                    screenName = "MyForks Loaded";
                                    AppSettings.trackEvent(screenName, AppSettings.userName, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry+" ID-"+AppSettings.cookbookId, true);

                                    try {
                                        Bundle params = new Bundle();
                                        params.putString("item_id", category.getName());
                                        params.putString("item_name", category.getId());
                                        params.putString("item_category", "myforks");
                                        ((MainActivity) getActivity()).analytics.logEvent("view_item", params);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case "favourites":
                            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
                            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
                            if (!initialized) {
                                try {
                                    screenName = "Favourites Loaded";
                                    AppSettings.trackEvent(screenName, AppSettings.userName, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry+" ID-"+AppSettings.cookbookId, true);

                                    try {
                                        Bundle params = new Bundle();
                                        params.putString("item_id", category.getName());
                                        params.putString("item_name", category.getId());
                                        params.putString("item_category", "favourites");
                                        ((MainActivity) getActivity()).analytics.logEvent("view_item", params);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case "search-deeplink":
                            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
                            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
                            if (!initialized) {
                                try {
                                    screenName = "Search from Deeplink";
                                    AppSettings.trackEvent(screenName, category.getId() + " #" + category.getName(), "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);

                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case "category":
                            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
                            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
                            if (!initialized) {
                                try {
                                    screenName = "Category Loaded";
                                    AppSettings.trackEvent(screenName, category.getId() + " #" + category.getName(), "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);

                                    try {
                                        Bundle params = new Bundle();
                                        params.putString("content_type", "category");
                                        params.putString("item_id", category.getId());
                                        ((MainActivity) getActivity()).analytics.logEvent("select_content", params);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try
                                    {
                                        Bundle params = new Bundle();
                                        params.putString("item_id", category.getName());
                                        params.putString("item_name", category.getId());
                                        params.putString("item_category", "category");
                                        ((MainActivity)getActivity()).analytics.logEvent("view_item", params);

                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        default:
                            break;
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                    {
                        // Interstitial A is checked only for non-search grids and only on the
                        // first creation.
                        if(!initialized && !type.equals("search"))
                        {
                            ((MainActivity)getActivity()).maybeShowInterstitialOnCountA();
                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                // Set even when tracking failed, so later calls never repeat the events.
                initialized=true;

                try {
                    // The helper must exist before RecipeLoadTask starts, since the task reads the
                    // databases through it; MainActivity's instance is used, else a fresh
                    // AppSettings.
                    helper = ((MainActivity)getActivity()).appSettings;
                }catch (Exception e)
                {
                    helper = new AppSettings(getActivity(), null);
                }

                if(helper==null)
                    helper = new AppSettings(getActivity(), null);

                AppSettings.startSession();
                sessionId = AppSettings.getSessionId();

                FlurryAgent.logEvent("Grid Fragment");
                language = AppSettings.language;

                recyclerView = (RecyclerView)
                        rootView.findViewById(R.id.recycler_grid);

                try {
                    loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.loadMoreRel);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Three columns unless screen_type is "phone"; chip padding in RecipeLoadTask
                // follows R.bool.is_phone, so the two resources must agree.
                if(!getString(R.string.screen_type).equals("phone"))
                {
                    layoutManager = new GridLayoutManager(getActivity(),3);


                }
                else
                {
                    layoutManager = new GridLayoutManager(getActivity(),2);
                }
                recyclerView.setLayoutManager(layoutManager);

                progressWheel.setVisibility(View.VISIBLE);

                try {
                    // An empty array is the fallback when the colour resource can't be read.
                    topChipColors = new int[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    topChipColors = getResources().getIntArray(R.array.topchip_colors);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Load-more starts in the loading state with previousTotal 0, so the first scroll
                // with rows merely records the count; visibleThreshold 5 sets how near the end the
                // button appears.
                previousTotal = 0;
                loading = true;
                page = 0;
                visibleThreshold = 5;
                // Clearing referralActive before the first load keeps onResume from loading
                // favourites a second time.
                if (type.equals("favourites"))
                    AppSettings.referralActive = false;
                new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // When an ad is due, the run count is reset and the share dialog shown.
                if (AppSettings.shouldShowAd()) {
                    AppSettings.resetRunCount();
                    AppSettings.showShareDialog(getActivity());
                }
                try
                {
                if(!(AppSettings.cookbookPremiumTest)) {

                    // Without native ads the banner area is prepared: the in-app banner task runs
                    // only with a connection, and adRequested records that this creation already
                    // handled the banner.
                    if(!showNativeAds) {

                        adView = (AdView) rootView.findViewById(R.id.adView);

                        // The ad view stays hidden until an ad has loaded.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                adView.setVisibility(View.VISIBLE);
                                super.onAdLoaded();
                            }
                        });

                        bannerImage = (ImageView) rootView.findViewById(R.id.bannerInappAdd);

                        if (AppSettings.checkConnection(getActivity(), false)) {
                            new AdBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        adRequested=true;
                    }

                    // An interstitial is shown only while MainActivity.interstitialShown is false
                    // and not in search; showing it resets both launch counters.
                    if (!MainActivity.interstitialShown) {

                        try
                        {
                            if(type!=null && !type.equals("search")) {
                                ((MainActivity) getActivity()).showInterstitialAd();
                                MainActivity.launchCount2=0;
                                MainActivity.launchCount=0;
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e)
                {
                    e.printStackTrace();
                }

        } catch (Exception e) {

            e.printStackTrace();
        }

        }

        try
        {
            // A view reused from the back stack asks for a new ad here, since onPause cleared
            // adRequested; the in-app banner image is hidden in favour of the ad.
            if(!(AppSettings.cookbookPremiumTest) && !(showNativeAds) && !adRequested && AppSettings.checkConnection(getActivity(),false))
            {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("317B55215BA668B286E20BBEA3BF94AD").addTestDevice("4A2811467F200ABFDD19FC95BEFA22A2").build();
                adView.loadAd(adRequest);
                bannerImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * AppSettings instance used for the databases, the HTTP clients and the query parameters
     * appended to every server URL; set in onCreateView.
     */
    AppSettings helper;

    /**
     * Frees the ad view and hides the activity's floating button, which this grid controls.
     */
    @Override
    public void onDestroy() {
        try
        {
            if(!(AppSettings.cookbookPremiumTest)) {
                if(adView!=null)
                    adView.destroy();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ((MainActivity)getActivity()).fabPrimary.setVisibility(View.GONE);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Pauses and hides the banner and clears adRequested so the view asks again when shown; for
     * categories ends the app-indexing view started in onStart and disconnects the client; hides
     * the floating button and any coach-mark.
     */
    @Override
    public void onPause() {

        try
        {
            if(!(AppSettings.cookbookPremiumTest) )
            {
                if (adView!=null) {
                    adView.pause();
                }
                adRequested=false;
                adView.setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
            {
                // The app-indexing view is ended only for category grids, with the same title and
                // URI as in onStart.
                if(type!=null && type.equals("category")) {

                    if(category.getId()!=null ) {
                        Action viewAction = Action.newAction(
                                Action.TYPE_VIEW,
                                category.getId(),
                                appUri.buildUpon().appendPath(category.getName()).build()
                        );

                        com.google.android.gms.common.api.PendingResult<Status> result = AppIndex.AppIndexApi.end(((MainActivity) getActivity()).appIndexClient, viewAction);

                        result.setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                }
                            }
                        });
                        ((MainActivity) getActivity()).appIndexClient.disconnect();
                    }

                }
            }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ((MainActivity)getActivity()).fabPrimary.setVisibility(View.GONE);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if(showcaseView!=null)
                showcaseView.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Restores the activity's chrome for this type: toolbar or search box, title and the checked
     * drawer item. Favourites reload when a referral became active while away. The floating button
     * is redrawn, the downloading message repeated during a download, and the downloaded message
     * shown once afterwards.
     */
    @Override
    public void onResume() {

        try {
            if (type.equals("search")) {

                ((MainActivity)getActivity()).toolbar.setVisibility(View.GONE);

                ((MainActivity)getActivity()).searchBox.setVisibility(View.VISIBLE);
                ((MainActivity)getActivity()).searchBox.setLogoText(category.getId());

            }
            else
            {

                ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);

                ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
            }
            getActivity().setTitle(category.getId());
            switch (type)
            {
                case "favourites":
                    ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_favs).setChecked(true);
                    // referralActive set while this grid was hidden makes favourites re-read the
                    // current page; the flag is cleared first so it happens once.
                    if(helper!=null && AppSettings.referralActive)
                    {
                        AppSettings.referralActive=false;
                        new RecipeLoadTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                case "category":
                    ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    break;
                case "search-deeplink":
                    ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                    break;
                case "forks":
                    ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_forks).setChecked(true);
                    break;
                case "search":
                    ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

                    break;
            }
        }catch(Exception e){

            e.printStackTrace();
        }

        if(fabShown){

            try
            {
                updateOfflineFab();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if(downloading)
        {
            try
            {
                Snackbar.make(rootView, getString(R.string.downloadingCat), Snackbar.LENGTH_LONG).show();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            if(isOffline)
            {
                updateOfflineFab();
                // After a finished download the message is anchored to the activity's floating
                // button, and offlineSnackPending is cleared so it appears once.
                if(offlineSnackPending && !downloading)
                {
                    downloading=false;
                    Snackbar.make(((MainActivity) getActivity()).fabPrimary, getString(R.string.catDownloaded), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.View),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {

                                                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                                                Fragment fragment = new OfflineCategoriesFragment();
                                                try
                                                {
                                                    fragmentTransaction2.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                }catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                fragmentTransaction2.replace(R.id.frame_container, fragment);
                                                fragmentTransaction2.addToBackStack(getString(R.string.offline_title));
                                                fragmentTransaction2.commit();

                                                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                    getActivity().setTitle(getString(R.string.offline_title));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            ).show();
                    offlineSnackPending=false;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(showcaseView!=null)
                showcaseView.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Connects the activity's app-indexing client and starts a view action for this category, at
     * appUri plus its name, for any type whose category has an id; onPause ends it for category
     * grids.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        try
        {

            if(category.getId()!=null ) {
                ((MainActivity) getActivity()).appIndexClient.connect();

                Action viewAction = Action.newAction(
                        Action.TYPE_VIEW,
                        category.getId(),
                        appUri.buildUpon().appendPath(category.getName()).build()
                );

                com.google.android.gms.common.api.PendingResult<Status> result = AppIndex.AppIndexApi.start(((MainActivity) getActivity()).appIndexClient, viewAction);
                result.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                        }
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm and flips one recipe's favourite state: the database changes at
     * once, the server is told, and on success the database is updated again and a message
     * follows. A failed request leaves only the local change.
     */
    public void toggleFavourite(final Recipe recipe) {
        try {

            helper.recipeDb.open();
            // status is the new state, the opposite of what the database holds; newStatus is its
            // 1/0 form for the database and the URL.
            final boolean status = !helper.recipeDb.isFavourite(recipe);

            final int newStatus = (status) ? 1 : 0;
            String alertMessage;
            if (newStatus == 1) {
                alertMessage = getString(R.string.fav_promt);
            }
            else
            {
                alertMessage = getString(R.string.unfav_promt);
            }

            new AlertDialog.Builder(
                    getActivity()).setCancelable(true)
                    .setMessage(alertMessage)
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int wich) {
                            // The local state changes before the request with 0 as the last
                            // argument; it becomes 1 once the server answers successfully.
                            helper.recipeDb.open();
                            helper.recipeDb.setFavourite(recipe, newStatus,0);
                            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=setFavourite&page=" + recipe.getCode() + "&favstatus=" + newStatus + helper.buildQueryParams();
                            helper.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onRetry(int retry) {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {

                                        helper.recipeDb.open();
                                        helper.recipeDb.setFavourite(recipe, newStatus,1);
                                        helper.recipeDb.close();
                                        if(newStatus==0)
                                        {
                                                Snackbar.make(recyclerView, getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                            try {
                                                AppSettings.trackEvent(screenName,"Recipe Un-Favourited",recipe.getName() +" #" + recipe.getCode(), false);
                                                FlurryAgent.logEvent("Recipe Un-Favorited");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try
                                            {
                                                // On the favourites grid an unfavourited recipe
                                                // leaves the list at once, and one view type is
                                                // dropped from the end so viewTypes shrinks with
                                                // recipes before the redraw.
                                                if(type !=null && type.equals("favourites"))
                                                {
                                                    recipes.remove(recipe);
                                                    viewTypes.remove(viewTypes.size()-1);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }

                                        }
                                        else
                                        {
                                            // The favourite message offers to open a new
                                            // favourites grid, named by the fav_tiles string and
                                            // added to the back stack.
                                            AppSettings.incrementFavCount();

                                                   Snackbar.make(recyclerView, getString(R.string.fav_set_message), Snackbar.LENGTH_LONG)
                                                           .setAction(getString(R.string.view_all), new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   try {

                                                                       FragmentManager fragmentManager = null;
                                                                       Fragment newFragment = null;
                                                                       FragmentTransaction fragmentTransaction = null;
                                                                       RecipeCategory fav;

                                                                       fragmentManager = getActivity().getSupportFragmentManager();
                                                                       fragmentTransaction = fragmentManager.beginTransaction();

                                                                       newFragment = new RecipeGridFragment();
                                                                       Bundle bundle = new Bundle();
                                                                       fav = new RecipeCategory();
                                                                       fav.setName(getString(R.string.fav_tiles));
                                                                       fav.setId(getString(R.string.fav_tiles));
                                                                       bundle.putSerializable("category", fav);
                                                                       bundle.putString("type", "favourites");
                                                                       newFragment.setArguments(bundle);
                                                                       try
                                                                           {
                                                                               fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                                           }catch (Exception e)
                                                                           {
                                                                               e.printStackTrace();
                                                                           }
                                                                       fragmentTransaction.replace(R.id.frame_container, newFragment, getString(R.string.fav_tiles));
                                                                       fragmentTransaction.addToBackStack(fav.getId());

                                                                       fragmentTransaction.commit();


                                                                   }catch (Exception e)
                                                                   {
                                                                       e.printStackTrace();
                                                                   }
                                                               }
                                                           }).show();

                                            try {
                                                AppSettings.trackEvent(screenName,"Recipe Favourited from longclick",recipe.getName() + " #" + recipe.getCode(), false);

                                                AppSettings.trackEvent(screenName, "Recipe Favourited", recipe.getName() + " #" + recipe.getCode(), false);
                                                AppSettings.trackEvent(screenName, "Recipe Favourited  country-" + AppSettings.simCountry, recipe.getName() + " #" + recipe.getCode(), false);
                                                FlurryAgent.logEvent("Recipe Favorited");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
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
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the activity's floating button for this grid. Forks, search and favourites hide it; an
     * offline category shows a done icon whose tap links to the offline list; any other category
     * shows a download icon whose tap starts startCategoryDownload, with an interstitial for
     * non-premium users. Until that button is tapped once, it also gets a coach-mark once the list
     * is ready.
     */
    public void updateOfflineFab()
    {

        try {

            if (type.equals("forks") || type.contains("search") || type.equals("favourites") || isOffline) {


                if (downloading) {
                    ((MainActivity) getActivity()).fabPrimary.setVisibility(View.INVISIBLE);
                } else if (type.equals("forks") || type.contains("search") || type.equals("favourites")) {
                    ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);
                } else {

                    ((MainActivity) getActivity()).fabPrimary.setImageResource(R.drawable.done_download);
                    ((MainActivity) getActivity()).fabPrimary.setVisibility(View.VISIBLE);
                    try {
                        AppSettings.trackEvent(offlineScreenName, "Offline category Loaded", category.getId(), false);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    ((MainActivity) getActivity()).fabPrimary.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Snackbar.make(v, getString(R.string.madeOffline), Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.view_all), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {

                                                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                                                    Fragment fragment = new OfflineCategoriesFragment();
                                                    try
                                                    {
                                                        fragmentTransaction2.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                    }catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                    fragmentTransaction2.replace(R.id.frame_container, fragment);
                                                    fragmentTransaction2.addToBackStack(getString(R.string.offline_title));
                                                    fragmentTransaction2.commit();

                                                    if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                                        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                        getActivity().setTitle(getString(R.string.offline_title));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                ).show();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            } else {

                ((MainActivity) getActivity()).fabPrimary.setImageResource(R.drawable.download_36_white);
                ((MainActivity) getActivity()).fabPrimary.setVisibility(View.VISIBLE);
                // fabShown lets onResume redraw the button when the grid comes back.
                fabShown=true;
                final View fabView=((MainActivity) getActivity()).fabPrimary;
                ((MainActivity)getActivity()).fabPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if(showcaseView!=null)
                                showcaseView.dismiss();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            // Remembering the tap stops the coach-mark from being shown again.
                            AppSettings.prefs.edit().putBoolean("makeofflineclicked", true).apply();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            AppSettings.trackEvent(offlineScreenName,"downloading fab clicked","Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {

                            // Both branches start the download; non-premium users also see an
                            // interstitial.
                            if (AppSettings.cookbookPremiumTest) {

                                startCategoryDownload(fabView);

                                try
                                {
                                    AppSettings.trackEvent(offlineScreenName, "Premium user downloading category", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {

                                try
                                {
                                    startCategoryDownload(fabView);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    AppSettings.trackEvent(offlineScreenName, "Watching Inter Ad", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                try
                                {
                                    ((MainActivity)getActivity()).showInterstitialAd();
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                try {
                    AppSettings.trackEvent(offlineScreenName,"Offline fab shown","Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // The coach-mark appears until the button has been tapped once and only after page
                // 0 is on screen; any earlier one is dismissed first.
                if (!AppSettings.prefs.getBoolean("makeofflineclicked", false))
                {
                    try {
                        if (showcaseView != null)
                            showcaseView.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try
                    {
                        if(listReady)
                            showOfflineHint(((MainActivity) getActivity()).fabPrimary,"offline");
                    }catch (Exception e)

                    {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
