package obnorix;

import java.util.EventObject;

/**
 * text holds the whitespace a handler can rewrite; level and path only locate the text node.
 */
public class XAdESSignerFormatTextEvent extends EventObject {
  public XAdESSignerFormatTextEvent(Object source) {
    super(source);
  }
  /**
   * Whitespace characters.
   */
  public String text = null;
  /**
   * Type of whitespace characters.
   */
  public int textType = 0;
  /**
   * XML nesting level.
   */
  public int level = 0;
  /**
   * Current XPath of the text node.
   */
  public String path = null;
}
