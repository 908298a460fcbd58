/*
 * Carries an error code and description, zero and null by default, to the decompressor's listener.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecompressorErrorEvent extends EventObject{
	public int errorCode;
	public String description;
	public MessageDecompressorErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
