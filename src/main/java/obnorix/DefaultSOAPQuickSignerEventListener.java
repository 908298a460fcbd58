/*
 * Implements SOAPQuickSignerEventListener with empty callbacks, so every event is ignored; a
 * subclass overrides only those it needs, and the class keeps no state.
 */
package obnorix;

public class DefaultSOAPQuickSignerEventListener implements SOAPQuickSignerEventListener {
	public void error(SOAPQuickSignerErrorEvent e) {
	}
	public void externalSign(SOAPQuickSignerExternalSignEvent e) {
	}
	public void formatElement(SOAPQuickSignerFormatElementEvent e) {
	}
	public void formatText(SOAPQuickSignerFormatTextEvent e) {
	}
	public void notification(SOAPQuickSignerNotificationEvent e) {
	}
	public void resolveReference(SOAPQuickSignerResolveReferenceEvent e) {
	}
	public void supercoreIntercept(SOAPQuickSignerSupercoreInterceptEvent e) {
	}	
}
