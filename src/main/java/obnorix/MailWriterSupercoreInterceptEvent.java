/*
 * Carries an operation ID, identifier and object to the listener's supercoreIntercept callback.
 */
package obnorix;

import java.util.EventObject;

public class MailWriterSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;
	
	public MailWriterSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
