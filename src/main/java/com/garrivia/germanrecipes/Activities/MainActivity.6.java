package com.garrivia.germanrecipes.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.AnalyticsApplication;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.settings.AppSettings;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {

    public static boolean interstitialShown = false;
    public static int launchCount2 = 0, launchCount = 0;
    public d.a.f apiClient;
    public FloatingActionButton fabPrimary, fab;
    public SearchBox search;
    public NavigationView nView;
    Tracker mTracker;
    public Toolbar toolbar = null;
    public ContentTask loadContent, loadContent2;
    public BackgroundTask backTask;

    com.google.android.gms.ads.InterstitialAd admobInterstitial = null;

    String lastDeepLink = "";
    DrawerLayout mDrawerLayout;
    boolean searchOpen = false;

    CallbackManager callbackManager;
    boolean adLoaded = false;
    String accountId = null;

    ImageLoader imageLoader = null;

    SignInButton sign_in_button = null;
    Dialog dialog = null;
    public AppSettings apiClient2;
    private com.google.firebase.b.a_2 remoteConfig;
    private GoogleApiClient googleApiClient;
    Button signOutButton = null;
    boolean adDisabled = false;
    ArrayList<String> pendingItems;
    private CharSequence mDrawerTitle;
    ArrayList<String> history = null;
    ArrayList<SearchResult> results = null;
    boolean bannerShown = false;

    /**
     * FireBase analytics
     */
    public com.google.firebase.a.a_2 analytics;
    public GoogleApiClient googleApiClient2;
    public AdSize bigBannerSize;
    private static Context mainContext=null;

    /*
     * UrlFetchTask makes an HTTP GET call in the background.
     */
    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {
        final String url;

        public UrlFetchTask(String url) {
            super();
            this.url = url;
        }
        private class FetchResponseHandler extends AsyncHttpResponseHandler {
            public FetchResponseHandler() {
                super();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The sync client sends the request on this background thread. The response is ignored
            // because both handler callbacks are empty.
            AsyncHttpClient client = apiClient2.getSyncClient();
            client.get(url, new FetchResponseHandler());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Phones are locked to portrait; other devices, as decided by the is_phone resource, keep their
// default orientation.
if(getResources().getBoolean(R.bool.is_phone)){
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}
        /**
         * keep the context to use in rest of the app
         */
        try {
            // Stored in a static field so other code can reach a Context; it is also the Context
            // used to build the interstitial below.
            mainContext = this;
        }catch (Exception e){
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main_design_new);

        try {
            // Storage write permission is requested at launch with request code 331; the result is
            // handled by the permission callback, not here.
            if (android.support.v4.b.b_2.a(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        331);
            }
        }catch (Exception e){e.printStackTrace();}

        try {
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getTracker();

        }catch (Exception e){e.printStackTrace();}
        //FireBase
        try {
            analytics = com.google.firebase.a.a_2.a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .requestEmail()
                    .build();
            // enableAutoManage ties the client to this activity's lifecycle, and connection
            // failures are sent to this activity's onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Plus.API)
                    .addApi(AppInvite.API)
                    .build();
        }catch (Exception e){e.printStackTrace();}
        //remote config
        try {
            remoteConfig = com.google.firebase.b.a_2.a();
            com.google.firebase.b.f settings = new com.google.firebase.b.f.a_2()
                    .a(false)
                    .a();
            remoteConfig.a(settings);
        }catch (Exception e){e.printStackTrace();}

        // Built after the tracker is fetched so it can receive it; mTracker stays null here if the
        // analytics setup above threw.
        apiClient2 = new AppSettings(getApplicationContext(), mTracker);
        //Add the App Shortcuts on API version 25 or above
        try {
            // ShortcutManager only exists from API 25 (N_MR1), so the shortcuts are published only
            // on those versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                // Each shortcut opens a web URL restricted to the cookbook package, so the deep
                // link handling above processes it rather than a browser.
                Intent favIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-domain.example/favourites"));
                favIntent.setPackage("com.example.cookbook");

                ShortcutInfo favouriteShortcut = new ShortcutInfo.Builder(this, "favourites")
                        .setShortLabel(getString(R.string.fav_tiles))
                        .setLongLabel(getString(R.string.favourites_label_long))
                        .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.fav_shortcutfeature))
                        .setIntent(favIntent)
                        .build();
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                shortcuts.add(favouriteShortcut);

                Intent shopIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-domain.example/shoppinglist"));
                shopIntent.setPackage("com.example.cookbook");

                ShortcutInfo shopShortcut = new ShortcutInfo.Builder(this, "shoppinglist")
                        .setShortLabel(getString(R.string.shop_list_title))
                        .setLongLabel(getString(R.string.shopping_label_long))
                        .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.shoplist_shortcutfeature))
                        .setIntent(shopIntent)
                        .build();
                shortcuts.add(shopShortcut);

                // setDynamicShortcuts replaces the whole set each time, so calling it again on
                // every launch does not create duplicates.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }catch (Exception e){e.printStackTrace();}

        // The billing service is bound only for the cookbook package or when a premium option is
        // available; refreshPremiumStatus later uses the same condition.
        if(getPackageName().equals("com.example.cookbook") || AppSettings.premiumOptionAvailable ){
            // Setup Billing service
        try {

            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package limits the bind to the Play Store's billing service.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection , Context.BIND_AUTO_CREATE);
        }catch (Exception e){e.printStackTrace();}
        }
        //set premium user flag to true if referred
        try{if(AppSettings.referralPremium){AppSettings.cookbookPremiumTest = true;}}catch (Exception e){e.printStackTrace();}

    //Track active phone memory
        try {
            AppSettings.trackEvent("Active phone memmory", apiClient2.memoryClass + " ", AppSettings.simCountry, false);
        }catch (Exception e){e.printStackTrace();}
        //Facebook SDK and login callbacks
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        /*
                * Used to initialize the callback manager in the activity that hosts
                * Facebook Login
                */
            callbackManager = CallbackManager.Factory.create();
            //set test device for facebook ad
            try {
                AdSettings.addTestDevice("50e4881285c26fb7ca82a09f58937b71");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Check for access token change, and handle the logout state
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken, AccessToken currentAccessToken)
                /*
                 * If user logged out
                 */ {
                    // A null current token means the Facebook session ended, so both login flags
                    // are cleared and the header and sign-in button go back to the signed-out
                    // state.
                    if (currentAccessToken == null) {
                        try {
                            AppSettings.prefs.edit().putBoolean("logged_in", false).apply();
                            AppSettings.prefs.edit().putBoolean("fb_logged_in", false).apply();
                            apiClient2.loadUserState();
                            updateUserHeader(false);
                            if (sign_in_button != null) {
                                sign_in_button.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                    }
                }
            }.startTracking();

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            try {
                                // The fb_logged_in check stops a repeated success callback from
                                // running the profile request and signup call a second time.
                                if (!AppSettings.prefs.getBoolean("fb_logged_in", false)) {
                                    try {
                                        AppSettings.prefs.edit().putBoolean("fb_logged_in", true).apply();
                                        AppSettings.prefs.edit().putBoolean("logged_in", true).apply();

                                        apiClient2.loadUserState();

                                        // The sign-in dialog is dismissed as soon as login
                                        // succeeds, without waiting for the profile request to
                                        // finish.
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    GraphRequest request = GraphRequest.newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(JSONObject object, GraphResponse response) {
                                                    Log.v("LoginActivity", response.toString());
                                                    try {
                                                        // accountId is built as a query string that starts
                                                        // with "?username=". Each field is URL-encoded and
                                                        // appended only if present in the response, so a
                                                        // missing field drops just its own parameter.
                                                        if (response.getError() == null) {
                                                            accountId = "";
                                                            // name and email fall back to "" when missing, so
                                                            // the saved profile and the toast still work without
                                                            // them.
                                                            String name;
                                                            try {
                                                                name = object.getString("name");
                                                                accountId += "?username=" + URLEncoder.encode(name);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                name = "";
                                                            }
                                                            try {
                                                                String firstName = object.getString("name");
                                                                accountId += "&firstname=" + URLEncoder.encode(firstName);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                String birthday = object.getString("birthday");
                                                                accountId += "&birthday=" + URLEncoder.encode(birthday);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            String email;
                                                            try {
                                                                email = object.getString("email");
                                                                accountId += "&platform_email=" + URLEncoder.encode(email);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                email = "";
                                                            }
                                                            String id;
                                                            try {
                                                                id = object.getString("id");
                                                                accountId += "&ID=" + URLEncoder.encode(id);
                                                            } catch (Exception e) {
                                                                id = "";
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                String gender = object.getString("gender");
                                                                accountId += "&gender=" + URLEncoder.encode(gender);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                JSONObject dVal = object.getJSONObject("location");
                                                                String location = dVal.getString("name");


                                                                accountId += "&location=" + URLEncoder.encode(location);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // The callback can run after the activity's state
                                                            // has changed, so the settings object is recreated
                                                            // if it is null before its query parameters are
                                                            // used.
                                                            if (apiClient2 == null) {
                                                                apiClient2 = new AppSettings(getApplicationContext(), mTracker);
                                                            }
                                                            accountId += "&platform=Facebook" + apiClient2.buildQueryParams();
                                                            UrlFetchTask fetchTask = new UrlFetchTask(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvdXNlci5waHA=", 0)) + accountId + "&type=signup" + apiClient2.buildQueryParams());
                                                            // Runs on the thread pool executor so this request
                                                            // does not wait behind other AsyncTasks on the
                                                            // default serial executor.
                                                            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                                            // The profile picture URL is built from the Facebook
                                                            // id; when the id is missing it becomes an empty
                                                            // path segment.
                                                            apiClient2.saveUserProfile(name, email, "https://graph.facebook.com/" + id + "/picture?type=large", "");

                                                            Toast.makeText(getApplicationContext(), "Signed in as " + name, Toast.LENGTH_LONG).show();
                                                            apiClient2.loadUserState();

                                                            updateUserHeader(true);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    // Only the fields named here are returned by the Graph
                                    // request. The parsing above reads each of them and treats a
                                    // missing one as optional.
                                    parameters.putString("fields", "id,name,email,gender,birthday,location");
                                    request.setParameters(parameters);
                                    request.executeAsync();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * apply the app language
         */
        if(AppSettings.adsEnabled){
            try{
                // English and Arabic settings keep the device locale; any other language code is
                // forced on the application resources. This whole block, including the app_open
                // event, runs only when ads are enabled.
                if (AppSettings.language.toLowerCase().contains("en")
                        || AppSettings.language.toLowerCase().contains("ar")) {
                    Configuration config = new Configuration();
                    config.locale = Locale.getDefault();
                    getApplicationContext().getResources().updateConfiguration(config, null);
                } else {
                    Locale locale = new Locale(AppSettings.language);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getApplicationContext().getResources().updateConfiguration(config, null);

                }
                //analytics event for tracking users
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("simCountry", AppSettings.simCountry);
                    analytics.a("app_open", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }catch (Exception e){e.printStackTrace();}
        }

        search = (SearchBox) findViewById(R.id.searchbox);
        fabPrimary = (FloatingActionButton) findViewById(R.id.main_fab);
        try {
            fab = (FloatingActionButton) findViewById(R.id.main_fab_voice);
            fab.setVisibility(View.GONE);
        }catch (Exception e){e.printStackTrace();}

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        history = new ArrayList<>();
        setSupportActionBar(toolbar);

        try {
            AppSettings.trackEvent("MainActivity", "Main Activity loaded", "", false);
        }catch (Exception e){e.printStackTrace();}

        //app indexing
        try {
            googleApiClient2 = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        }catch (Exception e){e.printStackTrace();}
        //banner - all devices - initialize
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Converts the screen width to dp. For example, 1080 px at density 3.0 gives 360 dp,
            // so the banner is 360/2-15 = 165 dp wide and 270 dp tall.
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            bigBannerSize = new AdSize(Math.round(screenWidthDp)/2-15, 270);
        }catch (Exception e){e.printStackTrace();}
        //set up toolbar
        try {
            // b() is called twice, so it is null-checked before use.
            if (b() != null) {
                b().a(true);
            }
        }catch (Exception e){e.printStackTrace();}

        loadContent = new ContentTask();
        loadContent2 = new ContentTask();
        backTask = new BackgroundTask();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        nView = (NavigationView) findViewById(R.id.nav_view);

        //setup the search
try {
    search.setLogoText(getString(R.string.search_hint));

    search.enableVoiceRecognition(this);
    search.setMenuListener(new SearchBox.MenuListener() {

        @Override
        public void onMenuClick() {
            openDrawer();
        }

    });
}catch (Exception e){e.printStackTrace();}



        // Loads the login state before the drawer, sign-in and welcome decisions below read
        // AppSettings.loggedIn.
        apiClient2.loadUserState();
        try {
            if(imageLoader==null){
                imageLoader = ImageLoader.getInstance();
            }
        }catch (Exception e){e.printStackTrace();}

        mDrawerTitle = getTitle();

        // Must run before the interstitial check and the drawer and sign-in prompts below, which
        // all branch on the updated totalAppLoads.
        AppSettings.incrementAppLoads();


        //Admob interstitial
        if(!AppSettings.cookbookPremiumTest){
            // No interstitial is created on the very first app load; from the second load on,
            // non-premium users get one. totalAppLoads is read after incrementAppLoads, so the
            // first launch sees 1 here.
            if (AppSettings.totalAppLoads == 1) {
                //do nothing
            } else {
                try {
                    admobInterstitial = new com.google.android.gms.ads.InterstitialAd(mainContext);
                    admobInterstitial.setAdUnitId(MainActivity.this.getString(R.string.inter_admob_id));
                    // adDisabled is true only while the interstitial is on screen; closing it
                    // clears the flag and starts loading the next ad, so one is ready for the
                    // following show.
                    admobInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            try {
                                adDisabled = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadInterstitialAd();
                        }

                        @Override
                        public void onAdOpened() {
                            try {
                                adDisabled = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            super.onAdOpened();
                        }
                    });
                    loadInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String action = null;
        String deepLink = null,
                url = null;
        try {
            Intent intent = getIntent();
            action = intent.getAction();
            deepLink = intent.getData() != null ? intent.getData().toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = getIntent();
            url = intent.hasExtra("deeplinkURL") ?
                    intent.getStringExtra("deeplinkURL") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deep links carried in the intent data take priority over a "deeplinkURL" extra, and both
        // are checked against lastDeepLink so the same link is not handled twice by one activity
        // instance.
        if (action != null && deepLink != null && !deepLink.equals(lastDeepLink)) {
            /**
             * update the last deeplink
             */
            lastDeepLink = deepLink;
            handleDeepLink(deepLink, "", getSupportFragmentManager(), true);
        } else if(url != null && !url.isEmpty() && (url.toLowerCase().contains("app-domain.example")
                || url.toLowerCase().contains("cookbook://app")) && !url.equals(lastDeepLink)){
            /*
                * Track notification received
                */
            String urlTag = "";

            try {
                Intent intent = getIntent();
                urlTag = intent.hasExtra("tag") ?
                        intent.getStringExtra("tag") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Intent intent = getIntent();
                if (intent.hasExtra("message")) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                        calendar.get(Calendar.MINUTE);
                        AppSettings.trackEvent("Push message opened",
                                "Country- " + AppSettings.simCountry,
                                "time - " + mHour + " hrs", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Calendar calendar = Calendar.getInstance();
                        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                        calendar.get(Calendar.MINUTE);
                        AppSettings.trackEvent("Push opened time", "time - " + mHour + " hrs",
                                "Country- " + AppSettings.simCountry, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppSettings.trackEvent("Push Notification",
                            "url- " + url
                                    + " message- " + intent.getStringExtra("message"),
                            "Country- " + AppSettings.simCountry, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Recorded before handleDeepLink runs, so a repeated call with the same URL is ignored
            // even if handling fails partway.
            lastDeepLink = url;

            try {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing "notifyID" extra gives -1, so cancel is then asked for a notification
                // id that this code never posts.
                notificationManager.cancel(getIntent().getIntExtra("notifyID", -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleDeepLink(url, urlTag, getSupportFragmentManager(), true);
        } else {
            //load the home fragment when a cookbook or language is set
            if ((AppSettings.cookbookId != null && !AppSettings.cookbookId.isEmpty() && !AppSettings.cookbookId.equals("default")) || AppSettings.isLanguageSet()) { // Launch the default home fragment
                HomeFragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .a();
                try {
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragmentTransaction.b(R.id.frame_container, fragment, getString(R.string.title_home));
                fragmentTransaction.b();
                // The home fragment may be shown on language alone; in that case a "newApp" config
                // fetch still runs to obtain a cookbook, but only when a connection is available.
                if (AppSettings.cookbookId == null || AppSettings.cookbookId.isEmpty() || AppSettings.cookbookId.equals("default")){
                    if(AppSettings.checkConnection(this, true))
                        (new AppConfigFetchTask("?type=newApp")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if(AppSettings.checkConnection(this, true)) {
                    AppConfigFetchTask configTask = new AppConfigFetchTask("?type=newApp");
                    configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Dialog dialog = buildNoConnectionDialog();
                    dialog.show();
                }
            }
            //open the drawer on some of the app loads
            if ((AppSettings.totalAppLoads == 2 || AppSettings.totalAppLoads == 5 || AppSettings.totalAppLoads == 7) && !AppSettings.isFirstRun()) {
                openDrawer();
            } else if(!AppSettings.loggedIn && AppSettings.skippedSignin < 3
                    &&((AppSettings.totalAppLoads==4 || AppSettings.totalAppLoads==10)
                    || (AppSettings.totalAppLoads==16 || AppSettings.totalAppLoads == 13)) && !AppSettings.isFirstRun() && AppSettings.totalAppLoads > 2) {
                //show sign in dialog to the user
                showSignInDialog();
            } else if(AppSettings.loggedIn && AppSettings.runCount == 0) {
                if(AppSettings.adsEnabled) {
                    Random randomGen = new Random();
                    if (randomGen.nextInt(3) == 1) {
                        Snackbar.make(fabPrimary, getString(R.string.welcome_back_user) + " " + AppSettings.userName + ".", Snackbar.LENGTH_SHORT).a();
                    }
                }
            }
        }

        if(nView!=null){
            setupNavigationDrawer();
        }

        // bannerShown is never set in onCreate before this point, so the keyword task always
        // starts here.
        if(!bannerShown) {
            (new SearchKeywordTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        try {
            if (AppSettings.checkConnection(getApplicationContext(), true)) {
                // check the server for an updated app version or a changed language
                if (AppSettings.adsEnabled && AppSettings.checkVersionChanged()) {
                    AppConfigFetchTask appConfigFetchTask = new AppConfigFetchTask("?type=updated");
                    appConfigFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }  else if(AppSettings.checkLanguageChanged()){
                    AppConfigFetchTask appConfigFetchTask = new AppConfigFetchTask("?type=changeLanguage");
                    appConfigFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Validate premium
        try {
            // Uses the same package or premium-option condition as the billing bind above.
            if (getPackageName().equals("com.example.cookbook") || AppSettings.premiumOptionAvailable)
                refreshPremiumStatus();
        }catch (Exception e){e.printStackTrace();}
        //set premium user flag to true if referred
        try {
            if (AppSettings.referralPremium) {
                AppSettings.cookbookPremiumTest = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //assign listener to header
        try {
            // The navigation header is clicked to open the sign-in dialog. If nView is null this
            // throws and is caught, so no header listener is set.
            View header = nView.c(0);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDrawer();
                    showSignInDialog();
                }
            });

            try {
                if(AppSettings.loggedIn){
                    // The logged-in header refresh is delayed by 2 seconds, after the drawer has
                    // been set up.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try{updateUserHeader(true);}catch (Exception e){e.printStackTrace();}
                        }
                    }, 2000);
                }
            }catch (Exception e){e.printStackTrace();}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
