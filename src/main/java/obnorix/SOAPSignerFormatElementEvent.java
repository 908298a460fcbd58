package obnorix;

/**
 * level starts at zero and hasChildElements at false. Both whitespace strings and path start as
 * null; handlers may overwrite the whitespace fields.
 */
public class SOAPSignerFormatElementEvent extends java.util.EventObject
{
  /**
   * Returns whitespace between element name and closing bracket in
   * start tag.
   */
  public String startTagWhitespace;
  /**
   * Returns whitespace between element name and closing bracket in end
   * tag.
   */
  public String endTagWhitespace;
  /**
   * The depth level of the current element.
   */
  public int level = 0;
  /**
   * The hierarchic XPath-alike path to the current element, quatified
   * by prefixes.
   */
  public String path;
  /**
   * A value indicating whether the node has any child elements.
   */
  public boolean hasChildElements = false;

  public SOAPSignerFormatElementEvent(Object s)
  {
    super(s);
    startTagWhitespace = null;
    endTagWhitespace = null;
    path = null;
  }
}
