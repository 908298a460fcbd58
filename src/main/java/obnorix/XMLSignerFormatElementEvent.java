/*
 * The handler may overwrite either whitespace field; the signer copies both back to the engine
 * after the handler returns, even if it threw.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerFormatElementEvent extends EventObject {
  public String startTagWhitespace;
  public String endTagWhitespace;
  public int level;
  public String path;
  public boolean hasChildElements;

  public XMLSignerFormatElementEvent(Object source) {
    super(source);

    this.startTagWhitespace = null;
    this.endTagWhitespace = null;
    this.level = 0;
    this.path = null;
    this.hasChildElements = false;
  }
}
