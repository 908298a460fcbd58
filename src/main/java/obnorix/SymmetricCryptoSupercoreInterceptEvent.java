/*
 * Holds the operation id, string id and object passed to the intercept handler.
 */
package obnorix;

import java.util.EventObject;

public class SymmetricCryptoSupercoreInterceptEvent extends EventObject{
	public int opId;
	public String id;
	public Object obj;

	public SymmetricCryptoSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
