package obnorix;

/**
* Allows to customize whitespace around elements.
*/
public class SOAPQuickSignerFormatElementEvent extends java.util.EventObject {

  /**
  * Contains whitespace characters located between beginning of an XML element and its name.
  */
  public String startTagWhitespace = null;
  /**
  * Contains whitespace characters located between the last attribute and the closing bracket of an XML element.
  */
  public String endTagWhitespace = null;
  /**
  * Determines the element nesting level.
  */
  public int level = 0;
  /**
  * Contains an XPath expression that determines the location of the element inside the document object model.
  */
  public String path = null;
  /**
  * An informational flag that tells whether the element has child elements.
  */
  public boolean hasChildElements = false;

  /**
   * Both whitespace fields are copied back to the engine after the handler runs, even if it
   * throws, so changes to them take effect.
   */
  public SOAPQuickSignerFormatElementEvent(Object source) { super(source); }
}
