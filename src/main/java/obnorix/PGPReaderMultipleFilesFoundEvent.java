/*
 * Reports an archive with several files; the handler's proceed value is returned to the core.
 */
package obnorix;

public class PGPReaderMultipleFilesFoundEvent extends java.util.EventObject {
	public String tarFileName;
	public boolean proceed;

	public PGPReaderMultipleFilesFoundEvent(Object source) {
		super(source);
		tarFileName = null;
		proceed = false;
	}
}
