package IxriBex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An attachment of a mail message: its bytes, character set and disposition, and the file the
 * bytes are saved to.
 */
class MailAttachment extends ParsedPart implements MimeConstants {
    /** True once the content is saved to filePath. */
    protected boolean loaded;
    protected String filePath = "";
    private byte[] content = EMPTY_CONTENT;
    private String characterEncoding = "";
    private String charset = "";
    /** The kind of part; 2 is an attachment. */
    private int partType;
    private final boolean regular;
    private final MailMessage owner;

    MailAttachment() {
        this(true, null);
    }

    /** An attachment of the owner message; regular tells a plain attachment from a generated one. */
    MailAttachment(boolean regular, MailMessage owner) {
        this.regular = regular;
        this.owner = owner;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /** The character encoding of the content. */
    public void setEncoding(String encoding) {
        this.characterEncoding = encoding;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public void assignFileName(String name) {
        this.fileName = name;
    }

    /**
     * Writes the content to a new file in a new temporary folder, named after the file name (or
     * attachment.dat without one), and returns its absolute path.
     */
    public String saveContent() {
        try {
            File dir = Files.createTempDirectory("attachment").toFile();
            File f = new File(dir, fileName.isEmpty() ? "attachment.dat" : new File(fileName).getName());
            Files.write(f.toPath(), content);
            loaded = true;
            return f.getAbsolutePath();
        } catch (IOException e) {
            throw new PropertyException(e);
        }
    }

    /** The saved file's path, or the file name while nothing is saved. */
    public String resolveFileName() {
        return filePath.isEmpty() ? fileName : filePath;
    }
}
