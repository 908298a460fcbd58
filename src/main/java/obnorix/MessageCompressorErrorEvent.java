/*
 * Carries an error code and description, zero and null by default, to the compressor listener.
 */
package obnorix;

import java.util.EventObject;

public class MessageCompressorErrorEvent extends EventObject{
	public int errorCode;
	public String description;
	public MessageCompressorErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
