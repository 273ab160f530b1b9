/*
 * Shows the saved shopping list as a single list in which each stored recipe becomes a title row
 * followed by one row per ingredient. onCreateView and reloadItems both read every item from the
 * ShoppingDao into parallel arrays and flatten them into three parallel row lists: row kind, row
 * text, and url or check flag. The inner adapter draws its rows from those lists and uses
 * itemCount as the row count. Deleting or adding through a row or dialog writes to the same DAO
 * and then calls reloadItems, which rebuilds the lists and sets a new adapter, while checking an
 * ingredient updates the stored flag and the list entry in place. The lifecycle methods show and
 * hide the activity's floating add button and close the DAO on destroy.
 */
package com.garrivia.germanrecipes.grid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.OtherFragments.WebViewFragment;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.ShoppingDao;
import com.garrivia.germanrecipes.settings.ShoppingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose list state lives in fields shared by onCreateView, reloadItems and the inner
 * adapter, so the adapter reads whatever lists the latest rebuild produced. The host activity is
 * cast to MainActivity in many places, and each cast sits inside a try block, so a failing cast is
 * printed and skipped rather than thrown.
 */
public class ShoppingListFragment extends Fragment {
    /**
     * These arrays are indexed by the position of each stored item from the DAO. ingredientLines
     * and checkFlags hold comma-separated strings. Each is allocated with 1000 slots, so that
     * is the largest number of stored items they can hold.
     */
    String[] ingredientLines, recipeTitles,recipeIds,checkFlags;
    /**
     * Parallel lists with one entry per displayed row, appended together so that index n describes
     * the same row in all three. rowTypes holds "title" or "timeText", rowTexts holds the recipe
     * title or the ingredient text, and rowIds holds the recipe url on title rows and the check
     * flag on ingredient rows. Example: one item titled Soup with list "salt,leek" and flags "1"
     * gives the rows title/Soup/url, timeText/salt/1 and timeText/leek/0, the last one falling
     * back to "0".
     */
    ArrayList<String> rowTypes,rowTexts,rowIds;
    /**
     * Items returned by the DAO's getAll; its size bounds the loops that fill the arrays and build
     * the rows.
     */
    List<ShoppingItem> items;
    ListView listView;
    /**
     * DAO opened in onCreateView, replaced by a newly opened one on each reloadItems call, and
     * closed in onDestroy; every read and write of the list goes through it.
     */
    private ShoppingDao database;
    /**
     * Number of flattened rows, set to rowTypes.size() after each rebuild and returned by the
     * adapter's getCount. Zero means there are no stored items, because each item adds its title
     * row first.
     */
    int itemCount=0;
    /**
     * Settings object taken from the host activity and used to report usage when items are added
     * or deleted; if the cast fails it stays null, and the calls that use it are caught.
     */
    AppSettings listManager;
    /**
     * Set true at the end of the first onCreateView on this instance, so the tracking event and
     * the interstitial call run once even if the view is created again.
     */
    boolean listShown=false;
    /**
     * Container for the empty-list hint. It is hidden when the view is created and made visible by
     * showEmptyHint.
     */
    RelativeLayout emptyHintLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_layout, container, false);
        emptyHintLayout=null;
        try {
            emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.emptyHint);
            // The hint starts hidden and is shown later only when the list is empty or holds
            // nothing but sample data.
            emptyHintLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Analytics: Tracking Screen views
        FlurryAgent.logEvent("Shopping List");

        try {
            // Uses the settings instance the activity already holds rather than creating another
            // one.
            listManager=((MainActivity)getActivity()).appSettings;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //fill from datastore
        this.ingredientLines = new String[1000];
        checkFlags = new String[1000];
        recipeIds = new String[1000];
        recipeTitles = new String[1000];
        this.rowTypes = new ArrayList<String>();
        this.rowTexts = new ArrayList<String>();
        this.rowIds = new ArrayList<String>();
        // A new DAO is opened for this view. reloadItems closes it before opening its replacement.
        database=new ShoppingDao(getActivity());
        database.open();
        items = database.getAll();


        // Index i of all four arrays describes the same stored item, and the flattening loop below
        // relies on that alignment.
        for (int i = 0; i < items.size(); i++) {
            this.ingredientLines[i] = items.get(i).getList();
            this.recipeTitles[i] = items.get(i).getRecipeName();
            this.recipeIds[i] = items.get(i).getUrl();
            this.checkFlags[i] = items.get(i).getCheckBool();
        }

        try {
            // The title is set again in onResume, so returning from another screen restores it.
            getActivity().setTitle(getString(R.string.shop_list_title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records whether any title contains the sample string in parentheses and whether any
        // title does not. Together with the row count, these two flags choose which branch runs
        // after the list is built.
        boolean regularRecipe=false,sampleRecipe=false;

        for(int r = 0; r < this.items.size(); r++) {

            // Each stored item adds its title row first and then one row per comma-separated
            // ingredient. If anything in the item throws, such as a null title or a null list, the
            // exception is printed and the loop moves on to the next item, keeping any rows
            // already appended for this one.
            try {
                rowTypes.add("title");
                rowTexts.add(recipeTitles[r]);
                rowIds.add(recipeIds[r]);
                if (recipeTitles[r].contains("("+getString(R.string.sample)+")")) {
                    sampleRecipe=true;
                } else {
                    regularRecipe=true;
                }
                // Both strings are split on commas and matched by position. For example,
                // "eggs,milk" with flags "1,0" marks eggs checked and milk unchecked.
                String[] ingredients = this.ingredientLines[r].split(",");
                String[] ingredientsBool=this.checkFlags[r].split(",");
                for(int i = 0; i < ingredients.length; i++) {
                    rowTypes.add("timeText");
                    try {
                        rowTexts.add(ingredients[i]);
                        // When the flag string has fewer entries than the ingredient string, the
                        // missing index throws and the row falls back to "0", which means
                        // unchecked.
                        try {
                            rowIds.add(ingredientsBool[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rowIds.add("0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // itemCount drives getCount, so it is set before the adapter is attached.
        itemCount= rowTypes.size();
        this.listView=(ListView)rootView.findViewById(R.id.shoppingListView);
        // The array passed here goes to the ArrayAdapter constructor, but the overridden getCount
        // and getView read itemCount and the row lists instead.
        ArrayAdapter<String> adapter = new ShoppingListAdapter(getActivity(),1,this.ingredientLines);
        this.listView.setAdapter(adapter);

        if(!listShown){
            try {
                // Runs only on the first view creation of this instance. The reported number is
                // the flattened row count, titles included, not the number of stored items.
                AppSettings.trackEvent("ShoppingList", "Language- " + AppSettings.language,
                        "number of items= " + itemCount, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Interstitial for shopping list
            try {
                ((MainActivity)getActivity()).maybeShowInterstitialOnCountA();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks the one-time work as done. The code below then picks one of three cases: with no
        // rows it offers sample data, with sample and real titles together it removes the sample,
        // and with only sample data it shows the hint again.
        listShown=true;


        //display sample data
        if (itemCount==0) {

            //show tutorial
            showEmptyHint("shoppinglist");

            //sample data load
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.shop_list_empty))
                    .setCancelable(true)
                    .setMessage(getString(R.string.shoplist))
                    .setIcon(R.drawable.shoplist)
                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener(){
                        // Pressing OK inserts five sample ingredients under one sample title,
                        // passing the sample string as the third argument. It then marks three of
                        // them checked through updateCheckBool, matched by title and ingredient
                        // text, and rebuilds the rows so they appear without recreating the view.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            database.addItem("1 1/2 cups bananas mashed ripe", "Banana Cake (" + getString(R.string.sample) + ")", getString(R.string.sample));
                            database.addItem("2 teaspoons lemon juice", "Banana Cake (" + getString(R.string.sample) + ")", getString(R.string.sample));
                            database.updateCheckBool("Banana Cake (" + getString(R.string.sample) + ")", "2 teaspoons lemon juice", "1");
                            database.addItem("3 cups flour", "Banana Cake (" + getString(R.string.sample) + ")", getString(R.string.sample));
                            database.updateCheckBool("Banana Cake (" + getString(R.string.sample) + ")", "3 cups flour", "1");
                            database.addItem("1/2 teaspoons baking soda", "Banana Cake (" + getString(R.string.sample) + ")", getString(R.string.sample));
                            database.addItem("1/4 teaspoon salt", "Banana Cake (" + getString(R.string.sample) + ")", getString(R.string.sample));
                            database.updateCheckBool("Banana Cake (" + getString(R.string.sample) + ")", "1/4 teaspoon salt", "1");
                            reloadItems();
                        }
                    }).show();
        }else if(regularRecipe==true&&sampleRecipe==true){
            // A real recipe now sits beside the sample, so the sample title is removed through the
            // DAO and the rows are rebuilt. reloadItems does not recompute the sample flags, so
            // this check runs again only on the next onCreateView.
            try {
                database.removeRecipe("Banana Cake (" + getString(R.string.sample) + ")");
                reloadItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (regularRecipe==false&&sampleRecipe==true) {
            //show tutorial
            showEmptyHint("shoppinglist");
        }

        return rootView;
    }

    /**
     * Points the activity's floating button at a dialog for adding personal items and makes the
     * button visible. It is called from onResume, and onPause and onDestroy hide the button again.
     */
    public void showAddButton(){
        try {
            ((MainActivity)getActivity()).fabPrimary.setImageResource(R.drawable.ic_action_new);
            ((MainActivity)getActivity()).fabPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A plain dialog without a title bar; requestWindowFeature has to be
                        // called before setContentView for the feature to apply.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.personal_ingredient_dialog);
                        // Analytics: Tracking Screen views
                        FlurryAgent.logEvent("personal shoppingList item");
                        try {
                            AppSettings.trackEvent("ShoppingList", "personal shoppingList item", "Language- " + AppSettings.language
                                    + " Country- " + AppSettings.simCountry, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final EditText input= (EditText) dialog.findViewById(R.id.editText_import);

                        // The card in the dialog acts as the add button, and the EditText is read
                        // when the card is tapped.
                        final CardView add_card= (CardView) dialog.findViewById(R.id.card_view);
                        add_card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Empty input does nothing and leaves the dialog open.
                                    // Apostrophes are stripped from the stored text, so "cook's
                                    // salt" is saved as "cooks salt". The item is filed under the
                                    // personal list title, which is passed as both the title and
                                    // the third argument.
                                    if (input.getText() != null && !input.getText().toString().isEmpty()) {
                                        database.addItem(input.getText().toString().replaceAll("'", ""), getString(R.string.personal_shoppinglist_title), getString(R.string.personal_shoppinglist_title));
                                        // The dialog closes before the rows are rebuilt. The
                                        // EditText can still be read afterwards, so the reporting
                                        // calls below send the text as typed, apostrophes
                                        // included.
                                        dialog.cancel();
                                        reloadItems();
                                        try {
                                            listManager.fetchUsageData(getActivity(), "Personal List", input.getText().toString(), true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            AppSettings.trackEvent("ShoppingList", "personal shoppingList item added", input.getText().toString(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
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
            });
            ((MainActivity)getActivity()).fabPrimary.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the list from the database again and rebuilds the flattened rows in the same way as
     * onCreateView. The difference is that it does not update the sample flags and does not show
     * dialogs. A new DAO is opened on every call, after the previous one is closed.
     */
    void reloadItems(){
        // The whole rebuild sits in one try block, so if any step throws, the exception is printed
        // and the remaining steps are skipped.
        try {
            this.ingredientLines = new String[1000];
            checkFlags = new String[1000];
            recipeIds = new String[1000];
            recipeTitles = new String[1000];
            this.rowTypes = new ArrayList<String>();
            this.rowTexts = new ArrayList<String>();
            this.rowIds = new ArrayList<String>();
            // Closes the DAO currently in use before its replacement is opened and read.
            database.close();
            database=new ShoppingDao(getActivity());
            database.open();
            items = database.getAll();


            for (int i = 0; i < items.size(); i++) {
                this.ingredientLines[i] = items.get(i).getList();
                this.recipeTitles[i] = items.get(i).getRecipeName();
                this.recipeIds[i] = items.get(i).getUrl();
                this.checkFlags[i] = items.get(i).getCheckBool();
            }

            try {
                getActivity().setTitle(getString(R.string.shop_list_title));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same flattening as in onCreateView: a title row, then one row per ingredient with
            // its flag or "0". A failure inside one item skips the rest of that item only.
            for(int r = 0; r < this.items.size(); r++) {

                try {
                    rowTypes.add("title");
                    rowTexts.add(recipeTitles[r]);
                    rowIds.add(recipeIds[r]);
                    if (recipeTitles[r].contains("("+getString(R.string.sample)+")")) {

                    } else {
                    }
                    String[] ingredients = this.ingredientLines[r].split(",");
                    String[] ingredientsBool=this.checkFlags[r].split(",");
                    for(int i = 0; i < ingredients.length; i++) {
                        rowTypes.add("timeText");
                        try {
                            rowTexts.add(ingredients[i]);
                            try {
                                rowIds.add(ingredientsBool[i]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                rowIds.add("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Assigning a fresh adapter makes the ListView redraw from the new rows. This needs
            // listView, which is assigned in onCreateView.
            itemCount= rowTypes.size();
            ArrayAdapter<String> adapter = new ShoppingListAdapter(getActivity(),1,this.ingredientLines);
            this.listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reveals the empty-list hint for the given screen id. "shoppinglist" is the only id handled,
     * and any other id does nothing. The tutorial link is set up only when the app language is
     * "en", while the hint itself is shown for every language. If emptyHintLayout is null, the
     * exception is caught and nothing is shown.
     */
    public void showEmptyHint(String id) {
        try {
            switch (id) {
                case "shoppinglist":
                    if (AppSettings.language.equals("en")) {
                        emptyHintLayout.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
                        ((TextView) emptyHintLayout.findViewById(R.id.topchiptextTutorial)).setText(R.string.view_tutorial);
                        emptyHintLayout.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens the tutorial in a WebViewFragment whose "url" argument
                                    // is decoded at runtime from the Base64 constant, then hands
                                    // the fragment to MainActivity.replaceFragment under the tag
                                    // Tutorial.
                                    Fragment fragment = new WebViewFragment();
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9c2hvcF93YWxrdGhyb3VnaA==",Base64.DEFAULT)));
                                    fragment.setArguments(bundle);
                                    bundle.putBoolean("params", true);
                                    bundle.putString("title", "Tutorial");
                                    MainActivity.replaceFragment(fragment, "Tutorial", getActivity().getSupportFragmentManager(), false);
                                    AppSettings.trackEvent("Tutorials", "Mealplan tutorials webview opened", AppSettings.language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The hint is made visible whether or not the tutorial link was set up above.
                    emptyHintLayout.setVisibility(View.VISIBLE);
                    AppSettings.trackEvent("Tutorials", "ShoppingList empty hint shown", AppSettings.language, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the shared floating button so the add action does not stay on other screens, then
     * closes the current DAO before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            ((MainActivity)getActivity()).fabPrimary.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Hides the floating button while paused. onResume shows it again through showAddButton, so
     * the add button follows this fragment's resumed state.
     */
    @Override
    public void onPause() {
        try {
            ((MainActivity)getActivity()).fabPrimary.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Re-arms the floating button and restores the activity's chrome: toolbar shown, search box
     * hidden, shopping list menu item checked and title set. Each group has its own try block, so
     * a failed button setup does not stop the rest.
     */
    @Override
    public void onResume() {
        try {
            showAddButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
            ((MainActivity)getActivity()).searchBox.setVisibility(View.GONE);
            ((MainActivity)getActivity()).navigationView.getMenu().findItem(R.id.nav_shoppinglist).setChecked(true);
            getActivity().setTitle(getString(R.string.shop_list_title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }
    /**
     * Adapter whose rows come from the fragment's flattened lists rather than from the constructor
     * array. It reads those fields each time a row is drawn.
     */
    public class ShoppingListAdapter extends ArrayAdapter<String> {

        /**
         * Passes the arguments straight to ArrayAdapter, with the second one taken as a resource
         * id. getView is overridden and inflates its own layouts.
         */
        public ShoppingListAdapter(Context c, int fullTextVisible, String[] arrayToAdapt) {

            super(c, fullTextVisible, arrayToAdapt);
        }

        /**
         * Returns the flattened row count rather than the array length, so every position given to
         * getView indexes rowTypes, rowTexts and rowIds.
         */
        @Override
        public int getCount() {

            return itemCount;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so each row's tag and
         * strike-through are set fresh from rowIds. Title rows open an options dialog on tap,
         * while ingredient rows toggle on tap and ask to delete on a long press.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row;
            LayoutInflater inflater;
            TextView subtitle2;
            inflater = getActivity().getLayoutInflater();
            // Any row whose type is not "title" is drawn as an ingredient row.
            if(rowTypes.get(position).equals("title")){
                row = inflater.inflate(R.layout.recipe_shoplist, null);
                subtitle2 = (TextView) row.findViewById(R.id.subtitledir2);
                subtitle2.setText(rowTexts.get(position));
                //hide line above first title
                View line_view=row.findViewById(R.id.line_view);
                // Only the row at position 0 hides its divider, and that row is always a title,
                // because every item adds its title before its ingredients.
                if (position==0){
                    line_view.setVisibility(View.GONE);
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Titles with no text or with the sample marker get no options, so
                            // sample data cannot be shared, deleted or opened from here.
                            if (rowTexts.get(position) == null || rowTexts.get(position).contains("(" + getString(R.string.sample) + ")")) {
                                //ignore
                            } else {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setCancelable(true);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.shoppinglist_options);
                                // Analytics: Tracking Screen views
                                FlurryAgent.logEvent("Options - Shopping list");
                                try {
                                    AppSettings.trackEvent("ShoppingList", "Shopping list options", "Language- " + AppSettings.language + " Country- "
                                            + AppSettings.simCountry, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.show();
                                TextView share_button = (TextView) dialog.findViewById(R.id.Share_shopping_list);
                                TextView delete_button = (TextView) dialog.findViewById(R.id.Delete_all_ingredients);
                                TextView view_button = (TextView) dialog.findViewById(R.id.View_recipe);
                                TextView header= (TextView) dialog.findViewById(R.id.recipe_options_header);


                                header.setText(rowTexts.get(position));

                                // The personal list's title row carries the personal title in
                                // place of a recipe url, so the View recipe option is hidden for
                                // it.
                                if (rowTexts.get(position) != null && rowTexts.get(position).equals(getString(R.string.personal_shoppinglist_title))) {
                                    view_button.setVisibility(View.GONE);
                                }
                                share_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Collects ingredient rows by walking forward from the
                                            // row after the title until a non-ingredient row or
                                            // the end of the list. Example: a title at 3,
                                            // ingredients at 4 and 5 and the next title at 6 give
                                            // a list numbered 1 and 2 from rows 4 and 5. Checked
                                            // ingredients are included too.
                                            int index = position + 1;
                                            String recipe = "\n\r" + "Recipe: " + rowTexts.get(position) + "\n\r";
                                            String sT = recipe;
                                            sT = sT + "\n\r" + getString(R.string.ingredients);
                                            int counter = 1;
                                            while (index < rowTypes.size() && rowTypes.get(index).equals("timeText")) {
                                                sT = sT + "\n\r" + counter + ". " + rowTexts.get(index);

                                                index++;
                                                counter++;
                                            }
                                            // Sends plain text through the system chooser. The
                                            // subject is the share text plus the app name, and the
                                            // body ends with the invite link followed by the
                                            // referral id.
                                            Intent email = new Intent(Intent.ACTION_SEND);
                                            email.setType("text/plain");
                                            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shop_list_share_text) + " " + getString(R.string.app_name));
                                            email.putExtra(Intent.EXTRA_TEXT, sT + "\n\n\r" + getString(R.string.get_app) + " " + getString(R.string.share_url_with_invite) + AppSettings.referralId + "" +
                                                    "  #recipeapp");
                                            startActivity(Intent.createChooser(email, ""));
                                            dialog.cancel();
                                            FlurryAgent.logEvent("shopping list share");
                                            try {
                                                AppSettings.trackEvent("ShoppingList", "Shopping list share", "Language- " + AppSettings.language + " Country- " + AppSettings.simCountry, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Shows a confirmation and closes the options dialog straight
                                // away. The confirmation runs on its own, and on Delete it removes
                                // this title through the DAO and rebuilds the rows.
                                delete_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getString(R.string.confirm))
                                                .setMessage(getString(R.string.delete_all_shoplist))
                                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The url is read before the rows are rebuilt, while
                                                        // this position still refers to the title row.
                                                        String recipeUrl = rowIds.get(position);
                                                        try {
                                                            // Deletes every ingredient stored under this title.
                                                            database.removeRecipe(rowTexts.get(position));
                                                            reloadItems();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            // For a whole-recipe delete, the usage report gets
                                                            // the url and "1", while the single-ingredient
                                                            // delete passes the ingredient text instead.
                                                            listManager.fetchUsageData(getContext(), recipeUrl, "1", false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            AppSettings.trackEvent("ShoppingList", "Shopping list delete recipe", "Language- " + AppSettings.language
                                                                    + " Country- " + AppSettings.simCountry, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }).show();
                                        dialog.cancel();
                                    }
                                });
                                // Builds a Recipe holding only the title row's url as code and its
                                // title as name. It swaps the Recipe into the main frame with a
                                // fade and adds a back stack entry named after the title, so Back
                                // returns to this list.
                                view_button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            dialog.cancel();

                                            final FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                                            Fragment fragment = new RecipeFragment();
                                            try {
                                                fm.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Bundle args = new Bundle();
                                            Recipe recipe=new Recipe();
                                            recipe.setCode(rowIds.get(position));
                                            recipe.setName(rowTexts.get(position));
                                            args.putSerializable("recipe",recipe);
                                            fragment.setArguments(args);

                                            // The up arrow is enabled before the transaction
                                            // commits, so it shows on the recipe screen.
                                            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                                                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                            }

                                            try {
                                                AppSettings.trackEvent("ShoppingList", "Shopping list view recipe", "Language- " + AppSettings.language + " Country- "
                                                        + AppSettings.simCountry, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            fm.replace(R.id.frame_container, fragment);
                                            fm.addToBackStack(rowTexts.get(position));
                                            fm.commit();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                // The tag records the row's state, with "1" for unchecked and "2" for checked. A
                // freshly inflated TextView has no tag, so it starts at "1" and switches to "2"
                // with strike-through when the flag in rowIds is "1".
                row = inflater.inflate(R.layout.shoppinglist_ingredients, null);
                final TextView textview=(TextView) row.findViewById(R.id.ingretextPOP);
                textview.setText(rowTexts.get(position));
                if(textview.getTag()==null){
                    textview.setTag("1");
                }
                if (rowIds.get(position).equals("1")){
                    textview.setPaintFlags(textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    textview.setTag("2");
                }
                row .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //delete this one item
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.confirm))
                                .setCancelable(true)
                                .setMessage(getString(R.string.delete_one_shoplist))
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Walks back from the row above until it reaches a
                                            // title row. Every ingredient row comes after its
                                            // item's title, so the search stops at or before index
                                            // 0. Example: with rows title(0), milk(1) and eggs(2),
                                            // a long press on 2 checks 1 and stops at 0.
                                            int titleRow=position;
                                            titleRow=titleRow-1;
                                            while (!rowTypes.get(titleRow).equals("title")) {
                                                titleRow=titleRow-1;
                                            }
                                            // rowIds at the title position holds the recipe url.
                                            // Both values are read before reloadItems replaces the
                                            // lists.
                                            String recipeUrl = rowIds.get(titleRow), itemText = rowTexts.get(position);
                                            // The DAO entry is addressed by title text and
                                            // ingredient text, not by row position.
                                            database.removeItem(rowTexts.get(titleRow), rowTexts.get(position));
                                            reloadItems();
                                            try {
                                                listManager.fetchUsageData(getContext(), recipeUrl, itemText, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                AppSettings.trackEvent("ShoppingList", "Shopping list delete ingredient", "Language- " + AppSettings.language + " Country- "
                                                        + AppSettings.simCountry, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        // Returning true consumes the long press, so the click does not toggle too.
                        return true;
                    }
                });


                row .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the checked state. The strike-through and tag change first, and
                        // then the flag is saved as "1" or "0" under the owning title and this
                        // ingredient text, and kept in rowIds for when the row is rebuilt. The
                        // list is not reloaded.
                        if(textview.getTag().toString().equals("1")) {
                            try {
                                // Same backward search as in the long-press handler, finding the
                                // title that keys the stored flag.
                                int titleRow = position;
                                titleRow = titleRow - 1;
                                while (!rowTypes.get(titleRow).equals("title")) {
                                    titleRow = titleRow - 1;
                                }
                                textview.setPaintFlags(textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                textview.setTag("2");
                                database.updateCheckBool(rowTexts.get(titleRow), rowTexts.get(position), "1");
                                rowIds.set(position, "1");
                                try {
                                    AppSettings.trackEvent("ShoppingList", "Shopping list check ingredient", "Language- " + AppSettings.language + " Country- "
                                            + AppSettings.simCountry, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            // The uncheck branch mirrors the check branch but stores "0". It has
                            // no try block of its own.
                            int titleRow = position;
                            titleRow = titleRow - 1;
                            while (!rowTypes.get(titleRow).equals("title")) {
                                titleRow = titleRow - 1;
                            }
                            // Masking with the inverse of the strike-through flag clears only that
                            // bit and leaves the other paint flags unchanged.
                            textview.setPaintFlags(textview.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            textview.setTag("1");
                            database.updateCheckBool(rowTexts.get(titleRow), rowTexts.get(position), "0");
                            rowIds.set(position, "0");
                            try {
                                AppSettings.trackEvent("ShoppingList", "Shopping list un-check ingredient", "Language- " + AppSettings.language + " Country- "
                                        + AppSettings.simCountry, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return (row);
        }
    }
}
