package IxriBex;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

/** StringUtils under the name the log and request code use, plus file helpers. */
public class Utils extends StringUtils {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** Files in dir whose names match the glob, or an empty array. */
    public static File[] listFiles(String dir, String glob) {
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        File[] files = new File(dir).listFiles(f -> f.isFile() && matcher.matches(Paths.get(f.getName())));
        return files == null ? new File[0] : files;
    }

    /** Moves the file aside under a name with the current time, so a new one can be started. */
    public static void backupFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.renameTo(new File(path + "." + System.currentTimeMillis() + ".bak"));
        }
    }
}
