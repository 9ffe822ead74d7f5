/*
 * Plays downloaded songs through the song screen and the bound MediaPlaybackService using
 * Robolectric's media player. Setup makes each player created afterwards refuse calls in a wrong
 * state, registers the service binder, grants storage, clears the download queue and creates empty
 * files for songs 101 and 201 with 5000 ms of fake media each. Tests drive the play button, seek
 * bar and clock, and check the icon, the progress text, the service's state and song, and the
 * notification.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.MediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlaybackService service;

    @Before
    public void hostPlaybackAndDownloadedSongs() throws IOException {
        // The player refuses calls in a wrong state, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        service = PlaybackHost.bind();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaFetcherService.downloadQueue.clear();
        for (int songId : new int[]{101, 201}) {
            File file = new File(MediaFetcherService.getInstance().getFilePath(HardcodedDatabase.getInstance().getSong(songId)));
            file.getParentFile().mkdirs();
            file.createNewFile();
            // A 5000 ms duration and no preparation delay, so preparing completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    private SongActivity open(int songId, boolean autoPlay) {
        // autoPlay true asks the screen to start playback without a tap.
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, new Intent(app, SongActivity.class)
                .putExtra("songId", songId).putExtra("autoPlay", autoPlay)).setup().get();
        // Runs work posted during setup, such as delivering the service connection, before the
        // test looks.
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(SongActivity activity) {
        ImageView button = activity.findViewById(R.id.playbackControlImage);
        // Play and pause are told apart by the resource the drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private List<Notification> notifications() {
        // Lists only notifications still posted, so a cancelled one drops out.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Follows one song through play, pause, resume, a seek and the end of the media.
     */
    @Test
    public void downloadedSongPlaysPausesResumesAndRewindsAtTheEnd() {
        SongActivity activity = open(101, false);
        activity.findViewById(R.id.playbackControlImage).performClick();
        idle(0);

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The bar's max is the 5000 ms duration given in setup.
        assertEquals(5000, seekBar.getMax());
        assertEquals(R.drawable.pause, icon(activity));
        assertTrue(service.isPlaying());
        Notification notification = notifications().get(0);
        assertEquals("Escuchando: Camino nuevo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent reopens song 101.
        assertEquals(101, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("songId", 0));

        idle(2100);
        // 2100 ms of play shows as minutes and two-digit seconds, 0:02.
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.progressText)).getText().toString());

        activity.findViewById(R.id.playbackControlImage).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play, icon(activity));
        // Pausing also removes the notification.
        assertTrue(notifications().isEmpty());

        activity.findViewById(R.id.playbackControlImage).performClick();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.pause, icon(activity));

        // Called with fromUser true, as for a drag; the player then moves to 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        idle(0);
        assertEquals(4000, service.getCurrentPosition());

        // From 4000 ms, 1500 ms more passes the 5000 ms end; completion puts position and bar back
        // to 0 and the icon back to play.
        idle(1500);
        assertEquals(0, service.getCurrentPosition());
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.drawable.play, icon(activity));
    }

    /**
     * autoPlay starts 101 without a tap; then tapping play on a second screen for 201 makes the
     * same service switch songs and the notification follow.
     */
    @Test
    public void autoPlayStartsASongAndASecondSongPlaysAfterIt() {
        open(101, true);
        assertTrue(service.isPlaying());
        assertEquals(101, (int) service.getCurrentSong().getId());

        SongActivity second = open(201, false);
        second.findViewById(R.id.playbackControlImage).performClick();
        idle(0);
        assertTrue(service.isPlaying());
        assertEquals(201, (int) service.getCurrentSong().getId());
        assertEquals("Escuchando: Semilla",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
