// Stand-in for xCrash's tombstone parser: reads "key: value" lines and multi-line sections ("name:" then
// lines up to a blank line) of a tombstone file into a map.
package xcrash;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class TombstoneParser {

    public static Map<String, String> parse(String logPath, String emergency) {
        Map<String, String> map = new HashMap<>();
        if (logPath != null) {
            try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
                String section = null;
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (section != null) {
                        if (line.trim().isEmpty()) {
                            map.put(section, content.toString());
                            section = null;
                        } else {
                            content.append(line).append('\n');
                        }
                    } else if (line.endsWith(":") && !line.contains(" ")) {
                        section = line.substring(0, line.length() - 1);
                        content.setLength(0);
                    } else {
                        int colon = line.indexOf(": ");
                        if (colon > 0 && !map.containsKey(line.substring(0, colon).trim())) {
                            map.put(line.substring(0, colon).trim(), line.substring(colon + 2).trim());
                        }
                    }
                }
                if (section != null) {
                    map.put(section, content.toString());
                }
            } catch (Exception ignored) {
            }
        }
        if (emergency != null) {
            // The emergency text is kept whole under one key here; the real parser reads it as
            // tombstone content into the same fields as the file.
            map.put("emergency", emergency);
        }
        return map;
    }
}
