package obnorix;

import java.util.EventObject;

/**
 *  Reports successful SSL/TLS handshake and session establishment.
 */
public class IMAPClientTLSEstablishedEvent extends EventObject {

/**
 * connectionId is a byte array, unlike the long IDs in server events. abort starts false.
 */
public String host = null;
/**
 *  The server to which the SSL/TLS connection has been established.
 */

public String version = null;
/**
 *  The SSL/TLS version.
 */

public String ciphersuite = null;
/**
 *  The name of the cipher suite which is selected for this session.
 */

public byte[] connectionId = null;
/**
 *  The connection ID assigned by the server.
 */

public boolean abort = false;
/**
 *  If set to True the connection will not be established.
 */


    public IMAPClientTLSEstablishedEvent(Object source) {
    super(source);
    }

}
