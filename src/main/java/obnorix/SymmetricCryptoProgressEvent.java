/*
 * Carries progress counts and a cancel flag that fireProgress copies back after the handler
 * returns.
 */
package obnorix;

import java.util.EventObject;

public class SymmetricCryptoProgressEvent extends EventObject{
	public long total = 0;
	public long current = 0;
	public boolean cancel = false;

	public SymmetricCryptoProgressEvent(Object source) {
		super(source);
	}
}
