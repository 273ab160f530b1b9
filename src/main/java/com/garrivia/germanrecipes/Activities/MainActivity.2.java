package com.garrivia.germanrecipes.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchBox;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2;
import com.garrivia.germanrecipes.OtherFragments.PrivacyFragment;
import com.garrivia.germanrecipes.OtherFragments.ReviewFragment;
import com.garrivia.germanrecipes.OtherFragments.SettingsFragment;
import com.garrivia.germanrecipes.OtherFragments.WebViewFragment;
import com.garrivia.germanrecipes.grid.CategoryListFragment;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.grid.InAppPurchaseFragment;
import com.garrivia.germanrecipes.grid.LanguageFragment;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.grid.ShoppingListFragment;
import com.garrivia.germanrecipes.imageSubmission.ImageUploadFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.UrlPatterns;

import java.net.URLDecoder;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {

    public Toolbar toolbar = null;
    private CharSequence title;

    // nav drawer
    public NavigationView navigationView;
    public ContentTask firstTask;
    public ContentTask secondTask;
    public SearchBox searchBox;
    public FloatingActionButton fab;
    // app drawer
    private ActionBarDrawerToggle drawerToggle;
    public static boolean interstitialShown = false;
    com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    String lastDeepLink = "";
    public static int launchCount = 0;
    public static int launchCount2 = 0;
    static int deepLinkDepth = 0;
    private GoogleApiClient googleApiClient;
    private com.google.firebase.b.a_2 firebaseInstance;
    public d.a.f apiClient;
    public com.garrivia.germanrecipes.settings.AppSettings apiClient2;
    boolean searchOpen = false;
    boolean backPressedOnce = false;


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
            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        private class FetchResponseHandler extends AsyncHttpResponseHandler {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
            }
        }
    }


    private static Context activityContext = null;
    //deep linking block start

        public static void openInBrowser(String url) {
            if (!url.contains("cookbook://app")) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public static void handleDeepLink(String deepLink, String title, FragmentManager fragmentManager, boolean saveFragment)
        {

            try {

                if (deepLink.contains("cookbook://app"))
                {
                    deepLink = deepLink.replace("cookbook://app", "recipes.example");
                }
                deepLinkDepth = 0;

                try {
                    if (deepLink.contains("catdisplayname=")) {
                        title = URLDecoder.decode(deepLink.split("catdisplayname=")[1]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (deepLink.contains("recipes.example")) {
                    if (deepLink.contains("recipes.example/recipe/")) {

                        String[] temp = UrlPatterns.recipe.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            Fragment certainFragment = new RecipeFragment();
                            Bundle data = new Bundle();
                            Recipe recipe = new Recipe();
                            recipe.setCode(temp[1]);
                            data.putSerializable("recipe", recipe);
                            certainFragment.setArguments(data);

                            if (title != null && !title.isEmpty()) {
                                recipe.setName(title);
                            } else {
                                title = recipe.getCode();
                            }
                            replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/recipecategory/")) {

                        String[] temp = UrlPatterns.category.split(deepLink);

                        Fragment certainFragment;
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            certainFragment = new RecipeGridFragment();
                            Bundle data = new Bundle();
                            RecipeCategory category = new RecipeCategory();
                            category.setName(URLDecoder.decode(temp[1]));
                            data.putSerializable("category", category);
                            data.putString("type", "category");
                            certainFragment.setArguments(data);

                            if (title != null && !title.isEmpty()) {
                                category.setId(title);
                            } else {
                                title = AppSettings.appName;
                                category.setId(AppSettings.appName);
                            }

                        } else {
                            throw new Exception();
                        }
                        replaceFragment(certainFragment, title, fragmentManager, saveFragment);

                    }

                    else if (deepLink.contains("recipes.example/recipecategory2/")) {

                        String[] temp = UrlPatterns.categoryTwo.split(deepLink);

                        Fragment certainFragment;
                        if (temp != null && temp.length > 1) {

                            String[] temp2 = new String[10];

                            if (temp[1].contains("/")) {
                                temp2 = temp[1].split("/");
                            } else {
                                temp2[0] = temp[1];
                                temp2[1] = AppSettings.appName;
                            }

                            certainFragment = new RecipeGridFragment();
                            Bundle data = new Bundle();
                            RecipeCategory category = new RecipeCategory();
                            category.setName(URLDecoder.decode(temp2[0]));
                            title = temp2[1];

                            data.putSerializable("category", category);
                            data.putString("type", "category");
                            certainFragment.setArguments(data);

                            if (title != null && !title.isEmpty()) {
                                category.setId(title);
                            } else {
                                title = AppSettings.appName;
                                category.setId(AppSettings.appName);
                            }
                        } else {
                            throw new Exception();
                        }
                        replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                    }

                    else if (deepLink.contains("recipes.example/makeoffline/")) {

                        String[] temp = UrlPatterns.makeOffline.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            boolean downloadImages = false;
                            try {
                                if (temp[1].contains("&downloadimages=true")) {
                                    downloadImages = true;
                                    temp[1] = temp[1].split("&downloadimages=true")[0];
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                MainActivity activity = (MainActivity) activityContext;
                                RecipeCategory category = new RecipeCategory();
                                category.setName(URLDecoder.decode(temp[1]));
                                if (title != null && !title.isEmpty()) {
                                    category.setId(title);
                                } else {
                                    category.setId(temp[1]);
                                }
                                activity.downloadCategoryOffline(category, downloadImages);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/deleteoffline/")) {

                        String[] temp = UrlPatterns.deleteOffline.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            try {
                                MainActivity activity = (MainActivity) activityContext;
                                RecipeCategory category = new RecipeCategory();
                                category.setName(URLDecoder.decode(temp[1]));
                                if (title != null && !title.isEmpty()) {
                                    category.setId(title);
                                } else {
                                    category.setId(temp[1]);
                                }
                                activity.deleteOfflineCategory(category);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/recipesearch/")) {

                        String[] temp = UrlPatterns.search.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            try {
                                final FragmentTransaction ft = fragmentManager.a();
                                Fragment certainFragment = new RecipeGridFragment();
                                Bundle data = new Bundle();
                                RecipeCategory category = new RecipeCategory();
                                category.setName(URLDecoder.decode(temp[1]));

                                if (title != null && !title.isEmpty()) {
                                    category.setId(title);
                                } else {
                                    category.setId(URLDecoder.decode(temp[1]));
                                }

                                data.putSerializable("category", category);
                                data.putString("type", "search-deeplink");
                                certainFragment.setArguments(data);
                                ft.b(R.id.frame_container, certainFragment, category.getId());
                                ft.a(category.getId());
                                ft.c();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }

                    }
                    else if (deepLink.contains("recipes.example/catlist/")) {

                        String[] temp = UrlPatterns.catList.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            try {
                                Fragment certainFragment = new CategoryListFragment();
                                Bundle data = new Bundle();

                                if (title == null || title.isEmpty()) {
                                    title = URLDecoder.decode(temp[1]);
                                }
                                data.putString("catlistname", URLDecoder.decode(temp[1]));
                                data.putString("title", title);
                                certainFragment.setArguments(data);
                                replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/recipesearchnative/")) {

                        String[] temp = UrlPatterns.search.split(deepLink);
                        if (temp != null && temp.length > 1 && !temp[1].contains("/")) {
                            try {
                                final FragmentTransaction ft = fragmentManager.a();
                                Fragment certainFragment = new RecipeGridFragment();
                                Bundle data = new Bundle();
                                RecipeCategory category = new RecipeCategory();
                                category.setName(URLDecoder.decode(temp[1]));

                                if (title != null && !title.isEmpty()) {
                                    category.setId(title);
                                } else {
                                    category.setId(URLDecoder.decode(temp[1]));
                                }

                                data.putSerializable("category", category);

                                data.putString("type", "search");
                                certainFragment.setArguments(data);
                                ft.b(R.id.frame_container, certainFragment, category.getId());
                                ft.a(category.getId());
                                ft.c();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/referralurl/")) {

                        String[] temp = UrlPatterns.referralUrl.split(deepLink);

                        if (temp != null && temp.length > 1) {

                            Fragment certainFragment = new WebViewFragment();
                            Bundle data = new Bundle();
                            data.putString("url", temp[1]);
                            data.putBoolean("referal", true);

                            try {
                                data.putString("title", activityContext.getString(R.string.referFriendsTitle));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (temp[1].contains("#noparams")) {
                                data.putBoolean("params", false);
                            } else {
                                data.putBoolean("params", true);
                            }

                            if (title == null || title.isEmpty()) {
                                title = AppSettings.appName;
                            }
                            data.putString("title", title);
                            certainFragment.setArguments(data);
                            replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/share/")) {

                        String[] temp = UrlPatterns.share.split(deepLink);

                        if (temp != null && temp.length > 1) {
                            String[] temp2 = temp[1].split("/");

                            if (temp2 != null && temp2.length > 1) {
                                String name = temp2[0];
                                String link = temp[1].replace(temp2[0] + "/", "");
                                shareToApp(activityContext, name, link);
                            }
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/appinvites")) {

                        try {
                            ((MainActivity) activityContext).sendAppInvite();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else if (deepLink.contains("recipes.example/openurl/")) {

                        String[] temp = UrlPatterns.openUrl.split(deepLink);

                        if (temp != null && temp.length > 1) {

                            Fragment certainFragment = new WebViewFragment();
                            Bundle data = new Bundle();
                            data.putString("url", temp[1]);

                            if (temp[1].contains("#noparams")) {
                                data.putBoolean("params", false);
                            } else {
                                data.putBoolean("params", true);
                            }

                            if (title == null || title.isEmpty()) {
                                title = AppSettings.appName;
                            }
                            data.putString("title", title);
                            certainFragment.setArguments(data);
                            replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/uploadrecipeimage/")) {

                        String[] temp = UrlPatterns.uploadRecipeImage.split(deepLink);

                        if (temp != null && temp.length > 1) {
                            showUploadDialog(activityContext, temp[1]);

                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/openurl2/")) {

                        String[] temp = UrlPatterns.openUrl2.split(deepLink);
                        try {
                            AppSettings.trackEvent("Open url 2", temp[1], "", false);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (temp != null && temp.length > 1) {

                            Fragment certainFragment = new WebViewFragment();
                            Bundle data = new Bundle();
                            data.putString("url", temp[1]);

                            if (temp[1].contains("#noparams")) {
                                data.putBoolean("params", false);
                            } else {
                                data.putBoolean("params", true);
                            }

                            if (title == null || title.isEmpty()) {
                                title = AppSettings.appName;
                            }
                            data.putString("title", title);
                            certainFragment.setArguments(data);
                            replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                        } else {
                            throw new Exception();
                        }
                    }
                    else if (deepLink.contains("recipes.example/openurlexternally/")) {

                        String[] temp = UrlPatterns.openUrlExternally.split(deepLink);
                        try {
                            AppSettings.trackEvent("Open url externally", temp[1], "", false);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (temp != null && temp.length > 1) {
                            openInBrowser(temp[1]);
                        } else {
                            throw new Exception();
                        }
                    }

                    else if (deepLink.contains("recipes.example/imageuploads")) {

                        Fragment certainFragment = new ImageUploadFragment();

                        String[] temp = UrlPatterns.imageUploads.split(deepLink);

                        if (temp != null && temp.length > 1) {
                            Bundle data = new Bundle();
                            data.putString("imageurl", temp[1]);

                            if (temp[1].contains("#noparams")) {
                                data.putBoolean("params", false);
                            } else {
                                data.putBoolean("params", true);
                            }

                            if (title == null || title.isEmpty()) {
                                title = AppSettings.appName;
                            }
                            certainFragment.setArguments(data);
                            replaceFragment(certainFragment, AppSettings.imageUploadTitle, fragmentManager, saveFragment);
                        } else {
                            replaceFragment(certainFragment, AppSettings.imageUploadTitle, fragmentManager, saveFragment);
                        }
                    }
                    else if (deepLink.contains("recipes.example/mealplan")) {

                        Fragment certainFragment = new MealPlanFragment2();
                        replaceFragment(certainFragment, AppSettings.mealPlannerTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/homepage")) {

                        try {
                            fragmentManager.a(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Fragment certainFragment = new HomeFragment();
                        replaceFragment(certainFragment, AppSettings.appName, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/shoppinglist")) {

                        Fragment certainFragment = new ShoppingListFragment();
                        replaceFragment(certainFragment, AppSettings.shopListTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/openhome")) {

                        Fragment certainFragment = new HomeFragment();
                        replaceFragment(certainFragment, "Home", fragmentManager, saveFragment);
                    }

                    else if (deepLink.contains("recipes.example/favourites")) {

                        Fragment certainFragment = new RecipeGridFragment();
                        Bundle data = new Bundle();
                        RecipeCategory category = new RecipeCategory();
                        category.setName(AppSettings.favTilesTitle);
                        category.setId(AppSettings.favTilesTitle);
                        data.putSerializable("category", category);
                        data.putString("type", "favourites");
                        certainFragment.setArguments(data);
                        replaceFragment(certainFragment, AppSettings.favTilesTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/review")) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + activityContext.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            Toast.makeText(activityContext, activityContext.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                            try {
                                activityContext.startActivity(goToMarket);
                            }
                            catch (ActivityNotFoundException e) {

                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else if (deepLink.contains("recipes.example/gatedreview")) {

                        Fragment certainFragment = new ReviewFragment();
                        replaceFragment(certainFragment, AppSettings.reviewTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/feedback")) {

                        Fragment certainFragment = new WebViewFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("feedback", true);
                        data.putString("url", "");
                        data.putString("title", AppSettings.feedbackTitle);
                        certainFragment.setArguments(data);
                        replaceFragment(certainFragment, AppSettings.feedbackTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/changelanguage")) {

                        Fragment certainFragment = new LanguageFragment();
                        replaceFragment(certainFragment, AppSettings.languageTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/premium")) {

                        Fragment certainFragment = new InAppPurchaseFragment();
                        replaceFragment(certainFragment, AppSettings.languageTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/buypremiummonthly")) {


                        try {
                            ((MainActivity) activityContext).launchPurchase(AppSettings.monthlyId);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    else if (deepLink.contains("recipes.example/buypremiumannual")) {

                        try {
                            ((MainActivity) activityContext).launchPurchase(AppSettings.annualId);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    else if (deepLink.contains("recipes.example/settings")) {

                        Fragment certainFragment = new SettingsFragment();
                        replaceFragment(certainFragment, AppSettings.settingsTitle, fragmentManager, saveFragment);
                    }

                    else if (deepLink.contains("recipes.example/viewforks")) {

                        Fragment certainFragment = new RecipeGridFragment();
                        Bundle data = new Bundle();
                        RecipeCategory category = new RecipeCategory();
                        category.setName(AppSettings.importTitle);
                        category.setId(AppSettings.importTitle);

                        data.putSerializable("category", category);
                        data.putString("type", "forks");
                        certainFragment.setArguments(data);
                        replaceFragment(certainFragment, AppSettings.importTitle, fragmentManager, saveFragment);
                    }

                    else if (deepLink.contains("recipes.example/login")) {
                        // login links are ignored
                    }
                    else if (deepLink.contains("recipes.example/privacypolicy")) {

                        Fragment certainFragment = new PrivacyFragment();
                        replaceFragment(certainFragment, AppSettings.privacyPolicyTitle, fragmentManager, saveFragment);
                    }
                    else if (deepLink.contains("recipes.example/goback")) {

                        try {
                            if (fragmentManager.d() == 0) {
                                ((Activity) activityContext).onBackPressed();
                            } else {
                                fragmentManager.b();
                            }
                        }
                        catch (Exception ex) {
                            try {
                                fragmentManager.b();
                            }
                            catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                            ex.printStackTrace();
                        }

                    }

                    else if (deepLink.contains("recipes.example/showinterad")) {
                        try {
                            showInterstitialAd();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (deepLink.contains("food.recipes.example")) {

                        Fragment certainFragment = new WebViewFragment();
                        Bundle data = new Bundle();
                        data.putString("url", deepLink);
                        data.putString("title", "food.recipes.example");
                        certainFragment.setArguments(data);
                        replaceFragment(certainFragment, "food.recipes.example", fragmentManager, saveFragment);
                    } else {

                        Fragment certainFragment = new WebViewFragment();
                        Bundle data = new Bundle();
                        data.putString("url", deepLink);

                        if (title != null && !title.isEmpty()) {
                            data.putString("title", title);
                        } else {
                            title = AppSettings.appName;
                            data.putString("title", title);
                        }

                        data.putBoolean("params", true);
                        certainFragment.setArguments(data);
                        replaceFragment(certainFragment, title, fragmentManager, saveFragment);
                    }
                } else {

                    openInBrowser(deepLink);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }


}
