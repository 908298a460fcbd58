/*
 * Plain carrier for supercoreIntercept. The fields have no initializers, so they start as null, 0
 * and null.
 */
package obnorix;

import java.util.EventObject;

public class SOAPVerifierSupercoreInterceptEvent extends EventObject
{
  public SOAPVerifierSupercoreInterceptEvent(Object source)
  {
    super(source);
  }

  public String id;
  public int opId;
  public Object obj;
}
