/*
 * Categories a QueryException carries; ExceptionFactory uses SQL unless another is given.
 */
package IxriBex;

public enum ErrorCategory {
    SQL, OAUTH
}
