package obnorix;

/**
  *  Notifies the user of an inbound connection request.
  *
 **/
public class DCAuthWebServerAcceptEvent extends java.util.EventObject {

  /**
  *  The IP address of the remote party the incoming connection is coming from.
  *
 **/
  public String remoteAddress;

  /**
  *  The port number at the remote host.
  *
 **/
  public int remotePort;

  /**
  *  Set to true to accept the connection.
  *
 **/
  public boolean accept;

  public DCAuthWebServerAcceptEvent(Object source) {
    super(source);
    remoteAddress = null;
    remotePort = 0;
    // accept starts false; a listener must set it true itself to accept the inbound connection.
    accept = false;
  }
}
