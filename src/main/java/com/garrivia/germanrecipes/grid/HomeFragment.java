/*
 * Shows the app's home screen as a RecyclerView built from a home-page JSON cached in the local
 * recipe store, then checks the server for a newer version. onCreateView starts HomeLoadTask,
 * which reads the cached JSON for the current language and builds a HomeAdapter from parallel
 * lists of row types and data positions. If that fails, or no server check has run yet in this
 * process, its onPostExecute calls loadHomePage, which saves the server's home page and
 * categories, reloads or offers a refresh, and calls loadRecipes for recipes not stored yet. The
 * retry counter, the first-load flag and the static homeLoaded and updatesChecked flags decide how
 * often reloads, snackbars and one-time startup work happen. The rest of the class handles banner
 * and AdView ads, ad settings, push registration and the activity's floating button.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.ImagePauseScrollListener;
import com.garrivia.germanrecipes.NowCard.HttpPostService;
import com.garrivia.germanrecipes.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.ServerRegistration;
import com.garrivia.germanrecipes.WakeLockManager;
import com.garrivia.germanrecipes.adapters.HomeAdapter;
import com.garrivia.germanrecipes.database.FavouritesStore;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.model.RecipeFilter;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Static, so it lasts for the whole process across fragment instances. It becomes true once a
     * cached page has been shown and a server check started. After that, HomeLoadTask contacts the
     * server again only when its cached load fails.
     */
    public static boolean homeLoaded = false;

    /**
     * Cancelled in onDestroy when it is non-null. GcmRegisterTask clears it to null when it
     * finishes.
     */
    AsyncTask<Void, Void, Void> gcmTask;
    AppSettings appConfig;
    FavouritesStore recipeDatabase;
    RecyclerView homeRecycler;
    ProgressWheel progressWheel;
    private ImageLoader imageLoader;

    /**
     * Row colours handed to HomeAdapter for the top chip rows. onCreateView fills it from a colour
     * resource array. If that lookup throws, it stays an array of twenty zeros.
     */
    private int[] topChipColors;
    /**
     * GcmRegisterTask registers this receiver for the display-message action, and onPause
     * unregisters it. On each broadcast it removes notification id 0 while holding the shared wake
     * lock.
     */
    private final BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wake lock is taken before the notification call and released after it, so the
            // device stays awake while the broadcast is handled.
            WakeLockManager.acquireWakeLock(context);
            // Removing notification from the notification tray
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(0);
            WakeLockManager.releaseWakeLock();
        }
    };
    AdView adView;
    /**
     * Set true during the first onCreateView setup and reset to false in onPause. When a later
     * onCreateView reuses the kept view, this flag decides whether a new AdView request is made.
     */
    boolean adLoaded = false;
    /**
     * Makes sure the HomePage analytics event and the first interstitial check happen at most once
     * per fragment instance.
     */
    boolean analyticsLogged = false;
    ImageView inappBanner;
    /**
     * Limits the "new home tiles" refresh snackbar in loadHomePage to one showing per fragment
     * instance.
     */
    boolean firstLoad = true;
    /**
     * Counts automatic reloads made after the cached page could not be shown. Once it reaches 2,
     * loadHomePage shows the no-connection dialog instead of reloading. onResume and the dialog's
     * retry button reset it to 0.
     */
    int retryCount = 0;
    String language = "en";
    int cardLimit = 0;
    /**
     * Set by showNewRecipeButton so that onResume can show the floating button again after onPause
     * hid it.
     */
    boolean newRecipeButtonShown;

    /**
     * Static, so the push-registration and now-card checks run at most once per process, and only
     * after an online check succeeds.
     */
    static boolean updatesChecked = false;

    /**
     * Kept between onCreateView calls. The one-time setup below runs only while it is null, so
     * returning to this fragment reuses the same view and adapter.
     */
    View rootView;

    /**
     * Downloads a batch of recipes and saves them to the store. Each element of "recipes" becomes
     * one Recipe. The four keys read first are required: if any is missing, that recipe alone is
     * skipped through the inner catch. The image, duration, serves and calorie keys are optional
     * and become empty strings when absent. If the top-level JSON or the "recipes" array cannot be
     * parsed, nothing is saved.
     */
    private void loadRecipes(String url) {
        AsyncHttpClient client = appConfig.getAsyncClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the body with the platform default charset.
                String content = new String(response);
                ArrayList<Recipe> result = new ArrayList<>();

                recipeDatabase.open();
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    JSONArray recipeList = jsonObj.getJSONArray("recipes");
                    // Each element is parsed on its own, so one malformed recipe never discards
                    // the rest of the batch.
                    for (int i = 0; i < recipeList.length(); i++) {
                        JSONObject currentRecipe = recipeList.getJSONObject(i);
                        Recipe newRecipe = new Recipe();
                        try {
                            newRecipe.setCode(currentRecipe.getString("id"));
                            newRecipe.setName(currentRecipe.getString("name"));
                            newRecipe.setStepsJson(currentRecipe.getString("ingredients"));
                            newRecipe.setIngredientsJson(currentRecipe.getString("directions"));
                            try {
                                newRecipe.setImageUrl(currentRecipe.getString("img"));
                            } catch (Exception e) {
                                newRecipe.setImageUrl("");
                                e.printStackTrace();
                            }

                            try {
                                newRecipe.setPrepTime(currentRecipe.getString("duration"));
                            } catch (Exception e) {
                                newRecipe.setPrepTime("");
                                e.printStackTrace();
                            }
                            try {
                                newRecipe.setDifficulty(currentRecipe.getString("serves"));
                            } catch (Exception e) {
                                newRecipe.setDifficulty("");
                                e.printStackTrace();
                            }
                            try {
                                newRecipe.setServings(currentRecipe.getString("calorie"));
                            } catch (Exception e) {
                                newRecipe.setServings("");
                                e.printStackTrace();
                            }
                            // Only reached when all four required keys were present.
                            result.add(newRecipe);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // The database is opened before parsing and closed on either path.
                    recipeDatabase.saveRecipes(result);
                    recipeDatabase.close();
                } catch (Exception e) {
                    recipeDatabase.close();
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // A failed fetch is dropped silently. Nothing is saved and no retry is scheduled here.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    /**
     * Fetches the server's home page. oldVersion is the cached version, or an empty string when
     * nothing is cached. load is true when the cached page could not be shown, so this response
     * has to supply one. On a usable response it saves the home JSON, its version and all
     * categories. It then reloads, shows the no-connection dialog, or offers a refresh, and
     * finally requests any recipes that are still missing.
     */
    private void loadHomePage(String url, final String oldVersion, final boolean load) {
        AsyncHttpClient client = appConfig.getAsyncClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String content = new String(response);
                ArrayList<RecipeCategory> cats = new ArrayList<>();
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // "version" is required. Without it the outer catch logs the error and nothing
                    // is saved.
                    String newVersion = jsonObj.getString("version");
                    // If the server version matches the cached one, nothing is parsed or saved,
                    // unless load is true: the cached page could not be shown.
                    if (load || oldVersion == null || !newVersion.equals(oldVersion)) {
                        try {
                            AppSettings.trackEvent("New homepage version", newVersion + "", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // "home", "category" and "recipelist" are required, and any of them
                        // missing aborts the save. "scategory" is optional and stays null when
                        // absent.
                        JSONObject homePage = jsonObj.getJSONObject("home");
                        JSONArray categories = jsonObj.getJSONArray("category");
                        JSONArray superCategories = null;
                        try {
                            superCategories = jsonObj.getJSONArray("scategory");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONArray recipeList = jsonObj.getJSONArray("recipelist");
                        // Each category entry needs its "category", "name" and "recipes" keys. An
                        // entry missing one is logged and skipped.
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject currentCat = categories.getJSONObject(i);
                            RecipeCategory newCat = new RecipeCategory();
                            try {
                                newCat.setName(currentCat.getString("category"));
                                newCat.setId(currentCat.getString("name"));
                                newCat.setRecipesJson(currentCat.getString("recipes"));
                                cats.add(newCat);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Super categories are added to the same list as the regular ones, so
                        // saveCategories stores both kinds together.
                        if (superCategories != null) {
                            try {
                                for (int i = 0; i < superCategories.length(); i++) {
                                    JSONObject currentCat = superCategories.getJSONObject(i);
                                    RecipeCategory newCat = new RecipeCategory();
                                    try {
                                        newCat.setName(currentCat.getString("category"));
                                        newCat.setId(currentCat.getString("name"));
                                        newCat.setRecipesJson(currentCat.getString("recipes"));
                                        cats.add(newCat);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The store is opened only once parsing has succeeded, and everything is
                        // written in one open/close span.
                        recipeDatabase.open();
                        recipeDatabase.saveHome(homePage, newVersion, AppSettings.language);
                        recipeDatabase.saveCategories(cats);

                        ArrayList<String> result = new ArrayList<>();


                        for (int i = 0; i < recipeList.length(); i++) {
                            result.add(recipeList.getString(i));
                        }

                        String missingCodes = recipeDatabase.getMissingCodes(result);
                        // The store is closed before any HomeLoadTask is started below, and that
                        // task opens it again itself.
                        recipeDatabase.close();
                        // Trace: the cache is empty, so load is true and retryCount goes 0 to 1
                        // and a reload starts. If that reload fails again, it calls back here with
                        // load true, and the count goes 1 to 2 with another reload. On the next
                        // failure the count is already 2, so the spinner is hidden and the dialog
                        // shown. The dialog branch runs whenever the count has reached 2, even if
                        // load is false.
                        if (load && retryCount < 2) {
                            retryCount++;
                            new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (retryCount >= 2) {
                            progressWheel.setVisibility(View.GONE);
                            buildNoConnectionDialog().show();
                        } else {
                            // Here the cached page is already on screen and a newer version has
                            // just been saved. The user is offered a refresh rather than having
                            // the list replaced under them.
                            if (firstLoad) {
                                firstLoad = false;

                                try {
                                    // Wrapped in try because getString throws if the fragment has
                                    // detached by the time the response arrives. The refresh
                                    // action rebuilds the list from the newly saved data.
                                    Snackbar.make(rootView, getString(R.string.new_homeTiles_found), Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.refresh_button,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {
                                                                new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // getMissingCodes returns a page value for the recipes named in
                        // "recipelist" that are not stored yet. An empty value means no fetch is
                        // needed.
                        if (!missingCodes.isEmpty()) {
                            // The recipe request reuses the same encoded base address as the home
                            // request. It adds type=recipes, the missing-codes value as the page
                            // parameter, and the shared query parameters.
                            String newUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipes&page=" + missingCodes + appConfig.buildQueryParams();
                            loadRecipes(newUrl);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            // Only matters when nothing is on screen (load true). The spinner is hidden in that
            // case. The dialog appears only when the connection check reports offline; a server
            // error while online leaves an empty screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    if (load) {
                        progressWheel.setVisibility(View.GONE);
                        if (!AppSettings.checkConnection(getActivity(), true)) {
                            buildNoConnectionDialog().show();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches ad configuration and copies it into AppSettings and shared preferences. From "ads"
     * it reads two delay counts and the native-ad switch. From "popinAd" it reads image, text,
     * deeplink and package, and stores them only when both image and deeplink are non-empty. It
     * then preloads that image so later code can check AppSettings.adImageLoaded. Every part is
     * caught on its own, so a bad field leaves only that setting unchanged.
     */
    private void loadAdSettings() {
        try {
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=adcheck" + appConfig.buildQueryParams();
            AsyncHttpClient client = appConfig.getAsyncClient();
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String content = new String(response);
                        JSONObject jsonObj = new JSONObject(content);
                        // These defaults apply when a key is missing or not an integer. For
                        // example, "delayOffline":"abc" throws NumberFormatException, which is
                        // caught, and 11 is kept.
                        int delayLocal1 = 11;
                        int delayNetwork1 = 6;
                        try {
                            delayLocal1 = Integer.parseInt(jsonObj.getJSONObject("ads").getString("delayOffline"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            delayNetwork1 = Integer.parseInt(jsonObj.getJSONObject("ads").getString("delayNetwork"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The network delay is passed first and the offline delay second.
                            AppSettings.setAdMaxCounts(delayNetwork1, delayLocal1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            String checkNativeAd = jsonObj.getJSONObject("ads").getString("nativeAd");
                            // Only the exact strings "true" and "false" change the setting. Any
                            // other value, such as "yes", leaves both the preference and the
                            // static field as they were.
                            if (checkNativeAd != null && !checkNativeAd.isEmpty()) {
                                if (checkNativeAd.equals("true")) {
                                    AppSettings.prefs.edit().putBoolean("enableNativeAd", true).apply();
                                    AppSettings.enableNativeAd = true;
                                } else if (checkNativeAd.equals("false")) {
                                    AppSettings.prefs.edit().putBoolean("enableNativeAd", false).apply();
                                    AppSettings.enableNativeAd = false;
                                }

                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }


                        try {
                            String newImg = "";
                            try {
                                newImg = jsonObj.getJSONObject("popinAd").getString("image");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String newText = "";
                            try {
                                newText = jsonObj.getJSONObject("popinAd").getString("text");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String newDeeplink = "";
                            try {
                                newDeeplink = jsonObj.getJSONObject("popinAd").getString("deeplink");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String newPackage = "";
                            try {
                                newPackage = jsonObj.getJSONObject("popinAd").getString("package");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Missing keys leave these strings empty, so an incomplete popinAd
                            // object never overwrites the previously stored ad.
                            if (newImg != null && newDeeplink != null && !newImg.isEmpty() && !newDeeplink.isEmpty()) {
                                AppSettings.prefs.edit().putString("adDeeplink", newDeeplink).apply();
                                AppSettings.prefs.edit().putString("adImg", newImg).apply();
                                appConfig.adDeeplink = newDeeplink;
                                appConfig.adImg = newImg;
                                try {
                                    // Package and text are stored even when they are empty, which
                                    // clears any earlier values.
                                    AppSettings.prefs.edit().putString("adPackage", newPackage).apply();
                                    appConfig.adPackage = newPackage;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    AppSettings.prefs.edit().putString("adText", newText).apply();
                                    appConfig.adText = newText;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Loads the image into the image loader with no target view. Only
                                // a completed load sets the flag; failure or cancellation leaves
                                // it unchanged.
                                ImageLoader.getInstance().loadImage(appConfig.adImg, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        AppSettings.adImageLoaded = true;
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure the previously stored ad settings stay in effect.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call, and the caller must show it. Retry checks the connection
     * again: if still offline it shows a fresh dialog, otherwise it resets retryCount and reloads
     * the home page. Exit finishes the activity. Cancelling with back or an outside tap is passed
     * to the activity's back handling.
     */
    public AlertDialog buildNoConnectionDialog() {

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (!AppSettings.checkConnection(getActivity(), true)) {
                                        buildNoConnectionDialog().show();
                                    } else {
                                        retryCount=0;
                                        new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
    }

    /**
     * Creates a new Typeface from the asset on every call, and needs the fragment to be attached
     * to an activity.
     */
    public Typeface getRobotoMedium() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");
    }

    public Typeface getRobotoRegular() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Turns the activity's floating button into a voice-search trigger for the search box. The
     * flag is set only after all calls succeed. If the host is not a MainActivity, the
     * ClassCastException is caught and the flag stays false.
     */
    public void showNewRecipeButton() {
        try {
            ((MainActivity) getActivity()).fab.setImageResource(R.drawable.ic_action_content_new);
            ((MainActivity) getActivity()).fab.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).searchBox.startVoiceRecognition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            newRecipeButtonShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The large block runs only while rootView is null, which means once per fragment instance. On
     * later calls the kept view is returned as it is, and only the AdView request at the end may
     * run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.activity_startup, container, false);
            homeRecycler = (RecyclerView) rootView.findViewById(R.id.home_recycleView);
            // Uses the activity's settings object when it exists, otherwise creates a standalone
            // one.
            appConfig = ((MainActivity) getActivity()).appSettings;

            if (appConfig == null) {
                appConfig = new AppSettings(getActivity(), null);
            }
            try {
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            recipeDatabase = appConfig.recipeDb;
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

            try {
                FlurryAgent.logEvent("Home Page");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The run count is incremented before it is read, so cardLimit already includes the
            // current run.
            AppSettings.incrementRunCount();
            cardLimit = AppSettings.getRunCount();
            language = AppSettings.language;
            topChipColors = new int[20];
            try {
                topChipColors = getActivity().getResources().getIntArray(R.array.topchip_colors);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // executeOnExecutor calls onPreExecute on this thread right away, so the RecyclerView
            // has its layout manager before the method continues.
            new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The button is hidden first and shown again below only when a connection is
            // available.
            try {
                ((MainActivity) getActivity()).fab.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (AppSettings.checkConnection(getActivity(), false)) {
                    showNewRecipeButton();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With cookbookPremiumTest set, no ad view is set up, loaded, paused or destroyed
            // anywhere in this class.
            if (!AppSettings.cookbookPremiumTest) {
                try {
                    adView = (AdView) rootView.findViewById(R.id.adView);
                    // The AdView stays hidden until an ad actually loads.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adView.setVisibility(View.VISIBLE);
                            super.onAdLoaded();

                        }
                    });
                    inappBanner = (ImageView) rootView.findViewById(R.id.bannerInappAdd);

                    // BannerAdTask decides between the in-house banner and an AdView ad, so it
                    // only starts when online.
                    if (AppSettings.checkConnection(getActivity(), false)) {
                        new BannerAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // Set even when offline. Because of this, the ad request at the end of this
                    // method is skipped on this first pass and runs only after onPause has cleared
                    // the flag.
                    adLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When AppSettings says it is time, the run counter is reset and the share dialog is
            // shown.
            if (AppSettings.shouldShowAd()) {
                AppSettings.resetRunCount();
                AppSettings.showShareDialog(getActivity());
            }

            try {
                // The registration tasks run only when their preference flags are unset. The
                // now-card task also requires the app's package name to match the hard-coded one.
                if (!updatesChecked && AppSettings.checkConnection(getActivity(), true)) {

                    if (!AppSettings.prefs.getBoolean("gcmUpdated", false)) {
                        new GcmRegisterTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    if (!AppSettings.prefs.getBoolean("nowCardUpdated", false)) {
                        if (getActivity().getPackageName().equals("com.garrivia.cookbook")) {
                            new NowCardTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    // Set only after a successful online check, so a launch that starts offline
                    // tries again the next time the view is created.
                    updatesChecked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!analyticsLogged) {

                try {
                    AppSettings.trackEvent("HomePage", "Language- " + AppSettings.language, "Country- " + AppSettings.simCountry, true);
                    analyticsLogged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ((MainActivity) getActivity()).maybeShowInterstitialOnCountA();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on every onCreateView call, including when the kept view is reused.
        if (!AppSettings.cookbookPremiumTest) {
            try {
                // A fresh AdView request is made only when onPause has reset adLoaded and the
                // device is online. The in-house banner is hidden in that case.
                if (!adLoaded && AppSettings.checkConnection(getActivity(), false)) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("317B55215BA668B286E20BBEA3BF94AD")
                            .addTestDevice("4A2811467F200ABFDD19FC95BEFA22A2")
                            .build();
                    adView.loadAd(adRequest);
                    try {
                        inappBanner.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return rootView;
    }

    /**
     * Stops the registration task if it is still referenced, and releases the AdView before the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {

        try {
            if (gcmTask != null) {
                gcmTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!AppSettings.cookbookPremiumTest) {
            try {
                if (adView != null) {
                    adView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Pauses and hides the AdView and clears adLoaded so the next onCreateView can request a new
     * ad. unregisterReceiver throws when the receiver was never registered, and the empty catch
     * absorbs that. The activity's apiClient is dismissed and its floating button hidden, since
     * both belong to the activity rather than to this fragment.
     */
    @Override
    public void onPause() {
        if (!AppSettings.cookbookPremiumTest) {
            try {
                if (adView != null) {
                    adView.pause();
                }
                adLoaded = false;
                adView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            getActivity().unregisterReceiver(displayMessageReceiver);
            GCMRegistrar.onDestroy(getActivity());
        } catch (Exception e) {
        }

        try {
            if (((MainActivity) getActivity()).apiClient != null) {
                ((MainActivity) getActivity()).apiClient.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).fab.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();
    }

    /**
     * Resets the reload counter and switches the activity chrome to the home state: toolbar
     * hidden, search box shown with its hint, and the home navigation item checked. The floating
     * button comes back only if showNewRecipeButton ran before. The secondary button is hidden
     * either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            retryCount=0;
            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setLogoText(getString(R.string.search_hint));
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newRecipeButtonShown) {
            try {
                ((MainActivity) getActivity()).fab.setImageResource(R.drawable.ic_action_content_new);
                ((MainActivity) getActivity()).fab.setVisibility(View.VISIBLE);

                try {
                    ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the home list from the cached JSON off the UI thread and attaches it in
     * onPostExecute. Any exception while building sets loadFailed, and that triggers a network
     * load. homeVersion stays empty when nothing is cached, so the server request then carries no
     * version parameter.
     */
    public class HomeLoadTask extends AsyncTask<Void, Void, Void> {
        HomeAdapter recipeAdapter;
        String homeVersion = "";
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            homeRecycler.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            homeRecycler.setLayoutManager(llm);
        }

        /**
         * Reads the cached home JSON for the current language. It interleaves category names with
         * super-category names, resolves them against the store, and lays out rows in this order:
         * an optional hero header, chip rows, categories with banners between them, and finally
         * docked banners. Each row gets a type in recyclerItemTypes and an index into its data
         * source at the same position in positions.
         */
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject homeObj;
            JSONArray recipeHeaders = null, categories;
            String homeString;
            // Super categories start at row 3 unless the home JSON supplies a "startSuper" value.
            int superHeaderPos = 3;

            try {
                recipeDatabase.open();
                homeString = recipeDatabase.getHomeJson(AppSettings.language);
                // The literal string "null" is treated the same as a missing value. Throwing jumps
                // to the outer catch, which marks the load as failed.
                if (homeString == null || homeString.isEmpty() || homeString.equals("null")) {
                    recipeDatabase.close();
                    throw new Exception();
                }
                homeObj = new JSONObject(homeString);
                // An empty JSON object also counts as no cached page.
                if (homeObj.length() == 0) {
                    throw new Exception();
                }
                homeVersion = recipeDatabase.getHomeVersion(AppSettings.language);
                ArrayList<String> recipeCategories = new ArrayList<>();
                ArrayList<String> superCategories = new ArrayList<>();
                ArrayList<Integer> superCategoryPositions = new ArrayList<>();

                // "categories" is required. Without it the load fails. "scategories" below is
                // optional.
                categories = homeObj.getJSONArray("categories");
                try {
                    superHeaderPos = Integer.parseInt(homeObj.getString("startSuper"));
                } catch (Exception e) {

                }

                JSONArray superCategoriesArray = null;
                try {
                    superCategoriesArray = homeObj.getJSONArray("scategories");
                } catch (Exception e) {

                }
                int catProgress = 0;
                // The limit caps how many category positions are walked. Super categories inserted
                // along the way do not count against it.
                int limit = AppSettings.catLimit;
                if (superCategoriesArray != null) {
                    try {
                        for (int currPos = 0; currPos < superCategoriesArray.length(); currPos++) {
                            superCategories.add(superCategoriesArray.getString(currPos));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                int superCategoryCount = 0;

                // Example: startSuper 3, six categories, two super categories and a large limit
                // give c0 c1 c2 c3 S0 c4 c5. Position 4 is the first even position at or past 3,
                // so S0 goes before c4. Position 5 is odd, so S1 is never placed. catProgress
                // always equals currPos.
                for (int currPos = 0; currPos < categories.length() && currPos < limit; currPos++) {
                    // super categories are interleaved at even positions from the configured start
                    if (currPos >= superHeaderPos && currPos % 2 == 0 && superCategoryCount < superCategories.size()) {
                        recipeCategories.add(superCategories.get(superCategoryCount));
                        superCategoryPositions.add(recipeCategories.size() - 1);
                        superCategoryCount++;
                    }
                    recipeCategories.add(categories.getString(catProgress));
                    catProgress++;


                }
                // Resolves the collected names to stored categories in list order. The store is
                // closed before layout begins, since nothing below reads it.
                ArrayList<RecipeCategory> popularCategories = recipeDatabase.getCategoriesInOrder(recipeCategories);
                recipeDatabase.close();
                // If none of the listed categories are in the database yet, this is treated as a
                // failed load so a network fetch follows.
                if(popularCategories.size()==0)throw new Exception();
                // Row type codes recorded in recyclerItemTypes. HomeAdapter receives them together
                // with positions.
                int headerSwipeLayoutId = 1;
                int topChipsLayoutId = 2;
                int footerRecipesLayoutId = 3;
                int recipesLayoutId = 4;

                // Parallel lists: entry k of recyclerItemTypes is the type of row k, and entry k
                // of positions is that row's index into the data source for its type.
                ArrayList<Integer> recyclerItemTypes = new ArrayList<>();
                ArrayList<Integer> positions = new ArrayList<>();
                int totalPopularCategoryCount = popularCategories.size();
                // Counts the rows expected from each section, and is compared with the actual row
                // count once every section has been added.
                int offset = 0;
                try {
                    recipeHeaders = homeObj.getJSONArray("heroes");
                    // A JSONArray's string form is at least "[]", so any "heroes" array present
                    // adds exactly one header row. A missing key throws, which is caught, and no
                    // header is added.
                    if (recipeHeaders != null && !recipeHeaders.toString().isEmpty()) {
                        offset = 1;
                        recyclerItemTypes.add(headerSwipeLayoutId);

                        positions.add(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray topChips = null;
                int chipsLen = 0;

                try {
                    topChips = homeObj.getJSONArray("topChips");
                    if (topChips != null && !topChips.toString().isEmpty()) {
                        // Each chip row holds two chips, so the count is halved with integer
                        // division. Seven chips give three rows, and the seventh chip gets no row
                        // of its own.
                        chipsLen = topChips.length() / 2;
                        offset += chipsLen;
                        for (int i = 0; i < topChips.length() / 2; i++) {
                            recyclerItemTypes.add(topChipsLayoutId);

                            positions.add(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<RecipeFilter> banners = new ArrayList<>();
                ArrayList<RecipeFilter> extendedBanners = new ArrayList<>();
                int bannerLen = 0;
                try {
                    // A missing "banners" key throws and is caught, so bannerLen stays 0 and no
                    // inline banners appear.
                    JSONArray bannerJsons = homeObj.getJSONArray("banners");
                    if (bannerJsons != null) {
                        bannerLen = bannerJsons.length();
                    } else {
                        bannerLen = 0;
                    }
                    for (int currentBanner = 0; currentBanner < bannerLen; currentBanner++) {
                        try {
                            JSONObject currentJson = bannerJsons.getJSONObject(currentBanner);
                            RecipeFilter currentFilter = new RecipeFilter();

                            // RecipeFilter fields carry the banner data: course holds the
                            // category, cuisine the image URL, diet the premium flag and query the
                            // name. Active is set only when displayflag is the string "false".
                            currentFilter.setCourse(currentJson.getString("category"));
                            currentFilter.setCuisine(currentJson.getString("img"));
                            try {
                                if (currentJson.has("displayflag") && currentJson.getString("displayflag") != null && currentJson.getString("displayflag").equals("false")) {
                                    currentFilter.setActive(true);
                                }
                            } catch (Exception e) {

                            }
                            try {
                                if (currentJson.has("premiumflag") && currentJson.getString("premiumflag") != null && !currentJson.getString("premiumflag").isEmpty()) {
                                    currentFilter.setDiet(currentJson.getString("premiumflag"));
                                }
                            } catch (Exception e) {

                            }
                            try {
                                currentFilter.setQuery(currentJson.getString("name"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // A banner is kept when it has no premium flag or "all", when it
                                // is "premium" and the user is premium through the test or
                                // referral flag, or when it is "nonpremium" and the user is not
                                // premium. Any other value drops it. Example: "premium" for a
                                // non-premium user is dropped.
                                if (currentFilter.getDiet() == null || currentFilter.getDiet().isEmpty() || currentFilter.getDiet().equals("all") || (currentFilter.getDiet().equals("premium") && (AppSettings.cookbookPremiumTest || AppSettings.referralPremium)) || (currentFilter.getDiet().equals("nonpremium") && (!AppSettings.cookbookPremiumTest && !AppSettings.referralPremium))) {

                                    banners.add(currentFilter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If evaluating the rule throws, the banner is kept rather than
                                // dropped.
                                banners.add(currentFilter);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // From here on bannerLen counts only the banners that passed the premium
                    // filter.
                    bannerLen = banners.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int bannerPos = 0;
                // offset now holds categories plus the header row and chip rows. Each banner row
                // added below increases it by one.
                offset = totalPopularCategoryCount + offset;
                // a banner follows every second category while banners remain
                for (int i = 0; i < totalPopularCategoryCount; i++) {
                    recyclerItemTypes.add(footerRecipesLayoutId);
                    positions.add(i);
                    // Example: five categories and two kept banners give the rows F0 F1 B0 F2 F3
                    // B1 F4. Banners left over when categories run out are not placed inline.
                    if (i % 2 != 0) {
                        if (bannerPos < bannerLen) {

                            offset++;
                            recyclerItemTypes.add(recipesLayoutId);
                            positions.add(bannerPos);
                            bannerPos++;
                        }
                    }
                }

                // Docked banners are filtered by the same premium rule and go after every category
                // row. Each is inserted into banners at bannerPos, so its row points at its own
                // entry. Example: three inline banners but only one placed means bannerPos is 1;
                // the first docked banner is inserted at index 1, and the unplaced inline ones
                // move behind it.
                JSONArray dockedBanners = null;
                int dockedBannerLength = 0;

                try {
                    dockedBanners = homeObj.getJSONArray("dockedbanners");
                    if (dockedBanners != null) {
                        dockedBannerLength = dockedBanners.length();
                        for (int currentDockedBanners = 0; currentDockedBanners < dockedBannerLength; currentDockedBanners++) {
                            try {
                                JSONObject currentJson = dockedBanners.getJSONObject(currentDockedBanners);
                                RecipeFilter currentFilter = new RecipeFilter();

                                currentFilter.setCuisine(currentJson.getString("img"));
                                currentFilter.setCourse(currentJson.getString("category"));
                                try {
                                    if (currentJson.has("displayflag") && currentJson.getString("displayflag") != null && currentJson.getString("displayflag").equals("false")) {
                                        currentFilter.setActive(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                try {
                                    if (currentJson.has("premiumflag") && currentJson.getString("premiumflag") != null && !currentJson.getString("premiumflag").isEmpty()) {
                                        currentFilter.setDiet(currentJson.getString("premiumflag"));
                                    }
                                } catch (Exception e) {

                                }
                                try {
                                    currentFilter.setQuery(currentJson.getString("name"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (currentFilter.getDiet() == null || currentFilter.getDiet().isEmpty() || currentFilter.getDiet().equals("all") || (currentFilter.getDiet().equals("premium") && (AppSettings.cookbookPremiumTest || AppSettings.referralPremium)) || (currentFilter.getDiet().equals("nonpremium") && (!AppSettings.cookbookPremiumTest && !AppSettings.referralPremium))) {

                                        extendedBanners.add(currentFilter);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    extendedBanners.add(currentFilter);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    dockedBannerLength = extendedBanners.size();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (dockedBannerLength > 0) {
                    for (int i = 0; i < dockedBannerLength; i++) {
                        offset++;
                        recyclerItemTypes.add(recipesLayoutId);
                        positions.add(bannerPos);
                        banners.add(bannerPos, extendedBanners.get(i));
                        bannerPos++;
                    }
                }
                // Caps offset at the number of rows actually built. It is never raised when fewer
                // rows were expected.
                if (recyclerItemTypes.size() != offset && recyclerItemTypes.size() < offset) {
                    offset = recyclerItemTypes.size();
                }

                // columnCount holds the screen width in density-independent pixels, rounded. For
                // example, 1080 pixels at density 3.0 gives 360. On failure it stays 0 and the
                // inflater stays null.
                int columnCount = 0;
                LayoutInflater inflater = null;
                try {
                    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                    float screenWidth = displayMetrics.heightPixels / displayMetrics.density;
                    columnCount = Math.round(displayMetrics.widthPixels / displayMetrics.density);

                    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recipeAdapter = new HomeAdapter(recipeHeaders, topChips, popularCategories, banners, offset, recyclerItemTypes, positions, topChipColors, getRobotoRegular(), getRobotoRegular(), getRobotoMedium(), getActivity().getSupportFragmentManager(), imageLoader, inflater, columnCount, getContext(), false);

            } catch (Exception e) {
                e.printStackTrace();
                loadFailed = true;
            }
            return null;
        }

        /**
         * On success it attaches the adapter and runs one-time startup work. On failure it keeps
         * the spinner visible. In both cases it then decides whether to ask the server for the
         * home page. A failure anywhere shows the no-connection dialog while the fragment is still
         * attached.
         */
        @Override
        protected void onPostExecute(Void result) {

            try {
                if (!loadFailed) {
                    // The scroll listener receives the image loader together with two true flags.
                    homeRecycler.addOnScrollListener(new ImagePauseScrollListener(imageLoader, true, true));
                    homeRecycler.setAdapter(recipeAdapter);
                    progressWheel.setVisibility(View.GONE);
                    try {
                        // Clearing the static adsEnabled flag first means this startup batch runs
                        // once until it is set true again. Each step is caught separately, so one
                        // failure does not stop the rest. It only runs online; offline, the flag
                        // stays set and the branch below runs instead.
                        if (AppSettings.adsEnabled && AppSettings.checkConnection(getActivity(), true)) {
                            AppSettings.adsEnabled = false;
                            // The search hint appears only when the tip is due and the total app
                            // load count is not exactly 2. Afterwards its preference is cleared so
                            // it does not come back.
                            if (AppSettings.shouldShowTip("search") && AppSettings.totalAppLoads != 2) {
                                ((MainActivity) getActivity()).showSearchHint();
                                AppSettings.prefs.edit().putBoolean("showSearchTip", false).apply();
                            }
                            try {
                                ((MainActivity) getActivity()).fetchPremiumFeatures();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ((MainActivity) getActivity()).firstTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ((MainActivity) getActivity()).backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ((MainActivity) getActivity()).loadSearchKeywords();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ((MainActivity) getActivity()).fetchRemoteConfig();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ((MainActivity) getActivity()).checkReferral();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                loadAdSettings();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Offline, if saved offline categories exist, a snackbar offers to open
                        // them. The check repeats on each successful cached load until an online
                        // run clears adsEnabled.
                        if (AppSettings.adsEnabled && !AppSettings.checkConnection(getActivity(), true)) {
                            ArrayList<RecipeCategory> offlineCategories = appConfig.shopListDb.getAllMoreRecipes();
                            if (offlineCategories != null && offlineCategories.size() > 0) {
                                Snackbar.make(rootView, getString(R.string.View_offline), Snackbar.LENGTH_LONG)
                                        .setAction(R.string.View,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                                                            OfflineCategoriesFragment fragment = new OfflineCategoriesFragment();
                                                            try {
                                                                ft.setCustomAnimations(android.R.anim.fade_in,
                                                                        android.R.anim.fade_out);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Replaces the main container and pushes the change
                                                            // onto the back stack under the offline title, so
                                                            // back returns to this screen.
                                                            ft.replace(R.id.frame_container, fragment);
                                                            ft.addToBackStack(getString(R.string.offline_title));
                                                            ft.commit();
                                                            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                                                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                                getActivity().setTitle(getString(R.string.offline_title));
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    try {
                        ((MainActivity) getActivity()).maybeShowInterstitialOnCountB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressWheel.setVisibility(View.VISIBLE);
                }

                // Example: the first cached display has loadFailed false and homeLoaded false, so
                // the server is asked with hversion and load false, and homeLoaded becomes true.
                // Later successful loads skip the request. A failed load always asks, with load
                // true, and leaves homeLoaded unchanged.
                if (loadFailed || !homeLoaded) {
                    String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=home&type=home";
                    // The cached version goes in the request only when one exists.
                    if (homeVersion != null && !homeVersion.isEmpty()) {
                        url += "&hversion=" + homeVersion;
                    }
                    url += appConfig.buildQueryParams();
                    loadHomePage(url, homeVersion, loadFailed);
                    if (!loadFailed) {
                        homeLoaded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    buildNoConnectionDialog().show();
                }
            }

        }
    }

    /**
     * Static, so it holds no reference to the fragment and uses the context it is given. It hands
     * a POST request to HttpPostService. The target address and user id go in extras, and a map of
     * user id and device id is stored in the bundle under "params".
     */
    public static class NowCardTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Bundle data = new Bundle();

                HashMap<String, String> map = new HashMap<>();
                map.put("user", AppSettings.cookbookId);
                map.put("devid", AppSettings.deviceId);
                // The HashMap is stored as a Serializable in the bundle, and the service receives
                // it through the extras added below.
                data.putSerializable("params", map);

                Intent i = new Intent(context, HttpPostService.class);
                i.putExtra("method", "http://mailer.example/oauth/index1.php");
                i.putExtra("user", AppSettings.cookbookId);

                map.put("devid", AppSettings.deviceId);

                i.putExtras(data);
                // The request runs inside the service, so this task returns at once and cannot see
                // the result.
                context.startService(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        Context context;

        public NowCardTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Sets up push messaging for this device. It checks device support and the manifest, where
     * failures throw and are caught. It registers displayMessageReceiver, then registers with GCM
     * when no id is stored, or sends the stored id to the app server through ServerRegistration
     * when the server has not recorded it.
     */
    public class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                // The receiver is registered on the context passed in. onPause unregisters it
                // through the fragment's activity.
                context.registerReceiver(displayMessageReceiver, new IntentFilter("com.garrivia.cookbook.DISPLAY_MESSAGE"));
                final String regId = GCMRegistrar.getRegistrationId(context);
                if (regId.isEmpty()) {
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                } else {
                    if (!GCMRegistrar.isRegisteredOnServer(context)) {
                        ServerRegistration.registerDevice(context, regId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the fragment's reference so onDestroy does not cancel a task that has already
            // finished.
            gcmTask = null;
        }

        Context context;

        public GcmRegisterTask(Context context) {
            this.context = context;
        }
    }

    /**
     * Asks the server for an in-house banner for the home location. The response handler fills the
     * three banner fields and loads the image before returning. onPostExecute then shows either
     * that banner or an AdView ad.
     */
    public class BannerAdTask extends AsyncTask<Void, Void, Void> {
        /**
         * bannerUrl and bannerKey start as null and bannerDeeplink as an empty string. Any failed
         * or unusable response leaves them that way, and showBanner then falls back to an AdView
         * ad.
         */
        String bannerUrl, bannerKey, bannerDeeplink = "";

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWFkYmFubmVy", Base64.DEFAULT)) + appConfig.buildQueryParams() + "&bannerlocation=home";
                AsyncHttpClient client = appConfig.getSyncClient();
                client.get(getActivity(), url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            String content = new String(response);
                            JSONObject jsonObj = new JSONObject(content);
                            JSONObject adObject = jsonObj.getJSONObject("adImages");
                            bannerUrl = adObject.getString("url");
                            // "url" and "key" are required, and if either is missing the handler
                            // stops there. "deeplink" is optional.
                            bannerKey = adObject.getString("key");
                            try {
                                bannerDeeplink = adObject.getString("deeplink");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            imageLoader.loadImageSync((bannerUrl));
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });
            } catch (Exception e) {

            }
            return null;
        }

        protected void showBanner(Void result) {
            try {
                // A null, empty or "none" key means there is no in-house banner, and an AdView ad
                // is requested instead.
                if (bannerKey != null && !bannerKey.isEmpty() && !bannerKey.equals("none")) {
                    inappBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppSettings.trackEvent("Inapp Banner Click", bannerKey, AppSettings.simCountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A deeplink, when present, is passed to the activity's deep-link
                            // handling. Without one, the banner opens the in-app purchase screen
                            // with the banner key and "IAP Banner" as its source, added to the
                            // back stack.
                            if (bannerDeeplink != null && !bannerDeeplink.isEmpty()) {
                                MainActivity.handleDeepLink(bannerDeeplink, "", getActivity().getSupportFragmentManager(), false);
                            } else {
                                try {
                                    InAppPurchaseFragment inAppPurchaseFragment = new InAppPurchaseFragment();
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    try {
                                        ft.setCustomAnimations(android.R.anim.fade_in,
                                                android.R.anim.fade_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle args = new Bundle();
                                    args.putSerializable("from", "IAP Banner");
                                    args.putSerializable("key", bannerKey);
                                    inAppPurchaseFragment.setArguments(args);
                                    ft.replace(R.id.frame_container, inAppPurchaseFragment);
                                    ft.addToBackStack(getString(R.string.premium_title));
                                    ft.commit();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    imageLoader.displayImage((bannerUrl), inappBanner);
                    inappBanner.setVisibility(View.VISIBLE);
                    try {
                        // When the in-house banner is shown, the AdView is destroyed for this
                        // view. Any exception from that is only logged.
                        adView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("4A2811467F200ABFDD19FC95BEFA22A2")
                            .addTestDevice("317B55215BA668B286E20BBEA3BF94AD")
                            .build();
                    adView.loadAd(adRequest);
                    try {
                        inappBanner.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, so the views are updated from
            // the thread that owns them.
            showBanner(result);
        }
    }
}
