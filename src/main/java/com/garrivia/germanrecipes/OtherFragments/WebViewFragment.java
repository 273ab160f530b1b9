/*
 * Hosts a web page named in the fragment arguments. onCreateView builds the final URL from the
 * "url" argument plus optional query parameters and feedback or referral rewrites, and reads flags
 * from marker strings in the URL. It then configures the WebView, hands the page to
 * PageWebViewClient, and loads it only when a connection exists or a cached copy is allowed;
 * otherwise a no-connection dialog offers retry or back. The other lifecycle methods forward
 * pause, resume and destroy to the WebView and restore the toolbar and title.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.PageWebViewClient;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment {

	WebView webView;
	String url;
	AppSettings settings;
	ProgressWheel progressWheel;
	View rootView;
	/**
	 * Set by the URL marker saveinstance=true; once true, a later onCreateView on the same
	 * instance returns the existing view without reloading the page.
	 */
	boolean keepState = false;
	boolean hideToolbar = false;
	/**
	 * True only when the URL asks for app cache and the meal plan database already holds that URL,
	 * which lets the page load without a connection.
	 */
	boolean useAppCache = false;

	String pageTitle;

	/**
	 * The dialog is not cancelable, so the user must pick retry or cancel. Retry checks the
	 * connection again and, if it is still missing, shows a fresh dialog of the same kind, until a
	 * connection appears or the user cancels. Cancel leaves through the back action.
	 */
	private AlertDialog createNoConnectionDialog(String message) {
		return new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(getString(R.string.no_connection))
				.setMessage(message)
				.setPositiveButton(getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (AppSettings.checkConnection(
											getActivity(), true)
											|| useAppCache) {

										progressWheel.setVisibility(View.VISIBLE);
										webView.setVisibility(View.VISIBLE);

										webView.loadUrl(url);

									}

									else {
										createNoConnectionDialog(getString(R.string.no_internet)).show();
									}

								} catch (Exception e) {
									e.printStackTrace();

								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									getActivity().onBackPressed();

								} catch (Exception e) {
									e.printStackTrace();

								}

							}
						}).create();
	}

	private void configureWebView(WebView webView){
		try{
			webView.getSettings().setDomStorageEnabled(true);
			// 1024 * 1024 * 16 = 16,777,216 bytes, a 16 MB limit for the application cache.
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 *16);
			// The cache path is built from the package name inside the app's private data
			// directory.
			String appCachePath = "/data/data/" + getContext().getPackageName() + "/cache";
			webView.getSettings().setAppCachePath(appCachePath);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);
			// LOAD_DEFAULT uses cached resources when they are present and not expired, otherwise
			// the network.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setAllowContentAccess(true);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is rebuilt on first creation, or on every recreation unless the saveinstance
		// marker set keepState.
		if (rootView == null || !keepState) {
			rootView = inflater.inflate(R.layout.webview_fragment, container,
					false);
			try {
				if(getActivity() instanceof MainActivity){
					settings = ((MainActivity)getActivity()).appSettings;
				}else{
					settings = new AppSettings(getActivity(),null);
				}

			} catch (Exception e) {
				settings = new AppSettings(getActivity(),null);
			}
			try {
				url = getArguments().getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// With "params" set, the app's query data is appended: buildQueryParams when the
				// URL already has a "?", buildQueryString when it has none.
				if (getArguments().getBoolean("params")) {
					if (url.contains("?")) {
						url = url + settings.buildQueryParams();
					} else {
						url = url + settings.buildQueryString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			webView = (WebView) rootView.findViewById(R.id.webView_main);
			progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);

			try {
				// Pages marked requestofflinecats=true receive the names of the local databases as
				// an offlineCats cookie set for the page URL.
				if (url.contains("requestofflinecats=true")) {
					String cookieString = "offlineCats="
							+ settings.mealPlanDb.getAllDbNames();
					CookieManager.getInstance().setCookie(url, cookieString);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
					}
				});
				configureWebView(webView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (getArguments().containsKey("title")) {
					pageTitle = getArguments().getString("title");
				} else {
					pageTitle = getString(R.string.app_name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The saveinstance, hidetoolbar and enableappcache markers are read here, before the
			// feedback and referral branches rewrite url, so these flags come from the URL as
			// passed in.
			try {
				try {
					if (url.contains("saveinstance=true")) {
						keepState = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (url.contains("hidetoolbar=true")) {
						hideToolbar = true;
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					// hasCacheUrl is checked against the URL after the params were appended, so
					// the cached key must include them.
					if(url.contains("enableappcache=true")){
						if(settings.mealPlanDb.hasCacheUrl(url)){
							useAppCache = true;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// A feedback request discards the passed URL and loads a fixed base address
					// followed by the user's email and the app's query parameters.
					if (getArguments().getBoolean("feedback")) {
						String feedbackBaseUrl = new String(
								Base64.decode(
										"aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9jb29rYm9va3Byby9jaGF0LnBocD9zZW5kZXI9",
										0));
						url = feedbackBaseUrl + AppSettings.email
								+ settings.buildQueryParams();
						try{
							AppSettings.trackEvent("Settings","Feedback page loaded","Language- "+AppSettings.language+" Country- "+AppSettings.simCountry,false);
							Map<String, String> eventParams = new HashMap<String, String>();
							eventParams.put("url", url);
							eventParams.put("country", AppSettings.simCountry);
							eventParams.put("language", AppSettings.language);
							eventParams.put("email", AppSettings.userEmail + " " + AppSettings.email);
							FlurryAgent.logEvent("Chat - Help/Support", eventParams);

						}catch (Exception e){
							e.printStackTrace();
						}
						getActivity().setTitle(getString(R.string.helpCenterChatTitle));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					boolean referral = getArguments().getBoolean("referal");
					// When no referral id is stored yet, the activity is asked to check for one
					// before the id is appended below.
					if (referral && AppSettings.referralId.isEmpty()) {
						((MainActivity) getActivity()).checkReferral();
					}
					if (referral) {
						try {
							AppSettings
									.trackEvent(
											"Referral",
											"User opened referal webview page",
											AppSettings.simCountry, false);

						} catch (Exception e) {
							e.printStackTrace();
						}
						// The id and an empty social parameter are joined with "&", which expects
						// the URL to already carry a query string.
						url = url + "&refKey="
								+ AppSettings.referralId;
						url = url + "&social=";
						try{
							AppSettings.trackEvent("Referral","Referal page loaded","Language- "+AppSettings.language+" Country- "+AppSettings.simCountry,false);
							Map<String, String> eventParams = new HashMap<String, String>();
							eventParams.put("url", url);
							eventParams.put("country", AppSettings.simCountry);
							eventParams.put("language", AppSettings.language);
							eventParams.put("email", AppSettings.userEmail+" "+ AppSettings.email);
							FlurryAgent.logEvent("Referal", eventParams);

						}catch (Exception e) {
							e.printStackTrace();
						}
						getActivity().setTitle(getString(R.string.helpCenterChatTitle));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The client gets the final rewritten URL and the cache flag, matching the address
				// loaded below.
				webView.setWebViewClient(new PageWebViewClient(getActivity(),
						url, webView, progressWheel, useAppCache, settings));
				if (AppSettings.checkConnection(getActivity(), true)
						|| useAppCache) {
					progressWheel.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);

				}

				else {
					progressWheel.setVisibility(View.INVISIBLE);
					createNoConnectionDialog(getString(R.string.no_internet)).show();
				}
			} catch (Exception e) {
				// Any unexpected failure while preparing or loading the page closes the fragment
				// through the back action.
				try {
					getActivity().onBackPressed();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			// Asks the WebView to pause work such as animations while the fragment is not in the
			// foreground.
			webView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			webView.onResume();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The hidetoolbar marker hides the activity toolbar for this page; the search box is
			// hidden in both cases.
			if (!hideToolbar) {
				((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
			}else{
				((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
			}
			((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// onResume runs after onCreateView, so pageTitle, from the "title" argument or the app
			// name, replaces any title set during view creation, including the help-center title.
			getActivity().setTitle(pageTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

}
