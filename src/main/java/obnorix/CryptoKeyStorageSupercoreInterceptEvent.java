package obnorix;

import java.util.EventObject;

/**
 * Contains parameters for supercoreIntercept callback.
 */
public class CryptoKeyStorageSupercoreInterceptEvent extends EventObject {
	/**
	 * Operation code.
	 */
	public int opId;

	/**
	 * Identifier of the callback.
	 */
	public String id;

	/**
	 * Optional parameter of the event.
	 */
	public Object obj;

	public CryptoKeyStorageSupercoreInterceptEvent(Object source) {
		super(source);
		
		// Defaults until fireSupercoreIntercept copies the operation, parameters and handle.
		this.opId = 0;
		this.id = null;
		this.obj = null;
	}

}
