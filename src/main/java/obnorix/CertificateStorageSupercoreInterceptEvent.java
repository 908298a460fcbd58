package obnorix;

import java.util.EventObject;

/**
 * Carries opId, id and obj exactly as they were passed to fireSupercoreIntercept. The fields are
 * public.
 */
public class CertificateStorageSupercoreInterceptEvent extends EventObject {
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
	public CertificateStorageSupercoreInterceptEvent(Object source) {
		// Fields stay at their Java defaults until they are assigned.
		super(source);
	}
}
