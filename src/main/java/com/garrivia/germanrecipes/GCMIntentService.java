/*
 * Handles GCM device registration and incoming push messages for the recipes app, turning push
 * payloads into system notifications and refreshing the local recipe database. onMessage sorts
 * each push by which extra it carries: the kill-switch and home-update pushes refresh home data
 * through fetchHomePage, and the other pushes post a notification through showNotification. For
 * deeplinks into a search, category or recipe, showNotification first asks fetchPage to download
 * and store that page. The appSettings field is shared state: fetchHomePage and fetchPage assign
 * it, and fetchRecipeList and the HTTP callbacks read it, so fetchRecipeList only works after one
 * of those two has run.
 */
package com.garrivia.germanrecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.model.Recipe;
import com.garrivia.germanrecipes.model.RecipeCategory;
import com.garrivia.germanrecipes.settings.AppSettings;
import com.garrivia.germanrecipes.settings.MessageBroadcaster;
import com.garrivia.germanrecipes.settings.UrlPatterns;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Rebuilt on each call to fetchHomePage or fetchPage; the response callbacks and
     * fetchRecipeList use whichever instance was assigned last.
     */
    AppSettings appSettings;
    /**
     * Filled lazily with the ImageLoader singleton the first time a deeplink push carries an image
     * URL.
     */
    ImageLoader imageLoader;
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * A null regId is only logged. Otherwise the UI is told through MessageBroadcaster and the ID
     * is sent to the server. A failure is printed and nothing is retried here.
     */
    @Override
    protected void onRegistered(Context context, String regId) {        
    	try{
			Log.i("GCMIntentService" ,"gcm Device registered: regId = " + regId);
			if(regId != null) {
				Log.i("GCMIntentService", "Device registered: regId = " + regId);
				MessageBroadcaster.broadcastMessage(context, "Your device registred with GCM");
				ServerRegistration.registerDevice(context, regId);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Removes the device from the server using the ID the library reports; any exception is
     * printed and swallowed.
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        try{
        	Log.i("GCMIntentService", "Device unregistered");
            ServerRegistration.unregisterDevice(context, regId);
        }catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Every branch is wrapped so that a malformed push is logged and dropped instead of crashing
     * the service.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	try{
    		Log.i("GCMIntentService", "Received message");
    		
    		// Only the first matching extra is handled, in this order: killswitch, updatehomepage,
    		// deeplink, chat, then the legacy format. A push that carries both killswitch and
    		// deeplink only triggers the flushing home refresh.
    		if(intent.hasExtra("killswitch")){
    			try{
    				// Passing true makes fetchHomePage rebuild the tables before it reads the
    				// stored home version. Neither refresh path shows a notification.
    				fetchHomePage(context, true);
    			} catch (Exception e) {
					e.printStackTrace();
				}
    		}else if(intent.hasExtra("updatehomepage")){
    			try{
    				fetchHomePage(context, false);
    			} catch (Exception e) {
					e.printStackTrace();
				}    			
    		}else if(intent.hasExtra("deeplink")){
    			
	    		Log.i("GCMIntentService", "Received deeplink push");
	    		
	    		// Bundle.getString returns null for a missing key, so message and imgURL can end
	    		// up null even after their defaults are set.
	    		String deeplinkURL = intent.getExtras().getString("deeplink");
	    		String category_display = "";
	    		// The default "1" means a high-priority notification with sound and vibration;
	    		// only "0" makes it quiet (see showNotification).
	    		String priority = "1";
	    		String message = "";
	    		String imgURL = "";
	    		
	    		if(intent.hasExtra("category_display")){
	    			try{category_display = intent.getExtras().getString("category_display");}catch(Exception e){e.printStackTrace();}
	    		}
	    		if(intent.hasExtra("priority")){
	    			try{priority = intent.getExtras().getString("priority");}catch(Exception e){e.printStackTrace();}
	    		}
	    		
	    		try{message = intent.getExtras().getString("message");}catch(Exception e){e.printStackTrace();}
	    		
	    		try{imgURL = intent.getExtras().getString("imgURL");}catch(Exception e){e.printStackTrace();}
	    		
	    		MessageBroadcaster.broadcastMessage(context, "");
	    		
	    		try{
		    		// HashMap accepts null values, so a push without a message still logs the
		    		// event.
		    		Map<String,String> eventParams = new HashMap<String, String>();
		    		eventParams.put("push message", message);
		    		eventParams.put("push category", category_display);
		    		FlurryAgent.logEvent("push notification received", eventParams);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		
	    		// A null or empty image URL skips the image download and goes straight to a
	    		// text-only notification.
	    		if(imgURL != null && !imgURL.isEmpty()){
	    			try{
	    				DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheOnDisk(true)
							.cacheInMemory(true)
							.displayer(new FadeInBitmapDisplayer(800, true, false, false))
							.resetViewBeforeLoading(true)
							.showImageForEmptyUri(R.drawable.tile_default)
							.showImageOnFail(R.drawable.tile_default)
							.showImageOnLoading(R.drawable.tile_default)
							.build();
			    		
			    		File cacheDir = StorageUtils.getCacheDirectory(context);
			    		
			    		// The configuration uses three download threads, a 5 s connect and 20 s
			    		// read timeout (5*1000 and 20*1000 ms), and an LRU disk cache capped at
			    		// 90,000,000 bytes in the app cache directory.
			    		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			    				.defaultDisplayImageOptions(options)
			    		        .threadPoolSize(3)
			    		        .imageDownloader(new BaseImageDownloader(context, 5*1000, 20*1000))
			    		        .diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 90000000L))
			    		        .build();
			    		
			    	    // The configuration is rebuilt and passed to init on every image push,
			    	    // before the singleton is fetched.
			    	    ImageLoader.getInstance().init(config);		    		
		    	
			    		if(imageLoader == null){
							imageLoader = ImageLoader.getInstance();
				    	}
			    		ImageSize targetSize = new ImageSize(400, 300); 
			    		// loadImageSync blocks until the image is decoded at about 400x300 or the
			    		// load fails. The preview can be null, and showNotification then falls
			    		// back to the text layout.
			    		Bitmap preview = imageLoader.loadImageSync(imgURL, targetSize);
			    		
			    		// If posting with the picture throws, the same notification is posted
			    		// again without it. The outer catch below does the same when the image
			    		// setup itself fails.
			    		try{
			    			showNotification(context, message, deeplinkURL, preview, category_display, priority);		    			
			    		}catch(Exception e){
			    			e.printStackTrace();
			    			showNotification(context, message, deeplinkURL, null, category_display, priority);
			    		}
			    		
	    			}catch (Exception e) {
						e.printStackTrace();
						showNotification(context, message, deeplinkURL, null, category_display, priority);
	    			}
	    		}else{
	    			showNotification(context, message, deeplinkURL, null, category_display, priority);	    			
	    		}
	    		
    		}else if(intent.hasExtra("chat")){
    			
    			Log.i("GCMIntentService", "Received chat push");
        		
        		// Chat pushes always open the fixed feedback deeplink. The text is read from the
        		// "price" extra, and the notification has an empty category label.
        		String deeplinkURL = "recipes.example/feedback";
        		String message = intent.getExtras().getString("price");
        		String priority = "1";
        		showNotification(context, message, deeplinkURL, null, "", priority);
    			
    		}else{
    			
    			Log.i("GCMIntentService", "Received old push");
    			
	    		// Legacy pushes also carry their text in "price". They are shown only when a
	    		// category is present; the category becomes a category deeplink.
	    		String message = intent.getExtras().getString("price");
	    		String category = "";
	    		String priority = "1";
	    		String category_display = "";
	    		
	    		if(intent.hasExtra("pushtype")){
	    			try{
	    				Integer.parseInt(intent.getExtras().getString("pushtype"));
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    		}
	    		if(intent.hasExtra("category")){
	    			try{category = intent.getExtras().getString("category");}catch(Exception e){e.printStackTrace();}
	    		}
	    		if(intent.hasExtra("priority")){
	    			try{priority = intent.getExtras().getString("priority");}catch(Exception e){e.printStackTrace();}
	    		}
	    		if(intent.hasExtra("img")){
	    			try{intent.getExtras().getString("img");}catch(Exception e){e.printStackTrace();}
	    		}
	    		if(intent.hasExtra("category_display")){
	    			try{category_display = intent.getExtras().getString("category_display");}catch(Exception e){e.printStackTrace();}
	    		}
	    		
	    		MessageBroadcaster.broadcastMessage(context, "");
	    		
	    		try{
		    		Map<String,String> eventParams = new HashMap<String, String>();
		    		eventParams.put("push message", message);
		    		eventParams.put("push category", category_display);
		    		FlurryAgent.logEvent("push notification received", eventParams);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		
	    		// For example, category "soups" gives a deeplink ending in /recipecategory/soups,
	    		// which makes showNotification prefetch that category through fetchPage.
	    		if(category != null && !category.isEmpty()){
	    			showNotification(context, message, "recipes.example/recipecategory/" + category, null, category_display, priority);
	    		}
    		}    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Log.i("GCMIntentService", "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
    	Log.i("GCMIntentService", "Received error: " + errorId);
    }

    /**
     * The library retries the failed operation according to the value returned by the base class.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
	private void showNotification(Context context, String msg, String deeplink, Bitmap bitmap, String category_display, String priority) {
    	
    	// Posts a single notification with ID 112 that opens MainActivity with the deeplink,
    	// message and category label. Nothing is posted if the "push_toggle" preference in the
    	// package-named preferences file is false. A failure to read the preference keeps the
    	// default of true.
    	boolean pushEnabled = true;
    	try{
    		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
    		pushEnabled = preferences.getBoolean("push_toggle", true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	if(pushEnabled){
    		try{
    			if(priority == null){
    				priority = "1";
    			}
    			// Only deeplinks into a search, category or recipe page are prefetched, so the
    			// screen has data when the notification is tapped. This runs before the
    			// notification is built.
    			if(deeplink != null && (deeplink.contains("/recipesearch/") || deeplink.contains("/recipecategory/") || deeplink.contains("/recipe/"))){
    				fetchPage(context, deeplink);
    			}

		        long when = System.currentTimeMillis();
		        // Devices before Jelly Bean use the deprecated constructor. That layout has no
		        // priority, big picture, big text or action button, so the bitmap is ignored
		        // there.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		            Notification notification = new Notification(R.mipmap.ic_launcher, msg, when);
					String appName = context.getString(R.string.app_name);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;		            
		            // Any priority other than "0", including values such as "2", adds the default
		            // sound and vibration.
		            if(!priority.equals("0")){
		            	notification.defaults |= Notification.DEFAULT_SOUND;
		            	notification.defaults |= Notification.DEFAULT_VIBRATE;
		            }		            
		            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		            Intent notificationIntent = new Intent(context, MainActivity.class);
		            notificationIntent.putExtra("deeplinkURL", deeplink);
		            notificationIntent.putExtra("message", msg);
		            notificationIntent.putExtra("tag", category_display);
		            // The notifyID extra matches the fixed notification ID 112, which MainActivity
		            // can use to refer to this notification.
		            notificationIntent.putExtra("notifyID", 112);
		            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
		            // overwrites its extras, so a tap always carries the most recent push's
		            // deeplink.
		            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		            notification.contentIntent = contentIntent;

		            // Reusing ID 112 replaces any notification still showing, so only the latest
		            // push stays visible.
		            notificationManager.notify(112, notification);
		        } else {   
		        	
		            Notification.Builder builder = new Notification.Builder(context);
		            builder.setContentTitle(context.getString(R.string.app_name))
		            	.setContentText(msg)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
		            	.setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
		            	.setAutoCancel(true);
		            
		            Notification notification;
		            
		            Intent notificationIntent = new Intent(context, MainActivity.class);
		            notificationIntent.putExtra("deeplinkURL", deeplink);
		            notificationIntent.putExtra("message", msg);
		            notificationIntent.putExtra("tag", category_display);
		            notificationIntent.putExtra("notifyID", 112);
		            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		            
		            builder.setContentIntent(contentIntent);
		            
		            // Priority "0" gives PRIORITY_LOW; every other value gives PRIORITY_HIGH.
		            if(priority.equals("0")){
		            	builder.setPriority(Notification.PRIORITY_LOW);
		            }else{
		            	builder.setPriority(Notification.PRIORITY_HIGH);
		            }
		            
		            // With a picture, the category label replaces the app name as the title, and
		            // the message becomes the summary under the big picture.
		            if (bitmap != null) {
		            	builder.setContentTitle(category_display);
		            	notification = new Notification.BigPictureStyle(builder).bigPicture(bitmap).setBigContentTitle(category_display).setSummaryText(msg).build();
					} else {						
		            	// Without a picture, an action button labelled with the category opens the
		            	// same intent as tapping the notification, and the full message shows as
		            	// big text.
		            	builder.addAction(R.drawable.ic_stat_notification_bar_icon_coobook, category_display, contentIntent);
		            	notification = new Notification.BigTextStyle(builder).bigText(msg).build();
					}
		            
		            // These flags are set on the built Notification, after the style has produced
		            // it from the builder.
		            notification.flags |= Notification.FLAG_AUTO_CANCEL;
		            if(!priority.equals("0")){
		            	notification.defaults |= Notification.DEFAULT_SOUND;
		            	notification.defaults |= Notification.DEFAULT_VIBRATE;
		            }

		            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		            notificationManager.notify(112, notification);
		        }
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
    	}
    	
    }

    /**
     * Downloads the given recipes and stores them in the local database.
     */
    private void fetchRecipeList(String url){
    	
    	// Downloads the recipes listed in url and stores them. It relies on appSettings having
    	// been set by fetchHomePage, which is its only caller.
    	try{
    		// Failure and retry callbacks do nothing, so a failed download leaves the missing
    		// recipes missing until a later refresh.
    		appSettings.getSyncClient().get(url, new AsyncHttpResponseHandler() {
        		
    			@Override
    		    public void onStart() {
    		        // called before request is started
    				
    		    }
    		    
    		    @Override
    		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    		        // called when response HTTP status is "200 OK"
    		    	String jsonString = new String(response);
	    			ArrayList<Recipe> recipeList = new ArrayList<Recipe>();
	    			// All recipes from one response are saved inside a single database
	    			// transaction. endTransaction is reached only when the whole array parses and
	    			// saves.
	    			appSettings.recipeDb.beginTransaction();
	            	try{
	            		JSONObject recipesObject = new JSONObject(jsonString);
	                	JSONArray recipes = recipesObject.getJSONArray("recipes");
	                	// A recipe missing id, name, ingredients or directions is skipped, and the
	                	// loop goes on with the rest.
	                	for(int i = 0; i < recipes.length(); i++){
	                		JSONObject object = recipes.getJSONObject(i);
	                		Recipe recipe = new Recipe();
	                		try{
	                			recipe.setCode(object.getString("id"));
		                		recipe.setName(object.getString("name"));
		                		recipe.setStepsJson(object.getString("ingredients"));
		                		recipe.setIngredientsJson(object.getString("directions"));
		                		// Image, duration, serves and calorie are optional; a missing
		                		// field is stored as an empty string instead of dropping the
		                		// recipe.
		                		try{recipe.setImageUrl(object.getString("img"));}catch(Exception e){recipe.setImageUrl("");e.printStackTrace();}
		                		try{recipe.setPrepTime(object.getString("duration"));}catch(Exception e){recipe.setPrepTime("");e.printStackTrace();}
		                		try{recipe.setDifficulty(object.getString("serves"));}catch(Exception e){recipe.setDifficulty("");e.printStackTrace();}
		                		try{recipe.setServings(object.getString("calorie"));}catch(Exception e){recipe.setServings("");e.printStackTrace();}		                		
		                		recipeList.add(recipe);
	                		}catch(Exception e){
	                			e.printStackTrace();
	                		}
	                	}
	                	// JSON fields go into the model as the code pairs them: "ingredients" into
	                	// steps, "directions" into ingredients, "serves" into difficulty and
	                	// "calorie" into servings.
	                	appSettings.recipeDb.saveRecipes(recipeList);
	                	appSettings.recipeDb.endTransaction();
	            	}catch(Exception e){
	        			e.printStackTrace();
	        		}
    		    }
    		    
    		    @Override
    			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
    					Throwable error) {
    				
    			}

    			@Override
    			public void onRetry(int retryNo) {
    				
    			}
    		});
    	}catch(Exception e){
			e.printStackTrace();
		}
    }


    /**
     * Asks the server for the home page, passing the stored home version. The stored home,
     * categories and any missing recipes are replaced only when the server reports a different
     * version. It returns true once the request has been issued and the database closed, whatever
     * the response; callers ignore the value.
     */
    private boolean fetchHomePage(Context context, Boolean flush) {

		boolean result =false;

		try {

			// A fresh AppSettings is created for each refresh, which also repoints the shared
			// field used by fetchRecipeList.
			appSettings = new AppSettings(context, null);
			if (flush)
				appSettings.recipeDb.setupTables();
			// The stored version is read after the optional table setup, so a kill-switch refresh
			// reads it from the rebuilt tables.
			final String version = appSettings.recipeDb.getHomeVersion(AppSettings.language);
			final String[] url = new String[1];
			url[0] = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT))
					+ "?page=home&type=home";
			// With no stored version the hversion parameter is left off. The response is then
			// always treated as new, because the version compared below is null.
			if (version != null && !version.isEmpty()) {
				url[0] += "&hversion=" + version;
			}
			url[0] += appSettings.buildQueryParams();

			// Failure and retry callbacks are empty, so a failed home request changes nothing
			// locally.
			appSettings
					.getSyncClient()
					.get(url[0],
							new AsyncHttpResponseHandler()
							{
								@Override
								public void onStart() {
									// called before request is started
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] response) {
									// called when response HTTP status is "200 OK"
									String jsonString = null;
									try {
										jsonString = new String(response);
										ArrayList<RecipeCategory> categoryList = new ArrayList<RecipeCategory>();
										JSONObject json;
										json = new JSONObject(jsonString);
										String serverVersion;
										serverVersion = json.getString("version");
										// An unchanged server version skips all parsing and
										// saving.
										if (version == null
												|| !serverVersion.equals(version)) {
											JSONObject home;
											home = json.getJSONObject("home");
											JSONArray categories = json
													.getJSONArray("category");
											JSONArray recipeList = json
													.getJSONArray("recipelist");
											// Each category keeps its "category" field as the name
											// and its "name" field as the ID. An entry missing
											// either field, or "recipes", is skipped on its own.
											for (int i = 0; i < categories
													.length(); i++) {
												JSONObject object = categories
														.getJSONObject(i);
												RecipeCategory category = new RecipeCategory();
												try {
													category.setName(object
															.getString("category"));
													category.setId(object
															.getString("name"));
													category.setRecipesJson(object
															.getString("recipes"));
													categoryList
															.add(category);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// Home and categories are saved in one transaction,
											// and the missing-code lookup runs inside it before it
											// is ended.
											appSettings.recipeDb
													.beginTransaction();
											appSettings.recipeDb
													.saveHome(home,
															serverVersion,
															AppSettings.language);
											appSettings.recipeDb
													.saveCategories(categoryList);
											// "recipelist" is a flat array of recipe codes that
											// the database compares against what it already
											// stores.
											ArrayList<String> recipeCodes = new ArrayList<String>();
											for (int i = 0; i < recipeList
													.length(); i++) {
												recipeCodes.add(recipeList
														.getString(i));
											}
											String missingCodes;
											missingCodes = appSettings.recipeDb
													.getMissingCodes(recipeCodes);
											appSettings.recipeDb
													.endTransaction();
											// getMissingCodes returns one string that goes
											// straight into the page parameter. An empty string
											// means every listed recipe is already stored, so no
											// second request is made.
											if (!missingCodes
													.isEmpty()) {
												String url = new String(
														Base64.decode(
																"aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=",
																Base64.DEFAULT))
														+ "?type=recipes&page="
														+ missingCodes
														+ appSettings
														.buildQueryParams();
												fetchRecipeList(url);
											}
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onRetry(int retryNo) {

								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
													  Throwable error) {

								}
							});

			// The database is closed as soon as get returns, while the callbacks above still use
			// the same recipeDb.
			appSettings.recipeDb.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
    }

	/**
	 * Prefetches the page a notification deeplink points to, but only when local data is missing.
	 * Category and search pages are stored as RecipeCategory rows, and recipe pages as Recipe
	 * rows. It returns true once the checks and any request are done; a deeplink that cannot be
	 * split or read is printed and returns false.
	 */
	private boolean fetchPage(final Context context, String deeplink) {
    		
		    	boolean result = false;
		    	
		    	try{
		    		appSettings = new AppSettings(context, null);
	    			String url = "";
	    			String type = "";
	    			String name = "";
			    	// The branches are checked in this order: category, recipe, then search. The
			    	// first substring match decides the page type.
			    	if(deeplink.contains("/recipecategory/")){
			    		// The page name is taken from the second piece of the split. A deeplink
			    		// with nothing after the pattern throws, and the outer catch turns that
			    		// into a false result.
			    		String page = UrlPatterns.category.split(deeplink)[1];
			    		name = page;
	    				url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=category&page=" + URLEncoder.encode(page) + appSettings.buildQueryParams();
	    				// type stays empty, and no request is sent, when isMoreRecipe reports the
	    				// category as already known.
	    				if(!appSettings.recipeDb.isMoreRecipe(page)){
			    			type = "category";
			    		}
			    	}else if(deeplink.contains("/recipe/")){
			    		String page = UrlPatterns.recipe.split(deeplink)[1];
	    				url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipes&page=" + page + appSettings.buildQueryParams();
				    	// A recipe is fetched only when getRecipe finds no stored row for that
				    	// code.
				    	if(appSettings.recipeDb.getRecipe(page) == null){
				    		type = "recipe";
				    	}
			    	}else if(deeplink.contains("/recipesearch/")){
			    		String search = UrlPatterns.search.split(deeplink)[1];
			    		name = search;
			    		url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=search&lang=" + AppSettings.language + "&page=" + URLEncoder.encode(search) + appSettings.buildQueryParams();
				    	// Search results are keyed by "search-" plus the language and the search
				    	// text, so the same query is cached separately for each language.
				    	if(!appSettings.recipeDb.isMoreRecipe("search-" + AppSettings.language + search)){
				    		type = "search";
				    	}
			    	}
			    	
			    	// An empty type means the data is already present or the deeplink matched none
			    	// of the three patterns. Either way only the database is closed.
			    	if(!type.isEmpty()){
			    		
			    		// Copied into final locals so the anonymous response handler can read
			    		// them.
			    		final String pageType = type;
			    		final String pageName = name;
			    		
	    				appSettings.getSyncClient().get(url, new AsyncHttpResponseHandler() {
				    		@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
								
							}
				    		@Override
				    	    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				    	        // called when response HTTP status is "200 OK"
				    			try{
				    				// Category and search responses are stored the same way; the
				    				// page type passed to saveCategory tells them apart.
				    				if ( pageType.equals("category") || pageType.equals("search") ) {
					    				RecipeCategory category;
						    			try{
						    				category =  new RecipeCategory();
						    				category.setName(pageName);
						    				JSONObject object;
					    			    	String jsonString = new String(response);
					    			    	object = new JSONObject(jsonString);
					    					JSONArray recipes;
					    					recipes = object.getJSONArray("recipes");
						    				try{
						    					// "topChips" is optional; when it is absent the
						    					// exception is ignored and the summary stays unset.
						    					JSONArray array = object.getJSONArray("topChips");
						    					if ( array != null ) {
						    						category.setSummary(array.toString());
						    					}
						    				}catch(Exception e){
						    				}
						    				// The raw JSON text of the recipes array is stored in
						    				// the slug field.
						    				category.setSlug(recipes.toString());
						    			}catch(Exception e){
						    				e.printStackTrace();
						    				// A response with no readable "recipes" array ends the
						    				// callback before anything is saved.
						    				return;
						    			}
						    			// The category is saved with the current language and a
						    			// trailing argument of 0.
						    			appSettings.recipeDb.saveCategory(category, pageType, AppSettings.language, 0);	
						    		}else if ( pageType.equals("recipe") ) {
						    			// Recipe responses use the same field mapping and
						    			// per-recipe skipping as fetchRecipeList, but are saved
						    			// without a transaction.
						    			String jsonString = new String(response);
										ArrayList<Recipe> recipeList = new ArrayList<Recipe>();
										try {
											JSONObject recipesObject = new JSONObject(jsonString);
											JSONArray recipes = recipesObject.getJSONArray("recipes");
											for (int i = 0; i < recipes.length(); i++) {
												JSONObject recipeObject = recipes.getJSONObject(i);
												Recipe recipeItem = new Recipe();
												try {
													recipeItem.setCode( recipeObject.getString("id") );
													recipeItem.setName(recipeObject.getString("name"));
													recipeItem.setStepsJson(recipeObject.getString("ingredients"));
													recipeItem.setIngredientsJson(recipeObject.getString("directions"));
													
													try { recipeItem.setImageUrl(recipeObject.getString("img")); } catch (Exception e) {
														recipeItem.setImageUrl("");
														e.printStackTrace();
													}
													try { recipeItem.setPrepTime(recipeObject.getString("duration")); } catch (Exception e) {
														recipeItem.setPrepTime("");
														e.printStackTrace();
													}
													try { recipeItem.setDifficulty(recipeObject.getString("serves")); } catch (Exception e) {
														recipeItem.setDifficulty("");
														e.printStackTrace();
													}
													try { recipeItem.setServings(recipeObject.getString("calorie")); } catch (Exception e) {
														recipeItem.setServings("");
														e.printStackTrace();
													}
													
													recipeList.add(recipeItem);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											appSettings.recipeDb.saveRecipes(recipeList);
										} catch (Exception e) {
											e.printStackTrace();
										}
						    		}
				    			}catch(Exception e){
				    				e.printStackTrace();
				    			}
				    		}
				    	});
			    	}
			    	
			    	// As in fetchHomePage, the database is closed right after the request is
			    	// issued, while the handler above still refers to it.
			    	appSettings.recipeDb.close();
			    	result = true;
		    	}catch(Exception e){
					e.printStackTrace();
				}		    	
    		return result;
    	}


}
