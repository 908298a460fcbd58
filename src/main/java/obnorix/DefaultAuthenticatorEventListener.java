/*
 * Empty implementations of all 8 AuthenticatorEventListener callbacks; a subclass overrides the
 * ones it needs, and the others return without touching their events.
 */
package obnorix;

/**
 * Holds no state, so one instance works as a do-nothing listener.
 */
public class DefaultAuthenticatorEventListener implements AuthenticatorEventListener {

	public void authAttemptResult(AuthenticatorAuthAttemptResultEvent e) {}
	public void authAttemptStart(AuthenticatorAuthAttemptStartEvent e) {}
	public void authStart(AuthenticatorAuthStartEvent e) {}
	public void authVerify(AuthenticatorAuthVerifyEvent e) {}
	public void customAuthStart(AuthenticatorCustomAuthStartEvent e) {}
	public void error(AuthenticatorErrorEvent e) {}
	public void notification(AuthenticatorNotificationEvent e) {}
	public void supercoreIntercept(AuthenticatorSupercoreInterceptEvent e) {}

}
