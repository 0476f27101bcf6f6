package com.fenvolia.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One shared Gson, and JSON read straight from a URL.
 */
public class JsonHelper {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Blocks while it reads, so call it off the main thread. A reply that isn't JSON of that
     * shape throws IOException too.
     */
    public static <T> T fetchJsonSimple(Class<T> clazz, String url) throws IOException {
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, clazz);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
