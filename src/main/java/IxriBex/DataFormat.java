package IxriBex;

/** The formats a page reader reads; the Klaviyo API answers JSON only. */
public enum DataFormat {
    JSON
}
