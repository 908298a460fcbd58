/*
 * Callbacks an OfficeQuickSigner delivers to, one method per event type, each receiving a newly
 * built event object for every occurrence.
 */
package obnorix;

import java.util.EventListener;

public interface OfficeQuickSignerEventListener extends EventListener {
  public abstract void error(OfficeQuickSignerErrorEvent event);
  public abstract void externalSign(OfficeQuickSignerExternalSignEvent event);
  public abstract void notification(OfficeQuickSignerNotificationEvent event);
  public abstract void supercoreIntercept(OfficeQuickSignerSupercoreInterceptEvent event);
}
