package IxriBex;

/**
 * Base of the parts of a MIME message; it gives the parts the MIME layout constants.
 */
abstract class PartBase implements MimeConstants {
}
