/*
 * Holds a shared static array of error message texts, with one entry.
 */
package app.signing;

public abstract class OtpErrorMessages {
   public static final String[] MESSAGES = new String[] {"User not found"};
}
