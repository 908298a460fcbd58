/*
 * Carries an object to check: URI, contentType, hashAlgorithm, hash bytes and base64; valid starts
 * false and is public.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerObjectValidateEvent extends EventObject {
	public String URI = null;
	public String contentType = null;
	public String hashAlgorithm = null;
	public byte[] hash = null;
	public boolean base64 = false;
	public boolean valid = false;

	public JAdESSignerObjectValidateEvent(Object source) {
	    super(source);
	}

}
