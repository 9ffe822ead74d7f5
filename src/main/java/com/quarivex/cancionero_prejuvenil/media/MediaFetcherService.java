/*
 * Tracks audio downloads for songs whose media JSON has a non-null "download" entry, fetching each
 * file through Android's DownloadManager into the public Music directory. A song's status comes
 * from an in-memory queue keyed by song id, with a check for the file on disk. startDownload puts
 * a song into that queue and, on its first call only, registers this singleton as a receiver for
 * download-complete broadcasts. onReceive finds the finished download, marks the matching queue
 * item COMPLETE or ERROR, and posts a DownloadCompleteEvent on the default EventBus. The static
 * queue and flag are shared by every caller in the process.
 */
package com.quarivex.cancionero_prejuvenil.media;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.downloadqueue.DownloadQueueItem;
import com.quarivex.cancionero_prejuvenil.media.downloadqueue.DownloadQueueItemStatus;
import com.quarivex.cancionero_prejuvenil.media.events.DownloadCompleteEvent;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;
import com.quarivex.cancionero_prejuvenil.media.types.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MediaFetcherService extends BroadcastReceiver {
    /**
     * Maps a song id to its latest enqueued download; a second startDownload for the same song
     * replaces the entry, so onReceive matches only the newest download id.
     */
    public static Map<Integer,DownloadQueueItem> downloadQueue = new HashMap<>();
    /**
     * Set once the receiver is registered, so later downloads do not register it a second time.
     */
    private static boolean initialized = false;

    public static MediaFetcherService getInstance() {
        return MediaFetcherServiceHolder.mediaFetcherService;
    }

    /**
     * The instance is created only when getInstance first touches this holder class, because the
     * JVM initializes a class on first use.
     */
    private static class MediaFetcherServiceHolder {
        public static MediaFetcherService mediaFetcherService = new MediaFetcherService();
    }

    public MediaStatus getSongMediaStatus(Song song) {

        String storageState = Environment.getExternalStorageState();

        MediaType mediaType = getSongMediaType(song);

        if(mediaType == MediaType.NONE) {
            return MediaStatus.NONE;
        } else if(mediaType == MediaType.DOWNLOAD) {
            // The queue takes precedence over the disk check; for example, a queued DOWNLOADING
            // song returns DOWNLOADING without touching storage, and COMPLETE still defers to the
            // file check.
            if(downloadQueue.containsKey(song.getId())) {
                switch (downloadQueue.get(song.getId()).getStatus()) {
                    case COMPLETE:
                        return doesFileExist(song);
                    case ERROR:
                        return MediaStatus.ERROR;
                    case DOWNLOADING:
                        return MediaStatus.DOWNLOADING;
                    case IDLE:
                        return MediaStatus.NOT_DOWNLOADED;
                }
            }
            // Read-only storage still counts here, because only the existence of the file is
            // checked.
            if (Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
                return doesFileExist(song);
            } else {
                return MediaStatus.ERROR;
            }
        }

        return MediaStatus.READY;

    }

    /**
     * READY only when the path names a regular file; a missing path or a directory gives
     * NOT_DOWNLOADED.
     */
    private MediaStatus doesFileExist(Song song) {
        File f = new File(getFilePath(song));
        if(f.isFile()) {
            return MediaStatus.READY;
        } else {
            return MediaStatus.NOT_DOWNLOADED;
        }
    }

    /**
     * This resolves to the same Music-directory location that startDownload hands to
     * DownloadManager, so the status check and MediaPlaybackService read the file the download
     * wrote.
     */
    public String getFilePath(Song song) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), song.getFilename());

        return file.getPath();
    }

    public MediaType getSongMediaType(Song song) {
        JsonElement el = song.getMedia().get("download");

        // A missing key and an explicit JSON null both count as no download.
        if(el!=null && (!el.isJsonNull())) {
            return MediaType.DOWNLOAD;
        } else {
            return MediaType.NONE;
        }
    }

    private String getMediaUrl(Song song) {
        JsonElement el = song.getMedia().get("download");
        String downloadUrl = null;

        // Expects "download" to be an object holding a string "url"; a JSON null yields a null
        // URL, which startDownload treats as nothing to do.
        if(!el.isJsonNull()) {
            downloadUrl = el.getAsJsonObject().get("url").getAsString();
        }

        return downloadUrl;
    }

    public void startDownload(Song song, Context ctx) throws NoWritePermissionException {
        // If this song's file cannot be written, throw an error
        int permissionStatus = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The method throws before any request is built when WRITE_EXTERNAL_STORAGE is not
        // granted.
        if(permissionStatus != PackageManager.PERMISSION_GRANTED) {
            throw new NoWritePermissionException();
        }

        String downloadUrl = getMediaUrl(song);

        if(downloadUrl == null) return;

        if(!initialized) {
            ctx.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            initialized = true;
        }

        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle("Descargando");
        request.setDescription(song.getName());

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, song.getFilename());

        // enqueue returns the id that the completion broadcast carries in EXTRA_DOWNLOAD_ID, so it
        // is stored for onReceive to match.
        long downloadReference = dm.enqueue(request);

        downloadQueue.put(song.getId(), new DownloadQueueItem(downloadReference));
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if( intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE) ) {
            long downloadId = intent.getExtras().getLong( DownloadManager.EXTRA_DOWNLOAD_ID );
            // Status starts as ERROR, so a download id that DownloadManager has no row for is
            // reported as failed.
            DownloadQueueItemStatus downloadStatus = DownloadQueueItemStatus.ERROR;

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById( downloadId );
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            if (c.moveToFirst()) {
                if(c.getCount() > 0) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    // Any status other than STATUS_SUCCESSFUL is recorded as ERROR.
                    if(status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloadStatus = DownloadQueueItemStatus.COMPLETE;
                    } else {
                        downloadStatus = DownloadQueueItemStatus.ERROR;
                    }
                }
            }
            c.close();

            // Linear search by download id; broadcasts for ids not in the queue post nothing, and
            // the event carries the song id key.
            for(Map.Entry<Integer,DownloadQueueItem> entry : downloadQueue.entrySet()) {
                if(downloadId == entry.getValue().getDownloadId()) {
                    entry.getValue().setStatus(downloadStatus);
                    EventBus.getDefault().post(new DownloadCompleteEvent(entry.getKey(),downloadStatus));
                    break;
                }

            }
        }
    }

}
