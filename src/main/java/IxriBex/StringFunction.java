package IxriBex;

/**
 * A function that turns a text into another, given its parameters.
 */
interface StringFunction {
    String wrap(String txt, String[] params) throws ApiException;
}
