/*
 * Carries the operation number, identifier and object from fireSupercoreIntercept to the
 * listener's supercoreIntercept method.
 */
package obnorix;

import java.util.EventObject;

@SuppressWarnings({"all"})
public class CryptoKeyManagerSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	/* Used for creating an Event */
	public CryptoKeyManagerSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
