/*
 * Serves albums and songs from one JSON document that is read fully into memory when the instance
 * is built; the document has a top-level albums array whose entries hold an id and a songs array.
 * Albums are mapped with plain Gson, while songs go through SongDeserializer. Each id lookup is a
 * fresh linear scan over that tree. The instance lives in a static holder, so
 * getInstance(InputStream) must run first, because the no-argument getInstance returns whatever
 * was stored last, or null before that.
 */
package com.quarivex.cancionero_prejuvenil.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivex.cancionero_prejuvenil.database.entities.Album;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;
import com.quarivex.cancionero_prejuvenil.database.json.SongDeserializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HardcodedDatabase implements SongDatabase  {
    private JsonObject database;

    public static HardcodedDatabase getInstance(InputStream dbStream) {
        // Each call parses a new stream and replaces the shared instance, so earlier references
        // keep the old data.
        HardcodedDatabaseHolder.db = new HardcodedDatabase(dbStream);
        return HardcodedDatabaseHolder.db;
    }

    public static HardcodedDatabase getInstance() {
        return HardcodedDatabaseHolder.db;
    }

    private static class HardcodedDatabaseHolder {
        public static HardcodedDatabase db;
    }

    private HardcodedDatabase(InputStream dbStream) {
        InputStreamReader dbReader = new InputStreamReader(dbStream);
        // Parsing is eager, so a malformed stream fails here rather than on the first query, and
        // getAsJsonObject requires the top level to be an object.
        this.database = new JsonParser().parse(dbReader).getAsJsonObject();
    }

    @Override
    public List<Album> getAlbums() {
        Gson gson = new Gson();
        Album[] albums = gson.fromJson(this.database.getAsJsonArray("albums"), Album[].class);
        // Arrays.asList gives a fixed-size list, so callers cannot add albums to it or remove
        // albums from it.
        return Arrays.asList(albums);
    }

    /**
     * Get an album by its id.
     * @param id the album id
     * @return the album or null if not found
     */
    @Override
    public Album getAlbum(Integer id) {
        if (id == null) return null;
        JsonArray albums = this.database.getAsJsonArray("albums");
        JsonObject json = null;
        for(JsonElement element: albums) {
            if (id.equals(element.getAsJsonObject().get("id").getAsInt())){
                json = element.getAsJsonObject();
                break;
            }
        }
        if (json == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, Album.class);

    }

    /**
     * Get the list of songs in an album.
     * @param albumId the album id
     * @return the list of songs, empty if the album is not found
     */
    @Override
    public List<Song> getSongs(Integer albumId) {
        if (albumId == null) return new ArrayList<>();
        JsonArray albums = this.database.getAsJsonArray("albums");
        JsonObject json = null;
        for(JsonElement element: albums) {
            if (albumId.equals(element.getAsJsonObject().get("id").getAsInt())){
                json = element.getAsJsonObject();
                break;
            }
        }
        if (json == null) return new ArrayList<>();
        GsonBuilder gson = new GsonBuilder();
        // Songs need the custom deserializer, so the album's songs array is converted with a Gson
        // built with it.
        gson.registerTypeAdapter(Song.class, new SongDeserializer());
        Song[] songs = gson.create().fromJson(json.getAsJsonArray("songs"), Song[].class);
        return Arrays.asList(songs);
    }

    /**
     * Get a song by its id.
     * @param songId the song id
     * @return the song or null if not found
     */
    @Override
    public Song getSong(Integer songId) {
        if (songId == null) return null;
        JsonArray albums = this.database.getAsJsonArray("albums");
        JsonObject json = null;
        // Scans every album's songs in order, and the outer break stops at the first album that
        // holds the id, so a duplicated song id resolves to its first occurrence.
        for(JsonElement element: albums) {
            JsonArray songs = element.getAsJsonObject().getAsJsonArray("songs");
            for(JsonElement songElement: songs) {
                if (songId.equals(songElement.getAsJsonObject().get("id").getAsInt())){
                    json = songElement.getAsJsonObject();
                    break;
                }
            }
            if (json != null) break;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Song.class, new SongDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, Song.class);
    }


}
