/*
 * Reports an error as an integer errorCode, zero by default, and a description text.
 */
package obnorix;

import java.util.EventObject;

public class FTPClientErrorEvent extends EventObject {

  public FTPClientErrorEvent(Object source) {
    super(source);
  }

  public int errorCode = 0;

  public String description = null;

}
