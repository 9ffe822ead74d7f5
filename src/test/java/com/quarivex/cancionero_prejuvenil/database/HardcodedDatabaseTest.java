/*
 * Loads the bundled JSON once, straight from the source tree, and checks the lookups that the
 * screens rely on. Albums and songs are found by id; an unknown or null id gives null for a single
 * lookup and an empty list for an album's songs, never an exception. Songs must carry their
 * chords, media type, plain preview, HTML lyrics, distinct filenames and id-based equality.
 */
package com.quarivex.cancionero_prejuvenil.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.media.MediaFetcherService;
import com.quarivex.cancionero_prejuvenil.media.types.MediaType;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The bundled data as every screen reads it. */
public class HardcodedDatabaseTest {
    private static SongDatabase database;

    @BeforeClass
    public static void load() throws IOException {
        // The path is relative to the working directory, so these tests must run from the module
        // root. The stream is closed right after getInstance has read it.
        try (InputStream in = new FileInputStream("src/main/res/raw/database.json")) {
            database = HardcodedDatabase.getInstance(in);
        }
    }

    @Test
    public void lookupsByKnownUnknownAndNullId() {
        assertEquals("Una decisión", database.getAlbum(1).getName());
        assertEquals(4, database.getAlbums().size());
        // 99 is not an album id, so the lookup gives null.
        assertNull(database.getAlbum(99));
        assertNull(database.getAlbum(null));

        assertEquals("Semilla", database.getSong(201).getName());
        assertNull(database.getSong(99));
        assertNull(database.getSong(null));

        assertTrue(database.getSongs(99).isEmpty());
        assertTrue(database.getSongs(null).isEmpty());
    }

    @Test
    public void albumSongsCarryTheirChordsAndMedia() {
        List<Song> songs = database.getSongs(1);
        // Album 1 holds three songs, in the list order the data gives, starting with song 101.
        assertEquals(3, songs.size());
        Song withDownload = songs.get(0);
        assertEquals(101, (int) withDownload.getId());
        assertEquals("C", withDownload.getChords().get(0));
        // The media type is worked out per song by MediaFetcherService: song 101 has a download,
        // while the second song of album 1 and song 202 have none.
        assertEquals(MediaType.DOWNLOAD, MediaFetcherService.getInstance().getSongMediaType(withDownload));
        assertEquals(MediaType.NONE, MediaFetcherService.getInstance().getSongMediaType(songs.get(1)));
        assertEquals(MediaType.NONE, MediaFetcherService.getInstance().getSongMediaType(database.getSong(202)));
        assertTrue(database.getSong(103).getChords().contains("D/F#"));
    }

    @Test
    public void songPreviewFilenameAndEquality() {
        Song song = database.getSong(101);
        assertEquals("Hoy empiezo un camino nuevo", song.getLyricsPreview());
        // In the HTML lyrics each chord is wrapped in a span with the class "chord".
        assertTrue(song.getHtmlLyrics().contains("<span class=\"chord\">C</span>"));
        assertNotEquals(song.getFilename(), database.getSong(102).getFilename());
        // Looking up the same id twice gives equal songs, and different ids give unequal ones.
        assertEquals(song, database.getSong(101));
        assertNotEquals(song, database.getSong(102));
    }
}
