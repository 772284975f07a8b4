package IxriBex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the mail layer.
 */
class FileUtils {

    /** Copies the file, creating the target's folders and replacing an existing target. */
    static void copy(File from, File to) {
        try {
            File dir = to.getAbsoluteFile().getParentFile();
            if (dir != null) {
                Files.createDirectories(dir.toPath());
            }
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new PropertyException(e);
        }
    }
}
