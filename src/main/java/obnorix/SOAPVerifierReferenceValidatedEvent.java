/*
 * Carries one reference's outcome to referenceValidated: its index, its identifiers and type, and
 * whether its digest matched.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierReferenceValidatedEvent extends EventObject
{
  public SOAPVerifierReferenceValidatedEvent(Object source)
  {
    super(source);
  }

  public int referenceIndex = 0;

  public String ID = null;

  public String URI = null;

  public String refType = null;

  /**
   * Starts false until the code that fires the event sets it.
   */
  public boolean digestValid = false;
}
