/*
 * Carries the error code and description that the fire methods pass to the listener's error
 * method.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecryptorErrorEvent extends EventObject 
{


	public int errorCode = 0;
	public String description = null;


	public MessageDecryptorErrorEvent(Object source) { super(source); }

}
