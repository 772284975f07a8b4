/*
 * Callback returning an int that may throw any checked exception.
 */
package IxriBex;

interface IntCallable {
    public int call() throws Exception;
}
