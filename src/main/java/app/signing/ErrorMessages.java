/*
 * Holds nine general error texts in a public array that callers read by index.
 */
package app.signing;

public abstract class ErrorMessages {

    public static final String[] messages = new String[]{
            "Invalid parameter",
            "Invalid configuration",
            "Invalid state",
            "Invalid value",
            "Private key not found",
            "Cancelled by the user",
            "The file was not found",
            "Unsupported feature or operation",
            "General error"};
}
