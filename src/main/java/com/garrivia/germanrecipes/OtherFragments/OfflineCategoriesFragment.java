/*
 * Lists recipe categories saved for offline use in a grid, reusing the meal planner layout.
 * onCreateView opens the shopListDb held by the AppSettings session and reads its categories into
 * four arrays of 500 slots. It logs the count, then shows either an empty-state hint or an
 * OfflineCategoryAdapter that also receives the open database. showEmptyHint fills the hint and,
 * for English, adds a tutorial chip. onResume sets the host MainActivity's toolbar, search box,
 * drawer item and title.
 */
package com.garrivia.germanrecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.adapters.OfflineCategoryAdapter;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.List;

public class OfflineCategoriesFragment extends Fragment {


    static boolean initialized = false;
    String[] categoryNames;
    String[] categoryImages;
    String[] categoryIds;
    String[] categoryExtras;
    String lastQuery = "";
    int selectedIndex = 0;
    GridView gridView;
    AppSettings session;
    ProgressWheel progressWheel;
    RelativeLayout emptyHint = null;


    /**
     * Only the type "Offline" is handled, and a string switch is case-sensitive, so "offline" does
     * nothing. Failures such as a null emptyHint are printed.
     */
    public void showEmptyHint(String type) {
        try {
            switch(type) {
                case "Offline":
                    ((ImageView)emptyHint.findViewById(R.id.favs_empty_img)).setImageResource(R.drawable.offline_melon);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt)).setText(R.string.no_offline);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt_message)).setText(R.string.make_offline);
                    // The tutorial chip is wired only when the language is "en"; otherwise it
                    // keeps the layout's visibility.
                    if (AppSettings.language.equals("en")) {
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(R.string.view_tutorial);
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Fragment fragment = new WebViewFragment();
                                    // A click opens WebViewFragment with the offline tutorial url,
                                    // a params flag and a title, replacing the current screen
                                    // under the tag "Tutorial".
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", "http://tutorials.example/stories/offline-walkthrough");
                                    fragment.setArguments(bundle);
                                    bundle.putBoolean("params", true);
                                    bundle.putString("title", "Tutorial");
                                    MainActivity.replaceFragment(fragment, "Tutorial", getActivity().getSupportFragmentManager(), false);
                                    AppSettings.trackEvent("Tutorials", "Offline cats tutorials webview opened", AppSettings.language, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                    emptyHint.setVisibility(View.VISIBLE);
                    AppSettings.trackEvent("Tutorials", "Offline cats empty hint shown", AppSettings.language, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mealplanner, container, false);

        // The arrays always have 500 slots, however many categories come back. The adapter gets
        // items.size() as its count, and slots past that count stay null.
        categoryNames = new String[500];
        categoryImages = new String[500];
        categoryIds = new String[500];

        categoryExtras = new String[500];


        try {
            // A host that is not a MainActivity, or any failure while reading appSettings, gets a
            // new AppSettings.
            if (getActivity() instanceof MainActivity) {
                session = ((MainActivity) getActivity()).appSettings;
            } else {
                session = new AppSettings(getActivity(), null);
            }
        } catch (Exception e) {
            session = new AppSettings(getActivity(), null);
        }
       
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
      
        try {
            emptyHint = (RelativeLayout) rootView.findViewById(R.id.emptyHint);
            emptyHint.setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
        gridView = (GridView) rootView.findViewById(R.id.mainListView);

       
        // The database is opened before the read and is handed, still open, to the adapter below
        // as its last argument.
        session.shopListDb.open();
        List<RecipeCategory> items = session.shopListDb.getAllMoreRecipes();

        if (items != null && items.size() > 0) {
            RecipeCategory category = null;
            // Each field is copied in its own try, so a failing getter leaves only that slot null
            // and the loop goes on. An index of 500 or more throws on every store and is caught
            // the same way, so such categories get no entries.
            for (int i = 0; i < items.size(); i++) {
                try {
                    category = items.get(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // The display name comes from getId with its first letter upper-cased, so
                    // "soups" becomes "Soups". An empty id throws in substring and is caught,
                    // which leaves that name null.
                    String categoryName = category.getId();
                    categoryNames[i] = categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // categoryIds is filled from getName and categoryImages from getSlug, and the
                    // adapter receives these arrays in the positions shown below.
                    categoryIds[i] = category.getName();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    categoryImages[i] = category.getSlug();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    categoryExtras[i] = category.getSummary();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        try {
            // When items is null, items.size() throws here. The catch prints it, both analytics
            // calls are skipped, and the empty hint is still shown below.
            AppSettings.trackEvent("Offline Categories", "Offline Categories Pages", "number of plans= " + items.size(), true);
            FlurryAgent.logEvent("Offline Categories from slider");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // A null list and an empty list both lead to the hint.
            if (items == null || items.size() == 0) {
                showEmptyHint("Offline");
               
            } else {
                // categoryNames fills two argument positions, and two other positions are passed
                // null.
                gridView.setAdapter(new OfflineCategoryAdapter(getActivity(), 1, categoryNames, categoryNames, categoryImages, null, session, items.size(), getActivity(), categoryIds, categoryExtras, null, (MainActivity) getActivity(), session.shopListDb));
              
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return rootView;
    }

    @Override
    public void onResume() {
        // Failures, such as a host other than MainActivity, are printed; super.onResume runs last
        // either way.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_offlinecats).setChecked(true);

            getActivity().setTitle(getString(R.string.offline_title));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }
}
