/*
 * Carries one text line from the data stream in textLine, initially null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientTextDataLineEvent extends EventObject {

  public FTPClientTextDataLineEvent(Object source) {
    super(source);
  }

  public String textLine = null;

}
