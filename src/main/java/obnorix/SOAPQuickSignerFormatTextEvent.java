package obnorix;

/**
* Allows to customize whitespace around text elements.
*/
public class SOAPQuickSignerFormatTextEvent extends java.util.EventObject {

  /**
  * A text between XML elements.
  */
  public String text = null;
  /**
  * Indicates the type of the text element.
  */
  public int textType = 0;
  /**
  * Determines the element nesting level.
  */
  public int level = 0;
  /**
  * Contains an XPath expression that determines the location of the element inside the document object model.
  */
  public String path = null;

  /**
   * The text field is copied back to the engine after the handler runs, so changes to it take
   * effect.
   */
  public SOAPQuickSignerFormatTextEvent(Object source) { super(source); }
}
