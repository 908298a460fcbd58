/*
 * Event for decryptionInfoNeeded whose cancelDecryption flag XMLDecryptor seeds and copies back
 * after the handler.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorDecryptionInfoNeededEvent extends EventObject {
	
	public boolean cancelDecryption = false;
	
    public XMLDecryptorDecryptionInfoNeededEvent(Object pObject) {
    super(pObject);
    }
}
