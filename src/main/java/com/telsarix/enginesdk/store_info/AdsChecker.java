package com.telsarix.enginesdk.store_info;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Looks up the server verdict for a detection in the verdict cache (files/telsarix/engine/
 * ads.res.cache, "id=verdict" lines).
 */
public class AdsChecker {

    public AdsChecker() {
    }

    /** The cached verdict for detectedId, or -1 when none is cached. */
    public int check(Context context, int detectedId) {
        File cache = new File(context.getFilesDir(), "telsarix/engine/ads.res.cache");
        if (!cache.exists()) {
            return -1;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(cache))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(String.valueOf(detectedId))) {
                    return Integer.parseInt(line.substring(eq + 1).trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }
}
