/*
 * Shows a fixed number of offline recipe categories as card rows, each with a name, a time text
 * and a thumbnail, and opens a category grid when a card is tapped. The constructor takes parallel
 * arrays indexed by row position. getView reads categoryNames, categoryTimes, imageUrls and
 * categoryKeys at the same index, so each array must hold at least count entries. Typefaces and
 * the image loader are fetched on first use and kept for later rows. A tap replaces the main
 * frame's fragment and then sends a tracking event.
 */
package com.garrivia.germanrecipes.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.database.FragmentNavigator;
import com.garrivia.germanrecipes.settings.AppSettings;

/**
 * Custom Adapter for Category Feed View
 */
public class OfflineCategoryAdapter extends ArrayAdapter<String> {
    Context context;
    Activity activity;
    String[] imageUrls;
    String[] categoryKeys;
    String[] categoryNames;
    String[] categoryTimes;
    /**
     * Row count reported by getCount. It is set once in the constructor and does not depend on the
     * length of rowItems.
     */
    int count;
    ImageLoader imageLoader;
    public Typeface regularTypeface;
    public Typeface lightTypeface;
    MainActivity mainActivity;

    AppSettings tracker;

    FragmentNavigator navigator;

    public OfflineCategoryAdapter(Context context, int layoutResourceId, String[] rowItems, String[] categoryNames, String[] imageUrls, String[] quote, AppSettings tracker, int count, Activity activity, String[] categoryKeys, String[] categoryTimes, String[] categoryCount, MainActivity mainActivity, FragmentNavigator navigator) {
        // The superclass receives rowItems as its backing list, but getCount is overridden, so that
        // array does not decide how many rows are shown.
        super(context, layoutResourceId, rowItems);
        this.tracker = tracker;
        this.imageUrls = imageUrls;
        this.count = count;
        this.activity = activity;
        this.context = context;
        this.categoryKeys = categoryKeys;
        // Row titles come from categoryNames, not from quote; quote and categoryCount are
        // accepted but never stored.
        this.categoryNames = categoryNames;
        this.categoryTimes = categoryTimes;
        this.mainActivity = mainActivity;
        this.navigator = navigator;
    }

    /**
     * Loads the font from the app's assets on the first call and returns the same instance
     * afterwards, so inflating many rows creates only one Typeface. The context argument is used
     * only on that first call.
     */
    public Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return regularTypeface;
    }

    /**
     * Same lazy caching as getRegularTypeface, for the light font used by the time text.
     */
    public Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        }
        return lightTypeface;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MealPlanAdapter.MealPlanViewHolder holder;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once and stored in the holder through setTag. A recycled row
        // skips this and reads the holder back.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.offline_row, null);
            holder = new MealPlanAdapter.MealPlanViewHolder();

            holder.plannerTitle = (TextView) row.findViewById(R.id.plannetTitle);
            holder.dishName = (TextView) row.findViewById(R.id.dishname);
            holder.timeText = (TextView) row.findViewById(R.id.time_text_grid);
            holder.thumb = (ImageView) row.findViewById(R.id.thumb1);

            holder.timeIcon = (ImageView) row.findViewById(R.id.time_icon);
            holder.card = (CardView) row.findViewById(R.id.grid_card);

            holder.plannerTitle.setTypeface(getRegularTypeface(activity));
            holder.dishName.setTypeface(getRegularTypeface(activity));
            holder.timeText.setTypeface(getLightTypeface(activity));

            row.setTag(holder);

        } else {
            holder = (MealPlanAdapter.MealPlanViewHolder) row.getTag();
        }

        // Text, image and click listener are set on every call, not only on inflation, because a
        // recycled row still shows the data of the position it last displayed. The title above the
        // name is cleared to an empty string, and a trailing space is appended to the time text.
        holder.plannerTitle.setText("");
        holder.dishName.setText(categoryNames[position]);
        holder.timeText.setText(categoryTimes[position] + " ");

        //check if imageloader is null
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();


        // The image URL at the same position is loaded into the thumbnail, replacing whatever the
        // recycled view showed before.
        imageLoader.displayImage(imageUrls[position], holder.thumb);

        // The listener captures position, so each bind replaces the previous listener and a tap
        // always opens the category of the row currently shown.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity is cast to MainActivity here. If it is any other Activity, the
                    // ClassCastException is caught by the surrounding try, the tap changes nothing
                    // on screen, and the tracking event below is still sent.
                    FragmentManager fragmentManager = ((MainActivity) activity).getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment categoryFragment = new RecipeGridFragment();
                    try {
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The category's id is taken from categoryNames and its name from
                    // categoryKeys. The id also names the back stack entry, so pressing back
                    // returns to this list.
                    RecipeCategory category = new RecipeCategory();
                    category.setId(categoryNames[position]);
                    category.setName(categoryKeys[position]);
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putSerializable("category", category);
                    bundle.putString("type", "category");
                    categoryFragment.setArguments(bundle);
                    ft.replace(R.id.frame_container, categoryFragment);
                    ft.addToBackStack(category.getId());
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is a separate try block, so the analytics event is attempted whether or not
                // the fragment transaction succeeded.
                try {
                    AppSettings.trackEvent("Offline Categories", "offline cat selected from offline list", AppSettings.simCountry, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return row;
    }

}
