/*
 * Checks the main screen: its title and welcome card, and the recent-songs list, whose position 0
 * is a header view and whose later positions are Song items. With no history one placeholder row
 * shows and nothing opens; with history the songs stored through LocalDataHelper appear newest
 * first and a tap starts the song screen with that id. It also checks that dismissing the card
 * persists across launches and that the header's album button and the about menu item start their
 * screens.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.data.LocalDataHelper;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithWelcomeCardAndPlaceholderRow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Cancionero", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeCard).getVisibility());
        ListView list = activity.findViewById(R.id.recentSongList);
        // The header at position 0 and the placeholder at 1.
        assertEquals(2, list.getCount());
        assertEquals("Sin canciones recientes", ((Song) list.getItemAtPosition(1)).getName());

        // Neither the header nor the placeholder opens anything.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        // Null: neither click started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recentSongsShowNewestFirstAndOpenOnTap() throws InterruptedException {
        // History is written straight through LocalDataHelper before the screen exists, so the
        // screen must read it when created.
        LocalDataHelper recent = new LocalDataHelper(RuntimeEnvironment.getApplication());
        recent.addRecentSong(HardcodedDatabase.getInstance().getSong(101));
        Thread.sleep(1100); // the stored open time counts seconds
        // Recorded more than a second after 101, so it must come first.
        recent.addRecentSong(HardcodedDatabase.getInstance().getSong(201));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.recentSongList);
        assertEquals(3, list.getCount());
        assertEquals(201, (int) ((Song) list.getItemAtPosition(1)).getId());
        assertEquals(101, (int) ((Song) list.getItemAtPosition(2)).getId());

        // Position 1 is the first song below the header.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(201, opened.getIntExtra("songId", 0));
    }

    @Test
    public void dismissedWelcomeCardStaysHiddenOnRelaunch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The card's first child is taken as a container whose second child dismisses the card;
        // the test depends on that child order.
        ViewGroup card = activity.findViewById(R.id.welcomeCard);
        ((ViewGroup) card.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.GONE, card.getVisibility());

        // A new screen starts from stored state, so the card stays hidden only if the dismissal
        // was saved.
        MainActivity relaunched = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, relaunched.findViewById(R.id.welcomeCard).getVisibility());
    }

    @Test
    public void albumButtonOpensThatAlbumAndMenuOpensAbout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The welcome card's parent is the header; its third child is the album button, so
        // changing the header's child order breaks this lookup.
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.welcomeCard).getParent();
        header.getChildAt(2).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("albumId", 0));

        // getNextStartedActivity removed the album intent it returned, so the next call returns
        // the about screen's.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
