/*
 * Carries a connection ID and raw response bytes; responseData stays null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerResponseEvent extends EventObject {
  public long connectionId;
  public byte[] responseData;

  public KMIPServerResponseEvent(Object source) {
    super(source);
    connectionId = 0L;
    responseData = null;
  }
}
