/*
 * Appends log messages to a UTF-8 file and starts a new file when the tracked size reaches
 * maxSize, keeping the number of matching files near maxFiles. open, write and close each take
 * lock; write calls rotateIfNeeded, which prunes old files, closes the log, backs it up through
 * Utils.backupFile and reopens it. Size is tracked as the on-disk length in currentSize plus
 * message bytes still buffered in bytesWritten, reread from disk on each flush, open and close.
 */
package IxriBex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Vector;

class RollingFileWriter extends LogWriter
{
    private long maxSize;
    private int maxFiles;
    private long currentSize;
    private long bytesWritten;
    private String filePattern;
    BufferedWriter writer = null;

    public RollingFileWriter( String formatterName, String fileName, long maxSize, int maxFiles, Vector handlers)
    {
        super( formatterName, fileName, handlers);
        this.maxSize = maxSize;
        // With a limit of 1 the pruning loop would delete every matching file; 2 keeps the newest.
        this.maxFiles = maxFiles == 1 ? 2 : maxFiles;
        this.currentSize = 0;
        this.bytesWritten = 0;
    }

    @Override
    protected void open() throws Exception
    {
        synchronized (lock)
        {
            if (writer == null)
            {
                // The file is opened for append, and currentSize starts at its existing length so
                // earlier content counts toward the limit.
                OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(fileName, true), "UTF-8");
                writer = new BufferedWriter(fw);
                currentSize = new File(fileName).length();
                bytesWritten = 0;
            }
        }
    }

    @Override
    protected void write(int level, String message, boolean forceFlush) throws Exception
    {
        synchronized (lock)
        {
            if (writer != null && message != null)
            {
                // Rotation is checked before the message is written, so a file can pass maxSize by
                // its last message; with maxSize 1000, currentSize 900 and bytesWritten 100, 1000
                // >= 1000 rotates before the next write.
                rotateIfNeeded();
                writer.write(message);
                writer.write(Utils.getSystemProperty("line.separator", "\r\n"));
                // Only message bytes are counted; the line separator is not.
                bytesWritten += Utils.toBytes( message).length;
                // After a flush, whether requested or caused by more than 512000 buffered message
                // bytes, currentSize is reread from disk and the buffered count restarts.
                if (forceFlush || bytesWritten > 512000)
                {
                    writer.flush();
                    bytesWritten = 0;
                    currentSize = new File(fileName).length();
                }
            }
        }
    }

    @Override
    protected void close() throws Exception
    {
        synchronized (lock)
        {
            if (writer != null)
                writer.close();
            // The length is reread even when no writer was open, so a later rotation check sees
            // the true size.
            currentSize = new File(fileName).length();
            bytesWritten = 0;
            writer = null;
        }
    }

    protected void rotateIfNeeded() throws Exception
    {
        // A maxSize of zero or less turns rotation off.
        if (maxSize <= 0)
            return;

        if (bytesWritten + currentSize >= maxSize)
        {
            // close and open are called while write already holds lock, which Java lets the same
            // thread take again.
            if (maxFiles > 0) pruneOldFiles();

            close();
            Utils.backupFile(fileName);
            open();
        }
    }

    private void pruneOldFiles() throws QueryException
    {
        File[] logFiles = null;
        String path = Utils.getDirectory(fileName);
        String[] filePaths = null;
        Timestamp[] fileTimes = null;
        int numFiles = 0;
        try {
            // Lists files in the log's directory that match getFilePattern; a listing failure is
            // rethrown as a QueryException.
            logFiles = Utils.listFiles(path, getFilePattern());
        } catch (Exception e)
        {
            throw new QueryException("", Utils.getMessage(e),  e);
        }

        if (logFiles != null)
        {
            numFiles = logFiles.length;
            // Nothing is deleted until the matching files, the current log among them, number
            // maxFiles or more.
            if (numFiles >= maxFiles)
            {
                filePaths = new String[numFiles];
                fileTimes = new Timestamp[numFiles];
                for (int i = 0; i < numFiles; i++)
                {
                    filePaths[i] = logFiles[i].getAbsolutePath();
                    fileTimes[i] = new Timestamp(logFiles[i].lastModified());
                }

                // sort oldest first
                for (int i = 1; i < numFiles; i++)
                {
                    int j = i;
                    // Insertion sort by last-modified time; files with equal times keep their
                    // listing order.
                    while (j > 0 && fileTimes[j].compareTo(fileTimes[j - 1]) < 0)
                    {
                        Timestamp timeStamp = fileTimes[j];
                        fileTimes[j] = fileTimes[j - 1];
                        fileTimes[j - 1] = timeStamp;
                        String str = filePaths[j];
                        filePaths[j] = filePaths[j - 1];
                        filePaths[j - 1] = str;
                        j--;
                    }
                }

                // Deletes the numFiles - maxFiles + 1 oldest files: with maxFiles 3 and 4 matches,
                // the two oldest go.
                for (int i = 0; i <= numFiles - maxFiles; i++)
                {
                    Utils.deleteFile(filePaths[i]);
                }
            }
        }
    }

    private String getFilePattern() throws Exception
    {
        // Built once and then reused for as long as the writer lives.
        if (filePattern == null)
        {
            String filename = Utils.getFileName(fileName);

            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (i = 0; i < filename.length(); i++)
            {
                // Each dot becomes "{,_[0-9]*}.", so "app.log" gives "app{,_[0-9]*}.log" and
                // matches the log and its backups (app_1.log), not other files such as app2.log.
                if ('.' == filename.charAt(i))
                    sb.append("{,_[0-9]*}.");
                else
                    sb.append(filename.charAt(i));
            }
            filePattern = sb.toString();
        }
        return filePattern;
    }
}
