/*
 * Holds the issuer, serial number, subject key id and certFound flag given to fireRecipientFound;
 * the arrays are not copied.
 */
package obnorix;

import java.util.EventObject;

public class MessageDecryptorRecipientFoundEvent extends EventObject 
{

	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false;


	public MessageDecryptorRecipientFoundEvent(Object source) { super(source); }

}
