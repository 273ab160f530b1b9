/*
 * Builds the settings screen inside MainActivity and attaches a click handler to each row. It
 * reads the push and units flags and the language code from the app's private SharedPreferences,
 * then sets each row's label and font. The handlers log analytics events and then do one of
 * several things: open another fragment in frame_container, start an email or share chooser, clear
 * the image disk cache, or toggle push notifications. The push row flips an in-memory flag, saves
 * it under "push_toggle" and starts PushToggleTask, which sends the new state to a server off the
 * main thread. Most handlers cast getActivity() to MainActivity to reach its toolbar, search box
 * and action bar, and they catch and print every exception instead of rethrowing it.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.LanguageFragment;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingsFragment extends Fragment {

    /**
     * Counts taps on the version label for the developer-options gesture; onCreateView sets it
     * back to 0, so the count starts over each time the view is rebuilt.
     */
    int tapCount = 0;
    /**
     * Both flags default to true when their preference key is absent; pushEnabled decides both the
     * ON/OFF label and which way the next tap toggles.
     */
    Boolean pushEnabled, unitsEnabled;
    /**
     * Assigned in onCreateView and reused later by the push toggle handler, so that handler relies
     * on onCreateView having run first.
     */
    SharedPreferences prefs;
    /**
     * Supplies the query strings appended to the terms, privacy, feedback and push URLs; it is
     * never null once onCreateView has passed its first try block.
     */
    AppSettings session;
    /**
     * Inflates and wires the screen. All the row setup sits in one outer try, so an exception
     * partway through leaves later rows without listeners, yet the inflated view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootview = inflater.inflate(R.layout.fragment_settings, container, false);
        // A null field or a failed cast, such as a ClassCastException when the host is not
        // MainActivity, both fall back to a new AppSettings built from the activity.
        try {
            session = ((MainActivity) getActivity()).appSettings;
            if (session == null) {
                session = new AppSettings(getActivity(), null);
            }
        } catch (Exception e) {
            session = new AppSettings(getActivity(), null);
        }
        try {
            // The initial tracking calls have their own try so that an analytics failure cannot
            // skip the view setup below.
            AppSettings.trackEvent("Settings", "Settings loaded", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
            FlurryAgent.logEvent("Settings Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Uses the package name as the preferences file name, so these keys share one private
            // file with any other code that opens it the same way.
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            pushEnabled = prefs.getBoolean("push_toggle", true);
            unitsEnabled = prefs.getBoolean("units", true);

            final TextView login = (TextView) rootview.findViewById(R.id.add_importRecipe);
            final TextView privacy = (TextView) rootview.findViewById(R.id.privacy_policy);
            final TextView termsofuse = (TextView) rootview.findViewById(R.id.termsofuse);
            final TextView feedback = (TextView) rootview.findViewById(R.id.feedback);
            final TextView share = (TextView) rootview.findViewById(R.id.share_app);
            final TextView appVersion = (TextView) rootview.findViewById(R.id.appVersion);
            final TextView clearcache = (TextView) rootview.findViewById(R.id.Clearcache);
            final TextView emaildev = (TextView) rootview.findViewById(R.id.EmailDev);
            final View langView = rootview.findViewById(R.id.changelanguage_view);
            final TextView language = (TextView) rootview.findViewById(R.id.language_on);
            final View pushView = rootview.findViewById(R.id.unfollow_push_view);
            final TextView notificationsview = (TextView) rootview.findViewById(R.id.notifications_on);

            // Typeface.createFromAsset loads the font from assets on every call, so each label
            // below gets its own Typeface instance.
            login.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            // The label depends only on the static loggedIn flag; the click handler further down
            // calls showSignInDialog whichever label is shown.
            if (session != null && AppSettings.loggedIn) {
                login.setText(getString(R.string.log_out));
            } else {
                login.setText(getString(R.string.log_in));
            }
            privacy.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            termsofuse.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            feedback.setText(getString(R.string.feedback_title) + " / " + getString(R.string.helpCenterChatTitle));
            feedback.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            share.setText(getString(R.string.Share) + " " + getString(R.string.app_name) + " ");
            share.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            tapCount = 0;
            appVersion.setText(getString(R.string.version) + " " + AppSettings.versionName);
            appVersion.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            // Repeated taps on the version open developer options for allowed logged-in accounts
            appVersion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Each tap increments the count before the checks, so taps by non-matching
                        // users still count up.
                        tapCount++;
                        // The sixth tap and every later one pass tapCount > 5. For example, after
                        // five taps the count is 5 and fails, and the sixth makes it 6 and passes.
                        // contains() is a substring test against the resource text, and the email
                        // must be non-empty.
                        if (!AppSettings.userEmail.isEmpty() && tapCount > 5 && getString(R.string.possible_ACE_emails).contains(AppSettings.userEmail)) {
                            // Adds the loggedIn requirement; a matching email without a login
                            // reaches the snackbar branch instead.
                            if (AppSettings.loggedIn && getString(R.string.possible_ACE_emails).contains(AppSettings.userEmail) && !AppSettings.userEmail.isEmpty()) {
                                DevOptionsFragment newFragment = new DevOptionsFragment();
                                // Replaces the content of frame_container and adds the transaction
                                // to the back stack, so Back returns to this settings screen.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frame_container, newFragment, "Developer options");
                                transaction.addToBackStack("Developer options");
                                transaction.commit();
                                ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                                ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
                                // getSupportActionBar() can return null, so the up arrow and title
                                // are set only when an action bar exists.
                                if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                    ((MainActivity) getActivity()).getSupportActionBar().setTitle("Developer options");
                                }
                            } else {
                                ((MainActivity) getActivity()).showSnackbar("Please login with proper email",false,null,"","");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            clearcache.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            clearcache.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Clears the image loader's disk cache; the snackbar appears only if the
                        // clear and the MainActivity cast both succeed.
                        ImageLoader.getInstance().clearDiskCache();
                        ((MainActivity) getActivity()).showSnackbar("Cache cleared",false,null,"","");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            emaildev.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            emaildev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // ACTION_SEND with the message/rfc822 type lets the chooser offer apps
                        // that handle email.
                        Intent gmail = new Intent(Intent.ACTION_SEND);
                        gmail.setType("message/rfc822");
                        gmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        // If building the extras throws, the chooser still starts with whatever
                        // extras were already set.
                        try {
                            gmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
                            String version = System.getProperty("os.version"); // OS version
                            String release = Build.VERSION.RELEASE;
                            int sdk = Build.VERSION.SDK_INT;
                            String device = Build.DEVICE;
                            String model = Build.MODEL;
                            String product = Build.PRODUCT;
                            String manufacturer = Build.MANUFACTURER;
                            String versionname = "";
                            String versionCode = "";
                            // If the package lookup fails, versionname and versionCode keep their
                            // empty defaults and the body shows blank values.
                            try {
                                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                versionname = pInfo.versionName;
                                versionCode = String.valueOf(pInfo.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Fills the body with app, install and device identifiers above a
                            // "Feedback" marker, so the user types their message beneath the
                            // diagnostics.
                            gmail.putExtra(Intent.EXTRA_TEXT, "\n"
                                    + "Do not delete the below information. \n\n"
                                    + "App Version: " + versionname + "\n"
                                    + "DevID: " + AppSettings.deviceId + "\n"
                                    + "_ID: " + AppSettings.cookbookId + "\n"
                                    + "App VersionCode: " + versionCode + "\n"
                            + "Android Version: " + release + "\n"
                                    + "API Level : " + sdk + "\n"
                                    + "Manufacturer : " + manufacturer + "\n"
                                    + "Device : " + device + "\n"
                                    + "Device Model : " + model + "\n"
                                    + "\n\n"
                                    + "\n Feedback :- \n\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Wrapping the intent in a chooser shows a picker; when no activity
                            // can handle it, ActivityNotFoundException is turned into a toast.
                            startActivity(Intent.createChooser(gmail, "Email developer"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            notificationsview.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            language.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf"));
            // The label reflects the saved state read above, not the server's state.
            if (pushEnabled) {
                notificationsview.setText("ON");
            } else {
                notificationsview.setText("OFF");
            }
            pushView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Order on each tap: flip the flag, update the label, start the server
                        // request, then save. The UI changes at once, whatever the request
                        // returns.
                        if (pushEnabled) {
                            pushEnabled = false;
                            notificationsview.setText("OFF");
                            // The task's onPreExecute shows its toast on the UI thread before the
                            // request runs in the background.
                            new PushToggleTask(false).execute();
                            // apply() writes to disk asynchronously but updates the in-memory
                            // preferences immediately, so the read at the end of this handler
                            // already sees the new value.
                            prefs.edit().putBoolean("push_toggle", false).apply();
                            Map<String, String> propertyParams = new HashMap<>();
                            propertyParams.put("state", "OFF");
                            try {
                                AppSettings.trackEvent("Settings", "Push notifications turned OFF", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                                FlurryAgent.logEvent("Push turn off Settings", propertyParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            pushEnabled = true;
                            notificationsview.setText("ON");
                            new PushToggleTask(true).execute();
                            prefs.edit().putBoolean("push_toggle", true).apply();
                            try {
                                AppSettings.trackEvent("Settings", "Push notifications turned back ON", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Map<String, String> propertyParams = new HashMap<>();
                            propertyParams.put("state", "ON");
                            FlurryAgent.logEvent("Push turn off Settings", propertyParams);
                        }
                        // Syncs the flag back from preferences; because of apply(), this yields
                        // the value just set in either branch.
                        pushEnabled = prefs.getBoolean("push_toggle", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                // A missing "lang" key falls back to "en", shown as "EN".
                String lang = prefs.getString("lang", "en");
                language.setText(lang.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same handler serves both states; only the label shown earlier differs.
            login.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((MainActivity) getActivity()).showSignInDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        AppSettings.trackEvent("Settings", "Login from settings", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FlurryAgent.logEvent("Log in from Settings");
                }
            });
            termsofuse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        String title = getString(R.string.termsofuse);
                        // The title and the activity's fragment manager go to
                        // MainActivity.handleDeepLink together with a link built by appending
                        // session.buildQueryString().
                        MainActivity.handleDeepLink("http://recipes.example/openurl/http://site.example/terms.php" + session.buildQueryString(), title, getActivity().getSupportFragmentManager(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            privacy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        String title = getString(R.string.privacy_policy);
                        // Same flow as the terms row, with the privacy title and link.
                        MainActivity.handleDeepLink("http://recipes.example/openurl/http://site.example/privacy.php" + session.buildQueryString(), title, getActivity().getSupportFragmentManager(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only when the app runs under this exact package name does the user get a
                        // two-button dialog; any other package shares the invite URL directly.
                        if (getActivity().getPackageName().equals("com.garrivia.cookbook")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(getActivity().getString(R.string.referFriendsTitle)).setMessage(getActivity().getString(R.string.choser_share))
                                    .setNegativeButton(getActivity().getString(R.string.share_email), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Each button cancels the dialog before starting its
                                                // action.
                                                dialog.cancel();
                                                ((MainActivity) getActivity()).sendAppInvite();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setPositiveButton(getActivity().getString(R.string.share_others), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.cancel();
                                                // The invite URL is the share_url_with_invite string
                                                // followed by the static referralId.
                                                MainActivity.shareRecipe(getActivity(), getString(R.string.share_url_with_invite) + AppSettings.referralId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            builder.create().show();

                        } else {
                            MainActivity.shareRecipe(getActivity(), getString(R.string.share_url_with_invite) + AppSettings.referralId);
                        }

                        // show() returns at once, so these events are logged when the share row is
                        // tapped, before the user picks a dialog option.
                        try {
                            AppSettings.trackEvent("Settings", "Share from settings", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AppSettings.trackEvent("App shared", "App shared from settings", AppSettings.appName, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppSettings.trackEvent("Settings", "Feedback from settings", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        WebViewFragment fragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        // The base URL is decoded from a Base64 constant at run time; the user's
                        // email and session.buildQueryParams() are then appended to it.
                        byte[] bytes = Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9", 0);
                        String url = new String(bytes);
                        // WebViewFragment receives the page through the "url" and "title" argument
                        // keys.
                        args.putString("url", url + AppSettings.email + session.buildQueryParams());
                        args.putString("title", AppSettings.feedbackTitle);
                        fragment.setArguments(args);
                        // The same title string serves as both the fragment tag and the back-stack
                        // name, and also as the action bar title below.
                        String title = getString(R.string.feedback);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, fragment, title);
                        transaction.addToBackStack(title);
                        transaction.commit();
                        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
                        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            langView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AppSettings.trackEvent("Settings", "Change language from settings", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Opens the language picker with the same replace, back-stack and toolbar
                        // steps as the feedback row.
                        LanguageFragment fragment = new LanguageFragment();
                        String title = getString(R.string.language_title);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, fragment, title);
                        transaction.addToBackStack(title);
                        transaction.commit();
                        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
                        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Runs on first display and again when Back returns here from a pushed fragment, restoring the
     * toolbar, search box, checked navigation item and activity title that those screens changed.
     */
    @Override
    public void onResume() {
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
            getActivity().setTitle(getString(R.string.menu_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onResume() is called only after the activity UI has been adjusted.
        super.onResume();
    }

    /**
     * An inner, non-static class, so it can reach session and getActivity() of the fragment that
     * started it.
     */
    public class PushToggleTask extends AsyncTask<Void, Void, Void> {
        final Boolean enable;

        /**
         * Fixed for the task's lifetime; it selects both the toast text and the switch parameter.
         */
        public PushToggleTask(Boolean enable) {
            this.enable = enable;
        }

        @Override
        protected Void doInBackground(Void... args) {

            HttpClient httpclient;
            String url;
            try {
                // A new HTTP client is created for each toggle and handed to
                // AppSettings.routeToServer before any request.
                httpclient = new DefaultHttpClient();
                AppSettings.routeToServer(httpclient);
                HttpResponse response;
                HttpGet httpget;
                // The base URL is decoded from a Base64 constant; the switch=on or switch=off
                // parameter and the session parameters are appended to it.
                byte[] bytes = Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9cHVzaF90b2dnbGVfdXJs", 0);
                url = new String(bytes);
                if (enable){
                    httpget = new HttpGet(url + "&switch=on" + session.buildQueryParams());

                    // The response is not inspected; the task reports no success or failure back
                    // to the screen, and its result is always null.
                    response = httpclient.execute(httpget);
                }else{
                    httpget = new HttpGet(url + "&switch=off" + session.buildQueryParams());

                    response = httpclient.execute(httpget);
                }
                // Releases the client's connections; this is reached only when execute returns
                // without throwing.
                httpclient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Empty hook that onPostExecute calls on the UI thread once the request finishes.
         */
        protected void handleResult(Void result) {
        }

        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        /**
         * Runs on the UI thread before doInBackground, so the toast appears as soon as the row is
         * tapped; it needs the fragment to still be attached, because getActivity() is used here.
         */
        protected void onPreExecute() {
            if (enable){
                Toast.makeText(getActivity(),getActivity().getString(R.string.push_toggle_on),Toast.LENGTH_SHORT).show();

            }else{
                Toast.makeText(getActivity(),getActivity().getString(R.string.push_toggle_off),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
