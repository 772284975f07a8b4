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

    /**
     * Moves the file aside as stem_n.ext with the lowest n not in use (app.log becomes app_1.log),
     * a name the log's stem{,_[0-9]*}.ext pattern still matches, so a new file can be started.
     */
    public static void backupFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            String ext = CoreUtil.getExtension(path);
            String stem = path.substring(0, path.length() - ext.length());
            File to = null;
            for (int n = 1; to == null || to.exists(); n++) {
                to = new File(stem + "_" + n + ext);
            }
            f.renameTo(to);
        }
    }
}
