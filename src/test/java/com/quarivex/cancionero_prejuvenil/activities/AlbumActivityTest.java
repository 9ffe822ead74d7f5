/*
 * Opens the album screen for one album id and checks, against the bundled data, the toolbar title,
 * the row count, the first row's name and preview, that a row tap starts the song screen with that
 * song's id, and that up closes the screen.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void showsTheAlbumsSongsAndOpensOne() {
        // The album is chosen by the albumId extra, the only extra given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("albumId", 2);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        AlbumActivity activity = controller.get();

        assertEquals("Sembrando futuro", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        TextView name = list.getChildAt(0).findViewById(R.id.songName);
        TextView preview = list.getChildAt(0).findViewById(R.id.songLyricsPreviewView);
        assertEquals("Semilla", name.getText().toString());
        assertEquals("Una semilla en la tierra", preview.getText().toString());

        // A null view is passed, so the click listener must work from the position; position 1 is
        // the second song.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), opened.getComponent().getClassName());
        // A missing extra would read as the default 0 and fail this check.
        assertEquals(202, opened.getIntExtra("songId", 0));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle, including onDestroy.
        controller.destroy();
    }
}
