/*
 * Opens the about screen through Robolectric's full lifecycle, checks the version line and both
 * link labels as shown, and checks that the up action closes it.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.quarivex.cancionero_prejuvenil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsLinksAndVersionAndGoesBack() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        assertEquals("Cancionero Prejuvenil v 1.1.1",
                ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        assertEquals("Sitio Oficial",
                ((TextView) activity.findViewById(R.id.website_link)).getText().toString());
        assertEquals("Soundcloud",
                ((TextView) activity.findViewById(R.id.soundcloud_link)).getText().toString());

        // android.R.id.home is the id the toolbar's up arrow reports; isFinishing is true once the
        // screen has called finish in answer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
