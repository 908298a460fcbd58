package obnorix;

import java.util.EventObject;

/**
 * The two whitespace strings are the fields a handler can rewrite; level, path and
 * hasChildElements only locate the element.
 */
public class XAdESSignerFormatElementEvent extends EventObject {
  public XAdESSignerFormatElementEvent(Object source) {
    super(source);
  }
  /**
   * Start-tag whitespace.
   */
  public String startTagWhitespace = null;
  /**
   * End-tag whitespace.
   */
  public String endTagWhitespace = null;
  /**
   * XML nesting level.
   */
  public int level = 0;
  /**
   * Current XPath of the XML element.
   */
  public String path = null;
  /**
   * Indicates whether an XML element has child nodes.
   */
  public boolean hasChildElements = false;
}
