/*
 * Bound service that plays a downloaded song file through one MediaPlayer and shows an ongoing
 * notification while playing. Clients bind, get this instance from MediaPlaybackBinder, may set
 * prepared and completion listeners, then call setMediaAndPlay. Preparation is asynchronous, and
 * onPrepared starts playback by itself. The player exists only between onCreate and onDestroy, and
 * the file path comes from MediaFetcherService, where downloads are written.
 */
package com.quarivex.cancionero_prejuvenil.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.activities.SongActivity;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import java.io.IOException;

import timber.log.Timber;

public class MediaPlaybackService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onComplete();
    }

    /**
     * createNotification and cancelNotification share this fixed id, so each play replaces the
     * previous notification and a single cancel removes it.
     */
    private static final int NOTIFICATION_ID = 999;

    /**
     * Hands clients this service object directly, which works for clients in the same process.
     */
    private final IBinder binder = new MediaPlaybackBinder();
    /**
     * Set by setMediaAndPlay; createNotification reads it, so play needs a song set first.
     */
    private Song song;
    private MediaPlayer mediaPlayer = null;
    private OnPreparedListener onPreparedListener = null;
    private OnCompletionListener onCompletionListener = null;

    public class MediaPlaybackBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        Timber.d("Creating service");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // The partial wake lock keeps the CPU running during playback with the screen off, and it
        // requires the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public void onDestroy() {
        Timber.d("Destroying service");
        // Control methods and getters must not run after this, since the player is released and
        // the field nulled.
        mediaPlayer.release();
        mediaPlayer = null;
        cancelNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The listener runs before playback starts, so a client can read getDuration inside it.
        if(onPreparedListener!=null) onPreparedListener.onPrepared();
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(onCompletionListener != null) onCompletionListener.onComplete();
    }

    /**
     * Returns before the file is ready, and onPrepared later starts playback. An IOException from
     * setDataSource is only logged, and nothing plays.
     */
    public void setMediaAndPlay(Song song) {
        this.song = song;

        try {
            // A player that already had a song takes a new data source only after a reset.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(MediaFetcherService.getInstance().getFilePath(song));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Timber.e(e, "Error when preparing");
        }

    }

    public void play() {
        Timber.d("Play");
        mediaPlayer.start();
        // Each play reposts the notification under the same id, showing the current song's name.
        createNotification();
    }

    public void pause() {
        Timber.d("Pause");
        mediaPlayer.pause();
        stopForeground(true);
        cancelNotification();
    }

    public void seekTo(int position) {
        Timber.d("Seek to = " + String.valueOf(position));
        mediaPlayer.seekTo(position);
    }

    private void createNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), SongActivity.class);
        notificationIntent.putExtra("songId", song.getId());
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the extras
        // of the existing pending intent, so a tap opens SongActivity for the latest songId.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentIntent(pendingIntent)
                .setContentTitle("Cancionero Prejuvenil")
                .setContentText("Escuchando: " + song.getName())
                .setSmallIcon(R.drawable.play)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build() );
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public Song getCurrentSong() {
        return song;
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public OnPreparedListener getOnPreparedListener() {
        return onPreparedListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }
}
