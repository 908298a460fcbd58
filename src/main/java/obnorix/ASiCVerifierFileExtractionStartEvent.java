/*
 * Verifier-side event describing a file about to be extracted, with an extract flag that is false
 * by default and a destination file.
 */
package obnorix;

import java.util.EventObject;

public class ASiCVerifierFileExtractionStartEvent extends EventObject {

	public String fileName = null;
	public long fileSize = 0;
	public String modDate = null;
	public boolean extract = false;
	public String destFile = null;

	public ASiCVerifierFileExtractionStartEvent(Object source) {
		super(source);

	}

}
