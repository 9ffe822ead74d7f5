package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithWelcomeCardAndPlaceholderRow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Cancionero", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeCard).getVisibility());
        ListView list = activity.findViewById(R.id.recentSongList);
        assertEquals(2, list.getCount());
        assertEquals("Sin canciones recientes", ((Song) list.getItemAtPosition(1)).getName());
    }
}
