/*
 * Describes a needed object by URI and contentType, with a base64 flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerObjectNeededEvent extends EventObject {
	public String URI = null;
	public String contentType = null;
	public boolean base64 = false;

	public JAdESSignerObjectNeededEvent(Object source) {
	    super(source);
	}

}
