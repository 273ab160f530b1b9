package com.garrivia.germanrecipes.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2;
import com.garrivia.germanrecipes.OtherFragments.SettingsFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.grid.LanguageFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.grid.ShoppingListFragment;
import com.garrivia.germanrecipes.model.RecipeCategory;
import external.api.ApiClient;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public static int secondCounter = 0;
    private static Context appContext = null;
    public AppSettings appSettings;
    public SearchBox searchBox;
    public BackgroundTask backgroundTask;
    ImageLoader imageLoader = null;

    // ═════════════════ SPLASH DIALOG TASK ═════════════════

    public class BackgroundTask extends AsyncTask<Void, Void, Void> {
        Boolean show = false;
        String fragment = "", image = "", button = "";
        String response = "";
        String type = "", url = "", message = "", status = "0";
        String unlimited = "false";
        String track = "";
        String dismiss = "true";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String splashUrl = "https://appmaker.example/splash.php" + appSettings.getQueryParams();

                // Set pass=1 with the first launch of app on this device
                boolean firstLaunch = AppSettings.prefs.getBoolean("firstAppLaunch", true);
                if (firstLaunch) {
                    splashUrl += "&pass=1";
                    AppSettings.prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }

                AsyncHttpClient client = appSettings.getHttpClient();
                client.get(splashUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        response = new String(bytes);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });

                // If no reply text has been stored in response yet, this parse throws, the outer
                // catch swallows it and show stays false, so no dialog appears.
                JSONObject jObj = new JSONObject(response);
                // message, image, button and type are required keys; if any is missing the outer
                // catch ends the task with show still false.
                JSONObject splash = jObj.getJSONObject("splash");
                message = splash.getString("message");
                image = splash.getString("image");
                button = splash.getString("button");
                status = "0";
                type = splash.getString("type");

                // Track
                try {
                    track = splash.getString("track");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The literal text "null" counts the same as a missing or empty type, so neither
                // url nor fragment is read.
                if (type != null && !type.equals("null") && !type.isEmpty()) {
                    if (type.toLowerCase().equals("url")) {
                        url = splash.getString("url");
                    } else if (type.toLowerCase().equals("inapp")) {
                        fragment = splash.getString("fragment");
                    }
                }

                // A missing unlimited key falls back to "false", so an already seen message stays
                // hidden.
                try {
                    unlimited = splash.getString("unlimited");
                } catch (Exception ex) {
                    unlimited = "false";
                }

                // A missing dismiss key falls back to "true", so the dialog can be cancelled.
                try {
                    dismiss = splash.getString("dismiss");       // True or false. True by default
                } catch (Exception ex) {
                    dismiss = "true";
                }

                try {
                    // A seen message is shown again only when unlimited is exactly "true". If this
                    // check throws, show keeps its earlier value, false on a fresh task.
                    if (appSettings.seenMessages.isSeen(message) && (unlimited == null || !unlimited.equals("true"))) {
                        show = false;
                    } else {
                        show = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Everything below runs on the main thread, so the dialog and views are built here and
            // not in doInBackground.
            try {
                // Check for show
                if (show) {

                } else {
                    return;
                }

                final Dialog dialog = new Dialog(MainActivity.this);
                // cancellable or not
                try {
                    // Only the exact text "false" blocks back-button and outside-touch dismissal;
                    // any other value, including null, keeps the dialog cancellable.
                    if (dismiss != null && dismiss.equals("false")) {
                        dialog.setCancelable(false);
                    } else {
                        dialog.setCancelable(true);
                    }
                } catch (Exception ex) {
                    try {
                        dialog.setCancelable(true);
                        ex.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                }

                try {
                    // Must run before setContentView, because window features cannot be requested
                    // once content is set.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.setContentView(R.layout.flash_dialog);

                final ImageView imgButton = (ImageView) dialog.findViewById(R.id.flashButton);
                ImageView imageFlash = (ImageView) dialog.findViewById(R.id.imageFlash);
                TextView text = (TextView) dialog.findViewById(R.id.textFlash);
                TextView buttonText = (TextView) dialog.findViewById(R.id.buttonText);
                ImageView close = (ImageView) dialog.findViewById(R.id.flashClose);

                text.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                text.setText(message);

                buttonText.setText(button);

                // The dialog is shown only from onLoadingComplete. If the image fails or is
                // cancelled it never appears, and no shown event is tracked.
                imageLoader.displayImage(image, imageFlash,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Show dialog
                                try {
                                    dialog.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // GA analytics for splash shown
                                try {
                                    AppSettings.trackEvent("Splash dialog shown", message, "AppVersion: " + AppSettings.versionName, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Track shown
                                try {
                                    if (track != null && !track.isEmpty()) {
                                        AppSettings.trackEvent("Splash dialog shown - track", track, "AppVersion: " + AppSettings.versionName, false);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });


                // Closing with the X cancels without marking the message seen, so it can come back
                // on a later launch.
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // if button is clicked, close the custom dialog
                        try {
                            dialog.cancel();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // GA analytics for splash cancelled
                        try {
                            AppSettings.trackEvent("Splash dialog Cancelled", message, "AppVersion: " + AppSettings.versionName, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // One listener serves both the button and the image, so tapping either has the
                // same effect.
                View.OnClickListener onclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save the message
                        try {
                            // The message is saved and marked seen before any navigation. After a
                            // tap the seen check hides it on later launches unless unlimited is
                            // "true".
                            AppSettings.prefs.edit().putString("messageSplash", message).apply();
                        } catch (Exception ex) {
                            try {
                                ex.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }

                        try {
                            // Remember the message as seen
                            try {
                                // A failure here is only logged; the click still tracks and
                                // navigates, but the message may show again.
                                appSettings.seenMessages.markSeen(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // GA analytics for splash clicked
                            try {
                                AppSettings.trackEvent("Splash dialog clicked", message, "AppVersion: " + AppSettings.versionName, true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Track click
                            try {
                                if (track != null && !track.isEmpty()) {
                                    AppSettings.trackEvent("Splash dialog clicked - track", track, "AppVersion: " + AppSettings.versionName, false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // "display" only closes the dialog, "url" opens a viewer and "inapp"
                            // switches screens. Any other type leaves the dialog open after the
                            // tap.
                            if (type != null && !type.equals("null") && !type.isEmpty()) {
                                if (type.toLowerCase().equals("display")) {
                                    try {
                                        dialog.cancel();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (type.toLowerCase().equals("url")) {
                                    // An empty url skips the intent, but the dialog is still
                                    // cancelled below.
                                    if (url != null && !url.isEmpty()) {
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // This cancel sits outside the try, so an exception from it
                                    // reaches the outer catch and is only logged.
                                    dialog.cancel();
                                } else if (type.toLowerCase().equals("inapp")) {
                                    if (fragment != null && !fragment.isEmpty()) {

                                        final FragmentTransaction fragmentTransaction;

                                        // The transaction is created before the deep-link check,
                                        // so it exists on every path and is committed once below.
                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();

                                        if (fragment.contains("cookbook://app")) {
                                            fragment = fragment.replace("cookbook://app", "recipes-app.example");
                                        }
                                        if (fragment.contains("recipes-app.example")) {
                                            // Deep links bypass the switch; the transaction
                                            // committed below then holds no changes.
                                            handleDeepLink(fragment, "", getSupportFragmentManager(), false);
                                        } else {
                                            switch (fragment) {
                                                case "shopping":
                                                    // Each screen case replaces the frame_container
                                                    // content under a title-string tag and then adds a
                                                    // back-stack name, so Back returns to the previous
                                                    // screen.
                                                    fragmentTransaction.b(R.id.frame_container, new ShoppingListFragment(), getString(R.string.shop_list_title));
                                                    // Asserts are normally off on Android, so a null
                                                    // action bar is not caught here and throws into the
                                                    // outer catch.
                                                    assert getSupportActionBar() != null;
                                                    searchBox.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    getSupportActionBar().a(getString(R.string.shop_list_title));
                                                    fragmentTransaction.a("shoppingList");
                                                    break;
                                                case "review":
                                                    try {
                                                        // "review" opens the store page for this package.
                                                        // The toast is shown before the attempt, and a
                                                        // missing store app is ignored silently.
                                                        Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
                                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                        Toast.makeText(appContext, appContext.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                                                        try {
                                                            appContext.startActivity(goToMarket);
                                                        } catch (ActivityNotFoundException e) {
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case "favourites":
                                                    // Favourites and forks reuse RecipeGridFragment. The
                                                    // "type" argument picks the list, and the category's
                                                    // name and title come from the same string.
                                                    Fragment fragment = new RecipeGridFragment();
                                                    Bundle args = new Bundle();
                                                    RecipeCategory cat = new RecipeCategory();
                                                    cat.setName(getString(R.string.fav_tiles));
                                                    cat.setTitle(getString(R.string.fav_tiles));
                                                    args.putSerializable("category", cat);
                                                    args.putString("type", "favourites");
                                                    fragment.setArguments(args);

                                                    try {
                                                        // Unlike the other cases, a failure setting the
                                                        // title here is caught, so the fragment is still
                                                        // swapped in.
                                                        assert getSupportActionBar() != null;
                                                        getSupportActionBar().a(cat.getTitle());
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    fragmentTransaction.b(R.id.frame_container, fragment, getString(R.string.fav_tiles));
                                                    fragmentTransaction.a(cat.getTitle());
                                                    break;
                                                case "language":
                                                    fragmentTransaction.b(R.id.frame_container, new LanguageFragment(), getString(R.string.language_title));
                                                    searchBox.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    // Here a missing action bar is checked and skipped
                                                    // instead of asserted.
                                                    if (getSupportActionBar() != null) {
                                                        getSupportActionBar().a(getString(R.string.language_title));
                                                    }
                                                    fragmentTransaction.a(getString(R.string.language_title));
                                                    break;
                                                case "settings":
                                                    fragmentTransaction.b(R.id.frame_container, new SettingsFragment(), getString(R.string.action_settings));
                                                    assert getSupportActionBar() != null;
                                                    getSupportActionBar().a(getString(R.string.action_settings));
                                                    searchBox.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    fragmentTransaction.a("settings");
                                                    break;
                                                case "mealplan":
                                                    fragmentTransaction.b(R.id.frame_container, new MealPlanFragment2(), getString(R.string.mealplanner_title));
                                                    assert getSupportActionBar() != null;
                                                    getSupportActionBar().a(getString(R.string.mealplanner_title));
                                                    searchBox.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    fragmentTransaction.a("mealPlanner");
                                                    break;
                                                case "fork":
                                                    Fragment fragment2 = new RecipeGridFragment();
                                                    Bundle args2 = new Bundle();
                                                    RecipeCategory cat2 = new RecipeCategory();
                                                    cat2.setName(getString(R.string.import_fragment_title));
                                                    cat2.setTitle(getString(R.string.import_fragment_title));
                                                    args2.putSerializable("category", cat2);
                                                    args2.putString("type", "forks");
                                                    fragment2.setArguments(args2);

                                                    assert getSupportActionBar() != null;
                                                    getSupportActionBar().a(getString(R.string.import_fragment_title));

                                                    fragmentTransaction.b(R.id.frame_container, fragment2, getString(R.string.import_fragment_title));
                                                    fragmentTransaction.a(cat2.getTitle());
                                                    break;
                                                // An unknown fragment name adds nothing, but the
                                                // empty transaction is still committed and the
                                                // dialog closed.
                                                default:
                                            }
                                        }
                                        // One commit after the switch covers every inapp path,
                                        // including review, deep links and unknown names.
                                        fragmentTransaction.b();


                                        try {
                                            dialog.cancel();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            dialog.cancel();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };


                imgButton.setOnClickListener(onclick);
                imageFlash.setOnClickListener(onclick);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }


    // ═════════════════ FAVOURITES SYNC TASK ═════════════════

    // Syncs favourites to server
    public class ContentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                appSettings.favouritesDb.openReadable();
                // favString holds ids stored under status 1 and unfavString under status 0. Each
                // is sent with the matching favstatus value.
                String favString = appSettings.favouritesDb.getIds(1);
                String unfavString = appSettings.favouritesDb.getIds(0);
                appSettings.favouritesDb.close();

                // Send request to server if string is not empty
                if (favString != null && !favString.isEmpty()) {
                    String link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                    appSettings.getHttpClient().get(link + "?type=setFavourite&page=" + favString + "&favstatus=1" + appSettings.getExtraParams(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                appSettings.favouritesDb.openWritable();
                                // Pending ids are cleared only after the server answers with
                                // success, so after a failure the same ids are sent again on the
                                // next run.
                                appSettings.favouritesDb.clearIds(1);
                                appSettings.favouritesDb.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        }
                    });
                }
                if (unfavString != null && !unfavString.isEmpty()) {
                    String link = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                    appSettings.getHttpClient().get(link + "?type=setFavourite&page=" + unfavString + "&favstatus=0" + appSettings.getExtraParams(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            // Unlike the favourite branch, these database calls are not wrapped,
                            // so an error here is thrown from the response callback.
                            appSettings.favouritesDb.openWritable();
                            appSettings.favouritesDb.clearIds(0);
                            appSettings.favouritesDb.close();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    // ═════════════════ URL FETCH TASK ═════════════════

    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {

        final String url;

        public UrlFetchTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            // A plain GET whose reply is ignored; both handler methods below are empty.
            appSettings.getHttpClient().get(url, new FetchResponseHandler());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        private class FetchResponseHandler extends AsyncHttpResponseHandler {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }

    }

    public static boolean staticFlag = false;
    public static int firstCounter = 0;
    public MainActivity.ContentTask firstTask;
    public MainActivity.ContentTask secondTask;
    public Toolbar toolbar = null;
    public ApiClient apiClient;
    public FloatingActionButton fab;
    boolean stateFlag = false;
    public com.google.firebase.a.a_2 firebase;
    ArrayList<String> itemList = null;
}
