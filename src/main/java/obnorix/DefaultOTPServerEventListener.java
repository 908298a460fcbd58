/*
 * An OTPServerEventListener whose three handlers all return at once without touching their event,
 * so a subclass overrides only the ones it needs.
 */
package obnorix;

public class DefaultOTPServerEventListener implements OTPServerEventListener {
  public void error(OTPServerErrorEvent e) {}
  public void notification(OTPServerNotificationEvent e) {}
  public void supercoreIntercept(OTPServerSupercoreInterceptEvent e) {}
}
