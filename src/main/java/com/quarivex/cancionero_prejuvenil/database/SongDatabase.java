/*
 * Read-only lookups of albums and of their songs by id, implemented by HardcodedDatabase over a
 * JSON stream.
 */
package com.quarivex.cancionero_prejuvenil.database;

import com.quarivex.cancionero_prejuvenil.database.entities.Album;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import java.util.List;

public interface SongDatabase {

    List<Album> getAlbums();

    Album getAlbum(Integer id);

    List<Song> getSongs(Integer albumId);

    Song getSong(Integer songId);
}
