/*
 * Creates MediaPlaybackService through Robolectric's service lifecycle and registers the binder
 * from its onBind with the shadow application, so a later bindService for that intent connects to
 * this same instance; the service is returned for tests to inspect.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quarivex.cancionero_prejuvenil.media.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part under Robolectric: hands MediaPlaybackService's binder to whoever binds it. */
final class PlaybackHost {
    /**
     * Call before building a screen that binds the service.
     */
    static MediaPlaybackService bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MediaPlaybackService.class);
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MediaPlaybackService.class), service.onBind(intent));
        return service;
    }
}
