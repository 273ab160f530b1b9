package com.garrivia.germanrecipes.Activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.vending.billing.service.InAppBillingService;
import data.api.ApiClient;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public static int launchCount = 0;
    public static int launchCount2 = 0;
    public static boolean interstitialShown = false;
    static int deepLinkDepth = 0;
    public Toolbar toolbar = null;
    public ApiClient apiClient;
    public FloatingActionButton fabPrimary;
    public SearchBox searchBox;
    public AdSize adSize;
    public AppSettings apiClient2;
    public NavigationView navigationView;
    public com.google.firebase.a.a_2 analytics;
    public InAppBillingService billingService;
    DrawerLayout drawerLayout;
    boolean searchOpen = false;
    boolean adLoaded = false;
    ImageLoader imageLoader = null;
    Dialog dialog = null;
    SignInButton signInButton2 = null;
    Button signOutButton = null;
    ArrayList<String> historyItems = null;
    ArrayList<SearchResult> searchResults = null;
    private GoogleApiClient googleApiClient;

    private static Context currentActivity = null;

    /**
     * Shows a two-button popup. Both buttons open the image submission screen for shortCode, one
     * with action "camera" and the other with "gallery". Both then record an analytics event.
     */
    public static void showUploadDialog(final Context context, final String shortCode) {
        try {
            final Dialog popup = new Dialog(context);
            popup.setCancelable(true);
            popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popup.setContentView(R.layout.popupmenu2);
            popup.setTitle(context.getString(R.string.uploadPhoto));
            Button btnUpload = (Button) popup.findViewById(R.id.btn_upload);

            //Perform action on click
            btnUpload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, com.garrivia.germanrecipes.imageSubmission.MainActivity.class);
                        Bundle b = new Bundle();
                        b.putString("shortCode", shortCode);
                        b.putString("userID", AppSettings.cookbookId);
                        b.putString("action", "camera");
                        b.putString("type", "recipesub");
                        intent.putExtras(b);
                        context.startActivity(intent);
                        // The popup is cancelled only after startActivity succeeds. If the launch
                        // throws, the popup stays open.
                        popup.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Tracking runs in its own try, so the event is recorded even when the launch
                    // above failed.
                    try {
                        AppSettings.trackEvent("image upload", "camera opened", shortCode, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            Button btnCancel = (Button) popup.findViewById(R.id.btn_cancel);

            //Perform action on click
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, com.garrivia.germanrecipes.imageSubmission.MainActivity.class);
                        Bundle b = new Bundle();
                        b.putString("shortCode", shortCode);
                        b.putString("userID", AppSettings.cookbookId);
                        b.putString("action", "gallery");
                        b.putString("type", "recipesub");
                        intent.putExtras(b);
                        context.startActivity(intent);
                        popup.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        AppSettings.trackEvent("image upload", "gallery opened", shortCode, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            popup.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a sharer code to a target app package. "all" and any unknown code fall back to the
     * general share sheet. The referral event is recorded whatever path was taken.
     */
    public static void shareToApp(Context context, String sharerCode, String url) {
        try {
            // Codes are matched exactly and are case-sensitive. A null sharerCode throws here and
            // is swallowed, so nothing is shared or tracked.
            switch (sharerCode) {
                case "whatsapp":
                    shareToPackage(context, "com.whatsapp", url);
                    break;
                case "facebook":
                    shareToPackage(context, "com.facebook.katana", url);
                    break;
                case "messenger":
                    shareToPackage(context, "com.facebook.orca", url);
                    break;
                case "instagram":
                    shareToPackage(context, "com.instagram.android", url);
                    break;
                case "line":
                    shareToPackage(context, "jp.naver.line.android", url);
                    break;
                case "wechat":
                    shareToPackage(context, "com.tencent.mm", url);
                    break;
                case "telegram":
                    shareToPackage(context, "org.telegram.messenger", url);
                    break;
                case "viber":
                    shareToPackage(context, "com.viber.voip", url);
                    break;
                case "imo":
                    shareToPackage(context, "com.imo.android.imoim", url);
                    break;
                case "snapchat":
                    shareToPackage(context, "com.snapchat.android", url);
                    break;
                case "hangout":
                    shareToPackage(context, "com.google.android.talk", url);
                    break;
                case "skype":
                    shareToPackage(context, "com.skype.raider", url);
                    break;
                case "BBM":
                    shareToPackage(context, "com.bbm", url);
                    break;
                case "tumbler":
                    shareToPackage(context, "com.tumblr", url);
                    break;
                case "twitter":
                    shareToPackage(context, "com.twitter.android", url);
                    break;
                case "kick":
                    shareToPackage(context, "kik.android", url);
                    break;
                case "pinterest":
                    shareToPackage(context, "com.pinterest", url);
                    break;
                case "vk":
                    shareToPackage(context, "com.vkontakte.android", url);
                    break;
                case "flicker":
                    shareToPackage(context, "com.yahoo.mobile.client.android.flickr", url);
                    break;
                case "plus":
                    shareToPackage(context, "com.google.android.apps.plus", url);
                    break;
                case "gmail":
                    shareToPackage(context, "com.google.android.gm", url);
                    break;
                case "all":
                    shareRecipe(context, url);
                    break;
                default:
                    shareRecipe(context, url);
                    break;
            }
            try {
                AppSettings.trackEvent("Referral", "User shared referal url", sharerCode, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateSignInButtons(boolean isSignedIn) {

        try {
            // The sign-in buttons only exist while the dialog is showing. When it is closed, this
            // call changes nothing.
            if (dialog != null && dialog.isShowing()) {
                if (isSignedIn) {
                    signInButton2.setVisibility(View.GONE);
                    signOutButton.setVisibility(View.VISIBLE);
                } else {
                    signInButton2.setVisibility(View.VISIBLE);
                    signOutButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * frgment and transactionCode are only used when includeOption is true. The message is
     * anchored to fabPrimary.
     */
    public void showSnackbar(String message, boolean includeOption, Fragment frgment, String redirectMessage, String transactionCode) {

        try {
            if (includeOption) {
                Snackbar snackbar = Snackbar
                        .make(fabPrimary, message, Snackbar.LENGTH_LONG)
                        .setAction(redirectMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    replaceFragment(frgment, transactionCode, getSupportFragmentManager(), false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                snackbar.a();
            } else {
                Snackbar snackbar = Snackbar
                        .make(fabPrimary, message, Snackbar.LENGTH_LONG);
                snackbar.a();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startSignIn() {
        try {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Request code 0 identifies the sign-in result in onActivityResult.
            startActivityForResult(intent, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This depends on currentActivity being a MainActivity. If it is null or some other Context,
     * the cast or the call throws and is only logged.
     */
    private static void refreshActivity() {
        try {
            ((MainActivity) currentActivity).showInterstitialAd();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadRecipes(String url, boolean showLoader) {
        apiClient2.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String json = new String(response);
                    ArrayList<Recipe> recipes = new ArrayList<Recipe>();
                    // The stored recipes are cleared before parsing starts. If the response is not
                    // valid JSON or has no "recipes" array, the outer catch is reached with the
                    // store already empty.
                    apiClient2.recipeDb.clear();
                    JSONObject jObject = new JSONObject(json);
                    JSONArray jArray = jObject.getJSONArray("recipes");
                    ArrayList<String> img = new ArrayList<String>();
                    // Each element is parsed in its own try. A malformed entry is skipped, and
                    // later entries are still read.
                    for (int i = 0; i < jArray.length(); i++) {
                        Recipe category = new Recipe();
                        try {

                            JSONObject obj = jArray.getJSONObject(i);
                            // a recipe without an id is skipped by the outer catch
                            category.setCode(obj.getString("id"));
                            try {
                                category.setName(obj.getString("name"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                category.setIngredientsJson(obj.getString("ingredients"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                category.setStepsJson(obj.getString("directions"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Only recipes that have an "img" value go into the warm-up list.
                            // Recipes without one get an empty image URL so later display code
                            // never sees null.
                            try {
                                category.setImageUrl(obj.getString("img"));
                                img.add(obj.getString("img"));
                            } catch (Exception ex) {
                                category.setImageUrl("");
                                ex.printStackTrace();
                            }


                            try {
                                // Missing optional fields fall back to empty strings. A missing
                                // name, ingredients or directions value is only logged, and that
                                // setter is never called.
                                category.setPrepTime(obj.getString("duration"));

                            } catch (Exception ex) {
                                category.setPrepTime("");
                                ex.printStackTrace();
                            }

                            try {
                                category.setDifficulty(obj.getString("serves"));

                            } catch (Exception ex) {
                                category.setDifficulty("");
                                ex.printStackTrace();
                            }
                            try {
                                category.setServings(obj.getString("calorie"));

                            } catch (Exception ex) {
                                category.setServings("");
                                ex.printStackTrace();
                            }
                            recipes.add(category);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    // The parsed list replaces the stored recipes in one call, after the whole
                    // array has been read, so a recipe that fails to parse is dropped rather than
                    // leaving partial data behind.
                    apiClient2.recipeDb.replaceAll(recipes);
                    apiClient2.recipeDb.flush();
                    try {
                        // warm the image cache with the recipe pictures
                        if (showLoader) {
                            for (int k = 0; k < img.size(); k++) {
                                imageLoader.loadImage(img.get(k), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }

                                });
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    public void performSearch(String keywords, boolean fromSearchBox, boolean deepLink) {
        try {
            // A search always resets deepLinkDepth to 0, whether or not it came from a deep link.
            deepLinkDepth = 0;
            FragmentManager fm;
            FragmentTransaction ft;
            Fragment fragment;
            RecipeCategory category;
            Bundle bundle;

            // The keywords are trimmed before they are used as the category name, the id, the
            // fragment tag and the back-stack name. A null argument throws here and is swallowed
            // by the outer catch, so nothing happens.
            keywords = keywords.trim();
            searchBox.setSearchString("");

            // The search box is collapsed only when the search came from the box and adLoaded is
            // set. Otherwise only its results list is hidden.
            if (fromSearchBox && this.adLoaded) {
                searchOpen = false;
                searchBox.toggleSearch();
            } else {
                searchBox.hideResults();
            }

            // Deep-link searches are not logged as user searches. Only searches the user typed
            // send the search_term event.
            if (!deepLink) {
                try {

                    Bundle params = new Bundle();
                    params.putString("search_term", keywords);
                    analytics.a("search", params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            fm = getSupportFragmentManager();
            ft = fm.a();
            fragment = new RecipeGridFragment();
            bundle = new Bundle();

            category = new RecipeCategory();
            category.setName(keywords);
            category.setId(keywords);

            bundle.putSerializable("category", category);
            // The "type" argument lets the grid fragment tell a deep-link search apart from one
            // the user typed.
            if (deepLink) {

                bundle.putString("type", "search-deeplink");
            } else {
                bundle.putString("type", "search");
            }
            fragment.setArguments(bundle);

            ft.b(R.id.frame_container, fragment, category.getId());
            // The fragment tag and the back-stack entry both use the trimmed keywords. Two
            // searches for the same text therefore share a tag.
            ft.addToBackStack(category.getId());
            ft.c();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean addSearchHistory(String keywords) {
        boolean added = false;
        try {

            if (historyItems == null) {
                historyItems = new ArrayList<>();
            }
            // Duplicates are ignored, and each new entry goes to the front, so the newest search
            // is listed first. historyItems and searchResults grow together, so each index matches
            // between the two lists.
            if (!historyItems.contains(keywords)) {
                added = true;
                historyItems.add(0, keywords);

                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                searchResults.add(0, new SearchResult(keywords, getResources().getDrawable(R.drawable.ic_history)));
                // The whole list is passed to the search box again after every insert.
                searchBox.setSearchables(searchResults);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns true only when the keywords were new. It returns false for a duplicate or when
        // an exception occurred.
        return added;
    }

    public void launchPurchase(String productId) {
        try {

            // This asks for a subscription ("subs") purchase intent, using billing API version 3.
            // The result is delivered to onActivityResult with request code 1001.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    productId, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            // If the bundle holds no BUY_INTENT, the next line throws and the exception is only
            // logged.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateUserHeader(boolean isAuthenticated) {
        try {
            // User state is reloaded first, so the header shows the current AppSettings values.
            apiClient2.loadUserState();
            ImageView img = (ImageView) findViewById(R.id.userProfile_pic);
            ImageView loginIndicator = (ImageView) findViewById(R.id.loginIndicator);
            ImageView coverPic = (ImageView) findViewById(R.id.userCoverPic);
            TextView txt = (TextView) findViewById(R.id.userEmail_txt);
            TextView txt2 = (TextView) findViewById(R.id.username_txt);

            if (isAuthenticated) {
                Typeface roboto = Typeface.createFromAsset(getAssets(),
                        "Roboto-Regular.ttf");
                txt.setTypeface(roboto);
                txt2.setTypeface(roboto);

                txt.setText(AppSettings.userEmail);
                txt2.setText(AppSettings.userName);
                // Pictures are only loaded when a URL is present. Otherwise the image views keep
                // whatever they already show.
                if (AppSettings.userPicUrl != null && !AppSettings.userPicUrl.isEmpty()) {
                    imageLoader.displayImage(AppSettings.userPicUrl, img);
                }

                if (AppSettings.userCoverPic != null && !AppSettings.userCoverPic.isEmpty()) {
                    imageLoader.displayImage(AppSettings.userCoverPic, coverPic);
                }

                loginIndicator.setImageResource(R.drawable.login_indicator);
            } else {
                txt2.setText("");
                txt.setText(getString(R.string.click_to_login));
                img.setImageResource(R.mipmap.ic_launcher);
                coverPic.setImageResource(R.drawable.sidebar_wallpaper);

                loginIndicator.setImageResource(R.drawable.ic_account_circle_white_24dp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs a request on the synchronous client from a background thread, because doInBackground is
     * not on the UI thread. The response handlers are empty, so the result is thrown away.
     */
    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {
        final String url;

        public UrlFetchTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... paremeter) {


            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }

        private class FetchResponseHandler extends AsyncHttpResponseHandler {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        }

        @Override
        protected void onPostExecute(Void result) {

        }


    } // end of internal class


}
