package obnorix;

import java.util.EventObject;

/**
 *  This event fires when a TLS handshake between the client and server begins, but before it has completed.
 */
public class IMAPClientTLSHandshakeEvent extends EventObject {

/**
 * abort starts false; setting it true stops the connection before the handshake completes.
 */
public String host = null;
/**
 *  The host to which the SSL/TLS connection is being established.
 */

public boolean abort = false;
/**
 *  If set to True the connection will not be established.
 */


    public IMAPClientTLSHandshakeEvent(Object source) {
    super(source);
    }

}
