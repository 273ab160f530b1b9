/*
 * Lets the user pick the app language from a list fetched from a server, then stores the choice
 * and restarts the main screen in that locale. onCreateView wires up the views and reads the saved
 * choice. When a connection is available it calls loadLanguages, which sends an asynchronous GET
 * whose response goes to the shared handler. The handler either builds one radio button per
 * language and waits for a tap on the card, or, when the list holds a single entry, applies it at
 * once; both paths write the "lang" and "firstrun" preferences, log analytics, update the resource
 * locale and relaunch MainActivity. Parse and network failures hide the progress views and show a
 * retry dialog that calls loadLanguages again.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageFragment extends Fragment {

    View rootView;
    /**
     * Parallel to languageNames: entry i of each list describes the same language, and the radio
     * button built at position i is tagged with the code at index i.
     */
    final ArrayList<String> languageCodes = new ArrayList<String>();

    final ArrayList<String> languageNames = new ArrayList<String>();
    ProgressWheel progressWheel;
    TextView langText;
    AppSettings helper;
    CardView cardView;
    SharedPreferences prefs;
    /**
     * Code to preselect and, after a choice, the chosen code; onCreateView overwrites this "en"
     * default with the stored "lang" preference before any response can arrive.
     */
    String selectedLang = "en";
    /**
     * When true, onCreateView skips the page-load tracking event for that pass; it is reset to
     * false at the end of every onCreateView.
     */
    boolean skipLog = false;
    /**
     * Length of the last "languages" array received, used as the bound when building radio
     * buttons, so it always matches the sizes of the two lists filled from that same array.
     */
    int languageCount = 0;

    /**
     * Host activity captured in onCreateView; the dialog builder and the locale updates both use
     * it, so neither may run before onCreateView has set it.
     */
    Context appContext;
    /**
     * Builds but does not show a dialog with the given message; callers show it. It cannot be
     * cancelled by back or an outside tap, so the user leaves only through retry or cancel.
     */
    private AlertDialog createNoConnectionDialog(String msg) {
        return new AlertDialog.Builder(appContext)
                .setCancelable(false)

                .setTitle(getString(R.string.no_connection))
                .setMessage(
                        msg)
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // Retry only requests the list again when the connection check
                                    // passes; otherwise the button click just closes the dialog
                                    // and nothing else happens here.
                                    if(AppSettings.checkConnection(getActivity(), true)){
                                        loadLanguages();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    dialog.cancel();

                                    // Cancel leaves the language screen by forwarding a back press
                                    // to the host activity.
                                    getActivity().onBackPressed();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).create();
    }

    int languageCount2 = 0;

    /**
     * One handler object serves every loadLanguages call, including retries from the dialog, so
     * all request results are written into the fragment's shared fields.
     */
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onRetry(int retryNo) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] res) {
            try {
                // The body is decoded with the platform default charset and must be a JSON object
                // holding a "languages" array of objects with "code" and "name" strings; a missing
                // key or malformed body throws into the outer catch, which shows the no-connection
                // dialog.
                String resp = new String(res);
                JSONObject jsonObj = new JSONObject(resp);
                JSONArray languageArray = jsonObj.getJSONArray("languages");

                languageCount = languageArray.length();
                // Two or more languages show a chooser; exactly one is applied without asking. An
                // empty array also takes the else branch, where getJSONObject(0) throws and the
                // outer catch shows the no-connection dialog.
                if (languageArray.length() > 1) {
                    // A retry fills the lists again, so what an earlier response left is dropped.
                    languageCodes.clear();
                    languageNames.clear();
                    for (int i = 0; i < languageArray.length(); i++) {
                        JSONObject e = languageArray.getJSONObject(i);
                        languageCodes.add(e.getString("code"));
                        languageNames.add(e.getString("name"));

                    }
                    langText.setVisibility(View.INVISIBLE);
                    progressWheel.setVisibility(View.INVISIBLE);
                    cardView.setVisibility(View.VISIBLE);
                    RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
                    // Clearing the group first keeps a repeated response from appending a second
                    // set of buttons.
                    rg.removeAllViews();
                    for (int i = 0; i < languageCount; i++) {
                        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
                        RadioButton rb = (RadioButton) inflater2.inflate(R.layout.customradio_button, null);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        rb.setLayoutParams(lp);
                        // The tag carries the language code; both the preselection below and the
                        // card click read the code back from it.
                        rb.setTag(languageCodes.get(i));
                        rb.setText(languageNames.get(i));
                        rb.setTypeface(Typeface.createFromAsset(getActivity()
                                .getAssets(), "Roboto-Regular.ttf"));
                        rg.addView(rb);
                    }

                    try {
                        // Preselects the button whose tag equals selectedLang. If the saved code
                        // is not in the list, findViewWithTag returns null, the resulting
                        // exception is caught, and no button starts checked, so a card tap only
                        // shows the snackbar until the user picks one.
                        rg.check(rg.findViewWithTag(selectedLang).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Validate and close
                    cardView.setOnClickListener(new View.OnClickListener() {
                        // The whole card acts as the confirm button; it reads the checked button
                        // from the group at tap time, not from any stored index.
                        @Override
                        public void onClick(View view) {
                            try {
                                RadioGroup rg = (RadioGroup) rootView
                                        .findViewById(R.id.radioGroup1);

                                // -1 means no button is checked; that case only shows a hint and
                                // keeps the screen open.
                                if (rg.getCheckedRadioButtonId() != -1) {
                                    // get selected radio button from radioGroup
                                    int selectedId = rg.getCheckedRadioButtonId();
                                    RadioButton rb = (RadioButton) rootView.findViewById(selectedId);
                                    // The code is saved and firstrun cleared before the analytics
                                    // and locale steps, which each have their own catch, so the
                                    // choice is kept even if those steps throw.
                                    prefs.edit().putString("lang", rb.getTag().toString()).apply();
                                    prefs.edit().putBoolean("firstrun", false).apply();
                                    selectedLang = rb.getTag().toString();
                                    // Capture Analytics on selection
                                    Map<String, String> articleParams = new HashMap<String, String>();
                                    articleParams.put("Language", selectedLang);
                                    // Both orderings of language and country are logged; for a
                                    // code "de" and a country value C this gives "de_C" and
                                    // "C_de".
                                    articleParams.put(
                                            "Language_Country",
                                            selectedLang
                                                    + "_"
                                                    + AppSettings.simCountry);
                                    articleParams.put(
                                            "Country_Language",
                                            AppSettings.simCountry + "_"
                                                    + selectedLang);

                                    try {
                                        AppSettings.trackEvent("Language Changed", selectedLang, "Country- "
                                                + AppSettings.simCountry, false);
                                        FlurryAgent.logEvent("Change Language",
                                                articleParams);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {
                                        // Any code other than "en", compared case-insensitively,
                                        // becomes the resource locale; "en" instead restores the
                                        // device default locale rather than forcing English. The
                                        // change is applied to the application context's
                                        // resources, so strings loaded afterwards follow it.
                                        if (!selectedLang.toLowerCase().equals("en")) {
                                            Locale locale = new Locale(
                                                    selectedLang);
                                            Configuration config = new Configuration();
                                            config.locale = locale;
                                            appContext.getApplicationContext().getResources()
                                                    .updateConfiguration(config, null);
                                        } else {
                                            Locale locale = new Locale(
                                                    java.util.Locale
                                                            .getDefault().getLanguage());
                                            Configuration config = new Configuration();
                                            config.locale = Locale.getDefault();
                                            appContext.getApplicationContext().getResources()
                                                    .updateConfiguration(config, null);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // Jump back to front page.
                                    Intent iMain = new Intent(
                                            getActivity(),
                                            MainActivity.class);
                                    // The main screen is started with clear-top and new-task flags
                                    // and the "target" extra set to "none"; finishing this
                                    // activity first takes the picker off the back stack.
                                    iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    iMain.putExtra("target", "none");
                                    getActivity().finish();
                                    startActivity(iMain);

                                } else {
                                    // Shown when the card is tapped with no language checked.
                                    Snackbar.make(rootView, R.string.Language_check_dialog, Snackbar.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Skip dialog, if there is only one language
                    JSONObject e = languageArray.getJSONObject(0);
                    // Single-language path: the same save, analytics, locale and relaunch steps as
                    // the card click run at once with no chooser shown, so changes to one path
                    // usually need the other too.
                    prefs.edit().putString("lang", e.getString("code")).apply();
                    prefs.edit().putBoolean("firstrun", false).apply();
                    selectedLang = e.getString("code");
                    // Capture Analytics on selection
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("Language", selectedLang);
                    articleParams.put(
                            "Language_Country",
                            selectedLang
                                    + "_"
                                    + AppSettings.simCountry);
                    articleParams.put(
                            "Country_Language",
                            AppSettings.simCountry + "_"
                                    + selectedLang);

                    try {
                        AppSettings.trackEvent("Language Changed", selectedLang, "Country- "
                                + AppSettings.simCountry, false);
                        FlurryAgent.logEvent("Change Language",
                                articleParams);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Same locale rule as the card click: codes other than "en" are applied,
                        // "en" restores the device default.
                        if (!selectedLang.toLowerCase().equals("en")) {
                            Locale locale = new Locale(selectedLang);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            appContext.getApplicationContext().getResources()
                                    .updateConfiguration(config, null);
                        } else {
                            Locale locale = new Locale(
                                    java.util.Locale.getDefault()
                                            .getLanguage());
                            Configuration config = new Configuration();
                            config.locale = Locale.getDefault();
                            appContext.getApplicationContext().getResources()
                                    .updateConfiguration(config, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Jump back to front page.
                    Intent iMain = new Intent(getActivity(),
                            MainActivity.class);
                    iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    iMain.putExtra("target", "none");
                    getActivity().finish();
                    startActivity(iMain);
                }

            } catch (Exception e) {
                // Show no connection popup
                try {
                    // Reached for any exception in the parsing or view building above, so
                    // malformed data is reported to the user as a lost connection.
                    langText.setVisibility(View.INVISIBLE);
                    progressWheel.setVisibility(View.INVISIBLE);

                    AlertDialog connectionDialog = createNoConnectionDialog(getString(R.string.no_internet));
                    connectionDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }

            // Runs after every successful HTTP response, whether the list parsed or not; when the
            // host is not MainActivity the cast throws and is only logged.
            try {
                ((MainActivity) getActivity()).fetchPremiumFeatures();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // HTTP and network errors take the same route as a parse failure: hide the progress
            // views and offer retry or cancel.
            try {
                langText.setVisibility(View.INVISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                AlertDialog connectionDialog = createNoConnectionDialog(getString(R.string.no_internet));
                connectionDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
int conversions =0;
    /**
     * Starts the request and returns at once; the result arrives later in handler. The endpoint is
     * decoded from a Base64 constant on each call and the query is helper's query string plus
     * "&type=isLang", so helper must already be set, as onCreateView does.
     */
    public void loadLanguages(){
        String apiUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=",
                Base64.DEFAULT));
        String urlQuery = helper.buildQueryString() + "&type=isLang";
        helper.getAsyncClient().get(apiUrl + urlQuery,
                handler);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.custom, container, false);

        // Reuses the host's settings object when hosted by MainActivity; any other host, or a
        // failure reading it, gets a new AppSettings built with a null second argument.
        try {
            if (getActivity() instanceof MainActivity) {
              helper = ((MainActivity) getActivity()).appSettings;
            } else {
                helper = new AppSettings(getActivity(),null);
            }
        } catch (Exception ex) {
            helper = new AppSettings(getActivity(),null);
        }

        // Preferences file named after the package; the selection paths write "lang" and
        // "firstrun" to it.
        prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        progressWheel = (ProgressWheel) rootView
                .findViewById(R.id.progress_wheel);
        // Start state: progress wheel and loading text visible, card hidden until a list of two or
        // more languages arrives.
        progressWheel.setVisibility(View.VISIBLE);

        cardView = (CardView)rootView.findViewById(R.id.card_view);
        cardView.setVisibility(View.INVISIBLE);

        langText = (TextView) rootView
                .findViewById(R.id.lang_txt);
        langText.setVisibility(View.VISIBLE);

        // Read before the request so the handler can preselect the stored language; with nothing
        // stored the default is "en".
        selectedLang = prefs.getString("lang", "en");
        appContext = getActivity();

        // Without a connection no request is sent and the retry dialog appears at once.
        if(AppSettings.checkConnection(getActivity(), true)){
        loadLanguages();
        } else {
            AlertDialog connectionDialog = createNoConnectionDialog(getString(R.string.no_internet));
            connectionDialog.show();
        }

        if (!skipLog) {
            try {
                AppSettings.trackEvent("Language Page Loaded", "Current language- "
                        + selectedLang, "Country- "
                        + AppSettings.simCountry
                        + " phoneLang- "
                        + AppSettings.inputLanguage, true);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reset here so a true value suppresses tracking for one view creation only.
        skipLog = false;
        return rootView;
    }

    @Override
    public void onPause() {
        // Turns the up arrow back on when leaving, since onResume turns it off for this screen.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Sets the host's toolbar for this screen: toolbar shown, search box hidden, the language
        // item checked in the navigation menu, title set and up arrow removed. Any host other than
        // MainActivity makes the cast throw, which is only logged.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox
                    .setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView
                    .getMenu()
                    .findItem(R.id.nav_language)
                    .setChecked(true);

            getActivity().setTitle(getString(R.string.language_title));
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onResume();
    }

}
