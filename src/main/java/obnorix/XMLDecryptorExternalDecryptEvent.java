/*
 * Event for external decryption; XMLDecryptor writes the handler's data back into the caller's
 * array.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorExternalDecryptEvent extends EventObject {
	
	public String operationId = null;
	public String algorithm = null;
	public String pars = null;
	public String encryptedData = null;
	public String data = null;
	
    public XMLDecryptorExternalDecryptEvent(Object pObject) {
    super(pObject);
    }
}
