/*
 * Mutable boolean options in public fields: strict, verbose and trim default to true, and the rest
 * default to false.
 */
package IxriBex;

public class OptionFlags {
  public boolean strict = true;
  public boolean verbose = true;
  public boolean trim = true;
  public boolean skipEmpty = false;
  public boolean caseSensitive = false;
  public boolean multiline = false;
  
  public boolean dryRun = false;
}
