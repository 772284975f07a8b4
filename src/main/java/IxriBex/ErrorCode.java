/*
 * Named error codes; their ordinals follow declaration order.
 */
package IxriBex;

public enum ErrorCode {
    Where, Limit, ACCESS_DENIED
}
