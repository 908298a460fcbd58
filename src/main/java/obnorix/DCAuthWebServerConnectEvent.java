package obnorix;

/**
  *  Notifies the caller of an inbound connection.
  *
 **/
public class DCAuthWebServerConnectEvent extends java.util.EventObject {

  /**
  *  The connection's ID.
  *
 **/
  public long connectionID;

  /**
  *  The IP address of the remote party.
  *
 **/
  public String remoteAddress;

  /**
  *  The port number at the remote host.
  *
 **/
  public int remotePort;

  /**
   * EventObject rejects a null source; connectionID and remotePort start at zero until filled in.
   */
  public DCAuthWebServerConnectEvent(Object source) {
    super(source);
    connectionID = 0;
    remoteAddress = null;
    remotePort = 0;
  }
}
