/*
 * Holds the error code and description passed to the listener's error handler.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public SAMLReaderErrorEvent(Object source) {
		super(source);
	}
}
