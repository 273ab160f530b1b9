/*
 * Builds a recipe screen as a RecyclerView in which rowTypes holds one kind string per position,
 * and that string picks both the layout made in onCreateViewHolder and the binding done in
 * onBindViewHolder. The constructor restores from ShoppingDao which ingredient lines are already
 * on the shopping list, and starts the comment and attribute loads. Calorie, uploaded-photo and
 * related-recipe loads start on the first bind of their rows. Each background task stores its
 * result in adapter fields and then calls notifyDataSetChanged, and most skip that refresh while
 * tipDisplayed marks an open tour tip. Around the rows sit actions for favourites, the shopping
 * list, PDF save and print, sharing, wearable notifications and likes on user photos.
 */
package com.garrivia.germanrecipes.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final Pattern POINT_PATTERN = Pattern.compile(".", Pattern.LITERAL);   // Regex for literal '.' character
    private static final Pattern POINT_SPACE_PATTERN = Pattern.compile(". ", Pattern.LITERAL);   // Regex for literal '. ' (dot-space) sequence
    /**
     * QUOTE_PATTERN strips every single quote before shopping-list storage and lookup in the
     * constructor, addAllShop and the add-all and remove-all dialogs. For example "baker's yeast"
     * is stored as "bakers yeast", so any later lookup has to strip quotes the same way or it will
     * not find the stored line.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);   // Regex for literal single-quote character
    /**
     * Splits the prep time on a literal "**"; only the text before the first "**" is shown when
     * isFork is set.
     */
    private static final Pattern DOUBLE_ASTERISK_PATTERN = Pattern.compile("\\*\\*");
    /**
     * Like-count label inside the photo popup. displayUploadedImages reassigns it each time a
     * popup is built, and likeImages and unlikeImages write the new count into it, so those two
     * only work after a popup has been shown at least once.
     */
    TextView likeCount;
    // Index of the uploaded image shown in the popup
    int selectedImageIndex;
    /**
     * Reassigned to the popup's like button for each entry that displayUploadedImages copies; the
     * click handler in that method looks the same view up again on its own.
     */
    ImageView mLikeImage;
    /**
     * Per-upload like state, parallel to imageArray and indexed by selectedImageIndex.
     * ImagesLoadTask fills it from the "likeflag" key, likeImages writes "1" and unlikeImages
     * writes "0"; the popup's like button treats "0" as not yet liked and "1" as liked.
     */
    String[] likeFlag;
    /**
     * Per-upload like counts kept as strings and parallel to likeFlag. The like button parses the
     * selected entry into likeTotal, and likeImages or unlikeImages store the changed count back
     * here so that reopening the same photo shows the new number.
     */
    String[] likeCounts;
    /**
     * Tour tip currently shown by showTip. It is kept so that the tip's own click handler and the
     * favourite button can dismiss it; it stays null until the first tip appears.
     */
    public showcase.tour.ApiClient showcaseView;
    /**
     * Grid adapter of the related row. It is created either on the first bind of that row or by
     * RelatedAsync.onPostExecute, which then also clears checkedRecipeIndex so that the next bind
     * attaches the new instance to the grid.
     */
    RelatedRecipesAdapter relatedRecipesAdapter;
    /**
     * Starts with room for 100 entries, but ImagesLoadTask replaces it, usersArray and uploadnames
     * with arrays sized to the server's reply, so after a load the valid length is uploadCount,
     * not 100.
     */
    String[] imageArray = new String[100];
    /**
     * Number of uploaded photos from the last successful ImagesLoadTask parse. loadUploadImages
     * loops this many times, so with 0 it adds neither the add-photo tile nor any thumbnail.
     */
    int uploadCount = 0;
    // Arrays for storing uploaded image data (user pictures, names)
    String[] usersArray = new String[100];
    String[] uploadnames = new String[100];
    /**
     * Set by whichever tour tip is shown first. Both the favourite tip and the comments tip test
     * it before showing, so a single adapter shows at most one tip in its lifetime.
     */
    boolean showedShareTip = false;
    /**
     * True from the moment a tip is shown until the favourite button is tapped. While it is set,
     * CommentsAsync, RecipeMoreDetails, CalorieInfoAsync and RelatedAsync skip their refresh, and
     * the image header leaves loading the main picture to the favourite button's handler.
     */
    boolean tipDisplayed = false;
    /**
     * Makes CalorieInfoAsync start only on the first bind of the options row, however often that
     * row is bound again afterwards.
     */
    boolean caloriesFetched = false;
    /**
     * Chooses the label and click action of the ingredients title row: true shows the remove-all
     * action with a tick, false shows add-all with a plus. It is set by the constructor's restore
     * and flipped by addAllShop and the two dialogs.
     */
    Boolean allIngredientsChecked = false;
    // ArrayList tracking which ingredients are checked/added to shopping list
    ArrayList<Boolean> checkedIngredients = new ArrayList<>();
    /**
     * True when the shopping list already holds any item of this recipe; only then does the
     * constructor query the store for each ingredient line one by one.
     */
    Boolean checkedShoppingList = false;
    /**
     * Ensures recipeFragment.showCookingModeAd() runs only once per adapter, however often the
     * directions title is rebound.
     */
    boolean checkedInstructions = false;
    /**
     * False until the related row's grid has been given an adapter and an item click listener;
     * RelatedAsync resets it when it has to create a new grid adapter.
     */
    boolean checkedRecipeIndex = false;
    /**
     * Zero until RelatedAsync has been started from the related row; it is set to 1 before the
     * task starts so that rebinds during the load do not start a second one.
     */
    int recipeIndex = 0;
    /**
     * Guards the single refresh that RelatedAsync.onPostExecute performs once related recipes
     * exist.
     */
    Boolean relatedLoaded = false;
    /**
     * Set when the comments page is opened from the comments row. The next bind of that row clears
     * it and starts CommentsAsync again, so comments written on that page show up when the user
     * comes back.
     */
    boolean callApiTrigger = false;
    boolean isRotating = false;
    /**
     * Response body or error text of the most recent POST made by LikeAsync, UnlikeAsync or
     * ImagesLoadTask. All three share this field, and a request that throws leaves the previous
     * value in place, which is then returned again.
     */
    String lastResponse = null;
    Boolean lastResponseStatus = false;
    // JSON key of the uploaded image url
    String image = "img";
    // Loop index while adding the uploaded image thumbnails
    int currentImageIndex = 0;
    int imageID = 0;
    int imageCounter = 0;
    /**
     * Each thumbnail tap appends that photo's like count here; entries are only ever appended.
     */
    ArrayList<String> photoBox = new ArrayList<>(2);
    /**
     * Screen-size bucket written by checkScreenLayout. It stays "normal" until the first online
     * bind of the uploads row calls that method, and displayUploadedImages picks the large-screen
     * popup layout for anything other than small, normal or large.
     */
    String screenNormLayout = "normal";
    Boolean loadListFlag = false;
    int count = 0;
    /**
     * Set just before ImagesLoadTask starts. While it is true the task attaches the recipe id,
     * flag and user id to its request and parses the reply; a successful parse clears it.
     */
    Boolean imageUploadLink = false;
    /**
     * True once ImagesLoadTask has parsed the uploads; the uploads row then swaps its add-photo
     * card for the thumbnail strip.
     */
    Boolean uploadListLoaded = false;
    /**
     * Makes the uploads row start ImagesLoadTask and read the screen size only on its first online
     * bind.
     */
    Boolean screenFlag = false;
    /**
     * Set when the uploads reply cannot be parsed; the uploads row then keeps the add-photo card
     * visible and hides the thumbnail strip and its title.
     */
    Boolean errorFlag = false;
    String[] premiumNutritionNames = null;
    int likeCount2 = 0;
    /**
     * Count read from likeCounts when the popup's like button is tapped, before likeImages adds
     * one or unlikeImages takes one away.
     */
    int likeTotal = 0;
    String likeCount1Int = null;
    /**
     * Every photo URL whose thumbnail was tapped is appended here. LikeAsync and UnlikeAsync post
     * the whole list each time, so a photo opened twice is posted twice.
     */
    ArrayList<String> upLoadArrayImageName = new ArrayList<>(2);
    /**
     * Like counts after each like or unlike, appended in the order the taps happened.
     */
    ArrayList<String> likeCountHistory = new ArrayList<>(21);
    Boolean flagCameraOrGallery = false;
    /**
     * Set on entry to loadUploadImages. Because that method only appends views to the thumbnail
     * layout, the uploads row calls it only while this is false, so a rebind does not add every
     * photo a second time.
     */
    boolean featuredUploadLoaded = false;
    /**
     * Latest comments loaded by CommentsAsync, which replaces this object at the start of each
     * run. The comments row reads entries 0 to 2, their owners, the size and the separator from
     * it.
     */
    private com.garrivia.germanrecipes.model.EntryList comments = null;
    Context context;
    final int i;
    /**
     * When true, both header rows hide the favourite icon and show only the part of the prep time
     * before the first "**".
     */
    Boolean isFork;
    /**
     * Maps an adapter position to an index into recipe.getSteps() and checkedIngredients; only the
     * entries at positions of "ingredients" rows are read.
     */
    final ArrayList<Integer> ingredientIndices;
    /**
     * One row kind per adapter position, such as "mainImg", "ingredients" or "comments"; its size
     * is the item count, and the same entry is read when creating and when binding a holder.
     */
    final ArrayList<String> rowTypes;
    private final com.garrivia.germanrecipes.settings.AppSettings appSetting;
    final com.garrivia.germanrecipes.model.Recipe recipe;
    /**
     * Typefaces applied again on every bind to the title texts and the body texts of the rows.
     */
    private final Typeface bodyFont;
    private final Typeface titleFont;
    private final android.support.v4.app.FragmentManager supportFragmentManager;
    /**
     * Anchor view for most of the snackbars this adapter shows.
     */
    final FloatingActionButton fab;
    ArrayList<com.garrivia.germanrecipes.model.Recipe> relatedRecipes;
    private ImageLoader imageLoader;//for loading the images from the url
    View view1;
    /**
     * Hosting fragment; this class only uses it to show the cooking mode ad on the first bind of
     * the directions title.
     */
    com.garrivia.germanrecipes.grid.RecipeFragment recipeFragment;
    /**
     * Shopping-list store. Every use in this class opens it and closes it again afterwards rather
     * than keeping one connection open for the adapter's lifetime.
     */
    private final com.garrivia.germanrecipes.settings.ShoppingDao datasource;
    /**
     * Local store of favourites and related-recipe data, taken from appSetting.recipeDb and opened
     * and closed around each use.
     */
    com.garrivia.germanrecipes.database.FavouritesStore favouritesStore;
    DisplayImageOptions options;//for setting the async image loading

    /**
     * Builds the adapter for one recipe. The row kinds come from rowTypes, one string per
     * position. On return, checkedIngredients holds exactly one entry for each element of
     * recipe.getSteps(), in the same order.
     */
    public RecipeDetailAdapter(Context context, com.garrivia.germanrecipes.model.Recipe recipe, ArrayList<Integer> ingredients, ArrayList<String> rowTypes, int i, com.garrivia.germanrecipes.settings.AppSettings appSetting, Boolean isFork, FloatingActionButton fab, Typeface titleFont, Typeface bodyFont, android.support.v4.app.FragmentManager supportFragmentManager, ImageLoader imageLoader1, View view, com.garrivia.germanrecipes.grid.RecipeFragment fragment) {
        this.context = context;
        this.i = i;
        this.isFork = isFork;
        this.ingredientIndices = ingredients;
        this.rowTypes = rowTypes;
        this.appSetting = appSetting;
        this.recipe = recipe;
        this.bodyFont = bodyFont;
        this.titleFont = titleFont;
        this.supportFragmentManager = supportFragmentManager;
        this.fab = fab;
        relatedRecipes = new ArrayList<>();
        this.imageLoader = imageLoader1;
        this.view1 = view;
        this.recipeFragment = fragment;
        // The shopping store is opened here only for the restore loop below and is closed again
        // once checkedIngredients has been built.
        datasource = new com.garrivia.germanrecipes.settings.ShoppingDao(context);
        datasource.open();
        favouritesStore = appSetting.recipeDb;
        checkedShoppingList = datasource.hasRecipe(recipe.getName());
        // The entries of getSteps() are the ingredient lines the "ingredients" rows show, so
        // checkedIngredients receives one flag per entry in the same order.
        int ingredientCount = recipe.getSteps().size();
        if (checkedShoppingList) {
            boolean checkedRemaining = false;
            try {
                // Rebuilds each flag from the store. For example, with steps ["2 eggs", "salt"]
                // and only "salt" stored for this recipe, the list becomes [false, true],
                // checkedRemaining turns true and allIngredientsChecked stays false.
                for (int a = 0; a < ingredientCount; a++) {
                    // Quotes are removed before the lookup because addAllShop and the add-all
                    // dialog store ingredient lines with their quotes removed.
                    Matcher matcher2 = QUOTE_PATTERN.matcher(recipe.getSteps().get(a));
                    String matcher1 = matcher2.replaceAll("");
                    if (datasource.hasItem(matcher1, recipe.getName())) {
                        // Set position a as checked (true)
                        checkedIngredients.add(a, true);
                    } else {
                        // Set position a as unchecked (false)
                        checkedIngredients.add(a, false);
                        // Mark that some ingredients are unchecked
                        checkedRemaining = true;
                    }
                }
                // allIngredientsChecked becomes true only when every line was found; a recipe with
                // a stored entry but no ingredient lines also counts as fully checked, since the
                // loop never sets checkedRemaining.
                if (!checkedRemaining) {
                    allIngredientsChecked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Initialize checkedIngredients with false for all items on error
                for (int b = 0; b < ingredientCount; b++) {
                    checkedIngredients.add(false);
                }
            }
        } else {
            // Initialize checkedIngredients with false for all items
            for (int b = 0; b < ingredientCount; b++) {
                checkedIngredients.add(false);
            }
        }
        datasource.close();
        try {
            // Shared image options for the main image and the native ad: cached on disk and in
            // memory, faded in over 800 ms, and the default recipe drawable shown while loading,
            // for an empty URI and after a failure. resetViewBeforeLoading clears the view before
            // each load.
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2).showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2).build();
        } catch (Exception c) {
            c.printStackTrace();
        }
        // Comments and extra attributes load only when a connection exists; offline, the comments
        // row shows nothing and the info row finds no raw data to display.
        if (AppSettings.checkConnection(context, false)) {
            try {
                // THREAD_POOL_EXECUTOR lets the two loads run in parallel instead of waiting in
                // line on AsyncTask's default serial executor.
                new CommentsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new RecipeMoreDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * Builds an A4 PDF with the recipe image, title, duration, servings, ingredients, directions and footer.
     * Returns null below API 19.
     */
    static PdfDocument get(String head, String time, String weight, String website, Bitmap image, ArrayList<String> digits, ArrayList<String> codes, Context context) {
        // Every PdfDocument call needs KitKat (API 19), so older devices receive null here and
        // every caller must check for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Set defaults for null values
            if (weight == null || weight.equals("-"))
                weight = " ";
            if (time == null || time.equals("-"))
                time = " ";
            PdfDocument pdfDocument = null;
            // Colour A4 at 300 by 300 dpi without margins. PrintedPdfDocument takes its defaults
            // from these attributes, while the pages actually drawn use mPageInfo below.
            PrintAttributes printAttrs2 = new PrintAttributes.Builder().setColorMode(
                    PrintAttributes.COLOR_MODE_COLOR).setMediaSize(
                    PrintAttributes.MediaSize.ISO_A4).setResolution(
                    new PrintAttributes.Resolution("Printer", "print", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            pdfDocument = new PrintedPdfDocument(context, printAttrs2);
            // Page dimensions in PDF points (1 point = 1/72 inch)
            int at1 = (printAttrs2.getMediaSize().getHeightMils() / 1000) * 72;
            int at2 = (printAttrs2.getMediaSize().getWidthMils() / 1000) * 72;
            // PageInfo.Builder takes width, height and page number. For ISO A4, 8270 by 11690
            // mils, the integer divisions give 8*72 = 576 by 11*72 = 792 points, and the same
            // mPageInfo, numbered 1, is reused for every page started below.
            PdfDocument.PageInfo mPageInfo = new PdfDocument.PageInfo.Builder(at2, at1, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(mPageInfo);
            Canvas canvas = page.getCanvas();
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            // y holds the baseline of the next text line, in points from the top of the page; with
            // an image it moves down to 280 before the title is drawn.
            int y = 80;
            if (image != null) {
                // crop the image to a centred square
                Bitmap lol = (image.getWidth() >= image.getHeight() ? Bitmap.createBitmap(
                        image,
                        image.getWidth() / 2 - image.getHeight() / 2,
                        0,
                        image.getHeight(),
                        image.getHeight())
                        :
                        Bitmap.createBitmap(
                                image,
                                0,
                                image.getHeight() / 2 - image.getWidth() / 2,
                                image.getWidth(),
                                image.getWidth()));
                // The first rectangle is replaced at once by set(), so the square crop is
                // stretched into a 450 by 340 box from (50, 20) to (500, 360). An 800 by 600
                // photo, for example, is first cropped from x = 400 - 300 = 100 to a 600 by 600
                // square.
                Rect rect2 = new Rect(50, 0, 800, 400);
                rect2.set(50, 20, 500, 360);
                canvas.drawBitmap(lol, null, rect2, p);
                y += 200;
            }
            // Configure paint for recipe name display
            p.setTextSize(18);
            // The font is loaded from the app's assets on every call. If the asset cannot be read,
            // the exception leaves get(), and PrintTask's catch then ends the job without writing
            // a file.
            Typeface magistral = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            p.setTypeface(magistral);
            // Header layout relative to y: the title at y, the duration at y + 40, the servings at
            // y + 70 and the ingredients heading at y + 110, with the two values indented to x =
            // 120.
            canvas.drawText(head, 50, y, p);
            p.setTextSize(14);
            canvas.drawText("Duration - ", 50, y + 40, p);
            p.setTextSize(14);
            canvas.drawText(time, 50 + 70, y + 40, p);
            p.setTextSize(14);
            canvas.drawText("Serves   - ", 50, y + 70, p);
            p.setTextSize(12);
            canvas.drawText(weight, 50 + 70, y + 70, p);
            p.setTextSize(16);
            canvas.drawText("Ingredients required", 50, y + 110, p);
            // After the header, y sits 10 points below the ingredients heading, and each
            // ingredient adds 28 before drawing. With an image, the heading is at 390, y becomes
            // 400 and the first ingredient's baseline is 428.
            y += 100;
            y += 20;
            // One list of ingredient lines, then a marker line, then the direction steps. The
            // marker is recognised by string equality, so an entry whose text equals it exactly is
            // also drawn as the directions heading.
            ArrayList<String> textToWrite = new ArrayList<String>();
            textToWrite.addAll(digits);
            textToWrite.add("Directions for Preparation");
            textToWrite.addAll(codes);
            // Write each line, wrapping long text and starting new pages when needed
            for (int j = 0; j < textToWrite.size(); j++) {
                try {
                    String string = textToWrite.get(j);
                    // Page break when Y exceeds 690, or exceeds 635 on the last line
                    if (!string.equals("Directions for Preparation")) {
                        if (y > 690) {
                            pdfDocument.finishPage(page);
                            page = pdfDocument.startPage(mPageInfo);
                            canvas = page.getCanvas();
                            y = 30;
                        } else if (y > 635) {
                            if (textToWrite.size() == j + 1) {
                                pdfDocument.finishPage(page);
                                page = pdfDocument.startPage(mPageInfo);
                                canvas = page.getCanvas();
                                y = 30;
                            }
                        }
                    }
                    // The directions heading leaves a 44-point gap above and 10 points below and
                    // is drawn at size 16; the next entry sets its own size again.
                    if (textToWrite.get(j).equals("Directions for Preparation")) {
                        p.setTextSize(16);
                        y += 44;
                        canvas.drawText("Directions for Preparation", 50, y, p);
                        y += 10;
                    } else if (textToWrite.get(j).length() > 70) {
                        // Long entries are cut into 70-character chunks. A 150-character entry
                        // gives 150 / 70 + 1 = 3 chunks: 0 to 70 and 70 to 140 each end with a
                        // hyphen, then 140 to 150. A length of exactly 140 also gives 3 chunks,
                        // the last of them empty.
                        int rounds = (textToWrite.get(j).length()) / 70;
                        rounds += 1;
                        // split the text into chunks of 70 characters
                        int x1 = 0;
                        int y1 = 70;
                        for (int x = 0; x < rounds; x++) {
                            String text = "";
                            // A continuation chunk past 690 starts a new page, as a line does.
                            if (x > 0 && y > 690) {
                                pdfDocument.finishPage(page);
                                page = pdfDocument.startPage(mPageInfo);
                                canvas = page.getCanvas();
                                y = 30;
                            }
                            // The first chunk keeps the usual 28-point line gap; continuation
                            // chunks sit closer together, 20 points apart.
                            if (x == 0)
                                y += 28;
                            else
                                y += 20;
                            if (x + 1 == rounds) {
                                text = textToWrite.get(j).substring(x1, textToWrite.get(j).length());
                            } else {
                                text = textToWrite.get(j).substring(x1, y1) + "-";
                            }
                            p.setTextSize(14);
                            canvas.drawText(text, 50, y, p);
                            // x1 and y1 advance together by 70, so each chunk covers the range
                            // from x1 up to but not including y1 of the entry.
                            y1 += 70;
                            x1 += 70;
                        }
                    } else {
                        // Entries of up to 70 characters take a single line, 28 points below the
                        // previous one, at size 14.
                        y += 28;
                        p.setTextSize(14);
                        canvas.drawText(textToWrite.get(j), 50, y, p);
                    }
                } catch (Exception c) {
                }
            }
            // The website line and the launcher icon are drawn after the loop, so only the last
            // page carries them, at fixed positions near the bottom: the text baseline at 770 and
            // the icon in the 60-point square starting at (260, 690).
            p.setTextSize(14);
            canvas.drawText(website, 155, 770.0f, p);
            Bitmap image1 = null;
            try {
                image1 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                Rect rect = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(image1, null, rect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last page has to be finished before the document can be written; the caller
            // writes it to a file and closes it.
            pdfDocument.finishPage(page);
            return pdfDocument;
        } else {
            return null;
        }
    }

    /**
     * Tells the server the new favourite state, 1 for favourite and 0 for not as the favourite
     * buttons pass it, and only when the request succeeds stores it again in favouritesStore with
     * 1 as the third argument instead of the 0 the buttons write at once.
     */
    private void setFevourite(final int flag2, final com.garrivia.germanrecipes.model.Recipe recipe) {

        String str2 = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=";
        // The base endpoint is kept Base64 encoded and decoded with default flags on every call.
        byte[] temp = Base64.decode(str2, 0);
        String url = new String(temp);
        // The query carries type=setFavourite, page set to the recipe code, favstatus set to
        // flag2, and then whatever buildQueryParams() adds.
        url += "?type=setFavourite&page=" + recipe.getCode() + "&favstatus=" + flag2 + appSetting.buildQueryParams();

        appSetting.getAsyncClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                favouritesStore.open();
                favouritesStore.setFavourite(recipe, flag2, 1);
                favouritesStore.close();
            }

            // A failed request changes nothing locally, so the store keeps the value the click
            // handler wrote before calling this method.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /*
     * Sends the recipe to a wearable as a notification with one page per direction step and a share action.
     */
    private void sendWatchNotification() {
        try {
            // The thumbnail URL serves only as a key into the image loader's memory cache.
            String path = recipe.getThumbnailUrl();
            List<String> ingredients = recipe.getIngredients();

            NotificationCompat.Builder myNotification =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
                            .setContentTitle(recipe.getName())
                            .setContentText("Short message");

            // Use the cached recipe image if available
            try {
                // get(0) throws when nothing is cached for that URL; the catch then lets the
                // notification go out without a large icon.
                Bitmap b = MemoryCacheUtils.findCachedBitmapsForImageUri(path, ImageLoader.getInstance().getMemoryCache()).get(0);
                myNotification.setLargeIcon(b);
            } catch (Exception p) {
                p.printStackTrace();
            }

            // One page per entry of getIngredients(); with three entries the titles read "Step 1
            // of 3" to "Step 3 of 3", followed by one extra page that holds the share action.
            List<Notification> stepNotifications = new ArrayList<>();
            for (int i = 0; i < ingredients.size(); i++) {
                String ingredient = ingredients.get(i);
                NotificationCompat.BigTextStyle step =
                        new NotificationCompat.BigTextStyle();
                step.setBigContentTitle("Step " + (i + 1) + " of " + ingredients.size()).bigText(ingredient);

                Notification stepNotification = new NotificationCompat.Builder(context).setStyle(step).build();
                stepNotifications.add(stepNotification);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets the share activity start from the notification, where no activity task
            // of this app is current.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "#recipes https://bitly.com/recipe-site #recipesite");

            Intent intent2 = new Intent();

            // FLAG_ONE_SHOT lets the share action's pending intent fire only once.
            PendingIntent pIntent2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Notification twopages =
                    new NotificationCompat.Builder(context)
                            .addAction(R.drawable.share_middle, "share", pIntent2).build();

            stepNotifications.add(twopages);
            // The step pages are attached through WearableExtender, so a wearable shows them after
            // the main card while the phone shows only the main notification.
            Notification notification = myNotification.extend(new NotificationCompat.WearableExtender().addPages(stepNotifications)).build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Notification id 1 is shared with sendVibratingWatchNotification, so each call
            // replaces the previous recipe's notification.
            notificationManager.notify(1, notification);
            Snackbar.make(fab, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Sends the recipe to a wearable as a vibrating high-priority notification with one page per direction step.
     */
    private void sendVibratingWatchNotification() {
        try {

            NotificationManagerCompat mNotifyMgr1 = NotificationManagerCompat.from(context);

            List<Notification> firstPages = new ArrayList<>();

            // Total number of steps.
            int total = recipe.getIngredients().size();

            Intent intent2 = new Intent(Intent.ACTION_SEND);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setType("text/plain");
            intent2.putExtra(Intent.EXTRA_TEXT, "#recipes https://bitly.com/recipe-site #recipesite");

            PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);

            // One page per step
            for (int i = 0; i < total; i++) {

                NotificationCompat.BigTextStyle big =
                        new NotificationCompat.BigTextStyle();
                big.bigText(recipe.getIngredients().get(i));
                // Positional format arguments give titles such as "Step 2 of 5", with i + 1
                // counting from one.
                big.setBigContentTitle(String.format("Step %1$d of %2$d", i + 1, total));
                big.setSummaryText("");

                NotificationCompat.Builder builder3 =
                        new NotificationCompat.Builder(context);
                builder3.setStyle(big);

                firstPages.add(builder3.build());
            }

            // Unlike sendWatchNotification, this variant vibrates with {0, 500}, meaning no delay
            // and then 500 ms, is raised to high priority where that exists and adds no share
            // page; both methods post under id 1.
            NotificationCompat.Builder builder2 =
                    new NotificationCompat.Builder(context);
            // Vibration pattern
            builder2.setVibrate(new long[]{0, 500});

            String path = recipe.getThumbnailUrl();

            try {
                // As in sendWatchNotification, an empty memory cache makes get(0) throw and the
                // notification goes out without a large icon.
                Bitmap b = MemoryCacheUtils.findCachedBitmapsForImageUri(path, ImageLoader.getInstance().getMemoryCache()).get(0);
                builder2.setLargeIcon(b);
            } catch (Exception p) {
                p.printStackTrace();
            }

            builder2.setContentTitle(recipe.getName());
            builder2.setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook);
            // Notification priority is only set on Jelly Bean and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                builder2.setPriority(Notification.PRIORITY_HIGH);

            Notification notification =
                    builder2
                            .extend(new NotificationCompat.WearableExtender().addPages(firstPages)).build();
            mNotifyMgr1.notify(1, notification);
            Snackbar.make(fab, context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Opens a chooser to share the recipe link; skips this app, Translate and NFC,
     * puts Bluetooth first and messengers second.
     */
    public void shareRecipe() {
        try {
            Resources res = context.getResources();

            // The shared link is built from the recipe code and goes into both message variants
            // below.
            String webpage = "http://recipe-site.example/recipe/" + recipe.getCode();

            String tempString = recipe.getName() + " \n" + context.getString(R.string.share_recipe_message) + " " + context.getString(R.string.app_name) + " \n" + webpage + " \n #recipesite";

            // For English the message is replaced by a shorter one that quotes the recipe name;
            // other languages keep the translated text built above.
            if (AppSettings.language.equals("en")) {
                tempString = "Enjoy '" + recipe.getName() + "' from " + context.getString(R.string.app_name) + ".  #recipesite \n" + webpage;
            }

            // Subject line, used only for the two mail apps below.
            String title = recipe.getName() + " " + context.getString(R.string.app_name) + " #recipesite";

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Query all apps that can handle text share intents
            PackageManager pm = context.getPackageManager();
            // Lists every activity that accepts a text/plain ACTION_SEND; each one that passes the
            // filter becomes its own explicit intent in the chooser.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

            try {
                DiskCacheUtils.findInCache(recipe.getImageUrl(), imageLoader.getDiscCache());
            } catch (Exception E) {
                E.printStackTrace();
            }

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;

                // Skip this app itself, Translate and NFC
                if (!packageName.contains("garrivia") && !packageName.contains("translate") && !packageName.contains("nfc")) {

                    final Intent intent = new Intent();
                    // An explicit component makes the chooser launch exactly this activity rather
                    // than asking again.
                    intent.setComponent(new ComponentName(packageName, resInfo.get(i).activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);

                    // The social apps matched by these package-name fragments get the plain
                    // message text.
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, tempString);
                    }
                    // Email apps: share as email with subject and body
                    else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, tempString);
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // message/rfc822 together with a subject makes the mail apps start a
                        // prefilled draft.
                        intent.setType("message/rfc822");
                    } else {
                        try {
                            intent.setType("text/plain");
                        } catch (Exception p) {
                            intent.setType("text/plain");
                            p.printStackTrace();
                        }
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, tempString);
                    }

                    // Bluetooth at top, messengers second, others at end
                    if (packageName.contains("bluetooth")) {
                        // Ordering: Bluetooth always goes to index 0, a messenger goes to index 1
                        // when the list is not empty, and everything else is appended. Packages
                        // seen as A, Bluetooth, M (a messenger) give [Bluetooth, A] and then
                        // [Bluetooth, M, A]; a messenger seen while the list is still empty is
                        // simply appended.
                        intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                    } else
                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            // First item is the chooser's primary intent, the rest are extra options
            Intent chooserIntent = Intent.createChooser(intentList.get(0), res.getString(R.string.share_Recipe));
            // The primary intent is removed from the extras so it does not appear twice; if no app
            // passed the filter, get(0) above already threw and the outer catch ends the method
            // without a chooser.
            intentList.remove(0);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooserIntent);
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    /*
     * Prints the PDF previously saved to /sdcard/download/ under the given name.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printMyPdfDoc(Context context, final String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                // The print job is named after the app name and the file name, for example "<app
                // name> Apple Cake".
                printManager.print(context.getString(R.string.app_name) + " " + fileName, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                         CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback,
                                         Bundle extras) {
                        // Layout does no measuring: it reports a document with an unknown page
                        // count and passes true, meaning the layout changed, so the framework
                        // always goes on to onWrite.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                        } else {
                            callback.onLayoutFinished(new PrintDocumentInfo.Builder(fileName)
                                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                        }
                    }

                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                        PrintDocumentAdapter.WriteResultCallback callback) {
                        FileInputStream input = null;
                        FileOutputStream output = null;
                        try {
                            // Reads the PDF back from a fixed download-folder path built from the
                            // name PrintTask used; this path has to resolve to the file
                            // onWriteToDownloadsForm wrote in the public Downloads directory.
                            File file = new File("/sdcard/download/" + fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());
                            byte[] buf = new byte[1024];
                            int bytesRead;
                            // Copies in 1 KB blocks until read() returns -1 at the end of the
                            // file.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }
                            // Reports all pages as written whatever range was requested, since the
                            // whole file is copied.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (FileNotFoundException e) {
                        } catch (Exception e) {
                        } finally {
                            // Both streams are closed whether the copy finished or failed, each
                            // only if it was opened.
                            try {
                                if (input != null)
                                    input.close();
                                if (output != null)
                                    output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Shows a popup with an uploaded photo, the uploader's picture and name, and a like button.
     */
    public void displayUploadedImages(Context context, ArrayList<String> imagearray2, ArrayList<String> usersLoad2, ArrayList<String> uploadnames2, ArrayList<String> likecount3, ArrayList<String> likeflag) {
        try {
            View relativeLayout2 = null;

            // Choose the layout based on screen size
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The == tests compare references; they hold because screenNormLayout is only ever
            // assigned string literals, which Java interns. Undefined and xlarge screens get the
            // large-screen layout.
            if (screenNormLayout == "small" || screenNormLayout == "normal" || screenNormLayout == "large")
                relativeLayout2 = inflater.inflate(R.layout.popupmenu, (ViewGroup) ((Activity) context).findViewById(R.id.popup_element));
            else
                relativeLayout2 = inflater.inflate(R.layout.popupmenu_large_screen, (ViewGroup) ((Activity) context).findViewById(R.id.popup_element));

            likeCount = (TextView) relativeLayout2.findViewById(R.id.likeButtonText);

            // A full-screen, focusable popup; being focusable lets it take key and touch input
            // away from the screen behind it.
            final PopupWindow popupWindow = new PopupWindow(
                    relativeLayout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            final ImageView myImage = (ImageView) relativeLayout2.findViewById(R.id.imgView2);
            final ImageView usrImage = (ImageView) relativeLayout2.findViewById(R.id.imgView3);

            // The lists are copied into arrays of equal length; the thumbnail click passes
            // one-element lists, so each array holds a single entry.
            String[] photosLoad = new String[imagearray2.size()];
            String[] usersLoad = new String[usersLoad2.size()];
            String[] uploadnames1 = new String[uploadnames2.size()];
            String[] likeCounts1 = new String[likecount3.size()];
            String[] likeFlag1 = new String[likeflag.size()];

            int i = 0;
            try {
                for (i = 0; i < imagearray2.size(); i++) {
                    photosLoad[i] = imagearray2.get(i);
                    usersLoad[i] = usersLoad2.get(i);
                    uploadnames1[i] = uploadnames2.get(i);
                    likeCounts1[i] = likecount3.get(i);
                    likeFlag1[i] = likeflag.get(i);
                    if (likeFlag1[i].equals("0")) {
                        mLikeImage = (ImageView) relativeLayout2.findViewById(R.id.likeButton);
                        mLikeImage.setImageResource(R.drawable.liked);
                    } else {
                        mLikeImage = (ImageView) relativeLayout2.findViewById(R.id.likeButton);
                        mLikeImage.setImageResource(R.drawable.liked);
                    }

                }
            } catch (Exception c) {

            }

            // Every entry is drawn into the same two image views and the same two labels, so with
            // several entries only the last one stays visible; the thumbnail click passes exactly
            // one.
            for (i = 0; i < imagearray2.size(); i++) {
                try {
                    final int index = i;
                    imageLoader.displayImage(photosLoad[index], myImage);
                    try {
                        imageLoader.displayImage(usersLoad[index], usrImage);
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                    // Display username and like count
                    ((TextView) relativeLayout2.findViewById(R.id.username)).setText(uploadnames1[index]);
                    ((TextView) relativeLayout2.findViewById(R.id.likeButtonText)).setText(likeCounts1[index]);

                } catch (Exception c) {
                }
            }

            final ImageView mImage = (ImageView) relativeLayout2.findViewById(R.id.likeButton);
            // The like button reads the adapter's likeCounts and likeFlag at selectedImageIndex,
            // not the lists passed to this method, so it depends on the thumbnail click having set
            // that index. A flag other than "0" or "1" makes the tap do nothing.
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A non-numeric count leaves likeTotal at its previous value.
                        likeTotal = Integer.parseInt(likeCounts[selectedImageIndex]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (likeFlag[selectedImageIndex].equals("0")) {
                        likeImages();
                    } else if (likeFlag[selectedImageIndex].equals("1")) {
                        unlikeImages();
                    }
                }
            });

            // Hide overflow button
            ((ImageView) relativeLayout2.findViewById(R.id.overflow_button)).setVisibility(View.INVISIBLE);

            ((ImageView) relativeLayout2.findViewById(R.id.closepopup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // PopupWindow delivers outside touches only with outside-touchable set and a
            // background drawable present; the interceptor below then dismisses the popup on
            // ACTION_OUTSIDE.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ShapeDrawable());

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            popupWindow.showAtLocation(relativeLayout2, Gravity.CENTER_VERTICAL, 0, 0);
            popupWindow.showAsDropDown(relativeLayout2);
            popupWindow.setFocusable(true);
        } catch (Exception b) {
            b.printStackTrace();
        }
    }

    /*
     * Shows a one-time tour tooltip ("fav" or "comments") over the target view.
     */
    public void showTip(View targetView, String feature) {
        if (targetView != null) {
            try {
                // Slides the tip text up from 200 pixels below over one second with a bounce,
                // keeping the final position afterwards.
                Animation translate = new TranslateAnimation(0.0f, 0.0f, 200.0f, 0.0f);
                translate.setDuration(1000);
                translate.setFillAfter(true);
                translate.setInterpolator(new BounceInterpolator());

                showcase.tour.ShowcaseOverlay viewTarget;
                showcase.tour.ShowcaseTextConfig configurator;

                // "fav" highlights the target with a circle and resource strings, "comments" with
                // a rectangle and fixed English text; both disable clicks on the overlay itself.
                switch (feature) {
                    case "fav":
                        configurator = new showcase.tour.ShowcaseTextConfig().setTitle(context.getString(R.string.add_to_favs)).setDescription(context.getString(R.string.tap_favs)).setShadow(true).setGravity(Gravity.BOTTOM).setEnterAnimation(translate);
                        viewTarget = new showcase.tour.ShowcaseOverlay().setDisableClick(true).setStyle(showcase.tour.ShowcaseOverlay.ShowcaseShape.Circle);
                        break;
                    case "comments":
                        configurator = new showcase.tour.ShowcaseTextConfig().setTitle("Introducing comments!").setDescription("Be a part of the community by sharing your tips, cooking experience and more with comments;").setShadow(true).setGravity(Gravity.BOTTOM).setEnterAnimation(translate);
                        viewTarget = new showcase.tour.ShowcaseOverlay().setDisableClick(true).setStyle(showcase.tour.ShowcaseOverlay.ShowcaseShape.Rectangle);
                        break;
                    default:
                        viewTarget = null;
                        configurator = null;
                        break;
                }
                // Any other feature leaves both null; with assertions off, Java's default, the
                // next call throws a NullPointerException and the catch below ends the method
                // without a tip.
                assert viewTarget != null;

                // Dismiss the tour on click
                viewTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (showcaseView != null) {
                                showcaseView.dismiss();
                            }
                        } catch (Exception b) {
                            b.printStackTrace();
                        }
                    }
                });

                // Kept in showcaseView so that the tip's click handler and the favourite button can
                // close it.
                showcaseView = showcase.tour.ApiClient.init((Activity) context).setTrigger(showcase.tour.ApiClient.TriggerType.Click).setText(configurator).setOverlay(viewTarget).show(targetView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /*
     * Generates the recipe PDF in the background; "print" then prints it, "save" offers to open it.
     */
    public void onSavePDFClicked(String action) {
        try {
            // The analytics event names the action, "save" or "print", and the recipe.
            AppSettings.trackEvent("Improvements", action + " pdf generated", recipe.getName(), false);
        } catch (Exception p) {
            p.printStackTrace();
        }
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Generation runs on an AsyncTask so the page layout
                // does not block the UI thread.
                Snackbar.make(fab, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();

                // execute() without an executor queues PrintTask on AsyncTask's serial executor,
                // so two quick taps build two PDFs one after the other under the same file name.
                new PrintTask(action).execute();
            } else {
                Snackbar.make(fab, this.context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Adds the "add photo" tile and one thumbnail per uploaded image to the horizontal list.
     */
    public void loadUploadImages(final String[] imagearray2, final String[] usersLoad2, final String[] uploadnames2, final ImageUploadsHolder holder) {
        // Set first, so that even a run that stops part-way is not repeated by a later bind, since
        // views are only ever appended to the layout.
        featuredUploadLoaded = true;
        context.getResources();

        final LinearLayout linearLayout = holder.thumbnailsLayout;

        // The loop counter is the field currentImageIndex; after the method it equals uploadCount.
        for (currentImageIndex = 0; currentImageIndex < uploadCount; currentImageIndex++) {
            // First tile: upload a new photo
            if (currentImageIndex == 0) {
                final View view = LayoutInflater.from(context).inflate(R.layout.upload_small_icon, null);
                linearLayout.addView(view);
                try {
                    TextView shareText = (TextView) view.findViewById(R.id.share_txt);

                    shareText.setTypeface(bodyFont);
                } catch (Exception f) {
                    f.printStackTrace();
                }

                // Open the upload dialog, or sign-in when not logged in
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Signed-in users get the upload dialog; others get the sign-in dialog
                            // when online, and offline the tap does nothing.
                            if (AppSettings.loggedIn) {
                                try {
                                    showImageUploadDialog();
                                } catch (Exception p) {
                                    p.printStackTrace();
                                }
                                try {
                                    AppSettings.trackEvent("image upload", "add image button", recipe.getName() + " #" + recipe.getCode(), false);
                                } catch (Exception p) {
                                    p.printStackTrace();
                                }
                            } else if (AppSettings.checkConnection(context, false)) {
                                try {
                                    ((MainActivity) context).showSignInDialog();
                                } catch (Exception r) {
                                    r.printStackTrace();
                                }
                            }
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });

            }
            // One ImageView per upload, added after the tile, so the tile always comes first in
            // the strip.
            ImageView thumbnailImageView = new ImageView(context);

            try {
                imageLoader.displayImage(imagearray2[currentImageIndex], thumbnailImageView);
            } catch (Exception r) {
                r.printStackTrace();
            }
            HorizontalScrollView horizontalScrollView = holder.horizontal_scroll;
            // Store thumbnail index for the click listener
            thumbnailImageView.setId(currentImageIndex);
            // Open the popup for the tapped thumbnail
            thumbnailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The view id set in the loop brings back the upload's index, which
                        // becomes selectedImageIndex for the popup's like button.
                        final int idx = v.getId();
                        selectedImageIndex = idx;
                        // One-element lists make the popup show just this upload and its uploader.
                        ArrayList<String> singleImage = new ArrayList<>();
                        singleImage.add(imagearray2[idx]);
                        ArrayList<String> singleUser = new ArrayList<>();
                        singleUser.add(usersLoad2[idx]);
                        ArrayList<String> singleUserName = new ArrayList<>();
                        singleUserName.add(uploadnames2[idx]);
                        ArrayList<String> singleLikeCount = new ArrayList<>();
                        singleLikeCount.add(likeCounts[idx]);
                        ArrayList<String> singleLikeFlag = new ArrayList<>();
                        singleLikeFlag.add(likeFlag[idx]);
                        // Appended on every tap, so repeated views of the same photo add it again
                        // to the list that LikeAsync and UnlikeAsync post.
                        upLoadArrayImageName.add(imagearray2[idx]);
                        photoBox.add(likeCounts[idx]);
                        displayUploadedImages(context, singleImage, singleUser, singleUserName, singleLikeCount, singleLikeFlag);
                        try {
                            AppSettings.trackEvent("image upload", "user viewing image", imagearray2[idx], false);
                        } catch (Exception r) {
                            r.printStackTrace();
                        }
                    } catch (Exception r) {
                    }
                }
            });

            thumbnailImageView.setPadding(4, 4, 4, 4);

            // The 250-pixel params are widened to 350 by 350 pixels in the try below; CENTER_CROP
            // then fills that square with the photo.
            thumbnailImageView.setLayoutParams(new LinearLayout.LayoutParams(250, 250));
            thumbnailImageView.setAdjustViewBounds(true);
            try {
                thumbnailImageView.getLayoutParams().width = 350;
                thumbnailImageView.getLayoutParams().height = 350;

            } catch (Exception c) {

            }
            thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            linearLayout.addView(thumbnailImageView);
        }

    }

    /*
     * Writes the PDF to the public Downloads folder; returns true on success.
     */
    public boolean onWriteToDownloadsForm(String filename, PdfDocument generatedPdf) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            boolean success = false;
            try {
                // The file name is filename plus ".pdf" in the public Downloads directory; an
                // existing file of that name is overwritten.
                File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename + ".pdf");
                generatedPdf.writeTo(new FileOutputStream(pdfFile));
                // Closing the document releases it; the same PdfDocument cannot be written again
                // afterwards.
                generatedPdf.close();
                success = true;
            } catch (Exception e) {
            }
            // Any failure, from a missing storage permission to a full disk, ends in the catch,
            // and false is returned.
            return success;
        }
        return false;
    }

    /*
     * Adds all not yet checked ingredients to the shopping list and refreshes the list.
     */
    public void addAllShop() {
        try {
            datasource.open();
            // i walks recipe.getSteps() and checkedIngredients together, relying on their equal
            // length and order as the constructor built them.
            int i = 0;
            for (String step : recipe.getSteps()) {
                // Only add ingredient if it's not already checked
                if (checkedIngredients.get(i) != true) {
                    // Remove apostrophes and save to shopping list database
                    Matcher matcher2 = QUOTE_PATTERN.matcher(step);
                    String formatedStep = matcher2.replaceAll("");
                    datasource.addItem(formatedStep, recipe.getName(), recipe.getCode());
                    checkedIngredients.set(i, true);
                }
                i++;
            }
            // Closed only after the loop finished; an exception before this skips the close and
            // the refresh.
            datasource.close();
            allIngredientsChecked = true;
            // Rebinding lets the title row switch to its remove-all label and lets every
            // ingredient row show a tick.
            notifyDataSetChanged();
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /*
     * Called by RecipeFragment after a meal plan is saved; rebinds the rows.
     */
    public void refreshMealPlans() {
        notifyDataSetChanged();
    }

    /*
     * Asks whether to open the saved PDF.
     */
    public void showOpenPdfDialog() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Recipe Saved to Downloads.");
                alertDialogBuilder.setMessage("Do you want to open the file ?");

                // Yes opens the saved file with a viewer; No only dismisses the dialog.
                alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openPdfDoc();
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            } catch (Exception c) {
            }
        }
    }

    /*
     * Opens the saved PDF with a PDF viewer.
     */
    public void openPdfDoc() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                // Builds the same download-folder path printMyPdfDoc reads, keyed by the recipe
                // name PrintTask used when saving.
                String filePath = "/sdcard/download/" + recipe.getName() + ".pdf";
                File pdfFile = new File(filePath);

                Intent openFile = new Intent(Intent.ACTION_VIEW);

                openFile.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                openFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // If no app can show PDFs, startActivity throws and the empty catch drops the
                // error without telling the user.
                context.startActivity(openFile);

            } catch (Exception p) {
            }
        }
    }

    /*
     * Returns the screen size category (undefined, small, normal, large, xlarge).
     */
    public String checkScreenLayout() {
        int screenLayoutSize;

        try {
            // Masking keeps only the size bits of screenLayout, which are one of the five SIZE
            // constants below.
            screenLayoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            switch (screenLayoutSize) {
                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                    screenNormLayout = "undefined";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenNormLayout = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenNormLayout = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenNormLayout = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenNormLayout = "xlarge";
                    break;
                // Any other value keeps whatever screenNormLayout held before, initially "normal".
                default:
                    break;
            }
        } catch (Exception c) {
            c.printStackTrace();
        }

        return screenNormLayout;
    }

    /*
     * Likes the selected uploaded image, updates the count and notifies the server.
     */
    public void likeImages() {
        // Builds on likeTotal, which the like button parsed from likeCounts: a stored "4" shows 5,
        // the flag becomes "1" and likeCounts keeps "5" for the next time the popup opens.
        likeCount2 = likeTotal + 1;
        likeCount.setText(String.valueOf(likeCount2));
        likeFlag[selectedImageIndex] = "1";
        likeCount1Int = String.valueOf(likeCount2);
        likeCounts[selectedImageIndex] = likeCount1Int;
        likeCountHistory.add(likeCounts[selectedImageIndex]);
        // The server call runs on AsyncTask's serial executor, and its reply is not read.
        new LikeAsync().execute();

        try {
            Toast.makeText(context, R.string.image_liked, Toast.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * Unlikes the selected uploaded image, updates the count and notifies the server.
     */
    public void unlikeImages() {
        // The mirror of likeImages: a stored "4" becomes 3 and the flag "0". Here likeTotal itself
        // is decremented, whereas likeImages leaves likeTotal unchanged and writes into
        // likeCount2.
        likeTotal--;
        likeCount.setText(String.valueOf(likeTotal));
        likeFlag[selectedImageIndex] = "0";
        likeCount1Int = String.valueOf(likeTotal);
        likeCounts[selectedImageIndex] = likeCount1Int;
        likeCountHistory.add(likeCounts[selectedImageIndex]);
        new UnlikeAsync().execute();
    }

    @Override
    public int getItemCount() {
        // One row for each entry of rowTypes. Its strings decide which holder each row
        // gets.
        return rowTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder receives the position as its
        // type argument and reads rowTypes with it.
        return position;
    }

    /*
     * Requests storage permission if needed and shows the camera/gallery choice for uploading a photo.
     */
    public void showImageUploadDialog() {
        try {
            // The permission is requested without waiting for the answer, so the dialog below
            // opens whether or not it is granted.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions((Activity) this.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 331);
            }
        } catch (Exception p) {
            p.printStackTrace();
        }

        try {
            final Dialog dialog1 = new Dialog(context);
            dialog1.setCancelable(true);
            // The title feature is removed before the content is set, which requestWindowFeature
            // requires.
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog1.setContentView(R.layout.popupmenu2);

            dialog1.setTitle(this.context.getString(R.string.uploadPhoto));

            Button camerabutton = (Button) dialog1.findViewById(R.id.btn_upload);
            // The btn_upload button starts the submission screen in camera mode; the btn_cancel
            // button below starts the same screen in gallery mode.
            camerabutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, com.garrivia.germanrecipes.imageSubmission.MainActivity.class);

                        Bundle bundle = new Bundle();

                        // The submission screen receives the recipe code, the user's id and the
                        // chosen source.
                        bundle.putString("shortCode", recipe.getCode());
                        bundle.putString("userID", AppSettings.cookbookId);
                        bundle.putString("action", "camera");

                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        dialog1.cancel();
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                    try {
                        AppSettings.trackEvent("image upload", "camera opened", recipe.getName() + " #" + recipe.getCode(), false);
                    } catch (Exception c) {
                        c.printStackTrace();
                    }

                }
            });

            Button galleryButton = (Button) dialog1.findViewById(R.id.btn_cancel);
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, com.garrivia.germanrecipes.imageSubmission.MainActivity.class);

                        Bundle bundle = new Bundle();

                        bundle.putString("shortCode", recipe.getCode());
                        bundle.putString("userID", AppSettings.cookbookId);
                        bundle.putString("action", "gallery");

                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        dialog1.cancel();
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                    try {
                        AppSettings.trackEvent("image upload", "gallery opened", recipe.getName() + " #" + recipe.getCode(), false);
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                }
            });

            dialog1.show();
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The loader handed to the constructor may be null; the global ImageLoader instance is
            // used then.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception c) {
            c.printStackTrace();
        }

        // Each case casts the holder to the type onCreateViewHolder built for the same string;
        // because the view type is the position, a holder only ever comes back to its own
        // position. An unknown string binds nothing.
        switch (rowTypes.get(position)) {
            case "mealPlan":
                try {
                    final MealPlanHolder holder1 = (MealPlanHolder) holder;
                    holder1.mealplanner.setTypeface(bodyFont);
                    holder1.rel_mealplanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Meal planning needs a signed-in user; otherwise the sign-in dialog
                            // opens instead.
                            if (!AppSettings.loggedIn) {
                                ((MainActivity) context).showSignInDialog();
                            } else {
                                try {
                                    android.support.v4.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();

                                    Fragment fragment = new com.garrivia.germanrecipes.OtherFragments.MealPlanFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("recipe", recipe);
                                    fragment.setArguments(bundle);

                                    // The meal plan screen replaces the current content and is put
                                    // on the back stack under the meal plan title, so back returns
                                    // to this recipe.
                                    transaction.replace(R.id.frame_container, fragment);
                                    try {
                                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                    transaction.addToBackStack(AppSettings.scheduleMealPlanTitle);
                                    transaction.commit();
                                    try {
                                        AppSettings.trackEvent("Recipe interactions", "Meal Plan opened", recipe.getName() + " #" + recipe.getCode(), false);
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                            }

                        }
                    });
                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;
            case "mainImg":
                final MainImageHolder holder1 = (MainImageHolder) holder;
                holder1.maintitle.setTypeface(titleFont);
                holder1.maintitle.setText(recipe.getName());
                holder1.timetext.setTypeface(titleFont);
                // When isFork is set the favourite icon is hidden and the prep time is cut at "**".
                // For example, "30 min**x" shows "30 min".
                if (isFork) {
                    holder1.imagefav1sd.setVisibility(View.GONE);
                    try {
                        String[] my = DOUBLE_ASTERISK_PATTERN.split(recipe.getPrepTime());
                        if (my != null && my.length > 0)
                            holder1.timetext.setText(my[0].trim());
                        else
                            holder1.timetext.setText(recipe.getPrepTime());

                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                } else
                    holder1.timetext.setText(recipe.getPrepTime());

                // Set favourite icon from the local favourites store
                favouritesStore.open();
                // The icon is read from the local store on every bind, so it follows favourite
                // changes made elsewhere.
                boolean favFound = favouritesStore.isFavourite(recipe);
                if (favFound)
                    holder1.imagefav1sd.setImageResource(R.drawable.favred);
                else
                    holder1.imagefav1sd.setImageResource(R.drawable.favwhite);
                favouritesStore.close();


                try {
                    // The favourite tip appears on the first bind only when shouldShowTip allows
                    // it; writing the preference as false means later screens never show it again.
                    if (!showedShareTip && AppSettings.shouldShowTip("fav")) {
                        showedShareTip = true;
                        tipDisplayed = true;
                        showTip(holder1.imagefav1sd, "fav");
                        AppSettings.prefs.edit().putBoolean("showFavTip", false).apply();
                    }
                } catch (Exception h) {
                    h.printStackTrace();
                }

                /**
                 * handler for Fav button click
                 * */
                holder1.imagefav1sd.setTag("favfav");
                holder1.imagefav1sd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap after the tip closes it and loads the main image, whose
                        // load the bind skipped while the tip was open.
                        if (tipDisplayed) {
                            try {
                                tipDisplayed = false;
                                if (showcaseView != null) {
                                    showcaseView.dismiss();
                                    try {
                                        imageLoader.displayImage(recipe.getImageUrl(), holder1.mainimg, options);
                                        holder1.mainimg.setTag(recipe.getImageUrl());
                                    } catch (Exception b) {
                                        b.printStackTrace();

                                    }

                                }
                            } catch (Exception b) {
                                b.printStackTrace();
                            }
                        }
                        try {

                            favouritesStore.open();
                            boolean favFound = favouritesStore.isFavourite(recipe);
                            // The tap toggles: a recipe that is not a favourite becomes one, and a
                            // favourite is removed. The local store is written first with 0 as
                            // third argument, and setFevourite then tells the server.
                            if (!favFound) {
                                holder1.imagefav1sd.setImageResource(R.drawable.favred);
                                favouritesStore.setFavourite(recipe, 1, 0);
                                String message = null;
                                // The first two favourites, favCount 0 and 1, get the
                                // offline-saving message; later ones get the normal message.
                                if (AppSettings.favCount < 2)
                                    message = context.getString(R.string.save_fav_offline);
                                else
                                    message = context.getString(R.string.fav_set_message);
                                AppSettings.incrementFavCount();
                                // The snackbar's action opens the favourites grid, using a
                                // category whose name and id are both the favourites label, and
                                // puts it on the back stack.
                                Snackbar.make(holder1.mainimg, message, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            android.support.v4.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                                            Fragment fragment = new com.garrivia.germanrecipes.grid.RecipeGridFragment();
                                            Bundle bundle = new Bundle();
                                            com.garrivia.germanrecipes.model.RecipeCategory category = new com.garrivia.germanrecipes.model.RecipeCategory();
                                            category.setName(context.getString(R.string.fav_tiles));
                                            category.setId(context.getString(R.string.fav_tiles));
                                            bundle.putSerializable("category", category);
                                            bundle.putString("type", "favourites");
                                            fragment.setArguments(bundle);
                                            try {
                                                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            } catch (Exception c) {
                                                c.printStackTrace();
                                            }
                                            fragmentTransaction.replace(R.id.frame_container, fragment, context.getString(R.string.fav_tiles));
                                            fragmentTransaction.addToBackStack(category.getId());
                                            fragmentTransaction.commit();
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                }).show();
                                setFevourite(1, recipe);
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Favourited", recipe.getName() + " #" + recipe.getCode(), false);
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Favourited  country-" + AppSettings.simCountry, recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Recipe Favorited");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }

                            } else {

                                holder1.imagefav1sd.setImageResource(R.drawable.favwhite);
                                favouritesStore.setFavourite(recipe, 0, 0);

                                Snackbar.make(fab, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                AppSettings.referralActive = true;
                                setFevourite(0, recipe);
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Un-Favourited", recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Recipe Un-Favorited");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }

                            }
                            favouritesStore.close();

                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });
                try {
                    // Loading rules: if the view's tag already names the full image URL, nothing
                    // is requested again; while a tip is open, the favourite button loads it
                    // later; otherwise the full image is used when online or already in the disk
                    // cache, and the thumbnail when offline without it.
                    if ((holder1.mainimg.getTag()) != null && holder1.mainimg.getTag().equals(recipe.getImageUrl()))       //image already requested
                        ;
                    else if (tipDisplayed)       //recipe image will be loaded in the tip's click handler
                        ;
                    else {
                        if (!AppSettings.checkConnection(context, false) && DiskCacheUtils.findInCache(recipe.getImageUrl(), imageLoader.getDiscCache()) == null) {
                            imageLoader.displayImage(recipe.getThumbnailUrl(), holder1.mainimg, options);
                            // The tag records which URL was requested; after a thumbnail load it
                            // holds the thumbnail URL, so a later online bind still fetches the
                            // full image.
                            holder1.mainimg.setTag(recipe.getThumbnailUrl());
                        } else                      //online, or the full image is already in the disk cache
                        {
                            imageLoader.displayImage(recipe.getImageUrl(), holder1.mainimg, options);
                            holder1.mainimg.setTag(recipe.getImageUrl());
                        }
                    }
                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;
            case "mainVideo":
                // The video header repeats the image header's title, prep time and favourite
                // logic, but shows no tip and loads no image.
                final VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.maintitle.setTypeface(titleFont);
                videoHolder.maintitle.setText(recipe.getName());
                videoHolder.timetext.setTypeface(titleFont);
                // Same rules as the image header: isFork hides the favourite icon and cuts the
                // prep time at "**".
                if (isFork) {
                    videoHolder.imagefav1sd.setVisibility(View.GONE);
                    try {
                        String[] my = DOUBLE_ASTERISK_PATTERN.split(recipe.getPrepTime());
                        if (my != null && my.length > 0)
                            videoHolder.timetext.setText(my[0].trim());
                        else
                            videoHolder.timetext.setText(recipe.getPrepTime());

                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                } else
                    videoHolder.timetext.setText(recipe.getPrepTime());

                // Set favourite icon from the local favourites store
                favouritesStore.open();
                boolean videoFavFound = favouritesStore.isFavourite(recipe);
                if (videoFavFound)
                    videoHolder.imagefav1sd.setImageResource(R.drawable.favred);
                else
                    videoHolder.imagefav1sd.setImageResource(R.drawable.favwhite);
                favouritesStore.close();


                /**
                 * handler for Fav button click
                 * */

                videoHolder.imagefav1sd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            favouritesStore.open();
                            boolean favFound = favouritesStore.isFavourite(recipe);
                            if (!favFound) {
                                videoHolder.imagefav1sd.setImageResource(R.drawable.favred);
                                favouritesStore.setFavourite(recipe, 1, 0);
                                String message = null;
                                if (AppSettings.favCount < 2)
                                    message = context.getString(R.string.save_fav_offline);
                                else
                                    message = context.getString(R.string.fav_set_message);
                                AppSettings.incrementFavCount();
                                Snackbar.make(videoHolder.maintitle, message, Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            android.support.v4.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                                            Fragment fragment = new com.garrivia.germanrecipes.grid.RecipeGridFragment();
                                            Bundle bundle = new Bundle();
                                            com.garrivia.germanrecipes.model.RecipeCategory category = new com.garrivia.germanrecipes.model.RecipeCategory();
                                            category.setName(context.getString(R.string.fav_tiles));
                                            category.setId(context.getString(R.string.fav_tiles));
                                            bundle.putSerializable("category", category);
                                            bundle.putString("type", "favourites");
                                            fragment.setArguments(bundle);
                                            try {
                                                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            } catch (Exception c) {
                                                c.printStackTrace();
                                            }
                                            fragmentTransaction.replace(R.id.frame_container, fragment, context.getString(R.string.fav_tiles));
                                            fragmentTransaction.addToBackStack(category.getId());
                                            fragmentTransaction.commit();
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                }).show();
                                setFevourite(1, recipe);
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Favourited", recipe.getName() + " #" + recipe.getCode(), false);
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Favourited  country-" + AppSettings.simCountry, recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Recipe Favorited");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }
                                // Only this favourite handler also logs a select_content analytics
                                // event through MainActivity.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("content_type", "favourites");
                                    bundle.putString("item_id", recipe.getName());
                                    ((MainActivity) context).analytics.logEvent("select_content", bundle);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }


                            } else {

                                videoHolder.imagefav1sd.setImageResource(R.drawable.favwhite);
                                favouritesStore.setFavourite(recipe, 0, 0);
                                Snackbar.make(fab, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT).show();
                                AppSettings.referralActive = true;
                                setFevourite(0, recipe);
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Un-Favourited", recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Recipe Un-Favorited");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }

                            }
                            favouritesStore.close();

                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });
                break;

            case "ingredientsTitle":
                final IngredientsTitleHolder holder10 = (IngredientsTitleHolder) holder;

                holder10.subtitle.setTypeface(bodyFont);

                // The label and listener are rebuilt on every bind from allIngredientsChecked, so
                // after either dialog changes the flag, notifyDataSetChanged swaps the button.
                if (allIngredientsChecked) {
                    holder10.add_all_txt.setText(context.getString(R.string.remove_all_ing));
                    holder10.add_all_img.setImageResource(R.drawable.tick);
                    holder10.add_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(context).setTitle(context.getString(R.string.remove_all_ing)).setMessage(context.getString(R.string.shoppinglist_remove_all_confirm)).setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        datasource.open();
                                        int i2 = 0;
                                        for (String step : recipe.getSteps()) {
                                            // removeItem takes the recipe name first and the
                                            // quote-stripped line second, the reverse order of
                                            // addItem's arguments.
                                            datasource.removeItem(recipe.getName(), QUOTE_PATTERN.matcher(step).replaceAll(""));
                                            // Every flag is cleared, whether or not that
                                            // ingredient had been stored.
                                            checkedIngredients.set(i2, false);
                                            i2++;
                                        }
                                        datasource.close();
                                        allIngredientsChecked = false;

                                        holder10.add_all_img.setImageResource(R.drawable.plus);
                                        Snackbar.make(fab, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT).show();
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception r) {
                                        r.printStackTrace();
                                    }

                                    try {
                                        AppSettings.trackEvent("Recipe interactions", "Remove all from shoppinglist", recipe.getName() + " #" + recipe.getCode(), false);
                                        FlurryAgent.logEvent("Remove All from ShoppingList");
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                    try {
                                        // Reports the bulk change with "1" in place of an
                                        // ingredient line; the last argument is false here and
                                        // true in the add-all branch, matching the removal and
                                        // addition paths of the single rows.
                                        appSetting.fetchUsageData(context, recipe.getCode(), "1",
                                                false);
                                    } catch (Exception c) {
                                        c.printStackTrace();

                                    }

                                }

                            }).setNegativeButton(context.getString(R.string.share_no), null).show();


                        }
                    });

                } else {
                    holder10.add_all_txt.setText(context.getString(R.string.add_all_ing));
                    holder10.add_all_img.setImageResource(R.drawable.plus);
                    holder10.add_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context).setTitle(context.getString(R.string.add_all_ing)).setMessage(context.getString(R.string.shoppinglist_add_all_confirm)).setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        datasource.open();
                                        int i2 = 0;
                                        // Only unticked ingredients are added, so lines already on
                                        // the list are not stored twice.
                                        for (String step : recipe.getSteps()) {
                                            // Only add ingredient if it's not already checked
                                            if (checkedIngredients.get(i2) != true) {
                                                // Remove apostrophes and save to shopping list database
                                                Matcher matcher2 = QUOTE_PATTERN.matcher(step);
                                                String formatedStep = matcher2.replaceAll("");
                                                datasource.addItem(formatedStep, recipe.getName(), recipe.getCode());
                                                checkedIngredients.set(i2, true);
                                            }
                                            i2++;
                                        }

                                        datasource.close();
                                        allIngredientsChecked = true;
                                        holder10.add_all_img.setImageResource(R.drawable.tick);
                                        // The snackbar action opens the shopping list screen and
                                        // puts it on the back stack.
                                        Snackbar.make(fab, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    android.support.v4.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                                                    Fragment fragment = new com.garrivia.germanrecipes.grid.ShoppingListFragment();
                                                    try {
                                                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                                    } catch (Exception c) {
                                                        c.printStackTrace();
                                                    }
                                                    fragmentTransaction.replace(R.id.frame_container, fragment);
                                                    fragmentTransaction.addToBackStack(AppSettings.shopListTitle);
                                                    fragmentTransaction.commit();
                                                } catch (Exception c) {
                                                    c.printStackTrace();
                                                }
                                            }
                                        }).show();
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception r) {
                                        r.printStackTrace();
                                    }
                                    try {
                                        AppSettings.trackEvent("Recipe interactions", "Add All to ShoppingList", recipe.getName() + " #" + recipe.getCode(), false);
                                        FlurryAgent.logEvent("Add All to ShoppingList");
                                    } catch (Exception c) {
                                        c.printStackTrace();
                                    }
                                    // Send record to server in background

                                    try {
                                        appSetting.fetchUsageData(context, recipe.getCode(), "1",
                                                true);
                                    } catch (Exception c) {
                                        c.printStackTrace();

                                    }
                                }
                            }).setNegativeButton(context.getString(R.string.share_no), null).show();

                        }
                    });
                }

                break;

            case "ingredients":
                final IngredientHolder holder2 = (IngredientHolder) holder;

                // Check if item at position is already checked:
                if (checkedIngredients.get(ingredientIndices.get(position)) == true) {
                    holder2.imagePlus.setImageResource(R.drawable.tick);
                } else {
                    holder2.imagePlus.setImageResource(R.drawable.plus);
                }

                holder2.ingretextPOP.setTypeface(bodyFont);
                holder2.ingretextPOP.setText(recipe.getSteps().get(ingredientIndices.get(position)));
                // Even ingredient indices, such as 0, 2 and 4, get a grey background that stripes
                // the list.
                if (ingredientIndices.get(position) % 2 == 0) {
                    // Set background color for even-indexed positions
                    holder2.rel_ingretext.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }

                holder2.rel_ingretext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            datasource.open();
                            // The tap decides by asking the store, not checkedIngredients, and
                            // looks up the line exactly as shown.
                            if (datasource.hasItem(recipe.getSteps().get(ingredientIndices.get(position)), recipe.getName())) {
                                // already in the shopping list, so remove it
                                holder2.imagePlus.setImageResource(R.drawable.plus);
                                datasource.removeItem(recipe.getName(), recipe.getSteps().get(ingredientIndices.get(position)));
                                checkedIngredients.set(ingredientIndices.get(position), false);
                                Snackbar.make(fab, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT).show();
                                //update to server for removal from shopping list
                                try {
                                    appSetting.fetchUsageData(context, recipe.getCode(), recipe.getSteps().get(ingredientIndices.get(position)),
                                            false);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Removed from ShoppingList", recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Removed from ShoppingList");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }

                            } else {// not in the shopping list, so add it

                                holder2.imagePlus.setImageResource(R.drawable.tick);
                                datasource.addItem(recipe.getSteps().get(ingredientIndices.get(position)), recipe.getName(), recipe.getCode());
                                checkedIngredients.set(ingredientIndices.get(position), true);
                                Snackbar.make(fab, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG).setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        android.support.v4.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                                        Fragment fragment = new com.garrivia.germanrecipes.grid.ShoppingListFragment();
                                        try {
                                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                        fragmentTransaction.replace(R.id.frame_container, fragment);
                                        fragmentTransaction.addToBackStack(AppSettings.shopListTitle);
                                        fragmentTransaction.commit();
                                    }
                                }).show();

                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Added to ShoppingList", recipe.getName() + " #" + recipe.getCode(), false);
                                    FlurryAgent.logEvent("Added to ShoppingList");
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }
                                // Send record to server
                                try {
                                    appSetting.fetchUsageData(context, recipe.getCode(), recipe.getSteps().get(ingredientIndices.get(position)),
                                            true);
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }

                            }
                        } catch (Exception d) {
                            d.printStackTrace();
                        }
                        // Closed after the try, so the store is closed even when a step above
                        // throws.
                        datasource.close();

                    }
                });

                break;

            case "comments":
                final CommentsHolder holder3 = (CommentsHolder) holder;
                // Check available internet connection
                if (AppSettings.checkConnection(context, false)) {
                    try {
                        holder3.combined.setVisibility(View.VISIBLE);
                        holder3.addNew.setTypeface(titleFont);

                        try {
                            // The comments tip shows only when this adapter has shown no tip yet,
                            // none is open, and shouldShowTip allows it.
                            if (!showedShareTip && !tipDisplayed && AppSettings.shouldShowTip("comments")) {
                                showedShareTip = true;
                                tipDisplayed = true;
                                showTip(holder3.combined, "comments");
                                AppSettings.prefs.edit().putBoolean("showCommentsTip", false).apply();
                            }
                        } catch (Exception h) {
                            h.printStackTrace();
                        }
                        // Open the comments webpage as a fragment; comments are reloaded on the next bind
                        holder3.combined.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Without a connection the tap shows an offline snackbar;
                                    // otherwise signed-in users open the comments page and others
                                    // get the sign-in dialog.
                                    if (!AppSettings.checkConnection(context, true))
                                        Snackbar.make(fab, context.getString(R.string.currently_offline), Snackbar.LENGTH_LONG).show();
                                    else {
                                        if (AppSettings.loggedIn) {
                                            try {
                                                AppSettings.trackEvent("Recipe interactions", "View all comments", recipe.getName() + " #" + recipe.getCode(), true);
                                            } catch (Exception c) {
                                                c.printStackTrace();

                                            }

                                            String str = "https://recipes-api.example/api/comments.php?type=get&code=";
                                            // The comments page URL carries the recipe code and
                                            // the common query parameters, and the page opens in a
                                            // WebViewFragment on the back stack.
                                            str += recipe.getCode() + appSetting.buildQueryParams();
                                            Fragment fragment = new com.garrivia.germanrecipes.OtherFragments.WebViewFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", str);
                                            fragment.setArguments(bundle);
                                            android.support.v4.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                                            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                            transaction.replace(R.id.frame_container, fragment, "View all comments");
                                            transaction.addToBackStack("View all comments");
                                            transaction.commit();
                                            callApiTrigger = true;

                                        } else {

                                            if (AppSettings.checkConnection(context, false)) {
                                                try {
                                                    ((MainActivity) context).showSignInDialog();

                                                } catch (Exception r) {
                                                    r.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                            }
                        });

                        // Show up to three comments with their authors
                        try {
                            // Up to three comments are shown, only when comments exists and
                            // isChanged() is true, and each slot only when its text is non-empty.
                            // Slot 1 also reveals the header, built from the separator that
                            // CommentsAsync fills with the server's count, e.g. the view-all text,
                            // then "12", then the comments text.
                            if (comments != null && comments.isChanged()) {
                                holder3.commentscomment1.setTypeface(titleFont);
                                holder3.commentscomment2.setTypeface(titleFont);
                                holder3.commentscomment3.setTypeface(titleFont);
                                holder3.user1name.setTypeface(bodyFont);
                                holder3.user2name.setTypeface(bodyFont);
                                holder3.user3name.setTypeface(bodyFont);
                                holder3.title5.setTypeface(titleFont);
                                try {
                                    if (comments.getEntry(0) != null && !comments.getEntry(0).isEmpty()) {
                                        holder3.commentscomment1.setText(comments.getEntry(0));
                                        holder3.user1name.setText(comments.getOwner(0));
                                        holder3.view1.setVisibility(View.VISIBLE);
                                        holder3.title5.setVisibility(View.VISIBLE);
                                        holder3.title5.setText(context.getString(R.string.comments_viewall) + comments.getSeparator() + context.getString(R.string.comments));
                                    }
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                if (comments.getSize() > 1)
                                    try {
                                        if (comments.getEntry(1) != null && !comments.getEntry(1).isEmpty()) {
                                            holder3.commentscomment2.setText(comments.getEntry(1));
                                            holder3.user2name.setText(comments.getOwner(1));
                                            holder3.view2.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                if (comments.getSize() > 2) {
                                    try {
                                        if (comments.getEntry(2) != null && !comments.getEntry(2).isEmpty()) {
                                            holder3.commentscomment3.setText(comments.getEntry(2));
                                            holder3.user3name.setText(comments.getOwner(2));
                                            holder3.view3.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                        // Returning from the comments page rebinds this row, and the flag makes
                        // that bind reload the comments.
                        if (callApiTrigger) {
                            callApiTrigger = false;
                            new CommentsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                }
                break;

            case "options": {

                final NutritionHolder holder4 = (NutritionHolder) holder;
                // Show calories if available

                if (recipe.getServings() != null
                        && !recipe.getServings().equals("-")
                        && !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                    // getServings() holds the calorie figure here, since CalorieInfoAsync stores
                    // the server's calorie value into it; "-", an empty string and "null" hide the
                    // block.
                    holder4.Nutrition_title.setText(recipe.getServings() + " Calories");
                    holder4.Nutrition_title.setTypeface(bodyFont);
                    holder4.lin_calorie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppSettings.trackEvent("Recipe interactions", "Calorific Value Button", recipe.getName() + " #" + recipe.getCode(), false);
                                FlurryAgent.logEvent("Calorific Value Button");
                                if (AppSettings.checkConnection(context, true)) {
                                    // The full nutrition dialog only loads when online.
                                    new NutritionFactsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } catch (Exception c) {
                                c.printStackTrace();
                            }
                        }
                    });

                    holder4.lin_calorie.setVisibility(View.VISIBLE);

                } else {

                    holder4.lin_calorie.setVisibility(View.GONE);
                }
                // Fetch calorie and serving data only once
                if (!caloriesFetched) {
                    // Started on the first bind; when it finishes it rebinds, so the calorie and
                    // serving blocks fill in.
                    new CalorieInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    caloriesFetched = true;
                }
                // Show servings if available
                if (recipe.getDifficulty() != null
                        && !recipe.getDifficulty().equals("-")
                        && !recipe.getDifficulty().isEmpty() && !recipe.getDifficulty().toLowerCase().equals("null")) {
                    // getDifficulty() holds the serving count here; CalorieInfoAsync fills it when
                    // it was missing.
                    holder4.Servings_title.setText("Serves " + recipe.getDifficulty());
                    holder4.Servings_title.setTypeface(bodyFont);
                    holder4.lin_serving.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppSettings.trackEvent("Recipe interactions", "Serving Size Button", recipe.getName() + " #" + recipe.getCode(), false);
                                FlurryAgent.logEvent("Serving Size Button");
                            } catch (Exception c) {
                                c.printStackTrace();

                            }
                        }
                    });
                } else {
                    holder4.lin_serving.setVisibility(View.GONE);
                }

                holder4.wear_txt.setTypeface(bodyFont);
                holder4.share_txt.setTypeface(bodyFont);
                // Send the recipe to a wearable
                holder4.lin_wear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The first wear tap explains the feature; Continue clears the
                            // first-time preference and sends the vibrating variant, and later
                            // taps send the standard notification directly.
                            if (AppSettings.firstWearNotification) {
                                new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.open_on_watch))
                                        .setMessage(context.getString(R.string.watch_tutorial))

                                        .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                AppSettings.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                AppSettings.firstWearNotification = false;
                                                sendVibratingWatchNotification();

                                            }

                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setIcon(R.drawable.watch).show();
                            } else {
                                sendWatchNotification();
                            }
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                        try {
                            AppSettings.trackEvent("Recipe interactions", "Android Wear Button", recipe.getName() + " #" + recipe.getCode(), false);
                            FlurryAgent.logEvent("Android Wear Button");
                        } catch (Exception c) {
                            c.printStackTrace();

                        }
                    }

                });
                // Share the recipe
                holder4.lin_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareRecipe();
                        try {
                            AppSettings.trackEvent("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                            FlurryAgent.logEvent("Share Middle Button");
                        } catch (Exception c) {
                            c.printStackTrace();

                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "recipe");
                            bundle.putString("item_id", recipe.getName());
                            ((MainActivity) context).analytics.logEvent("share", bundle);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });
                break;
            }
            case "print": {
                // The print row reuses NutritionHolder: its lin_share saves a PDF and its lin_wear
                // prints.
                final NutritionHolder holder6 = (NutritionHolder) holder;
                holder6.wear_txt.setTypeface(bodyFont);
                holder6.share_txt.setTypeface(bodyFont);
                // Save as PDF
                holder6.lin_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppSettings.trackEvent("Improvements", "save as pdf clicked", recipe.getName(), false);
                        } catch (Exception p) {
                            p.printStackTrace();
                        }
                        try {
                            // Offer a trial or upgrade when premium is required
                            if (!AppSettings.cookbookPremiumTest && AppSettings.premiumOptionAvailable) {
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setCancelable(true)
                                        .setTitle(R.string.premiumFeature)
                                        .setMessage(context.getString(R.string.youHave) + " " + AppSettings.trialsLeftToPrint + " " + context.getString(R.string.youHave2))
                                        .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    onSavePDFClicked("save");
                                                    AppSettings.decrementTrialsLeft();
                                                } catch (Exception c) {
                                                    c.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.cancel();
                                                    MainActivity.handleDeepLink("recipes.example/premium", context.getString(R.string.premium_title), supportFragmentManager, false);
                                                    try {
                                                        AppSettings.trackEvent("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                    } catch (Exception c) {
                                                        c.printStackTrace();
                                                    }
                                                } catch (Exception c) {
                                                    c.printStackTrace();
                                                }
                                            }
                                        })
                                        .create();

                                // Disables Try when no trials are left; the dialog's buttons only
                                // exist once it is shown, hence the show listener.
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        try {
                                            if (AppSettings.trialsLeftToPrint == 0) {
                                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            }
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                try {
                                    onSavePDFClicked("save");
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                            }
                        } catch (Exception p) {
                            p.printStackTrace();
                        }
                    }
                });

                // Print
                holder6.lin_wear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppSettings.trackEvent("Improvements", "print clicked", recipe.getName(), false);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                        try {
                            // Offer a trial or upgrade when premium is required
                            if (!AppSettings.cookbookPremiumTest && AppSettings.premiumOptionAvailable) {
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setCancelable(true)
                                        .setTitle(R.string.premiumFeature)
                                        .setMessage(context.getString(R.string.youHave) + " " + AppSettings.trialsLeftToPrint + context.getString(R.string.youHave2))
                                        .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    // Print's Try also checks trialsLeftToPrint itself,
                                                    // so at zero nothing is printed and no trial is
                                                    // used.
                                                    if (AppSettings.trialsLeftToPrint == 0) ;
                                                    else {
                                                        onSavePDFClicked("print");
                                                        AppSettings.decrementTrialsLeft();
                                                    }
                                                } catch (Exception c) {
                                                    c.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.cancel();
                                                    MainActivity.handleDeepLink("recipes.example/premium", context.getString(R.string.premium_title), supportFragmentManager, false);
                                                    try {
                                                        AppSettings.trackEvent("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                    } catch (Exception c) {
                                                        c.printStackTrace();
                                                    }
                                                } catch (Exception c) {
                                                    c.printStackTrace();
                                                }
                                            }
                                        })
                                        .create();
                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        try {
                                            if (AppSettings.trialsLeftToPrint == 0) {
                                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            }
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                try {
                                    onSavePDFClicked("print");
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                            }

                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });


                break;
            }

            case "directionsTitle":
                final DirectionsTitleHolder holder7 = (DirectionsTitleHolder) holder;
                holder7.direrctions.setText(context.getString(R.string.direrctions_list));
                holder7.direrctions.setTypeface(bodyFont);
                try {
                    // showCookingModeAd is called once per adapter, on the first bind of the
                    // directions title.
                    if (!checkedInstructions) {
                        recipeFragment.showCookingModeAd();
                        checkedInstructions = true;
                    }
                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;

            case "directions":
                final DirectionsTextHolder holder8 = (DirectionsTextHolder) holder;
                // All direction text is shown as one block taken from getIngredientsText().
                holder8.ingretextPop1212.setText(recipe.getIngredientsText());
                holder8.ingretextPop1212.setTypeface(bodyFont);
                break;

            case "info":
                final InfoHolder holder5 = (InfoHolder) holder;
                // Show the recipe's info box (title, name, description) linking to its deeplink
                try {
                    // getRaw() is filled by RecipeMoreDetails; until then nothing in this row is
                    // set or shown by this code.
                    if (recipe.getRaw() != null) {
                        boolean flag2_3 = false;
                        try {
                            // JSONObject.getString throws for a missing key, so each field has its
                            // own try, and a missing key only leaves that field out.
                            if (recipe.getRaw().getString("title") != null) {
                                holder5.title5.setText(recipe.getRaw().getString("title"));
                                holder5.combined2.setVisibility(View.VISIBLE);
                                holder5.title5.setVisibility(View.VISIBLE);
                                flag2_3 = true;
                            }

                        } catch (Exception b) {
                            b.printStackTrace();
                        }
                        try {
                            if (recipe.getRaw().getString("name") != null) {
                                holder5.addNew.setText(recipe.getRaw().getString("name"));
                                holder5.combined2.setVisibility(View.VISIBLE);
                                holder5.addNew.setVisibility(View.VISIBLE);
                                flag2_3 = true;
                            }

                        } catch (Exception b) {
                            b.printStackTrace();
                        }
                        try {
                            if (recipe.getRaw().getString("desc") != null) {
                                holder5.commentscomment1.setText(recipe.getRaw().getString("desc"));
                                flag2_3 = true;
                                holder5.combined2.setVisibility(View.VISIBLE);
                                holder5.commentscomment1.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception b) {
                            b.printStackTrace();
                        }
                        // The row becomes tappable only when at least one of title, name or
                        // description was shown; the tap follows the "deeplink" key.
                        if (flag2_3) {
                            try {
                                holder5.combined2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (recipe.getRaw().getString("deeplink") != null)
                                                MainActivity.handleDeepLink(recipe.getRaw().getString("deeplink"), "", supportFragmentManager, false);
                                        } catch (Exception c) {
                                            c.printStackTrace();
                                        }
                                    }
                                });
                                holder5.cus_view_dir.setVisibility(View.VISIBLE);
                            } catch (Exception z) {
                                z.printStackTrace();
                            }
                        }

                    }
                } catch (Exception p) {
                    p.printStackTrace();
                }

                break;
            case "nativead":
                try {
                    final NativeAdHolder adHolder = (NativeAdHolder) holder;
                    imageLoader.displayImage(appSetting.adImg, adHolder.recipeshareimg, options);

                    adHolder.rel_full.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String link = appSetting.adDeeplink;
                                // For the cooking mode ad the recipe code is added to the link:
                                // "x?a=1" becomes "x?a=1&code=C1", and "x" becomes "x?code=C1".
                                if (appSetting.adPackage != null && appSetting.adPackage.equals("cookingmode") && link != null) {
                                    if (link.contains("?"))
                                        link += "&code=" + recipe.getCode();
                                    else
                                        link += "?code=" + recipe.getCode();
                                }
                                try {
                                    AppSettings.trackEvent("Cooking mode", "opened", "from docked", true);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                try {
                                    AppSettings.trackEvent("Cooking mode", "deeplink", appSetting.adDeeplink, true);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                try {
                                    AppSettings.trackEvent("Cooking mode", "imageurl", appSetting.adImg, true);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                // The link opens through MainActivity's deep link handler, with
                                // the recipe name as the title.
                                MainActivity.handleDeepLink(link, recipe.getName(), ((MainActivity) context).getSupportFragmentManager(), false);
                            } catch (Exception c) {
                                c.printStackTrace();
                            }
                        }
                    });
                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;
            case "imageUploads":
                final ImageUploadsHolder holder9 = (ImageUploadsHolder) holder;
                try {
                    holder9.uploadTextView.setTypeface(bodyFont);
                } catch (Exception c) {
                    c.printStackTrace();
                }

                // The card's tap follows the same signed-in rule as the add-photo tile in
                // loadUploadImages.
                holder9.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (AppSettings.loggedIn) {
                                try {
                                    showImageUploadDialog();
                                } catch (Exception p) {
                                    p.printStackTrace();
                                }
                                try {
                                    AppSettings.trackEvent("image upload", "add image button", recipe.getName() + " #" + recipe.getCode(), false);
                                } catch (Exception p) {
                                    p.printStackTrace();
                                }
                            } else if (AppSettings.checkConnection(context, false)) {
                                try {
                                    ((MainActivity) context).showSignInDialog();
                                } catch (Exception r) {
                                    r.printStackTrace();
                                }
                            }
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });
                if (AppSettings.checkConnection(context, false)) {
                    try {
                        // Load the uploaded images once
                        if (!screenFlag) {
                            // The screen size is read once here, before any photo popup needs it.
                            checkScreenLayout();
                            imageUploadLink = true;
                            screenFlag = true;
                            new ImagesLoadTask().execute();
                        }

                        // After a successful load the card is hidden, the strip shown, and the
                        // thumbnails added only once; after a failed parse the card stays and the
                        // strip and title are hidden.
                        if (uploadListLoaded) {
                            if (!featuredUploadLoaded) {
                                holder9.cardView.setVisibility(View.GONE);
                                holder9.imagesTitle.setVisibility(View.VISIBLE);
                                holder9.horizontal_scroll.setVisibility(View.VISIBLE);
                                loadUploadImages(imageArray, usersArray, uploadnames, holder9);
                            }
                        } else if (errorFlag) {
                            holder9.cardView.setVisibility(View.VISIBLE);
                            holder9.horizontal_scroll.setVisibility(View.GONE);
                            holder9.imagesTitle.setVisibility(View.GONE);
                        }
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                }

                break;
            case "related":

                final RelatedGridHolder holder11 = (RelatedGridHolder) holder;
                // With no related recipes yet, RelatedAsync starts once, guarded by recipeIndex.
                if (relatedRecipes == null || relatedRecipes.size() == 0) {
                    if (recipeIndex == 0) {
                        recipeIndex = 1;
                        new RelatedAsync().execute();
                    }

                }
                // The grid gets its adapter and click listener on the first bind; RelatedAsync
                // resets the flag when it creates a new adapter.
                if (!checkedRecipeIndex) {
                    relatedRecipesAdapter = new RelatedRecipesAdapter();
                    holder11.relatedgrid.setAdapter(relatedRecipesAdapter);
                    holder11.relatedgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            try {
                                android.support.v4.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                                Fragment fragment = new com.garrivia.germanrecipes.grid.RecipeFragment();
                                try {
                                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                Bundle bundle = new Bundle();
                                // The tapped related recipe opens in a new RecipeFragment on the
                                // back stack, named after that recipe.
                                bundle.putSerializable("recipe", relatedRecipes.get(position));
                                fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.frame_container, fragment);
                                fragmentTransaction.addToBackStack(relatedRecipes.get(position).getName());

                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Related recipe loaded", "Language- " + AppSettings.language + " country- " + AppSettings.simCountry, false);
                                } catch (Exception c) {
                                    c.printStackTrace();
                                }
                                fragmentTransaction.commit();
                            } catch (Exception c) {
                                c.printStackTrace();
                            }
                        }
                    });
                    checkedRecipeIndex = true;
                }
                break;

            case "RelatedTitle":

                final RelatedTitleHolder holder12 = (RelatedTitleHolder) holder;
                // The related title shows only once related recipes exist.
                if (relatedRecipes != null && relatedRecipes.size() > 0)
                    holder12.subtitledir.setVisibility(View.VISIBLE);
                else
                    holder12.subtitledir.setVisibility(View.GONE);
                break;

            case "dmca":
                try {
                    final ReportHolder holder14 = (ReportHolder) holder;
                    holder14.ingretextPop1212.setTypeface(bodyFont);
                    holder14.report_rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                try {
                                    AppSettings.trackEvent("Recipe interactions", "Recipe Reported", recipe.getName() + " #" + recipe.getCode(), true);
                                } catch (Exception c) {
                                    c.printStackTrace();

                                }
                                // The report page's endpoint is kept Base64 encoded; the recipe
                                // code and the common query parameters are appended before it
                                // opens in a WebViewFragment.
                                String URL = "aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==";
                                byte[] temp = Base64.decode(URL, 0);
                                String newURL = new String(temp);
                                String url = newURL + "?code=" + recipe.getCode() + appSetting.buildQueryParams();
                                Fragment fragment = new com.garrivia.germanrecipes.OtherFragments.WebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                fragment.setArguments(bundle);
                                android.support.v4.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                                transaction.replace(R.id.frame_container, fragment, "Report recipe");
                                transaction.addToBackStack("Report recipe");
                                transaction.commit();
                            } catch (Exception u) {
                                u.printStackTrace();
                            }
                        }
                    });

                } catch (Exception c) {
                    c.printStackTrace();
                }
                break;
            case "share":

                final ShareHolder holder61 = (ShareHolder) holder;
                holder61.sharerecipe1.setTypeface(bodyFont);
                // Share the recipe
                holder61.shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The bottom share button opens the same chooser as the options row's
                            // share.
                            shareRecipe();
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                        try {
                            AppSettings.trackEvent("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                            FlurryAgent.logEvent("Recipe Share Bottom");
                        } catch (Exception c) {
                            c.printStackTrace();

                        }
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "recipe");
                            bundle.putString("item_id", recipe.getName());
                            ((MainActivity) context).analytics.logEvent("share", bundle);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }
                });
                break;


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
        // i is the view type, which getItemViewType makes equal to the position, so it indexes
        // rowTypes directly; an unknown string returns null.
        RecyclerView.ViewHolder result = null;

        switch (rowTypes.get(i)) {
            case "mainImg":
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detailed_img_layout, parent, false);
                result = new MainImageHolder(view);
                break;

            case "mainVideo":
                final View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detailed_img_layout_video, parent, false);
                result = new VideoHolder(view1);
                break;

            case "mealPlan":
                final View view10 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mealplanner_layout, parent, false);
                result = new MealPlanHolder(view10);
                break;


            case "ingredientsTitle":
                final View view8 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ingredients_list, parent, false);
                result = new IngredientsTitleHolder(view8);
                break;

            case "ingredients":
                final View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ingredient_text_layout, parent, false);
                result = new IngredientHolder(view2);
                break;

            case "comments":
                final View view3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comments_layout, parent, false);
                result = new CommentsHolder(view3);
                break;

            case "options":
                final View view4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.combined_nutritional_wear, parent, false);
                result = new NutritionHolder(view4);
                break;
            case "info":
                final View view40 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recipeinfo_layout, parent, false);
                result = new InfoHolder(view40);
                break;

            case "directionsTitle":
                final View view7 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_list, parent, false);
                result = new DirectionsTitleHolder(view7);
                break;

            case "directions":
                final View view5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.directions_text_layout, parent, false);
                result = new DirectionsTextHolder(view5);
                break;

            case "RelatedTitle":
                final View view11 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.related_title, parent, false);
                result = new RelatedTitleHolder(view11);
                break;

            case "related":
                final View view12 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.relatedscroll, parent, false);
                result = new RelatedGridHolder(view12);
                break;
            case "share":
                final View view13 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_recipe, parent, false);
                result = new ShareHolder(view13);
                break;
            case "dmca":
                final View view14 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_layout, parent, false);
                result = new ReportHolder(view14);
                break;
            // "print" reuses NutritionHolder with its own layout, which must contain the view ids
            // that holder looks up.
            case "print":
                final View view15 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.print_layout, parent, false);
                result = new NutritionHolder(view15);
                break;
            case "imageUploads":
                final View view16 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.imageslide, parent, false);
                result = new ImageUploadsHolder(view16);
                break;
            case "nativead":
                final View view6 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nativead_popuplike, parent, false);
                result = new NativeAdHolder(view6);
                break;
        }

        return result;

    }

    /**
     * Header views for an image recipe: title, main image, favourite icon and prep time.
     */
    public static class MainImageHolder extends RecyclerView.ViewHolder {
        public TextView maintitle;
        public ImageView mainimg;
        public ImageView recipeshareimg;
        public ImageView imagefav1sd;
        public TextView timetext;

        public MainImageHolder(View itemView) {
            super(itemView);
            maintitle = (TextView) itemView.findViewById(R.id.maintitle);
            mainimg = (ImageView) itemView.findViewById(R.id.mainimg);
            recipeshareimg = (ImageView) itemView.findViewById(R.id.recipeshareimg);
            imagefav1sd = (ImageView) itemView.findViewById(R.id.imagefav1sd);
            timetext = (TextView) itemView.findViewById(R.id.timetext);
        }
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public TextView maintitle;
        public ImageView recipeshareimg;
        public ImageView imagefav1sd;
        public TextView timetext;

        public VideoHolder(View itemView) {
            super(itemView);
            maintitle = (TextView) itemView.findViewById(R.id.maintitle);
            recipeshareimg = (ImageView) itemView.findViewById(R.id.recipeshareimg);
            imagefav1sd = (ImageView) itemView.findViewById(R.id.imagefav1sd);
            timetext = (TextView) itemView.findViewById(R.id.timetext);
        }
    }

    public static class MealPlanHolder extends RecyclerView.ViewHolder {
        public TextView mealplanner;
        public ImageView mealplannerimg;
        public RelativeLayout rel_mealplanner;

        public MealPlanHolder(View itemView) {
            super(itemView);
            mealplanner = (TextView) itemView.findViewById(R.id.mealplanner_text);
            mealplannerimg = (ImageView) itemView.findViewById(R.id.mealplanner_button);
            rel_mealplanner = (RelativeLayout) itemView.findViewById(R.id.rel_mealplanner);
        }
    }

    public static class IngredientsTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;
        public TextView add_all_txt;
        public ImageView add_all_img;
        public LinearLayout add_all;


        public IngredientsTitleHolder(View itemView) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            add_all_txt = (TextView) itemView.findViewById(R.id.add_all_txt);
            add_all_img = (ImageView) itemView.findViewById(R.id.add_all_img);
            add_all = (LinearLayout) itemView.findViewById(R.id.add_all);

        }
    }

    public static class IngredientHolder extends RecyclerView.ViewHolder {
        public ImageView imagePlus;
        public TextView ingretextPOP;
        public RelativeLayout rel_ingretext;

        public IngredientHolder(View itemView) {
            super(itemView);
            imagePlus = (ImageView) itemView.findViewById(R.id.imagePlus);
            ingretextPOP = (TextView) itemView.findViewById(R.id.ingretextPOP);
            rel_ingretext = (RelativeLayout) itemView.findViewById(R.id.rel_ingretext);
        }
    }

    /**
     * Serves both the options and print rows; in the print layout lin_share and lin_wear are the
     * save and print buttons.
     */
    public static class NutritionHolder extends RecyclerView.ViewHolder {

        TextView Nutrition_title;
        TextView Servings_title;
        TextView wear_txt;
        TextView share_txt;

        RelativeLayout lin_calorie;
        RelativeLayout lin_serving;
        RelativeLayout lin_wear;
        RelativeLayout lin_share;


        public NutritionHolder(View itemView) {
            super(itemView);
            Nutrition_title = (TextView) itemView.findViewById(R.id.Nutrition_title);
            Servings_title = (TextView) itemView.findViewById(R.id.Servings_title);
            share_txt = (TextView) itemView.findViewById(R.id.share_txt);
            wear_txt = (TextView) itemView.findViewById(R.id.wear_txt);
            lin_calorie = (RelativeLayout) itemView.findViewById(R.id.lin_calorie);
            lin_serving = (RelativeLayout) itemView.findViewById(R.id.lin_serving);
            lin_wear = (RelativeLayout) itemView.findViewById(R.id.lin_wear);
            lin_share = (RelativeLayout) itemView.findViewById(R.id.lin_share);
        }
    }

    /**
     * Three comment slots, each a layout with text and author, plus the header and the tappable
     * container.
     */
    public static class CommentsHolder extends RecyclerView.ViewHolder {
        public TextView commentscomment1;
        public TextView user1name;
        public TextView commentscomment2;
        public TextView user2name;
        public TextView commentscomment3;
        public TextView user3name;
        public TextView title5;
        public TextView addNew;
        public RelativeLayout view1;
        public RelativeLayout view2;
        public RelativeLayout view3;
        LinearLayout combined;

        public CommentsHolder(View itemView) {
            super(itemView);
            commentscomment1 = (TextView) itemView.findViewById(R.id.commentscomment1);
            user1name = (TextView) itemView.findViewById(R.id.commentsUser1);
            commentscomment2 = (TextView) itemView.findViewById(R.id.commentscomment2);
            user2name = (TextView) itemView.findViewById(R.id.commentsUser2);
            commentscomment3 = (TextView) itemView.findViewById(R.id.commentscomment3);
            user3name = (TextView) itemView.findViewById(R.id.commentsUser3);
            title5 = (TextView) itemView.findViewById(R.id.commentsHeader);
            addNew = (TextView) itemView.findViewById(R.id.commentsWriteNew);
            view1 = (RelativeLayout) itemView.findViewById(R.id.comments_layout1);
            view2 = (RelativeLayout) itemView.findViewById(R.id.comments_layout2);
            view3 = (RelativeLayout) itemView.findViewById(R.id.comments_layout3);
            combined = (LinearLayout) itemView.findViewById(R.id.comment_rel);
        }
    }

    public static class RelatedTitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitledir;

        public RelatedTitleHolder(View itemView) {
            super(itemView);
            subtitledir = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    public static class RelatedGridHolder extends RecyclerView.ViewHolder {

        public GridView relatedgrid;

        public RelatedGridHolder(View itemView) {
            super(itemView);
            relatedgrid = (GridView) itemView.findViewById(R.id.related_grid);
        }
    }

    public static class DirectionsTextHolder extends RecyclerView.ViewHolder {
        public TextView ingretextPop1212;

        public DirectionsTextHolder(View itemView) {
            super(itemView);
            ingretextPop1212 = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
        }
    }

    public static class DirectionsTitleHolder extends RecyclerView.ViewHolder {
        public TextView direrctions;

        public DirectionsTitleHolder(View itemView) {
            super(itemView);
            direrctions = (TextView) itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * The info row reuses comment-style ids for its title, name and container.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {
        public TextView title5;
        public TextView addNew;
        public TextView commentscomment1;
        LinearLayout combined2;
        View cus_view_dir;


        public InfoHolder(View itemView) {
            super(itemView);
            title5 = (TextView) itemView.findViewById(R.id.commentsTitle);
            addNew = (TextView) itemView.findViewById(R.id.commentsWriteNew);
            commentscomment1 = (TextView) itemView.findViewById(R.id.infoTitleDesc);
            combined2 = (LinearLayout) itemView.findViewById(R.id.comment_rel);
            cus_view_dir = itemView.findViewById(R.id.cus_view_dir);
        }
    }

    public static class ShareHolder extends RecyclerView.ViewHolder {
        public TextView sharerecipe1;
        public RelativeLayout shareView;

        public ShareHolder(View itemView) {
            super(itemView);
            sharerecipe1 = (TextView) itemView.findViewById(R.id.sharerecipe_1);
            shareView = (RelativeLayout) itemView.findViewById(R.id.shareView);
        }

    }

    public static class ReportHolder extends RecyclerView.ViewHolder {

        public TextView ingretextPop1212;
        public RelativeLayout report_rel;

        public ReportHolder(View itemView) {
            super(itemView);
            ingretextPop1212 = (TextView) itemView.findViewById(R.id.ingretextPOP1212);
            report_rel = (RelativeLayout) itemView.findViewById(R.id.report_rel);
        }
    }

    /**
     * Holds the add-photo card and the horizontal thumbnail strip that loadUploadImages fills.
     */
    public static class ImageUploadsHolder extends RecyclerView.ViewHolder {
        public LinearLayout thumbnailsLayout;
        //for uploading the image
        public CardView cardView;
        public TextView uploadTextView;
        public TextView imagesTitle;
        public HorizontalScrollView horizontal_scroll;

        public ImageUploadsHolder(View itemView) {
            super(itemView);
            thumbnailsLayout = (LinearLayout) itemView.findViewById(R.id.linear);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            uploadTextView = (TextView) itemView.findViewById(R.id.textView);
            imagesTitle = (TextView) itemView.findViewById(R.id.imagesTitle);
            horizontal_scroll = (HorizontalScrollView) itemView.findViewById(R.id.horizontal_scroll);
        }
    }

    public static class NativeAdHolder extends RecyclerView.ViewHolder {

        public ImageView recipeshareimg;
        public RelativeLayout rel_full;

        public NativeAdHolder(View itemView) {
            super(itemView);
            rel_full = (RelativeLayout) itemView.findViewById(R.id.relTapNativeAd);
            recipeshareimg = (ImageView) itemView.findViewById(R.id.nativeAdImg);
        }
    }

    /*
     * Generates the PDF in the background, writes it to Downloads, then prints it or offers to open it.
     */
    public class PrintTask extends AsyncTask<Void, Void, Void> {
        String action;
        /**
         * True only when the PDF was written; otherwise onPostExecute does nothing.
         */
        boolean opened = false;
        private PdfDocument result;

        public PrintTask(String action) {
            // action is "save" or "print", the two values the print row passes to
            // onSavePDFClicked.
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Bitmap image1;
                // Only the action "save" embeds the cached picture. "print" produces a PDF without
                // a picture.
                if (action.equals("save")) {
                    try {
                        image1 = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImageUrl(), ImageLoader.getInstance().getMemoryCache()).get(0);
                    } catch (Exception p) {
                        p.printStackTrace();
                        image1 = null;
                    }
                } else {
                    image1 = null;
                }

                // Arguments: the prep time as duration, getDifficulty() as servings, the
                // ingredient lines of getSteps() and the direction steps of getIngredients().
                result = RecipeDetailAdapter.get(recipe.getName(), recipe.getPrepTime(), recipe.getDifficulty(), "http://recipe-site.example/recipe/" + recipe.getCode(), image1, recipe.getSteps(), recipe.getIngredients(), context);
                if (result != null) {
                    // The file is named after the recipe, which printMyPdfDoc and openPdfDoc rely
                    // on to find it.
                    opened = onWriteToDownloadsForm(recipe.getName(), result);
                }
            } catch (Exception c) {
                c.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread: "print" hands the saved file to the print framework,
                // "save" asks whether to open it.
                if (opened) {
                    if (action.equals("print"))
                        printMyPdfDoc(context, recipe.getName());
                    else if (action.equals("save"))
                        showOpenPdfDialog();
                }
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
    }

    /*
     * Posts the viewed images with the "likeaction" flag to the server.
     */
    private class UnlikeAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return postData("API_KEY_PLACEHOLDER", "getrecipeimages");
        }

        @Override
        protected void onPostExecute(String s) {
        }

        // Method to send post data:
        private String postData(String flag, String action) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                AppSettings.routeToServer(httpclient);
                String URL = "aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw";
                byte[] temp = Base64.decode(URL, 0);
                String newURL = new String(temp);
                HttpPost httppost = new HttpPost(newURL);
                String sharedID = AppSettings.cookbookId;
                // Posts one "img" pair per tapped photo, repeating the key, followed by the flag
                // and the user id.
                String[] images = upLoadArrayImageName.toArray((new String[upLoadArrayImageName.size()]));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < images.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair("img", images[i]));
                }
                nameValuePairs.add(new BasicNameValuePair("flag", "likeaction"));
                nameValuePairs.add(new BasicNameValuePair("userid", sharedID));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 stores the body; any other status stores an error text with the
                // code.
                if (statusCode == 200) {
                    HttpEntity resEntity = response.getEntity();
                    lastResponse = EntityUtils.toString(resEntity);

                } else {
                    lastResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // When the request throws, the value left by the previous request is returned.
            return lastResponse;
        }
    }

    /*
     * Posts the viewed images with the "likeaction" flag to the server.
     */
    private class LikeAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return postData("API_KEY_PLACEHOLDER", "getrecipeimages");
        }

        @Override
        protected void onPostExecute(String s) {

        }

        // Method to send post data:
        private String postData(String flag, String action) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                AppSettings.routeToServer(httpclient);
                String URL = "aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw";
                byte[] temp = Base64.decode(URL, 0);
                String newURL = new String(temp);
                HttpPost httppost = new HttpPost(newURL);
                String sharedID = AppSettings.cookbookId;
                // The body has the same shape as UnlikeAsync's: every tapped photo, the likeaction
                // flag and the user id.
                String[] images = upLoadArrayImageName.toArray((new String[upLoadArrayImageName.size()]));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < images.length; i++) {
                    nameValuePairs.add(new BasicNameValuePair("img", images[i]));
                }
                nameValuePairs.add(new BasicNameValuePair("flag", "likeaction"));
                nameValuePairs.add(new BasicNameValuePair("userid", sharedID));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                // Status 200 stores the body in the shared lastResponse, any other status an error
                // text.
                if (statusCode == 200) {
                    HttpEntity resEntity = response.getEntity();
                    lastResponse = EntityUtils.toString(resEntity);

                } else {
                    lastResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return lastResponse;
        }
    }

    /*
     * Loads the images users uploaded for this recipe, with uploader details and like data.
     */
    private class ImagesLoadTask extends AsyncTask<Void, Void, String> {

        // Method to send post data:
        private String postData(String code, String flag, String userId) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                AppSettings.routeToServer(httpclient);
                String newURL = "aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw";
                byte[] temp = Base64.decode(newURL, 0);
                newURL = new String(temp);
                HttpPost httppost = new HttpPost(newURL);
                String[] images = upLoadArrayImageName.toArray((new String[upLoadArrayImageName.size()]));
                // The form body is attached only while imageUploadLink is set; the uploads row
                // sets it before starting this task.
                if (imageUploadLink) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("recipeid", code));
                    nameValuePairs.add(new BasicNameValuePair("flag", flag));
                    nameValuePairs.add(new BasicNameValuePair("userid", userId));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity resEntity = response.getEntity();
                    lastResponse = EntityUtils.toString(resEntity);
                } else {
                    lastResponse = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return lastResponse;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Asks for this recipe's images with the flag "getrecipeimages" and the signed-in
            // user's id.
            return postData(recipe.getCode(), "getrecipeimages", AppSettings.cookbookId);
        }

        @Override
        protected void onPostExecute(String s) {
            if (imageUploadLink) {
                try {
                    // The reply must be a JSON array of objects with img, userimage, username,
                    // likes and likeflag; the five arrays are replaced with ones of exactly that
                    // length. An error text or a missing key fails the parse and sets errorFlag.
                    JSONArray dataArr = new JSONArray(s);
                    uploadCount = dataArr.length();
                    count = dataArr.length();
                    imageArray = new String[uploadCount];
                    usersArray = new String[uploadCount];
                    uploadnames = new String[uploadCount];
                    likeCounts = new String[uploadCount];
                    likeFlag = new String[uploadCount];
                    for (int i2 = 0; i2 < uploadCount; i2++) {
                        JSONObject catObj = dataArr.getJSONObject(i2);
                        imageArray[i2] = catObj.getString(image);
                        usersArray[i2] = catObj.getString("userimage");
                        uploadnames[i2] = catObj.getString("username");
                        likeCounts[i2] = catObj.getString("likes");
                        likeFlag[i2] = catObj.getString("likeflag");
                        // a liked image shows at least one like
                        if (likeCounts[i2].equals("0") && likeFlag[i2].equals("1"))
                            likeCounts[i2] = "1";
                    }

                    // Cleared so the loaded state is not parsed again.
                    imageUploadLink = false;
                    uploadListLoaded = true;
                } catch (Exception c) {
                    errorFlag = true;
                }
            }
            try {
                // Rebinds so the uploads row swaps the card for thumbnails, or keeps it after an
                // error.
                notifyDataSetChanged();
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
    }

    /*
     * Loads the latest comments of the recipe.
     */
    public class CommentsAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A fresh list replaces the old one before the request starts.
                comments = new com.garrivia.germanrecipes.model.EntryList();
                String url1 = "https://recipes-api.example/api/comments.php?type=json&code=" + recipe.getCode() + appSetting.buildQueryParams();

                // doInBackground expects getSyncClient() to run the handler before get() returns,
                // so onPostExecute refreshes with a filled list.
                appSetting.getSyncClient().get(url1, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (response != null) {
                            try {
                                JSONObject catObj = new JSONObject(new String(response));
                                // The server's comment count becomes the separator, which the
                                // comments header puts between its two strings.
                                comments.setSeparator(catObj.getString("count"));
                                JSONArray commentsJsonArray = catObj.getJSONArray("comments");
                                for (int k = 0; k < commentsJsonArray.length(); k++) {
                                    JSONObject currentObject = commentsJsonArray.getJSONObject(k);
                                    // Each entry keeps the author name, the comment text and its
                                    // index in the reply.
                                    comments.addEntry(currentObject.getString("name"),
                                            currentObject
                                                    .getString("value"), k);
                                }
                            } catch (Exception c) {

                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    }
                });

            } catch (Exception c) {
                c.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // No refresh while a tip is open; the data waits for the next bind.
                if (!tipDisplayed)
                    notifyDataSetChanged();
            } catch (Exception c) {
                c.printStackTrace();
            }
        }

    }

    /**
     * List adapter for the nutrition dialog: tt holds names, tt2 values, and the count t is fixed
     * when the adapter is built, so arr_len must not exceed either list.
     */
    public class MyAdapter12 extends ArrayAdapter<String> {

        final int t;
        ArrayList<String> tt;
        ArrayList<String> tt2;

        public MyAdapter12(Context context, int textViewResourceId,
                           ArrayList<String> objects, ArrayList<String> objects2, int arr_len) {
            super(context, textViewResourceId, objects);
            t = arr_len;
            tt = objects;
            tt2 = objects2;

        }

        @Override
        public int getCount() {
            return t;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the recycled convertView is not reused.
            convertView = new View(context);

            convertView = inflater.inflate(R.layout.nutritional_text_layout, null);
            TextView minitext = (TextView) convertView.findViewById(R.id.nut_name_text);
            TextView minitext2 = (TextView) convertView.findViewById(R.id.nut_val_text);

            minitext.setTypeface(bodyFont);
            minitext.setText(tt.get(position));

            minitext2.setTypeface(bodyFont);
            minitext2.setText(tt2.get(position));

            // Even rows get the same grey stripe as the ingredient rows.
            if (position % 2 == 0) {
                // Set background color for even-indexed positions
                convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            }

            return convertView;
        }

    }

    /*
     * Shows a dialog with the detailed nutritional data of the recipe.
     */
    public class NutritionFactsAsync extends AsyncTask<Void, Void, Void> {
        ProgressWheel loader5;
        Dialog dialog1;
        final ArrayList<String> nutNames = new ArrayList<String>();
        final ArrayList<String> nutValues = new ArrayList<String>();
        int len = 0;
        int error = 0;

        @Override
        protected void onPreExecute() {
            // The dialog appears with a spinning progress wheel before the request starts.
            try {
                dialog1 = new Dialog(context);
                dialog1.setCancelable(true);
                dialog1.setContentView(R.layout.full_nutrition);
                dialog1.setTitle("Detailed Nutritional Data");
                loader5 = (ProgressWheel) dialog1.findViewById(R.id.progress_wheel);
                loader5.setVisibility(View.VISIBLE);
                dialog1.show();
            } catch (Exception c) {
                c.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9ZnVsbF9udXRyaXRpb25hbF91cmwmdXJsPQ==";
            byte[] temp = Base64.decode(url, 0);
            String url12 = new String(temp);
            // The recipe code is appended to the decoded base URL.
            url12 += recipe.getCode();

            appSetting.getSyncClient().get(url12, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    JSONArray temp2;
                    try {
                        // The reply's "tiles" array supplies pairs of nutrition name and value; a
                        // parse failure sets error to 1, which leaves the wheel spinning and the
                        // list empty.
                        temp2 = new JSONObject(new String(response)).getJSONArray("tiles");
                        len = temp2.length();
                        for (int i = 0; i < temp2.length(); i++) {
                            JSONObject catObj = temp2
                                    .getJSONObject(i);
                            nutNames.add(catObj.getString("nutrition"));
                            nutValues.add(catObj.getString("value"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        error = 1;
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                }
            });
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Only when error is 0 is the wheel hidden and the list filled with len rows.
            if (error == 0) {
                try {
                    loader5.setVisibility(View.INVISIBLE);
                    ListView lv = (ListView) dialog1.findViewById(R.id.listView_nutrition);
                    lv.setAdapter(new MyAdapter12(context, 1, nutNames, nutValues, len));
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }

        }

    }

    /*
     * Loads the recipe's extra attributes (info box data).
     */
    public class RecipeMoreDetails extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Asks the grid endpoint for this recipe's attributes with type=attr.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?page="
                        + recipe.getCode() + "&type=attr" + appSetting.buildQueryParams();
                appSetting.getSyncClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject catObj = new JSONObject(new String(response));
                            // The "attr" object becomes recipe.getRaw(), which the info row reads;
                            // a missing key or a bad reply leaves the previous value.
                            recipe.setRaw(catObj.getJSONObject("attr"));
                        } catch (Exception c) {
                            c.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    }
                });
            } catch (Exception c) {
                c.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Skipped while a tip is open, so the info row waits for the next bind.
                if (!tipDisplayed)
                    notifyDataSetChanged();
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
    }

    /*
     * Loads calories and, if missing, the servings of the recipe.
     */
    public class CalorieInfoAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String URL = "aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9bnV0cml0aW9uYWxfdXJsJnVybD0=";
                byte[] temp = Base64.decode(URL, 0);
                String newURL = new String(temp);
                String url12 = newURL + recipe.getCode();
                appSetting.getSyncClient().get(url12, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        JSONArray temp12;
                        try {
                            JSONObject temp = new JSONObject(new String(bytes));
                            temp12 = temp.getJSONArray("list");
                            // Only the first element of "list" is used.
                            temp = temp12.getJSONObject(0);
                            String jsonString = temp.getString("calorie");
                            // The calorie value is stored unless it is "0" or empty; e.g. "250"
                            // makes the options row show "250 Calories".
                            if (jsonString != null && !jsonString.equals("0") && !jsonString.isEmpty())
                                recipe.setServings(jsonString);
                            jsonString = recipe.getDifficulty();
                            // The serving count is taken from the reply only when the recipe has
                            // none, that is null, empty or "-".
                            if (jsonString == null || jsonString.isEmpty() || jsonString.equals("-"))
                                recipe.setDifficulty(temp.getString("serving"));
                        } catch (Exception c) {
                            c.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    }
                });
            } catch (Exception c) {
                c.printStackTrace();
            }
            return null;


        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Skipped while a tip is open.
                if (!tipDisplayed)
                    notifyDataSetChanged();
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
    }

    /*
     * Grid adapter for the related recipes.
     */
    public class RelatedRecipesAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            int len = 0;
            if (relatedRecipes != null)
                len = relatedRecipes.size();
            return len;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Views are filled only when first inflated; a recycled convertView is returned as it
            // is.
            if (convertView == null) {
                convertView = new View(context);
                convertView = inflater.inflate(R.layout.related, null);
                TextView myTitle = (TextView) convertView.findViewById(R.id.relatedname);
                try {
                    myTitle.setText(relatedRecipes.get(position).getName().toUpperCase());
                    myTitle.setTypeface(titleFont);
                } catch (Exception c) {
                    c.printStackTrace();
                }
                ImageView myImage = (ImageView) convertView.findViewById(R.id.relatedimg);
                try {
                    imageLoader.displayImage(relatedRecipes.get(position).getImageUrl(), myImage);
                } catch (Exception c) {
                    c.printStackTrace();
                }
            }

            return convertView;
        }

    }

    /*
     * Reads up to four related recipes from the locally stored recipe JSON.
     */
    public class RelatedAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs only while nothing has been loaded.
            if (relatedRecipes == null || relatedRecipes.size() <= 0) {
                try {
                    favouritesStore.open();
                    // The related list comes from JSON stored locally per recipe code: an object
                    // with a "relatedRecipes" array.
                    String json = favouritesStore.getRelatedList(recipe.getCode());
                    favouritesStore.close();
                    if (json != null && !json.isEmpty() && !json.equals("null")) {
                        JSONArray jsonArr = new JSONObject(json).getJSONArray("relatedRecipes");
                        relatedRecipes = new ArrayList<>();
                        for (int k = 0; k < jsonArr.length(); k++) {

                            JSONObject catObj = jsonArr

                                    .getJSONObject(k);
                            com.garrivia.germanrecipes.model.Recipe rec = new com.garrivia.germanrecipes.model.Recipe();
                            try {
                                rec.setCode(catObj.getString("code"));
                                rec.setName(catObj.getString("name"));
                                try {
                                    // A related recipe without "img" gets an empty image URL; one
                                    // without code or name is skipped.
                                    rec.setImageUrl(catObj.getString("img"));
                                } catch (Exception h) {
                                    rec.setImageUrl("");
                                    h.printStackTrace();
                                }
                                relatedRecipes.add(rec);
                                // At most four recipes are kept; the fourth ends the task at once.
                                if (relatedRecipes.size() == 4)
                                    return null;
                            } catch (Exception r) {
                                r.printStackTrace();
                            }
                        }
                    }
                } catch (Exception b) {
                    b.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // If the grid adapter does not exist yet, one is created and checkedRecipeIndex
                // cleared so the next bind attaches it.
                if (relatedRecipesAdapter == null) {
                    relatedRecipesAdapter = new RelatedRecipesAdapter();
                    checkedRecipeIndex = false;
                }

                // Refreshes once when recipes were found and no tip is open; otherwise the grid
                // fills on a later bind.
                if (relatedRecipes != null && relatedRecipes.size() > 0 && !relatedLoaded && !tipDisplayed) {
                    relatedLoaded = true;
                    relatedRecipesAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            } catch (Exception c) {
                c.printStackTrace();
            }
        }
    }

}
