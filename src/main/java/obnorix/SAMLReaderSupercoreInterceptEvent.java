/*
 * Carries an operation id, identifier and object to the supercoreIntercept handler; nothing is
 * read back.
 */
package obnorix;

import java.util.EventObject;

public class SAMLReaderSupercoreInterceptEvent extends EventObject {

	public int opId;
	public String id;
	public Object obj;

	public SAMLReaderSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
