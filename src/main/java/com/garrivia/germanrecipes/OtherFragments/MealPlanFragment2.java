/*
 * Lists the user's saved meal plans in a grid. onCreateView reads all planner rows through
 * MealPlannerDao between open and close, copies each row's fields into parallel arrays, and logs
 * the count to analytics. It then either shows the empty-state hint or hands the arrays to a
 * MealPlanAdapter. showEmptyHint fills that hint and, for English, adds a chip that opens a
 * tutorial in a WebViewFragment. onResume sets the host MainActivity's toolbar, search box, drawer
 * item and title.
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
import com.garrivia.germanrecipes.adapters.MealPlanAdapter;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.MealPlannerDao;
import com.garrivia.germanrecipes.settings.MealPlannerItem;

import java.util.List;

public class MealPlanFragment2 extends Fragment {


    static boolean initialized = false;
    String[] mealImageUrls;
    String[] mealIds;
    String[] mealDescriptions;
    String[] mealTimes;

    String[] mealDates;
    String[] mealTitles;
    String lastQuery = "";
    int selectedIndex = 0;
    GridView gridView;
    AppSettings session;
    ProgressWheel progressWheel;
    RelativeLayout emptyHint = null;



    /**
     * Only the type "mealplan" has a branch, so any other value leaves the hint hidden. A null
     * type or a null emptyHint throws inside the try, and the exception is only printed.
     */
    public void showEmptyHint(String type) {
        try {
            switch(type) {
                case "mealplan":
                    ((ImageView)emptyHint.findViewById(R.id.favs_empty_img)).setImageResource(R.drawable.meal_plan_default);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt)).setText(R.string.mealplan_empty);
                    ((TextView)emptyHint.findViewById(R.id.favs_empty_txt_message)).setText(R.string.mealplan_help);
                    // The tutorial chip is set up only when AppSettings.language is "en"; for
                    // other languages its visibility stays as the layout defines it.
                    if (AppSettings.language.equals("en")) {
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHint.findViewById(R.id.topchiptextTutorial)).setText(R.string.view_tutorial);
                        emptyHint.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Fragment fragment = new WebViewFragment();
                                    // The bundle carries the tutorial url, a params flag and a
                                    // title for WebViewFragment. The screen is swapped in through
                                    // MainActivity.replaceFragment under the tag "Tutorial".
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", "http://tutorials.example/stories/meal-planner-walkthrough");
                                    fragment.setArguments(bundle);
                                    bundle.putBoolean("params", true);
                                    bundle.putString("title", "Tutorial");
                                    MainActivity.replaceFragment(fragment, "Tutorial", getActivity().getSupportFragmentManager(), false);
                                    AppSettings.trackEvent("Tutorials", "Mealplan tutorials webview opened", AppSettings.language, false);
                                } catch (Exception ex) {
                                 ex.printStackTrace();
                                }
                            }
                        });
                        
                    }
                    // The hint is made visible and tracked only after its image and texts are set.
                    emptyHint.setVisibility(View.VISIBLE);
                    AppSettings.trackEvent("Tutorials", "Mealplan empty hint shown", AppSettings.language, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mealplanner, container, false);

        // The DAO must be opened before getAll and is closed once the arrays are filled; after
        // that, only items.size() is read from the list.
        MealPlannerDao dao = new MealPlannerDao(getActivity());
        dao.open();
        List<MealPlannerItem> items = dao.getAll();
        // Parallel arrays: index i of every array describes the same plan, one entry per plan.
        mealImageUrls = new String[items.size()];
        mealIds = new String[items.size()];
        mealDescriptions = new String[items.size()];
        mealTimes = new String[items.size()];




        mealDates = new String[items.size()];
        mealTitles = new String[items.size()];
        try {
            // A host that is not a MainActivity gets its own AppSettings, and any exception while
            // reading appSettings leads to the same fallback.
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
            // The hint starts hidden; showEmptyHint makes it visible only when there are no plans.
            emptyHint = (RelativeLayout) rootView.findViewById(R.id.emptyHint);
            emptyHint.setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
        gridView = (GridView) rootView.findViewById(R.id.mainListView);
        for(int i = 0; i < items.size(); i++) {
            mealTitles[i] = items.get(i).getPlannerTitle();
            mealDescriptions[i] = items.get(i).getRecipeName();

            // getUrl fills mealIds, and the adapter then receives that array in two argument
            // positions.
            mealIds[i] = items.get(i).getUrl();
            mealImageUrls[i] = items.get(i).getImgUrl();

            mealDates[i] = items.get(i).getDate();
            mealTimes[i] = items.get(i).getTime();
        }
        dao.close();
        try {
            AppSettings.trackEvent("MealPlanner", "View mealplans", "number of plans= " + items.size(), true);
            FlurryAgent.logEvent("meal planner from slider");


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With zero plans no adapter is set, so the grid stays empty behind the hint. With three
        // plans, for example, the adapter gets arrays of length three and a count of 3.
        if (items.size() == 0) {
            showEmptyHint("mealplan");
           
        } else {
            // The last argument casts the host to MainActivity outside any try, so this path needs
            // a MainActivity host.
            gridView.setAdapter(new MealPlanAdapter(getActivity(), 1, mealIds, mealTitles, mealImageUrls, mealIds, session, items.size(), getActivity(), mealDescriptions, mealTimes, mealDates, (MainActivity) getActivity()));
            
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Any exception from the casts or from a missing view is printed, and super.onResume runs
        // in every case.
        try {
            ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity) getActivity()).navigationView.getMenu().findItem(R.id.nav_mealplan).setChecked(true);
          
            getActivity().setTitle(getString(R.string.mealplanner_title));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }
}
