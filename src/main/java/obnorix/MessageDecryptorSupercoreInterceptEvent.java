/*
 * Carries an operation number, id and argument object from fireSupercoreIntercept to the listener
 * unchanged.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecryptorSupercoreInterceptEvent extends EventObject
{
	public int opId;
	public String id;
	public Object obj;

	public MessageDecryptorSupercoreInterceptEvent(Object source) { super(source); }
	
}
