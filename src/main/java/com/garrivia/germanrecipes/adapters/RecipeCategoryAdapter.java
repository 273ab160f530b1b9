/*
 * Shows recipe categories from a JSONArray as a list of chip cards, each entry giving a display
 * "name" and a "category" value. A click reads the entry again. Values containing the site marker
 * string go to MainActivity.handleDeepLink; any other value opens a RecipeGridFragment for that
 * category in the frame container, with a back stack entry.
 */
package com.garrivia.germanrecipes.adapters;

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
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeGridFragment;
import com.garrivia.germanrecipes.model.RecipeCategory;

import java.util.regex.Pattern;

import org.json.JSONArray;

public class RecipeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final Pattern boldPattern = Pattern.compile("\\*\\*");

    /**
     * Looks up the card and its text once for each inflated chip view.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{
        public CardView card;
        public TextView title;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            card =(CardView)itemView.findViewById(R.id.topchipview);
            title =(TextView) itemView.findViewById(R.id.topchiptext);
        }
    }

    /**
     * Each object must have string fields "name" and "category", which are read on every bind and
     * again on every click.
     */
    private final JSONArray categories;
    private final FragmentManager fragmentManager;
    private final Typeface regularFont;
    private final Typeface lightFont;

    public RecipeCategoryAdapter(JSONArray categories, Typeface regularFont, Typeface lightFont, FragmentManager fragmentManager){
        this.categories = categories;
        this.regularFont = regularFont;
        this.lightFont = lightFont;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position. onCreateViewHolder ignores the type and inflates the same
        // layout for all rows.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        CategoryViewHolder holder = (CategoryViewHolder)vh;
        // If an entry lacks a field, the exception is printed and the holder is left partly bound.
        try {
            holder.title.setText(categories.getJSONObject(position).getString("name"));
            holder.title.setTypeface(regularFont);
            holder.card.setTag(categories.getJSONObject(position).getString("category"));
            holder.card.setVisibility(View.VISIBLE);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Site links are handled by the activity instead of opening a category grid
                        if (categories.getJSONObject(position).getString("category").contains("recipes.example")) {
                            try {
                                MainActivity.handleDeepLink(categories.getJSONObject(position).getString("category"), categories.getJSONObject(position).getString("name"),fragmentManager, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Fragment recipeCategoryFragment = new RecipeGridFragment();
                            // The fade animations sit in their own try, so a failure there does
                            // not stop the navigation.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            try {
                                transaction
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Bundle args = new Bundle();
                            // The entry's category value becomes the RecipeCategory name, and its
                            // display name becomes the id, which also names the back stack entry.
                            RecipeCategory category = new RecipeCategory();
                            try {

                                category.setName(categories.getJSONObject(position).getString("category"));

                                category.setId(categories.getJSONObject(position).getString("name"));

                                args.putSerializable("category", category);
                                args.putString("type", "category");
                                recipeCategoryFragment.setArguments(args);
                                // Replacing the frame container and adding to the back stack lets
                                // the back key return to this list.
                                transaction.replace(R.id.frame_container, recipeCategoryFragment);
                                transaction.addToBackStack(category.getId());
                                transaction.commit();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }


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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.catlist_single, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        return holder;
    }
}
