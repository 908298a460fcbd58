/*
 * Callback interface for XMLDecryptor with one method per event; XMLDecryptor holds one
 * implementation and calls it from its fire methods, turning exceptions from any method except
 * error into an error event.
 */
package obnorix;

import java.util.EventListener;

public interface XMLDecryptorEventListener extends EventListener{
	

	public void decryptionInfoNeeded(XMLDecryptorDecryptionInfoNeededEvent e);

	public void error(XMLDecryptorErrorEvent e);

	public void externalDecrypt(XMLDecryptorExternalDecryptEvent e);

	public void notification(XMLDecryptorNotificationEvent e);

	public void saveExternalData(XMLDecryptorSaveExternalDataEvent e);

	public void supercoreIntercept(XMLDecryptorSupercoreInterceptEvent e);

}
