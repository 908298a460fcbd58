/*
 * Error event for OfficeQuickSignerEventListener.error; the sender fills errorCode and description
 * after construction.
 */
package obnorix;

import java.util.EventObject;

public class OfficeQuickSignerErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  public OfficeQuickSignerErrorEvent(Object source) {
    super(source);
  }
}
