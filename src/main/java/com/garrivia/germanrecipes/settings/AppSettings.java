/*
 * Central store of user preferences and device facts for the app. The constructor must run first.
 * It assigns the shared SharedPreferences file named after the package, copies stored values into
 * mostly static fields, and sets up locale, the HTTP clients, the local stores, the image loader,
 * analytics and the network type. Static helpers then read and change those fields and write each
 * change back to prefs, so any helper that touches prefs needs a constructed instance. Run,
 * favourite and repeated-run counters decide the ad and share-prompt logic. buildQueryString and
 * buildQueryParams turn the device and user fields into request parameters.
 */
package com.garrivia.germanrecipes.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

/**
 * Holds all user preferences, app settings and miscellaneous things
 */
public class AppSettings {
    
    //Static properties
    public static boolean loggedIn = false;
    public static boolean adsEnabled = true;
    public static boolean notificationsEnabled = true;
    public static boolean firstPersonalItem = false;
    public static boolean flurryInitialized = false;

    /**
     * Instance field. The constructor replaces it with ActivityManager.getMemoryClass(), in
     * megabytes, and the value sets catLimit. 100 remains only if that lookup throws.
     */
    public int memoryClass = 100;
    public static boolean cookbookPremiumTest = false;
    public static boolean referralPremium = false;
    public static boolean premiumOptionAvailable = false;
    public static boolean adsDisabled = false;
    /**
     * Null until the constructor assigns it. Static helpers that call prefs.edit() without their
     * own try throw a NullPointerException if they run before any AppSettings exists.
     */
    public static SharedPreferences prefs = null;
    public static String inviteImageUrl = "http://www.images.example/uploads/imgs/cooking-magic.jpg";
    /**
     * Parsed in the constructor with the "dd-MMM-yyyy" pattern to decide whether referralPremium
     * has expired.
     */
    public static String referralPremiumValidity = "01-01-2011";
    public static int tutorialStep;
    /**
     * Kept only in memory and never written to prefs, so it starts at 0 in each process.
     * incrementRunCount raises it, resetRunCount clears it, and shouldShowAd compares it with
     * runLimit.
     */
    public static int runCount = 0;
    /**
     * Positive values are a run threshold. -1 is stored after the "don't show again" answer and -2
     * after "no prompt". Persisted under "runlimit" by applyRunLimit.
     */
    public static int runLimit = 5;
    public static int favCount = 0;
    /**
     * Persisted under "repeatedrun". It grows by one each time runCount reaches exactly 6, and
     * shouldShowAd and applyRunLimit reset it to 0.
     */
    public static int repeatedRun = 0;
    public static int defaultRunLimit = 5;
    public static int maxTrials = 5;
    public static int trialsUsed = 0;
    /**
     * Persisted under "trialLeftPrint". decrementTrialsLeft never takes it below 0.
     */
    public static int trialsLeftToPrint = 5;
    public static int totalAppLoads = 0;
    public static int splashId = 0;
    public static int skippedSignin = 0;
    public static Boolean firstFork = false;
    public static Boolean firstWearNotification = false;
    public static Boolean isPremiumUser = false;
    public static float rating = 0;
    public static String userName = "";
    public static String userPicUrl = "";
    public static String userCoverPic = "";
    public static String userEmail = "";
    public static  boolean referralActive = false;
    public static String cookbookId = "default";
    public static boolean isPhone = true;
    public static boolean adImageLoaded = false;
    public static String versionName = "";
    public static String simCountry = "US";
    public static String language = "en";
    public static String inputLanguage = "";
    /**
     * Sent unchanged as the devid parameter by both query builders.
     */
    public static String deviceId = "DefaultID1";
    public static String email = "";
    public static String accountName = "";
    public static String countryCode = "US";
    public static String appName = "";
    public static String mealPlannerTitle = "";
    public static String imageUploadTitle = "";
    public static String shopListTitle = "en";
    public static String favTilesTitle = "";
    public static String importTitle = "";
    public static String reviewTitle = "";
    public static String languageTitle = "";
    public static String settingsTitle = "";
    public static String privacyPolicyTitle = "";
    public static String feedbackTitle = "";
    public static String scheduleMealPlanTitle = "";
    public static String premiumTitle = "";

    public
    static Tracker tracker = null;
    public static int versionCode = 0;
    public static String packageName = "";
    public static String referralId = "";
    /**
     * These field defaults (7 and 15) apply only until the constructor runs. The constructor then
     * reads prefs with defaults of 5 and 12.
     */
    public static int networkAdMaxCount = 7;
    public static int offlineAdMaxCount = 15;

    public static String monthlyPrice = "";
    public static String annualPrice = "";
    public static String monthlyId = "";
    public static String annualId = "";
    /**
     * Sent as catlimit. The constructor lowers it to 18 on tablets and to 11 when memoryClass is
     * 100 or less.
     */
    public static int catLimit = 21;
    /**
     * Cache for getNetworkType. It is returned unchanged on the calls that skip a fresh lookup, or
     * when a lookup throws.
     */
    public static String networkType = "unknown";
    public static boolean enableNativeAd = false;
    public static String trackingLabel = "";
    public static boolean activityDestroyed = false;
    public static boolean runPendingTask = false;
    // load more is a premium feature offered on trial: the gate stays on for non-premium users
    public static boolean loadMoreTrial = true;
    /**
     * Process-local counter. It is bumped by startSession and is never persisted.
     */
    private static int sessionId = 0;
    public Boolean fbLoggedIn = false;
    public Boolean googleLoggedIn = false;
    public Boolean gcmEnabled = false;
    public String pushMessage = "";
    public String adImg = "";
    public String adText = "";
    public String adDeeplink = "";
    public String adPackage = "";


    //Properties
    Context appContext;
    AsyncHttpClient asyncClient;
    SyncHttpClient syncClient;
    /**
     * An instance field that starts false, so each new AppSettings calls initImageLoader again
     * from the constructor.
     */
    boolean imageLoaderReady = false;
    /**
     * "p" for phone. The constructor switches it to "t" when the is_phone resource is false, and
     * it is sent as devtype.
     */
    static String deviceType = "p";
    /**
     * Starts at 3 so the first getNetworkType call passes the skip test (it counts to 4) and
     * performs a real lookup.
     */
    static int networkCheckCounter = 3;
    /**
     * Last result of checkConnection. trackEvent reads it to send the "online" or "offline"
     * dimension.
     */
    private static boolean isOnline = false;
    /**
     * Starts at 6 so the cache shortcut in checkConnection is possible from the first call. The
     * shortcut still needs isOnline to be true, and isOnline starts false.
     */
    private static int connectionChecks = 6;
    public com.garrivia.germanrecipes.database.FragmentNavigator shopListDb;
    public com.garrivia.germanrecipes.database.CacheStore mealPlanDb;
    public com.garrivia.germanrecipes.database.KeywordStore favoriteDb;
    public com.garrivia.germanrecipes.database.FavouritesStore recipeDb;


    /**
     * Store all preferences, initialize flurry, image loader with global context
     * and load user data from preferences
     */
    public AppSettings(Context context, Tracker t)
    {
        try {
            this.appContext = context;
        } catch(Exception e){
            e.printStackTrace();
        }

        // flurryInitialized is static, so FlurryAgent.init runs at most once per process however
        // many instances are built. The flag is set even when init throws, so a failed init is not
        // retried.
        if(!flurryInitialized){
            try{
                FlurryAgent.init(context, context.getString(R.string.flurry_id));
            } catch (Exception e){
                e.printStackTrace();
            }
            flurryInitialized = true;
        }

        //Load stored preferences
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Each key's second argument is the value used when the key was never written. The key
        // strings are the stored format, so renaming one loses the value saved under it. For
        // example, adsDisabled comes from "imageuploaded" and favCount from "favcount1".
        tutorialStep = prefs.getInt("tutorial", 0);
        cookbookId = prefs.getString("cookBkId", "");
        inviteImageUrl = prefs.getString("invite_imgurl", "http://images.example/uploads/imgs/cooking-magic.jpg");
        enableNativeAd = prefs.getBoolean("enableNativeAd", false);
        runLimit = prefs.getInt("runlimit", 5);
        maxTrials = prefs.getInt("maxtrials", 8);
        trialsUsed = prefs.getInt("trialsUsed", 0);
        trialsLeftToPrint = prefs.getInt("trialLeftPrint", 5);
        favCount = prefs.getInt("favcount1", 0);
        repeatedRun = prefs.getInt("repeatedrun", 0);
        splashId = prefs.getInt("splash_id", 0);
        totalAppLoads = prefs.getInt("total_appload", 0);
        offlineAdMaxCount = prefs.getInt("offlineAdMaxCount", 12);
        networkAdMaxCount = prefs.getInt("networkAdMaxCount", 5);
        pushMessage = prefs.getString("push_message", "none");
        gcmEnabled = prefs.getBoolean("gcm_bool", false);
        cookbookPremiumTest = prefs.getBoolean("cookbookPremiumTest", false);
        premiumOptionAvailable = prefs.getBoolean("cookbookPremiumOptionAvailable", false);
        adsDisabled = prefs.getBoolean("imageuploaded", false);

        firstFork = prefs.getBoolean("first_fork", true);
        firstWearNotification = prefs.getBoolean("firstWearNotification", true);
        firstPersonalItem = prefs.getBoolean("firstPersonalItem", true);
        monthlyPrice = prefs.getString("monthlyPrice", "-");
        annualPrice = prefs.getString("annualPrice", "-");
        annualId = prefs.getString("annualID", "-");
        monthlyId = prefs.getString("monthlyID", "-");

        //Make Http clients
        asyncClient = new AsyncHttpClient();
        // Both clients get a 30000 ms timeout.
        asyncClient.setTimeout(30000);
        syncClient = new SyncHttpClient();
        syncClient.setTimeout(30000);
        // With the "server" system property unset, routeToServer leaves both clients untouched.
        routeToServer(asyncClient.getHttpClient());
        routeToServer(syncClient.getHttpClient());
        rating = prefs.getFloat("rating", 0);
        language = prefs.getString("lang", "en");
        referralId = prefs.getString("referalid", "");
        referralPremium = prefs.getBoolean("referalpremium", false);
        referralPremiumValidity = prefs.getString("referalpremiumvalidity", "01-01-2011");
        adDeeplink = prefs.getString("adDeeplink", "");
        adImg = prefs.getString("adImg", "");
        adText = prefs.getString("adText", "");
        adPackage = prefs.getString("adPackage", "");

        //Expire referral premium once its validity date has passed
        if(referralPremium){
            try{
                Calendar calendar = Calendar.getInstance();
                // Today is formatted and parsed again with the same pattern, which drops the time
                // of day so only calendar dates are compared. Because after() is strict, premium
                // stays active on the validity day itself and is cleared from the next day on. A
                // ParseException leaves referralPremium as loaded.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                Date premiumDate = simpleDateFormat.parse(referralPremiumValidity);
                Date todayDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
                if(todayDate.after(premiumDate)){
                    referralPremium = false;
                    // Persisting false means a later launch starts without referral premium and
                    // skips this check.
                    prefs.edit().putBoolean("referalpremium", false).apply();
                }
            } catch (ParseException e){
                e.printStackTrace();
            }
        }

        try{
            if(AppSettings.referralPremium){
                // Set only in memory, not in prefs. It makes both query builders add the data=1
                // parameter for as long as the process lives.
                AppSettings.cookbookPremiumTest = true;
            }
        } catch (Exception e){ e.printStackTrace();}

        //Set Language
        try{
            // A stored code other than "en" (compared case-insensitively) becomes the resource
            // locale of the application context. Otherwise the else branch reapplies the device's
            // default locale, which undoes a language chosen earlier in the process.
            if(!language.toLowerCase().equals("en")){
                Locale myLocale = new Locale(language);
                Configuration config = new Configuration();
                config.locale = myLocale;
                context.getApplicationContext().getResources().updateConfiguration(config, null);
            }
            else { //english chosen
                Locale en = new Locale(Locale.getDefault().getLanguage());
                Configuration cfg = new Configuration();
                cfg.locale = Locale.getDefault();
                context.getApplicationContext().getResources().updateConfiguration(cfg, null);
            }
        }
        catch (Exception e){
            e.printStackTrace(); //Set Language
        }


        //Getting App Version and code
        try
        {
            // Flags 0 request only basic package data. If the lookup fails, versionName stays ""
            // and versionCode stays 0, and checkVersionChanged and the query builders then use
            // those values.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        }
        catch(Exception e) { e.printStackTrace(); }

        //Reset email
        email = resetUserEmail(context);
        packageName = context.getPackageName();
        try {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }catch(Exception e)
        { e.printStackTrace();	}
        // When "simcountry101" is missing or equal to its "en" default, the country is read from
        // telephony. getSimCountry returns null when neither the SIM nor the network gives a
        // two-letter code.
        if (prefs.getString("simcountry101", "en").equals("en"))
        {
            simCountry = getSimCountry(context);
        }

        else
        {
            simCountry = prefs.getString("simcountry101", "en");
        }
        inputLanguage = Locale.getDefault().getLanguage(); //setting language of the device
        // Label built from the stored language and the SIM country, e.g. "Language- de Country-
        // at".
        trackingLabel = "Language- " + language + " Country- " + simCountry;

        //checking for device type
        try{
            isPhone = context.getResources().getBoolean(R.bool.is_phone);
            if(!isPhone){
                deviceType = "t";
            }
        } catch(Exception e){e.printStackTrace();}

        //Initialize strings
        mealPlannerTitle = context.getString(R.string.mealplanner_title);
        // These titles are cached as static strings and read after the locale step above.
        imageUploadTitle = context.getString(R.string.imageupload_title);
        shopListTitle = context.getString(R.string.shop_list_title);
        appName = context.getString(R.string.app_name);
        favTilesTitle = context.getString(R.string.fav_tiles);
        reviewTitle = context.getString(R.string.review_title);
        languageTitle = context.getString(R.string.language_title);
        premiumTitle = context.getString(R.string.premium_title);
        settingsTitle = context.getString(R.string.menu_settings);
        feedbackTitle = context.getString(R.string.feedback_title);
        importTitle = context.getString(R.string.title_import);
        privacyPolicyTitle = context.getString(R.string.privacy_policy);
        scheduleMealPlanTitle = context.getString(R.string.schedule_meal_plan);

        //Initialize local db
        try{
            //Open db
            if(recipeDb == null)
            {
                // Each store is created and opened only when its field is null, which is always
                // the case in a fresh instance. All four share one try, so an exception while
                // opening one leaves the stores after it null.
                recipeDb = new com.garrivia.germanrecipes.database.FavouritesStore(context);
                recipeDb.open();
            }
            if(favoriteDb == null)
            {
                favoriteDb = new com.garrivia.germanrecipes.database.KeywordStore(context);
                favoriteDb.open();
            }
            if(mealPlanDb == null)
            {
                mealPlanDb = new com.garrivia.germanrecipes.database.CacheStore(context);
                mealPlanDb.open();
            }
            if(shopListDb == null)
            {
                shopListDb = new com.garrivia.germanrecipes.database.FragmentNavigator(context);
                shopListDb.open();
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        //Initialize image loader and check login status
        try{
            // initImageLoader catches its own exceptions, so loadUserState still runs when image
            // loader setup fails.
            if(!imageLoaderReady){
                initImageLoader(context);
            }
            loadUserState();
        } catch(Exception e){
            e.printStackTrace();
        }

        //Load Ad Image
        try{
            // The ad image is preloaded only when both the image URL and the deeplink are
            // non-empty. loadImage works in the background, so adImageLoaded can still be false
            // when the constructor returns and becomes true only after a successful load.
            if(adImg != null && adDeeplink != null && !adImg.isEmpty() && !adDeeplink.isEmpty())
            {
                ImageLoader.getInstance().loadImage(adImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try{
                            adImageLoaded = true;
                        } catch(Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        //set memoryClass
        try{
            // The memory check runs after the tablet check so it takes precedence. A tablet at 64
            // MB ends at 11, a tablet at 256 MB at 18, and a phone at 256 MB keeps 21.
            ActivityManager mm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClass = mm.getMemoryClass();
            if(!context.getResources().getBoolean(R.bool.is_phone)){
                catLimit = 18;
            }
            if(memoryClass <= 100){
                catLimit = 11;
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        //Google Analytics
        try{
            tracker = t;
        }catch (Exception e){
            e.printStackTrace();
        }

        //Network type
        try{
            // First call with networkCheckCounter at its initial 3, so this performs a real lookup
            // and seeds the cache.
            networkType = getNetworkType(context);
        } catch(Exception e){
            e.printStackTrace();
        }

        //add request headers
        addRequestHeaders(context);
    }

    public static int getRunCount(){
        return runCount;
    }

    public static void startSession(){
        sessionId++;
    }

    public static int getSessionId(){
        return sessionId;
    }

    /**
     * Returns the network type: wifi, 2G, 3G, 4G or unknown.
     * The type is only checked again on every third call, otherwise the cached value is returned.
     */
    public static String getNetworkType(Context context){
        // Counter trace: from the initial 3, call one counts to 4 and looks up, then resets to 0.
        // Calls two and three count to 1 and 2 and return the cache. Call four counts to 3 and
        // looks up again. With no active network, getActiveNetworkInfo returns null, and the
        // resulting exception returns the cached value with the counter already at 0.
        try{
            String checkedType = "unknown";
            networkCheckCounter++;
            if(networkCheckCounter < 3){
                return networkType;
            }
            try{
                networkCheckCounter = 0;
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMan.getActiveNetworkInfo();
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) { //WiFi
                    checkedType = "wifi";
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    // For mobile connections the radio technology is mapped to a coarse
                    // generation. Technologies not listed fall to the default branch.
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            checkedType =  "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            checkedType =  "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            checkedType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            checkedType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            checkedType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            checkedType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            checkedType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            checkedType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            checkedType = "unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            checkedType = "2G";
                            break;
                        default:
                            checkedType = "Unknown";
                    }
                } else {
                    // Other connection types, such as ethernet or bluetooth, are reported as
                    // "unknown".
                    checkedType = "unknown";
                }
                // The cache changes only when the lookup completes without throwing.
                networkType = checkedType;
            }catch (Exception e){
                e.printStackTrace();
                return networkType;
            }
            return networkType;
        } catch (Exception e){
            e.printStackTrace();
        }
        return networkType;
    }


    /**
     * Updates the run limit from the share prompt answer:
     * 0 - don't show again, 1 - show later, 2 - no prompt
     *
     * @see #resetRunCount()
     */
    public static void applyRunLimit(int rlimit){
        // Only answer 0 (don't show again) and answer 2 (no prompt) clear repeatedRun.
        if(rlimit == 0){ //Don't show again
            repeatedRun = 0;
            prefs.edit().putInt("repeatedrun", repeatedRun).apply();
            runLimit = -1;
        } else if (rlimit == 1){
            // "Show later" re-arms the prompt. From -1 or -2 the limit starts again at 25.
            // Otherwise it triples, so 5 becomes 15 and then 45. runCount goes back to 0 so the
            // new limit counts from this point.
            if(runLimit == -1 || runLimit == -2){
                runLimit = 25;
            } else {
                runLimit = runLimit * 3;
            }
            resetRunCount();
        } else if(rlimit == 2){//No prompt
            repeatedRun = 0;
            prefs.edit().putInt("repeatedrun", repeatedRun).apply();
            runLimit = -2;
        }
        // Written for every input. An rlimit outside 0 to 2 just stores the current runLimit
        // again.
        prefs.edit().putInt("runlimit", runLimit).apply();
    }


    /**
     * The argument order is network first, then offline, which is the reverse of the order of the
     * assignments below.
     */
    public static void setAdMaxCounts(int networkMax, int offlineMax){
        try{
            AppSettings.offlineAdMaxCount = offlineMax;
            AppSettings.networkAdMaxCount = networkMax;
            prefs.edit().putInt("networkAdMaxCount", AppSettings.networkAdMaxCount).apply();
            prefs.edit().putInt("offlineAdMaxCount", AppSettings.offlineAdMaxCount).apply();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Present sharing dialog
     */
    public static void showShareDialog(final Activity activity){
        // The dialog has no cancel listener, so closing it with back or by touching outside leaves
        // runLimit and the prefs unchanged.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.share_title));
        alertDialog.setMessage(activity.getString(R.string.share_promt));
        alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, activity.getString(R.string.share_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Negative button: runLimit becomes -2.
                        applyRunLimit(2); //2 is no prompt
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("Prompt", "no");

                        FlurryAgent.logEvent("App Share Dialog", articleParams);
                    }
                });
        alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, activity.getString(R.string.share_later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Neutral button: runLimit grows (25, or three times the current value)
                        // and runCount is reset.
                        applyRunLimit(1); //1 is show later
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("Prompt", "Later");

                        FlurryAgent.logEvent("App Share Dialog", articleParams);
                    }
                });
        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, activity.getString(R.string.share_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive button: runLimit becomes -1 and the share runs. The link is the
                        // invite URL resource with referralId appended, so an empty referralId
                        // leaves the bare resource string.
                        applyRunLimit(0); //0 is don't show again
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("Prompt", "Yes");

                        FlurryAgent.logEvent("App Share Dialog", articleParams);
                        //Invoking Intent with the referralid
                        String appLink = activity.getString(R.string.share_url_with_invite) + referralId;
                        MainActivity.shareRecipe(activity, appLink);
                        try {
                            AppSettings.trackEvent("App shared", "App shared",
                                    AppSettings.appName, false);
                        } catch(Exception e){ e.printStackTrace();}
                    }
                });


        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    public static void setFirstFork(Boolean fork){
        try{
            // Prefs is written before the field. If prefs is null the exception is caught and
            // firstFork keeps its old value.
            prefs.edit().putBoolean("first_fork", fork).apply();
            firstFork = fork;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void setCookbookId(String newId){
        // The new id is sent as the _id parameter by both query builders.
        cookbookId = newId;
        prefs.edit().putString("cookBkId", cookbookId).apply();
    }

    /**
     * Opening web page in chrome and firefox
     * @param url - web page url
     * @param context - context to use
     */
    public static void openUrl (String url, Context context){
        try{
            // First attempt: view the URL with an intent restricted to one browser package. If no
            // activity matches, startActivity throws and control falls to the catch block.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.chrome");
            context.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();

            //Chrome not installed, try to open in mozilla
            try{
                // Fallback: launch a fixed component of a second browser, passing the URL both as
                // data and as a "--url=" argument in extras. A second failure is only logged, so
                // the call never throws.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("org.mozilla.firefox","org.mozilla.firefox.App"));
                intent.setAction("org.mozilla.gecko.BOOKMARK");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("args", "--url=" + url);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }

    /**
     * @param category Primary interest area
     * @param action Action performed on the element.
     * @param label Label describing or attached to element
     * @param sendScreen if true, screenview hit as well as
     *                   screen name is sent to google analytics
     */
    public static void trackEvent(String category, String action, String label,
                                  boolean sendScreen){
        // With no tracker set, nothing is sent at all.
        Tracker tracker = AppSettings.tracker;
        try{
            if(tracker != null){
                tracker.setAppName(AppSettings.appName);

                //Send default dimensions only if sending screen view
                String onlineStr = "";
                if(!isOnline){
                    onlineStr = "offline";
                }else{
                    onlineStr = "online";
                }
                if(sendScreen){
                    try{
                        // The category doubles as the screen name. If building or sending the hit
                        // with custom dimensions 0 to 2 throws, a plain screen view without
                        // dimensions is sent instead.
                        tracker.setScreenName(category);
                        tracker.send(new HitBuilders.ScreenViewBuilder()
                                .setCustomDimension(0, packageName)
                                .setCustomDimension(1, language)
                                .setCustomDimension(2, onlineStr)
                                .build());
                    }catch (Exception e){
                        tracker.setScreenName(category);
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        e.printStackTrace();
                    }
                }

                //Send event
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean checkConnection(Context context, boolean force){
        try{
            // The shortcut needs all three: no force, at least 5 counted checks, and a last known
            // state of online. It returns the cached true without a system call. Every real lookup
            // below sets connectionChecks back to 0.
            if(!force && connectionChecks >= 5 && isOnline){
                connectionChecks++;
                return isOnline;
            }
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isOnline = false;
            if(activeNetwork != null && activeNetwork.isConnected()){
                isOnline = true;
            }
            connectionChecks = 0;
            // Online means an active network that reports isConnected(). With no active network
            // the result is false.
            return (activeNetwork != null && activeNetwork.isConnected());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when the lookup throws. The method then answers true and does not change
        // isOnline.
        return true;
    }

    public static void incrementRunCount(){
        runCount++;
        // The == test fires once per reset cycle, when runCount first reaches 6. Runs 7 and later
        // do not count again until resetRunCount.
        if(runCount == 6){
            repeatedRun++;
            prefs.edit().putInt("repeatedrun", repeatedRun).apply();
        }
    }

    /**
     * Language settings
     */
    public static void setLanguage(String language_code){
        // The "language_set" flag is written only on the first call. The resource locale is not
        // changed here: the constructor's language step applies "lang".
        if(!isLanguageSet()){
            prefs.edit().putBoolean("language_set", true).apply();
        }
        prefs.edit().putString("lang", language_code).apply();
        language = language_code;
    }

    private static String getSimCountry(Context context){
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Try to get country code from TelephonyManager service
            String code = tm.getSimCountryIso();
            // Only two-letter ISO codes are accepted. The code is lowercased with Locale.US so
            // device locale rules cannot change the letters.
            if (code != null && code.length() == 2) // SIM country code is available
                return code.toLowerCase(Locale.US);
            // The network country is tried only on non-CDMA phones. A CDMA phone without a usable
            // SIM code gets null.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){ // not a CDMA phone
                code = tm.getNetworkCountryIso();
                if (code != null && code.length() == 2) // network country code is available
                    return code.toLowerCase(Locale.US);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void incrementTrialsUsed(){
        // There is no cap here. Comparing trialsUsed with maxTrials is left to callers.
        trialsUsed++;
        prefs.edit().putInt("trialsUsed", trialsUsed).apply();
    }

    /**
     * Figure out if a specific tip needs to be displayed or not
     * keys: fav, comments, search
     */
    public static boolean shouldShowTip(String key){
        try{
            // Unknown keys return false. A null key makes the string switch throw, and the catch
            // turns that into false.
            switch(key){
                case "fav":
                    // The favourites tip needs both conditions: no favourites counted and
                    // "showFavTip" still at its default true or set true.
                    if(favCount == 0){
                        if(prefs.getBoolean("showFavTip", true)){
                            return true;
                        }
                    }
                    break;
                case "comments":
                    // A stored false for "commentsNotOpened" suppresses the comments tip whatever
                    // "showCommentsTip" holds.
                    if(!prefs.getBoolean("commentsNotOpened", true)){
                        return false;
                    }

                    if(prefs.getBoolean("showCommentsTip", true)){
                        return true;
                    }
                    break;
                case "search":
                    if(prefs.getBoolean("SearchNotOpened", true)){
                        if(prefs.getBoolean("showSearchTip", true)){
                            return true;
                        }
                    }
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static String resetUserEmail(Context context){
        try{
            // Sets the static email to the empty string as well as returning it, so the query
            // builders send an empty email parameter.
            email = "";
            return email;
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    public static void decrementTrialsLeft(){
        // At 0 nothing is written, so repeated calls leave the stored value at 0.
        if(trialsLeftToPrint > 0){
            trialsLeftToPrint = trialsLeftToPrint - 1;
            prefs.edit().putInt("trialLeftPrint", trialsLeftToPrint).apply();
        }
    }

    /**
     * Adds the header named by R.string.dummy to both http clients
     */
    private void addRequestHeaders(Context context){
        // The same name and value go on both clients, so requests from either client carry the
        // header.
        asyncClient.addHeader(context.getString(R.string.dummy),
                context.getString(R.string.dummy));
        syncClient.addHeader(context.getString(R.string.dummy),
                context.getString(R.string.dummy));
    }

    /**
     * Returns true if it should be shown, false otherwise.
     * Checks favourite count, run count, run limit and repeated runs
     */
    public static boolean shouldShowAd(){
        boolean shouldDisplay = true;
        // The outer test is false only when favCount is at least 3, runLimit is a positive
        // threshold and runCount has reached it. Example: favCount 4, runLimit 15, runCount 15
        // gives true directly.
        if(favCount < 3 || runLimit == -1 || runLimit == -2 || runCount < runLimit){
            // Example: favCount 1, runLimit 5, runCount 2, repeatedRun 5. The count is reset to 0,
            // and shouldDisplay stays true because this branch never clears it.
            if(repeatedRun >= 5 && runLimit != -1 && runLimit != -2 && runLimit == 5){
                repeatedRun = 0;
                prefs.edit().putInt("repeatedrun", repeatedRun).apply();
            }

            //Show after 12 repeated runs if answered yes, 14 if no prompt, or after 40 runs
            else if(!((repeatedRun >= 12 && runLimit == -1) || (repeatedRun >= 14 && runLimit == -2)
                    || runCount >= 40)){
                // Example: favCount 1, runLimit -1, runCount 3. This gives false until repeatedRun
                // reaches 12. With -2 the threshold is 14, and any case with runCount of 40 or
                // more gives true.
                shouldDisplay = false;
            }
        }
        return shouldDisplay;
    }

    /**
     * Resets the run count of this session
     */
    public static void resetRunCount(){
        // Only the in-memory counter changes. repeatedRun and prefs keep their values.
        runCount = 0;
    }

    public static void incrementAppLoads(){
        totalAppLoads++;
        // Persisted under "total_appload" and sent as loadcount by the query builders.
        prefs.edit().putInt("total_appload", totalAppLoads).apply();
    }

    public static Boolean isLanguageSet(){
        return prefs.getBoolean("language_set", false);
    }

    public static Boolean isFirstRun(){
        return prefs.getBoolean("firstrun", true);
    }

    public static void incrementFavCount(){
        try{
            // Reads the stored value first, so the field matches prefs even if it was never loaded
            // or went stale.
            favCount = prefs.getInt("favcount1", 0);
            favCount++;
            prefs.edit().putInt("favcount1", favCount).apply();
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns true if version changed and false otherwise
     * If returned true, update the prefs to current version
     */
    public static boolean checkVersionChanged(){
        boolean returnValue = false;
        try{
            int versionInPrefs = prefs.getInt("latestVersion", 1);

            // A stored 1 is treated as a first run, which also covers a missing key: the current
            // code is stored and false is returned. Example: stored 41 with versionCode 42 stores
            // 42 and returns true, and the next call returns false. versionCode must already be
            // set by the constructor, or 0 is stored.
            if(versionInPrefs == 1){
                prefs.edit().putInt("latestVersion", versionCode).apply();
            }
            else if(versionInPrefs != versionCode){
                prefs.edit().putInt("latestVersion", versionCode).apply();
                returnValue = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns true if language changed and false otherwise
     */
    public static boolean checkLanguageChanged(){
        boolean returnValue = false;
        try{
            String latestLanguageInPrefs = prefs.getString("latestLanguage", "en");

            // The default is "en", so on a fresh install only a non-English language reports a
            // change. The new value is stored so the next call returns false.
            if(!latestLanguageInPrefs.equals(language)){
                //Language changed
                prefs.edit().putString("latestLanguage", AppSettings.language).apply();
                returnValue = true;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    public void fetchUsageData(Context context, String code, String ingredients,
                               boolean delete){
        try{
            // Apostrophes and commas are removed before encoding. The one-argument
            // URLEncoder.encode uses the platform default charset. A null ingredients string
            // throws, and the catch ends the call.
            String query = "&code=" + code
                    + "&ingredients="
                    + URLEncoder.encode(ingredients.replaceAll("'", "").replaceAll(",", ""));
            if(!delete){ query = query + "&delete=1"; }

            //Build the URL
            String fetchUrl = new String(Base64.decode(
                    "aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT))
                    + query
                    + buildQueryParams();

            //Fetch the url
            asyncClient.get(fetchUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void saveUserProfile(String username, String usereMail, String userPic, String userCover){
        // Each apply() updates the in-memory preferences at once, so the loadUserState call below
        // already sees the new values even if the disk write has not finished.
        prefs.edit().putString("user_name", username).apply();
        prefs.edit().putString("user_email", usereMail).apply();
        prefs.edit().putString("user_pic_url", userPic).apply();
        prefs.edit().putString("user_cover_pic", userCover).apply();
        loadUserState();
    }

    public void initImageLoader(Context context){
        try{
            // Every displayed image uses disk and memory caching and an 800 ms fade-in. The
            // tile_default drawable is shown while loading, for an empty URI and on failure.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.tile_default)
                    .showImageOnFail(R.drawable.tile_default)
                    .showImageOnLoading(R.drawable.tile_default).build();

            File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
            // Three download threads, a 5 s connect and 20 s read timeout, and a disk cache capped
            // at 90,000,000 bytes with hash-code file names in the library's default cache
            // directory.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(3)
                    .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 20 * 1000))
                    .diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 90 * 1000 * 1000))
                    .build();
            ImageLoader.getInstance().init(config);
            // Set only after init() returns, so a failure leaves it false.
            imageLoaderReady = true;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetch given URL asynchronously
     */
    public void fetchUrl(String endPoint){
        try{
            // The response and any failure are ignored. The call only triggers the request.
            asyncClient.get(endPoint, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get Async http client
     */
    public AsyncHttpClient getAsyncClient(){
        return asyncClient;
    }

    /**
     * Get Sync http client
     */
    public SyncHttpClient getSyncClient(){
        return syncClient;
    }

    /**
     * When the system property "server" is set (e.g. http://127.0.0.1:8123), every request of
     * the given client goes to that address, its path and query kept. Without it nothing changes.
     */
    public static org.apache.http.client.HttpClient routeToServer(org.apache.http.client.HttpClient client){
        String server = System.getProperty("server");
        if(server != null && !server.isEmpty() && client instanceof org.apache.http.impl.client.AbstractHttpClient){
            // HttpHost.create parses the property as scheme, host and port. The route planner
            // ignores the request's target and returns a direct route to that host for every
            // request. The request line is untouched, so the path and query are kept.
            final org.apache.http.HttpHost host = org.apache.http.HttpHost.create(server);
            ((org.apache.http.impl.client.AbstractHttpClient) client).setRoutePlanner(new org.apache.http.conn.routing.HttpRoutePlanner() {
                @Override
                public org.apache.http.conn.routing.HttpRoute determineRoute(org.apache.http.HttpHost target, org.apache.http.HttpRequest request, org.apache.http.protocol.HttpContext context){
                    return new org.apache.http.conn.routing.HttpRoute(host);
                }
            });
        }
        // Clients that are not AbstractHttpClient subclasses, or calls with the property unset,
        // get the client back unchanged.
        return client;
    }

    /** The same for a URL: with "server" set, that address with the URL's path and query. */
    public static java.net.URL routeToServer(java.net.URL url) throws java.net.MalformedURLException {
        String server = System.getProperty("server");
        // getFile() is the path plus query, resolved against the server base, so the scheme, host
        // and port come from the property and the fragment is dropped. A file starting with "/"
        // also replaces any path in the server base.
        return server == null || server.isEmpty() ? url : new java.net.URL(new java.net.URL(server), url.getFile());
    }

    public String buildQueryString(){
        // The result starts with "?" and ends each optional part with "&", ready to follow a bare
        // path. For example, cookbookId "abc" with cookbookPremiumTest true gives
        // "?_id=abc&data=1&email=...", and an empty cookbookId gives "?email=...".
        String queryString = "?";
        if(cookbookId != null && !cookbookId.isEmpty()){
            queryString = "?_id=" + cookbookId + "&";
        }
        if(cookbookPremiumTest){
            queryString = queryString + "data=1&";
        }

        queryString = queryString + "email=" + email + "&appname=" + packageName
                + "&country=" + countryCode + "&devid=" + deviceId + "&simcountry=" + simCountry
                + "&version=" + versionName + "&versioncode="
                + versionCode +
                "&lang=" + prefs.getString("lang", "en")
                + "&inputlang=" + inputLanguage
                + "&network=" + URLEncoder.encode(getNetworkType(appContext))
                + "&catlimit=" + catLimit + "&loadcount=" + totalAppLoads
                + "&devtype=" + deviceType;
        return queryString;
    }

    public String buildQueryParams(){
        String queryString = "";
        if(cookbookId != null && !cookbookId.isEmpty()){
            // Same parameters as buildQueryString, but each part starts with "&" for appending to
            // a URL that already has a query. For example, cookbookId "abc" gives
            // "&_id=abc&email=...".
            queryString = "&_id=" + cookbookId;
        }
        if(cookbookPremiumTest){
            queryString = queryString + "&data=1";
        }

        queryString = queryString + "&email=" + email + "&appname=" + packageName
                + "&country=" + countryCode + "&devid=" + deviceId + "&simcountry=" + simCountry
                + "&version=" + versionName + "&versioncode="
                + versionCode +
                "&lang=" + prefs.getString("lang", "en")
                + "&inputlang=" + inputLanguage
                + "&network=" + URLEncoder.encode(getNetworkType(appContext))
                + "&catlimit=" + catLimit + "&loadcount=" + totalAppLoads
                + "&devtype=" + deviceType;

        return queryString;
    }

    /**
     * Fetch user data
     */
    public void loadUserState(){
        try{
            // Refreshes the static login and profile fields as well as this instance's fbLoggedIn
            // and googleLoggedIn. Missing keys give false, "" or 0.
            loggedIn = prefs.getBoolean("logged_in", false);
            fbLoggedIn = prefs.getBoolean("fb_logged_in", false);
            googleLoggedIn = prefs.getBoolean("google_logged_in", false);
            userName = prefs.getString("user_name", "");
            userEmail = prefs.getString("user_email", "");
            userCoverPic = prefs.getString("user_cover_pic", "");
            userPicUrl = prefs.getString("user_pic_url", "");
            skippedSignin = prefs.getInt("skipped_signin", 0);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
