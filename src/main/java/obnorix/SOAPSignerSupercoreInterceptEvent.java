package obnorix;

/**
 * Fields are not initialised explicitly; Java defaults make them null, null and zero.
 */
public class SOAPSignerSupercoreInterceptEvent extends java.util.EventObject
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

  public SOAPSignerSupercoreInterceptEvent(Object s)
  {
    super(s);
  }
}
