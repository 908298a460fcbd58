/*
 * Carries an error code and description to the listener's error handler.
 */
package obnorix;

public class PGPReaderErrorEvent extends java.util.EventObject {
	public int errorCode;
	public String description;

	public PGPReaderErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
