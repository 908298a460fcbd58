/*
 * Gives a connecting client's remoteAddress and remotePort, with an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class FTPServerAcceptEvent extends EventObject {

  public FTPServerAcceptEvent(Object source) {
    super(source);
  }

  public String remoteAddress = null;

  public int remotePort = 0;

  public boolean accept = false;

}
