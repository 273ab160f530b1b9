package com.garrivia.germanrecipes.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.OtherFragments.OfflineCategoriesFragment;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.grid.LanguageFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.grid.ShoppingListFragment;
import com.garrivia.germanrecipes.model.RecipeCategory;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;

import showcase.tour.ApiClient;
import showcase.tour.ShowcaseCircleConfig;
import showcase.tour.ShowcaseOverlay;
import showcase.tour.ShowcaseTextConfig;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleApiClient.OnConnectionFailedListener {
    public static int launchCount = 0;
    public static boolean interstitialShown = false;
    public static int launchCount2 = 0;
    public Toolbar toolbar = null;
    int clickCount = 0;
    String lastDeepLink = "";
    boolean searchOpen = false;
    boolean adLoaded = false;
    String accountId = null;
    public ApiClient apiClient;
    public com.garrivia.germanrecipes.settings.AppSettings apiClient2;
    SignInButton signInButton = null;
    Dialog dialog = null;
    ImageView profilePicView = null;
    TextView nameView = null;
    TextView emailView = null;
    SignInButton signInButton2 = null;
    Button signOutButton = null;
    LinearLayout profileLayout = null;
    public FloatingActionButton fabPrimary;
    public FloatingActionButton fabSecondary;
    ArrayList<SearchResult> searchResults = null;
    public SearchBox searchBox;
    public NavigationView navigationView;
    public GoogleApiClient googleApiClient2;
    DrawerLayout drawerLayout;
    private static Context appContext = null;


    /**
     * Shows a one-off tour overlay pointing at the search box.
     */
    public void showSearchHint() {
        // The hint text slides in from 200 px below its final position up to rest, with a bounce
        // at the end. setFillAfter keeps it at the end position once the 1000 ms run finishes.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 200, 0);
        animate.setDuration(1000);
        animate.setFillAfter(true);


        animate.setInterpolator(new BounceInterpolator());
        ShowcaseTextConfig showcaseTextConfig = new ShowcaseTextConfig().
                setTitle("Improved search")
                .setDescription("Click here to search for cuisines, recipes and more..")
                .setShadow(true)
                .setGravity(80)
                .setEnterAnimation(animate);
        ShowcaseOverlay showcaseOverlay = new ShowcaseOverlay()
                .setDisableClick(true)
                .setStyle(ShowcaseOverlay.ShowcaseShape.Rectangle)
                .setBackgroundColor(Color.parseColor("#B3a9a9a9"));
        showcaseOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickCount is an activity field and is never reset here. The first showing
                // dismisses on the third tap, but any later showing in the same activity dismisses
                // on the first tap.
                clickCount++;
                if (clickCount > 2 && apiClient != null) {
                    apiClient.dismiss();
                }
            }
        });
        // The showcase is anchored to searchBox, so searchBox must already be laid out when this
        // is called.
        apiClient = ApiClient.init(MainActivity.this)
                .setTrigger(ApiClient.TriggerType.Click)
                .setCircle(new ShowcaseCircleConfig()
                        .setColor(Color.parseColor("#0bbcc9")))
                .setText(showcaseTextConfig).setOverlay(showcaseOverlay)
                .show(searchBox);
    }

    /**
     * Background task that issues a GET for the given url through the synchronous client held by
     * apiClient2. Both response callbacks are empty, so the outcome of the request is not used.
     */
    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // fetch in background
            apiClient2.getSyncClient().get(url, new FetchResponseHandler());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        private class FetchResponseHandler extends AsyncHttpResponseHandler {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

            }


        }

        final String url;

        public UrlFetchTask(String url) {
            this.url = url;
        }
    }

    /**
     * Adjusts drawer menu visibility from AppSettings flags, then wires the handler that swaps
     * fragments into frame_container for each drawer item.
     */
    public void setupNavigationDrawer() {
        // findItem returns null when an id is missing from the inflated menu, and the catch
        // absorbs the resulting exception. The item listener below is registered outside this try,
        // so it is set up even if a menu tweak fails.
        try {
            // Menu entries are hidden by default and revealed only when the matching AppSettings
            // flags are set. Under cookbookPremiumTest, the premium and remove-ads entries are
            // also retitled.
            if (com.garrivia.germanrecipes.settings.AppSettings.premiumOptionAvailable) {
                MenuItem premiumItem = navigationView.getMenu().findItem(R.id.nav_premium);
                premiumItem.setVisible(true);
                if (com.garrivia.germanrecipes.settings.AppSettings.cookbookPremiumTest) {
                    premiumItem.setTitle(R.string.preium_user);
                }
            }
            if (com.garrivia.germanrecipes.settings.AppSettings.adsDisabled) {
                navigationView.getMenu().findItem(R.id.nav_imageUploads).setVisible(true);
            }
            // This check uses AppSettings.packageName, while the remove-ads handler compares
            // getPackageName(). The two must agree for the retitled entry and its referral dialog
            // to match.
            if (com.garrivia.germanrecipes.settings.AppSettings.packageName.equals("com.garrivia.cookbook")) {
                MenuItem removeAds = navigationView.getMenu().findItem(R.id.nav_removeAds);
                if (com.garrivia.germanrecipes.settings.AppSettings.cookbookPremiumTest) {
                    removeAds.setTitle(R.string.invite_friends);
                }
                removeAds.setVisible(true);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The item is checked and the drawer closed before the transaction is
                        // built, so the drawer closes even if a later step throws.
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawers();
                        // A single transaction is built for the chosen item and committed once
                        // after the switch. For items that add no fragment, such as invite, the
                        // commit carries no operations.
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        try {
                            // Custom animations must be set before replace() so the fade applies
                            // to the fragment swap.
                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                try {
                                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE
                                    // removes every back stack entry, so Home becomes the root and
                                    // Back leaves the screen instead of returning to an earlier
                                    // section.
                                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                // Home is the one section not added to the back stack, which keeps
                                // the stack from growing each time Home is chosen.
                                transaction.replace(R.id.frame_container, new HomeFragment(),
                                        getString(R.string.title_home));
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Home", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                break;
                            case R.id.nav_mealplan:
                                transaction.replace(R.id.frame_container, new com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2(),
                                        getString(R.string.mealplanner_title));

                                assert getSupportActionBar() != null;
                                getSupportActionBar().setTitle(getString(R.string.mealplanner_title));
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                transaction.addToBackStack(getString(R.string.mealplanner_title));
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Meal Plan", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_favs:
                                Fragment fragment = new RecipeGridFragment();
                                Bundle bundle = new Bundle();
                                RecipeCategory favCategory = new RecipeCategory();
                                favCategory.setName(getString(R.string.fav_tiles));
                                // The id is set to the same localized label as the name. It
                                // doubles as the action bar title and the back stack entry name,
                                // so changing it changes both.
                                favCategory.setId(getString(R.string.fav_tiles));

                                bundle.putSerializable("category", favCategory);
                                // RecipeGridFragment reads the "type" argument to decide what to
                                // list. Here it gets "favourites", and the forks entry below
                                // passes "forks".
                                bundle.putString("type", "favourites");
                                fragment.setArguments(bundle);
                                try {
                                    assert getSupportActionBar() != null;
                                    getSupportActionBar().setTitle(favCategory.getId());
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                transaction.replace(R.id.frame_container, fragment,
                                        getString(R.string.fav_tiles));
                                transaction.addToBackStack(favCategory.getId());
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Favourites", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_forks:
                                Fragment fragmentForks = new RecipeGridFragment();
                                Bundle bundleForks = new Bundle();
                                RecipeCategory viewToForkCategory = new RecipeCategory();
                                viewToForkCategory.setName(getString(R.string.title_import));
                                viewToForkCategory.setId(getString(R.string.title_import));

                                bundleForks.putSerializable("category", viewToForkCategory);
                                bundleForks.putString("type", "forks");
                                fragmentForks.setArguments(bundleForks);
                                assert getSupportActionBar() != null;
                                getSupportActionBar().setTitle(getString(R.string.title_import));
                                transaction.replace(R.id.frame_container, fragmentForks,
                                        getString(R.string.title_import));
                                transaction.addToBackStack(viewToForkCategory.getId());
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "My Forks", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                break;

                            case R.id.nav_settings:
                                transaction.replace(R.id.frame_container, new com.garrivia.germanrecipes.OtherFragments.SettingsFragment(),
                                        getString(R.string.action_settings));
                                assert getSupportActionBar() != null;
                                getSupportActionBar().setTitle(getString(R.string.action_settings));
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                transaction.addToBackStack("settings");
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Settings", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_premium:
                                transaction.replace(R.id.frame_container, new com.garrivia.germanrecipes.grid.InAppPurchaseFragment(),
                                        getString(R.string.premium_title));
                                assert getSupportActionBar() != null;
                                searchBox.setVisibility(View.GONE);
                                // The premium screen hides both the toolbar and the search box,
                                // unlike the other sections, which keep the toolbar visible.
                                toolbar.setVisibility(View.GONE);
                                getSupportActionBar().setTitle(getString(R.string.premium_title));
                                transaction.addToBackStack("premium");
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "GO Premium", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_invite:
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "AppInvites", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    sendAppInvite();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_shoppinglist:
                                transaction.replace(R.id.frame_container, new ShoppingListFragment(),
                                        getString(R.string.shop_list_title));
                                assert getSupportActionBar() != null;
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle(getString(R.string.shop_list_title));
                                transaction.addToBackStack("shoppingList");
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Shopping List", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_language:
                                transaction.replace(R.id.frame_container, new LanguageFragment(),
                                        getString(R.string.language_title));
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                if (getSupportActionBar() != null)
                                    getSupportActionBar().setTitle(getString(R.string.language_title));
                                transaction.addToBackStack(getString(R.string.language_title));
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Change Language", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_imageUploads:
                                transaction.replace(R.id.frame_container, new com.garrivia.germanrecipes.imageSubmission.ImageUploadFragment(),
                                        getString(R.string.imageupload_title));
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                if (getSupportActionBar() != null)
                                    getSupportActionBar().setTitle(getString(R.string.imageupload_title));
                                transaction.addToBackStack(getString(R.string.imageupload_title));
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Image Uploads", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // On the cookbook package with the premium test flag set, a chooser
                            // dialog offers invite-by-email or the referral deep link. Otherwise
                            // the referral deep link opens directly. Either way the toolbar and
                            // search box are hidden.
                            case R.id.nav_removeAds:
                                try {
                                    if (getPackageName().equals("com.garrivia.cookbook") && com.garrivia.germanrecipes.settings.AppSettings.cookbookPremiumTest) {
                                        // The dialog is built from the static appContext rather
                                        // than this activity.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext)
                                                .setCancelable(true)
                                                .setTitle(appContext.getString(R.string.referFriendsTitle))
                                                .setMessage(appContext.getString(R.string.choser_share))
                                                .setNegativeButton(appContext.getString(R.string.share_email), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.cancel();
                                                            sendAppInvite();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                        }
                                                    }
                                                })
                                                .setPositiveButton(appContext.getString(R.string.share_others), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.cancel();
                                                            handleDeepLink("http://referrals.example/referralurl/https://app.example/referral/referral.php", "", getSupportFragmentManager(), false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();

                                                        }
                                                    }
                                                });
                                        builder.create().show();
                                    } else {
                                        try {
                                            handleDeepLink("http://referrals.example/referralurl/https://app.example/referral/referral.php", "", getSupportFragmentManager(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                    searchBox.setVisibility(View.GONE);
                                    toolbar.setVisibility(View.GONE);
                                    try {
                                        com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Referral", "Referral from slider", com.garrivia.germanrecipes.settings.AppSettings.simCountry, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                // This event fires in addition to the "Referral" event above, so
                                // one tap records two analytics events.
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", getString(R.string.removeAds), com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.nav_offlinecats:
                                transaction.replace(R.id.frame_container, new OfflineCategoriesFragment(),
                                        getString(R.string.offline_title));
                                assert getSupportActionBar() != null;
                                getSupportActionBar().setTitle(getString(R.string.offline_title));
                                searchBox.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);

                                transaction.addToBackStack(getString(R.string.offline_title));
                                try {
                                    com.garrivia.germanrecipes.settings.AppSettings.trackEvent("Slider", "Offline Categories", com.garrivia.germanrecipes.settings.AppSettings.simCountry, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;


                        }
                        // commit() throws IllegalStateException if the activity has already saved
                        // its state. Falling back to commitAllowingStateLoss still applies the
                        // navigation, but the change may not survive a later state restore.
                        try {
                            transaction.commit();
                        } catch (Exception e) {
                            try {
                                transaction.commitAllowingStateLoss();
                            } catch (Exception e2) {
                                e2.printStackTrace();

                            }
                            e.printStackTrace();

                        }
                        return true;
                    }
                });
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * Builds and shows the sign-in dialog. The Google and Facebook buttons are shown according to
     * which providers are already signed in.
     */
    public void showSignInDialog() {
        try {
            dialog = new Dialog(MainActivity.this);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.login_fragment);
            dialog.setTitle(getString(R.string.signup_header));

            signInButton = dialog.findViewById(R.id.btn_sign_in);
            LoginButton loginButton = dialog.findViewById(R.id.authButton);
            try {
                loginButton.setReadPermissions("email");
                loginButton.setReadPermissions("user_friends");
                loginButton.setReadPermissions("public_profile");
                loginButton.setReadPermissions("user_birthday");
                loginButton.setReadPermissions("user_location");
            } catch (Exception e) {
                e.printStackTrace();

            }
            // With neither provider signed in, both buttons show. With only Google signed in, the
            // Google button shows. With only Facebook signed in, the Facebook button shows. With
            // both signed in, only the Google button shows.
            if (!apiClient2.googleLoggedIn && !apiClient2.fbLoggedIn) {
                signInButton.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);

            } else if (!apiClient2.fbLoggedIn) {
                signInButton.setVisibility(View.VISIBLE);

            } else if (!apiClient2.googleLoggedIn) {
                loginButton.setVisibility(View.VISIBLE);

            } else {
                signInButton.setVisibility(View.VISIBLE);

            }
            dialog.show();
            CardView cardView = dialog.findViewById(R.id.card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the card counts as skipping sign-in. The counter is persisted under
                    // "skipped_signin" before the user state is reloaded and the dialog closed.
                    com.garrivia.germanrecipes.settings.AppSettings.skippedSignin++;
                    com.garrivia.germanrecipes.settings.AppSettings.prefs.edit().putInt("skipped_signin", com.garrivia.germanrecipes.settings.AppSettings.skippedSignin).apply();
                    apiClient2.loadUserState();
                    dialog.dismiss();
                }
            });

            signInButton2 = signInButton;
            signInButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSignIn();
                    // The Facebook button is hidden while a Google sign-in runs, and shown again
                    // by the sign-out handler below.
                    loginButton.setVisibility(View.INVISIBLE);

                }
            });
            // Button listeners
            signOutButton = dialog.findViewById(R.id.btn_sign_out);
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signOutGoogle();
                    loginButton.setVisibility(View.VISIBLE);


                }
            });

            // Switches the dialog to its signed-in button state when a Google session already
            // exists.
            if (apiClient2.googleLoggedIn) {
                updateSignInButtons(true);
            }
            profilePicView = dialog.findViewById(R.id.imgProfilePic);
            nameView = dialog.findViewById(R.id.txtName);
            emailView = dialog.findViewById(R.id.txtEmail);
            profileLayout = dialog.findViewById(R.id.llProfile);
            // This call sets all five read permissions in one list, after the single-permission
            // calls above.
            loginButton.setReadPermissions(Arrays.asList(
                    "public_profile", "user_friends", "email", "user_location", "user_birthday"));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Sets searchOpen, which hideSearch does not reset.
     */
    public void showSearch() {
        searchOpen = true;
        // The search box is revealed from the search menu item and the toolbar hidden, so only one
        // of the two bars is visible at a time.
        searchBox.revealFromMenuItem(R.id.action_search, this);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The steps run in one try block. If toggleSearch throws, the toolbar is not made visible
     * again.
     */
    protected void hideSearch() {
        try {
            searchBox.toggleSearch();
            searchBox.hideCircularly(this);
            toolbar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Runs on first launch. It defaults the language to "en" and clears the "firstrun" flag before
     * the language picker is shown, so the picker is not forced again even if the user leaves it.
     */
    public void setupFirstRunLanguage() {
        try {
            com.garrivia.germanrecipes.settings.AppSettings.setLanguage("en");
            com.garrivia.germanrecipes.settings.AppSettings.prefs.edit().putBoolean("firstrun", false).apply();
            getSupportActionBar().setTitle(getString(R.string.language_title));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            android.support.v4.app.Fragment fragment = new LanguageFragment();
            Bundle bdl = new Bundle();
            // The "firstRunLang" argument is passed as the string "true", not a boolean, so
            // LanguageFragment has to read it with getString.
            bdl.putString("firstRunLang", "true");
            fragment.setArguments(bdl);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            try {
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                toolbar.setVisibility(View.VISIBLE);
                searchBox.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();

            }
            // The picker is tagged with the Home title, so a lookup by the Home tag finds this
            // fragment until it is replaced.
            transaction.replace(R.id.frame_container, fragment, getString(R.string.title_home));
            // commitAllowingStateLoss lets the picker appear even if the activity's state has
            // already been saved, at the risk of the transaction being lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

}
