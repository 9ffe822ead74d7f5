/*
 * Finds the launcher through the package manager and loads its class by name, so whatever activity
 * the manifest marks as launcher is the one started, driven to its visible state with the launch
 * intent. It then prints the toolbar title, each visible text in the list's first child and every
 * song row below the headers, and draws the window's decor view into an off-screen bitmap. Native
 * graphics mode makes that drawing produce real pixels.
 */
package com.quarivex.cancionero_prejuvenil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity as a device would,
 * prints what the main screen shows and saves its picture to target/main-screen.png.
 * Run with: mvn -B test -Dtest=MainScreenLaunch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenLaunch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher, and the next statement then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so views are measured and
        // laid out before they are read or drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + launcher.getSimpleName());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        ListView list = activity.findViewById(R.id.recentSongList);
        // Child 0 is the first visible row, taken as the header; this holds while the list is
        // scrolled to the top.
        printTexts(list.getChildAt(0), "Header: ");
        // Header positions come first, so counting starts after them and every remaining item is
        // read as a Song.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Song song = (Song) list.getItemAtPosition(i);
            System.out.println("Row: " + song.getName() + " | " + song.getLyricsPreview());
        }

        View decor = activity.getWindow().getDecorView();
        // The size comes from the last layout pass; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Depth-first walk; a hidden ViewGroup skips its whole subtree, and views that are neither
     * text nor groups print nothing.
     */
    private static void printTexts(View view, String prefix) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
