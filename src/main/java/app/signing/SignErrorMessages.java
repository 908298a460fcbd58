/*
 * Holds eight signing error texts in a public array read by index, covering level, type,
 * extraction, file and signature-state failures.
 */
package app.signing;

public abstract class SignErrorMessages {

    public static final String[] messages = new String[]{
            "Unsupported level",
            "",
            "Unsupported signature type",
            "Unsupported extraction mode",
            "The input file does not exist",
            "The output file with this name already exists",
            "The document has already been signed once during this session",
            "The document is not signed"
    };
}
