package obnorix;

import java.util.EventObject;

/**
 * This event is triggered when a core call is intercepted.
 * The reference to the particular core object is passed via the obj parameter, as 
 * well as the ID of the original calling function.
 */
public class JAdESVerifierSupercoreInterceptEvent extends java.util.EventObject {

  /**
   * These three fields have no initializers, so they hold null or zero until assigned.
   */
  public String id;
  public int opId;
  public Object obj;

  public JAdESVerifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
