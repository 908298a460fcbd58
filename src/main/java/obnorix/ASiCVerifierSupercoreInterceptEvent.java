package obnorix;

import java.util.EventObject;

/**
 * Fired with the data transmitted by the Supercore.
 * Use this event to examine the data sent to and received from the Supercore by the component.
 */

public class ASiCVerifierSupercoreInterceptEvent extends EventObject {

  /**
   * The operation id.
   * Identifies the operation that is currently intercepted.
   */

  public int opId;

  /**
   * The identifier of the buffer passed to the supercore.
   */

  public String id;

  /**
   * The contents of the buffer passed to the supercore.
   */

  public Object obj;

  /**
   * The three fields have no initializers, so they hold Java defaults (0 and null) until assigned.
   * A null source throws.
   */
  public ASiCVerifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
