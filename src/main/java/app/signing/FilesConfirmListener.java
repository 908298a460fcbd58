/*
 * Declares a single callback that receives a filename and a boolean array for the result.
 */
package app.signing;

public interface FilesConfirmListener {
    public void confirm(String filename, boolean[] result);
}
