/*
 * Holds a fixed list of six error texts in ERROR_MESSAGES, covering missing input, key and
 * signature types, and HTTP and SOAP failures.
 */
package app.signing;

/**
 * Error message texts.
 */
public abstract class SoapErrorMessages {
    public static final String[] ERROR_MESSAGES = new String[] {
        "The input file does not exist",
        "Invalid key type",
        "No signature found to complete the asynchronous signing",
        "Unsupported signature type",
        "Unexpected HTTP status code",
        "SOAP service failed"
    };
}
