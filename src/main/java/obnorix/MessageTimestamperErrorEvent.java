/*
 * Carries an error code and description to the listener's error handler.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	public MessageTimestamperErrorEvent(Object source) {
		super(source);
	}
}
