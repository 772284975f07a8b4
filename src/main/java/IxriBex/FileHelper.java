package IxriBex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** File writing for the views files. */
class FileHelper {

    /**
     * Writes text to the file in the charset. Mode 2, the one callers pass, creates the file or
     * replaces its content; with append the text goes after the content instead. The folder must
     * exist.
     */
    static void writeText(String charset, String text, String path, int mode, boolean append) throws ApiException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, append), charset)) {
            w.write(text);
        } catch (IOException e) {
            throw new ApiException("Unable to write the file " + path + ": " + e.getMessage(), e);
        }
    }
}
