/*
 * Event carrying the very byte array passed to fireSaveExternalData, not a copy.
 */
package obnorix;

import java.util.EventObject;

public class XMLDecryptorSaveExternalDataEvent extends EventObject {
	
	public byte[] externalData = null;
	
    public XMLDecryptorSaveExternalDataEvent(Object pObject) {
    super(pObject);
    }
}
