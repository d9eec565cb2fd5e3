package com.telsarix.enginesdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads an ini file: "[section]" lines open a section, "key=value" lines fill it, ";" and "#"
 * lines are comments.
 */
public class IniParser {

    public IniParser() {
    }

    /** The sections of the first len bytes of the file, or null when it cannot be read. */
    public HashMap<String, Properties> parse(String path, int len) {
        byte[] buf = new byte[len];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int off = 0;
            while (off < len) {
                int n = in.read(buf, off, len - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
        HashMap<String, Properties> map = new HashMap<>();
        Properties current = null;
        for (String raw : new String(buf, StandardCharsets.UTF_8).split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new Properties();
                map.put(line.substring(1, line.length() - 1).trim(), current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0 || current == null) {
                continue;
            }
            current.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        return map;
    }
}
