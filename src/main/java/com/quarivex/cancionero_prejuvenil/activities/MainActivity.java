/*
 * Home screen: a header with album buttons and a dismissible welcome card sits above a list of up
 * to ten recent songs. The list is rebuilt in onStart and onResume from LocalDataHelper. When
 * there are no recent songs, a placeholder Song with a null id is shown, and both click paths skip
 * null ids. The header shifts ListView positions by one, which the download/play handler corrects.
 * Album buttons open AlbumActivity, and song taps open SongActivity, with autoplay only from the
 * play control.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.quarivex.cancionero_prejuvenil.Constants;
import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.adapters.SongAdapter;
import com.quarivex.cancionero_prejuvenil.data.LocalDataHelper;
import com.quarivex.cancionero_prejuvenil.data.LocalPreferences;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends DownloadHandleActivity implements AdapterView.OnItemClickListener {
    private SongAdapter adapter;
    private ListView lv;
    private LocalPreferences prefs;
    private View.OnClickListener onDownloadPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Timber.d("Click");
            int pos = lv.getPositionForView(view);
            if (pos != ListView.INVALID_POSITION) {
                // The header occupies list position 0, so the adapter index is one lower. For
                // example, the first song row is list position 1 and adapter index 0.
                pos--;
                Timber.d(String.valueOf(pos));
                Song song = adapter.getItem(pos);
                // Skips the placeholder row, whose id is null.
                if (song.getId() != null) {
                    // Unlike in AlbumActivity, only NOT_DOWNLOADED enters the download flow. Any
                    // other status, ERROR included, opens the song with autoplay.
                    if (MediaStatus.NOT_DOWNLOADED == MediaFetcherService.getInstance().getSongMediaStatus(song)) {
                        tryToDownloadSong(song);
                    } else {
                        goToSong(song.getId(), true);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("HELLO WORLD");
        setContentView(R.layout.activity_main);

        prefs = new LocalPreferences(getApplicationContext());

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Cancionero");
        setSupportActionBar(toolbar);

        // List view
        lv = (ListView) findViewById(R.id.recentSongList);

        // The header is inflated with lv as parent but not attached, so it gets list layout params
        // and is added only through addHeaderView.
        View header = getLayoutInflater().inflate(R.layout.activity_main_header, lv, false);
        lv.addHeaderView(header);

        // Defaults to true, so the card stays visible until onDismissWelcome stores false.
        if (!prefs.getBoolean(Constants.SHOW_NOTICE_1ST_WELCOME, true)) {
            findViewById(R.id.welcomeCard).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;

    }


    /**
     * onStart and onResume both rebuild the list, so returning from another screen refreshes the
     * recent songs. A fresh start runs the rebuild twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        redrawRecentSongList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        redrawRecentSongList();
    }

    private void redrawRecentSongList() {
        LocalDataHelper dh = new LocalDataHelper(getApplicationContext());

        // The placeholder may be added to the returned list, so that list must be modifiable.
        List<Song> songs = dh.getRecentSongs(10);
        ListView listView = (ListView) MainActivity.this.findViewById(R.id.recentSongList);

        if (songs.isEmpty()) {
            // Placeholder row with a null id, which the click handlers check for and ignore.
            songs.add(new Song(null, "Sin canciones recientes", null, "Ve las canciones usando los albums de arriba", null, null, null));
        }

        // Each rebuild creates a new adapter instead of updating the old one. The field is
        // reassigned so the download/play handler reads the current adapter.
        adapter = new SongAdapter(this, songs, onDownloadPlayClick);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // noRecentSongs is always hidden, because the empty case is shown through the placeholder
        // row instead.
        MainActivity.this.findViewById(R.id.noRecentSongs).setVisibility(View.GONE);
    }


    public void open(Integer albumId) {
        Intent intent = new Intent(this.getApplicationContext(), AlbumActivity.class);
        intent.putExtra("albumId", albumId);
        startActivity(intent);
    }

    /**
     * open1 to open4 are view click handlers, as their View parameter shows. Each maps a header
     * button to a fixed album id from 1 to 4.
     */
    public void open1(View v) {
        open(1);
    }

    public void open2(View v) {
        open(2);
    }

    public void open3(View v) {
        open(3);
    }

    public void open4(View v) {
        open(4);
    }

    public void onDismissWelcome(View view) {
        prefs.setBoolean(Constants.SHOW_NOTICE_1ST_WELCOME, false);
        findViewById(R.id.welcomeCard).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // getItemAtPosition includes the header, so tapping the header yields null, hence the null
        // check. The id check skips the placeholder.
        Song song = (Song) parent.getItemAtPosition(position);
        if (song != null && song.getId() != null) {
            goToSong(song.getId(), false);
        }
    }

    private void goToSong(Integer songId, boolean autoPlay) {
        Intent intent = new Intent(getApplicationContext(), SongActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("songId", songId);
        intent.putExtra("autoPlay", autoPlay);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The About item is not reported as consumed here. The call still goes on to the inherited
        // handler, which treats only the home id specially.
        if (id == R.id.action_about) {
            gotoAbout();
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoAbout() {
        Intent intent = new Intent(this.getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }
}
