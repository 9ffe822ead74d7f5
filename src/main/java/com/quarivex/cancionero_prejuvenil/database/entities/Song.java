package com.quarivex.cancionero_prejuvenil.database.entities;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One song of the bundled data. Two songs with the same id are equal.
 */
public class Song {
    private final Integer id;
    private final String name;
    private final String lyricsPreview;
    private final String lyrics;
    private final String htmlLyrics;
    private final List<String> chords;
    private final JsonObject media;

    /**
     * A null lyricsPreview makes getLyricsPreview give the first line of the lyrics.
     */
    public Song(Integer id, String name, String lyricsPreview, String lyrics, String htmlLyrics,
                List<String> chords, JsonObject media) {
        this.id = id;
        this.name = name;
        this.lyricsPreview = lyricsPreview;
        this.lyrics = lyrics;
        this.htmlLyrics = htmlLyrics;
        this.chords = chords;
        this.media = media;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLyricsPreview() {
        if (lyricsPreview != null) return lyricsPreview;
        return lyrics.split("\n", 2)[0];
    }

    public String getHtmlLyrics() {
        return htmlLyrics;
    }

    public List<String> getChords() {
        return chords;
    }

    public JsonObject getMedia() {
        return media;
    }

    /**
     * The file in the Music folder that a download writes and playback reads.
     */
    public String getFilename() {
        return "cancionero_prejuvenil_" + id + ".mp3";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        Song other = (Song) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
