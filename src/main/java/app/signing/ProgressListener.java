/*
 * Declares one progress callback taking two long values and a boolean array.
 */
package app.signing;

public interface ProgressListener {
    void fireProgress(final long p0, final long p1, final boolean[] p2);
}
