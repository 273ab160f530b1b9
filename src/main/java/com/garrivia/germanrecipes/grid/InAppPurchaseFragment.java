/*
 * Shows a premium subscription screen. It draws monthly and annual prices and a list of feature
 * rows from feature JSON cached in billing.mealPlanDb, and a tap on a price card starts a purchase
 * through MainActivity. showPremiumOptions does the drawing. When prices, product ids or cached
 * features are missing, its catch block starts fetchFeatures, which downloads features and ids,
 * and a PriceFetchTask, which asks billingService for prices; both call showPremiumOptions again
 * when they finish. Prices and ids live in static AppSettings fields mirrored into
 * AppSettings.prefs, and retryCount limits how many times this loop runs.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseFragment extends Fragment {

    /**
     * Inflated in onCreateView. All view lookups in showPremiumOptions go through it, so it must
     * be set before any draw attempt.
     */
    View rootView;
    /**
     * The shared AppSettings instance taken from MainActivity. It supplies the cache store
     * (mealPlanDb), the HTTP client and the query parameters for the feature request.
     */
    AppSettings billing;
    /**
     * Visible from onCreateView until a full draw succeeds. The failure path turns it on again
     * while data is being fetched.
     */
    ProgressWheel progressWheel;

    /**
     * Counts calls to showPremiumOptions. Only this class's showPremiumOptions changes it, and
     * only by incrementing, so each fragment instance gets at most three draw attempts.
     */
    int retryCount = 0;

    /**
     * Queries the store for the monthly and annual subscription prices off the main thread and
     * saves them. When it finishes, it always calls showPremiumOptions again.
     */
    public class PriceFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        protected Void doInBackground(Void... params) {

            try {
                // Both subscription ids are asked for in one query. A missing id becomes a null
                // entry in the list.
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(AppSettings.monthlyId);
                skuList.add(AppSettings.annualId);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = null;
                // The cast and getActivity() can fail if the fragment is detached or not hosted by
                // MainActivity. The outer catch absorbs that, and onPostExecute still runs.
                skuDetails = ((MainActivity) getActivity()).billingService.getSkuDetails(3, getActivity().getPackageName(), "subs", querySkus);

                // Only a response code of 0 is treated as success. Any other code leaves the
                // stored prices unchanged.
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Each entry is a JSON string parsed on its own, so one malformed entry is
                    // skipped without losing the others. Entries whose productId matches neither
                    // id are ignored.
                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            if (sku.equals(AppSettings.monthlyId)) {
                                AppSettings.monthlyPrice = price;
                                // Each price is written both to the static field that
                                // showPremiumOptions checks and to prefs under "monthlyPrice", so
                                // later sessions can start with a cached value.
                                AppSettings.prefs.edit().putString("monthlyPrice", price).apply();
                            } else if (sku.equals(AppSettings.annualId)) {
                                AppSettings.annualPrice = price;
                                AppSettings.prefs.edit().putString("annualPrice", price).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Runs whether or not a price was found. Each run uses up one retryCount attempt, which is
         * what stops repeated failures from looping forever.
         */
        protected void onPostExecute(Void result) {
            try {
                showPremiumOptions();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds the dialog shown when the feature download fails. It cannot be cancelled, so the user
     * has to pick Retry or Cancel.
     */
    private AlertDialog buildErrorDialog(String message, Context context) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Retry only redraws if the connection check passes. Otherwise the
                            // button simply closes the dialog, and the screen keeps its progress
                            // wheel.
                            if (AppSettings.checkConnection(getActivity(), true)) {
                                showPremiumOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel closes the dialog and then leaves the premium screen.
                            dialog.cancel();
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Taken from the ImageLoader singleton in onCreateView before the first showPremiumOptions
     * call. Both feature row icons and fetchFeatures' image preloading use it.
     */
    ImageLoader imageLoader;

    /**
     * Draws the whole offer if both prices, the monthly id and the cached feature JSON for
     * AppSettings.language are all present. Any missing piece throws, and the catch starts the
     * matching fetch. Example: first call from onCreateView with no prices, so it fails and starts
     * PriceFetchTask. The task's onPostExecute makes the second call. If prices are still missing,
     * a third call follows. A fourth call returns at once.
     */
    private void showPremiumOptions() {

        // Incremented before the limit check, so calls made by the retry dialogs, PriceFetchTask
        // and fetchFeatures all count against the same limit.
        retryCount++;

        if(retryCount<4) {
            try {
                // The shared cache store may have been closed by another screen.
                billing.mealPlanDb.open();
                // A price counts as missing if it is null, empty or "-". Both prices must be
                // present, and any miss falls through to the throw at the matching else.
                if (AppSettings.monthlyPrice != null && !AppSettings.monthlyPrice.isEmpty() && !AppSettings.monthlyPrice.equals("-") && AppSettings.annualPrice != null && !AppSettings.annualPrice.isEmpty() && !AppSettings.annualPrice.equals("-")) {
                    // Only the monthly id is checked here. The annual id is used without a check
                    // when its card is tapped.
                    if (AppSettings.monthlyId != null && !AppSettings.monthlyId.isEmpty() && !AppSettings.monthlyId.equals("-")) {
                        // Compose options view

                        String jsonContent = billing.mealPlanDb.getDetails(AppSettings.language);
                        // No cached features for this language. Throwing sends control to the
                        // catch, which may start fetchFeatures.
                        if (jsonContent == null) {
                            throw new Exception();
                        }

                        JSONObject jsonObject = new JSONObject(jsonContent);

                        // The cached JSON must have a "features" array and a "oneliner" string. If
                        // either is missing, a JSONException takes the same fetch path as a cache
                        // miss.
                        JSONArray featuresArray = jsonObject.getJSONArray("features");
                        String oneliner = jsonObject.getString("oneliner");

                        ImageView imageView = (ImageView) rootView.findViewById(R.id.backButton);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        TextView titleTxt = (TextView) rootView.findViewById(R.id.TitlePremium);
                        titleTxt.setTypeface(getPriceTypeface());
                        // The cookbookPremiumTest flag switches the title from the app name plus
                        // "premium" to the confirmation text.
                        if (AppSettings.cookbookPremiumTest) {
                            titleTxt.setText(getString(R.string.welcome_premium_confirm));
                        } else {
                            titleTxt.setText(getString(R.string.app_name) + " " + getString(R.string.premium));
                        }

                        TextView yearlyPrice = (TextView) rootView.findViewById(R.id.yearyPriceTxt);
                        yearlyPrice.setTypeface(getPriceTypeface());
                        TextView yearLabel = (TextView) rootView.findViewById(R.id.yearlyLabel);
                        yearLabel.setTypeface(getLabelTypeface());

                        yearLabel.setText("/" + getString(R.string.peryear));

                        yearlyPrice.setText(AppSettings.annualPrice);

                        TextView monthlyPrice = (TextView) rootView.findViewById(R.id.monthlyPriceTxt);
                        monthlyPrice.setTypeface(getPriceTypeface());
                        monthlyPrice.setText(AppSettings.monthlyPrice);

                        TextView monthLabel = (TextView) rootView.findViewById(R.id.monthlyLabel);
                        monthLabel.setTypeface(getLabelTypeface());
                        monthLabel.setText("/" + getString(R.string.permonth));

                        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.inapp_lin);

                        // The header row and the feature rows are appended to inapp_lin. Each
                        // successful call adds them again below any rows added by an earlier call.
                        View titleView = View.inflate(getActivity(), R.layout.inapp_details_title, null);
                        TextView headerTxt2 = (TextView) titleView.findViewById(R.id.detailsHeader);
                        headerTxt2.setTypeface(getPriceTypeface());
                        headerTxt2.setText(oneliner);

                        linearLayout.addView(titleView);

                        for (int i = 0; i < featuresArray.length(); i++) {
                            // Each feature has its own try block, so a feature missing "img",
                            // "text" or "sub" is left out and the rest still show.
                            try {
                                final JSONObject feature = featuresArray.getJSONObject(i);

                                View view = View.inflate(getActivity(), R.layout.inapp_details, null);
                                ImageView imageView2 = (ImageView) view.findViewById(R.id.detailsIcon);
                                imageLoader.displayImage(feature.getString("img"), imageView2);

                                TextView detailsTitle = (TextView) view.findViewById(R.id.detailsTitle);
                                TextView detailsText = (TextView) view.findViewById(R.id.detailsText);
                                detailsTitle.setText(feature.getString("text"));
                                detailsText.setText(feature.getString("sub"));

                                detailsTitle.setTypeface(getPriceTypeface());
                                detailsText.setTypeface(getLabelTypeface());

                                // The listener captures the feature object and reads "deeplink"
                                // only when tapped. A missing key fails then, not while drawing.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            MainActivity.handleDeepLink(feature.getString("deeplink"), "", getActivity().getSupportFragmentManager(), false);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });

                                linearLayout.addView(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        final CardView monthlyCardView = (CardView) rootView.findViewById(R.id.CardViewMonthly);
                        final CardView annuallyCardView = (CardView) rootView.findViewById(R.id.CardViewYearly);

                        // The colour constants are parsed in their own try block, so a parse
                        // failure still lets the click handlers below be attached.
                        try {
                            monthlyCardView.setCardBackgroundColor(Color.parseColor("#63ca85"));
                            annuallyCardView.setCardBackgroundColor(Color.parseColor("#2dbe61"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        monthlyCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Tracking and the purchase launch each have their own try block,
                                // so a failure in analytics cannot stop the purchase from
                                // starting.
                                try {
                                    // Track events
                                    AppSettings.trackEvent("Buy premium button", "monthly subscription: " + AppSettings.monthlyId, "Country- " + AppSettings.simCountry + " Price- " + AppSettings.monthlyPrice, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    ((MainActivity) getActivity()).launchPurchase(AppSettings.monthlyId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Same steps as the monthly card, using the annual id and price.
                        annuallyCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Track events
                                    AppSettings.trackEvent("Buy premium button", "Annual subscription: " + AppSettings.annualId, "Country- " + AppSettings.simCountry + " Price- " + AppSettings.annualPrice, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    ((MainActivity) getActivity()).launchPurchase(AppSettings.annualId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Reached only after every view is filled, so the wheel disappears only on
                        // a complete draw.
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        throw new Exception();
                    }

                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // Fetches only what is missing. fetchFeatures runs when either id is missing or
                // the cached feature text is empty. The price task runs when either price is
                // missing. Both can start from one failure. The id checks come first and
                // short-circuit, so the cache store is read only when both ids look valid.
                try {
                    progressWheel.setVisibility(View.VISIBLE);
                    // Price not available. Record any ids available.
                    if (AppSettings.monthlyId == null || AppSettings.monthlyId.isEmpty() || AppSettings.monthlyId.equals("-") || AppSettings.annualId == null || AppSettings.annualId.isEmpty() || AppSettings.annualId.equals("-") || billing.mealPlanDb.getDetails(AppSettings.language).isEmpty()) {
                        // IDs or the cached features are not available
                        // Fetch all features from the server.
                        fetchFeatures(true);
                    }

                    // The price task calls showPremiumOptions again when it ends, and so does a
                    // successful fetchFeatures; either redraws the screen.
                    if (AppSettings.monthlyPrice == null || AppSettings.monthlyPrice.isEmpty() || AppSettings.monthlyPrice.equals("-") || AppSettings.annualPrice == null || AppSettings.annualPrice.isEmpty() || AppSettings.annualPrice.equals("-")) {
                        // fetch price
                        new PriceFetchTask().execute();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a new Typeface from the asset on every call. One draw calls it once per feature row
     * plus several more times.
     */
    public Typeface getPriceTypeface() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Downloads the feature JSON, product ids and premium flag, caches the raw response per
     * language and redraws the screen. wantErrorDialog decides whether a failed request may show
     * the retry dialog.
     */
    public void fetchFeatures(final boolean wantErrorDialog) {

        try {
            // The request address comes from a Base64 constant. The parameters from
            // buildQueryParams are appended to it here and again in the get call.
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvaWFwLnBocD90eXBlPWZlYXR1cmVz", Base64.DEFAULT));
            Log.e("iap", url + billing.buildQueryParams());
            billing.getAsyncClient().get(url + billing.buildQueryParams(), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A success with no body does nothing: no state changes and no redraw.
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response));

                            String oneliner = jsonObject.getString("oneliner");

                            // The premium option counts as available only if the oneliner is
                            // non-empty and not the literal text "oneliner". The flag is kept both
                            // in the static field and in prefs.
                            if (oneliner != null && !oneliner.isEmpty() && !oneliner.equals("oneliner")) {
                                AppSettings.premiumOptionAvailable = true;
                                AppSettings.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", true).apply();
                            } else {
                                AppSettings.premiumOptionAvailable = false;
                                AppSettings.prefs.edit().putBoolean("cookbookPremiumOptionAvailable", false).apply();
                            }

                            JSONArray featuresArray = jsonObject.getJSONArray("features");

                            List<String> imgSrcList = new ArrayList<String>();
                            List<String> headerTxtList = new ArrayList<String>();
                            List<String> subTxtList = new ArrayList<String>();

                            // Every feature must have "img", "text" and "sub". One bad entry
                            // throws to the outer catch, so nothing is cached and no redraw
                            // happens.
                            for (int i = 0; i < featuresArray.length(); i++) {
                                JSONObject feature = featuresArray.getJSONObject(i);
                                imgSrcList.add(feature.getString("img"));
                                // Starts loading each feature image before the rows are built. The
                                // listener does nothing with any outcome.
                                imageLoader.loadImage(feature.getString("img"), new ImageLoadingListener() {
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
                                headerTxtList.add(feature.getString("text"));
                                subTxtList.add(feature.getString("sub"));
                            }

                            // A missing "ids" object or key is caught here alone, so features are
                            // still cached. If "month" is present but "year" is missing, the
                            // monthly id is updated and the annual id keeps its old value.
                            try {
                                JSONObject idsObject = jsonObject.getJSONObject("ids");
                                AppSettings.monthlyId = idsObject.getString("month");
                                AppSettings.prefs.edit().putString("monthlyID", idsObject.getString("month")).apply();
                                AppSettings.annualId = idsObject.getString("year");
                                AppSettings.prefs.edit().putString("annualID", idsObject.getString("year")).apply();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The ids are set before this point so the redraw sees them. The whole
                            // raw response is saved under the current language, and
                            // showPremiumOptions reads it back from there. An empty features array
                            // saves nothing and does not redraw.
                            if (featuresArray.length() > 0) {
                                billing.mealPlanDb.saveDetails(new String(response), AppSettings.language);
                                showPremiumOptions();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRetry(int retryNo) {

                }

                // No redraw on failure. The user only gets the Retry/Cancel dialog if the caller
                // asked for it and the connection check passes.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    try {
                        if (AppSettings.checkConnection(getActivity(), true) && wantErrorDialog) {
                            buildErrorDialog(getString(R.string.no_internet), getActivity()).show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the same asset as getPriceTypeface, again creating a new Typeface on each call.
     */
    public Typeface getLabelTypeface() {
        return Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Sets up the fields that showPremiumOptions depends on (rootView, billing, progressWheel,
     * imageLoader) in that order, then tries a first draw or asks the user to retry when offline.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater.inflate(R.layout.inapp_purchase_layout, container, false);

        com.flurry.android.FlurryAgent.logEvent("Shopping List");

        try {
            // If the host is not MainActivity the cast fails and billing stays null. The later
            // showPremiumOptions call then fails inside its own try blocks.
            billing = ((MainActivity) getActivity()).appSettings;
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);

        imageLoader = ImageLoader.getInstance();

        // When offline, the first draw waits for the dialog below, and the progress wheel stays
        // visible.
        if (AppSettings.checkConnection(getActivity(), true)) {
            showPremiumOptions();
        } else {

            // Unlike buildErrorDialog, this dialog can be cancelled. Back or an outside tap runs
            // the cancel listener, which leaves the screen just as the Cancel button does.
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        // This Retry calls showPremiumOptions without checking the connection
                        // again. A draw that still fails starts the fetches, which use up the
                        // remaining attempts.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                showPremiumOptions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try {
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create().show();
        }
        return rootView;
    }


    /**
     * Puts back the primary dark status bar colour when leaving the screen. The fab stays hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            // Status bar colour can only be set on Lollipop and later, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.cookbook_primary_dark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives the screen its own green status bar and hides MainActivity's toolbar, search box and
     * fab. Each part has its own try block, so one missing view does not stop the others.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.parseColor("#247d43"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same changes as onStart each time the fragment resumes, before calling
     * super.onResume.
     */
    @Override
    public void onResume() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.parseColor("#247d43"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((MainActivity) getActivity()).fabPrimary.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }


}
