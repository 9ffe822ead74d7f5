/*
 * At process start, loads the bundled song database from a raw resource into the HardcodedDatabase
 * singleton, then rewrites stored preferences. Application.onCreate runs before any activity, so
 * activities can later call HardcodedDatabase.getInstance() with no stream.
 */
package com.quarivex.cancionero_prejuvenil;

import android.app.Application;

import com.quarivex.cancionero_prejuvenil.data.LocalPreferences;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;

public class CancioneroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Init database from the bundled raw resource
        HardcodedDatabase.getInstance(getResources().openRawResource(R.raw.database));

        // Migrate preferences stored by older versions
        versionMigration();
    }

    private void versionMigration() {
        LocalPreferences prefs = new LocalPreferences(getApplicationContext());

        // Only a Float-typed LYRIC_FONT_SIZE is replaced: the key is removed, then written again
        // as the int 100, so the previous size is not carried over. An int value is left as it is.
        if (Float.class.equals(prefs.getType(LocalPreferences.LYRIC_FONT_SIZE))) {
            prefs.remove(LocalPreferences.LYRIC_FONT_SIZE);
            prefs.setInt(LocalPreferences.LYRIC_FONT_SIZE, 100);
        }
    }

}
