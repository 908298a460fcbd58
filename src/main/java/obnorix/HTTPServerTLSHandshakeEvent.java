package obnorix;

import java.util.EventObject;

/**
 *  This event fires before a secure connection is made, but when connection is already established.
 */
public class HTTPServerTLSHandshakeEvent extends EventObject {

/**
 * serverName holds what the client sent and starts null; abort starts false.
 */
public long connectionID = 0;
/**
 *  Identifies the connection.
 */

public String serverName = null;
/**
 *  The server indication as passed by the client.
 */

public boolean abort = false;
/**
 *  Set to true at this event to immediately abort the handshake.
 */


    public HTTPServerTLSHandshakeEvent(Object source) {
    super(source);
    }

}
