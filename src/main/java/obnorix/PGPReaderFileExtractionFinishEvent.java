/*
 * Reports a finished file extraction with its file name and timestamp.
 */
package obnorix;

public class PGPReaderFileExtractionFinishEvent extends java.util.EventObject {
	public String fileName;
	public String timestamp;

	public PGPReaderFileExtractionFinishEvent(Object source) {
		super(source);
		fileName = null;
		timestamp = null;
	}
}
