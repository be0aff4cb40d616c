// Stand-in for xCrash's tombstone manager: lists the .xcrash files in the tombstone folder.
package xcrash;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class TombstoneManager {

    public static File[] getAllTombstones() {
        String dir = XCrash.sLogDir;
        if (dir == null) {
            return new File[0];
        }
        File[] files = new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return name.startsWith("tombstone_") && name.endsWith(".xcrash");
            }
        });
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
