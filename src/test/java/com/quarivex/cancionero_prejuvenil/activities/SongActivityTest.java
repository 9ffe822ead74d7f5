/*
 * Exercises the song screen with the playback binder registered before each test. Screens are
 * opened by song id through one kept controller, and the previous screen is destroyed first, so
 * only one is alive. finishRendering calls the WebView's page-finished callback by hand and
 * advances the clock, since Robolectric's WebView renders nothing. Tests cover the generated
 * lyrics page, the recent-song record, the reveal of card and chord strip, the stored chord and
 * font settings, and that no scheduled work outlives a destroyed screen.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.data.LocalDataHelper;
import com.quarivex.cancionero_prejuvenil.data.LocalPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {
    private ActivityController<SongActivity> controller;

    @Before
    public void registerPlaybackBinder() {
        PlaybackHost.bind();
    }

    @After
    public void close() {
        // Null when a test already destroyed and cleared it, so the screen is not destroyed twice.
        if (controller != null) controller.destroy();
    }

    private SongActivity open(int songId) {
        if (controller != null) controller.destroy();
        controller = Robolectric.buildActivity(SongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongActivity.class).putExtra("songId", songId)).setup();
        return controller.get();
    }

    private static void finishRendering(SongActivity activity) {
        WebView web = activity.findViewById(R.id.webView);
        // The client the screen installed gets the page-finished call a real render would make.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // One second of main-looper time lets the delayed steps after rendering run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Before rendering finishes, the page already holds the lyrics, a white background and a call
     * showing chords, the song is recorded as recent and the card is still invisible.
     */
    @Test
    public void opensTheLyricsPageAndRecordsTheSong() {
        SongActivity activity = open(101);

        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Hoy empiezo un camino nuevo"));
        assertTrue(page.data.contains("background: #ffffff"));
        assertTrue(page.data.contains("showChords(true)"));
        assertEquals("Camino nuevo", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        // Index 0 is the most recently opened song.
        assertEquals(101, (int) new LocalDataHelper(activity).getRecentSongs(10).get(0).getId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.songCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadButton).getVisibility());

        // For song 102 both the download and player frames are taken out of layout.
        SongActivity withoutDownload = open(102);
        assertEquals(View.GONE, withoutDownload.findViewById(R.id.downloadFrame).getVisibility());
        assertEquals(View.GONE, withoutDownload.findViewById(R.id.playerFrame).getVisibility());
    }

    @Test
    public void renderedPageRevealsTheCardThenTheChordStrip() {
        SongActivity activity = open(101);
        finishRendering(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.songCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chordsFrame).getVisibility());
        // The strip is set up when the card's animation ends, which needs more looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView strip = activity.findViewById(R.id.my_recycler_view);
        assertEquals(4, strip.getChildCount());
        // Each chord tile is as wide as the strip is tall.
        assertEquals(strip.getHeight(), strip.getChildAt(0).getWidth());
        assertEquals(R.drawable.chord_c,
                shadowOf(((ImageView) strip.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Each menu action changes the page, the strip or the stored preferences, and a reopened
     * screen must restore them.
     */
    @Test
    public void chordsToggleAndFontSizeAreStoredAndApplied() {
        SongActivity activity = open(101);
        finishRendering(activity);
        Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
        WebView web = activity.findViewById(R.id.webView);

        // From the default shown state the toggle hides the strip, tells the page through a
        // javascript: URL, stores false and swaps the icon.
        menu.performIdentifierAction(R.id.show_chords, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.chordsFrame).getVisibility());
        assertEquals("javascript:showChords(false)", shadowOf(web).getLastLoadedUrl());
        assertFalse(new LocalPreferences(activity).getBoolean("showChords", true));
        assertEquals(R.drawable.chords_are_hidden,
                shadowOf(menu.findItem(R.id.show_chords).getIcon()).getCreatedFromResId());

        menu.performIdentifierAction(R.id.action_font_big, 0);
        // The font size is applied as WebView text zoom, in percent.
        assertEquals(125, web.getSettings().getTextZoom());

        SongActivity reopened = open(101);
        finishRendering(reopened);
        WebView reopenedWeb = reopened.findViewById(R.id.webView);
        assertEquals(125, reopenedWeb.getSettings().getTextZoom());
        // The stored setting is written into the newly generated page rather than sent afterwards.
        assertTrue(shadowOf(reopenedWeb).getLastLoadDataWithBaseURL().data.contains("showChords(false)"));
        assertEquals(View.GONE, reopened.findViewById(R.id.chordsFrame).getVisibility());
    }

    /**
     * After destroy, a second of looper time runs anything due; a zero next-task time means the
     * queue is empty, so no progress update keeps rescheduling itself.
     */
    @Test
    public void closedScreenLeavesNoProgressLoopRunning() {
        open(101);
        controller.destroy();
        controller = null;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
