package obnorix;

/**
* SOAPQuickSignerErrorEvent fires to notify an error which occurs when the quick-signing operation is in progress.
*/
public class SOAPQuickSignerErrorEvent extends java.util.EventObject {

  /**
  * An error code.
  */
  public int errorCode = 0;
  /**
  * An error description.
  */
  public String description = null;

  /**
   * The source is the SOAPQuickSigner. errorCode and description are set after construction.
   */
  public SOAPQuickSignerErrorEvent(Object source) { super(source); }
}
