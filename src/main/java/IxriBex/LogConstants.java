package IxriBex;

/**
 * Values shared by the log writers.
 */
class LogConstants {
    static final String EMPTY_MESSAGE = "";
}
