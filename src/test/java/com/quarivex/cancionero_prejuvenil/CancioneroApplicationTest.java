/*
 * Checks that the application's start turns a lyric font size stored as a float into an integer,
 * and leaves an integer already stored alone; onCreate is called by hand to run the start again on
 * the same app.
 */
package com.quarivex.cancionero_prejuvenil;

import static org.junit.Assert.assertEquals;

import com.quarivex.cancionero_prejuvenil.data.LocalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CancioneroApplicationTest {

    @Test
    public void startMigratesAFloatFontSizeAndKeepsAnInteger() {
        CancioneroApplication app = (CancioneroApplication) RuntimeEnvironment.getApplication();
        LocalPreferences prefs = new LocalPreferences(app);

        prefs.setFloat("lyricFontSize", 1.5f);
        app.onCreate();
        assertEquals(Integer.class, prefs.getType("lyricFontSize"));
        assertEquals(100, prefs.getInt("lyricFontSize", 0));

        // A second start with 75 stored as an integer must keep it, so the start has to check the
        // stored type before rewriting.
        prefs.setInt("lyricFontSize", 75);
        app.onCreate();
        assertEquals(75, prefs.getInt("lyricFontSize", 0));
    }
}
