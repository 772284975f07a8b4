/*
 * Each lookup loads the whole properties file afresh, so edits made to the file outside the store
 * are seen. The three writers are synchronized on the instance and do a read, modify and write
 * cycle, while hasValue and getValue take no lock.
 */
package IxriBex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** OAuth values kept in a name=value file; every change rewrites the file. */
class LocationTokenStore implements TokenStore {
    private final File file;

    LocationTokenStore(String path) {
        this.file = new File(path);
    }

    private Properties read() throws Exception {
        Properties p = new Properties();
        // A missing file reads as empty, so lookups before the first write give false or null.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    private void write(Properties p) throws Exception {
        // The absolute form yields a parent even for a bare file name, so missing folders are
        // created before the file is opened.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
    }

    @Override
    public boolean hasValue(String name) throws Exception {
        return read().containsKey(name);
    }

    @Override
    public String getValue(String name) throws Exception {
        return read().getProperty(name);
    }

    @Override
    public synchronized void setValue(String name, String value) throws Exception {
        Properties p = read();
        // A null value deletes the key, since Properties rejects null values.
        if (value == null) {
            p.remove(name);
        } else {
            p.setProperty(name, value);
        }
        write(p);
    }

    @Override
    public synchronized void setIndexedValue(String name, int index) throws Exception {
        Properties p = read();
        // The index goes under the name plus ".index"; for example, name "token" with index 2
        // stores token.index=2.
        p.setProperty(name + ".index", String.valueOf(index));
        write(p);
    }

    @Override
    public synchronized void removeValue(String name) throws Exception {
        Properties p = read();
        // The value and its index entry are both dropped in a single rewrite.
        p.remove(name);
        p.remove(name + ".index");
        write(p);
    }
}
