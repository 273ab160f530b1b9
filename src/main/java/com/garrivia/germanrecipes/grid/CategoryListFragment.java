/*
 * Shows a list of recipe categories for the list name passed in the fragment arguments, reading
 * that list from a local database cache and filling the cache from the server when the read fails.
 * onCreateView starts CategoryLoadTask. When the cache gives no usable JSON, the task calls
 * loadCategories, whose success handler stores the server's array and starts the task again, so
 * the list on screen is only ever filled from the cache. retryCount is shared by these steps and
 * by the retry dialog, and it caps that cycle. Unless premium test mode is on, onCreateView also
 * sets up a banner ad, an in-house banner task and an interstitial.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.adapters.RecipeCategoryAdapter;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CategoryListFragment extends Fragment {

    /**
     * These views and helpers are set in onCreateView and then read by the inner tasks, HTTP
     * callbacks and dialogs, so none of those may run before the view has been created.
     */
    RecyclerView recyclerView;
    ImageView inAppBanner;
    LinearLayoutManager layoutManager;
    ProgressWheel progressWheel;
    RecipeCategoryAdapter categoryAdapter;
    String language;
    AppSettings dataManager;
    ImageLoader imageLoader;
    View rootView;
    String categoryListName;
    AdView adView;

    String analyticsEvent=  "";
    /**
     * Counts how many times a server success has started CategoryLoadTask again. The retry dialog
     * resets it to 0.
     */
    int retryCount = 0;
    int refreshCount = 0;
    /**
     * Fields of a fragment instance outlive its view, so when the same instance builds its view
     * again the analytics event is not sent a second time.
     */
    boolean eventLogged = false;

    public CategoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_catlist, container, false);
        progressWheel = (ProgressWheel)rootView.findViewById(R.id.progress_wheel);

        try {
            if (imageLoader == null) {
                // getInstance returns the library's shared loader, and the later calls to
                // loadImageSync and displayImage go through it.
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e){
          e.printStackTrace();
        }

        try {
            // If the fragment was created without arguments, getArguments() returns null. The
            // outer catch then skips everything below, and the view is returned with no load
            // started.
            categoryListName = getArguments().getString("catlistname");

            try {
                String title = getArguments().getString("title");
                getActivity().setTitle(title);
            } catch (Exception e){
                e.printStackTrace();
            }

            if (!eventLogged) {
                try {
                    analyticsEvent = "Category list loaded";
                    AppSettings.trackEvent(analyticsEvent, categoryListName, "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                } catch (Exception e) {
                  e.printStackTrace();
                }

            }

            // Both casts assume the host is MainActivity. Any other host throws ClassCastException
            // here, which is printed and ignored.
            try {
                ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            } catch (Exception e){
                e.printStackTrace();
            }

            eventLogged = true;

            // The activity's shared AppSettings is preferred. A new one is built when the cast
            // fails or the field is null, so dataManager is set before any task reads it.
            try {
                dataManager = ((MainActivity) getActivity()).appSettings;
            } catch (Exception e) {
                dataManager = new AppSettings(getActivity(), null);
            }

            if (dataManager == null) {
                dataManager = new AppSettings(getActivity(), null);
            }
            language = AppSettings.language;

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_grid);

            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            progressWheel.setVisibility(View.VISIBLE);

            // The first load always goes to the cache. Only a failed cache read reaches the
            // network, through onPostExecute.
            new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // When premium test mode is on, the banner, the in-house banner and the interstitial
            // are all skipped.
            if (!AppSettings.cookbookPremiumTest) {
                try {

                    adView = (AdView) rootView.findViewById(R.id.adView);
                    // The AdView is made visible only from onAdLoaded, so it is shown only once an
                    // ad has actually arrived.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }
                    });
                    inAppBanner = (ImageView) rootView.findViewById(R.id.bannerInappAdd);

                    // The in-house banner task runs only when a connection is present. Otherwise
                    // no AdMob request is made either, because that request is issued from the
                    // task's onPostExecute.
                    if (AppSettings.checkConnection(getActivity(), false)) {
                        new InAppBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    try {
                        // The interstitial is shown once per process, guarded by the static flag,
                        // and never when the package name equals one fixed value. Both launch
                        // counters are reset after it is shown.
                        if (!getActivity().getPackageName().equals("com.garrivia.cookbook") && !MainActivity.interstitialShown) {
                            ((MainActivity) getActivity()).showInterstitialAd();
                            MainActivity.launchCount2 = 0;
                            MainActivity.launchCount = 0;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Fetches the category array from the server and writes it into the cache under
     * categoryListName, then either starts CategoryLoadTask again to read it or, once retryCount
     * reaches 2, stops and reports.
     */
    private void loadCategories(String query, Boolean refresh){

        // The list name goes through the single-argument URLEncoder.encode, which uses the
        // platform's default charset.
        String url = "http://203.0.113.10/api/allCategories.php?get=1&listname=" + URLEncoder.encode(categoryListName);

        url += dataManager.buildQueryParams() ;

        dataManager.getAsyncClient().get(url , new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,  byte[] responseBytes) {
                try {
                    // The bytes are decoded with the default charset. Malformed JSON or a missing
                    // "categories" key throws and lands in the catch below.
                    String response = new String(responseBytes);

                    JSONObject categoryResults = new JSONObject(response);
                    JSONArray cats = categoryResults.getJSONArray("categories");
                    dataManager.mealPlanDb.open();
                    dataManager.mealPlanDb.saveCategory(categoryListName, categoryListName, cats.toString());
                    dataManager.mealPlanDb.close();

                    // For example, an empty cache makes the first task fail, and this success
                    // raises retryCount from 0 to 1 and reruns the task, which now finds the saved
                    // array. If the cache still fails, the second success raises the count to 2
                    // and reruns the task once more. After that, the next success takes the else
                    // branch: it hides the wheel and shows an error dialog.
                    if (refresh && retryCount < 2){
                        retryCount += 1;
                        new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (retryCount >= 2) {
                        progressWheel.setVisibility(View.GONE);
                        if (!AppSettings.checkConnection(getActivity(), true)) {
                            createConnectionErrorDialog().show();
                        } else {
                            if (refresh){
                                createNoResultsDialog().show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressWheel.setVisibility(View.GONE);
                        if (refresh && !AppSettings.checkConnection(getActivity(), true)) {
                            createConnectionErrorDialog().show();
                        } else if (refresh) {
                            createNoResultsDialog().show();
                        }
                    } catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    progressWheel.setVisibility(View.GONE);
                    if (!AppSettings.checkConnection(getActivity(), true)) {
                        createConnectionErrorDialog().show();
                    }
                } catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * The Retry button checks the connection again. While offline it opens a fresh copy of this
     * dialog; once online it restarts the cache-then-server cycle. Cancel and dismissing the
     * dialog both leave the screen through onBackPressed.
     */
    public AlertDialog createConnectionErrorDialog() {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            if (!AppSettings.checkConnection(getActivity(), true)) {
                                createConnectionErrorDialog().show();
                            } else {
                                // The count is reset so the restarted cycle again gets its two
                                // reruns before it gives up.
                                retryCount = 0;
                                new CategoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try{
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).create();
        return myQuittingDialogBox;

    }

    /**
     * Every way of closing this dialog, whether the OK button or a cancel, leaves the screen
     * through onBackPressed.
     */
    public AlertDialog createNoResultsDialog() {

        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity()).setCancelable(true)
                .setTitle(getString(R.string.sorry))
                .setMessage(getString(R.string.no_results))
                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            getActivity().onBackPressed();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try{
                            getActivity().onBackPressed();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).create();
        return myQuittingDialogBox;

    }

    /**
     * Reads the cached JSON for categoryListName on a worker thread and builds the adapter there.
     * onPostExecute then, on the main thread, either attaches the adapter or falls back to
     * loadCategories.
     */
    public class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
        boolean loadFailed = false;
        boolean cacheLoaded = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            loadAttempts += 1;

            try {
                // The database is opened and closed around each read. Any exception, including one
                // from a missing entry, sets loadFailed.
                dataManager.mealPlanDb.open();
                String localResponse = dataManager.mealPlanDb.getCategoryJson(categoryListName);
                dataManager.mealPlanDb.close();

                // A null or malformed cache entry makes the JSONArray constructor throw, which
                // counts as a failed load.
                JSONArray categories = new JSONArray(localResponse);
                if (categories != null) {
                    // The adapter is built here but attached only in onPostExecute, because views
                    // may be touched only on the main thread.
                    categoryAdapter = new RecipeCategoryAdapter(categories, getRegularTypeface(), getLightTypeface(), getActivity().getSupportFragmentManager());
                } else {
                    throw new Exception();
                }

            } catch (Exception e) {
                loadFailed = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (!loadFailed) {
                recyclerView.setAdapter(categoryAdapter);
                progressWheel.setVisibility(View.GONE);
            } else {
                // loadFailed is always true in this branch, so the server path runs with refresh
                // set.
                loadCategories("", loadFailed);
            }

        }
    }

    /**
     * Each call loads a new Typeface from the app's assets. The adapter receives both this one and
     * the light one.
     */
    public Typeface getRegularTypeface() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Regular.ttf");
        return tf;
    }

    public Typeface getLightTypeface() {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Light.ttf");
        return tf;
    }

    int loadAttempts = 0;
    /**
     * Asks the server for an in-house banner and, in onPostExecute, shows either that banner with
     * a click handler or a normal AdMob banner. The choice depends on whether a usable ad key came
     * back.
     */
    public class InAppBannerTask extends AsyncTask<Void, Void, Void> {

        String imageUrl;
        String adKey;
        String deeplink = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request address is kept Base64-encoded and decoded at run time, and the
                // shared query parameters are appended after it.
                String requestUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWFkYmFubmVy", Base64.DEFAULT));

                requestUrl += dataManager.buildQueryParams();
                // onPostExecute reads the imageUrl, adKey and deeplink set by this handler, so it
                // relies on these callbacks having run before doInBackground returns.
                dataManager.getSyncClient().get(getActivity(), requestUrl, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        try {
                            String response = new String(responseBytes);
                            JSONObject responseObject = new JSONObject(response);

                            // A missing "url" or "key" throws and leaves adKey null, which sends
                            // onPostExecute to the AdMob path.
                            JSONObject ad = responseObject.getJSONObject("adImages");
                            imageUrl = ad.getString("url");
                            adKey = ad.getString("key");

                            try {
                                // deeplink is optional. When it is absent, it keeps its empty
                                // default and the click opens the purchase screen instead.
                                deeplink = ad.getString("deeplink");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The image is fetched here, on the worker thread, ahead of the
                            // displayImage call in onPostExecute.
                            imageLoader.loadImageSync(imageUrl);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // A missing or empty key, or the literal "none", means there is no in-house
                // banner, so an AdMob banner is requested instead.
                if (adKey == null || adKey.isEmpty() || adKey.equals("none")) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("317B55215BA668B286E20BBEA3BF94AD")
                            .build();

                    // Start loading the ad in the background.
                    adView.loadAd(adRequest);

                } else {
                    inAppBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                AppSettings.trackEvent("Inapp Banner Click", adKey, AppSettings.simCountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A non-empty deeplink is handed to MainActivity. Otherwise the
                            // purchase screen opens and is told the click came from the banner.
                            if (deeplink != null && !deeplink.isEmpty()) {
                                MainActivity.handleDeepLink(deeplink,"", getActivity().getSupportFragmentManager(), false);
                            } else {
                                try {
                                    InAppPurchaseFragment iap = new InAppPurchaseFragment();
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    try {
                                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("from", "IAP Banner");
                                    bundle.putSerializable("key", adKey);

                                    iap.setArguments(bundle);

                                    // The purchase screen replaces this one and is added to the
                                    // back stack, so pressing back returns to the category list.
                                    ft.replace(R.id.frame_container, iap);
                                    ft.addToBackStack(getString(R.string.premium_title));
                                    ft.commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    });


                    imageLoader.displayImage(imageUrl, inAppBanner);
                    inAppBanner.setVisibility(View.VISIBLE);

                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
