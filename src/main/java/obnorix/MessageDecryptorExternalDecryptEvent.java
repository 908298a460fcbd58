/*
 * The listener may set data; fireExternalDecrypt copies it back into the caller's array after the
 * handler returns.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecryptorExternalDecryptEvent extends EventObject 
{

	public String operationId = null;
	public String algorithm = null;
	public String pars = null;
	public String encryptedData = null;
	public String data = null;


	public MessageDecryptorExternalDecryptEvent(Object source) { super(source); }

}
