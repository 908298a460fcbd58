/*
 * Holds the opId, id and obj that MessageVerifier.fireSupercoreIntercept sets before handing the
 * event to supercoreIntercept.
 */
package obnorix;

import java.util.EventObject;

/*
 * An intercepted supercore operation.
 */
public class MessageVerifierSupercoreInterceptEvent extends EventObject
{
  public int opId;
  public String id;
  public Object obj;

  /**
   * The source is the firing MessageVerifier.
   */
  public MessageVerifierSupercoreInterceptEvent(Object source)
  {
    super(source);
  }
}
