/*
 * An RndEventListener whose three handlers ignore their events.
 */
package obnorix;

public class DefaultRndEventListener implements RndEventListener {
  public void error(RndErrorEvent e) {}
  public void notification(RndNotificationEvent e) {}
  public void supercoreIntercept(RndSupercoreInterceptEvent e) {}
}
