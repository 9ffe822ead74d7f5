/*
 * Checks, under Robolectric, the album list adapter built over the bundled albums: it must report
 * four rows, each row's name view must show its album's name, the first three rows must show
 * covers inflated from three specific drawable resources, and the fourth must have no cover at
 * all.
 */
package com.quarivex.cancionero_prejuvenil.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumAdapterTest {

    @Test
    public void rowsShowNamesAndTheFirstThreeCovers() {
        // The adapter reads the no-argument HardcodedDatabase singleton, so the row count and
        // order checked below come from that bundled data.
        AlbumAdapter adapter = new AlbumAdapter(RuntimeEnvironment.getApplication(),
                HardcodedDatabase.getInstance().getAlbums());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Indexed by row position, so covers[0] must be the cover of the album at position 0.
        int[] covers = {R.drawable.una_decision_300x300, R.drawable.sembrando_futuro_300x300,
                R.drawable.avanzo_con_valor_300x300};

        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(adapter.getItem(i).getName(),
                    ((TextView) row.findViewById(R.id.albumName)).getText().toString());
            // A drawable keeps no resource id of its own, so the Robolectric shadow is asked which
            // resource it was created from.
            assertEquals(covers[i], shadowOf(((ImageView) row.findViewById(R.id.albumImage))
                    .getDrawable()).getCreatedFromResId());
        }
        View last = adapter.getView(3, null, parent);
        assertEquals("Cantos para compartir", ((TextView) last.findViewById(R.id.albumName)).getText().toString());
        // The fourth album, at position 3, has no cover, so its image view is left with no
        // drawable.
        assertNull(((ImageView) last.findViewById(R.id.albumImage)).getDrawable());
    }
}
