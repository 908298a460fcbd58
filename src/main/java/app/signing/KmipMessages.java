/*
 * Fixed table of KMIP-related error message strings, read by array position.
 */
package app.signing;

public abstract class KmipMessages {
    public static final String[] kmipErrors = new String[] {
            "KMIP request failed",
            "The input file does not exist",
            "Unsupported key algorithm",
            "Invalid key"
    };
}
