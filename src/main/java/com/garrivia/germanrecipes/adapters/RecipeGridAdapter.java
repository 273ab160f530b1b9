/*
 * Feeds a RecyclerView grid that mixes recipe cards, category chips and banner ads, driven by two
 * parallel lists. For item i, viewTypes.get(i) names the kind ("topChip", "nativeAD", or anything
 * else for a recipe), and positions.get(i) indexes into topChips or recipes. getItemViewType
 * returns the item position itself, so onCreateViewHolder looks the kind up in viewTypes and
 * onBindViewHolder casts the holder to the matching class. Taps replace the fragment in the main
 * frame container with a category grid or a recipe detail screen. The recipe, chip and index lists
 * are held by reference, so changes the caller makes to them are seen on the next bind.
 */
package com.garrivia.germanrecipes.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Adapter™ for Recipe grid RecyclerView
 * Handles adapter views for Recipe Items, Top Chips and Ads
 **/
public class RecipeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matches a literal double asterisk. It is used only for the "forks" list type, where the prep
     * time is split on it.
     */
    private final static java.util.regex.Pattern SEPARATOR_PATTERN = java.util.regex.Pattern.compile("\\*\\*");

    /**
     * May be null, or one of the values compared in this class. "forks" shows the second part of
     * the prep time, leaves out long-click favouriting and marks opened recipes with category
     * "forks". "search" enables the one-time interstitial on a recipe tap.
     */
    private final String listType;
    boolean adsEnabled;
    private final Typeface titleTypeface;

    private final Typeface bodyTypeface;

    /**
     * Holds one entry per grid item. Its size is the item count, and its value selects the layout
     * and the binding branch.
     */
    private final ArrayList<String> viewTypes;

    /**
     * The items in this list contains positions of each recipe (Recipe index)
     */
    private final ArrayList<Integer> positions;

    /**
     * Adapter Item contract:
     * viewType:    viewType for the current item (Item index)
     * position:    position of the current item in `viewTypes
     * recipes:     list of Recipe Items
     * <p/>
     * As items in `viewTypes could be one of  {recipe, nativeAD, topChip}
     * `positions:  points to the recipe position from `recipes'
     * <p/>
     * For type topChip, `position' points to the entry in `topChips'; for nativeAD it is ignored
     * <p/>
     * Example:
     * Tring to fetch recipe value for the item 3
     * recipe = recipes.get(positions.get(3));
     */

    /**
     * Top chip entries, each with a name and a category
     */
    private final JSONArray topChips;

    /**
     * Background colors for chips, chosen by dataIndex % 4, so only the first four entries are
     * ever used.
     */
    private int[] chipColors;

    private final ImageLoader imageLoader;

    private final FragmentManager fragmentManager;

    private final ArrayList<Recipe> recipes;

    RecipeGridFragment recipeFragment;

    /**
     * One-shot flag. After the first recipe tap in a "search" list, this adapter instance does not
     * show the interstitial again.
     */
    boolean searchRefreshed = false;

    MainActivity mainActivity;

    /**
     * Initialize an Adapter™ for the Recipe Grid RecyclerView
     */
    public RecipeGridAdapter(ArrayList<Recipe> recipes, JSONArray topChips, ArrayList<String> viewTypes, ArrayList<Integer> positions,
                             String listType, int[] colors, Typeface titleTypeface, Typeface bodyTypeface, FragmentManager fragmentManager, ImageLoader imageLoader, RecipeGridFragment recipeFragment, boolean adsEnabled, MainActivity mainActivity) {
        this.chipColors = colors;
        this.recipes = recipes;
        this.topChips = topChips;
        this.viewTypes = viewTypes;
        this.positions = positions;
        this.listType = listType;
        this.titleTypeface = titleTypeface;
        this.bodyTypeface = bodyTypeface;
        this.fragmentManager = fragmentManager;
        this.imageLoader = imageLoader;
        this.recipeFragment = recipeFragment;
        this.adsEnabled = adsEnabled;
        this.mainActivity = mainActivity;
    }

    @Override
    public int getItemCount() {
        return viewTypes.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read for every item kind before the type check. For ads the value is not used.
        final int dataIndex = positions.get(position);
        if (viewTypes.get(position).equals("topChip")) {
            final TopChipViewHolder viewHolder = (TopChipViewHolder) holder;

            // A chip index past the end of topChips leaves the chip unbound. Without this check,
            // getJSONObject would throw a JSONException.
            if (topChips.length() > dataIndex) {
                try {
                    String topChipText = topChips.getJSONObject(dataIndex).getString("name");
                    if (topChipText != null) {
                        topChipText = topChipText.toUpperCase();
                    }
                    viewHolder.chipText.setText(topChipText);
                    viewHolder.chipText.setTypeface(titleTypeface);
                    // The tag holds the chip's category string, the same value the click listener
                    // reads again from topChips.
                    viewHolder.chipCard.setTag(topChips.getJSONObject(dataIndex).getString("category"));
                    viewHolder.chipCard.setVisibility(View.VISIBLE);
                    try {
                        // Colors cycle every four chips: dataIndex 5 uses chipColors[1]. If fewer
                        // than four colors were passed, the index exception is caught and the card
                        // keeps its current color.
                        viewHolder.chipCard.setCardBackgroundColor(chipColors[dataIndex % 4]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewHolder.chipCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Chip categories containing "recipes.example" are handed to
                                // MainActivity.handleDeepLink together with the chip name. The
                                // method then returns without opening a category grid.
                                if (topChips.getJSONObject(dataIndex).getString("category").contains("recipes.example")) {
                                    try {
                                        MainActivity.handleDeepLink(topChips.getJSONObject(dataIndex).getString("category"), topChips.getJSONObject(dataIndex).getString("name"), fragmentManager, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                Fragment categoryFragment = new RecipeGridFragment();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                try {
                                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                android.os.Bundle bundle = new Bundle();
                                // The chip's category string becomes the RecipeCategory name, and
                                // the chip label becomes its id, which also names the back stack
                                // entry.
                                RecipeCategory category = new RecipeCategory();
                                category.setName(topChips.getJSONObject(dataIndex).getString("category"));
                                category.setId(topChips.getJSONObject(dataIndex).getString("name"));
                                bundle.putSerializable("category", category);

                                bundle.putString("type", "category");
                                categoryFragment.setArguments(bundle);
                                ft.replace(R.id.frame_container, categoryFragment);
                                ft.addToBackStack(category.getId());
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (viewTypes.get(position).equals("nativeAD")) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            try {
                // The first bind creates and adds the AdView; a rebound holder keeps its ad.
                if (adHolder.adContainer.getChildCount() > 0)
                    return;
                // The ad size comes from the activity's adSize field and the unit id from string
                // resources. The request is sent right after the view is added to the container.
                AdView adView = new AdView(mainActivity);
                adView.setAdSize(mainActivity.adSize);
                adView.setAdUnitId(mainActivity.getString(R.string.native_admob_id));
                adHolder.adContainer.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final RecipeViewHolder viewHolder = (RecipeViewHolder) holder;
                // A null entry in recipes leaves the card unbound. An index past the end of the
                // list throws, and the outer catch swallows the exception.
                if (recipes.get(dataIndex) != null) {
                    try {
                        // Every callback of this listener is empty, so loading behaves as it would
                        // without a listener.
                        imageLoader.displayImage(recipes.get(dataIndex).getThumbnailUrl(), viewHolder.thumb, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        viewHolder.title.setText(recipes.get(dataIndex).getName());
                        viewHolder.title.setTypeface(titleTypeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // No time text or typeface is set when the prep time is null.
                        if (recipes.get(dataIndex).getPrepTime() != null) {
                            if (listType != null && listType.equals("forks")) {
                                String time = null;
                                // For "forks", the text after the first "**" is shown trimmed.
                                // "Easy ** 30 min" splits into "Easy " and " 30 min", giving "30
                                // min". With no separator the array has one element, time stays
                                // null and the time view keeps its previous text.
                                final String[] dateTime = SEPARATOR_PATTERN.split(recipes.get(dataIndex).getPrepTime());
                                if (dateTime != null) {
                                    if (dateTime.length > 1)
                                        time = dateTime[1];
                                }
                                if (time != null) {
                                    time = time.trim();
                                    viewHolder.time.setText(time);
                                }
                            } else
                                viewHolder.time.setText(recipes.get(dataIndex).getPrepTime());

                            viewHolder.time.setTypeface(bodyTypeface);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        // The view named favCount shows the recipe's description string.
                        viewHolder.favCount.setText(recipes.get(dataIndex).getDescription());
                        viewHolder.favCount.setTypeface(bodyTypeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On tap, the recipe detail fragment receives the Recipe object in its
                    // arguments. For "forks", the same Recipe instance held in the list is given
                    // category "forks" before it is passed.
                    viewHolder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Fragment curFragment = new RecipeFragment();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                try {
                                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Bundle bundle = new Bundle();
                                Recipe recipe = recipes.get(dataIndex);
                                if (listType != null) {
                                    if (listType.equals("forks"))
                                        recipe.setCategory("forks");
                                }
                                bundle.putSerializable("recipe", recipe);
                                curFragment.setArguments(bundle);
                                ft.replace(R.id.frame_container, curFragment);
                                // The back stack entry is named after the recipe.
                                ft.addToBackStack(recipes.get(dataIndex).getName());
                                ft.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // A recipe tap shows an interstitial only when the premium test
                                // flag is off and the list is a search list. The first such tap
                                // also resets both launch counters in MainActivity to zero, and
                                // searchRefreshed keeps later taps from repeating this.
                                if (!AppSettings.cookbookPremiumTest) {

                                    if (listType != null && listType.equals("search")) {
                                        if (!searchRefreshed) {
                                            searchRefreshed = true;
                                            mainActivity.showInterstitialAd();
                                            MainActivity.launchCount = MainActivity.launchCount2 = 0;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    // Long-click favouriting is attached only when listType is set and is not
                    // "forks". The listener returns true, so the long press is consumed and no
                    // click follows it.
                    if (listType != null && !listType.equals("forks")) {

                        viewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                recipeFragment.toggleFavourite(recipes.get(dataIndex));
                                return true;
                            }
                        });

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. This lets onCreateViewHolder use the type as an
        // index into viewTypes, and RecyclerView then reuses a holder only for an item whose type
        // value matches, that is, the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is the item position, so this reads the kind of the item being created. Any
        // value other than "topChip" or "nativeAD" gets a recipe card.
        if (viewTypes.get(viewType).equals("topChip")) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.topchip_single, parent, false);
            TopChipViewHolder viewHolder = new TopChipViewHolder(v);
            return viewHolder;
        } else if (viewTypes.get(viewType).equals("nativeAD")) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_grid_final, parent, false);
            NativeAdViewHolder viewHolder = new NativeAdViewHolder(v);
            return viewHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_card, parent, false);
            RecipeViewHolder viewHolder = new RecipeViewHolder(v);
            return viewHolder;
        }
    }

    /**
     * Holds the views of one recipe card, looked up once when the holder is created and reused on
     * every bind.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView favCount;
        final ImageView thumb;
        final CardView card;

        public RecipeViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.dishname);
            time = (TextView) view.findViewById(R.id.time_text_grid);
            favCount = (TextView) view.findViewById(R.id.fav_global_count);
            thumb = (ImageView) view.findViewById(R.id.thumb1);
            card = (CardView) view.findViewById(R.id.grid_card);
        }
    }

    /**
     * Holds the container that receives the AdView. It stays empty until the holder is first
     * bound.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public NativeAdViewHolder(final View view) {
            super(view);
            adContainer = (LinearLayout) view.findViewById(R.id.linNativeGrid);
        }
    }

    /**
     * Holds the chip card, which takes the background color, tag and click listener, and its label
     * text.
     */
    public static class TopChipViewHolder extends RecyclerView.ViewHolder {
        public TextView chipText;
        public CardView chipCard;


        public TopChipViewHolder(final View view) {
            super(view);
            chipCard = (CardView) view.findViewById(R.id.topchipview);
            chipText = (TextView) view.findViewById(R.id.topchiptext);
        }
    }

}
