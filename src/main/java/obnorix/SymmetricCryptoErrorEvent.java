/*
 * Carries an engine error code and its description to the listener's error handler.
 */
package obnorix;

import java.util.EventObject;

public class SymmetricCryptoErrorEvent extends EventObject{
	public int errorCode = 0;
	public String description = null;

	public SymmetricCryptoErrorEvent(Object source) {
		super(source);
	}
}
