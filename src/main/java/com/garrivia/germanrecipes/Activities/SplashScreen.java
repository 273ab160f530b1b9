/*
 * Shows a splash logo for one second. It then opens MainActivity, or, if "termsaccepted" in the
 * package-named SharedPreferences is not yet true, it shows a terms dialog whose button stores
 * that flag and opens MainActivity. termsDialogShowing ties the dialog to onPause: while the
 * dialog is open a pause does not finish the activity, and otherwise leaving the screen finishes
 * it. Links in the dialog go through openLinkInChrome, which tries one browser package, then a
 * second component, and then any ACTION_VIEW handler through openInBrowser.
 */
package com.garrivia.germanrecipes.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.germanrecipes.R;

public class SplashScreen extends Activity {

    /**
     * Set to true before the dialog is built, so onPause keeps the activity alive and the timer
     * does not open a second dialog. Only the accept button clears it.
     */
    boolean termsDialogShowing = false;

    private void showTermsDialog() {

        termsDialogShowing = true;
        try {
            final Dialog dialog = new Dialog(SplashScreen.this);
            // The dialog cannot be cancelled, so the accept button is the only way past it. Each
            // part is wrapped in its own try, so a failure in one part is logged while the rest of
            // the dialog is still built.
            dialog.setCancelable(false);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.flash_dialog_terms);

            ImageView flashButton = (ImageView) dialog.findViewById(R.id.flashButton);
            ImageView imageFlash = (ImageView) dialog.findViewById(R.id.imageFlash);

            TextView textFlash = (TextView) dialog.findViewById(R.id.textFlash);
            TextView textPrivacy = (TextView) dialog.findViewById(R.id.textPrivacy);
            TextView textTerms = (TextView) dialog.findViewById(R.id.textterms);
            TextView textButton = (TextView)dialog.findViewById(R.id.buttonText);

            textFlash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

            // The message is parsed as HTML, and LinkMovementMethod makes any anchors inside it
            // clickable.
            String displayText = getString(R.string.welcome_to) + " " + getString(R.string.app_name) + ". \n" + getString(R.string.message);
            try {
                textFlash.setClickable(true);
                textFlash.setMovementMethod(LinkMovementMethod.getInstance());
                textFlash.setText(Html.fromHtml(displayText));
                textButton.setText(R.string.agree);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String text = "<u><font color='blue'>Privacy policy</font></u>";

            try {

                textPrivacy.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                String terms = "<u><font color='blue'>Terms of use</font></u>";
                textTerms.setText(Html.fromHtml(terms), TextView.BufferType.SPANNABLE);

                textPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Every policy and terms link carries the app's package name as its
                            // appname query value.
                            openLinkInChrome("http://recipehub.example/privacy.php?appname=" + getPackageName(), getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                textTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openLinkInChrome("http://recipehub.example/terms.php?appname=" + getPackageName(), getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                imageFlash.setImageResource(R.drawable.cookbook_launch_terms);
                // Tapping the image opens the same terms page as the terms label.
                imageFlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openLinkInChrome("http://recipehub.example/terms.php?appname=" + getPackageName(), getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag is cleared before MainActivity starts, so the onPause caused by
                        // the new activity finishes the splash.
                        termsDialogShowing = false;
                        try {
                            SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                            // apply writes to disk in the background, but later getBoolean calls
                            // in this process see the new value at once.
                            pref.edit().putBoolean("termsaccepted", true).apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {


                            Intent i = new Intent(SplashScreen.this,
                                    MainActivity.class);
                            startActivity(i);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openInBrowser(String url) {
        if (!url.contains("cookbook://app")) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first intent is pinned to one package and throws if that package cannot take it. The
     * catch then tries an explicit component with a bookmark action, passing the address both as
     * an "args" extra and as data. If that also throws, openInBrowser is the last resort.
     */
    public void openLinkInChrome(String url, Context context) {
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(url));
            launchIntent.setPackage("com.android.chrome");
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new android.content.ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App"));
                intent.setAction("org.mozilla.gecko.BOOKMARK");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("args", "--url=" + url);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                openInBrowser(url);
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate but before setContentView, which is the point by which
        // window features must be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.splash);

        try {
            TextView splashInfo = (TextView) findViewById(R.id.textView3);
            TextView splashText = (TextView) findViewById(R.id.textView);
            ImageView splashImage = (ImageView) findViewById(R.id.imageView4);
            // The package named here gets its own splash text, shown only when the stored "lang"
            // is "en". A missing "lang" also counts as "en", because that is the default passed to
            // getString.
            if (getPackageName().equals("com.garrivia.fitberry")) {
                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String language = sharedpreferences.getString("lang", "en");
                if (language.equals("en")) {
                    splashInfo.setVisibility(View.VISIBLE);
                    splashInfo.setText(getString(R.string.fitberry_splash_text));
                    splashText.setText("Fitberry \nHealthy Recipes");
                }
            } else {
                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String language = sharedpreferences.getString("lang", "en");
                if (language.equals("en")) {
                    splashInfo.setVisibility(View.VISIBLE);
                }
            }
            splashImage.setImageResource(R.drawable.opening_splash_logo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts down once for one second with a single interval, so onTick does nothing and
        // onFinish acts only once.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish()
            {
                // The user left during the logo, and onPause finished the splash.
                if (isFinishing()) return;
                SharedPreferences prefs = SplashScreen.this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // The default is false, so a first run, with nothing stored, shows the dialog.
                if(!prefs.getBoolean("termsaccepted", false))
                {
                    // Keeps a second dialog from opening on top of one that is already showing.
                    if(!termsDialogShowing) {

                        showTermsDialog();
                    }
                }
                else {
                    Intent intent = new Intent(
                            SplashScreen.this,
                            MainActivity.class);
                    // The splash is not finished here; the onPause that follows the start of
                    // MainActivity finishes it, since no dialog is showing.
                    startActivity(intent);
                }

            }
        }.start();
    }

    /**
     * Finishing on pause means that going back from MainActivity does not return to the splash.
     * While the terms dialog is open, the splash is kept so the user can still accept after coming
     * back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!termsDialogShowing) {
            finish();
        }
    }
}
