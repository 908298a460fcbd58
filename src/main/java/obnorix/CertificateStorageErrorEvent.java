package obnorix;

import java.util.EventObject;

/**
 * Error event
 * Fires once for each error when an operating error occurs.
 *
*/
public class CertificateStorageErrorEvent extends EventObject {

	/**
	 *   Error code.
	*/
	public int errorCode = 0;
	/**
	 *   Error description.
	*/
	public String description = null;

	/**
	 * @param source an object
	*/
	public CertificateStorageErrorEvent(Object source) {
		// Fields are public and assigned after construction. Defaults are code 0 and a null
		// description.
		super(source);
	}
}
