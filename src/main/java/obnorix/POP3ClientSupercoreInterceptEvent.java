/*
 * Carries an int opId, a String id and an Object, left at Java defaults until set.
 */
package obnorix;

import java.util.EventObject;

public class POP3ClientSupercoreInterceptEvent extends EventObject {
	public POP3ClientSupercoreInterceptEvent(Object source) {
		super(source);
	}
	public int opId;
	public String id;
	public Object obj;
}
