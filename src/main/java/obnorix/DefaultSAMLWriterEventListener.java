/*
 * Implements SAMLWriterEventListener with empty methods, so each event is ignored unless a
 * subclass overrides it.
 */
package obnorix;

public class DefaultSAMLWriterEventListener implements SAMLWriterEventListener {
	public void error(SAMLWriterErrorEvent e) {
	}
	public void notification(SAMLWriterNotificationEvent e) {
	}
	public void supercoreIntercept(SAMLWriterSupercoreInterceptEvent e) {
	}	
}
