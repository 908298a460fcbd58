/*
 * An OfficeQuickSignerEventListener whose four handlers each return at once, so extending it means
 * overriding only the events that matter.
 */
package obnorix;

public class DefaultOfficeQuickSignerEventListener implements OfficeQuickSignerEventListener {
  public void error(OfficeQuickSignerErrorEvent e) {}
  /**
   * Writes nothing into the event; a subclass must override this to put any result into it.
   */
  public void externalSign(OfficeQuickSignerExternalSignEvent e) {}
  public void notification(OfficeQuickSignerNotificationEvent e) {}
  public void supercoreIntercept(OfficeQuickSignerSupercoreInterceptEvent e) {}
}
