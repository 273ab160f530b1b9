/*
 * Fills a list of saved meal plans from parallel string arrays, one row per index. getView
 * inflates rows and caches their views, binds the dish name, plan title, time and image for a
 * position, and makes the card open a small options dialog. From that dialog a plan can be deleted
 * through MealPlannerDao, after which the planner screen is rebuilt. The dialog can also open the
 * plan's recipe in RecipeFragment using the matching recipe id.
 */
package com.garrivia.germanrecipes.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.OtherFragments.MealPlanFragment2;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.MealPlannerDao;

public class MealPlanAdapter extends ArrayAdapter<String> {
	public Typeface robotoLight;
	public Typeface robotoRegular;
	/**
	 * The row count given to the list. Every array read in getView must hold at least this many
	 * entries, whatever the length of the array passed to the superclass.
	 */
	int count;
	String[] dishNames;
	String[] imageUrls;
	String[] recipeIds;
	String[] plannerTitles;
	String[] times;
	String[] iconUrls;

	Activity activity;
	AppSettings appSettings;
	ImageLoader imageLoader;
	MainActivity mainActivity;
	Context context;

	public MealPlanAdapter(Context context, int layoutResourceId,
			String[] cuisineTitles, String[] plannerTitles,
			String[] imageUrls, String[] recipeIds, AppSettings appSettings,
			int count, Activity activity, String[] dishNames, String[] times,
			String[] iconUrls, MainActivity mainActivity) {
		super(context, layoutResourceId, cuisineTitles);

		this.appSettings = appSettings;
		this.imageUrls = imageUrls;
		this.recipeIds = recipeIds;
		this.count = count;
		this.activity = activity;
		this.context = context;
		this.dishNames = dishNames;
		this.plannerTitles = plannerTitles;
		this.times = times;
		this.iconUrls = iconUrls;
		this.mainActivity = mainActivity;
	}

	/**
	 * Loads the font from assets on the first call and reuses it for the life of this adapter, so
	 * binding rows does not reread the asset file.
	 */
	public Typeface getRegularTypeface(Context context) {
		if (robotoRegular == null) {
			robotoRegular = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Regular.ttf");
		}
		return robotoRegular;
	}

	public Typeface getLightTypeface(Context context) {
		if (robotoLight == null) {
			robotoLight = Typeface.createFromAsset(context.getAssets(),
					"Roboto-Light.ttf");
		}
		return robotoLight;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MealPlanViewHolder holder = null;
		// A row is inflated only when the list offers no recycled view. The holder stored in the
		// tag spares later binds the findViewById lookups and the typeface setup.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.mealplanner_row, null);
			holder = new MealPlanViewHolder();
			holder.plannerTitle = (TextView) convertView
					.findViewById(R.id.plannetTitle);
			holder.dishName = (TextView) convertView.findViewById(R.id.dishname);

			holder.timeText = (TextView) convertView
					.findViewById(R.id.time_text_grid);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb1);
			holder.timeIcon = (ImageView) convertView.findViewById(R.id.time_icon);

			holder.card = (CardView) convertView.findViewById(R.id.grid_card);
			// Fonts are applied once per inflated row, because recycled rows keep them.
			holder.plannerTitle.setTypeface(getRegularTypeface(activity));
			holder.dishName.setTypeface(getRegularTypeface(activity));
			holder.timeText.setTypeface(getLightTypeface(activity));

			convertView.setTag(holder);

		} else {
			holder = (MealPlanViewHolder) convertView.getTag();
		}

		holder.dishName.setText(dishNames[position]);


		holder.plannerTitle.setText(plannerTitles[position]);

		// The trailing spaces leave a gap after the time text.
		holder.timeText.setText(times[position] + "    ");
		// The shared ImageLoader is fetched on the first bind and kept for later rows.
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		imageLoader.displayImage(imageUrls[position], holder.thumb);

		// The listener is replaced on every bind, so a recycled row always acts on its current
		// position.
		holder.card   //GridCards
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens a title-less, cancelable dialog with delete and open actions for
                        // this plan.
                        final Dialog dialog = new Dialog(activity);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.meal_planner_options);
                        dialog.show();
                        TextView deletRecipe, editImport;
                        deletRecipe = (TextView) dialog
                                .findViewById(R.id.delete_recipe);
                        editImport = (TextView) dialog
                                .findViewById(R.id.edit_import);

                        deletRecipe.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try{
                                    dialog.dismiss();
                                    // The plan is removed by its title, with the DAO opened and
                                    // closed around that single call.
                                    MealPlannerDao mealPlanDao = new MealPlannerDao(context);
                                    mealPlanDao.open();
                                    mealPlanDao.removePlan(plannerTitles[position]);
                                    mealPlanDao.close();
                                    // Without a MainActivity reference the plan is still deleted,
                                    // but the screen is not refreshed.
                                    if(mainActivity!=null){
                                        mainActivity.showSnackbar(context.getString(R.string.mealplan_deleted), false, null,"", "");
                                        FragmentTransaction ft = mainActivity.getSupportFragmentManager()
                                                .beginTransaction();
                                        Fragment sFrag = new MealPlanFragment2();
                                        ft.replace(R.id.frame_container, sFrag);
                                        // The pop is queued before the commit, so the current
                                        // planner entry leaves the back stack before the fresh
                                        // MealPlanFragment2 is added under the same name. This
                                        // keeps one planner entry instead of stacking a new one
                                        // per deletion.
                                        mainActivity.getSupportFragmentManager().popBackStack();
                                        ft.addToBackStack(mainActivity
                                                .getString(R.string.mealplanner_title));
                                        ft.commit();
                                    }


                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });

                        editImport.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                try {
                                    // The adapter's context must be a MainActivity. Otherwise the
                                    // cast throws, the exception is printed and no recipe opens.
                                    FragmentTransaction ft = ((MainActivity) getContext())
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                                    Fragment sFrag = new RecipeFragment();

                                    try {
                                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Bundle args = new Bundle();
                                    // Only the recipe code is set, and RecipeFragment receives
                                    // this Recipe under the "recipe" key.
                                    Recipe recipe= new Recipe();
                                    recipe.setCode(recipeIds[position]);
                                    args.putSerializable("recipe", recipe);

                                    sFrag.setArguments(args);

                                    if (((MainActivity) getContext()).getSupportActionBar() != null) {
                                        ((MainActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                    }


                                    ft.replace(R.id.frame_container, sFrag);
                                    // The back stack entry is named after the recipe id.
                                    ft.addToBackStack(recipeIds[position]);
                                    ft.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    }
                });

		return convertView;
	}

    /**
     * Holds a row's child views so recycled rows skip the lookups.
     */
    static class MealPlanViewHolder {
        TextView dishName;
        TextView timeText;
        TextView plannerTitle;
        ImageView thumb;
        CardView card;
        ImageView timeIcon;
    }

}
