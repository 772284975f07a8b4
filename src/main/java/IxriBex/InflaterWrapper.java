/*
 * Wraps a raw-deflate Inflater (nowrap true, so no zlib header or checksum) and records how many
 * bytes the last inflate call produced.
 */
package IxriBex;

import java.util.zip.Inflater;

class InflaterWrapper
{
  private int count = 0;
  private Inflater inflater = new Inflater(true);
  
  public InflaterWrapper()
  {
  }
  
  public void setInput(byte[] data, int offset, int length)
  {
    inflater.setInput(data, offset, length);
  }
  
  public int inflate(byte[] buf, int offset, int length)
  {
    try
    {
      count = 0;
      count = inflater.inflate(buf, offset, length);
                
      return count;
    }
    catch (Exception e)
    {
      // Any exception is reported as 0 bytes, which looks the same as no output.
      return 0;
    }
  }
  
  public int remaining()
  {
    // After a failed or empty inflate, count is 0, so no remaining input is reported.
    if (inflater.finished() || count == 0){
          return 0;
      }
      return inflater.getRemaining();
  }
}
