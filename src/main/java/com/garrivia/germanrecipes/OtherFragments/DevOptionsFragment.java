/*
 * Shows a developer options screen whose rows read and change app-wide values. These are a
 * test-server flag in the package-named SharedPreferences, a two-letter SIM country stored there
 * and copied into the static AppSettings.simCountry, the cookbook id shown read-only, and a button
 * that empties the image loader's disk cache. onCreateView wires the rows once, when the view is
 * built. onResume then adjusts the host MainActivity's toolbar, search box, drawer selection and
 * title.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

public class DevOptionsFragment extends android.support.v4.app.Fragment {
    
    SharedPreferences preferences;
    AppSettings settings;
    int calls = 0;

    public DevOptionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dev_options, container, false);
        try {
            // The cast throws ClassCastException when the host is not a MainActivity. That case
            // and a null appSettings both fall back to a fresh AppSettings built with a null
            // second argument.
            settings = ((MainActivity) getActivity()).appSettings;
            if (settings == null) {
                settings = new AppSettings(getActivity(), null);
            }
        } catch (Exception e) {
            settings = new AppSettings(getActivity(), null);
        }
        try {
       
            // Analytics failures are printed and ignored, so they cannot stop the screen from
            // being built.
            AppSettings.trackEvent("Settings", "Developer Options loaded", "email- " + AppSettings.email + " loginemail- " + AppSettings.userEmail, true);
            FlurryAgent.logEvent("Developer Options loaded");
        } catch(Exception ex) {   ex.printStackTrace();  }
        // The preferences file is named after the package, so these keys share storage with any
        // other getSharedPreferences call that uses the package name.
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        final TextView testServerOn = (TextView) rootView.findViewById(R.id.testserver_on);
        final TextView idValue = (TextView) rootView.findViewById(R.id._IDValue);
        final View testServer = rootView.findViewById(R.id.testserver);
        // The label is only changed to ON here; when the flag is false or absent, the layout's own
        // text stays.
        if (preferences.getBoolean("testServer", false)) {
            testServerOn.setText("ON");
        }
        testServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reads the stored flag and writes its inverse, so the label and the
                // preference flip together: false becomes true and ON, true becomes false and OFF.
                if (preferences.getBoolean("testServer", false)) {
                    preferences.edit().putBoolean("testServer", false).apply();
                    testServerOn.setText("OFF");
                } else {
                    preferences.edit().putBoolean("testServer", true).apply();
                    testServerOn.setText("ON");
                }
            }
        });
        final TextView simCountryValue = (TextView) rootView.findViewById(R.id.changeSimCountryValue);
        View changeSimCountry = rootView.findViewById(R.id.changeSimCountry);

        simCountryValue.setText(AppSettings.simCountry);
        changeSimCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, reusing the personal ingredient layout with
                // its hint changed to ask for a country code.
                final Dialog dialog = new Dialog(DevOptionsFragment.this.getActivity());
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.personal_ingredient_dialog);
                final EditText text = (EditText) dialog.findViewById(R.id.editText_import);
                text.setHint("Enter country code");
                CardView confirm = (CardView)  dialog.findViewById(R.id.card_view);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only input of exactly two characters is accepted, e.g. "DE". Input
                            // such as "D" or "DEU" leaves the dialog open and changes nothing, and
                            // the length check alone already rules out empty text.
                            if (text.getText() != null && !text.getText().toString().isEmpty() && text.getText().toString().length() ==2) {
                                if (getActivity() != null) {
                                    preferences.edit().putString("simcountry101", text.getText().toString()).apply();
                                    // The value is read straight back after apply, which updates
                                    // the in-memory preferences at once, so simCountry gets the
                                    // typed code; "en" applies only when the key is missing.
                                    AppSettings.simCountry = preferences.getString("simcountry101", "en");
                                    simCountryValue.setText(AppSettings.simCountry);
                                    ((MainActivity) getActivity()).showSnackbar("Sim country changed", false, null, "", "");
                                }
                                // The dialog closes only after valid input. It also closes,
                                // without saving, when the fragment no longer has an activity.
                                dialog.cancel();
                            }
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
                dialog.show();
            }
        });
        try {
            // Any failure while showing the cookbook id is printed instead of ending onCreateView.
            idValue.setText(AppSettings.cookbookId);
        } catch(Exception ex) { ex.printStackTrace();  }
        final TextView deleteRecipeText = (TextView) rootView.findViewById(R.id.delete_recipe_t);
        final View deleteRecipeOn = rootView.findViewById(R.id.delete_recipe_toggle_on);


        final TextView clearCache = (TextView) rootView.findViewById(R.id.Clearcache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the image loader's disk cache is cleared; its memory cache is left as it
                // is.
                ImageLoader.getInstance().clearDiskCache();

            }
        });




        return rootView;

    }
    @Override
    public void onResume() {
        // These casts need a MainActivity host. Any failure is printed, and super.onResume still
        // runs afterwards.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
           

            getActivity().setTitle("Developer options");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

}
