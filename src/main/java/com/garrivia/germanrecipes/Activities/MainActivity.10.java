package com.garrivia.germanrecipes.Activities;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import api.client.ApiClient;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;
import java.util.ArrayList;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener,
        GoogleApiClient.OnConnectionFailedListener {
    public static int launchCount = 0;
    public static int launchCount2 = 0;
    public static boolean interstitialShown = false;
    private static Context appContext = null;
    ArrayList<String> pendingItems;
    boolean searchOpen = false;
    boolean adLoaded = false;
    ArrayList<String> historyItems = null;
    ArrayList<SearchResult> searchResults = null;
    boolean bannerShown = false;

    public AppSettings apiClient2;
    public ContentTask firstTask;
    public ContentTask secondTask;
    public FloatingActionButton fab;
    public ApiClient apiClient;
    public SearchBox searchBox;
    public com.google.firebase.a.a_2 analytics;

    /**
     * Fires a single GET to the given URL in the background; nothing is passed to the UI when it
     * completes.
     */
    public class UrlFetchTask extends AsyncTask<Void, Void, Void> {
        final String url;

        public UrlFetchTask(String _url) {
            url = _url;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The synchronous client is used because this already runs off the UI thread, so the
            // request finishes inside doInBackground.
            AsyncHttpClient client = apiClient2.getSyncClient();
            client.get(this.url,
                    new FetchResponseHandler());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

        // Response is ignored; the request is only fired.
        private class FetchResponseHandler extends AsyncHttpResponseHandler {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

            }
        }
    }

    /**
     * Registers the search box listener, then loads search history and keywords from the favorites
     * database into the box's suggestions.
     */
    public class SearchKeywordTask extends AsyncTask<Void, Void, Void> {

        /**
         * This runs on the UI thread before doInBackground, so the listener is attached before the
         * history loads.
         */
        @Override
        protected void onPreExecute() {
            try {
                MainActivity.this.searchBox.setSearchListener(new SearchBox.SearchListener() {
                    @Override
                    public void onSearchOpened() {
                        // adLoaded is set while the search box is open and cleared when it closes.
                        adLoaded = true;

                        try {
                            // Opening the search cancels any request the api client has in flight.
                            if (apiClient != null) {
                                apiClient.cancel();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            fab.setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // Being offline only triggers a snackbar; the search box still opens.
                            if (!AppSettings.checkConnection(MainActivity.this, true)) {
                                showSnackbar(getString(R.string.go_online_to_search), false, null, null,
                                        null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    public void onSearchClosed() {
                        adLoaded = false;
                        searchOpen = false;
                    }

                    @Override
                    public void onSearch(String searchTerm) {
                        try {
                            // Searches from the box are never flagged by either boolean argument.
                            performSearch(searchTerm, false, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onSearchTermChanged() {
                    }

                    @Override
                    public void onSearchCleared() {
                    }

                });
                // The loading indicator is turned off once the listener is in place.
                searchBox.showLoading(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The database is opened only for these two reads and closed before the list
                // building, which needs no database access.
                apiClient2.favoriteDb.open();
                historyItems = apiClient2.favoriteDb.getSearchHistory();
                pendingItems = apiClient2.favoriteDb.getKeywords();
                apiClient2.favoriteDb.close();
                if (historyItems != null) {
                    // History entries are added first, in the order the database returns them, so
                    // they appear ahead of the keyword suggestions.
                    searchResults = new ArrayList<SearchResult>();
                    for (int i = 0; i < historyItems.size(); i++) {
                        searchResults.add
                                (new SearchResult(historyItems.get(i),
                                        getResources().getDrawable(R.drawable.ic_history)));

                    }
                }
                if (pendingItems != null) {
                    // An empty keyword list returns early, so the box gets only the history
                    // entries built above.
                    if (pendingItems.size() == 0) return null;
                    if (historyItems != null) {
                        // Keywords already in the search history are dropped so each term is
                        // listed once, with the history icon rather than the search icon.
                        pendingItems.removeAll(historyItems);
                    }
                    for (int i = 0; i < pendingItems.size(); i++) {
                        searchResults.add
                                (new SearchResult(pendingItems.get(i),
                                        getResources().getDrawable(R.drawable.search_icon)));

                    }
                }


            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            try {
                // An empty or missing result list leaves whatever searchables the box already
                // holds in place.
                if (searchResults != null && searchResults.size() > 0) {
                    searchBox.setSearchables(searchResults);
                }
                bannerShown = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
