package obnorix;

import java.util.EventObject;

public class SFTPServerListeningStartedEvent extends EventObject {


  /**
   * The address on which the component is listening for connections.
   */
  public String host = null;


  /**
   * The port on which the component is listening for connections.
   */
  public int port = 0;


  /**
   * EventObject rejects a null source with IllegalArgumentException, so a source is always
   * required.
   */
  public SFTPServerListeningStartedEvent(Object source) {
    super(source);
  }

}
