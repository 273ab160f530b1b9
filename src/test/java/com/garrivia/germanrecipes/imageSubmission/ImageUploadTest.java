package com.garrivia.germanrecipes.imageSubmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;
import com.garrivia.germanrecipes.AppLauncher;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import recipeserver.RecipeServer;

/** Photo uploads: picking a picture, sending it to the server, listing the user's uploads. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecipeServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startServer();
        // The cookbook id is written before the activity starts so it is read at launch; the
        // uploads are expected to carry it as userid.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("cookBkId", "cb7").commit();
        main = AppLauncher.returning();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ProgressDialog progress;

    /** Taps upload and waits for the dialog with the given message that ends it; returns the request the server got. */
    private Map<String, String> upload(ImageUploadActivity activity, int message) throws Exception {
        activity.findViewById(R.id.upload).performClick();
        // The dialog opened by the tap is taken as the progress dialog and kept so its final
        // progress can be checked.
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        String expected = app.getString(message);
        // Waits for an AlertDialog, other than the progress dialog, whose message is the given
        // string; the assert fails if none appears within the limit.
        assertTrue(AppLauncher.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != progress
                && d instanceof AlertDialog && expected.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 15000));
        // The first request flagged "store"; get() throws if the server received none.
        return server.received().stream().filter(r -> "store".equals(r.get("flag"))).findFirst().get();
    }

    /** A picture in the cache folder, as the camera or gallery leaves it. */
    private File jpeg(String name, int width, int height) throws Exception {
        File photo = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 or 32 by 32 bitmap at JPEG quality 90 still gives a non-empty file,
            // which the activity is expected to pass on.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedForTheRecipe() throws Exception {
        MainActivity.handleDeepLink("http://recipes.example/uploadrecipeimage/r101", "", main.getSupportFragmentManager(), true);
        // Cancel in the dialog the link opens is what leads to the picker activity read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Named in full because the imported MainActivity is the one in Activities.
        com.garrivia.germanrecipes.imageSubmission.MainActivity picker =
                Robolectric.buildActivity(com.garrivia.germanrecipes.imageSubmission.MainActivity.class, pick).setup().get();

        File photo = jpeg("photo.jpg", 64, 48);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery's answer is simulated with a file Uri of the cached photo.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent chosen = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageUploadActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(2, chosen.getIntExtra("state_two", 0));
        assertTrue(new File(chosen.getStringExtra("key")).length() > 0);
        ImageUploadActivity activity = Robolectric.buildActivity(ImageUploadActivity.class, chosen).setup().get();
        Map<String, String> sent = upload(activity, R.string.view_submissions_msg);

        assertEquals("POST", sent.get(":method"));
        assertEquals("cb7", sent.get("userid"));
        assertEquals("r101", sent.get("recipeid"));
        assertEquals("recipesub", sent.get("type"));
        assertNotNull("the photo part", sent.get("fileToUpload"));
        assertEquals(100, progress.getProgress());
        // A successful upload turns ads off and stores the imageuploaded flag.
        assertTrue(AppSettings.adsDisabled);
        assertTrue(AppSettings.prefs.getBoolean("imageuploaded", false));
    }

    @Test
    public void anUploadWithoutATypeIsSentAsAnImageUploadAndListedInMyPhotos() throws Exception {
        File photo = jpeg("plain.jpg", 32, 32);
        // No "type" extra is given, so the upload is expected as "imgupload" with the photo part
        // named uploaded_file.
        Intent chosen = new Intent(app, ImageUploadActivity.class).putExtra("shortCode", "r102").putExtra("userID", "cb7")
                .putExtra("action", "gallery").putExtra("state_two", 2).putExtra("key", photo.getAbsolutePath());
        Map<String, String> sent = upload(Robolectric.buildActivity(ImageUploadActivity.class, chosen).setup().get(), R.string.after_approval);

        assertEquals("imgupload", sent.get("type"));
        assertNotNull("the photo part", sent.get("uploaded_file"));

        // My photos: the user's own upload, not another cook's.
        MainActivity.handleDeepLink("http://recipes.example/imageuploads", "", main.getSupportFragmentManager(), true);
        // Exactly one row: the upload just made by cb7.
        assertTrue(AppLauncher.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return shown instanceof ImageUploadFragment && shown.getView() != null
                    && ((RecyclerView) shown.getView().findViewById(R.id.recycler_view)).getChildCount() == 1;
        }, 10000));
        Map<String, String> asked = server.received().stream().filter(r -> "getuserimages".equals(r.get("flag"))).findFirst().get();
        assertEquals("cb7", asked.get("userid"));

        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The viewer shows the user id followed by the pending state.
        assertEquals("cb7 - pending", ((TextView) viewer.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void aFailedUploadIsShownAsFailed() throws Exception {
        File photo = jpeg("lost.jpg", 32, 32);
        Intent chosen = new Intent(app, ImageUploadActivity.class).putExtra("shortCode", "r102").putExtra("userID", "cb7")
                .putExtra("state_two", 2).putExtra("key", photo.getAbsolutePath());
        ImageUploadActivity activity = Robolectric.buildActivity(ImageUploadActivity.class, chosen).setup().get();
        // Stopped after setup but before the tap, so the upload cannot reach the server.
        server.stop();
        activity.findViewById(R.id.upload).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();

        // Any dialog newer than the sending one ends the wait; it must be an AlertDialog titled
        // "Upload failed".
        assertTrue(AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() != sending, 15000));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upload failed", String.valueOf(shadowOf(shown).getTitle()));
    }
}
