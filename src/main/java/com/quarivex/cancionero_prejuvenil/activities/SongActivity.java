/*
 * Shows one song's lyrics, chords and playback controls, chosen by an integer id from the
 * launching intent. onCreate builds a themed HTML page into a WebView and keeps the song card
 * hidden until a render-finished event arrives on the EventBus, then fades it in;
 * download-complete events refresh which media panel is shown. Playback goes through a bound
 * MediaPlaybackService: onStart binds, the connection callback stores the service and may start
 * playback at once, and a Handler loop copies the playback position into the seek bar and an m:ss
 * label every 500 ms. Chord visibility and lyric text zoom are kept in LocalPreferences and
 * applied both to native views and, through JavaScript, to the page.
 */
package com.quarivex.cancionero_prejuvenil.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivex.cancionero_prejuvenil.InputStreamTo;
import com.quarivex.cancionero_prejuvenil.R;
import com.quarivex.cancionero_prejuvenil.adapters.ChordAdapter;
import com.quarivex.cancionero_prejuvenil.animation.SongCardAnimationListener;
import com.quarivex.cancionero_prejuvenil.data.LocalDataHelper;
import com.quarivex.cancionero_prejuvenil.data.LocalPreferences;
import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.MediaPlaybackService;
import com.quarivex.cancionero_prejuvenil.media.downloadqueue.DownloadQueueItemStatus;
import com.quarivex.cancionero_prejuvenil.media.events.DownloadCompleteEvent;
import com.quarivex.cancionero_prejuvenil.media.types.MediaStatus;
import com.quarivex.cancionero_prejuvenil.webclient.SongWebViewClient;
import com.quarivex.cancionero_prejuvenil.webclient.events.SongWebViewRenderFinishedEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Registers itself with the playback service in onServiceConnected, so the service calls
 * onPrepared and onComplete on this activity.
 */
public class SongActivity extends DownloadHandleActivity implements

        MediaPlaybackService.OnPreparedListener,
        MediaPlaybackService.OnCompletionListener {

    /**
     * Lets onRequestPermissionsResult tell the playback permission request apart from the requests
     * the superclass answers, so only this one resumes toggleMediaPlayback.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_FOR_PLAYBACK = 2;

    private WebView web;
    private Song song = null;
    private Menu menu;
    private View songCard;

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * refreshSeekbar's reposts run on the main thread and may touch views.
     */
    private Handler mediaProgressHandler = new Handler();
    private LocalPreferences prefs;
    private MediaPlaybackService mediaPlaybackService;
    /**
     * Set in onServiceConnected and cleared on disconnect or in onDestroy; togglePlayback, the
     * seek bar listener and refreshSeekbar check it before touching mediaPlaybackService.
     */
    private boolean mBound = false;
    /**
     * Read from the intent and used once: onServiceConnected resets it to false before starting
     * playback, so a later reconnection does not start the song again.
     */
    private boolean autoPlay = false;
    private ScrollView scrollView;
    private TextView progressText;
    private SeekBar seekBar;
    private ImageView playbackControlImage;
    private View chordsPanelView;

    /**
     * Makes the card's entrance animation run only for the first render-finished event, even if
     * the page reports finishing more than once.
     */
    private boolean alreadyInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before the page starts loading so the render-finished event cannot be missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_song);

        // getIntExtra returns 0 when the extra is absent; the lookup result decides whether the
        // lyrics block below runs.
        Integer songId = getIntent().getIntExtra("songId", 0);
        autoPlay = getIntent().getBooleanExtra("autoPlay", false);
        song = HardcodedDatabase.getInstance().getSong(songId);

        prefs = new LocalPreferences(getApplicationContext());
        songCard = findViewById(R.id.songCard);
        LocalDataHelper localDataHelper = new LocalDataHelper(getApplicationContext());
        localDataHelper.addRecentSong(song);
        Timber.d(String.valueOf(song == null));
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        songCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Timber.d("Layout finished");
            }
        });
        if (song != null) {
            myToolbar.setTitle(song.getName());
            // The card stays invisible while the page renders; the SongWebViewRenderFinishedEvent
            // handler makes it visible and fades it in.
            songCard.setVisibility(View.INVISIBLE);
            web = (WebView) findViewById(R.id.webView);
            web.setWebViewClient(new SongWebViewClient());
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            // Gives the WebView the card's own background color so the page area blends into the
            // card around the lyrics.
            web.setBackgroundColor(((CardView)findViewById(R.id.songCard)).getCardBackgroundColor().getDefaultColor());
            // Applied before loadHtml so the first render already uses the stored zoom; 100 means
            // normal size when nothing was saved.
            applyLyricViewFontSize(prefs.getInt(LocalPreferences.LYRIC_FONT_SIZE, 100));
            loadHtml();
        }
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        initChords();
        displayMediaControls();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
        scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        progressText = (TextView) findViewById(R.id.progressText);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        chordsPanelView = findViewById(R.id.chordsFrame);
        // The chords panel starts gone; toggleChordView and initChordView use that GONE state as
        // the starting point for showing it.
        chordsPanelView.setVisibility(View.GONE);
        // Called on the main thread, so the runnable runs at once and starts the 500 ms polling
        // loop that onDestroy stops.
        runOnUiThread(refreshSeekbar);
    }

    /**
     * Picks the stylesheet by night mode (night on gives song_dark, off or undefined gives
     * song_light), then fills the song template: {0} gets the lyrics HTML, {1} the text "true" or
     * "false" from the show-chords preference, and {2} the stylesheet.
     */
    private void loadHtml() {
        int themeId;
        int nightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                themeId = R.raw.song_dark;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                themeId = R.raw.song_light;
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                themeId = R.raw.song_light;
                break;
            default:
                themeId = 0;
        }

        String html;

        try {
            String styleText = InputStreamTo.string(getResources().openRawResource(themeId));

            // Line breaks are stripped so the stylesheet goes into {2} as a single line.
            styleText = styleText.replace("\n", "");
            styleText = styleText.replace("\r", "");
            html = InputStreamTo.string(getResources().openRawResource(R.raw.song))
                    .replace("{0}", song.getHtmlLyrics())
                    .replace("{1}", Boolean.toString(prefs.getBoolean(LocalPreferences.SHOW_CHORDS, true)))
                    .replace("{2}", styleText);

        } catch (IOException e) {
            Timber.d(e, "Error loading HTML :(");
            // On a read error the WebView gets no content at all and the method returns before
            // loadDataWithBaseURL.
            return;
        }
        // A null base URL and an explicit UTF-8 charset make the page load purely from the built
        // string, with accented lyrics decoded as UTF-8.
        web.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "utf-8", null);

    }

    /**
     * Fills the chord list from the song's chords through ChordAdapter; fixed size tells
     * RecyclerView that item changes do not resize the list itself.
     */
    private void initChords() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.Adapter adapter = new ChordAdapter(song.getChords(), getApplicationContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Text zoom is a percentage of normal size, so 125 makes lyrics 1.25 times larger and 75 makes
     * them three quarters of normal.
     */
    private void applyLyricViewFontSize(int size) {
        WebSettings settings = web.getSettings();
        settings.setTextZoom(size);
    }

    /**
     * Maps the fetcher's status to the panels: READY shows the player, NONE hides both,
     * NOT_DOWNLOADED or ERROR shows the download button, and any other status shows the spinner.
     * It runs on create, after startDownload and after a matching download event, so the panels
     * follow the download's progress.
     */
    private void displayMediaControls() {
        FrameLayout playerContainer = (FrameLayout) findViewById(R.id.playerFrame);
        FrameLayout downloadContainer = (FrameLayout) findViewById(R.id.downloadFrame);
        View downloadButton = findViewById(R.id.downloadButton);
        View progressSpinner = findViewById(R.id.downloadProgress);
        MediaStatus mediaStatus = MediaFetcherService.getInstance().getSongMediaStatus(song);
        if (mediaStatus == MediaStatus.READY) {
            downloadContainer.setVisibility(View.GONE);
            playerContainer.setVisibility(View.VISIBLE);
        } else if (mediaStatus == MediaStatus.NONE) {
            downloadContainer.setVisibility(View.GONE);
            playerContainer.setVisibility(View.GONE);
        } else {
            downloadContainer.setVisibility(View.VISIBLE);
            playerContainer.setVisibility(View.GONE);
            if (
                    mediaStatus == MediaStatus.NOT_DOWNLOADED
                    || mediaStatus == MediaStatus.ERROR) {
                progressSpinner.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                progressSpinner.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click target for the download button; the inherited tryToDownloadSong decides how the
     * download starts.
     */
    public void download(View v) {
        tryToDownloadSong(song);
    }

    @Override
    protected void startDownload() {
        super.startDownload();
        displayMediaControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; the reference becomes usable
        // only once mConnection's onServiceConnected runs.
        Intent intent = new Intent(SongActivity.this, MediaPlaybackService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Stops the self-reposting seek bar loop so it no longer runs after the activity is
        // destroyed.
        mediaProgressHandler.removeCallbacks(refreshSeekbar);

        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Ignored until the service is bound. Without storage permission it asks for it, and the
     * toggle resumes in onRequestPermissionsResult; the view may be null when onServiceConnected
     * calls it for autoplay.
     */
    public void togglePlayback(View v) {
        if (!mBound) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE_FOR_PLAYBACK);
        } else {
            toggleMediaPlayback();
        }
    }

    private void toggleMediaPlayback() {
        // Looked up on every toggle; onPrepared and onComplete use this field, so they rely on it
        // being set here before playback starts.
        playbackControlImage = (ImageView) findViewById(R.id.playbackControlImage);

        // If current song differs from the one being played
        if (!song.equals(mediaPlaybackService.getCurrentSong())) {
            // A different song is loaded: the current one is paused first and the service is given
            // this song; the icon switches to pause in onPrepared once the media is ready.
            mediaPlaybackService.pause();
            mediaPlaybackService.setMediaAndPlay(song);
        } else {
            // If already playing then pause
            if (mediaPlaybackService.isPlaying()) {
                mediaPlaybackService.pause();
                playbackControlImage.setImageResource(R.drawable.play);
            } else {
                mediaPlaybackService.play();
                playbackControlImage.setImageResource(R.drawable.pause);
            }
        }
    }

    @Subscribe
    public void onEvent(DownloadCompleteEvent event) {
        Timber.d("Download notification complete event received !");

        // Events for other songs are ignored; only a matching id shows a toast and redraws the
        // panels.
        if (song.getId().equals(event.getSongId())) {

            String text;

            // Only COMPLETE counts as success; every other status shows the failure message.
            if (event.getStatus().equals(DownloadQueueItemStatus.COMPLETE)) {
                text = "Descarga completa";
            } else {
                text = "Falló la descarga";
            }
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            displayMediaControls();
        }
    }

    @Subscribe
    public void onEvent(SongWebViewRenderFinishedEvent event) {
        Timber.d("web render finished");
        if (! alreadyInitialized) {
            alreadyInitialized = true;
            songCard.setVisibility(View.VISIBLE);
            // Starts the card 150 pixels lower and fully transparent, then slides it up to its
            // place while it fades in; SongCardAnimationListener receives the animation's
            // callbacks.
            songCard.setTranslationY(150);
            songCard.setAlpha(0f);
            songCard.animate()
                .translationY(0f)
                .alpha(1f)
                .setListener(new SongCardAnimationListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onOptionsItemSelected can swap the chords icon later; the icon first matches the
        // stored preference.
        this.menu = menu;
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.song_menu, menu);
        if (prefs.getBoolean(LocalPreferences.SHOW_CHORDS, true)) {
            menu.findItem(R.id.show_chords).setIcon(R.drawable.chords_are_visible);
        } else {
            menu.findItem(R.id.show_chords).setIcon(R.drawable.chords_are_hidden);
        }
        return true;
    }

    @Override
    public void onPrepared() {
        // Using the duration as the maximum keeps seek bar progress in milliseconds, the same unit
        // as getCurrentPosition and seekTo.
        seekBar.setMax(mediaPlaybackService.getDuration());
        Timber.d("Duration" + String.valueOf(mediaPlaybackService.getDuration()));
        playbackControlImage.setImageResource(R.drawable.pause);
    }

    @Override
    public void onComplete() {
        // Rewinds and resets the UI; since the song is still the service's current one, the next
        // toggle calls play and starts from the beginning.
        mediaPlaybackService.seekTo(0);
        playbackControlImage.setImageResource(R.drawable.play);
        seekBar.setProgress(0);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Integer newTextSize = null;
        // The chords case leaves newTextSize null, so it falls through to the superclass call like
        // home-up and other items; the three font items store 125, 100 or 75 percent and return
        // true.
        switch (id) {
            case R.id.show_chords:
                boolean activated = toggleChordView();
                prefs.setBoolean(LocalPreferences.SHOW_CHORDS, activated);
                if (activated) {
                    menu.findItem(R.id.show_chords).setIcon(R.drawable.chords_are_visible);
                } else {
                    menu.findItem(R.id.show_chords).setIcon(R.drawable.chords_are_hidden);
                }
                break;
            case R.id.action_font_big:
                newTextSize = 125;
                break;
            case R.id.action_font_medium:
                newTextSize = 100;
                break;
            case R.id.action_font_small:
                newTextSize = 75;
        }

        if (newTextSize != null) {
            prefs.setInt(LocalPreferences.LYRIC_FONT_SIZE, newTextSize);
            applyLyricViewFontSize(newTextSize);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the panel's visibility as the current state and returns the new one, which the menu
     * handler stores as the preference; the page is told through showChordsInWebView in both
     * directions.
     */
    private boolean toggleChordView() {
        if (chordsPanelView.getVisibility() == View.GONE) {
            chordsPanelView.setVisibility(View.VISIBLE);
            showChordsInWebView(true);
            return true;
        }
        showChordsInWebView(false);
        chordsPanelView.setVisibility(View.GONE);
        return false;
    }

    private void showChordsInWebView(boolean show) {
        // Runs the page's showChords function with true or false through a javascript: URL, so it
        // only has an effect after the page has loaded.
        web.loadUrl("javascript:showChords(" + Boolean.toString(show) + ")");
    }

    /**
     * Shows chords when the preference is on by toggling from the GONE state onCreate leaves; a
     * second call while the preference is on would hide them again.
     */
    public void initChordView() {
        if (prefs.getBoolean(LocalPreferences.SHOW_CHORDS, true)) {
            toggleChordView();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(Activity,
     * String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The download's own request is answered by DownloadHandleActivity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because this request asks for a single permission; an
        // empty array means the dialog was cancelled and counts as a denial.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_FOR_PLAYBACK) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleMediaPlayback();
            } else {
                Toast.makeText(getApplicationContext(), "Sin permisos para leer y escribir en la memoria de su celular no se podrán escuchar las canciones.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder handed back is the service's own MediaPlaybackBinder, whose getService
            // gives the running instance; both listeners are set before mBound turns true.
            MediaPlaybackService.MediaPlaybackBinder binder = (MediaPlaybackService.MediaPlaybackBinder) service;
            mediaPlaybackService = binder.getService();
            mediaPlaybackService.setOnPreparedListener(SongActivity.this);
            mediaPlaybackService.setOnCompletionListener(SongActivity.this);
            mBound = true;
            Timber.d("AUTOPLAY " + String.valueOf(autoPlay));
            if (autoPlay) {
                autoPlay = false;
                // Goes through togglePlayback so autoplay also passes the permission check.
                togglePlayback(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek, and only while playing; a drag while paused moves the
            // bar but not the playback position.
            if (mBound && fromUser) {
                if (mediaPlaybackService.isPlaying()) {
                    mediaPlaybackService.seekTo(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private Runnable refreshSeekbar = new Runnable() {
        @Override
        public void run() {
            if (mBound) {
                if (mediaPlaybackService.isPlaying()) {
                    int millis = mediaPlaybackService.getCurrentPosition();
                    seekBar.setProgress(millis);
                    // Splits the position into whole minutes and leftover seconds: 125000 ms gives
                    // 2 minutes and 125 - 120 = 5 seconds, shown as "2:05".
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(minutes);

                    progressText.setText(String.format("%d:%02d", minutes, seconds));
                }
            }
            // Reposts itself every 500 ms whether or not the service is bound or playing, so the
            // loop started in onCreate keeps polling until onDestroy removes it.
            mediaProgressHandler.postDelayed(this, 500);
        }
    };


}
