/*
 * Gives TSA and request to timestampRequest; the handler may set a response and suppressDefault,
 * both copied back.
 */
package obnorix;

import java.util.EventObject;

public class MessageTimestamperTimestampRequestEvent extends EventObject {
	public String TSA = null;
	public String timestampRequest = null;
	public String timestampResponse = null;
	public boolean suppressDefault = false;
	public MessageTimestamperTimestampRequestEvent(Object source) {
		super(source);
	}
}
