/*
 * Lists the songs of one album, chosen by the "albumId" extra, and lets the user open a song or
 * download and play it. Tapping a row opens SongActivity without autoplay. The per-row
 * download/play control either enters the download flow inherited from DownloadHandleActivity or
 * opens the song with autoplay, depending on its media status. The activity stays registered on
 * the EventBus from onCreate to onDestroy, so download-complete events can show a toast and redraw
 * the rows. The songs field is shared by the adapter and the event handler.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.adapters.SongAdapter;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.SongDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.downloadqueue.DownloadQueueItemStatus;
import com.quarivex.cancionero_prejuvenil.media.events.DownloadCompleteEvent;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

// TODO: refactor: duplicated code in MainActivity
public class AlbumActivity extends DownloadHandleActivity implements AdapterView.OnItemClickListener {
    private SongAdapter adapter;
    private ListView lv;
    private List<Song> songs;
    /**
     * A shared click handler that SongAdapter attaches to each row's download/play control. The
     * clicked view carries no position, so the handler asks the ListView which row it belongs to.
     */
    private View.OnClickListener onDownloadPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Timber.d("Click");
            int pos = lv.getPositionForView(view);
            // INVALID_POSITION means the view no longer maps to a row, so the click is ignored.
            if (pos != ListView.INVALID_POSITION) {
                Timber.d(String.valueOf(pos));
                Song song = adapter.getItem(pos);
                MediaStatus status = MediaFetcherService.getInstance().getSongMediaStatus(song);
                // Songs with no media, or with a failed earlier download, go through the download
                // flow. Any other status opens the song with autoPlay set to true.
                if (MediaStatus.NOT_DOWNLOADED == status
                        || MediaStatus.ERROR == status) {
                    tryToDownloadSong(song);
                } else {
                    goToSong(song.getId(), true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens first in onCreate and is undone in onDestroy, which ties the
        // subscription to this activity's lifetime.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_album);

        SongDatabase database = HardcodedDatabase.getInstance();

        // If the extra is missing, the album id defaults to 0.
        Integer albumId = getIntent().getIntExtra("albumId", 0);
        songs = database.getSongs(albumId);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(database.getAlbum(albumId).getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // List view
        lv = (ListView) findViewById(R.id.listView);
        adapter = new SongAdapter(this, songs, onDownloadPlayClick);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onDownloadPlay(View v) {
        ImageView iv = (ImageView) v;
    }

    /**
     * Receives every posted DownloadCompleteEvent but acts only when the song belongs to this
     * album's list. A COMPLETE status shows the success text, and any other status shows the
     * failure text.
     */
    @Subscribe
    public void onEvent(DownloadCompleteEvent event) {
        Timber.d("Download notification complete event received");

        for (Song song : songs) {
            if (song.getId().equals(event.getSongId())) {
                String msg = event.getStatus().equals(DownloadQueueItemStatus.COMPLETE) ? "Descarga completa" : "Falló la descarga";
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                refreshListView();
            }
        }
    }

    /**
     * notifyDataSetChanged makes the ListView redraw its visible rows from the same songs list.
     */
    private void refreshListView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // This list has no header view, so the position maps straight to the adapter's songs,
        // unlike in MainActivity.
        Song song = (Song) parent.getItemAtPosition(position);
        goToSong(song.getId(), false);
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the transition. The autoPlay flag travels as the
     * "autoPlay" extra next to "songId".
     */
    private void goToSong(Integer songId, boolean autoPlay) {
        Intent intent = new Intent(this.getApplicationContext(), SongActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("songId", songId);
        intent.putExtra("autoPlay", autoPlay);
        startActivity(intent);
    }

    /**
     * Overridden so the rows redraw as soon as a download has been started, and not only when its
     * completion event arrives.
     */
    @Override
    protected void startDownload() {
        super.startDownload();
        refreshListView();
    }
}
