/*
 * Builds the home screen list: a hero image carousel, rows of two coloured category chips,
 * category sections with up to four recipe cards and a more button, and full-width banners. The
 * caller supplies three parallel inputs: viewTypes gives each row's kind (1 to 4), positions maps
 * a row to its index in categories or banners, and itemCount fixes the number of rows. Because
 * getItemViewType returns the position itself, onCreateViewHolder receives the row index and looks
 * up the kind, so each row has its own view type and holder pool. Each tappable tile either passes
 * its target to MainActivity.handleDeepLink, when the target contains the fixed substring tested
 * in code, or replaces frame_container with a grid or recipe fragment and pushes a back-stack
 * entry. It then logs an event through AppSettings.trackEvent.
 */
package com.garrivia.germanrecipes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.model.RecipeFilter;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The data lists are kept by reference and read again inside click listeners when tiles are
 * tapped, so they must keep their size and order while the adapter is attached. Nothing in this
 * adapter notifies the RecyclerView of changes.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Carousel page data. Each JSON object is read for img, name, category and an optional
     * displayflag, which must be the exact string true for the caption to show.
     */
    private final JSONArray heroItems;
    /**
     * JSON objects with name and category, used two per chip row in array order.
     */
    private final JSONArray topChipItems;
    /**
     * Row kind per adapter position: 1 hero, 2 chip pair, 3 category section, 4 banner. It needs
     * at least itemCount entries, and entry 0 decides whether chip indices are shifted by a
     * leading hero row.
     */
    private final ArrayList<Integer> viewTypes;
    /**
     * Per-row index into categories for kind 3 rows or into banners for kind 4 rows. Entries for
     * other kinds are never read.
     */
    private final ArrayList<Integer> positions;
    private final ImageLoader imageLoader;
    private final FragmentManager fragmentManager;
    /**
     * Indexed modulo 4, so four entries are needed. A shorter array makes the lookup throw, and
     * the catch leaves the card's inflated background.
     */
    private final int[] chipColors;
    private final Typeface bodyTypeface;
    private final Typeface headingTypeface;
    private final Typeface titleTypeface;
    /**
     * True until the first hero bind has set the caption for page 0. After that only the page
     * listener changes the caption.
     */
    boolean heroReady = true;
    /**
     * Total width used to size the native ad in row 4. A value of zero or less means no ad is
     * inserted.
     */
    int adWidth = 0;
    Context context;
    DisplayImageOptions recipeOptions;
    DisplayImageOptions bannerOptions;
    boolean adsEnabled;
    LayoutInflater inflater;
    /**
     * Indexed through positions for kind 3 rows, never by raw adapter position.
     */
    private ArrayList<RecipeCategory> categories = new ArrayList<>();
    /**
     * Indexed through positions for kind 4 rows, both at bind time and again when a banner is
     * tapped.
     */
    private final ArrayList<RecipeFilter> banners;
    /**
     * Row count reported to the RecyclerView. It is fixed at construction and not derived from any
     * list size.
     */
    private final int itemCount;

    public HomeAdapter(JSONArray hero, JSONArray topChip, ArrayList<RecipeCategory> categories, ArrayList<RecipeFilter> banners, int items, ArrayList<Integer> itemViewTypes, ArrayList<Integer> positionList,
                       int[] chipcolors, Typeface body, Typeface title, Typeface heading, FragmentManager fragmentManager, ImageLoader imageLoader, LayoutInflater inflater, int adWidth, Context context, boolean adsEnabled) {
        this.heroItems = hero;
        this.topChipItems = topChip;
        this.categories=categories;
        this.banners = banners;
        this.itemCount = items;
        this.viewTypes = itemViewTypes;
        this.positions = positionList;
        this.chipColors = chipcolors;
        this.bodyTypeface = body;
        this.headingTypeface = heading;
        this.titleTypeface = title;
        this.fragmentManager = fragmentManager;
        this.imageLoader = imageLoader;
        this.inflater = inflater;
        this.adWidth = adWidth;
        this.context = context;
        this.adsEnabled=adsEnabled;
        // Banner images are cached in memory and on disk and fade in over 800 ms. banner_default
        // shows while loading, for an empty URI and on failure, and resetViewBeforeLoading clears
        // the view before each load.
        bannerOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(800, true, false,
                        false)).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.banner_default)
                .showImageOnFail(R.drawable.banner_default)
                .showImageOnLoading(R.drawable.banner_default).build();
        // Same caching and fade as bannerOptions but with the recipe placeholder. Only the hero
        // carousel uses these options; category card images load with the loader's defaults.
        recipeOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(800, true, false,
                        false)).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.recipe_default2)
                .showImageOnFail(R.drawable.recipe_default2)
                .showImageOnLoading(R.drawable.recipe_default2).build();
    }

    @Override
    public int getItemCount() {
        // Because this comes from the constructor argument, viewTypes, and positions for kind 3
        // and 4 rows, must cover every index below it or binding throws.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type hands the row index to onCreateViewHolder, which
        // needs it to read viewTypes and to add the ad only for row 4. As a result, holders are
        // reused only for the same row.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row kind, not the position, chooses the holder cast and the binding branch. A kind
        // outside 1 to 4 binds nothing.
        switch (viewTypes.get(position)) {
            case 1:
                // The cast matches because onCreateViewHolder built this holder from the same
                // viewTypes entry for this row.
                final HeroViewHolder heroViewHolder = (HeroViewHolder) holder;
                try {
                    // Updates the caption whenever a page becomes selected, using the same
                    // displayflag rule as the first-bind block below. A missing key or bad index
                    // falls into the catch, which hides the caption.
                    heroViewHolder.carousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            try {
                                // has() guards against a missing key, and only the exact string
                                // true shows the caption. Any other value sets the container
                                // INVISIBLE rather than GONE, so it keeps its layout space.
                                if (heroItems.getJSONObject(position).has("displayflag") && heroItems.getJSONObject(position).getString("displayflag") != null && heroItems.getJSONObject(position).getString("displayflag").equals("true")) {
                                    heroViewHolder.title.setText(heroItems.getJSONObject(position).getString("name").toUpperCase());
                                    heroViewHolder.container.setVisibility(View.VISIBLE);
                                } else
                                    heroViewHolder.container.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                // Hiding is tried in its own block so a second failure is printed
                                // without stopping the original exception from being printed too.
                                try {
                                    heroViewHolder.container.setVisibility(View.INVISIBLE);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // One carousel page per hero item, so an empty array yields zero pages.
                        heroViewHolder.carousel.setPageCount(heroItems.length());
                        heroViewHolder.carousel.setPageTransformInterval(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The carousel calls this to fill each page's image. The click handler it sets
                    // captures that page's index, so a tap always uses the tapped page's data.
                    heroViewHolder.carousel.setImageListener(new ImageListener() {
                        @Override
                        public void setImageForPosition(final int position, ImageView imageView) {
                            try {
                                // Page images use recipeOptions, which show the recipe placeholder
                                // while loading and on failure, and are centre-cropped to fill the
                                // page.
                                imageLoader.displayImage(heroItems.getJSONObject(position).getString("img"), imageView, recipeOptions);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Targets containing the tested substring go to
                                            // MainActivity.handleDeepLink, with the item's name as
                                            // the second argument. Any other category string opens
                                            // a RecipeGridFragment built from the fields below.
                                            if (heroItems.getJSONObject(position).getString("category").contains("recipes.example")) {
                                                MainActivity.handleDeepLink(heroItems.getJSONObject(position).getString("category"), heroItems.getJSONObject(position).getString("name"), fragmentManager, false);
                                            } else {
                                                FragmentTransaction trans = fragmentManager
                                                        .beginTransaction();
                                                Fragment fragment = new RecipeGridFragment();
                                                try {
                                                    trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Bundle bundle = new Bundle();
                                                // A new RecipeCategory carries the target. Its name
                                                // holds the item's category string and its id holds
                                                // the display name, which also serves as the
                                                // fragment tag and back-stack entry name.
                                                RecipeCategory category = new RecipeCategory();
                                                category.setName(heroItems.getJSONObject(position).getString("category"));
                                                category.setId(heroItems.getJSONObject(position).getString("name"));
                                                bundle.putSerializable("category", category);
                                                bundle.putString("type", "category");
                                                fragment.setArguments(bundle);
                                                trans.replace(R.id.frame_container, fragment, category.getId());
                                                trans.addToBackStack(category.getId());
                                                trans.commit();
                                            }
                                            try {
                                                // Reached only if navigation did not throw. Its own
                                                // try keeps a tracking error from reaching the outer
                                                // catch; the label joins name and category with "
                                                // #".
                                                AppSettings.trackEvent("Home Page Interactions", "Hero tile clicked", (heroItems.getJSONObject(position).getString("name")) + " #" + heroItems.getJSONObject(position).getString("category"), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // The caption of the first page is set only on the first bind
                        if (heroReady) {
                            try {
                                // The page listener fires only on selection changes, so page 0's
                                // caption is applied here instead. Clearing heroReady afterwards
                                // stops a rebind from overwriting the caption of whichever page is
                                // then showing.
                                if (heroItems.getJSONObject(0).has("displayflag") && heroItems.getJSONObject(0).getString("displayflag") != null && heroItems.getJSONObject(0).getString("displayflag").equals("true")) {
                                    heroViewHolder.title.setText(heroItems.getJSONObject(0).getString("name").toUpperCase());
                                    heroViewHolder.container.setVisibility(View.VISIBLE);
                                } else
                                    heroViewHolder.container.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                try {
                                    heroViewHolder.container.setVisibility(View.INVISIBLE);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                            // Cleared even when the caption lookup failed, so this first-page
                            // setup runs at most once for the life of the adapter.
                            heroReady = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any setup failure that reaches this catch removes the whole carousel with
                    // GONE.
                    e.printStackTrace();
                    try {
                        heroViewHolder.carousel.setVisibility(View.GONE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                break;
            case 2:
                TopChipViewHolder topChipViewHolder = (TopChipViewHolder) holder;
                int pos = position;
                // Two chips per row; the hero row, if present, takes position 0
                if (viewTypes.get(0) == 1)
                    pos = (position - 1) * 2;
                else
                    pos = (position) * 2;
                // Worked example: with a hero at row 0, row 3 gives pos 4, so this card shows item
                // 4 and the second card item 5. Without a hero, row 3 shows items 6 and 7. If the
                // array is too short, the card is left as inflated.
                if (topChipItems.length() > pos) {
                    try {
                        String topChip1 = topChipItems.getJSONObject(pos).getString("name");
                        if (topChip1 != null)
                            topChip1 = topChip1.toUpperCase();
                        // Copied into a final local so the listener captures this card's index and
                        // not pos, which is incremented for the second card.
                        final int firstIndex = pos;
                        topChipViewHolder.title1.setText(topChip1);
                        topChipViewHolder.title1.setTypeface(bodyTypeface);
                        topChipViewHolder.card1.setVisibility(View.VISIBLE);
                        try {
                            // Colour cycles by item index, not row. Item 5, for example, gets
                            // chipColors[1].
                            topChipViewHolder.card1.setCardBackgroundColor(chipColors[firstIndex % 4]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Chip taps build the same grid target as hero tiles, but the fragment is
                        // added without a tag. The back-stack entry is still named by the item's
                        // name.
                        topChipViewHolder.card1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (topChipItems.getJSONObject(firstIndex).getString("category").contains("recipes.example")) {
                                        MainActivity.handleDeepLink(topChipItems.getJSONObject(firstIndex).getString("category"), topChipItems.getJSONObject(firstIndex).getString("name"), fragmentManager, false);
                                    } else {
                                        FragmentTransaction trans = fragmentManager
                                                .beginTransaction();
                                        Fragment fragment = new RecipeGridFragment();
                                        try {
                                            trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Bundle bundle = new Bundle();
                                        RecipeCategory category = new RecipeCategory();
                                        category.setName(topChipItems.getJSONObject(firstIndex).getString("category"));
                                        category.setId(topChipItems.getJSONObject(firstIndex).getString("name"));
                                        bundle.putSerializable("category", category);
                                        bundle.putString("type", "category");
                                        fragment.setArguments(bundle);
                                        trans.replace(R.id.frame_container, fragment);
                                        trans.addToBackStack(category.getId());
                                        trans.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Tracking here sits outside the navigation try, so the event
                                    // is logged even when navigation throws.
                                    AppSettings.trackEvent("Home Page Interactions", "Topchip clicked", topChipItems.getJSONObject(firstIndex).getString("name")+" #"+topChipItems.getJSONObject(firstIndex).getString("category"), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Moves to the second chip of the pair. With an odd-length array, the last row
                // fails this check and its second card stays as inflated.
                pos++;
                if (topChipItems.length() > pos) {
                    try {
                        String topChip2 = topChipItems.getJSONObject(pos).getString("name");
                        if (topChip2 != null)
                            topChip2 = topChip2.toUpperCase();
                        final int secondIndex = pos;
                        topChipViewHolder.title2.setText(topChip2);
                        topChipViewHolder.title2.setTypeface(bodyTypeface);
                        topChipViewHolder.card2.setVisibility(View.VISIBLE);
                        try {
                            topChipViewHolder.card2.setCardBackgroundColor(chipColors[secondIndex % 4]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        topChipViewHolder.card2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (topChipItems.getJSONObject(secondIndex).getString("category").contains("recipes.example")) {
                                        MainActivity.handleDeepLink(topChipItems.getJSONObject(secondIndex).getString("category"), topChipItems.getJSONObject(secondIndex).getString("name"), fragmentManager, false);
                                    } else {
                                        FragmentTransaction trans = fragmentManager
                                                .beginTransaction();
                                        Fragment fragment = new RecipeGridFragment();
                                        try {
                                            trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Bundle bundle = new Bundle();
                                        RecipeCategory category = new RecipeCategory();
                                        category.setName(topChipItems.getJSONObject(secondIndex).getString("category"));
                                        category.setId(topChipItems.getJSONObject(secondIndex).getString("name"));
                                        bundle.putSerializable("category", category);
                                        bundle.putString("type", "category");
                                        fragment.setArguments(bundle);
                                        trans.replace(R.id.frame_container, fragment);
                                        trans.addToBackStack(category.getId());
                                        trans.commit();
                                    }
                                    try {
                                        // Unlike the first chip, tracking here is nested inside
                                        // the navigation try and is skipped when navigation
                                        // throws.
                                        AppSettings.trackEvent("Home Page Interactions", "Topchip clicked", topChipItems.getJSONObject(secondIndex).getString("name")+" #"+topChipItems.getJSONObject(secondIndex).getString("category"), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                try {
                    // positions maps this row to its category. An out-of-range index throws into
                    // the outer catch, which hides the section, while a null entry leaves the
                    // section unbound.
                    final RecipeCategory recipeCategory = categories.get(positions.get(position));
                    if (recipeCategory != null) {
                        categoryViewHolder.heading.setTypeface(headingTypeface);
                        // The heading shows the category's id. The name field holds the navigation
                        // target tested when more is tapped.
                        categoryViewHolder.heading.setText(recipeCategory.getId());
                        categoryViewHolder.moreButton.setTypeface(bodyTypeface);
                        try {
                            // Colour is offset by one from the row index, so row 4 uses
                            // chipColors[1].
                            categoryViewHolder.moreCard.setCardBackgroundColor(chipColors[(position + 1) % 4]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        categoryViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {

                                // The more button opens this section's category, passing the
                                // existing RecipeCategory object, recipes included, in the bundle
                                // rather than a new one.
                                if (recipeCategory.getName().contains("recipes.example")) {
                                    MainActivity.handleDeepLink(recipeCategory.getName(), recipeCategory.getId(), fragmentManager, false);
                                } else {
                                    FragmentTransaction trans = fragmentManager
                                            .beginTransaction();
                                    Fragment fragment = new RecipeGridFragment();
                                    try {
                                        trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("category", recipeCategory);
                                    bundle.putString("type", "category");
                                    fragment.setArguments(bundle);
                                    trans.replace(R.id.frame_container, fragment);
                                    trans.addToBackStack(recipeCategory.getId());
                                    trans.commit();
                                }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                try{
                                    AppSettings.trackEvent("Home Page Interactions", "Category MORE button clicked", recipeCategory.getId()+" #"+recipeCategory.getName(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Cards 1 to 4 show recipes 0 to 3, each bound in its own try. With two
                        // recipes, get(2) throws and card 3 is set GONE, and on non-phone layouts
                        // card 4 as well.
                        final ArrayList<Recipe> recipes = recipeCategory.getRecipes();

                        try {
                            categoryViewHolder.title1.setText(recipes.get(0).getName());
                            categoryViewHolder.title1.setTypeface(titleTypeface);
                            // No options are passed here, so the image loader's default options
                            // apply rather than recipeOptions.
                            imageLoader.displayImage(recipes.get(0).getImageUrl(), categoryViewHolder.image1);
                            categoryViewHolder.card1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A recipe whose code contains the tested substring goes
                                        // to handleDeepLink with AppSettings.appName as title.
                                        // Otherwise a RecipeFragment opens with the Recipe
                                        // serialized under recipe, and the recipe name names the
                                        // back-stack entry.
                                        if (recipes.get(0).getCode().contains("recipes.example")) {
                                            MainActivity.handleDeepLink(recipes.get(0).getCode(), AppSettings.appName, fragmentManager, false);
                                        } else {
                                            FragmentTransaction trans = fragmentManager
                                                    .beginTransaction();
                                            Fragment fragment = new RecipeFragment();
                                            try {
                                                trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("recipe", recipes.get(0));
                                            fragment.setArguments(bundle);
                                            trans.replace(R.id.frame_container, fragment);
                                            trans.addToBackStack(recipes.get(0).getName());
                                            trans.commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try{

                                        AppSettings.trackEvent("Home Page Interactions", "Recipe from home category #" + 0, (recipes.get(0).getName())+" #"+recipes.get(0).getCode(), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            // Set only after binding succeeded, so a card hidden by an earlier
                            // failed bind reappears once its recipe is present.
                            categoryViewHolder.card1.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                categoryViewHolder.card1.setVisibility(View.GONE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        // With ads on, the second card of row 4 is replaced by the native ad
                        if (!adsEnabled || position != 4) {
                            // Position 4 here is the same row that onCreateViewHolder gives the
                            // ad. With ads disabled, every category row binds card 2 normally.
                            try {
                                categoryViewHolder.title2.setText(recipes.get(1).getName());
                                categoryViewHolder.title2.setTypeface(titleTypeface);
                                imageLoader.displayImage(recipes.get(1).getImageUrl(), categoryViewHolder.image2);
                                categoryViewHolder.card2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (recipes.get(1).getCode().contains("recipes.example")) {
                                                MainActivity.handleDeepLink(recipes.get(1).getCode(), AppSettings.appName, fragmentManager, false);
                                            } else {
                                                FragmentTransaction trans = fragmentManager
                                                        .beginTransaction();
                                                Fragment fragment = new RecipeFragment();
                                                try {
                                                    trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipes.get(1));
                                                fragment.setArguments(bundle);
                                                trans.replace(R.id.frame_container, fragment);
                                                trans.addToBackStack(recipes.get(1).getName());
                                                trans.commit();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try{

                                            AppSettings.trackEvent("Home Page Interactions", "Recipe from home category #" + 1, (recipes.get(1).getName())+" #"+recipes.get(1).getCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                categoryViewHolder.card2.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();

                                try {
                                    categoryViewHolder.card2.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        try {
                            categoryViewHolder.title3.setText(recipes.get(2).getName());
                            categoryViewHolder.title3.setTypeface(titleTypeface);
                            imageLoader.displayImage(recipes.get(2).getImageUrl(), categoryViewHolder.image3);
                            categoryViewHolder.card3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (recipes.get(2).getCode().contains("recipes.example")) {
                                            MainActivity.handleDeepLink(recipes.get(2).getCode(), AppSettings.appName, fragmentManager, false);
                                        } else {
                                            FragmentTransaction trans = fragmentManager
                                                    .beginTransaction();
                                            Fragment fragment = new RecipeFragment();
                                            try {
                                                trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("recipe", recipes.get(2));
                                            fragment.setArguments(bundle);
                                            trans.replace(R.id.frame_container, fragment);
                                            trans.addToBackStack(recipes.get(2).getName());
                                            trans.commit();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try{

                                        AppSettings.trackEvent("Home Page Interactions", "Recipe from home category #" + 2, (recipes.get(2).getName())+" #"+recipes.get(2).getCode(), false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            categoryViewHolder.card3.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();

                            try {
                                categoryViewHolder.card3.setVisibility(View.GONE);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The fourth card is bound only when AppSettings.isPhone is false. On
                        // phones it is left as inflated.
                        if (!AppSettings.isPhone) {
                            try {
                                categoryViewHolder.title4.setText(recipes.get(3).getName());
                                categoryViewHolder.title4.setTypeface(titleTypeface);
                                imageLoader.displayImage(recipes.get(3).getImageUrl(), categoryViewHolder.image4);
                                categoryViewHolder.card4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (recipes.get(3).getCode().contains("recipes.example")) {
                                                MainActivity.handleDeepLink(recipes.get(3).getCode(), AppSettings.appName, fragmentManager, false);
                                            } else {
                                                FragmentTransaction trans = fragmentManager
                                                        .beginTransaction();
                                                Fragment fragment = new RecipeFragment();
                                                try {
                                                    trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("recipe", recipes.get(3));
                                                fragment.setArguments(bundle);
                                                trans.replace(R.id.frame_container, fragment);
                                                trans.addToBackStack(recipes.get(3).getName());
                                                trans.commit();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try{

                                            AppSettings.trackEvent("Home Page Interactions", "Recipe from home category #" + 3, (recipes.get(3).getName())+" #"+recipes.get(3).getCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                categoryViewHolder.card4.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    categoryViewHolder.card4.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Collapses the section's categoryLayout when the category cannot be resolved
                    // or any unguarded step above throws.
                    try {
                        categoryViewHolder.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            case 4:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                try {
                    // The banner filter's cuisine supplies the image URI, its query the caption
                    // and its course the navigation target. bannerOptions shows the banner
                    // placeholder for an empty or failed URI.
                    imageLoader.displayImage(banners.get(positions.get(position)).getCuisine(), bannerViewHolder.image, bannerOptions);
                    try {
                        bannerViewHolder.title.setText(banners.get(positions.get(position)).getQuery().toUpperCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // An active filter hides the caption container. This branch never sets it
                        // back to VISIBLE.
                        if (banners.get(positions.get(position)).isActive()) {
                            bannerViewHolder.container.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bannerViewHolder.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // banners and positions are read again at tap time with the bound
                                // position, so both lists must be unchanged since binding.
                                if (banners.get(positions.get(position)).getCourse().contains("recipes.example")) {
                                    MainActivity.handleDeepLink(banners.get(positions.get(position)).getCourse(), banners.get(positions.get(position)).getQuery(), fragmentManager, false);
                                } else {
                                    FragmentTransaction trans = fragmentManager
                                            .beginTransaction();
                                    // Banner taps build a category target the same way as chips,
                                    // with course as name and query as id and back-stack name.
                                    Fragment fragment = new RecipeGridFragment();
                                    try {
                                        trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Bundle bundle = new Bundle();
                                    RecipeCategory category = new RecipeCategory();
                                    category.setName(banners.get(positions.get(position)).getCourse());
                                    category.setId(banners.get(positions.get(position)).getQuery());
                                    bundle.putSerializable("category", category);
                                    bundle.putString("type", "category");
                                    fragment.setArguments(bundle);
                                    trans.replace(R.id.frame_container, fragment);
                                    trans.addToBackStack(category.getId());
                                    trans.commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                AppSettings.trackEvent("Home Page Interactions", "Banner tile clicked", banners.get(positions.get(position)).getQuery() + " #"+banners.get(positions.get(position)).getCourse(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure before the listener is attached hides only the image. The card
                    // stays, but later steps such as the click handler are skipped.
                    e.printStackTrace();
                    try {
                        bannerViewHolder.image.setVisibility(View.GONE);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the row position (see getItemViewType), so this reads the row's kind. A kind
        // outside 1 to 4 leaves holder null.
        switch (viewTypes.get(viewType)) {
            case 1:
                View heroView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.hero_tile_carousel, parent, false);
                holder = new HeroViewHolder(heroView);
                break;
            case 2:
                View topChipView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.topchip, parent, false);
                holder = new TopChipViewHolder(topChipView);
                break;
            case 3:
                View catView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.category_cards, parent, false);
                holder = new CategoryViewHolder(catView);
                // Row 4 gets a native ad inserted as its second card
                if (viewType == 4) {
                    try {
                        // An ad needs the flag, an inflater for the ad layout and a positive
                        // width. If any of these is missing, row 4 keeps its plain cards.
                        if (adsEnabled && inflater != null && adWidth>0) {
                            try {
                                View adLayout = inflater.inflate(R.layout.native_ad, ((CategoryViewHolder) holder).cardsContainer, false);
                                AdView adView = new AdView(context);
                                // Each ad is a third of adWidth minus 12 wide and 208 high. For
                                // example, adWidth 1080 gives a 348 by 208 size.
                                adView.setAdSize(new AdSize(adWidth/3-12, 208));
                                adView.setAdUnitId(context.getString(R.string.native_admob_id));
                                LinearLayout adContainer = (LinearLayout) adLayout.findViewById(R.id.linFix);
                                adContainer.addView(adView);
                                ((CategoryViewHolder) holder).cardsContainer.addView(adLayout, 1);
                                // The ad layout was inserted at child index 1 of cardsContainer,
                                // after the first card. The request is sent once when the holder
                                // is created, not on each bind.
                                adView.loadAd(new AdRequest.Builder().build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                View bannerView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.banner_cards, parent, false);
                holder = new BannerViewHolder(bannerView);
                break;
        }
        return holder;
    }

    /**
     * Holds the carousel and its caption views. The caption text and container visibility follow
     * the selected page.
     */
    public static class HeroViewHolder extends RecyclerView.ViewHolder {
        public CarouselView carousel;
        public TextView title;
        public CardView card;
        public LinearLayout container;

        public HeroViewHolder(View v) {
            super(v);
            carousel = (CarouselView) v.findViewById(R.id.carouselHero);
            title = (TextView) v.findViewById(R.id.herotext);
            card = (CardView) v.findViewById(R.id.hero_rel);
            container = (LinearLayout) v.findViewById(R.id.hero_lin);
        }
    }

    /**
     * Holds the two chip cards and their labels for one row of top chips.
     */
    public static class TopChipViewHolder extends RecyclerView.ViewHolder {
        public CardView card1;
        public CardView card2;
        public TextView title1;
        public TextView title2;

        public TopChipViewHolder(View v) {
            super(v);
            card1 = (CardView) v.findViewById(R.id.topchipview);
            card2 = (CardView) v.findViewById(R.id.topchipview2);
            title1 = (TextView) v.findViewById(R.id.topchiptext);
            title2 = (TextView) v.findViewById(R.id.topchiptext2);
        }
    }

    /**
     * Holds one category section: heading, more button and four recipe cards. cardsContainer is
     * the parent the native ad is added to for row 4.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView heading;
        public TextView moreButton;
        public RelativeLayout categoryLayout;
        public RelativeLayout moreLayout;
        public CardView moreCard;
        public CardView card1;
        public CardView card2;
        public CardView card3;
        public CardView card4;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public TextView title4;
        public TextView favs1;
        public TextView favs2;
        public TextView favs3;
        public TextView favs4;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public LinearLayout cardsContainer;



        public CategoryViewHolder(View v) {
            super(v);
            heading = (TextView) v.findViewById(R.id.catHeading);
            moreButton = (TextView) v.findViewById(R.id.moreButton);
            categoryLayout = (RelativeLayout) v.findViewById(R.id.catRelLayout);
            moreLayout = (RelativeLayout) v.findViewById(R.id.cat_rel2);
            cardsContainer = (LinearLayout) v.findViewById(R.id.lin_cards_container);
            moreCard = (CardView) v.findViewById(R.id.moreCardView);
            card1 = (CardView) v.findViewById(R.id.catview1);
            card2 = (CardView) v.findViewById(R.id.catview2);
            card3 = (CardView) v.findViewById(R.id.catview3);
            card4 = (CardView) v.findViewById(R.id.catview4);
            title1 = (TextView) v.findViewById(R.id.cattitletext1);
            title2 = (TextView) v.findViewById(R.id.cattitletext2);
            title3 = (TextView) v.findViewById(R.id.cattitletext3);
            title4 = (TextView) v.findViewById(R.id.cattitletext4);
            favs1 = (TextView) v.findViewById(R.id.catfavstext1);
            favs2 = (TextView) v.findViewById(R.id.catfavstext2);
            favs3 = (TextView) v.findViewById(R.id.catfavstext3);
            favs4 = (TextView) v.findViewById(R.id.catfavstext4);
            image1 = (ImageView) v.findViewById(R.id.catimageView1);
            image2 = (ImageView) v.findViewById(R.id.catimageView2);
            image3 = (ImageView) v.findViewById(R.id.catimageView3);
            image4 = (ImageView) v.findViewById(R.id.catimageView4);
        }
    }

    /**
     * Holds a single full-width banner: image, caption text, and the caption container that an
     * active filter hides.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public CardView card;
        public LinearLayout container;

        public BannerViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.bannerimageView);
            title = (TextView) v.findViewById(R.id.bannertext);
            card = (CardView) v.findViewById(R.id.banner_rel);
            container = (LinearLayout) v.findViewById(R.id.banner_lin);
        }
    }
}
