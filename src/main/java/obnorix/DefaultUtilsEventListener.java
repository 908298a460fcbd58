/*
 * Implements UtilsEventListener with empty handlers, so each event passed in is simply ignored.
 */
package obnorix;

public class DefaultUtilsEventListener implements UtilsEventListener {

	public void error(UtilsErrorEvent e) {}

	public void notification(UtilsNotificationEvent e) {}

	public void supercoreIntercept(UtilsSupercoreInterceptEvent e) {}

}
