/*
 * Holds fixed user-facing messages for document signing and encryption failures in one array,
 * including an empty entry at index 3.
 */
package app.signing;

public abstract class OfficeErrorMessages {

    public final static String[] errorMessages = new String[] { "The input file does not exist", "Unsupported document format", "The document cannot be signed", "", "The document is already encrypted", "The document cannot be encrypted", "The document is not encrypted", "Unsupported encryption type", "Invalid password", "No signature found to complete the asynchronous signing" } ;

}
