package obnorix;

/**
 * textType and level start at zero; text and path start as null.
 */
public class SOAPSignerFormatTextEvent extends java.util.EventObject
{
  /**
   * Returns the text content.
   */
  public String text;
  /**
   * The type of the text node.
   */
  public int textType = 0;

  /**
   * The depth level of the current element.
   */
  public int level = 0;
  /**
   * The hierarchic XPath-alike path to the parent node, quantified by
   * prefixes.
   */
  public String path;

  public SOAPSignerFormatTextEvent(Object s)
  {
    super(s);
    text = null;
    path = null;
  }
}
