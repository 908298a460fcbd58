/*
 * Carries a reference's index and URI to the resolveReference callback.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierResolveReferenceEvent extends EventObject
{
  public SOAPVerifierResolveReferenceEvent(Object source)
  {
    super(source);
  }

  public int referenceIndex = 0;

  public String URI = null;
}
