/*
 * Fixed table of error texts looked up by position; for example, messages[4] is "Invalid
 * password", and index 3 holds an empty string.
 */
package app.signing;

/**
 * Error message texts.
 * 
 */
public abstract class PdfErrorMessages {

    public static final String[] messages = {
            "The input file does not exist",
            "Cannot encrypt already encrypted file",
            "The file is not encrypted",
            "",
            "Invalid password",
            "Failed to decrypt the file",
            "The document is signed",
            "The document is not signed",
            "Cannot update this type of signature",
            "Unsupported feature or operation",
            "No timestamp server specified",
            "The component is not in edit mode" };
}
