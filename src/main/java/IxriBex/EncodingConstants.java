package IxriBex;

/** Character set names used for files. */
class EncodingConstants {
    static final String DEFAULT_CHARSET = "UTF-8";
}
