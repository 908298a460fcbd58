/*
 * Implements SSHKeyManagerEventListener with three empty handlers, so each such event passed in is
 * ignored.
 */
package obnorix;

public class DefaultSSHKeyManagerEventListener implements SSHKeyManagerEventListener {

	public void error(SSHKeyManagerErrorEvent e) {}

	public void notification(SSHKeyManagerNotificationEvent e) {}

	public void supercoreIntercept(SSHKeyManagerSupercoreInterceptEvent e) {}

}
