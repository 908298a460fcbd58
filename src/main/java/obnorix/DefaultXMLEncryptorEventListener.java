/*
 * Gives every encryptor event callback an empty body, so a subclass overrides only the events it
 * needs and the rest do nothing.
 */
package obnorix;

public class DefaultXMLEncryptorEventListener implements XMLEncryptorEventListener { 
	public DefaultXMLEncryptorEventListener() {
	}
	public void error(XMLEncryptorErrorEvent e) {
	}
	public void formatElement(XMLEncryptorFormatElementEvent e) {
	}
	public void formatText(XMLEncryptorFormatTextEvent e) {
	}
	public void notification(XMLEncryptorNotificationEvent e) {
	}
	public void supercoreIntercept(XMLEncryptorSupercoreInterceptEvent e) {
	}
}
