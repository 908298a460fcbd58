/*
 * Single callback whose boolean array parameter lets the implementation hand a flag back.
 */
package app.signing;

public interface DocumentLoadListener {
    void fireDocumentLoaded(boolean[] cancel);
}
