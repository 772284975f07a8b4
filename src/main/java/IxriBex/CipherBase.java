package IxriBex;

/**
 * Common base of the block cipher implementations.
 */
public class CipherBase {
}
