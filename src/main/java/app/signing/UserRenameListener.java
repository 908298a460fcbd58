/*
 * Declares a single callback, onNameChanged, taking an int and a String.
 */
package app.signing;

public interface UserRenameListener {
    void onNameChanged(final int p0, final String p1);
}
