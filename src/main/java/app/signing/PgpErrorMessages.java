/*
 * Holds a fixed array of six error message strings, two of them empty.
 */
package app.signing;

/**
 *  Error messages.
 */
public abstract class PgpErrorMessages
{

   public static final String[] messages =
   {
         "The file was not found",
         "Invalid signing key",
         "",
         "No secret key is available",
         "",
         "The operation is not supported on a subkey"};

}
