package obnorix;

/**
 * errorCode stays 0 and description null until the firer sets them.
 */
public class DCAuthErrorEvent extends java.util.EventObject
{


  /**
   * The error code.
   */
  public int errorCode;

  /**
   * The error description.
   */
  public java.lang.String description;

  public DCAuthErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }

}
