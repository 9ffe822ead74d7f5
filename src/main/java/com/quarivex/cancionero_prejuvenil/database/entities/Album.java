package com.quarivex.cancionero_prejuvenil.database.entities;

/**
 * One album of the bundled data, built by Gson; its songs are read through SongDatabase.
 */
public class Album {
    private String name;

    public String getName() {
        return name;
    }
}
