/*
 * Carries one received control text line in textLine, which starts as null.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientControlReceiveEvent extends EventObject {

  public FTPClientControlReceiveEvent(Object source) {
    super(source);
  }

  public String textLine = null;

}
