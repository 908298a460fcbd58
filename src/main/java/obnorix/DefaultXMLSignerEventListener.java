/*
 * Supplies an empty body for each signer event callback, including external signing and reference
 * resolution, so a subclass overrides only what it needs and every other event does nothing.
 */
package obnorix;

public class DefaultXMLSignerEventListener implements XMLSignerEventListener { 
	public DefaultXMLSignerEventListener() {
	}
	public void error(XMLSignerErrorEvent e) {
	}
	public void externalSign(XMLSignerExternalSignEvent e) {
	}
	public void formatElement(XMLSignerFormatElementEvent e) {
	}
	public void formatText(XMLSignerFormatTextEvent e) {
	}
	public void notification(XMLSignerNotificationEvent e) {
	}
	public void resolveReference(XMLSignerResolveReferenceEvent e) {
	}
	public void supercoreIntercept(XMLSignerSupercoreInterceptEvent e) {
	}
}
