/*
 * Fixed texts for mail assembly and decryption-certificate failures, read by array index.
 */
package app.signing;

public abstract class MailErrorMessages {
  public static final String[] messages =
      new String[] {
        "Failed to assemble the mail message", "Failed to assemble the mail message",
        "No decryption certificate found"
      };
}
