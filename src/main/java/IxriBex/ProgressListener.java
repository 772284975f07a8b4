/*
 * Callback that receives the bytes sent so far and the total byte count.
 */
package IxriBex;

public interface ProgressListener {
  public void onProgress(long bytesSent, long totalBytes);
}
