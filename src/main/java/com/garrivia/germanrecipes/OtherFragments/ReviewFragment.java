/*
 * Shows a rating-and-feedback screen. A rating above 3 opens the store listing, and a rating above
 * 0 but no higher than 3 reveals a text box whose contents go to a feedback server through
 * FeedbackTask. An entry from "settings" shows only the text box. Each chosen rating is written
 * both to AppSettings.prefs under "rating" and to the static AppSettings.rating, which pre-fills
 * the bar next time. FeedbackTask posts on a background thread, then on the UI thread either
 * raises the no-connection dialog or shows a snackbar that links to a WebViewFragment before
 * leaving the screen.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ReviewFragment extends Fragment {
    public Typeface typeface;
    /**
     * Supplies the query parameters that FeedbackTask sends. It is assigned only in onCreateView,
     * reusing MainActivity's instance when hosted there, so a FeedbackTask must not run before the
     * view is created.
     */
    AppSettings helper;

    /**
     * Builds a dialog that cannot be dismissed by back or an outside tap. Retry re-checks the
     * connection and, if still offline, shows a fresh copy of this dialog, so the user stays
     * blocked until the check passes or they press Cancel, which backs out of the screen.
     */
    public AlertDialog createNoConnectionDialog() {
        DialogInterface.OnClickListener dialogClickListener;

        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (!AppSettings.checkConnection(getActivity(), true)) {
                        createNoConnectionDialog().show();
                    } else {
                        dialog.cancel();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), cancelClickListener);
        return builder.create();

    }

    /**
     * Loads the font from assets on first use only and reuses it afterwards for this fragment
     * instance.
     */
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return typeface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feedback, container, false);
        //create variables
        final RatingBar ratingBar;
        final EditText feedbackText;
        String inputfrom;
        final CardView feedbackButton, feedbackButton3, submitFeedbackButton;
        TextView header;
        View line;
        try {
            // Analytics failures are printed and ignored so the screen still opens.
            AppSettings.trackEvent("RevewPage", "Review page loaded",
                    "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
            FlurryAgent.logEvent("Rate and Review");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With no arguments bundle, getArguments() is null and the NullPointerException lands
            // in the catch, which treats the entry as "slider". A bundle without "from" yields
            // null instead, which also fails the "settings" test below.
            inputfrom = getArguments().getString("from");
        } catch (Exception e) {
            e.printStackTrace();
            inputfrom = "slider";
        }
        try {
            // The catch covers failures while reading the host's appSettings, falling back to a
            // new AppSettings so helper is never left unset.
            if (getActivity() instanceof MainActivity) {
                helper = ((MainActivity) getActivity()).appSettings;

            } else {
                helper = new AppSettings(getActivity(), null);
            }
        } catch (Exception e) {
            helper = new AppSettings(getActivity(), null);
        }


        feedbackButton = (CardView) rootView.findViewById(R.id.feedback_button);
        feedbackButton3 = (CardView) rootView.findViewById(R.id.feedback_button_3);
        submitFeedbackButton = (CardView) rootView.findViewById(R.id.feedback_button_submit);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar_feedback);
        feedbackText = (EditText) rootView.findViewById(R.id.editText_feedback);
        header = (TextView) rootView.findViewById(R.id.recipe_options_header);
        header.setTypeface(getTypeface(getActivity()));
        line = rootView.findViewById(R.id.line_view6);
        // Restores the last stored rating so a returning user sees their previous choice.
        ratingBar.setRating(AppSettings.rating);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 4 stars is above 3 and goes to the store, 2.5 is above 0 and
                // reveals the feedback box, and 0 shows a warning toast and changes nothing.
                if (ratingBar.getRating() > 3) {
                    try {
                        AppSettings.trackEvent("RevewPage", "Rating high- redirected to store",
                                "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.review_on_play),
                            Toast.LENGTH_LONG).show();
                    try {
                        getActivity().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {

                    }
                    // apply() writes the preference asynchronously, so the static field is also
                    // set for immediate reads elsewhere.
                    AppSettings.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
                    AppSettings.rating = ratingBar.getRating();
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (ratingBar.getRating() > 0) {
                    // Swaps the rate button for the submit button. The rating is saved at this
                    // point, even though no feedback has been sent yet.
                    feedbackText.setVisibility(View.VISIBLE);
                    feedbackButton.setVisibility(View.GONE);
                    submitFeedbackButton.setVisibility(View.VISIBLE);
                    AppSettings.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
                    AppSettings.rating = ratingBar.getRating();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.rating_empty),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        submitFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box does nothing. Text made only of spaces is not equal to "" and is
                // sent.
                if (!feedbackText.getText().toString().equals("")) {
                    // The bar stays visible after the box appears, so the user may raise the
                    // rating before submitting. The feedback is then sent with showSubmitted
                    // false, and the store opens without waiting for the send to finish.
                    if (ratingBar.getRating() > 3) {
                        try {
                            AppSettings.trackEvent("RevewPage", "Rating changed to high- redirected to store",
                                    "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new FeedbackTask(feedbackText.getText().toString(), "" + ratingBar.getRating(), false).execute();
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.review_on_play),
                                Toast.LENGTH_LONG).show();

                        try {
                            getActivity().startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {

                        }
                        AppSettings.prefs.edit().putFloat("rating", ratingBar.getRating()).apply();
                        AppSettings.rating = ratingBar.getRating();
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            AppSettings.trackEvent("RevewPage", "Rating low- feedback",
                                    "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With showSubmitted true, the snackbar and leaving the screen happen in
                        // onPostExecute, and only after a successful send.
                        new FeedbackTask(feedbackText.getText().toString(), "" + ratingBar.getRating(), true).execute();
                    }
                }
            }
        });
        // The settings entry hides the rating bar, header, divider and both rating buttons,
        // leaving the text box and feedbackButton3. That button sends the text with "-" as the
        // rating.
        if ("settings".equals(inputfrom)) {
            feedbackText.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.GONE);
            submitFeedbackButton.setVisibility(View.GONE);
            feedbackButton3.setVisibility(View.VISIBLE);
            feedbackText.setHint(getActivity().getString(R.string.type_feedback));
            ratingBar.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            feedbackButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!feedbackText.getText().toString().equals("")) {
                        new FeedbackTask(feedbackText.getText().toString(), "-", true).execute();
                    }
                }
            });
        }

        // Checked once when the view is built. A failed send raises the same dialog again later.
        if (!AppSettings.checkConnection(getActivity(), true)) {
            createNoConnectionDialog().show();
        }
        return rootView;


    }

    @Override
    public void onResume() {
        // Outside MainActivity the cast throws and is caught. Because setTitle is in the same try,
        // the title is then not set either.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            getActivity().setTitle(getString(R.string.review_title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * An inner, non-static class, so it reaches the fragment's helper, getActivity() and
     * createNoConnectionDialog(). The sent flag carries the outcome from the background thread to
     * onPostExecute.
     */
    public class FeedbackTask extends AsyncTask<Void, Void, Void> {

        String message;
        String rating;
        Boolean showSubmitted;
        boolean sent = false;

        public FeedbackTask(String message, String rating, Boolean showSubmitted) {
            this.message = message;
            this.rating = rating;
            this.showSubmitted = showSubmitted;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            helper.buildQueryString();
            helper.buildQueryParams();
            // Create a new HttpClient and Post Header
            String website = "https://203.0.113.10/app/feedback.php";
            try {
                // Runs off the UI thread inside doInBackground. Any exception from building or
                // executing the request leaves sent false.
                HttpClient httpclient = new DefaultHttpClient();
                AppSettings.routeToServer(httpclient);
                HttpPost httppost = new HttpPost(website);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("feedback", 1 + ""));
                // The message is URL-encoded before being added, and UrlEncodedFormEntity then
                // encodes every value again when it builds the form body.
                nameValuePairs.add(new BasicNameValuePair("message", URLEncoder.encode(message)));
                nameValuePairs.add(new BasicNameValuePair("rating", rating));
                nameValuePairs.add(new BasicNameValuePair("email", AppSettings.email));
                nameValuePairs.add(new BasicNameValuePair("country", AppSettings.simCountry));
                nameValuePairs.add(new BasicNameValuePair("appname", AppSettings.packageName));
                nameValuePairs.add(new BasicNameValuePair("lang", AppSettings.language));
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Execute HTTP Post Request
                httpclient.execute(httppost);
                // Reached only when execute() returns without throwing. The response is never
                // read, so any HTTP status counts as sent.
                sent = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            try {
                // Runs on the UI thread after the background send. A failed send brings back the
                // blocking dialog rather than a toast.
                if (!sent) {
                    createNoConnectionDialog().show();
                } else if (showSubmitted) {
                    Fragment fragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    // The chat link is a Base64-decoded prefix followed by AppSettings.email and
                    // the query parameters from helper. The resulting URL is passed to
                    // WebViewFragment under "url".
                    bundle.putString("url", new String(android.util.Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9", Base64.DEFAULT)) + AppSettings.email + helper.buildQueryParams());
                    fragment.setArguments(bundle);
                    // showSnackbar exists only on MainActivity. In another host the cast fails and
                    // is caught, but the screen is still closed below.
                    try {
                        ((MainActivity) getActivity()).showSnackbar(getString(R.string.feedback_submitted), true, fragment, getString(R.string.view_chat), getString(R.string.feedback));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
