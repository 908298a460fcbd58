/*
 * Carries a connection ID and raw request bytes; requestData stays null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRequestEvent extends EventObject {
  public long connectionId;
  public byte[] requestData;

  public KMIPServerRequestEvent(Object source) {
    super(source);
    connectionId = 0L;
    requestData = null;
  }
}
