package IxriBex;

/**
 * Receives chars[off] through chars[off + length - 1].
 */
public interface CharConsumer
{
  /**
   * Receives a range of characters.
   * @param chars character array
   * @param off offset
   * @param length length
   */
  public void consume(char[] chars, int off, int length) throws Exception;
}
