/*
 * Document-loaded event; its boolean array can return a cancel flag.
 */
package app.signing;

public interface DocumentLoadedListener extends EventListener3
{
	void fireDocumentLoaded(boolean[] cancel);
}
