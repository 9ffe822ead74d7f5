/*
 * Binds chord names into a ChordAdapter view holder under Robolectric to check that every chord
 * used by the bundled songs gets an image. It also checks that reusing one holder for a chord
 * without an image leaves the image empty, instead of keeping the chord bound before it.
 */
package com.quarivex.cancionero_prejuvenil.adapters;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;

import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChordAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyChordOfTheDataShowsItsImage() {
        // Album ids 1 to 4 are the four bundled albums.
        for (int albumId = 1; albumId <= 4; albumId++) {
            for (Song song : HardcodedDatabase.getInstance().getSongs(albumId)) {
                ChordAdapter adapter = new ChordAdapter(song.getChords(), app);
                // One holder is created per song and rebound for each position, the same way a
                // recycled row would be.
                ChordAdapter.ChordViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    adapter.onBindViewHolder(holder, i);
                    // The chord name is the failure message, so a failure names the chord that has
                    // no image.
                    assertNotNull(song.getChords().get(i), holder.imageView.getDrawable());
                }
            }
        }
    }

    @Test
    public void recycledRowOfAChordWithoutImageShowsNoOtherChord() {
        ChordAdapter adapter = new ChordAdapter(Arrays.asList("C", "Cmaj7"), app);
        ChordAdapter.ChordViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);

        adapter.onBindViewHolder(holder, 0);
        // Binding "C" first puts a drawable on the holder, so this bind must clear it for the null
        // check below to pass.
        adapter.onBindViewHolder(holder, 1);
        assertNull(holder.imageView.getDrawable());
    }
}
