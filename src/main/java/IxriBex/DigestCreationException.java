package IxriBex;

/**
 * Raised when no digest exists for the algorithm name asked for.
 */
class DigestCreationException extends Exception {
    DigestCreationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
