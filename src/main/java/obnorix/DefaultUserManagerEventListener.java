/*
 * Implements UserManagerEventListener with empty handlers, so each user manager event passed in is
 * ignored.
 */
package obnorix;

public class DefaultUserManagerEventListener implements UserManagerEventListener {

	public void error(UserManagerErrorEvent e) {}

	public void notification(UserManagerNotificationEvent e) {}

	public void supercoreIntercept(UserManagerSupercoreInterceptEvent e) {}

}
