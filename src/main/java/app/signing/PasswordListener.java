/*
 * Callback asking for a password; the arrays let the implementation return values.
 */
package app.signing;

public interface PasswordListener
{
    void firePasswordNeeded(String tag, String[] info, boolean[] handled);
}
