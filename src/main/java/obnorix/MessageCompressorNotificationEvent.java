/*
 * Carries an event id and parameter, both null until set, to the compressor's listener.
 */
package obnorix;

import java.util.EventObject;

public class MessageCompressorNotificationEvent extends EventObject{
	public String eventID;
	public String eventParam;
	public MessageCompressorNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
