package obnorix;

/**
 * Carries one intercepted operation; id, obj and opId start as null, null and zero.
 */
public class SOAPQuickSignerSupercoreInterceptEvent extends java.util.EventObject
{
  /**
   * The unique ID of the requested operation.
   */
  public String id;
  /**
   * The object being queried or modified.
   */
  public Object obj;
  /**
   * The operation being performed on the 'obj'.
   */
  public int opId;

  public SOAPQuickSignerSupercoreInterceptEvent(Object s)
  {
    super(s);
  }
}
