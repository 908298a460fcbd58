/*
 * Error event carrying a numeric code and description, raised by fireError and for failing
 * handlers.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorErrorEvent extends EventObject {
	
	public int errorCode = 0;
	public String description = null;
	
    public XMLDecryptorErrorEvent(Object pObject) {
    super(pObject);
    }
}
