package com.garrivia.germanrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.NowCard.HttpPostService;
import com.garrivia.germanrecipes.database.FavouritesStore;
import com.garrivia.germanrecipes.grid.HomeFragment;
import com.garrivia.germanrecipes.grid.RecipeFragment;
import com.garrivia.germanrecipes.model.Recipe;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import recipeserver.RecipeServer;

/** Pushes (GCMIntentService), the meal-plan alarm (NotificationPublisher), the install referrer (CTReceiver) and the Now card's auth code (NowCard/). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecipeServer server;
    private GCMIntentService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        // Same preferences as AppLauncher.returning, so the app starts past the terms and language
        // screens.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putBoolean("termsaccepted", true).putBoolean("language_set", true)
                .putString("lang", "en").putBoolean("firstrun", false).commit();
        // One service instance; the tests call onMessage on it directly.
        service = Robolectric.buildService(GCMIntentService.class).create().get();
        // Each test is a new start of the app: Home's once-a-process push registration runs again.
        Field checked = HomeFragment.class.getDeclaredField("updatesChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Extras come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Intent push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static Intent opened(Notification notification) {
        // The intent saved in the PendingIntent is what a tap on the notification starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void deeplinkPushWhileHomeIsOpenStaysInTheTrayAndItsNotificationOpensTheRecipe() throws Exception {
        AppLauncher.homeRows(AppLauncher.returning());
        // Waits for Home's DISPLAY_MESSAGE receiver before pushing, so the push is sent while Home
        // is listening.
        assertTrue("Home listens for pushes", AppLauncher.waitFor(() -> !shadowOf(app)
                .getReceiversForIntent(new Intent("com.garrivia.cookbook.DISPLAY_MESSAGE")).isEmpty(), 10000));
        service.onMessage(app, push("deeplink", "https://recipes.example/recipe/r101",
                "message", "Heute: Wiener Schnitzel", "category_display", "Klassiker"));
        shadowOf(Looper.getMainLooper()).idle();

        // Pushes are posted under id 112.
        Notification notification = notifications.getNotification(112);
        assertNotNull(notification);
        Intent tap = opened(notification);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://recipes.example/recipe/r101", tap.getStringExtra("deeplinkURL"));
        // notifyID lets the opened MainActivity cancel this notification.
        assertEquals(112, tap.getIntExtra("notifyID", 0));
        FavouritesStore store = new FavouritesStore(app);
        store.open();
        assertNotNull("the recipe page is stored before the tap", store.getRecipe("r101"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(AppLauncher.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container) instanceof RecipeFragment, 10000));
        assertNull("opening it cancels the notification", notifications.getNotification(112));
    }

    @Test
    public void homeOnlineRegistersThisDeviceWithTheServer() throws Exception {
        // cookBkId is sent to the server as "_id".
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("cookBkId", "cb7").commit();
        AppLauncher.homeRows(AppLauncher.returning());
        // The GCM client's answer starts GCMIntentService, as Android does for its receiver.
        assertTrue(AppLauncher.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 10000));
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
        String regId = registration.getStringExtra("registration_id");
        // Delivers the registration to the service as Android would start it.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

        // gcmUpdated is set once registration with the server is done.
        assertTrue(AppLauncher.waitFor(() -> app.getSharedPreferences(app.getPackageName(), 0)
                .getBoolean("gcmUpdated", false), 15000));
        List<Map<String, String>> posts = server.received().stream()
                .filter(r -> "gcm".equals(r.get("type"))).collect(Collectors.toList());
        // Exactly two posts of type "gcm", each with the new id and the stored cookBkId.
        assertEquals(2, posts.size());
        for (Map<String, String> post : posts) {
            assertEquals(regId, post.get("regId"));
            assertEquals("cb7", post.get("_id"));
        }
        assertEquals(regId, GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void pushesObeyTheToggleAndOldAndChatPushesOpenInAppLinks() {
        // With push_toggle off, a push posts nothing.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("push_toggle", false).commit();
        service.onMessage(app, push("deeplink", "https://recipes.example/favourites", "message", "Hallo"));
        assertEquals(0, notifications.size());

        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("push_toggle", true).commit();
        service.onMessage(app, push("price", "Neue Suppen", "category", "Suppen", "category_display", "Suppen"));
        // Category pushes open a recipecategory link, without a scheme.
        assertEquals("recipes.example/recipecategory/Suppen", opened(notifications.getNotification(112)).getStringExtra("deeplinkURL"));

        service.onMessage(app, push("chat", "1", "price", "Antwort vom Team"));
        // The chat push reuses id 112, replacing the earlier notification, and opens the feedback
        // link.
        assertEquals("recipes.example/feedback", opened(notifications.getNotification(112)).getStringExtra("deeplinkURL"));
    }

    @Test
    public void homePushesRefreshTheStoredHomeAndTheKillswitchFlushesFirst() {
        FavouritesStore store = new FavouritesStore(app);
        store.open();
        // A stored recipe the home feed does not list.
        Recipe gone = new Recipe();
        gone.setCode("zz1");
        gone.setName("Withdrawn");
        store.saveRecipes(new ArrayList<>(Collections.singletonList(gone)));

        service.onMessage(app, push("updatehomepage", "1"));
        store.open();
        // Updating the home stores its version and the listed recipes but keeps zz1.
        assertFalse(store.getHomeVersion("en").isEmpty());
        assertNotNull("listed recipes are fetched", store.getRecipe("r105"));
        assertNotNull(store.getRecipe("zz1"));

        // The killswitch drops every stored recipe, then fetches the home again: zz1 is gone and
        // r105 is back.
        service.onMessage(app, push("killswitch", "1"));
        store.open();
        assertNull(store.getRecipe("zz1"));
        assertNotNull(store.getRecipe("r105"));
        assertTrue(store.getHomeJson("en").contains("Suppen"));
        // Neither push posts a notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationPublisherPostsTheNotificationItIsGiven() throws Exception {
        Notification notification = new Notification.Builder(app).setContentTitle("Sunday lunch")
                .setSmallIcon(R.mipmap.ic_launcher).build();
        // Sends an explicit broadcast carrying the notification and its id, the two extras
        // NotificationPublisher is given.
        app.sendBroadcast(new Intent(app, NotificationPublisher.class)
                .putExtra("notification", notification).putExtra("notification-id", 42));
        AppLauncher.waitFor(() -> notifications.getNotification(42) != null, 2000);

        assertNotNull(notifications.getNotification(42));
    }

    @Test
    public void aNowCardAuthCodeIsForwardedToTheServerOverHttps() throws Exception {
        // GetAuthCodeService's answer when the Now auth service gives an auth code.
        app.sendBroadcast(new Intent("com.google.api.services.samples.now.nowsampleclient.BROADCAST")
                .setPackage(app.getPackageName()).putExtra("method", "GetAuthCode")
                .putExtra("user", "cb7").putExtra("authCode", "4/nowcode"));
        // Delivers the broadcast, which starts HttpPostService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent post = shadowOf(app).getNextStartedService();
        assertEquals(HttpPostService.class.getName(), post.getComponent().getClassName());
        // The target URL travels in the "method" extra and must use https.
        assertTrue(post.getStringExtra("method"), post.getStringExtra("method").startsWith("https://"));

        Robolectric.buildService(HttpPostService.class, post).create().startCommand(0, 1);
        assertTrue(AppLauncher.waitFor(() -> server.received().stream()
                .anyMatch(r -> "4/nowcode".equals(r.get("authCode")) && "cb7".equals(r.get("user"))), 10000));
    }

    @Test
    public void installReferrerIsReportedWithItsSource() throws Exception {
        // Sent explicitly to CTReceiver; "utm_source" in the referrer is reported as "src".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setClass(app, CTReceiver.class)
                .putExtra("referrer", "utm_source=newsletter"));

        assertTrue(AppLauncher.waitFor(() -> server.received().stream()
                .anyMatch(r -> "newsletter".equals(r.get("src"))), 10000));
        Map<String, String> sent = server.received().stream().filter(r -> r.containsKey("src")).findFirst().get();
        // The referrer is sent as a GET that includes the stored language.
        assertEquals("GET", sent.get(":method"));
        assertEquals("en", sent.get("lang"));
    }
}
