/*
 * Carries an error code and description to the listener's error callback; both start empty.
 */
package obnorix;

import java.util.EventObject;

public class MailWriterErrorEvent extends EventObject {
	public int errorCode;
	public String description;
	
	public MailWriterErrorEvent(Object source) {
		super(source);
		this.errorCode = 0;
		this.description = null;
	}
}
