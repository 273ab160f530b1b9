package com.garrivia.germanrecipes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.germanrecipes.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import recipeserver.RecipeServer;

/**
 * The app's start (not a test): boots Robolectric, starts the recipe server's stand-in, launches
 * SplashScreen as the launcher would, runs until MainActivity shows its home screen, saves
 * target/start.png and prints the screen's title and home rows.
 */
public class Start {

    /**
     * JUnitCore runs Run under the Robolectric runner, which supplies the Android classes a plain
     * main() lacks; each failure's trace is printed before exiting.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the run had no failures, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes draw() put real pixels into the bitmap. The qualifiers fix the screen
     * at 411 by 891 dp at xhdpi (2x), about 822 by 1782 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            RecipeServer server = AppLauncher.startServer();
            MainActivity main = AppLauncher.chooseFirstLanguage(AppLauncher.launch());
            RecyclerView rows = AppLauncher.homeRows(main);

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist; FileOutputStream does not create it and
            // throws instead.
            try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            // Only the rows laid out on screen are children, not every item of the adapter.
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("Row " + (i + 1) + ": " + texts(rows.getChildAt(i)));
            }
            System.out.println("Screenshot: target/start.png");
            server.stop();
        }

        /**
         * Joins the shown, non-empty texts depth-first, each followed by a space. Buttons and edit
         * fields are TextViews and count too.
         */
        private static String texts(View view) {
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                return view.isShown() && text.length() > 0 ? text + " " : "";
            }
            StringBuilder all = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return all.toString();
        }
    }
}
