/*
 * Holds an int given at construction and offers a static wrapper around Integer.parseInt.
 */
package IxriBex;

public class IntHolder
{
    int value;

    public IntHolder(int val)
    {
        value = val;
    }

    public int getValue()
    {
        return value;
    }

    public static int parse(String val) throws NumberFormatException
    {
        return Integer.parseInt(val);
    }
}
