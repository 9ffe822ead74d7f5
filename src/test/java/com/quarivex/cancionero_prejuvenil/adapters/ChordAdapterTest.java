package com.quarivex.cancionero_prejuvenil.adapters;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChordAdapterTest {

    @Test
    public void recycledRowOfAChordWithoutImageShowsNoOtherChord() {
        Application app = RuntimeEnvironment.getApplication();
        ChordAdapter adapter = new ChordAdapter(Arrays.asList("C", "Cmaj7"), app);
        ChordAdapter.ChordViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertNull(holder.imageView.getDrawable());
    }
}
