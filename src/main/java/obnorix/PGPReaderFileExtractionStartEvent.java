/*
 * Announces a file extraction; a handler that sets skip tells the core to skip the file.
 */
package obnorix;

public class PGPReaderFileExtractionStartEvent extends java.util.EventObject {
	public String fileName;
	public String timestamp;
	public boolean skip;

	public PGPReaderFileExtractionStartEvent(Object source) {
		super(source);
		fileName = null;
		timestamp = null;
		skip = false;
	}
}
