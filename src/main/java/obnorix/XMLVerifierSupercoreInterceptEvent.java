/*
 * A java.util.EventObject with public, writable opId, id and obj fields, initially 0 and null.
 */
package obnorix;

public class XMLVerifierSupercoreInterceptEvent extends java.util.EventObject {
	public XMLVerifierSupercoreInterceptEvent(Object source) {
		super(source);
	}

	public int opId;
	public String id;
	public Object obj;
};
