package F1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file: "[Section]" lines open a section, "key=value" lines fill it; blank lines and
 * lines starting with ';' or '#' are skipped. Names and values are trimmed.
 */
public class IniFileReader {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    /** Reads and closes the stream; false when it cannot be read. */
    public boolean load(InputStream in) {
        sections.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Map<String, String> current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = new HashMap<>();
                    sections.put(line.substring(1, line.length() - 1).trim(), current);
                } else if (current != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The value, or null when the section or key is absent. */
    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
