/*
 * Loads engine_meta.json from the assets folder under telsarix/engine/ into one static JSONObject
 * and answers per-path numeric lookups from it, such as the mtime and size that
 * EngineBase.updateFiles compares. loadMetaData must have succeeded before any lookup, or the
 * lookups throw IllegalArgumentException; EngineBase's constructor calls it.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

class EngineMeta {
    public static final String MTIME_KEY = "mtime";
    public static final String SIZE_KEY = "size";
    /**
     * Shared by the whole process and set once, with no lock. It stays null after a failed load,
     * so the next loadMetaData call tries again.
     */
    static JSONObject metaData = null;

    /**
     * Same lookup as getMetaLong with MTIME_KEY. A path with no entry, or an entry with no numeric
     * value for the key, has its JSONException turned into NoSuchElementException.
     */
    static long getMtime(String path) throws IllegalArgumentException, NoSuchElementException {
        if (metaData == null || FileUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Meta data or file path is invalid.");
        }
        path = new File(path).getPath();
        try {
            JSONObject data = (JSONObject) metaData.get(path);
            return data.getLong(MTIME_KEY);
        } catch (JSONException e) {
            throw new NoSuchElementException("Meta data file has not data of [" + path + "]");
        }
    }

    static long getMetaLong(String path, String key) throws IllegalArgumentException, NoSuchElementException {
        if (metaData == null || FileUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Meta data or file path is invalid.");
        }
        path = new File(path).getPath();
        try {
            JSONObject data = (JSONObject) metaData.get(path);
            return data.getLong(key);
        } catch (JSONException e) {
            throw new NoSuchElementException("Meta data file has not data of [" + path + "]");
        }
    }

    /**
     * Returns 0 at once when data is already loaded, so a null Context is rejected only while
     * nothing is loaded yet. Reads in 1024-char chunks: a full chunk is appended whole, and a
     * short final chunk only up to len.
     */
    static int loadMetaData(Context context) throws IOException, JSONException {
        if (metaData != null) {
            return 0;
        }

        if (context == null) {
            throw new IllegalArgumentException("Invalid Context.");
        }

        AssetManager assetManager = context.getAssets();
        String dataStr = null;
        InputStream is = null;
        BufferedReader reader = null;
        char[] arrChar = new char[1024];
        int len = 0;
        StringBuilder buffer = new StringBuilder();
        try {
            is = assetManager.open(EngineBase.ENGINE_DIR + "engine_meta.json");
            if (is.available() <= 0) {
                throw new IOException("Engine Meta Data Size is invalid.");
            }
            reader = new BufferedReader(new InputStreamReader(is));
            while ((len = reader.read(arrChar)) != -1) {
                if (len == arrChar.length) {
                    buffer.append(arrChar);
                } else {
                    buffer.append(arrChar, 0, len);
                }
            }
            dataStr = buffer.toString();
            if (FileUtils.isEmpty(dataStr)) {
                throw new IOException("Engine Meta Data is empty.");
            }
            EngineMeta.metaData = new JSONObject(dataStr);
        } finally {
            // Runs on both success and failure, so the asset stream is released even when reading
            // or parsing throws.
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(reader);
        }
        return 0;
    }
}
