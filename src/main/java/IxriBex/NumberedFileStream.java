/*
 * Reads a pattern's numbered files as one continuous stream. The first run of question marks is
 * replaced by the file index, left-padded with zeros, and the index grows with each file opened.
 * read and available reopen the pattern once the current file has no bytes left. The sequence ends
 * at the first number that cannot be opened, after which reads return -1.
 */
package IxriBex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads numbered files one after another. Question marks in
 * the file name are replaced by the zero-padded file number.
 */
class NumberedFileStream extends InputStream {
    
    /**
     * Buffered stream of the current file; null once the numbered sequence has ended.
     */
    private InputStream stream;
    
    private String path = "";
    /**
     * Cleared when opening the next number fails, which stops any further reopening.
     */
    private boolean hasNumberPlaceholder = false;
    /**
     * Number for the next file to open; after a successful open it is one more than the number in
     * use.
     */
    private int fileIndex = 0;    
    
    public NumberedFileStream(String pFilePattern) throws PropertyException {
        path = pFilePattern;
        open(pFilePattern);
    }
    
    private void open(String pFileName) throws PropertyException {
        try {
            if (stream != null) stream.close();
        }
        catch (IOException e) {
            throw new PropertyException(304, "Error closing file \"" + pFileName + "\".");
        }

        // A '?' anywhere in the name, the first character included, starts the placeholder.
        if (pFileName.indexOf("?") >= 0) {
            hasNumberPlaceholder = true;
            int startpos = pFileName.indexOf("?");
            int length = 0;
            // Counts the consecutive question marks to get the width; "log???.txt" with index 7
            // becomes "log007.txt", while index 1234 is not truncated and gives "log1234.txt".
            int count = startpos;
            while (count < pFileName.length() && pFileName.charAt(count) == '?') {
                length++;
                count++;
            }
            String strFileIndex = "" + fileIndex;
            while (length > strFileIndex.length()) strFileIndex = "0" + strFileIndex;
            
            pFileName = pFileName.substring(0, startpos) + strFileIndex + pFileName.substring(startpos + length);
            fileIndex++;
        }
        boolean exists = new File(pFileName).exists();
        
        // With a placeholder the index is already 1 here, so this check only throws for a plain
        // file name; a missing first numbered file ends the stream empty instead.
        if(fileIndex == 0 && !exists) {
            //file begint niet eens 
            throw new PropertyException(4, "File \"" + pFileName + "\" does not exist.");            
        }
        
        try {
            stream = new BufferedInputStream(new FileInputStream(pFileName));
        }
        catch (IOException e) {
            // After a numbered file, a failed open ends the sequence and steps the index back to
            // the number that failed, which equals how many files were read.
            if(fileIndex > 0){
                stream = null;
                hasNumberPlaceholder = false;
                fileIndex--;
            }else{            
                throw new PropertyException(4, "Cannot open file \"" + pFileName + "\" for reading.");
            }
        }
    }

    /**
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        // Switches to the next file through available when the current one has no bytes ready;
        // stream may be null afterwards.
        if (hasNumberPlaceholder && this.available() == 0) open(path);
        return stream == null ? -1 : stream.read();
    }
    
    /**
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int c;
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // Reads byte by byte through read() so a single call can cross from one file into the
        // next.
        c = read(); // this will call our read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte) c;

        int i = 1;
        // An IOException after the first byte is swallowed so the bytes already copied are still
        // returned.
        try {
            for (; i < len; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (b != null) {
                    b[off + i] = (byte) c;
                }
            }
        } catch (IOException ee) {
        }
        return i;
    }
    
    /**
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        // skip, mark, reset and markSupported act on the current file only; once the sequence has
        // ended there is nothing to skip.
        return stream == null ? 0 : stream.skip(n);
    }
    
    /**
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        // Opening the next file here means a file boundary reports the new file's bytes rather
        // than 0.
        if (hasNumberPlaceholder && stream.available() == 0) open(path);
        return stream == null ? 0 : stream.available();
    }
    
    /**
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (stream != null) stream.close();
    }
    
    /**
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        if (stream != null) stream.mark(readlimit);
    }
    
    /**
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        // After the sequence has ended there is no mark to return to.
        if (stream == null) throw new IOException("Resetting to invalid mark");
        stream.reset();
    }
    
    /**
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return stream != null && stream.markSupported();
    }
    
    /**
     * Tells how far through the numbered sequence the stream has got.
     */
    public int getFileIndex() {
        return fileIndex;
    }
}
