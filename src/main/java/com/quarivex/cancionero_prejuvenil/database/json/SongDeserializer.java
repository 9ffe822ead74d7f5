/*
 * Builds a Song from a JSON object for Gson, reading id, name, lyrics and htmlLyrics as required
 * primitives, chords through the deserialization context, and media as a raw JsonObject that
 * MediaFetcherService later reads for its "download" entry.
 */
package com.quarivex.cancionero_prejuvenil.database.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import java.lang.reflect.Type;
import java.util.List;

public class SongDeserializer implements JsonDeserializer<Song> {

    @Override
    public Song deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // Deserializing into the raw List class lets Gson choose element types, so a JSON array of
        // strings becomes a list of String.
        List<String> chords = context.deserialize(jsonObject.get("chords"),List.class);

        // Calling getAsInt or getAsString on a key that is absent throws, so these four keys must
        // be present.
        return new Song(
            jsonObject.get("id").getAsInt(),
            jsonObject.get("name").getAsString(),
            null,
            jsonObject.get("lyrics").getAsString(),
            jsonObject.get("htmlLyrics").getAsString(),
            chords,
            jsonObject.getAsJsonObject("media")
        );
    }
}
