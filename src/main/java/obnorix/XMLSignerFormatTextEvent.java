/*
 * Event for a text node; the handler may replace text, which is then copied back to the engine.
 */
package obnorix;

import java.util.EventObject;

public class XMLSignerFormatTextEvent extends EventObject {
  public String text;
  public int textType;
  public int level;
  public String path;

  public XMLSignerFormatTextEvent(Object source) {
    super(source);

    this.text = null;
    this.textType = 0;
    this.level = 0;
    this.path = null;
  }
}
