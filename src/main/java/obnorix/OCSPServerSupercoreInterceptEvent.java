package obnorix;

import java.util.EventObject;

/**
 * Carries the operation code and payload passed to the intercept handler.
 */
public class OCSPServerSupercoreInterceptEvent extends EventObject {
  /** Type of the event. */
  public int opId;
  /** Data type identifier. */
  public String id;
  /** Data object. */
  public Object obj;

  public OCSPServerSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
