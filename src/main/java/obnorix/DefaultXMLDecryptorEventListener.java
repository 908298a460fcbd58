/*
 * Implements every decryptor event callback as an empty method, so a listener can extend it and
 * override only the events it handles while all other events do nothing.
 */
package obnorix;

public class DefaultXMLDecryptorEventListener implements XMLDecryptorEventListener { 
	public DefaultXMLDecryptorEventListener() {
	}
	public void decryptionInfoNeeded(XMLDecryptorDecryptionInfoNeededEvent e) {
	}
	public void error(XMLDecryptorErrorEvent e) {
	}
	public void externalDecrypt(XMLDecryptorExternalDecryptEvent e) {
	}
	public void notification(XMLDecryptorNotificationEvent e) {
	}
	public void saveExternalData(XMLDecryptorSaveExternalDataEvent e) {
	}
	public void supercoreIntercept(XMLDecryptorSupercoreInterceptEvent e) {
	}
}
