package obnorix;

import java.util.EventObject;

/**
 *  Reports successful SSL/TLS handshake and session establishment.
 */
public class HTTPServerTLSEstablishedEvent extends EventObject {

public long connectionID = 0;
/**
 *  Identifies the connection.
 */


    public HTTPServerTLSEstablishedEvent(Object source) {
    // EventObject throws IllegalArgumentException if source is null.
    super(source);
    }

}
