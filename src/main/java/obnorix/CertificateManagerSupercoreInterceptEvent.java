package obnorix;

import java.util.EventObject;

/**
 * Holds an intercepted operation: its numeric opId, string id and object. The fields are public
 * and filled after construction.
 */
public class CertificateManagerSupercoreInterceptEvent extends EventObject {
	// Generic operation identifier.
	public int opId;
	// Operation identifier.
	public String id;
	// Retrieved object.
	public Object obj;

	/**
	 *
	 * @param source an object
	*/
	public CertificateManagerSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
