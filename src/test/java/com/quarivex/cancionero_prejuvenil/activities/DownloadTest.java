/*
 * Drives downloads end to end under Robolectric: each test fakes the network through
 * ConnectivityManager's shadow, enqueued requests land in the shadow DownloadManager, and
 * completion is simulated by setting a request's status and handing MediaFetcherService the
 * broadcast the system would send. MediaFetcherService is a shared singleton whose static
 * downloadQueue is looked up by song id, so it is cleared before each test. Downloads start from
 * an album row or the song screen, and tests check the request, the song's MediaStatus, toasts and
 * the row's button and progress views.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records each enqueued request so tests can count and inspect them; taken again in setup for
     * each test.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void mountedStorage() {
        // The download destination is on external storage, which is reported as mounted for every
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The queue is static, so entries from an earlier test would otherwise carry over into
        // this one.
        MediaFetcherService.downloadQueue.clear();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Both types are registered as available in the CONNECTED state; each flag sets only
     * isConnected for its type, so network(false, false) leaves no connected network.
     */
    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, TYPE_MOBILE, 0, true, mobile));
    }

    /**
     * Album 1 is used throughout; rows 0 and 2 are songs 101 and 103, as the completion test
     * shows.
     */
    private ListView openAlbum() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("albumId", 1)).setup().get();
        return activity.findViewById(R.id.listView);
    }

    private static ImageView rowButton(ListView list, int row) {
        // Pending main-thread work runs first and the row is looked up afresh, so the returned
        // view reflects the latest status.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(row).findViewById(R.id.downloadPlayButton);
    }

    private static MediaStatus status(int songId) {
        return MediaFetcherService.getInstance().getSongMediaStatus(HardcodedDatabase.getInstance().getSong(songId));
    }

    /**
     * Plays the system's part at the end of a download: the shadow request gets its final status,
     * then the service's receiver gets ACTION_DOWNLOAD_COMPLETE carrying the request's id. The
     * song's download must already have been started, so that its queue entry exists.
     */
    private void complete(int songId, int downloadStatus) {
        long id = MediaFetcherService.downloadQueue.get(songId).getDownloadId();
        shadowOf(downloads.getRequest(id)).setStatus(downloadStatus);
        MediaFetcherService.getInstance().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /**
     * With Wi-Fi connected and the permission granted no question is asked: one tap enqueues one
     * request, whose URI and destination are checked against the song, and the row swaps its
     * button for a progress view.
     */
    @Test
    public void onWifiTheRowStartsTheSongsDownload() {
        network(true, false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = openAlbum();
        rowButton(list, 0).performClick();

        assertEquals(1, downloads.getRequestCount());
        Song song = HardcodedDatabase.getInstance().getSong(101);
        DownloadManager.Request request = downloads.getRequest(MediaFetcherService.downloadQueue.get(101).getDownloadId());
        assertEquals("https://example.com/cancionero/101.mp3", shadowOf(request).getUri().toString());
        assertEquals(MediaFetcherService.getInstance().getFilePath(song), shadowOf(request).getDestination().getPath());
        assertEquals(MediaStatus.DOWNLOADING, status(101));
        assertEquals(View.GONE, rowButton(list, 0).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.downloadProgress).getVisibility());
    }

    /**
     * On mobile data alone the tap only raises a confirmation dialog; a request is enqueued once
     * its positive button is pressed.
     */
    @Test
    public void onMobileDataTheDialogAsksAndItsConfirmStarts() {
        network(false, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowButton(openAlbum(), 0).performClick();
        // Runs anything posted by the tap before the request count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads.getRequestCount());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
    }

    /**
     * Two refusals on one screen: with no connected network the tap gives a toast and nothing
     * else, then on Wi-Fi without the permission the screen asks for storage access and a denial
     * enqueues nothing.
     */
    @Test
    public void noConnectionOrADeniedPermissionStartsNothing() {
        network(false, false);
        ListView list = openAlbum();
        rowButton(list, 0).performClick();
        assertEquals("No se puede descargar sin conexión a Internet", ShadowToast.getTextOfLatestToast());

        network(true, false);
        rowButton(list, 0).performClick();
        AlbumActivity activity = (AlbumActivity) list.getContext();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 1, since Robolectric records
        // permission requests without answering them.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads.getRequestCount());
    }

    /**
     * On the song screen the first tap only asks for the permission; granting it and delivering
     * the result starts the download and swaps the button for the progress view.
     */
    @Test
    public void aGrantedPermissionStartsTheSongScreensDownload() {
        network(true, false);
        // The playback binder is registered before the song screen is built, as in the other
        // song-screen tests.
        PlaybackHost.bind();
        SongActivity activity = Robolectric.buildActivity(SongActivity.class,
                new Intent(app, SongActivity.class).putExtra("songId", 101)).setup().get();
        activity.findViewById(R.id.downloadButton).performClick();
        assertEquals(0, downloads.getRequestCount());

        // Granted in the shadow app before the callback, so any later permission check by the
        // screen also passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadProgress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloadButton).getVisibility());
    }

    /**
     * Rows 0 and 2 start songs 101 and 103; 101 then succeeds with its file present, giving READY,
     * a toast and the play icon, while 103 fails, giving ERROR, a toast and the download icon
     * again.
     */
    @Test
    public void completionMakesTheSongReadyOrOffersTheDownloadAgain() throws IOException {
        network(true, false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = openAlbum();
        rowButton(list, 0).performClick();
        rowButton(list, 2).performClick();

        // The shadow DownloadManager writes no file, so an empty one is made at the song's path
        // before success is reported.
        File file = new File(MediaFetcherService.getInstance().getFilePath(HardcodedDatabase.getInstance().getSong(101)));
        file.getParentFile().mkdirs();
        file.createNewFile();
        complete(101, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(MediaStatus.READY, status(101));
        assertEquals("Descarga completa", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play, shadowOf(rowButton(list, 0).getDrawable()).getCreatedFromResId());

        // No file exists for 103, and its request is marked failed.
        complete(103, DownloadManager.STATUS_FAILED);
        assertEquals(MediaStatus.ERROR, status(103));
        assertEquals("Falló la descarga", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.download, shadowOf(rowButton(list, 2).getDrawable()).getCreatedFromResId());
    }
}
